/*
 * Shows the signed-in user's saved vehicle requests and runs a three-step request flow
 * (Activity1Info, Activity2DetailsList, Activity3SendData). Each step is launched for a result,
 * and onActivityResult picks the next step from the request code and result code. The request in
 * progress is held as strings under Function keys. Opening a list entry copies its fields into
 * those keys, and saveNewRequesst reads them back into an ItemRequest. All requests are stored
 * together as one joined string under KEY_ALL_REQUESTS. loadAlRequest rebuilds both lists and the
 * adapter from that string after every change.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.adapters.AdapterItemListView;
import com.sydalor.repairs.main.adapters.AdapterItemRequest;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.items.ItemRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Handles clicks on both bound buttons, and receives row-click and delete callbacks from
 * AdapterItemRequest for rows of itemsRequestShow.
 */
public class Activity0Start extends AppCompatActivity implements View.OnClickListener, AdapterItemRequest.OnCallbackListener {
    // код запросов к другим activity
    private final int START_ACTIVITY_1_INFO = 9562;
    /**
     * These request codes only need to differ from one another, so onActivityResult can tell which
     * child step returned.
     */
    private final int START_ACTIVITY_2_DETAILSLIST = 8458;
    private final int START_ACTIVITY_3_SENDDATA = 4624;
    private final int START_ACTIVITY_3_SENDDATA_ALL_REQUEST = 1562;

