/*
 * Drives step 2, the checklist, under Robolectric. Each test reaches Activity2DetailsList from the
 * main menu through its help pages, opens each question screen that the list starts, answers it
 * and hands the result back as Android would. The checklist comes from the local server. Answers
 * are kept in preferences as "|"-separated lists with one entry per row, and "false" marks section
 * headers and entries without values, photos or random name. The tests check those lists after
 * each save. A small content provider takes the place of the device's media store so that the
 * camera round trip can be played.
 */
package com.sydalor.repairs;

import static com.sydalor.repairs.Screens.await;
import static com.sydalor.repairs.Screens.dialogTitle;
import static com.sydalor.repairs.Screens.handBack;
import static com.sydalor.repairs.Screens.open;
import static com.sydalor.repairs.Screens.pref;
import static com.sydalor.repairs.Screens.press;
import static com.sydalor.repairs.Screens.setPref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.repairs.main.activities.Activity0Start;
import com.sydalor.repairs.main.activities.Activity1Info;
import com.sydalor.repairs.main.activities.Activity2DetailsList;
import com.sydalor.repairs.main.activities.Activity3SendData;
import com.sydalor.repairs.main.activities.ActivityAddDetail;
import com.sydalor.repairs.main.activities.ActivityOpenDetail;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 8: step 2, the checklist from the server, each question answered in turn, edit and resume. */
@RunWith(RobolectricTestRunner.class)
public class Step2DetailsTest {
    /**
     * The parent that starts step 2 and receives its result. It is built in setUp after the
     * preferences it reads are stored.
     */
    private Activity0Start menu;

    @Before
    public void setUp() throws Exception {
        Screens.awaitServer();
        Screens.signIn();
        // The provider is registered under MediaStore.AUTHORITY, so calls made to the media store
        // reach MediaStoreOfTheDevice. takePhoto reads the file path that the provider records.
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        mediaStore = Robolectric.buildContentProvider(MediaStoreOfTheDevice.class).create(media).get();
        // Stores a request that has an event id and last screen "0". The menu built next lists it
        // as one kept request, as exitFromAQuestionKeepsTheRequestAndBackReturnsToStep1 checks.
        setPref("car_repairs_key_last_screen", "0");
        setPref("car_repairs_key_event_id", "4600000000017");
        menu = Robolectric.buildActivity(Activity0Start.class).setup().get();
    }

