/*
 * Runs the external-inspection step of a repair. After a five-tip intro, it fetches a checklist
 * template on a background thread and parses it on the UI thread into section headers and question
 * rows shown in a list. It then walks the user through each question by launching an add-detail
 * screen per row. addItemsDetails is the shared cursor: addValueToDetails launches the screen for
 * that index, and onActivityResult stores the answer there, advances the cursor, persists the
 * leading rows through saveData and continues. When the screen is re-entered, setLastData reads
 * those joined strings back so progress resumes; tapping a filled row opens a separate screen
 * whose answer overwrites that row.
 */
package com.sydalor.repairs.main.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.adapters.AdapterItemDetail;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.api.Param;
import com.sydalor.repairs.main.items.ItemDetail;
import com.sydalor.repairs.main.items.ItemSection;
import com.sydalor.repairs.main.items.ItemValue;
import com.sydalor.repairs.main.items.ItemValueSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AdapterItemDetail.OnCallback so the list adapter can report row taps back through
 * onItemClick.
 */
public class Activity2DetailsList extends AppCompatActivity implements AdapterItemDetail.OnCallback{

    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to tell an
     * add-detail result from an open-detail result, so the two values must differ.
     */
    private final int ADD_ITEM_DETAIL = 1958;
    private final int OPEN_ITEM_DETAIL = 4632;
    /**
     * Helper used here for the POST request, the connectivity check, and reading and writing
     * string values under the Function.KEY_* keys.
     */
    private Function function = new Function();

    /**
     * All three lists are rebuilt on every template parse. itemsSection holds one entry per
     * section, itemsDetails holds the flat list rows (a type 1 header per section followed by its
     * type 0 questions), and itemsValueSection holds the allowed answer lists named by value type.
     */
    private ArrayList<ItemSection> itemsSection;
    private ArrayList<ItemDetail> itemsDetails;
    private ArrayList<ItemValueSection> itemsValueSection;

