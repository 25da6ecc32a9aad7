/*
 * Sends a collected inspection to a server in two stages and shows progress on screen. setLastData
 * rebuilds the item list from six pipe-separated stored strings. sendData(0) then posts the common
 * data with one detail entry for each type 0 item whose value is not "false". On an "ok" reply,
 * parseData stores the returned reference id and starts sendData(1). Each sendData(1) uploads one
 * photo of the current item on a worker thread, and its UI-thread callback advances first the
 * photo index and then the item index until the last item is done. The counters
 * currentSendDetailsItems, currentCounSendUri and allCountSendUri carry the position between
 * calls, and the visibility of the Next button doubles as the idle flag for back navigation.
 */
package com.sydalor.repairs.main.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.api.Param;
import com.sydalor.repairs.main.items.ItemDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Returns RESULT_OK to its caller after every item has been sent, RESULT_CANCELED when the user
 * backs out while idle, and 123 when the user confirms the exit dialog.
 */
public class Activity3SendData extends AppCompatActivity implements View.OnClickListener {
    private Function function = new Function();

    /**
     * One entry per answer, filled once by setLastData in onCreate. An answer with several
     * comma-separated values becomes several entries, and both send stages walk this list by
     * index.
     */
    private ArrayList<ItemDetail> itemsDetails = new ArrayList<ItemDetail>();