    /** Step 1 is done: the main menu opens step 2, whose tips lead to the checklist. */
    private Activity2DetailsList openChecklist() throws Exception {
        // RESULT_OK under request code 9562, the code that step 1 is handed back under in
        // Step1InfoTest, makes the menu start step 2.
        shadowOf(menu).callOnActivityResult(9562, Activity.RESULT_OK, null);
        Activity2DetailsList list = open(menu, Activity2DetailsList.class);
        // Four help pages come first. The go button llBtnGo stays hidden until every one of them
        // has been passed with llBtnNextHelp.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, list.findViewById(R.id.llBtnGo).getVisibility());
            list.findViewById(R.id.llBtnNextHelp).performClick();
        }
        // Go asks the server for the checklist. The data block becomes visible only after that
        // answer has been handled on the main looper, so the test waits for it.
        list.findViewById(R.id.llBtnGo).performClick();
        await(() -> list.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        return list;
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** Chooses the values at these positions of the question's list. */
    private static void choose(ActivityAddDetail detail, int... positions) {
        // performItemClick needs a row view, so each position's view is built from the adapter.
        // Clicking a chosen value again unchecks it, as the resumed-request test shows, so each
        // position belongs once in the list.
        ListView values = detail.findViewById(R.id.listView);
        for (int position : positions) {
            values.performItemClick(values.getAdapter().getView(position, null, values), position, position);
        }
    }

    /**
     * The device's media store, as far as Android uses it when an app that targets SDK 23 hands
     * the camera a file:// EXTRA_OUTPUT: the file is scanned and the camera gets its content URI.
     */
    private static class MediaStoreOfTheDevice extends ContentProvider {
        /**
         * The arg of the last call, which is the path of the file that the camera is to write.
         */
        String scannedFile;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is answered the same way: the arg is recorded as the file path, and a
            // content URI built from the path's hashCode is returned under EXTRA_STREAM. The same
            // path therefore always gets the same URI.
            scannedFile = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + arg.hashCode()));
            return out;
        }

        /**
         * Only call matters. The other methods do nothing, and onCreate reports success so that
         * Robolectric can create the provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set in setUp; takePhoto reads scannedFile from it.
     */
    private MediaStoreOfTheDevice mediaStore;

    /** Takes a photo as the camera app does: it writes the picture at the file that the screen gave. */
    private void takePhoto(Activity detail) throws Exception {
        // One entry is taken off the plain started-activity queue before the camera is read from
        // the for-result queue. That camera intent must carry ACTION_IMAGE_CAPTURE.
        detail.findViewById(R.id.llBtnPhoto).performClick();
        shadowOf(detail).getNextStartedActivity();
        IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An 8x8 red PNG is written at the recorded path, where a camera app would write its
        // picture.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream file = new FileOutputStream(mediaStore.scannedFile)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // RESULT_OK comes with no data intent, so the screen has to find the photo through the
        // file it handed out.
        shadowOf(detail).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
    }

    private static void save(Activity2DetailsList list, ActivityAddDetail detail) {
        // Save must finish the question with RESULT_OK before its result goes to the list, which
        // stores the answer and starts the next question.
        detail.findViewById(R.id.llBtnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        handBack(list, detail);
    }

    @Test
    public void theChecklistIsWalkedQuestionByQuestionAndEachAnswerSavedThenStep3Opens() throws Exception {
        // The list has 7 rows. The last is question 5, so 5 rows are questions and 2 are section
        // headers; the final values list puts the headers at rows 0 and 4.
        Activity2DetailsList list = openChecklist();
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("№ 5", ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.tvCount)).getText().toString());

        // Go also started the first question, which shows its place among the five.
        ActivityAddDetail first = open(list, ActivityAddDetail.class);
        assertEquals("1 из 5", text(first, R.id.tvCount));
        assertEquals("Кузов и стёкла", text(first, R.id.tvTitle));
        // Positions 1 and 2 are chosen, so the answer is a comma-joined pair of value names.
        choose(first, 1, 2);
        // Each takePhoto makes one camera round trip, and the counter then shows both photos.
        takePhoto(first);
        takePhoto(first);
        assertEquals("Фото (2)", text(first, R.id.tvPhotoCount));
        // The saved count 2 covers the header and this question. The values list holds the
        // header's "false" and then the two names. The photo entry holds two file: URIs whose
        // names contain the random name kept for this row.
        save(list, first);
        assertEquals("2", pref("car_repairs_key_items_current_count"));
        assertEquals("false|Царапина,Вмятина", pref("car_repairs_key_items_details_values"));
        String photoName = pref("car_repairs_key_items_details_randnames").split("\\|")[1];
        String[] photos = pref("car_repairs_key_items_details_uris").split("\\|")[1].split(",");
        assertEquals(2, photos.length);
        assertTrue(photos[1].startsWith("file:") && photos[1].contains(photoName));

        // Questions two and three take one value each. Handing each answer back makes the list
        // start the next question.
        ActivityAddDetail second = open(list, ActivityAddDetail.class);
        choose(second, 1);
        save(list, second);
        ActivityAddDetail third = open(list, ActivityAddDetail.class);
        choose(third, 0);
        save(list, third);
        // Question four has no list of values, so its answer is typed into etValue. It is still "4
        // из 5", though a second header stands before it in the rows.
        ActivityAddDetail fourth = open(list, ActivityAddDetail.class);
        assertEquals("4 из 5", text(fourth, R.id.tvCount));
        assertEquals(View.GONE, fourth.findViewById(R.id.listView).getVisibility());
        ((EditText) fourth.findViewById(R.id.etValue)).setText("Потёртость ручки");
        save(list, fourth);
        ActivityAddDetail fifth = open(list, ActivityAddDetail.class);
        choose(fifth, 0);
        save(list, fifth);

        // After the fifth save nothing more is started. The lists cover all seven rows, only
        // question one has photos, and the row of question two shows its answer.
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
        assertEquals("7", pref("car_repairs_key_items_current_count"));
        assertEquals("false|Царапина,Вмятина|Скол|Да|false|Потёртость ручки|Норма", pref("car_repairs_key_items_details_values"));
        assertTrue(pref("car_repairs_key_items_details_uris").endsWith(".jpg|false|false|false|false|false"));
        assertEquals("Скол", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.tvState)).getText().toString());

        // Next finishes step 2. Once handed back, the menu records last screen "1" and starts step
        // 3 with status "false".
        list.findViewById(R.id.llBtnNext).performClick();
        handBack(menu, list);
        assertEquals("1", pref("car_repairs_key_last_screen"));
        assertEquals("false", open(menu, Activity3SendData.class).getIntent().getStringExtra("status"));
    }

    @Test
    public void anEmptyAnswerIsRefused() throws Exception {
        // Save with no value chosen shows an input error dialog and keeps the question open.
        Activity2DetailsList list = openChecklist();
        ActivityAddDetail first = open(list, ActivityAddDetail.class);
        first.findViewById(R.id.llBtnSave).performClick();
        assertEquals("Ошибка ввода данных", dialogTitle());
        assertFalse(first.isFinishing());
    }

    @Test
    public void aResumedRequestKeepsItsAnswersGoesOnFromTheFirstUnansweredAndATappedQuestionIsEdited() throws Exception {
        // A request stopped after two questions: three rows are kept, the header and questions one
        // and two, with no photos. Question one holds two values.
        setPref("car_repairs_key_items_current_count", "3");
        setPref("car_repairs_key_items_details_values", "false|Норма,Вмятина|Скол");
        setPref("car_repairs_key_items_details_uris", "false|false|false");
        setPref("car_repairs_key_items_details_randnames", "false|false|false");
        Activity2DetailsList list = openChecklist();
        // The walk goes on from row 3, the first one not kept, which is question three.
        assertEquals("3 из 5", text(open(list, ActivityAddDetail.class), R.id.tvCount));

        // Tapping the row of question one opens it for editing in ActivityOpenDetail rather than
        // in the walk's ActivityAddDetail.
        ListView rows = list.findViewById(R.id.listView);
        rows.getAdapter().getView(1, null, rows).performClick();
        ActivityOpenDetail detail = open(list, ActivityOpenDetail.class);
        // The kept values come back checked: positions 0 and 2 are checked and position 1 is not.
        ListView values = detail.findViewById(R.id.listView);
        assertTrue(values.isItemChecked(0));
        assertFalse(values.isItemChecked(1));
        assertTrue(values.isItemChecked(2));
        // Clicking position 0 again unchecks it and leaves one value. After a photo and save,
        // question one holds a file: URI while question two keeps its value.
        choose(detail, 0);
        takePhoto(detail);
        detail.findViewById(R.id.llBtnSave).performClick();
        handBack(list, detail);
        assertEquals("false|Вмятина|Скол", pref("car_repairs_key_items_details_values"));
        assertTrue(pref("car_repairs_key_items_details_uris").startsWith("false|file:"));
    }

    @Test
    public void exitFromAQuestionKeepsTheRequestAndBackReturnsToStep1() throws Exception {
        // Exit on a question, once confirmed, finishes it with result code 958.
        Activity2DetailsList list = openChecklist();
        ActivityAddDetail first = open(list, ActivityAddDetail.class);
        first.findViewById(R.id.ivExit).performClick();
        press(R.id.btnYes);
        assertEquals(958, shadowOf(first).getResultCode());
        // The list passes that exit on to the menu by finishing with 123, and the menu keeps the
        // request in its list of one.
        handBack(list, first);
        assertEquals(123, shadowOf(list).getResultCode());
        handBack(menu, list);
        ListView requests = menu.findViewById(R.id.listView);
        assertEquals(1, requests.getAdapter().getCount());

        // Step 2 is opened again and left with Back, and the menu then reopens step 1 of the kept
        // request with isStart "false".
        shadowOf(menu).callOnActivityResult(9562, Activity.RESULT_OK, null);
        Activity2DetailsList again = open(menu, Activity2DetailsList.class);
        again.onBackPressed();
        handBack(menu, again);
        assertEquals("false", open(menu, Activity1Info.class).getIntent().getStringExtra("isStart"));
    }
}