    /**
     * ocenkaUid is the template uid sent with the type 1 request and saved with the answers
     * through saveData.
     */
    private String ocenkaUid, ocenkaName;
    /**
     * Counts taps on the tip button; values 1 to 4 select which tip is shown next.
     */
    private int helpCount = 0;
    /**
     * addItemsDetails is both the index of the next row the step-by-step flow fills and the number
     * of leading rows written by saveData; itemOpenPosition remembers which row was tapped so its
     * OPEN_ITEM_DETAIL result lands on that row.
     */
    private int addItemsDetails = 0, itemOpenPosition = 0;

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;
    @BindView(R.id.llData2) LinearLayout llData2;
    @BindView(R.id.llBtnNextHelp) LinearLayout llBtnNextHelp;
    @BindView(R.id.llBtnGo) LinearLayout llBtnGo;
    @BindView(R.id.tvHelp0) TextView tvHelp0;
    @BindView(R.id.tvHelp1) TextView tvHelp1;
    @BindView(R.id.tvHelp2) TextView tvHelp2;
    @BindView(R.id.tvHelp3) TextView tvHelp3;
    @BindView(R.id.tvHelp4) TextView tvHelp4;
    @BindView(R.id.ivHelp4) ImageView ivHelp4;
    @BindView(R.id.tvBtnNextHelp) TextView tvBtnNextHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2_details_list);
        // Binds the @BindView fields, which are null until this runs, so it must follow
        // setContentView and precede any use of those views below.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView)toolbar.findViewById(R.id.tvTitle)).setText("2. Внешний осмотр");
        ((TextView)toolbar.findViewById(R.id.tvMessage)).setText("Заполните разделы с деталями");

        // The back icon goes through onBackPressed, so the in-progress guard there also applies to
        // the toolbar button.
        final ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView btnExit = toolbar.findViewById(R.id.ivExit);
        btnExit.setVisibility(View.VISIBLE);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageBtn();
            }
        });

        // Each tap hides the current tip and shows the next one. On the fourth tap the last tip
        // and its image appear and the tip button is replaced by the start button, so no fifth tap
        // can reach this switch.
        llBtnNextHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpCount++;
                switch(helpCount){
                    // The label counts tips out of five, tvHelp0 to tvHelp4, so the text always
                    // names the tip that the next tap will show.
                    case 1: tvHelp0.setVisibility(View.GONE); tvHelp1.setVisibility(View.VISIBLE); tvBtnNextHelp.setText("Далее (Совет 2 из 5)");break;
                    case 2: tvHelp1.setVisibility(View.GONE); tvHelp2.setVisibility(View.VISIBLE); tvBtnNextHelp.setText("Далее (Совет 3 из 5)");break;
                    case 3: tvHelp2.setVisibility(View.GONE); tvHelp3.setVisibility(View.VISIBLE); tvBtnNextHelp.setText("Далее (Совет 4 из 5)");break;
                    case 4: tvHelp3.setVisibility(View.GONE); tvHelp4.setVisibility(View.VISIBLE); ivHelp4.setVisibility(View.VISIBLE); llBtnNextHelp.setVisibility(View.GONE); llBtnGo.setVisibility(View.VISIBLE);break;
                }
            }
        });

        // Starting hides the tip panel and requests the template list (type 0); parseData then
        // chains the type 1 request.
        llBtnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckInternet()){
                    llData2.setVisibility(View.GONE);
                    getData(0);
                }
            }
        });

        // Closing with RESULT_OK tells the caller this step is done; answers were already
        // persisted by saveData after each result.
        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_OK);
                finish();
            }
        });

        // Initial state: the list is hidden and only the first tip with its Next button is
        // visible.
        llData.setVisibility(View.GONE);
        tvHelp0.setVisibility(View.VISIBLE);
        tvHelp1.setVisibility(View.GONE);
        tvHelp2.setVisibility(View.GONE);
        tvHelp3.setVisibility(View.GONE);
        tvHelp4.setVisibility(View.GONE);
        ivHelp4.setVisibility(View.GONE);
        llBtnGo.setVisibility(View.GONE);
    }

    /**
     * Runs the POST on a worker thread because blocking network work is not allowed on the main
     * thread. It then hands the raw reply to parseData on the UI thread, where views may be
     * touched. type 0 asks for the template list for the stored event id, and type 1 asks for the
     * template named by ocenkaUid. The progress panel shows until parseData hides it.
     */
    public void getData(final int type){
        if (CheckInternet()){
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    final ArrayList<Param> params = new ArrayList<>();
                    String url = "https://service.example/api.php", titleLog = "";
                    switch (type){
                        case 0: params.add(new Param("getlisttemplatechecklists", "")); params.add(new Param("event_id", function.getStringResource(Activity2DetailsList.this, Function.KEY_EVENT_ID))); titleLog = "Ocenki names"; break;
                        case 1: params.add(new Param("gettemplatechecklist", "")); params.add(new Param("uid", ocenkaUid)); titleLog = "Ocenka catalogs"; break;
                        default: url = ""; break;
                    }
                    // Blocking call on the worker thread; its string result goes unchanged to
                    // parseData.
                    final String jsonResult = function.postRequest(url, params);
                    // Copied into a final local because the anonymous Runnable may only capture
                    // effectively final variables, and titleLog is reassigned in the switch.
                    final String finalTitleLog = titleLog;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData(type, finalTitleLog, jsonResult);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Handles a reply from getData: type selects the parser and log only tags the log line. A
     * reply equal to the fixed error text below restores the data panel and shows an error dialog
     * instead of being parsed.
     */
    public void parseData(int type, String log, String jsonResult){
        Log.w("Activity2DetailsList - parseData(), " + log, jsonResult);
        if (jsonResult.equals("Ошибка при выполнении пост запроса")){
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }else{
            switch (type){
                case 0:
                    try{
                        // Case 0 reads nothing from the reply. It sets KEY_IS_VNUTRENNII_OSMOTR to
                        // "false", sets the template uid to a fixed value and issues the type 1
                        // request at once, so the progress panel stays up.
                        function.setStringResource(Activity2DetailsList.this, Function.KEY_IS_VNUTRENNII_OSMOTR, "false");
                        ocenkaUid = "ec589cbd-a46f-11e8-9265-000c29a3594b";
                        getData(1);
                    }catch (Exception e){
                        llProgress.setVisibility(View.GONE);
                        e.printStackTrace();
                        showMessage("Ошибка работы с сервером", "Проблемы при получении номера списка с деталями");
                    }
                    break;
                case 1: {
                    // Fresh lists on each parse, so a repeated request does not append to rows
                    // from an earlier one.
                    itemsSection = new ArrayList<>();
                    itemsDetails = new ArrayList<>();
                    itemsValueSection = new ArrayList<>();
                    try {
                        // ItemDetail.allCount and currentCount are static, so they are reset here
                        // before allCount is summed over all sections; for sections of 2 and 3
                        // questions, allCount ends at 5.
                        ItemDetail.allCount = 0;
                        ItemDetail.currentCount = 0;
                        JSONObject jsonObject = new JSONObject(jsonResult);

                        //--Разделы и детали---------------------------------------------------------
                        JSONArray massSections = jsonObject.getJSONArray("SectionChecklistQuestions");
                        for(int i = 0; i < massSections.length(); i++){
                            JSONObject jsonCurrentSection = massSections.getJSONObject(i);
                            JSONArray massDetails = jsonCurrentSection.getJSONArray("ChecklistQuestion");

                            String numberSection = jsonCurrentSection.getString("NumSection");
                            String uidSection = jsonCurrentSection.getString("UIDSection");
                            String nameSection = jsonCurrentSection.getString("NameSection");
                            int allCount = massDetails.length();
                            // The section's question count is stored as a string.
                            itemsSection.add(new ItemSection(numberSection, uidSection, nameSection, allCount+""));
                            ItemDetail.allCount += allCount;
                            // Section header row
                            itemsDetails.add(new ItemDetail(1, "false", nameSection, "false", "false", "false", "false", "false"));

                            // Question rows follow their header, so sections of 2 and 3 questions
                            // give the rows H,q,q,H,q,q,q: seven rows, five of them questions.
                            // Each question row carries its section uid and name so it can be
                            // saved and shown on its own.
                            for (int j = 0; j < massDetails.length(); j++) {
                                JSONObject jsonCurrentDetails = massDetails.getJSONObject(j);

                                String numberDetails = jsonCurrentDetails.getString("NumQuestion");
                                String uidDetails = jsonCurrentDetails.getString("UIDQuestion");
                                String nameDetails = jsonCurrentDetails.getString("QuestionText");
                                String valueTypeDetails = jsonCurrentDetails.getString("ValueType");
                                String multiValueDetails = jsonCurrentDetails.getString("MultiValues");
                                itemsDetails.add(new ItemDetail(0, uidSection, nameSection, numberDetails, uidDetails, nameDetails, valueTypeDetails, multiValueDetails));
                            }
                        }

                        AdapterItemDetail adapterItemDetail = new AdapterItemDetail(Activity2DetailsList.this, itemsDetails);
                        // Registering this activity as the callback makes row taps arrive in
                        // onItemClick.
                        adapterItemDetail.setOnCallbackListener(this);
                        listView.setAdapter(adapterItemDetail);

                        for(int k = 0; k < itemsSection.size(); k++){
                            Log.w("Sections Item "+k, itemsSection.get(k).numberInArraySection + ", " + itemsSection.get(k).uidSection + ", " + itemsSection.get(k).nameSection + ", " + itemsSection.get(k).childCountSection);
                        }

                        for(int k = 0; k < itemsDetails.size(); k++){
                            Log.w("Details Item "+k, itemsDetails.get(k).uidSection + ", " + itemsDetails.get(k).nameSection + ", " +
                                    itemsDetails.get(k).numberInDetailsArray + ", " + itemsDetails.get(k).uidDetail + ", " + itemsDetails.get(k).nameDetail + ", " + itemsDetails.get(k).valueTypeDetail);
                        }

                        //--Значения-детали----------------------------------------------------------
                        JSONObject listValueType = jsonObject.getJSONObject("ListValueType");
                        JSONArray massValueType = listValueType.getJSONArray("ValueType");

                        // Each value type becomes a named list of selectable values;
                        // addValueToDetails and onItemClick later match a question's
                        // valueTypeDetail against these names.
                        for (int i = 0; i < massValueType.length(); i++){
                            JSONObject jsonCurrentValueSection = massValueType.getJSONObject(i);

                            String nameValueSection = jsonCurrentValueSection.getString("NameType");
                            JSONObject listSelectionValues = jsonCurrentValueSection.getJSONObject("ListSelectionValues");
                            JSONArray massValues = listSelectionValues.getJSONArray("SelectionValues");
                            ArrayList<ItemValue> itemsValueFromJson = new ArrayList<>();

                            for (int j = 0; j < massValues.length(); j++){
                                JSONObject jsonCurrentValue = massValues.getJSONObject(j);

                                String uidValue = jsonCurrentValue.getString("UIDValue");
                                String nameValue = jsonCurrentValue.getString("NameValue");
                                itemsValueFromJson.add(new ItemValue(uidValue, nameValue));
                            }
                            itemsValueSection.add(new ItemValueSection(nameValueSection, itemsValueFromJson));
                        }
                        // A built-in "boolean" type with the single value "Да" is appended, so
                        // questions whose ValueType is "boolean" also find a matching list.
                        ArrayList<ItemValue> itemsValueBoolean = new ArrayList<>();
                        itemsValueBoolean.add(new ItemValue("Да", "Да"));
                        itemsValueSection.add(new ItemValueSection("boolean", itemsValueBoolean));

                        for(int k = 0; k < itemsValueSection.size(); k++){
                            Log.w("Activity3DetailsList - itemsValueSection ", "//////////////////////");
                            Log.w("Activity3DetailsList - itemsValueSection " + k, itemsValueSection.get(k).nameItemValueSection);
                            for (int l = 0; l < itemsValueSection.get(k).items.size(); l++){
                                Log.w("Activity3DetailsList - itemsValue " + k, itemsValueSection.get(k).items.get(l).nameValue);
                            }
                        }

                        // When isStart is true, the step-by-step flow continues: KEY_LAST_SCREEN
                        // is marked "1", saved rows are restored if a count was stored, and the
                        // add screen opens for the row at addItemsDetails. Otherwise, only the
                        // saved answers are restored into the list.
                        if (getIntent() != null){
                            if (Boolean.valueOf(getIntent().getExtras().getString("isStart"))){
                                function.setStringResource(this, Function.KEY_LAST_SCREEN, "1");
                                // An empty or "false" stored count leaves addItemsDetails at 0, so
                                // the flow starts from the first row.
                                if (function.getStringResource(Activity2DetailsList.this, Function.KEY_ITEMS_CURRENT_COUNT).equals("") || function.getStringResource(Activity2DetailsList.this, Function.KEY_ITEMS_CURRENT_COUNT).equals("false")){
                                }
                                else{
                                    setLastData();
                                    addItemsDetails = Integer.valueOf(function.getStringResource(Activity2DetailsList.this, Function.KEY_ITEMS_CURRENT_COUNT));
                                }
                                addValueToDetails();
                            }
                            else{
                                setLastData();
                            }
                        }

                        // Bad JSON or any missing key jumps to the catch below, which hides the
                        // progress panel and shows an error dialog.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e){
                        llProgress.setVisibility(View.GONE);
                        e.printStackTrace();
                        showMessage("Ошибка работы с сервером", "Проблемы при получении списка с разделами и деталями");
                    }
                }
            }
        }
    }

    /**
     * Drives the step-by-step fill from addItemsDetails. At or past the end of the list it does
     * nothing. For a question row, it launches ActivityAddDetail with the row's texts, addsItems
     * as itemCount + 1, allItems as ItemDetail.allCount, and the value list whose name equals the
     * row's valueTypeDetail. Example with rows H,q,q: at 0 it steps over H to 1 and launches for
     * row 1; onActivityResult then advances to 2 and calls back here.
     */
    public void addValueToDetails(){
        if (addItemsDetails < itemsDetails.size()){
            ItemDetail itemDetail = itemsDetails.get(addItemsDetails);
            if (itemDetail.type == 0) {
                Intent intent = new Intent(Activity2DetailsList.this, ActivityAddDetail.class);
                intent.putExtra("nameSection", itemDetail.nameSection);
                intent.putExtra("nameDetail", itemDetail.nameDetail);
                intent.putExtra("multiValues", itemDetail.multiValues);
                intent.putExtra("addsItems", (itemDetail.itemCount + 1) + "");
                intent.putExtra("allItems", ItemDetail.allCount + "");
                // If no value list name matches, the valueType and values extras are not sent.
                for (int l = 0; l < itemsValueSection.size(); l++) {
                    if (itemDetail.valueTypeDetail.equals(itemsValueSection.get(l).nameItemValueSection)) {
                        intent.putExtra("valueType", itemsValueSection.get(l).nameItemValueSection);
                        intent.putParcelableArrayListExtra("values", itemsValueSection.get(l).items);
                        break;
                    }
                }
                // The answer comes back through onActivityResult under ADD_ITEM_DETAIL.
                startActivityForResult(intent, ADD_ITEM_DETAIL);
            }
            else if (itemDetail.type == 1){
                // A header row has no answer, but it still counts toward addItemsDetails so saved
                // indexes stay equal to list indexes.
                addItemsDetails++;
                updateListView();
                addValueToDetails();
            }
        }
    }

    /**
     * Persists the first addItemsDetails rows, headers included, as seven parallel strings with
     * entries joined by "|" and no trailing separator; for example, three rows with values a, b, c
     * store "a|b|c". setLastData reads the count and these strings back by position, so row order
     * must match the parsed list.
     */
    public void saveData(){
        Log.w("Activity3DetailsList - saveData()", "Сохранение данных");

        StringBuilder keysDetailsType = new StringBuilder();
        StringBuilder keysDetailsSections = new StringBuilder();
        StringBuilder keysDetailsUids = new StringBuilder();
        StringBuilder keysDetailsNames = new StringBuilder();
        StringBuilder keysDetailsValues = new StringBuilder();
        StringBuilder keysDetailsUris = new StringBuilder();
        StringBuilder keysDetailsRandNames = new StringBuilder();

        for(int i = 0; i < addItemsDetails; i++){
            keysDetailsType.append(itemsDetails.get(i).type);
            keysDetailsSections.append(itemsDetails.get(i).uidSection);
            keysDetailsUids.append(itemsDetails.get(i).uidDetail);
            keysDetailsNames.append(itemsDetails.get(i).nameDetail);
            keysDetailsValues.append(itemsDetails.get(i).chooseValue);
            keysDetailsUris.append(itemsDetails.get(i).chooseUri);
            keysDetailsRandNames.append(itemsDetails.get(i).chooseName);
            if (i != addItemsDetails - 1) {
                keysDetailsType.append("|");
                keysDetailsSections.append("|");
                keysDetailsUids.append("|");
                keysDetailsNames.append("|");
                keysDetailsValues.append("|");
                keysDetailsUris.append("|");
                keysDetailsRandNames.append("|");
            }
        }

        function.setStringResource(Activity2DetailsList.this, Function.KEY_UID_TEMPLATE_CHECKLIST, ocenkaUid);
        function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, addItemsDetails + "");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, keysDetailsType.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, keysDetailsSections.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, keysDetailsUids.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, keysDetailsNames.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, keysDetailsValues.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, keysDetailsUris.toString());
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, keysDetailsRandNames.toString());
        displaySavedData();
    }

    /**
     * Reads the stored count and splits the value, uri and name strings on "|". The pipe is
     * escaped because split takes a regex and a bare | would match the empty string. Entry i is
     * then copied into row i for each of the first count rows. This relies on itemsDetails having
     * just been rebuilt from the same template, so indexes line up.
     */
    public void setLastData(){
        addItemsDetails = Integer.valueOf(function.getStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT));
        String[] keyValues = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES).split("\\|");
        String[] keyUris = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_URIS).split("\\|");
        String[] keyRandNames = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES).split("\\|");
        for(int i = 0; i < addItemsDetails; i++){
            itemsDetails.get(i).chooseValue = keyValues[i];
            itemsDetails.get(i).chooseUri = keyUris[i];
            itemsDetails.get(i).chooseName = keyRandNames[i];
        }
        updateListView();
        displaySavedData();
    }

    /**
     * Logs every stored key so the persisted state can be checked after each save or restore; it
     * changes nothing.
     */
    public void displaySavedData(){
        Log.w("Activity3DetailsList - displaySavedData()", "Проверка сохраненных данных");
        Log.w("Activity3DetailsList - KEY_ITEMS_CURRENT_COUNT", function.getStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT));
        Log.w("Activity3DetailsList - KEY_ITEMS_DETAILS_SECTIONS", function.getStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS));
        Log.w("Activity3DetailsList - KEY_ITEMS_DETAILS_UIDS", function.getStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS));
        Log.w("Activity3DetailsList - KEY_ITEMS_DETAILS_NAMES", function.getStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES));
        Log.w("Activity3DetailsList - KEY_ITEMS_DETAILS_VALUES", function.getStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES));
        Log.w("Activity3DetailsList - KEY_ITEMS_DETAILS_URIS", function.getStringResource(this, Function.KEY_ITEMS_DETAILS_URIS));
        Log.w("Activity3DetailsList - KEY_ITEMS_DETAILS_RANDNAMES", function.getStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An OK result fills the row that addValueToDetails launched for, which is still at index
        // addItemsDetails. The index is advanced before saveData so the just-filled row is
        // included, and then the next question is launched. A result without data still advances,
        // leaving that row's choices as they were.
        if (requestCode == ADD_ITEM_DETAIL) {
            if (resultCode == RESULT_OK) {

                if (data != null){
                    Bundle bundle = data.getExtras();
                    String chooseValue = bundle.getString("chooseValue");
                    String chooseUri = bundle.getString("chooseUri");
                    String chooseName = bundle.getString("chooseName");
                    itemsDetails.get(addItemsDetails).chooseValue = chooseValue;
                    itemsDetails.get(addItemsDetails).chooseUri = chooseUri;
                    itemsDetails.get(addItemsDetails).chooseName = chooseName;
                }
                addItemsDetails++;
                saveData();
                updateListView();
                addValueToDetails();
            }
            else if (resultCode == 958){
                setResult(123);
                finish();
            }
        }
        else if (requestCode == OPEN_ITEM_DETAIL) {
            // Edits a row that was already filled. Only value and uri are read back here, and
            // addItemsDetails is not moved, so the step-by-step position is kept.
            if (resultCode == RESULT_OK) {
                if (data != null){
                    Bundle bundle = data.getExtras();
                    String chooseValue = bundle.getString("chooseValue");
                    String chooseUri = bundle.getString("chooseUri");
                    itemsDetails.get(itemOpenPosition).chooseValue = chooseValue;
                    itemsDetails.get(itemOpenPosition).chooseUri = chooseUri;
                }
                saveData();
                updateListView();
            }
            else if (resultCode == RESULT_CANCELED) {

            }
            else if (resultCode == 958){
                setResult(123);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(int position) {

        itemOpenPosition = position;
        ItemDetail itemDetail = itemsDetails.get(position);
        if (itemDetail.type == 0){
            Intent intent = new Intent(Activity2DetailsList.this, ActivityOpenDetail.class);
            intent.putExtra("nameSection", itemDetail.nameSection);
            intent.putExtra("nameDetail", itemDetail.nameDetail);
            intent.putExtra("multiValues", itemDetail.multiValues);
            intent.putExtra("addsItems", (itemDetail.itemCount + 1) + "");
            intent.putExtra("allItems", ItemDetail.allCount + "");
            for (int l = 0; l < itemsValueSection.size(); l++){
                if (itemDetail.valueTypeDetail.equals(itemsValueSection.get(l).nameItemValueSection)){
                    intent.putExtra("valueType", itemsValueSection.get(l).nameItemValueSection);
                    intent.putParcelableArrayListExtra("values", itemsValueSection.get(l).items);
                    break;
                }
            }
            intent.putExtra("chooseValue", itemDetail.chooseValue);
            intent.putExtra("chooseUri", itemDetail.chooseUri);
            startActivityForResult(intent, OPEN_ITEM_DETAIL);
        }
    }

    /**
     * Redraws the visible rows so changed choose fields on the row objects show without replacing
     * the adapter.
     */
    public void updateListView(){
        listView.invalidateViews();
    }

    /**
     * Exit confirmation dialog. setCancelable(false) means only its two buttons close it: Yes
     * returns 123 to the caller and finishes, and No just closes the dialog.
     */
    public void showMessageBtn(){
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(Activity2DetailsList.this);
        final LayoutInflater dialogInflater = getLayoutInflater();
        View alertDialogView = dialogInflater.inflate(R.layout.alert_dialog_btns, null);
        messageBuilder.setCancelable(false);
        ((TextView)alertDialogView.findViewById(R.id.tvTitle)).setText("Завершение ремонта");
        ((TextView)alertDialogView.findViewById(R.id.tvMessage)).setText("Если вы хотите завершить ремонт, то нажмите кнопку \"Завершить\", тогда данные по ремонту будут сохранены и вы сможете продолжить его позже, а программа вернется в главное меню, если вы не хотите завершить ремонт, то нажмите кнопку \"Нет\"");
        LinearLayout llBtnNo = alertDialogView.findViewById(R.id.btnNo);
        LinearLayout llBtnYes = alertDialogView.findViewById(R.id.btnYes);
        messageBuilder.setView(alertDialogView);
        final AlertDialog finalAlert = messageBuilder.create();
        llBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel();
            }
        });
        llBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(123);
                finish();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Single-button dialog used for every error here; because it is not cancelable, only its OK
     * button dismisses it.
     */
    public void showMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity2DetailsList.this);
        final LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ((TextView)alertLayout.findViewById(R.id.tvTitle)).setText(title);
        ((TextView)alertLayout.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout llBtnOk = alertLayout.findViewById(R.id.btnOk);
        builder.setView(alertLayout);
        final AlertDialog finalAlert = builder.create();
        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Returns the online state and, when offline, shows the reconnect dialog itself, so callers
     * only need to stop.
     */
    private boolean CheckInternet() {
        if (function.isOnline(Activity2DetailsList.this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * While the progress panel is visible, a request is running and leaving is refused with a
     * toast; otherwise the screen reports RESULT_CANCELED and closes.
     */
    @Override
    public void onBackPressed() {
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else{
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