    /**
     * Filled by ButterKnife.bind in onCreate; these views are null before that call.
     */
    @BindView(R.id.llBtnCreate) LinearLayout llBtnCreate;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.llSendAll) LinearLayout llSendAll;

    /**
     * Kept as a field so the list callback, created before the dialog exists, can close it after a
     * choice.
     */
    private AlertDialog alertList;

    // внешние данные
    private Function function = new Function();

    // данные класса
    private ArrayList<ItemRequest> itemsRequest = new ArrayList<ItemRequest>();
    /**
     * itemsRequest holds every stored request of every user and is what gets saved.
     * itemsRequestShow is the current user's subset, and adapter positions index into it.
     */
    private ArrayList<ItemRequest>itemsRequestShow = new ArrayList<ItemRequest>();
    private AdapterItemRequest adapterItemRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_0_start);
        // Must run before the bound views are used below.
        ButterKnife.bind(this);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        CircleImageView civPhoto = mActionBarToolbar.findViewById(R.id.civPhoto);
        civPhoto.setVisibility(View.VISIBLE);
        TextView tvTextTitle  = mActionBarToolbar.findViewById(R.id.tvTitle);
        tvTextTitle.setText("Главное меню");
        TextView tvMessage  = mActionBarToolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        // The toolbar subtitle is the stored last name and first name joined by a space.
        tvMessage.setText(function.getStringResource(this, Function.KEY_LASTNAME) + " " + function.getStringResource(this, Function.KEY_NAME));


        // Stays hidden until loadAlRequest finds an unsent request that reached step 2.
        llSendAll.setVisibility(View.GONE);
        llSendAll.setOnClickListener(this);

        llBtnCreate.setOnClickListener(this);

        // проверяем последнюю открытую заявку, если она есть, то будет открыта эта заявка, если нет, то будет запущена новая заявка
        String lastScreen  = function.getStringResource(this, Function.KEY_LAST_SCREEN);
        // An empty string or "false" means no step is saved. Only steps 1 and 2 resume
        // automatically; a saved "0" waits for the user to press create.
        if(!lastScreen.equalsIgnoreCase("") && !lastScreen.equalsIgnoreCase("false")){
            if (lastScreen.equalsIgnoreCase("1") || lastScreen.equalsIgnoreCase("2")){
                startNew();
            }
        }

        // Runs even when a child step was just launched, so the list is ready when the user
        // returns.
        loadAlRequest();
    }

    private void startNew(){
        // When the first-request flag is "false", it is set to "true" and the step is reset to
        // "0". Because this reset happens here, it can also override a step that onItemDataClick
        // just restored.
        if(function.getStringResource(this, Function.KEY_IS_FIRST_REQUEST).equalsIgnoreCase("false")){
            Log.w("Activity0Start", "Первый запуск заявки");
            function.setStringResource(this, Function.KEY_IS_FIRST_REQUEST, "true");
            function.setStringResource(this, Function.KEY_LAST_SCREEN, "0");
        }

        // KEY_LAST_SCREEN must hold an integer string, or Integer.valueOf throws. Values other
        // than 0, 1 and 2 launch nothing.
        switch(Integer.valueOf(function.getStringResource(this, Function.KEY_LAST_SCREEN))){
            case 0:
                Intent intent1 = new Intent(this, Activity1Info.class);
                intent1.putExtra("isStart", "true");
                startActivityForResult(intent1, START_ACTIVITY_1_INFO);
                break;
            case 1:
                Intent intent2 = new Intent(this, Activity2DetailsList.class);
                intent2.putExtra("isStart", "true");
                startActivityForResult(intent2, START_ACTIVITY_2_DETAILSLIST);
                break;
            case 2:
                Intent intent3 = new Intent(this, Activity3SendData.class);
                intent3.putExtra("isStart", "true");
                // "status" is "false" for a single request; sendAllRequest passes "true" for the
                // send-all chain.
                intent3.putExtra("status", "false");
                startActivityForResult(intent3, START_ACTIVITY_3_SENDDATA);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Creating a request first asks for the vehicle type; the dialog callback then calls
        // startNew.
        switch (v.getId()) {
            case R.id.llBtnCreate:
                ArrayList<String> items = new ArrayList<String>();
                items.add("Легковой автомобиль");
                items.add("Грузовой автомобиль");
                showAlertDialogListWhatAuto(items);
                break;
            case R.id.llSendAll:
                sendAllRequest();
                break;
        }
    }

    private void sendAllRequest(){
        ItemRequest item = null;
        // Takes the first request in list order that reached step 2 and is still marked
        // "Неотправлена". This is the same test used by loadAlRequest and getNoSendRequest.
        for(int i = 0; i < itemsRequestShow.size(); i++){
            if(itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")){
                item = itemsRequestShow.get(i);
                break;
            }
        }

        // With no matching request, nothing is launched; this also ends the send-all chain.
        if(item != null){
            // восстанавливаем заявку
            function.setStringResource(this, Function.KEY_LAST_SCREEN, item.last_screen);
            function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, item.is_cargo_auto);
            function.setStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR, item.is_vnutrennin_osmotr);
            function.setStringResource(this, Function.KEY_EVENT_ID, item.event_id);
            function.setStringResource(this, Function.KEY_CREATE_TIME, item.create_time);
            function.setStringResource(this, Function.KEY_CREATE_DATE, item.create_date);
            function.setStringResource(this, Function.KEY_CAR_VIN, item.car_vin);
            function.setStringResource(this, Function.KEY_CAR_MILLEAGE, item.car_milleage);
            function.setStringResource(this, Function.KEY_DOP_INFO, item.dop_info);
            function.setStringResource(this, Function.KEY_MARK_MODEL, item.mark_model);
            function.setStringResource(this, Function.KEY_IS_ALL_CHECKLIST, item.is_all_checklist);

            function.setStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID, item.uid_web_reference_id);
            function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, item.uid_template_checklist);
            function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, item.items_current_count);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, item.items_details_types);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, item.items_details_sections_uids);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, item.items_details_uids);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, item.items_details_names);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, item.items_details_values);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, item.items_details_uris);
            function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, item.items_details_randnames);

            Intent intent = new Intent(this, Activity3SendData.class);
            intent.putExtra("isStart", "true");
            intent.putExtra("status", "true");
            // Computed before this request is sent. Example: three unsent requests give "2", which
            // is the count minus one.
            intent.putExtra("requestCount", getNoSendRequest());
            startActivityForResult(intent, START_ACTIVITY_3_SENDDATA_ALL_REQUEST);
        }
    }

    @Override
    public void onItemDataClick(int position){
        // The position comes from the adapter, which shows itemsRequestShow, so it indexes that
        // filtered list.
        ItemRequest item =  itemsRequestShow.get(position);

        // восстанавливаем заявку
        function.setStringResource(this, Function.KEY_LAST_SCREEN, item.last_screen);
        function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, item.is_cargo_auto);
        function.setStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR, item.is_vnutrennin_osmotr);
        function.setStringResource(this, Function.KEY_EVENT_ID, item.event_id);
        function.setStringResource(this, Function.KEY_CREATE_TIME, item.create_time);
        function.setStringResource(this, Function.KEY_CREATE_DATE, item.create_date);
        function.setStringResource(this, Function.KEY_CAR_VIN, item.car_vin);
        function.setStringResource(this, Function.KEY_CAR_MILLEAGE, item.car_milleage);
        function.setStringResource(this, Function.KEY_DOP_INFO, item.dop_info);
        function.setStringResource(this, Function.KEY_MARK_MODEL, item.mark_model);
        function.setStringResource(this, Function.KEY_IS_ALL_CHECKLIST, item.is_all_checklist);

        function.setStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID, item.uid_web_reference_id);
        function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, item.uid_template_checklist);
        function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, item.items_current_count);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, item.items_details_types);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, item.items_details_sections_uids);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, item.items_details_uids);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, item.items_details_names);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, item.items_details_values);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, item.items_details_uris);
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, item.items_details_randnames);

        // startNew dispatches on the restored last_screen, so the request reopens at the step
        // where it stopped.
        startNew();
    }

    @Override
    public void onItemDeleteClick(int position){
        for(int i = 0; i < itemsRequest.size(); i++){
            // Matches by event_id because the position indexes the filtered list, not
            // itemsRequest. Only the first match is removed.
            if(itemsRequest.get(i).event_id.equals(itemsRequestShow.get(position).event_id)){
                itemsRequest.remove(i);
                break;
            }
        }
       // The change is persisted first, then the lists and adapter are rebuilt from the stored
       // string.
       saveAllRequest();
       loadAlRequest();
    }

    // получаем ответ от другихactivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once before dispatch and needs an integer string. The "isStart" extras below depend
        // on it.
        int lastScreen = Integer.valueOf(function.getStringResource(this, Function.KEY_LAST_SCREEN));
        switch(requestCode) {
            case START_ACTIVITY_1_INFO: // 9562
                // пользователь заполнил заявку до конца и нажал на "Продолжить"
                if(resultCode == RESULT_OK){
                    Intent intent1 = new Intent(this, Activity2DetailsList.class);
                    // "isStart" is "true" unless the saved step is already past the one being
                    // opened. Example: a saved step of 2 on return from Activity1Info sends
                    // "false" to Activity2DetailsList.
                    if(lastScreen <= 1) {
                        intent1.putExtra("isStart", "true");
                    } else if(lastScreen > 1){
                        intent1.putExtra("isStart", "false");
                    }
                    startActivityForResult(intent1, START_ACTIVITY_2_DETAILSLIST);

                } else if(resultCode == RESULT_CANCELED) {
                    // не чего не делаем
                } else if(resultCode == 123){
                    // очищаем сохранённые данные заявки
                    clearSavedData();
                }
                break;
            case START_ACTIVITY_2_DETAILSLIST: // 8458
                 // пользователь заполнил заявку до конца и нажал на "Продолжить"
                if(resultCode == RESULT_OK) {
                    Intent intent2 = new Intent(this, Activity3SendData.class);
                    if(lastScreen <= 2) {
                        intent2.putExtra("isStart", "true");
                    } else if(lastScreen > 2){
                        intent2.putExtra("isStart", "false");
                    }
                    intent2.putExtra("status", "false");
                    startActivityForResult(intent2, START_ACTIVITY_3_SENDDATA);

                } else if(resultCode == RESULT_CANCELED) {
                    // возвращаемся в ACTIVITY_1_INFO и загружаем данные
                    Intent intent1 = new Intent(this, Activity1Info.class);
                    // A cancel from step 2 steps back to step 1 with "isStart" "false", and that
                    // step's result is handled again by this method.
                    intent1.putExtra("isStart", "false");
                    startActivityForResult(intent1, START_ACTIVITY_1_INFO);

                } else if(resultCode == 123){
                    // сохраняем заявку как неотправленную и очищаем данные
                     saveNewRequesst("Неотправлена");
                     // saveNewRequesst runs before clearSavedData because it reads the keys that
                     // clearSavedData overwrites. Reversing them would store a request of "false"
                     // values.
                     loadAlRequest();
                     clearSavedData();
                }
                break;
            case START_ACTIVITY_3_SENDDATA: // 4624
                 // пользователь заполнил заявку до конца и нажал на отправить
                if(resultCode == RESULT_OK) {
                    // A successful send stores the request as "Отправлена", replacing any entry
                    // with the same event_id.
                    saveNewRequesst("Отправлена");
                    loadAlRequest();
                    clearSavedData();
                } else if(resultCode == RESULT_CANCELED) {
                    // A cancel from step 3 reopens step 2 rather than returning to the list.
                    Intent intent2 = new Intent(this, Activity2DetailsList.class);
                    intent2.putExtra("isStart", "false");
                    startActivityForResult(intent2, START_ACTIVITY_2_DETAILSLIST);
                } else if(resultCode == 123){
                    // нужно сохранить заявку!!!
                    saveNewRequesst("Неотправлена");
                    // Result code 123 from step 3 stores the request as "Неотправлена" before the
                    // keys are cleared.
                    loadAlRequest();
                    clearSavedData();
                }
                break;
            // Send-all chain: each success saves the current request, then sendAllRequest restores
            // and launches the next unsent one.
            case START_ACTIVITY_3_SENDDATA_ALL_REQUEST:
                if(resultCode == RESULT_OK) {
                    saveNewRequesst("Отправлена");
                    loadAlRequest();
                    clearSavedData();

                    // Runs on the reloaded list, so the request just saved as "Отправлена" is no
                    // longer picked.
                    sendAllRequest();

                    // проверка числа неотправленых заявок: если не осталось заявок открываем алерт ьокс, который уведомляет пользователя, что нужно хорошо закрыть прилдожение
                    if(getNoSendRequest().equalsIgnoreCase("-1")){
                        // getNoSendRequest returns "-1" only when no unsent step-2 request is left
                        // in the reloaded list.
                        showMessage("Закрытие приложения", "После завершения всех работ, не знабудьте полностью закрыть приложение, иначе кто-нибудь сможет воспользоваться вашими учетными данными");
                    }
                } else if(resultCode == RESULT_CANCELED) {
                    // не чего не делаем
                } else if (resultCode == 123){
                    // Result code 123 saves the current request as "Неотправлена" and does not
                    // continue the chain.
                    saveNewRequesst("Неотправлена");
                     loadAlRequest();
                     clearSavedData();
                }
                break;
        }
    }


    // сохраняем заявку
    private void saveNewRequesst(String saveStatus){
        // The creator string is last name, name and personal code joined by spaces. It must be
        // built exactly as in the filter in loadAlRequest, or the saved request disappears from
        // this user's list.
        String creatorFIO = function.getStringResource(this, Function.KEY_LASTNAME) + " " + function.getStringResource(this, Function.KEY_NAME) + " " + function.getStringResource(this, Function.KEY_PESONAL_CODE);

        String last_screen = function.getStringResource(this, Function.KEY_LAST_SCREEN);
        String is_cargo_auto = function.getStringResource(this, Function.KEY_IS_CARGO_AUTO);
        String is_vnutrennin_osmotr = function.getStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR);
        String event_id = function.getStringResource(this, Function.KEY_EVENT_ID);
        String create_time = function.getStringResource(this, Function.KEY_CREATE_TIME);
        String create_date = function.getStringResource(this, Function.KEY_CREATE_DATE);
        String car_vin = function.getStringResource(this, Function.KEY_CAR_VIN);
        String car_milleage = function.getStringResource(this, Function.KEY_CAR_MILLEAGE);
        String dop_info = function.getStringResource(this, Function.KEY_DOP_INFO);
        String mark_model = function.getStringResource(this, Function.KEY_MARK_MODEL);
        String is_all_checklist = function.getStringResource(this, Function.KEY_IS_ALL_CHECKLIST);
        String uid_web_reference_id = function.getStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID);
        String uid_template_checklist = function.getStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST);
        String items_current_count = function.getStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT);
        String items_details_types = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES);
        String items_details_sections_uids = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS);
        String items_details_uids = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS);
        String items_details_names = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES);
        String items_details_values = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES);
        String items_details_uris = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_URIS);
        String items_details_randnames = function.getStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES);

        // The status passed in becomes requestStatus. Every other field is read from the current
        // Function keys.
        ItemRequest newReq = new ItemRequest(saveStatus,  creatorFIO,
                last_screen,   is_cargo_auto,  is_vnutrennin_osmotr,  event_id,
                create_time,   create_date,  car_vin,  car_milleage,  dop_info,  mark_model,
                is_all_checklist,  uid_web_reference_id,   uid_template_checklist,  items_current_count,  items_details_types,
                items_details_sections_uids,   items_details_uids,  items_details_names,   items_details_values,  items_details_uris,
                items_details_randnames);

       // проверяем, если такая запись уже была, то нужно убрать старую, если ее вообще не было, то нужно добавить новую
        for(int i = 0; i < itemsRequest.size(); i++){
            // A request with the same event_id is replaced. Example: re-saving request X removes
            // its old entry and appends the new one, so X moves to the end of the list.
            if(itemsRequest.get(i).event_id.equals(newReq.event_id)){
                itemsRequest.remove(i);
                break;
            }
        }

        itemsRequest.add(newReq);
        // сохраняем все события
        saveAllRequest();
    }
    private void saveAllRequest(){
        // Entries are joined with the separator only between them. Example: three requests A, B, C
        // give A***ЗаявкаB***ЗаявкаC. An empty list stores "", which loadAlRequest treats as
        // nothing stored.
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < itemsRequest.size(); i++){
            stringBuilder.append(itemsRequest.get(i).toString());
            if(i != itemsRequest.size() -1) stringBuilder.append("***Заявка");
        }

        // Every user's requests are written back, not only the shown ones.
        function.setStringResource(this, Function.KEY_ALL_REQUESTS, stringBuilder.toString());

        // Reads the value back right after writing it and logs it in full.
        Log.w("Activity0Start", "Проверка после сохранения всех заявок");
        Log.w("KEY_ALL_REQUESTS", function.getStringResource(this, Function.KEY_ALL_REQUESTS));
    }
    // загружаем список заявок
    private void loadAlRequest(){
        // Fresh lists are created, so the old adapter keeps the old lists; a new adapter is
        // therefore set below.
        itemsRequest = new ArrayList<ItemRequest>();
        itemsRequestShow = new ArrayList<ItemRequest>();
        // Both "" and "false" mean no requests are stored.
        if(!function.getStringResource(this, Function.KEY_ALL_REQUESTS).equals("")  && !function.getStringResource(this, Function.KEY_ALL_REQUESTS).equals("false")){
            // The asterisks are escaped because split takes a regex. The pattern must match the
            // separator used in saveAllRequest, and ItemRequest.toString output must not contain
            // it.
            String[] split = function.getStringResource(this, Function.KEY_ALL_REQUESTS).split("\\*\\*\\*Заявка");
            for(int i = 0; i < split.length; i++){
                itemsRequest.add(new ItemRequest(split[i]));
            }
        }

        // отбираем заявки текущего пользователя
        for(int i = 0; i < itemsRequest.size(); i++){
            // Keeps only requests whose creator string matches the current user. Other users'
            // requests stay in itemsRequest and survive the next save.
            if(itemsRequest.get(i).creatorFIO.equals(function.getStringResource(this, Function.KEY_LASTNAME) + " " + function.getStringResource(this, Function.KEY_NAME)  + " " + function.getStringResource(this, Function.KEY_PESONAL_CODE)))
                itemsRequestShow.add(itemsRequest.get(i));
        }

        // A new adapter is built because both lists were replaced; the callback is attached again
        // each time.
        adapterItemRequest = new AdapterItemRequest(this, itemsRequestShow);
        adapterItemRequest.setCallbackListener(this);
        listView.setAdapter(adapterItemRequest);

        // если есть заявка которую не отправили, то нужно показать кнопку для отправки всех заявок
        llSendAll.setVisibility(View.GONE);
        // The send-all button appears when any shown request reached step 2 and is still unsent.
        if(itemsRequestShow.size() > 0){
            for(int i = 0; i < itemsRequestShow.size(); i++){
               if(itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")){
                    llSendAll.setVisibility(View.VISIBLE);
                    break;
               }
            }
        } else {
            llSendAll.setVisibility(View.GONE);
        }
    }
    // чистим данные
    private void clearSavedData(){
        // The step is reset to "0" so Integer.valueOf still works and startNew opens step one.
        // KEY_ALL_REQUESTS, the user keys and the first-request flag are left untouched.
        function.setStringResource(this, Function.KEY_LAST_SCREEN, "0");
        function.setStringResource(this, Function.KEY_IS_CARGO_AUTO, "false");
        function.setStringResource(this, Function.KEY_IS_VNUTRENNII_OSMOTR, "false");
        function.setStringResource(this, Function.KEY_EVENT_ID, "false");
        function.setStringResource(this, Function.KEY_CREATE_TIME, "false");
        function.setStringResource(this, Function.KEY_CREATE_DATE, "false");
        function.setStringResource(this, Function.KEY_CAR_VIN, "false");
        function.setStringResource(this, Function.KEY_CAR_MILLEAGE, "false");
        function.setStringResource(this, Function.KEY_DOP_INFO, "false");
        function.setStringResource(this, Function.KEY_MARK_MODEL, "false");
        function.setStringResource(this, Function.KEY_IS_ALL_CHECKLIST, "false");
        function.setStringResource(this, Function.KEY_UID_WEB_REFERENCE_ID, "false");
        function.setStringResource(this, Function.KEY_UID_TEMPLATE_CHECKLIST, "false");
        function.setStringResource(this, Function.KEY_ITEMS_CURRENT_COUNT, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_TYPES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_UIDS, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_NAMES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_VALUES, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_URIS, "false");
        function.setStringResource(this, Function.KEY_ITEMS_DETAILS_RANDNAMES, "false");
    }

    // показываем алерт для определения типа автомобиля
    private void showAlertDialogListWhatAuto(ArrayList<String> params){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The dialog view is inflated with no parent, because the builder attaches it.
        View dialogView = layoutInflater.inflate(R.layout.alert_dialog_list_what_autho, null);
        builder.setCancelable(true);
        ListView listView = dialogView.findViewById(R.id.lvWhatAutho);
        AdapterItemListView adapterItemListView = new AdapterItemListView(this, params);
        // установка слушателя
        adapterItemListView.setCallbackListener(new AdapterItemListView.OnCallbackListener() {
            @Override
            public void onItemClickEvent(int position) {
                // Positions follow the order built in onClick: 0 stores "false" and 1 stores
                // "true" for KEY_IS_CARGO_AUTO. Other positions leave the flag as it was.
                if(position == 0){
                    function.setStringResource(Activity0Start.this, Function.KEY_IS_CARGO_AUTO, "false");
                }else if(position == 1){
                    function.setStringResource(Activity0Start.this, Function.KEY_IS_CARGO_AUTO, "true");
                }
                // startNew runs before the dialog is closed. After a cleared request the step is
                // "0", so step one opens.
                startNew();
                alertList.cancel();
            }
        });

        listView.setAdapter(adapterItemListView);
        listView.setVisibility(View.VISIBLE);

        builder.setView(dialogView);
        // Assigned before show, so alertList is set by the time any row can be clicked.
        alertList = builder.create();
        alertList.show();
    }

    // показываем алерт для с одной кнопкой
    private void showMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.alert_dialog_btn, null);
        // The dialog is not cancelable, so only the OK button closes it.
        builder.setCancelable(false);
        // заголовок
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);
        builder.setView(dialogView);
        // Declared final so the button's anonymous listener can close this dialog.
        final AlertDialog finalAlert = builder.create();
        // кнопка
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    private String getNoSendRequest(){
        // The count starts at -1, so the result is the number of unsent step-2 requests minus one.
        // Example: none gives "-1", two gives "1".
        int  sendCount = -1;
        for(int i = 0; i < itemsRequestShow.size(); i++){
            if(itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")){
                sendCount++;
            }
        }
        return "" + sendCount;
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing this activity, so its lists
        // and stored state stay as they are.
        moveTaskToBack(true);
    }
}
