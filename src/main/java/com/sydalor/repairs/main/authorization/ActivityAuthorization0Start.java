/*
 * Runs the start screen of the authorization flow. The footer links open the company site, the
 * privacy policy, the dialer and the store page. The start button checks connectivity, asks the
 * server for the current app version on a background thread and, back on the UI thread, routes to
 * the code screen or the personal-data screen. Results from those screens return through
 * onActivityResult, keyed by the request-code constants. After a personal-data success, camera and
 * storage permissions are checked and requested through a dialog if needed, and then
 * Activity0Start opens. The llProgress and llData pair acts as shared state: the progress view
 * shows while work is pending, and the form comes back on the failure paths that return the user
 * here.
 */
package com.sydalor.repairs.main.authorization;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.activities.Activity0Start;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener {
    /**
     * These codes tell apart the permission callback and the two child screens; their values only
     * need to differ from each other.
     */
    private final int REQUEST_CODE_PERMISSION = 5634;
    private final int START_ACTIVITY_FOR_RESULT_1_CODE = 4752;
    private final int START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA = 9375;
    /**
     * This helper is used for the POST request, the connectivity check and reads of stored values
     * such as KEY_IS_FIRST_START.
     */
    private Function function = new Function();
    /**
     * llProgress and llData swap visibility: the progress view shows while a request or child
     * screen is pending, and the data form shows when the user can act again.
     */
    LinearLayout llProgress;
    LinearLayout llData;
    LinearLayout llFirm;
    LinearLayout llPolitica;
    LinearLayout llCallNext;
    LinearLayout llVersion;
    LinearLayout llBtnStart;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_0_start);
        // This call fills the LinearLayout fields through ActivityAuthorization0Start_ViewBinding.
        // It must run before the listener calls below, or those fields are still null.
        ButterKnife.bind(this);

        llFirm.setOnClickListener(this);
        llPolitica.setOnClickListener(this);
        llCallNext.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llBtnStart.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Only the start button leads into the authorization flow; the other
     * four hand off to external apps.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llFirm:
                Intent firmIntent = new Intent(Intent.ACTION_VIEW);
                firmIntent.setData(Uri.parse("http://company.example"));
                startActivity(firmIntent);
                break;
            case R.id.llPolitica:
                Intent policyIntent = new Intent(Intent.ACTION_VIEW);
                policyIntent.setData(Uri.parse("http://company.example/pd-policy"));
                startActivity(policyIntent);
                break;
            case R.id.llCallNext:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:88000000000"));
                // The dial intent is started only if some app can handle it, so a device without a
                // dialer does not hit ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                break;
            case R.id.llVersion:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.repairs&hl=ru")));
                break;
            case R.id.llBtnStart:
                getVersion();
                break;
        }
    }

    /**
     * Routing has two stages. A successful code screen chains into the personal-data screen under
     * the second request code, and a successful personal-data screen moves on to the permission
     * check. Cancelling either stage restores the form so the user can press start again.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_ACTIVITY_FOR_RESULT_1_CODE:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                    case RESULT_OK:  // Проверка сохранения первого запуска
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения первого запуска");
                        // Logs the stored first-start flag, to check that the code screen saved it
                        // before moving on.
                        Log.w("KEY_IS_FIRST_START", function.getStringResource(this, Function.KEY_IS_FIRST_START));
                        startActivityForResult(new Intent(ActivityAuthorization0Start.this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                        break;
                }
                break;
            case START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                    case RESULT_OK: // Проверка сохранения всех пользователей и работающего пользователя
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения всех пользователей и работающего пользователя");
                        Log.w("KEY_ALL_USERS", function.getStringResource(this, Function.KEY_ALL_USERS));
                        Log.w("KEY_LASTNAME", function.getStringResource(this, Function.KEY_LASTNAME));
                        Log.w("KEY_NAME", function.getStringResource(this, Function.KEY_NAME));
                        Log.w("KEY_PESONAL_CODE", function.getStringResource(this, Function.KEY_PESONAL_CODE));
                        Log.w("KEY_CME_LOGIN", function.getStringResource(this, Function.KEY_CME_LOGIN));

                        // All three permissions must be granted. If any is missing, the user first
                        // sees an explanatory dialog whose OK button triggers the system request,
                        // and the outcome arrives in onRequestPermissionsResult.
                        int camera_persmission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                        int read_storage_persmission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int write_storage_persmission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (camera_persmission != PackageManager.PERMISSION_GRANTED || read_storage_persmission != PackageManager.PERMISSION_GRANTED
                                || write_storage_persmission != PackageManager.PERMISSION_GRANTED) {
                            // Only the progress view is hidden here. llData stays hidden while the
                            // non-cancelable dialog is up and is restored in
                            // onRequestPermissionsResult if a permission is denied.
                            llProgress.setVisibility(View.GONE);
                            showMaessagePermission("Разрешения", "Для корректной работы приложения ему требуются некоторые разрешения, " +
                                    "после нажатия кнопки \"Ок\" появятся соответсвующие запросы на разрешения, если будет запрещено хотя бы одно, " +
                                    "то работа с приложением будет недоступна");
                        } else startActivity(new Intent(ActivityAuthorization0Start.this, Activity0Start.class));

                        break;
                }
                break;
        }
    }

    // Запрос разрешений на снимок и хранилище
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Activity0Start opens only when the results for camera, read storage and write storage,
        // in the order requested in showMaessagePermission, are all granted; otherwise the form
        // comes back.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED  && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(ActivityAuthorization0Start.this, Activity0Start.class));
            } else {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If CheckInternet fails, nothing happens beyond its offline dialog. The POST runs on a new
     * thread because Android forbids network calls on the main thread. Its answer is passed back
     * with runOnUiThread because parseVersion changes views.
     */
    public void getVersion() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() { // Поток для отправки запроса
                @Override public void run() {
                    ArrayList<Param> paramsPostRequestAcceptLead = new ArrayList<>();
                    paramsPostRequestAcceptLead.add(new Param("version2", ""));
                    final String answerRequest = function.postRequest("https://app.company.example/api.php", paramsPostRequestAcceptLead);
                    runOnUiThread(new Runnable() { // Обработка ответа сервера в UI-потоке
                        @Override public void run() {
                            parseVersion("Получение версии приложения", answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Routes on the server answer. The exact error text means the request failed. Otherwise the
     * JSON field "version" is compared, ignoring case, with Function.KEY_VERSION. A mismatch, a
     * missing field or unparsable JSON restores the form and shows a message, because getString
     * throws JSONException when the field is absent.
     */
    public void parseVersion(String title, String answer) {
        Log.w("ActivityAuthorization0Start - parseVersion(), " + title, answer);
        if (answer.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                JSONObject jObj = new JSONObject(answer);
                String version_app = jObj.getString("version");
                if (Function.KEY_VERSION.equalsIgnoreCase(version_app)) {
                    // For example, a stored flag of "true" skips the code step, and the result
                    // then arrives under START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA. Any other
                    // value, such as "false", goes to ActivityAuthorization1Code first, which
                    // later chains into the personal-data screen.
                    if (function.getStringResource(this, Function.KEY_IS_FIRST_START).equals("true")) {
                        startActivityForResult(new Intent(ActivityAuthorization0Start.this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                    } else startActivityForResult(new Intent(this, ActivityAuthorization1Code.class), START_ACTIVITY_FOR_RESULT_1_CODE);
                } else {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage("Приложение устарело", "У вас установлена старая версия приложения, обновите приложение, нажав на текст с версией внизу экрана");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage("Ошибка работы с сервером", "Проблемы при проверке версии приложения");
            }
        }
    }

    /**
     * The dialog is not cancelable, so the back key cannot dismiss it, and OK is the only way out,
     * which always starts the permission request. The order of the three permissions in the button
     * handler matches the indexes checked in onRequestPermissionsResult.
     */
    public void showMaessagePermission(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        final LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener()	{
            public void onClick(View v) {
                // The request is asynchronous, so cancelling the dialog right after does not stop
                // it. The answer comes back through onRequestPermissionsResult with
                // REQUEST_CODE_PERMISSION.
                ActivityCompat.requestPermissions(ActivityAuthorization0Start.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                alert.cancel();
            }
        });

        alert.show();
    }

    // Создание Alert Dialog с кнопкой Ok
    private void showMessage(String title, String message) {
        // Uses the same layout as the permission dialog, but OK only closes it. Because the dialog
        // is not cancelable, the back key leaves it open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        final LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener()	{
            public void onClick(View v) {
                alert.cancel();
            }
        });

        alert.show();
    }

    /**
     * Returns true when the helper reports the device online. Otherwise it shows the offline
     * dialog itself, so callers need only skip their work on false.
     */
    private boolean CheckInternet() {
        if (function.isOnline(ActivityAuthorization0Start.this)) {
            // Есть доступ к интернету - можно воспользоваться запросом
            return true;
        } else { // Иначе вызвать окно
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }
}
