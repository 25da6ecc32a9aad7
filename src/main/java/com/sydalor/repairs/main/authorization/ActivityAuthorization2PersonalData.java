/*
 * Lets the user pick a stored user from a list or add a new one, entering last name, name, a
 * six-character personal code and, if the Cme checkbox is ticked, a Cme login and password. The
 * stored users are kept as one "|"-joined string under Function.KEY_ALL_USERS, with "false"
 * meaning none. loaUsers rebuilds the list when the screen opens, and saveUsers rewrites the
 * string after every add or delete. Picking a stored user copies its fields into the single-user
 * keys and finishes with RESULT_OK. A new user is appended, saved and copied into those keys, then
 * CheckPersonalCode sends its code to the server on a background thread, and
 * parseCheckPersonalCode handles the reply back on the UI thread.
 */
package com.sydalor.repairs.main.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.adapters.AdapterItemUser;
import com.sydalor.repairs.main.api.Function;
import com.sydalor.repairs.main.api.Param;
import com.sydalor.repairs.main.items.ItemUser;

import java.util.ArrayList;

/**
 * Implements the adapter callback so each row reports data clicks and delete clicks by its
 * position in itemUsers.
 */
public class ActivityAuthorization2PersonalData extends AppCompatActivity implements AdapterItemUser.OnCallbackListener {

    /**
     * One Function instance serves preference storage, the online check and the POST request, both
     * on the UI thread and on the request thread.
     */
    private Function function = new Function();

    /**
     * Fetched in onCreate and used to hide the keyboard on back and to toggle it when the new-user
     * form opens.
     */
    private InputMethodManager imm;

