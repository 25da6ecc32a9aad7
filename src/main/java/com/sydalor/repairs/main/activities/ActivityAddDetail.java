/*
 * Shows one checklist question built from the intent extras: its section in the toolbar, the
 * question, and a progress line. When the extras carry a values list, the answer is picked in a
 * single- or multi-choice list with the earlier choice already checked; otherwise it is typed into
 * a text field. The photo button starts the camera with a file named after randName and the next
 * photo number, and onActivityResult adds that file's URI only when the camera reports success.
 * Save joins the answer with commas, refuses an empty one and hands back the answer and photos.
 */
package com.sydalor.repairs.main.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.items.ItemValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The answer to one question of the checklist: the chosen values (or a text when the question's
 * type has no values) and the photos taken with the camera. Returns chooseValue, chooseUri and
 * chooseName; the exit button returns 958.
 */
public class ActivityAddDetail extends AppCompatActivity {
    /**
     * Request code that onActivityResult compares against to recognise the camera's reply.
     */
    private final int TAKE_PHOTO = 7351;

    @BindView(R.id.tvCount) TextView tvCount;
    @BindView(R.id.tvDetail) TextView tvDetail;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.etValue) EditText etValue;
    @BindView(R.id.llBtnPhoto) LinearLayout llBtnPhoto;
    @BindView(R.id.tvPhotoCount) TextView tvPhotoCount;
    @BindView(R.id.llBtnSave) LinearLayout llBtnSave;

    /**
     * Null when the extras have no "values" list; that switches both the screen and the save
     * between the list and the text field.
     */
    private ArrayList<ItemValue> values;
    /**
     * File URIs in the order the photos were taken; its size gives both the next photo number and
     * the count shown on screen.
     */
    private ArrayList<String> uris = new ArrayList<>();
    // случайное имя, которое носят файлы фотографий этого вопроса
    private String randName = UUID.randomUUID().toString();
    /**
     * Target of the latest camera launch, read back in onActivityResult, so only the file of the
     * most recent launch is recorded.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_detail);
        ButterKnife.bind(this);

        // Precondition: the activity is started with extras, because every getString and
        // getParcelableArrayList below reads from this bundle.
        Bundle data = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText(data.getString("nameSection"));

        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView ivExit = toolbar.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageBtn();
            }
        });

        tvDetail.setText(data.getString("nameDetail"));
        // For example, addsItems "3" and allItems "10" show "3 из 10".
        tvCount.setText(data.getString("addsItems") + " из " + data.getString("allItems"));

        // ActivityOpenDetail passes the saved answer, ActivityAddDetail starts from "false"
        String chooseValue = data.getString("chooseValue", "false");
        String chooseUri = data.getString("chooseUri", "false");

        values = data.getParcelableArrayList("values");
        if (values != null) {
            // Boolean.valueOf gives true only for "true", ignoring case, so any other text or a
            // missing extra means single choice.
            boolean isMulti = Boolean.valueOf(data.getString("multiValues"));
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                names.add(values.get(i).nameValue);
            }
            listView.setChoiceMode(isMulti ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<>(this, isMulti ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_single_choice, names));
            // The saved answer is split on commas. With names [A, B, C] and chooseValue "A,C",
            // positions 0 and 2 are checked; with "false" none are, unless a value is literally
            // named "false".
            List<String> chosen = Arrays.asList(chooseValue.split(","));
            for (int i = 0; i < names.size(); i++) {
                // In single-choice mode, checking an item clears the one checked before, so when
                // several names match only the last one stays checked.
                listView.setItemChecked(i, chosen.contains(names.get(i)));
            }
        } else {
            // у типа нет списка значений - значение вводится текстом
            listView.setVisibility(View.GONE);
            etValue.setVisibility(View.VISIBLE);
            // "false" means no saved answer, so the field is left empty.
            if (!chooseValue.equals("false")) {
                etValue.setText(chooseValue);
            }
        }

        // Restores the earlier photos: "u1,u2" yields two entries and a count of 2, while "false"
        // leaves the list empty.
        if (!chooseUri.equals("false")) {
            uris.addAll(Arrays.asList(chooseUri.split(",")));
        }
        tvPhotoCount.setText("Фото (" + uris.size() + ")");

        llBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // фотографии хранятся там же, где их считает и удаляет Activity1Info
                File fileDir;
                // Below Lollipop the photos go to a subfolder of the public Pictures folder,
                // created here. From Lollipop on they go to the app's own external Pictures
                // folder, which getExternalFilesDir creates itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CarRepairsPhoto");
                    fileDir.mkdirs();
                } else {
                    fileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                }
                // With two photos already taken the next file is randName + "_3.jpg". All photos
                // of this screen share randName, which is returned as chooseName. A cancelled
                // capture leaves the count unchanged, so the next launch reuses the same name.
                photoFile = new File(fileDir, randName + "_" + (uris.size() + 1) + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into this file, so the reply intent's data is
                // never read.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, TAKE_PHOTO);
            }
        });

        llBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value;
                if (values != null) {
                    ArrayList<String> chosenNames = new ArrayList<>();
                    // Only positions present and set to true count. With [A, B, C] and positions 0
                    // and 2 checked, the loop collects A and C, which are joined to "A,C".
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < values.size(); i++) {
                        if (checked.get(i)) {
                            chosenNames.add(values.get(i).nameValue);
                        }
                    }
                    value = TextUtils.join(",", chosenNames);
                } else {
                    value = etValue.getText().toString();
                }

                // Rejects an empty list choice or empty text; photos alone are not enough. The
                // dialog leaves the screen open for another try.
                if (value.length() == 0) {
                    showMessage("Ошибка ввода данных", "Не указано значение");
                    return;
                }

                Intent result = new Intent();
                result.putExtra("chooseValue", value);
                // Uses the same "false" marker that onCreate reads as "no photos", so the result
                // can be passed back in as chooseUri.
                result.putExtra("chooseUri", uris.isEmpty() ? "false" : TextUtils.join(",", uris));
                // chooseName carries randName only when at least one photo exists, so the file
                // names can be traced back from it.
                result.putExtra("chooseName", uris.isEmpty() ? "false" : randName);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture adds nothing, and photoFile is then overwritten by the
        // next launch.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            uris.add(Uri.fromFile(photoFile).toString());
            tvPhotoCount.setText("Фото (" + uris.size() + ")");
        }
    }

    /**
     * Shows a dialog that the back key cannot dismiss; only its OK button closes it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ((TextView) alertLayout.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) alertLayout.findViewById(R.id.tvMessage)).setText(message);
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
     * Asks before leaving the whole repair. No only closes the dialog, while Yes ends this screen
     * with result 958 and no answer.
     */
    public void showMessageBtn() {
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
        View alertDialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        messageBuilder.setCancelable(false);
        ((TextView) alertDialogView.findViewById(R.id.tvTitle)).setText("Завершение ремонта");
        ((TextView) alertDialogView.findViewById(R.id.tvMessage)).setText("Если вы хотите завершить ремонт, то нажмите кнопку \"Завершить\", тогда данные по ремонту будут сохранены и вы сможете продолжить его позже, а программа вернется в главное меню, если вы не хотите завершить ремонт, то нажмите кнопку \"Нет\"");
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
                // 958: Activity2DetailsList closes the request as well
                setResult(958);
                finish();
                // The dialog is dismissed explicitly so it does not stay attached to the finishing
                // activity's window.
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }
}
