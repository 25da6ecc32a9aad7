/*
 * Checks a personal code the user types in. Next with a non-empty field first checks the network,
 * then swaps the form for a progress view and sends the code from a worker thread. The reply goes
 * back to the UI thread for parsing. "ИСТИНА" stores the first-start flag and closes with
 * RESULT_OK. "ЛОЖЬ" clears the field, and any other reply reports a server problem. Back is
 * refused while the progress view is showing.
 */
package com.sydalor.repairs.main.authorization;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.api.Param;

import java.util.ArrayList;

/**
 * First start: the employee's personal code is checked with the server. On success the first
 * start is marked as done, so later starts open the users screen directly.
 */
public class ActivityAuthorization1Code extends AppCompatActivity {

    /**
     * Shared by the worker thread for the request and by the UI thread for the network check and
     * for storing the flag.
     */
    private Function function = new Function();

    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1_code);

        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Первый запуск");

        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Введите ваш персональный код");

        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so a code of spaces is still sent.
                if (etCode.getText().toString().length() > 0) {
                    CheckPersonalCode();
                } else {
                    showMessage("Ошибка ввода данных", "Укажите персональный код");
                }
            }
        });
    }

    /**
     * Does nothing beyond CheckInternet's message when offline, so the form stays visible.
     */
    public void CheckPersonalCode() {
        if (CheckInternet()) {
            // The progress view is shown before the thread starts and hidden only in
            // parseCheckPersonalCode. While it shows, onBackPressed treats a request as running.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The network call runs off the UI thread, which Android requires for network access
            // on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("IsThisKeyCodeValid", ""));
                    params.add(new Param("KeyUser", etCode.getText().toString()));

                    final String result = function.postRequest("https://app.service.example/api.php", params);

                    // Views may be changed only on the UI thread, so the reply is parsed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckPersonalCode("Проверка персонального кода", result);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Restores the form first, so every branch below leaves the screen usable again.
     */
    public void parseCheckPersonalCode(String function, String result) {
        Log.w("Парсинг", function);
        Log.w("Результат", result);

        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);

        // Both comparisons ignore case. Any other reply, an empty one included, goes to the
        // server-error branch.
        if (result.equalsIgnoreCase("ИСТИНА")) {
            // The flag is stored before finish, so it is already saved when the result reaches the
            // caller.
            this.function.setStringResource(this, Function.KEY_IS_FIRST_START, "true");
            setResult(RESULT_OK);
            finish();
        } else if (result.equalsIgnoreCase("ЛОЖЬ")) {
            showMessage("Ошибка персонального кода", "Введенный вами персональный код не найден в базе, повторите ввод еще раз");
            // Only a rejected code is cleared; after a server error the code stays in the field
            // for a retry.
            etCode.setText("");
        } else {
            showMessage("Ошибка работы с сервером", "Проблемы при проверке персонального кода");
        }
    }

    /**
     * Shows a dialog that the back key cannot dismiss; only its OK button closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        alert.setCancelable(false);

        TextView textTitle = view.findViewById(R.id.tvTitle);
        textTitle.setText(title);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout llBtnOk = view.findViewById(R.id.btnOk);

        alert.setView(view);
        final AlertDialog finalAlert = alert.create();

        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Shows its own message when offline, so callers need only check the returned value.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // A visible progress view means a request is running. Leaving is refused then, and
        // otherwise reported as RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
