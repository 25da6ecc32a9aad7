/*
 * Implements the first step of a repair record: the user enters the creation time and date, an
 * event barcode, the mileage, an optional VIN and extra notes. On a fresh start the time and date
 * come from a network time service, with the device clock as the fallback. On a resumed start the
 * fields are refilled from stored values. Pressing Next validates the fields, then a background
 * POST looks up the event by its barcode. When that lookup parses, every field is stored through
 * the shared helper and the activity finishes with RESULT_OK. Two other paths end the activity
 * with result code 123: the exit dialog and the too-many-photos dialog.
 */
package com.sydalor.repairs.main.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.repairs.R;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.api.Param;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Handles clicks for both the scan row and the Next button itself, through the switch in onClick.
 * The toolbar exit icon and the dialog buttons use their own anonymous listeners instead.
 */
public class Activity1Info extends AppCompatActivity implements View.OnClickListener {

    /**
     * llData holds the form and llProgress holds the loading indicator. Each request hides one of
     * them and shows the other, and each result handler swaps them back.
     */
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llProgress)  LinearLayout llProgress;
    @BindView(R.id.llEt1) LinearLayout llEt1;
    @BindView(R.id.llAddEventId) LinearLayout llAddEventId;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;
    @BindView(R.id.etCreateTime) EditText etCreateTime;
    @BindView(R.id.etCreateDate) EditText etCreateDate;
    @BindView(R.id.etEventId) EditText etEventId;
    @BindView(R.id.etMilleage) EditText etMilleage;
    @BindView(R.id.etCarVin) EditText etCarVin;
    @BindView(R.id.etDopInfo) EditText etDopInfo;

    /**
     * This single helper instance serves every stored value, both HTTP requests and the online
     * check.
     */
    private Function function = new Function();
    /**
     * cmeLogin and cmePass are read once in onCreate and checked again in onClick, so both paths
     * agree on whether the VIN is required. time and date keep the last strings written into the
     * time and date fields.
     */
    private String cmeLogin, cmePass, time, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_1_info);

        // Binding must run before any annotated view field is touched; otherwise those fields are
        // still null.
        ButterKnife.bind(this);


        // get a reference to the action bar toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        // app toolbar as the action bar
        setSupportActionBar(myToolbar);
        TextView tvTitle = myToolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("1. Информация");

        TextView tvMessage = myToolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Введите необходимые данные");

        ImageView ivExit = myToolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageBtn();
            }
        });

        llAddEventId.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);

        // The code treats the stored text "false" as meaning no value. Both values must be
        // something else for the VIN row to be shown and required.
        cmeLogin = function.getStringResource(this, Function.KEY_CME_LOGIN);
        cmePass = function.getStringResource(this, Function.KEY_CME_PASSWORD);


        if (cmeLogin.equalsIgnoreCase("false") == false &&
                cmePass.equalsIgnoreCase("false") == false) {
            llEt1.setVisibility(View.VISIBLE);
            etCarVin.setText("");

            // Forces the VIN to upper case while the user types.
            etCarVin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String etDataStr = s.toString(); // получаем то, что ввел пользователь

                    // The setText call below fires this watcher again. On that second pass the
                    // text is already upper case, so this check stops the recursion.
                    if (!etDataStr.equals(etDataStr.toUpperCase())) {  // проверка на ввод маленьких букв
                        String upperCaseStr = etDataStr.toUpperCase(); // перевод в большие буквы
                        etCarVin.setText(upperCaseStr); // замена в textView
                        // setText resets the cursor, so it is moved back to the end to let typing
                        // continue normally.
                        etCarVin.setSelection(etCarVin.getText().length()); // установка курсора
                    }
                }
            });
        }

        if (getIntent() != null) {
            // Boolean.valueOf gives true only for "true", ignoring case. A missing or different
            // "isStart" extra therefore takes the restore path instead of a fresh start.
            boolean isStart = Boolean.valueOf(getIntent().getExtras().getString("isStart"));
            if (isStart) {
                // A fresh start resets the stored last-screen marker to "0" before fetching the
                // time.
                function.setStringResource(this, Function.KEY_LAST_SCREEN, "0");
                getData();
            } else {
                setSaveData();
            }
        }
    }

    /**
     * Fetches the current time from a time-sync endpoint. When the device is offline,
     * CheckInternet shows its own dialog and nothing else happens, so the time and date fields
     * stay empty.
     */
    private void getData() {
        if (CheckInternet() == true) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request blocks, so it runs on a worker thread. Its answer is handed to
                    // the UI thread because parseData changes views.
                    final String answer = function.getRequest("https://yandex.com/time/sync.json?geo=54");
                    Activity1Info.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData(0, "Yandex date", answer);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Handles the time-service answer. flag 0 is the only case with any work: it fills the time
     * and date, then checks how many photos are stored. Any other flag just restores the form.
     */
    private void parseData(int flag, String titleAnswer, String answer) {
        Log.w("Activity1Info - parseData(), " + titleAnswer, answer);

        // An answer equal to this exact text is treated as a failed request. The form comes back
        // without any time filled in.
        if (answer.equals("Ошибка при выполнении гет запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером",
                    "Проблемы при выполнении запроса");
        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            if (flag == 0) {

                try {
                    JSONObject object = new JSONObject(answer);
                    String sUnixTime = object.getString("time");
                    // The "time" value is read as epoch milliseconds. A missing key or a
                    // non-numeric value throws, which leads to the device-clock fallback below.
                    long timeUtc = Long.valueOf(sUnixTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeUtc);
                    int day = calendar.get(Calendar.DATE);
                    String dayStr = "";
                    if (day < 10) {
                        dayStr = "0" + day;
                    } else {
                        dayStr = day + "";
                    }

                    // Calendar.MONTH counts from zero. For example, index 2 becomes 3 and is
                    // padded to "03".
                    int month = calendar.get(Calendar.MONTH) + 1;
                    String monthStr = "";
                    if (month < 10) {
                        monthStr = "0" + month;
                    } else {
                        monthStr = month + "";
                    }

                    int year = calendar.get(Calendar.YEAR);

                    // Hour, minute and second come from the Date in the device's default time
                    // zone. Each is zero-padded to two digits, the same way as day and month.
                    int hour = calendar.getTime().getHours();
                    String hourStr = "";
                    if (hour < 10) {
                        hourStr = "0" + hour;
                    } else {
                        hourStr = hour + "";
                    }

                    int min = calendar.getTime().getMinutes();
                    String minStr = "";
                    if (min < 10) {
                        minStr = "0" + min;
                    } else {
                        minStr = min + "";
                    }

                    int sec = calendar.getTime().getSeconds();
                    String secStr = "";
                    if (sec < 10) {
                        secStr = "0" + sec;
                    } else {
                        secStr = sec + "";
                    }

                    // For example, hour 9, minute 7 and second 3 give "09:07:03". The date is
                    // built as year-month-day with the same padding.
                    time = hourStr + ":" + minStr + ":" + secStr;
                    date = year + "-" + monthStr + "-" + dayStr;

                    etCreateTime.setText(time);
                    etCreateDate.setText(date);

                } catch (Exception e) {
                    // Any parse failure tells the user, then repeats the same formatting with the
                    // device's own clock.
                    e.printStackTrace();
                    showMessage("Ошибка работы с сервисом точного времени",
                            "Проблемы при получении точного времени и даты, эти данные " +
                                    "будут взяты с текущего устройства");

                    long timeUtc = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeUtc);
                    int day = calendar.get(Calendar.DATE);
                    String dayStr = "";
                    if (day < 10) {
                        dayStr = "0" + day;
                    } else {
                        dayStr = day + "";
                    }

                    int month = calendar.get(Calendar.MONTH) + 1;
                    String monthStr = "";
                    if (month < 10) {
                        monthStr = "0" + month;
                    } else {
                        monthStr = month + "";
                    }

                    int year = calendar.get(Calendar.YEAR);

                    int hour = calendar.getTime().getHours();
                    String hourStr = "";
                    if (hour < 10) {
                        hourStr = "0" + hour;
                    } else {
                        hourStr = hour + "";
                    }

                    int min = calendar.getTime().getMinutes();
                    String minStr = "";
                    if (min < 10) {
                        minStr = "0" + min;
                    } else {
                        minStr = min + "";
                    }

                    int sec = calendar.getTime().getSeconds();
                    String secStr = "";
                    if (sec < 10) {
                        secStr = "0" + sec;
                    } else {
                        secStr = sec + "";
                    }

                    time = hourStr + ":" + minStr + ":" + secStr;
                    date = year + "-" + monthStr + "-" + dayStr;

                    etCreateTime.setText(time);
                    etCreateDate.setText(date);
                }

                Log.w("api", Build.VERSION.SDK_INT + "");
                // Below Lollipop, photos are counted in a "CarRepairsPhoto" folder under the
                // public Pictures directory. Otherwise the app-specific external Pictures
                // directory is used. deleteAllPhoto uses the same choice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    File fileDirAll = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarRepairsPhoto");
                    if (fileDirAll.exists()) {
                        Log.w("AAA Старый", fileDirAll.list().length+"");
                        // More than 200 entries hides the form until the user either deletes every
                        // photo or leaves through the dialog.
                        if (fileDirAll.list().length > 200) {
                            llData.setVisibility(View.GONE);
                            showMessageBtnDeleteAllPhoto();
                        }
                    }
                } else {
                    File fileDirAll = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (fileDirAll.exists()) {
                        Log.w("AAA Новый", fileDirAll.list().length+"");
                        if (fileDirAll.list().length > 200) {
                            llData.setVisibility(View.GONE);
                            showMessageBtnDeleteAllPhoto();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the event by its barcode. It only runs after onClick has checked the required
     * fields, and it uses the same offline guard and view swap as getData.
     */
    private void getOcencaData() {
        if (CheckInternet() == true) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Param> paramsList = new ArrayList<>();
                    // The first parameter names the server action and has an empty value. The
                    // second carries the barcode exactly as it was typed or scanned.
                    paramsList.add(new Param("GetAvto_Ocenka", ""));
                    paramsList.add(new Param("ShtrihKod", etEventId.getText().toString()));
                    final String answer = function.postRequest("https://app.carservice.example/api.php", paramsList);
                    Activity1Info.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseOcencaData("Ocenki Data", answer);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * On a parsed answer this ends the step; on any failure it restores the form and shows an
     * error. A missing "VIN" key, or a missing "Model" key when a VIN is present, throws and lands
     * in the catch.
     */
    private void parseOcencaData(String titleAnswer, String answer) {
        Log.w("Activity1Info - parseOcencaData(), " + titleAnswer, answer);
        if (answer.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером",
                    "Проблемы при выполнении запроса");
        } else {
            try {
                JSONObject object = new JSONObject(answer);

                String vin = object.getString("VIN");
                // "Model" is read only when the VIN is not "NO DATA". Otherwise a fixed
                // no-information text is stored as the make and model.
                if (!vin.equals("NO DATA")) {
                    String model = object.getString("Model");
                    function.setStringResource(this, Function.KEY_MARK_MODEL, model);
                }
                else {
                    function.setStringResource(this, Function.KEY_MARK_MODEL, "Нет информации");
                }

                // The fields are stored before finishing, so the caller can read them once it
                // receives RESULT_OK. The progress view is left visible because the activity is
                // closing.
                saveData();

                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // The form comes back with everything the user entered still in place, so the user
                // can retry.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage("Ошибка работы с сервером",
                        "Ошибка при получении данных события");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The scan row starts a barcode scan. The Next button checks the fields and then calls
        // getOcencaData.
        switch (v.getId()) {
            case R.id.llAddEventId:
                IntentIntegrator integrator = new IntentIntegrator(this);
                // The scan is limited to one-dimensional barcodes. Its result arrives in
                // onActivityResult.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("Что бы сканировать штрих-код, горизонтально поместите его в" +
                        " прмоугольник под красную линию");
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
                break;
            case R.id.llBtnNext:
                // This is the same credential check as in onCreate. When it passes, the VIN row is
                // visible and the VIN becomes a required field.
                if (cmeLogin.equalsIgnoreCase("false") == false &&
                        cmePass.equalsIgnoreCase("false") == false) {

                    if (etCreateTime.getText().toString().length() > 0 && // проверка ввода всех данных
                            etCreateDate.getText().toString().length() > 0 &&
                            etEventId.getText().toString().length() > 0 &&
                            etMilleage.getText().toString().length() > 0 &&
                            etCarVin.getText().toString().length() > 0){
                        // Together these two bounds accept only a VIN of exactly 17 characters. A
                        // 16-character entry, for example, is rejected with its length quoted in
                        // the message.
                        if (etCarVin.getText().toString().length() >= 17 &&
                                etCarVin.getText().toString().length() <= 17) {
                            getOcencaData();
                        } else {
                            showMessage("Ошибка ввода данных",
                                    "Неправильно уазан VIN: указано " + etCarVin.getText().toString().length() + " знаков из 17");
                        }
                    }
                    else {
                        showMessage("Ошибка ввода данных",
                                "Введены не все данные");
                    }
                } else {
                    // Without credentials the VIN is not checked at all. The extra notes field is
                    // optional on both paths.
                    if (etCreateTime.getText().toString().length() > 0 && // проверка ввода всех данных
                            etCreateDate.getText().toString().length() > 0 &&
                            etMilleage.getText().toString().length() > 0 &&
                            etEventId.getText().toString().length() > 0) {
                        getOcencaData();
                    } else {
                        showMessage("Ошибка ввода данных",
                                "Введены не все данные");
                    }
                }

                break;
            default:
        }
    }

    /**
     * Writes every form field through the helper; setSaveData reads the same keys back when the
     * step is resumed.
     */
    private void saveData() {
        Log.w("Activity1Info - saveData()", "");
        function.setStringResource(this, Function.KEY_CREATE_TIME, etCreateTime.getText().toString());
        function.setStringResource(this, Function.KEY_CREATE_DATE, etCreateDate.getText().toString());
        function.setStringResource(this, Function.KEY_EVENT_ID, etEventId.getText().toString());
        function.setStringResource(this, Function.KEY_CAR_VIN, etCarVin.getText().toString());
        function.setStringResource(this, Function.KEY_CAR_MILLEAGE, etMilleage.getText().toString());
        // Empty notes are stored as a fixed "not specified" text rather than as an empty string.
        if (etDopInfo.getText().toString().length() > 0) {
            function.setStringResource(this, Function.KEY_DOP_INFO, etDopInfo.getText().toString());
        }
        else {
            function.setStringResource(this, Function.KEY_DOP_INFO, "Не указано");
        }

        Log.w("Activity1Info - KEY_INFO_CREATE_TIME", function.getStringResource(this, Function.KEY_CREATE_TIME));
        Log.w("Activity1Info - KEY_INFO_CREATE_DATE", function.getStringResource(this, Function.KEY_CREATE_DATE));
        Log.w("Activity1Info - KEY_INFO_EVENT_ID", function.getStringResource(this, Function.KEY_EVENT_ID));
        Log.w("Activity1Info - KEY_INFO_VIN", function.getStringResource(this, Function.KEY_CAR_VIN));
        Log.w("Activity1Info - KEY_INFO_CAR_MILLEAGE", function.getStringResource(this, Function.KEY_CAR_MILLEAGE));
        Log.w("Activity1Info - KEY_INFO_DOP_INFO", function.getStringResource(this, Function.KEY_DOP_INFO));
    }

    /**
     * Refills the form from stored values for a resumed start.
     */
    private void setSaveData() {
        Log.w("Activity1Info - setSaveData()", "");
        etCreateTime.setText(function.getStringResource(this, Function.KEY_CREATE_TIME));
        etCreateDate.setText(function.getStringResource(this, Function.KEY_CREATE_DATE));
        etEventId.setText(function.getStringResource(this, Function.KEY_EVENT_ID));
        etCarVin.setText(function.getStringResource(this, Function.KEY_CAR_VIN));
        etMilleage.setText(function.getStringResource(this, Function.KEY_CAR_MILLEAGE));
        String sDopInfo = function.getStringResource(this, Function.KEY_DOP_INFO);
        // Notes that read back as "false" count as never stored, so the field is left empty.
        if (sDopInfo.equalsIgnoreCase("false") == false) {
            etDopInfo.setText(sDopInfo);
        }
    }

    /**
     * parseActivityResult returns null for results that did not come from the scanner. getContents
     * is null when the scan was cancelled; in both cases the field is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            if(result.getContents() != null) {
                String sResult = result.getContents();
                etEventId.setText(sResult);

                if (etEventId.getText().toString().length() > 0){
                    // The cursor is placed after the scanned code so any edit continues at the
                    // end.
                    etEventId.setSelection(etEventId.getText().toString().length());
                }
            }
        }
    }

    /**
     * Shows a modal dialog with a title, a message and one OK button. The button only closes the
     * dialog.
     */
    public void showMessage(String title, String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();

        final View view = factory.inflate(R.layout.alert_dialog_btn, null);
        alert.setCancelable(false); // пользователь не может выйти из данного окна без нажатия на кнопку (выбора варианта ответа);

        //Заголовок диалогового окна и его содержимое (сообщение)
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        final TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        //Кнопка диалогового окна
        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        //Создаем диалоговое окно и помещаем в него кнопку
        alert.setView(view);

        //Показываем диалоговое окно
        final AlertDialog alertDialog = alert.create();
        // The listener is attached after create() because it needs the built AlertDialog in order
        // to close it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * The exit dialog: "No" only closes it, while "Yes" ends the activity with result code 123.
     */
    public void showMessageBtn(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();

        final View view = factory.inflate(R.layout.alert_dialog_btns, null);
        alert.setCancelable(false); // пользователь не может выйти из данного окна без нажатия на кнопку (выбора варианта ответа);

        //Заголовок диалогового окна и его содержимое (сообщение)
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Завершение ремонта");
        final TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Если вы хотите завершить ремонт, то нажмите кнопку \"Завершить\", тогда данные по ремонту будут сохранены и вы сможете продолжить его позже, а программа вернется в главное меню, если вы не хотите завершить ремонт, то нажмите кнопку \"Нет\"");

        //Кнопки диалогового окна
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);

        //Создаем диалоговое окно и помещаем в него кнопку
        alert.setView(view);

        //Показываем диалоговое окно
        final AlertDialog alertDialog = alert.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 123 tells the caller that the user chose to leave instead of completing the
                // step.
                setResult(123);
                finish();
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Warns that more than 200 photos are stored and offers two choices: delete them all or leave
     * the step.
     */
    public void showMessageBtnDeleteAllPhoto(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();

        final View view = factory.inflate(R.layout.alert_dialog_btns, null);
        alert.setCancelable(false); // пользователь не может выйти из данного окна без нажатия на кнопку (выбора варианта ответа);

        //Заголовок диалогового окна и его содержимое (сообщение)
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Создано много фотографий");
        final TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Перед удалением всех фотографий выполните отправку данных и фотографий для созданных заявок, потому что после удаления их нельзя будет восстановить. Если вы хотите удалить, то нажмите \"Удалить все\", наче нажмите \"Нет\". После удаления, начните заявку занаво.");

        //Кнопки диалогового окна
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);
        TextView tvLlBtnYes = view.findViewById(R.id.tvLlBtnYes);
        tvLlBtnYes.setText("Удалить все");

        //Создаем диалоговое окно и помещаем в него кнопку
        alert.setView(view);

        //Показываем диалоговое окно
        final AlertDialog alertDialog = alert.create();
        // "No" does not return to the form; it leaves the step with result code 123, just as the
        // exit dialog does.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(123);
                finish();
                alertDialog.cancel();
            }
        });
        // After deleting, the form is shown again so the user can go on with this step.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllPhoto();
                llData.setVisibility(View.VISIBLE);
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes every entry in the same photo directory that parseData counted.
     */
    public void deleteAllPhoto(){
        Log.w("api", Build.VERSION.SDK_INT + "");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            File fileDirAll = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarRepairsPhoto");
            if (fileDirAll.exists()) {
                Log.w("AAA Старый", fileDirAll.list().length+"");

                int counter = fileDirAll.list().length;
                for (int i = 0; i < counter; i++) {
                    // The listing is read again on each pass and its first entry is deleted. The
                    // loop runs as many times as there were entries at the start.
                    File fileDelete = new File(fileDirAll, fileDirAll.list()[0]);
                    fileDelete.delete();
                }
                // The success dialog appears only when the directory exists. It appears regardless
                // of what each delete call returned.
                showMessage("Удаление всех фотографий",
                        "Все фотографии были успешно удалены, вы можете продолжить работу с приожением");
            }
        } else {
            File fileDirAll = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (fileDirAll.exists()) {
                Log.w("AAA Новый", fileDirAll.list().length+"");

                int counter = fileDirAll.list().length;
                for (int i = 0; i < counter; i++) {
                    File fileDelete = new File(fileDirAll, fileDirAll.list()[0]);
                    fileDelete.delete();
                }
                showMessage("Удаление всех фотографий",
                        "Все фотографии были успешно удалены, вы можете продолжить работу с приожением");
            }
        }
    }

    /**
     * Returns false after showing a no-connection dialog, so callers only have to skip their
     * request.
     */
    private boolean CheckInternet() {
        if (function.isOnline(Activity1Info.this) == false) {
            showMessage("Отсутствует подключение к интернету",
                    "Восстановите соединение и повторите действие еще раз");
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing. No result is set, and
        // the activity keeps its state.
        moveTaskToBack(true);
    }
}