    /**
     * Toolbar controls that a send hides and that are shown again whenever the send stops,
     * succeeds or fails.
     */
    private ImageView ivBack, ivExit;
    private TextView tvMessage;

    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.chBox1)
    CheckBox chBox1;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;

    @BindView(R.id.tvSend2)
    TextView tvSend2;
    @BindView(R.id.chBox2)
    CheckBox chBox2;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar2;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    /**
     * Extra passed by the launcher. "true" makes onCreate start sending at once, and makes the end
     * of the photo chain finish with RESULT_OK instead of showing the success dialog.
     */
    private String status;
    /**
     * Extra holding the number of other pending requests, or "false" when absent; it is only shown
     * in the toolbar message.
     */
    private String requestCount;

    /**
     * Index into itemsDetails of the item whose photos are being sent. It is reset to 0 when a send
     * starts and after the last item completes.
     */
    private int currentSendDetailsItems = 0;
    /**
     * Reference id returned in the common-data reply. Every photo request carries it as
     * web_reference_id, and it stays empty until the first stage succeeds.
     */
    private String webRefernceID = "";

    /**
     * Comma-split photo URIs of the current item, rebuilt on the worker thread for each photo
     * request.
     */
    private String[] uris;
    /**
     * Index into uris of the photo being sent; it is reset to 0 when the chain moves to the next
     * item or starts over.
     */
    private int currentCounSendUri = 0;
    /**
     * Photo count of the current item, reset to 1. For an item without photos the test
     * currentCounSendUri < allCountSendUri - 1 is then 0 < 0, so the chain moves straight to the
     * next item.
     */
    private int allCountSendUri = 1;

    /**
     * Keeps allSendPhoto from recounting during a run. It is set only when at least one photo
     * exists and is cleared when a send starts and after the last item.
     */
    private boolean isSendPhotoCount = false;
    /**
     * Total and sent photo counts, shown in the tvSend2 label as sent/total.
     */
    private int allPhotoSendCount = 0;
    private int currentPhotoSendCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3_send_data);
        // The bind must run before any @BindView field is touched, including llBtnNext a few lines
        // below.
        ButterKnife.bind(this);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        TextView textView = mToolbar.findViewById(R.id.tvTitle);
        textView.setText("3. Отправление данных");

        tvMessage = mToolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Выполните отправление собранных данных и фотографий");

        ivBack = mToolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivExit = mToolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaessageBtn();
            }
        });


        llBtnNext.setOnClickListener(this);

        function.setStringResource(this,Function.KEY_LAST_SCREEN, "2");

        // The list must exist before sendData(0) below, because the common-data request and the
        // photo total both read it.
        setLastData();

        // The launcher must pass extras containing "status". Any value other than "true" only
        // shows the connection notice and leaves Next visible for a manual start.
        if (getIntent() != null) {
            Bundle data = getIntent().getExtras();
            status = data.getString("status");
            if (status.equals("true")) { // отправка данных на сервер
                sendData(0);
            } else {
                showMessage("Внимание, интернет", "Требуется перед отправкой данных войти в зону действия сети интернет");
            }

            // The default makes an absent key read as "false", which keeps the pending-request
            // note hidden.
            requestCount = data.getString("requestCount", "false");

            if (!requestCount.equals("false")) {
                tvMessage.setText("Выполняется отправление собранных данных и фотографий, кроме отправляемой в данный момент заявки осталось еще: "+requestCount);
            }
        }

    }

    /**
     * type 0 starts a full send from the beginning; type 1 sends the photo at
     * (currentSendDetailsItems, currentCounSendUri). When offline the controls come back, so the
     * user can start the send again or leave.
     */
    public void sendData(final int type) {
        if (CheckInternet()) {
            // A full start resets every position counter and both checkboxes and hides the
            // controls. While they are hidden, onBackPressed refuses to leave.
            if (type == 0) {
                currentSendDetailsItems = 0;
                currentCounSendUri = 0;
                allCountSendUri = 1;
                isSendPhotoCount = false;
                chBox1.setChecked(false);
                chBox2.setChecked(false);
                llBtnNext.setVisibility(View.GONE);
                ivBack.setVisibility(View.GONE);
                ivExit.setVisibility(View.GONE);

                chBox1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                // allSendPhoto recounts only because isSendPhotoCount was just cleared.
                // setCurrentSendPhotoCount then shows 0/total.
                allSendPhoto();

                setCurrentSendPhotoCount();

            } else if (type == 1) {
                chBox2.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);

                // Reads itemsDetails at currentSendDetailsItems, so the list must not be empty.
                // Only a type 0 item with a real URI list bumps the sent counter; other items just
                // refresh the label. With items "u1,u2", "false" and "u3", the label reads 1/3,
                // 2/3, 2/3, 3/3.
                if (itemsDetails.get(currentSendDetailsItems).type == 0 && !itemsDetails.get(currentSendDetailsItems).chooseUri.equalsIgnoreCase("false")) {
                    setTvSendText2();
                }else{
                    setCurrentSendPhotoCount();
                }
            }

            // Each call starts a new thread for the network and bitmap work. The next step is
            // started only from the UI-thread callback, so the requests of one chain run one after
            // another.
            new Thread(new Runnable() {
                public void run() {

                    // Поскольку UI главной активити нельзя менять из фонового потока,
                    // обращаемся к ней через RunOnUiThread
                    // и только там меняем UI
                    String url = "", par = "";
                    ArrayList<Param> params = new ArrayList<>();
                    if (type == 0) {
                        url = "https://app.repairs-service.example/api.php";

                        // The first-stage form: fixed keys, many of them empty, plus values read
                        // through function.getStringResource.
                        params.add(new Param("send_common_data", ""));//1
                        params.add(new Param("web_refernce_id", ""));//2
                        params.add(new Param("market_place_id", ""));//3
                        params.add(new Param("base_price", ""));//4
                        params.add(new Param("event_id", function.getStringResource(Activity3SendData.this, Function.KEY_EVENT_ID)));//5
                        params.add(new Param("phone_number", ""));//6
                        params.add(new Param("name", ""));//7
                        params.add(new Param("vin", ""));//8
                        params.add(new Param("mark_uid", ""));//9
                        params.add(new Param("mark_name", ""));//10
                        params.add(new Param("model_uid", ""));//11
                        params.add(new Param("model_name", ""));//12
                        params.add(new Param("complectation", ""));//13
                        params.add(new Param("car_number", ""));//14
                        params.add(new Param("year", "2000"));//15
                        params.add(new Param("mileage", function.getStringResource(Activity3SendData.this, Function.KEY_CAR_MILLEAGE)));//16
                        params.add(new Param("qty_owners", ""));//17
                        params.add(new Param("desired_price", ""));//18
                        params.add(new Param("comment", ""));//19
                        params.add(new Param("employee_key", function.getStringResource(Activity3SendData.this, Function.KEY_PESONAL_CODE)));//20
                        params.add(new Param("uid_template_checklist", function.getStringResource(Activity3SendData.this, Function.KEY_UID_TEMPLATE_CHECKLIST)));//21
                        // The creation time is the stored date string and the stored time string
                        // joined with a literal "T". The same string is built again for each
                        // service entry below.
                        String date_creation = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE)
                                + "T" + function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        params.add(new Param("date_creation", date_creation));//22
                        Log.w("date_creation1", function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE)
                                + "T" + function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME));

                        // A separate counter keeps detail indices dense. If item 0 has value
                        // "false" and items 1 and 2 have values, those two are sent as detail[0]
                        // and detail[1].
                        int itemsDetailsCount = 0;

                        for (int i = 0; i < itemsDetails.size(); i++) {
                            // This stage filters on chooseValue, ignoring case, while the photo
                            // stage filters on chooseUri, so an item can be sent in one stage and
                            // skipped in the other.
                            if (itemsDetails.get(i).type == 0 && !itemsDetails.get(i).chooseValue.equalsIgnoreCase("false")) {
                                    Log.w("itemsDetailsCount", "i = " + i + ", itemsDetailsCount = " + itemsDetailsCount);

                                    Log.w("uid_section", "detail[" + itemsDetailsCount + "][uid_section]=" + itemsDetails.get(i).uidSection);
                                    Log.w("uid_question", "detail[" + itemsDetailsCount + "][uid_question]=" + itemsDetails.get(i).uidDetail);
                                    Log.w("value", "detail[" + itemsDetailsCount + "][value]=" + itemsDetails.get(i).chooseValue);

                                    params.add(new Param("detail[" + itemsDetailsCount + "][uid_section]", itemsDetails.get(i).uidSection));
                                    params.add(new Param("detail[" + itemsDetailsCount + "][uid_question]", itemsDetails.get(i).uidDetail));
                                    params.add(new Param("detail[" + itemsDetailsCount + "][value]", itemsDetails.get(i).chooseValue));

                                    itemsDetailsCount++;
                            }
                        }

                        // Two fixed service entries, indices 0 and 1, each with a marketplace
                        // name, the same creation time and empty price fields.
                        params.add(new Param("service[0][ui_marketplace]", "drom.ru"));
                        params.add(new Param("service[0][price_min]", ""));
                        params.add(new Param("service[0][price_max]", ""));
                        params.add(new Param("service[0][price_average]", ""));
                        String date_creation_service_0 = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE)
                                + "T" + function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        params.add(new Param("service[0][date_creation]", date_creation_service_0));
                        params.add(new Param("service[0][price_redemption]", ""));
                        params.add(new Param("service[0][margin_amount]", ""));
                        params.add(new Param("service[0][margin_percent]", ""));
                        params.add(new Param("service[0][selling_price]", ""));
                        params.add(new Param("service[0][markup_percent]", ""));
                        params.add(new Param("service[0][rating]", ""));
                        params.add(new Param("service[0][p_rating]", ""));

                        params.add(new Param("service[1][ui_marketplace]", "cm.expert"));
                        params.add(new Param("service[1][price_min]", ""));
                        params.add(new Param("service[1][price_max]", ""));
                        params.add(new Param("service[1][price_average]", ""));
                        String date_creation_service_1 = function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_DATE)
                                + "T" + function.getStringResource(Activity3SendData.this, Function.KEY_CREATE_TIME);
                        params.add(new Param("service[1][date_creation]", date_creation_service_1));
                        params.add(new Param("service[1][price_redemption]", ""));
                        params.add(new Param("service[1][margin_amount]", ""));
                        params.add(new Param("service[1][margin_percent]", ""));
                        params.add(new Param("service[1][selling_price]", ""));
                        params.add(new Param("service[1][markup_percent]", ""));
                        params.add(new Param("service[1][rating]", ""));
                        params.add(new Param("service[1][p_rating]", ""));

                        // par only labels the log line written by parseData.
                        par = "All Data";

                    } else if (type == 1) {
                        Log.w("Photo detail count", (currentSendDetailsItems) + " ");

                        // The photo form is built only while the index lies inside the list.
                        if (currentSendDetailsItems < itemsDetails.size()) {
                            par = "Detail " + currentSendDetailsItems;
                            url = "https://app.repairs-service.example/api.php";

                            params.add(new Param("loadpic", ""));//1
                            params.add(new Param("web_reference_id", webRefernceID));//2
                            params.add(new Param("section_id", itemsDetails.get(currentSendDetailsItems).uidSection));//3
                            params.add(new Param("question_id", itemsDetails.get(currentSendDetailsItems).uidDetail));//4
                            params.add(new Param("name", itemsDetails.get(currentSendDetailsItems).chooseName));
                            params.add(new Param("employee_key", function.getStringResource(Activity3SendData.this, Function.KEY_PESONAL_CODE)));
                            params.add(new Param("comment", ""));

                            String tempUri = itemsDetails.get(currentSendDetailsItems).chooseUri;
                            // Splitting again here sets allCountSendUri from the actual list
                            // ("u1,u2" gives 2). The callback compares that count with
                            // currentCounSendUri to decide whether another photo of this item
                            // follows.
                            if (itemsDetails.get(currentSendDetailsItems).type == 0 && !tempUri.equalsIgnoreCase("false")) {
                                uris = tempUri.split(",");
                                allCountSendUri = uris.length;
                                Log.w("Photo detail uri count", "" + currentCounSendUri);
                                try {
                                    // Loads the whole image and encodes it as PNG, which is
                                    // lossless, so quality 100 has no effect. The bytes are then
                                    // Base64-encoded with default flags, which wrap lines. The
                                    // bitmap is recycled only after its bytes have been copied
                                    // out.
                                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uris[currentCounSendUri]));
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byte_arr = stream.toByteArray();
                                    String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                    bitmap.recycle();
                                    params.add(new Param("picture", image_str));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    // postRequest blocks this worker thread. parseData is posted to the UI thread
                    // because it touches views and may start the next sendData.
                    if (type == 0) {
                        //отправка всех, кроме фото
                        //итоговый ответ с сервера
                        final String resultHttp = function.postRequest(url, params);

                        final String finalPar = par;
                        Activity3SendData.this.runOnUiThread(new Runnable() {
                            public void run() {
                                parseData(type, finalPar, resultHttp);
                            }
                        });

                    } else if (type == 1) {
                        // отправка фото деталей
                        if (itemsDetails.get(currentSendDetailsItems).type == 0 && !itemsDetails.get(currentSendDetailsItems).chooseUri.equalsIgnoreCase("false")) {
                            //если выбирали фото у этого ассортимента
                            //итоговый ответ с сервера
                            final String resultHttp = function.postRequest(url, params);

                            final String finalPar = par;
                            Activity3SendData.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    parseData(type, finalPar, resultHttp);
                                }
                            });
                        } else {
                            // Items without photos skip the network. This branch repeats the
                            // advance logic of parseData on the UI thread, so the two must be
                            // changed together.
                            Activity3SendData.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // если фото не выбирали идем дальше уже с массивом или без
                                    if (currentCounSendUri < allCountSendUri - 1) {
                                        currentCounSendUri++;
                                        sendData(1);
                                    } else {
                                        // On the last item, the photo step is shown as done, and
                                        // the item index and count flag are reset so that a later
                                        // sendData(0) starts clean.
                                        if (currentSendDetailsItems == (itemsDetails.size()-1)) {
                                            chBox2.setVisibility(View.VISIBLE);
                                            chBox2.setChecked(true);
                                            progressBar2.setVisibility(View.GONE);

                                            currentSendDetailsItems = 0;
                                            isSendPhotoCount = false;

                                            // When launched with status "true", finish with
                                            // RESULT_OK at once. Otherwise show the success
                                            // dialog, whose OK also finishes with RESULT_OK, and
                                            // bring the controls back.
                                            if (status.equals("true")) {
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                showMessageEnd("Успех" , "Данные по оценке автомобиля были успешно отправлены");

                                                llBtnNext.setVisibility(View.VISIBLE);
                                                ivBack.setVisibility(View.VISIBLE);
                                                ivExit.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            // Moves to the next item with photo index 0 and count
                                            // 1; the worker thread sets the real count if that
                                            // item has photos.
                                            currentCounSendUri = 0;
                                            allCountSendUri = 1;
                                            currentSendDetailsItems++;
                                            sendData(1);
                                        }
                                    }
                                }
                            });
                        }
                    }


                }

            }).start();

        } else {
            llBtnNext.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.VISIBLE);
            ivExit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a reply on the UI thread. Replies must be JSON with "Status"; "ok" on the first
     * stage also needs "WebRefernceID", and "false" needs "comment". A status with any other value
     * changes only the stage indicators. A non-JSON reply or a missing key lands in the catch,
     * which restores the controls so the user can retry with Next.
     */
    public void parseData(int type, String par, String arrData) {
        Log.w("Activity6SendData - " + par, arrData);

        if (type == 0) {
            try {
                // The first-stage checkbox is shown checked before parsing; the failure branches
                // uncheck it again.
                chBox1.setVisibility(View.VISIBLE);
                chBox1.setChecked(true);
                progressBar1.setVisibility(View.GONE);
                JSONObject jsonObj = new JSONObject(arrData);
                String resultString = jsonObj.getString("Status");
                if (resultString.equalsIgnoreCase("ok")) {
                    // A successful common-data send starts the photo chain at once, from the first
                    // item and photo.
                    webRefernceID = jsonObj.getString("WebRefernceID");
                    // получаем идеинтификатор завки для отправки фото
                    sendData(1); // сразу переходим на фото
                } else if (resultString.equalsIgnoreCase("false")) {
                    // Server refusal: the controls return and the server's comment text is shown.
                    llBtnNext.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.VISIBLE);
                    ivExit.setVisibility(View.VISIBLE);
                    chBox1.setChecked(false);
                    String answerFalse = jsonObj.getString("comment");
                    showMessage("Ошибка", answerFalse);
                }
            } catch (Exception e) {
                llBtnNext.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivExit.setVisibility(View.VISIBLE);

                chBox1.setVisibility(View.VISIBLE);
                chBox1.setChecked(false);
                progressBar1.setVisibility(View.GONE);
                e.printStackTrace();
                showMessage("Ошибка работы с сервером", "Ошибка при отправлении данных");
            }
        } else if (type == 1) {
            // Photo replies have the same JSON shape. On "ok", the index advance below matches the
            // no-photo branch in sendData.
            try {

                JSONObject jsonObj = new JSONObject(arrData);
                String resultString = jsonObj.getString("Status");
                // On "ok", further photos of this item come first. With allCountSendUri 3,
                // currentCounSendUri 0 and 1 step forward, and at 2 the chain moves to the next
                // item or ends.
                if (resultString.equalsIgnoreCase("ok")) {
                    // фото успешно отправлено

                    if (currentCounSendUri < allCountSendUri - 1) {
                        // если выбирали и фото больше одного
                        currentCounSendUri++;
                        sendData(1);

                    } else {
                        // закончили последнее фото или оно единственное

                        if (currentSendDetailsItems == (itemsDetails.size()-1)) {
                            // закончились детали
                            chBox2.setVisibility(View.VISIBLE);
                            chBox2.setChecked(true);
                            progressBar2.setVisibility(View.GONE);

                            currentSendDetailsItems = 0;
                            isSendPhotoCount = false;

                            if (status.equals("true")) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showMessageEnd("Успех" , "Данные по оценке автомобиля были успешно отправлены");

                                llBtnNext.setVisibility(View.VISIBLE);
                                ivBack.setVisibility(View.VISIBLE);
                                ivExit.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // еще есть детали
                            currentCounSendUri = 0;
                            // Resetting to 1 before moving on keeps the next item's callback from
                            // reusing this item's photo count.
                            allCountSendUri = 1;
                            currentSendDetailsItems++;
                            sendData(1);
                        }
                    }
                } else if (resultString.equalsIgnoreCase("false")) {
                    // если не успешно отправили файл детали
                    llBtnNext.setVisibility(View.VISIBLE);
                    // A refused photo leaves the position counters where they are, but Next calls
                    // sendData(0), which resets them and sends the common data again.
                    ivBack.setVisibility(View.VISIBLE);
                    ivExit.setVisibility(View.VISIBLE);
                    chBox2.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.GONE);
                    String answerFalse = jsonObj.getString("comment");
                    showMessage("Ошибка", answerFalse);
                }
            } catch (Exception e) {
                // Any error in the photo stage unchecks both stages, because a retry through Next
                // repeats both.
                llBtnNext.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivExit.setVisibility(View.VISIBLE);

                chBox1.setVisibility(View.VISIBLE);
                chBox1.setChecked(false);
                progressBar1.setVisibility(View.GONE);
                chBox2.setVisibility(View.VISIBLE);
                chBox2.setChecked(false);
                progressBar2.setVisibility(View.GONE);
                e.printStackTrace();
                showMessage("Ошибка работы с сервером", "Ошибка при отправлении фотографий");
            }
        }
    }

    /**
     * Totals the photos across all items by counting the comma-separated URIs of each type 0 item
     * whose URI list is not "false"; "u1,u2" and "u3" give 3. It also zeroes the sent counter.
     * With no photos the flag stays false, so the next call counts again.
     */
    public void allSendPhoto() {
        if (!isSendPhotoCount) {
            currentPhotoSendCount = 0;
            allPhotoSendCount = 0;
            for (int i=0; i<itemsDetails.size(); i++){
                ItemDetail itemDetail = itemsDetails.get(i);
                if (itemDetail.type == 0 && !itemDetail.chooseUri.equalsIgnoreCase("false")) {
                    allPhotoSendCount = allPhotoSendCount + itemDetail.chooseUri.split(",").length;
                }
            }
            if (allPhotoSendCount > 0) {
                isSendPhotoCount = true;
            }
        }
    }

    /**
     * Rebuilds the label from both counters. It is called at the start and for items that have no
     * photos.
     */
    public void setCurrentSendPhotoCount() {
        tvSend2.setText("2) Передача фотографий (" + currentPhotoSendCount + "/" + allPhotoSendCount + ")");
    }

    /**
     * Counts the photo as sent before its request is posted, so the label includes the photo
     * currently in progress.
     */
    public void setTvSendText2() {
        currentPhotoSendCount++;
        setCurrentSendPhotoCount();
    }

    /**
     * Rebuilds itemsDetails from six stored strings whose entries are separated by "|" and aligned
     * by position. The types list sets the item count, and the other five lists are read at the
     * same index, so each needs at least as many entries. String.split drops trailing empty
     * entries, so an empty last field shortens that array. The list is only appended to, and
     * onCreate calls this once.
     */
    public void setLastData() {
        String detailsTypes = function.getStringResource(this,Function.KEY_ITEMS_DETAILS_TYPES);
        String detailsSectionUids = function.getStringResource(this,Function.KEY_ITEMS_DETAILS_SECTIONS_UIDS);
        String detailsUids = function.getStringResource(this,Function.KEY_ITEMS_DETAILS_UIDS);
        String detailsValues = function.getStringResource(this,Function.KEY_ITEMS_DETAILS_VALUES);
        String detailsUris = function.getStringResource(this,Function.KEY_ITEMS_DETAILS_URIS);
        String detailsRandnames = function.getStringResource(this,Function.KEY_ITEMS_DETAILS_RANDNAMES);

        // The bar is escaped because split takes a regex; a bare "|" would match the empty string
        // and split between every character.
        String[] itemsDetailsTypes = detailsTypes.split("\\|");
        String[] itemsDetailsSectionUids = detailsSectionUids.split("\\|");
        String[] itemsDetailsUids = detailsUids.split("\\|");
        String[] itemsDetailsValues = detailsValues.split("\\|");
        String[] itemsDetailsUris = detailsUris.split("\\|");
        String[] itemsDetailsRandnames = detailsRandnames.split("\\|");

        for (int i = 0; i < itemsDetailsTypes.length; i++) {
            // Integer.valueOf throws on a non-numeric type entry.
            itemsDetails.add(new ItemDetail(Integer.valueOf(itemsDetailsTypes[i]), itemsDetailsSectionUids[i], "", "", itemsDetailsUids[i], "", "", ""));
            itemsDetails.get(i).chooseValue = itemsDetailsValues[i];
            itemsDetails.get(i).chooseUri = itemsDetailsUris[i];
            itemsDetails.get(i).chooseName = itemsDetailsRandnames[i];
            Log.w("Item " + i + " detailsTypes", itemsDetailsTypes[i]);
            Log.w("Item " + i + " detailsSectionUids", itemsDetailsSectionUids[i]);
            Log.w("Item " + i + " detailsUids", itemsDetailsUids[i]);
            Log.w("Item " + i + " detailsValues", itemsDetailsValues[i]);
            Log.w("Item " + i + " detailsUris", itemsDetailsUris[i]);
            Log.w("Item " + i + " detailsRandnames", itemsDetailsRandnames[i]);
        }

        // разделяем значение на несколько под значений
        for (int i = 0; i < itemsDetails.size(); i++) {
            String[] arrDetailsValue = itemsDetails.get(i).chooseValue.split(",");
            int countDetailValue = arrDetailsValue.length;
            if (countDetailValue > 1) {

                ItemDetail temp = itemsDetails.remove(i);
                for (int j = 0; j < countDetailValue; j++) {
                    itemsDetails.add(i, new ItemDetail(temp.type, temp.uidSection, "", "", temp.uidDetail, "", "", ""));
                    itemsDetails.get(i).chooseValue = arrDetailsValue[j];
                    itemsDetails.get(i).chooseName = temp.chooseName;
                    if (j==0) {
                        itemsDetails.get(i).chooseUri = temp.chooseUri;
                    } else {
                        itemsDetails.get(i).chooseUri = "false";
                    }
                }
            }
        }

        for (int i = 0; i < itemsDetails.size(); i++) {
            Log.w("Проверка деталей!", i + ": " + itemsDetails.get(i).chooseValue);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Next always restarts from the common-data stage, even if that stage already
            // succeeded.
            case R.id.llBtnNext:
                if (CheckInternet()) {
                    sendData(0);
                }

                break;
        }
    }

    /**
     * Non-cancelable dialog built from alert_dialog_btn. Only its OK view closes it, and it has no
     * other effect.
     */
    public void showMessage(String title, String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        dialog.setCancelable(false);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = dialogLayout.findViewById(R.id.btnOk);

        dialog.setView(dialogLayout);
        final AlertDialog alert = dialog.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Same dialog, but its OK finishes the activity with RESULT_OK. It is used only after the
     * whole send succeeds when status is not "true".
     */
    public void showMessageEnd(String title, String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        dialog.setCancelable(false);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = dialogLayout.findViewById(R.id.btnOk);

        dialog.setView(dialogLayout);
        final AlertDialog alert = dialog.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity3SendData.this.setResult(RESULT_OK);
                finish();
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Exit confirmation. No closes the dialog; the other button finishes with result code 123,
     * which differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public void showMaessageBtn() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        dialog.setCancelable(false);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText("Завершение ремонта");

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText("Если вы хотите завершить ремонт, то нажмите кнопку \"Завершить\", тогда данные по ремонту будут сохранены и вы сможете продолжить его позже, а программа вернется в главное меню, если вы не хотите завершить ремонт, то нажмите кнопку \"Нет\"");

        LinearLayout btnNo = dialogLayout.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogLayout.findViewById(R.id.btnYes);

        dialog.setView(dialogLayout);
        final AlertDialog alert = dialog.create();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity3SendData.this.setResult(123);
                finish();
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Shows a dialog and returns false when function.isOnline reports no connection. Both the Next
     * click and sendData call it.
     */
    private boolean CheckInternet() {
        if (!function.isOnline(this)) {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
        return true;
    }

    /**
     * Next is visible only while no send is running, so its visibility decides whether back may
     * leave with RESULT_CANCELED. During a send the back arrow is hidden as well, and the key only
     * shows a toast.
     */
    @Override
    public void onBackPressed() {
        // пока выполняется запрос, back запрещен
        if (llBtnNext.getVisibility() == View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }

}