    /**
     * Its visibility also serves as the "request in flight" flag that onBackPressed reads.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    /**
     * Always shown or hidden opposite to llProgress.
     */
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llCmeData)
    LinearLayout llCmeData;
    /**
     * Checking it shows llCmeData; unchecking hides it and clears both Cme fields, so old values
     * cannot be saved with a user.
     */
    @BindView(R.id.chbCme)
    CheckBox chbCme;

    @BindView(R.id.llListView)
    LinearLayout llListView;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.etLastname)
    EditText etLastname;
    @BindView(R.id.etName)
    EditText etName;
    /**
     * Must hold exactly six characters; it is cleared after a length error, a false reply or an
     * exception while parsing.
     */
    @BindView(R.id.etCode)
    EditText etCode;

    @BindView(R.id.etCmeLogin)
    EditText etCmeLogin;
    @BindView(R.id.etCmePassword)
    EditText etCmePassword;

    @BindView(R.id.llBtnNewUser)
    LinearLayout llBtnNewUser;

    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    @BindView(R.id.listView)
    ListView listView;

    private AdapterItemUser adapterItemUser;
    /**
     * Backs the adapter, which holds this same list object, so notifyDataSetChanged shows adds and
     * removes; loaUsers replaces the list and the adapter together.
     */
    private ArrayList<ItemUser> itemUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_2_personal_data);

        // Must follow setContentView, because the bindings look up views in the inflated layout;
        // before this call every @BindView field is null.
        ButterKnife.bind(this);
        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Пользователи");

        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Если ранее вы уже указывали данные о себе, то выберите себя из списка пользователей, иначе добавьте себя как нового пользователя");

        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first; onBackPressed then decides whether the screen may
                // close.
                imm.hideSoftInputFromWindow(etLastname.getWindowToken(), 0);
                onBackPressed();
            }
        });

        llBtnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the list container for the scroll view holding the form and puts focus on
                // the last-name field.
                llListView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                etLastname.requestFocus();

                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
            }
        });

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: the three main fields must be non-empty, then the code must
                // be 6 long, then, if the box is checked, both Cme fields must be non-empty.
                // Example: code "12345" gives the length message and clears only the code field.
                if (etLastname.getText().toString().length() > 0 && etName.getText().toString().length() > 0 && etCode.getText().toString().length() > 0) {
                    if (etCode.getText().toString().length() == 6) {
                        if (chbCme.isChecked()) {
                            if (etCmeLogin.getText().toString().length() > 0 && etCmePassword.getText().toString().length() > 0) {

                                String cmeLogin = etCmeLogin.getText().toString();
                                String cmePassword = etCmePassword.getText().toString();

                                // The new user is appended at the end; parseCheckPersonalCode
                                // depends on this when it deletes the last entry after a failed
                                // check.
                                itemUsers.add(new ItemUser(etLastname.getText().toString(), etName.getText().toString(), etCode.getText().toString(), cmeLogin, cmePassword));

                                adapterItemUser.notifyDataSetChanged();
                                // Saved before the server check, so the stored list already holds
                                // the user; a later removal saves again.
                                saveUsers();

                                function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_LASTNAME, etLastname.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_NAME, etName.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_PESONAL_CODE, etCode.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_CME_LOGIN, cmeLogin);
                                function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_CME_PASSWORD, cmePassword);

                                // Runs only after the list and keys are updated, so a successful
                                // reply can finish the screen at once.
                                CheckPersonalCode();

                            } else {
                                showMessage("Ошибка ввода данных CMExpert", "Указаны не все данные");
                            }
                        } else {

                            // Without Cme data, the text "false" is stored as both login and
                            // password.
                            itemUsers.add(new ItemUser(etLastname.getText().toString(), etName.getText().toString(), etCode.getText().toString(), "false", "false"));

                            adapterItemUser.notifyDataSetChanged();
                            saveUsers();

                            function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_LASTNAME, etLastname.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_NAME, etName.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_PESONAL_CODE, etCode.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_CME_LOGIN, "false");
                            function.setStringResource(ActivityAuthorization2PersonalData.this, Function.KEY_CME_PASSWORD, "false");

                            CheckPersonalCode();
                        }
                    } else {
                        showMessage("Ошибка ввода данных", "Персональный код состоит из 6 цифр");
                        etCode.setText("");
                    }
                } else {
                    showMessage("Ошибка ввода данных", "Указаны не все данные");
                }
            }
        });

        // The Cme section and its checkbox start hidden; the listener below still handles both
        // states.
        llCmeData.setVisibility(View.GONE);
        chbCme.setVisibility(View.GONE);
        chbCme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llCmeData.setVisibility(View.VISIBLE);
                } else {
                    llCmeData.setVisibility(View.GONE);

                    etCmeLogin.setText("");
                    etCmePassword.setText("");
                }
            }
        });

        // List and adapter are set up before loaUsers, so the list view has an adapter and the
        // Next handler has a non-null adapter even when nothing is stored.
        itemUsers = new ArrayList<>();
        adapterItemUser = new AdapterItemUser(this, itemUsers);
        adapterItemUser.setCallbackListener(this);
        listView.setAdapter(adapterItemUser);

        loaUsers();
    }

    /**
     * When the device is offline, CheckInternet shows a message and no request is made.
     */
    public void CheckPersonalCode() {
        if (CheckInternet()) {
            // Showing progress also makes onBackPressed refuse to close the screen until the reply
            // is handled.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request carries a method parameter with an empty value plus KeyUser set
                    // to the entered code.
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("IsThisKeyCodeValid", ""));
                    params.add(new Param("KeyUser", etCode.getText().toString()));

                    // postRequest blocks until the server replies, so it runs here off the UI
                    // thread; its result is always a string.
                    final String result = function.postRequest("https://app.service.example/api.php", params);

                    // Returns to the UI thread because parsing changes view visibility and shows
                    // dialogs.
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
     * Sorts the reply into four cases: request error, true, false or anything else.
     */
    public void parseCheckPersonalCode(String title, String result) {
        Log.w("Парсинг", title);
        Log.w("Результат", result);

        // Matches the exact error text used for a failed request; the comparison is
        // case-sensitive.
        if (result.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            // The last index is the entry the Next button appended, so removing it also rewrites
            // the stored list.
            onItemDeleteClick(itemUsers.size() - 1); // the user added for this check is not kept

            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }

        try {
            // Compared ignoring case; on "ИСТИНА" the added user and the single-user keys are kept
            // and the screen returns RESULT_OK.
            if (result.equalsIgnoreCase("ИСТИНА")) {
                setResult(RESULT_OK);
                finish();
            } else if (result.equalsIgnoreCase("ЛОЖЬ")) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                onItemDeleteClick(itemUsers.size() - 1);
                showMessage("Ошибка персонального кода", "Введенный вами персональный код не найден в базе, повторите ввод еще раз");
                etCode.setText("");
            } else {
                // Any other reply also removes the added user but leaves the entered code in
                // place.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                onItemDeleteClick(itemUsers.size() - 1);
                showMessage("Ошибка работы с сервером", "Проблемы при проверке персонального кода");
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The exception path restores the form and clears the code without touching the list.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage("Ошибка работы с сервером", "Проблемы при проверке персонального кода");
            etCode.setText("");
        }
    }

    @Override
    public void onItemDataClick(int i) {
        function.setStringResource(this, Function.KEY_LASTNAME, itemUsers.get(i).lastName);
        function.setStringResource(this, Function.KEY_NAME, itemUsers.get(i).name);
        function.setStringResource(this, Function.KEY_PESONAL_CODE, itemUsers.get(i).personalCode);
        function.setStringResource(this, Function.KEY_CME_LOGIN, itemUsers.get(i).cmeLogin);
        function.setStringResource(this, Function.KEY_CME_PASSWORD, itemUsers.get(i).cmePassword);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemDeleteClick(int i) {
        itemUsers.remove(i);
        adapterItemUser.notifyDataSetChanged();
        saveUsers();
    }

    private void saveUsers() {

        // Joins each user's toString with "|" and no trailing separator; three users a, b, c give
        // "a|b|c". An empty list stores "false".
        StringBuilder stringBuilder = new StringBuilder();
        if (itemUsers.size() > 0) {
            for (int i = 0; i < itemUsers.size(); i++) {
                stringBuilder.append(itemUsers.get(i).toString());
                if (i != itemUsers.size() - 1) {
                    stringBuilder.append("|");
                }
            }

            function.setStringResource(this, Function.KEY_ALL_USERS, stringBuilder.toString());
        } else {
            function.setStringResource(this, Function.KEY_ALL_USERS, "false");
        }
    }

    /**
     * A stored value of "false" leaves the empty list built in onCreate unchanged.
     */
    private void loaUsers() {
        String value = function.getStringResource(this, Function.KEY_ALL_USERS);
        if (!value.equals("false")) {
            // split takes a regex in which a bare | means alternation, so it is escaped to split
            // on the literal bar; "a|b" gives two entries, each parsed by ItemUser(String).
            String[] mass = value.split("\\" + "|");

            itemUsers = new ArrayList<>();
            for (int i = 0; i < mass.length; i++) {
                itemUsers.add(new ItemUser(mass[i]));
            }

            // A new adapter is built over the new list and the callback is attached again; the
            // adapter from onCreate is replaced.
            adapterItemUser = new AdapterItemUser(this, itemUsers);
            adapterItemUser.setCallbackListener(this);
            listView.setAdapter(adapterItemUser);
        }
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // Not cancelable, so only the OK button inside the custom layout closes the dialog.
        alert.setCancelable(false);

        TextView textTitle = view.findViewById(R.id.tvTitle);
        textTitle.setText(title);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout llBtnOk = view.findViewById(R.id.btnOk);

        alert.setView(view);
        // Kept final so the button listener below can cancel this dialog.
        final AlertDialog finalAlert = alert.create();

        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    private boolean CheckInternet() {
        // Returns the result of isOnline and shows a message only when it is false.
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // Closes with RESULT_CANCELED only while no request is running; otherwise it shows a short
        // toast and stays open.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
