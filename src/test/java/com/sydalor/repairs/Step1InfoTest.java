/*
 * Drives step 1 of a request, the Activity1Info screen, under Robolectric against the local server
 * that Screens.awaitServer waits for. Before each test the user of Screens.signIn is stored in
 * preferences. Each test builds the screen, either through the main menu or directly with an
 * isStart extra, then fills its fields and presses its buttons. It then checks the fields, the
 * dialogs, the result the screen finishes with and the preferences it writes. The time and the car
 * come from answers posted to the main looper, so await is used wherever a check depends on them.
 */
package com.sydalor.repairs;

import static com.sydalor.repairs.Screens.await;
import static com.sydalor.repairs.Screens.dialog;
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
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.repairs.main.activities.Activity0Start;
import com.sydalor.repairs.main.activities.Activity1Info;
import com.sydalor.repairs.main.activities.Activity2DetailsList;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 7: step 1, the time, the barcode, the checks of the fields and the car lookup. */
@RunWith(RobolectricTestRunner.class)
public class Step1InfoTest {

    /**
     * The server wait runs only once per JVM, because Screens keeps its outcome in a static flag.
     * signIn stores a user whose CMExpert login and password are "false"; a test that needs a
     * CMExpert user overwrites them afterwards.
     */
    @Before
    public void setUp() throws Exception {
        Screens.awaitServer();
        Screens.signIn();
    }

    /**
     * Opens step 1 for a new request and returns only once the create time field is filled. That
     * field is filled from an answer handled on the main looper, so a test that pressed Next
     * earlier would meet an empty time.
     */
    private Activity1Info newRequest() throws Exception {
        Activity1Info info = Robolectric.buildActivity(Activity1Info.class, new Intent().putExtra("isStart", "true")).setup().get();
        await(() -> text(info, R.id.etCreateTime).length() > 0);
        return info;
    }

    /**
     * Reads any TextView, EditText included, as a plain string for comparison.
     */
    private static String text(Activity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    private static void fill(Activity activity, int field, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
    }

    /**
     * The body of the latest dialog. Unlike Screens.dialogTitle it does not guard against null, so
     * it fails if no dialog has been shown yet.
     */
    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void aNewRequestTakesTheTimeTheScannedBarcodeAndTheCarThenOpensStep2() throws Exception {
        // The create button shows a dialog that asks for the kind of car. Tapping the first row of
        // its list records a car that is not cargo and starts step 1.
        Activity0Start menu = Robolectric.buildActivity(Activity0Start.class).setup().get();
        menu.findViewById(R.id.llBtnCreate).performClick();
        ListView whatAuto = dialog().findViewById(R.id.lvWhatAutho);
        whatAuto.getAdapter().getView(0, null, whatAuto).performClick();
        assertEquals("false", pref("car_repairs_key_is_cargo_auto"));
        Activity1Info info = open(menu, Activity1Info.class);
        // The time only matches after the looper has delivered the time answer; the pattern wants
        // two digits each for hours, minutes and seconds.
        await(() -> text(info, R.id.etCreateTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(info, R.id.etCreateDate).matches("\\d{4}-\\d\\d-\\d\\d"));
        // With no CMExpert login, the block llEt1 stays hidden;
        // aCmExpertUserNeedsAVinOf17Characters shows it visible for a CMExpert user.
        assertEquals(View.GONE, info.findViewById(R.id.llEt1).getVisibility());

        // Tapping the event id row starts the journeyapps CaptureActivity for a result. The test
        // then plays the scanner by returning RESULT_OK with the code in SCAN_RESULT, which the
        // screen copies into etEventId.
        info.findViewById(R.id.llAddEventId).performClick();
        IntentForResult scan = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        shadowOf(info).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4600000000017"));
        assertEquals("4600000000017", text(info, R.id.etEventId));

        // Only the mileage is typed here, because the date, time and event id are already filled.
        // Next therefore passes the field checks, asks the server for the car and finishes the
        // screen once that answer arrives.
        fill(info, R.id.etMilleage, "120000");
        info.findViewById(R.id.llBtnNext).performClick();
        await(info::isFinishing);
        // The car the server holds for this event id is stored as the mark and model. The empty
        // extra info field is stored as the default text asserted below.
        assertEquals("LADA 2109", pref("car_repairs_key_mark_model"));
        assertEquals("4600000000017", pref("car_repairs_key_event_id"));
        assertEquals("120000", pref("car_repairs_key_car_milleage"));
        assertEquals("Не указано", pref("car_repairs_key_dop_info"));
        // Once handed the result, the menu starts step 2 as a new checklist, which isStart "true"
        // marks.
        handBack(menu, info);
        assertEquals("true", open(menu, Activity2DetailsList.class).getIntent().getStringExtra("isStart"));
    }

    @Test
    public void nextRefusesAMissingField() throws Exception {
        // Only the mileage is filled and the event id stays empty, so the check refuses before any
        // request is sent and the screen stays open.
        Activity1Info info = newRequest();
        fill(info, R.id.etMilleage, "1000");
        info.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Введены не все данные", dialogMessage());
        assertFalse(info.isFinishing());
    }

    @Test
    public void aCmExpertUserNeedsAVinOf17Characters() throws Exception {
        // A stored CMExpert login and password make the screen show the VIN block and check the
        // VIN length on Next.
        setPref("car_repairs_key_cme_login", "login");
        setPref("car_repairs_key_cme_password", "password");
        Activity1Info info = newRequest();
        assertEquals(View.VISIBLE, info.findViewById(R.id.llEt1).getVisibility());
        fill(info, R.id.etEventId, "4600000000024");
        fill(info, R.id.etMilleage, "1000");
        // The VIN field upper-cases what is typed. The 16 characters entered here are one short,
        // so the check has something to count.
        fill(info, R.id.etCarVin, "z94cb41aacr12345");
        assertEquals("Z94CB41AACR12345", text(info, R.id.etCarVin));
        info.findViewById(R.id.llBtnNext).performClick();
        // The refusal message counts the characters: 16 given of the 17 needed.
        assertTrue(dialogMessage().contains("указано 16 знаков из 17"));
        assertFalse(info.isFinishing());

        // The refusal dialog is closed before Next is pressed again. The full 17-character VIN
        // then passes, and the car stored differs from the one stored in the first test.
        press(R.id.btnOk);
        fill(info, R.id.etCarVin, "Z94CB41AACR123456");
        info.findViewById(R.id.llBtnNext).performClick();
        await(info::isFinishing);
        assertEquals("Hyundai Solaris", pref("car_repairs_key_mark_model"));
        assertEquals("Z94CB41AACR123456", pref("car_repairs_key_car_vin"));
    }

    @Test
    public void anUnknownCarIsStoredAsNoInformation() throws Exception {
        // The server knows no car for this event id, yet the step still finishes with RESULT_OK.
        // The mark and model then hold the no-information text instead of a car.
        Activity1Info info = newRequest();
        fill(info, R.id.etEventId, "1111111111111");
        fill(info, R.id.etMilleage, "1000");
        info.findViewById(R.id.llBtnNext).performClick();
        await(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("Нет информации", pref("car_repairs_key_mark_model"));
    }

    @Test
    public void aTimeAnswerThatIsNotJsonTakesTheDeviceClock() throws Exception {
        Activity1Info info = newRequest();
        ((EditText) info.findViewById(R.id.etCreateTime)).setText("");
        // parseData is private, so reflection calls it with a non-JSON body under the time
        // request's name, as if the time service had answered with an error page. The time field
        // is cleared first, so the match below proves that the fallback wrote a fresh time.
        Method parseData = Activity1Info.class.getDeclaredMethod("parseData", int.class, String.class, String.class);
        parseData.setAccessible(true);
        parseData.invoke(info, 0, "Yandex date", "<html>503</html>");
        // A failed parse shows the time-service error dialog, and the device clock fills the time
        // instead.
        assertEquals("Ошибка работы с сервисом точного времени", dialogTitle());
        assertTrue(text(info, R.id.etCreateTime).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aKeptRequestShowsItsFieldsAndExitReturnsToTheMainMenu() throws Exception {
        // Stores a request with last screen "0" and all the step 1 fields. Step 1, opened with
        // isStart "false", shows these stored values instead of fresh ones.
        setPref("car_repairs_key_last_screen", "0");
        setPref("car_repairs_key_create_time", "10:20:30");
        setPref("car_repairs_key_create_date", "2026-12-01");
        setPref("car_repairs_key_event_id", "4600000000031");
        setPref("car_repairs_key_car_milleage", "5000");
        setPref("car_repairs_key_dop_info", "Царапина на двери");
        // The menu is built first so that it can act as the parent that receives step 1's result.
        Activity0Start menu = Robolectric.buildActivity(Activity0Start.class).setup().get();
        Activity1Info info = Robolectric.buildActivity(Activity1Info.class, new Intent().putExtra("isStart", "false")).setup().get();
        assertEquals("10:20:30", text(info, R.id.etCreateTime));
        assertEquals("4600000000031", text(info, R.id.etEventId));
        assertEquals("Царапина на двери", text(info, R.id.etDopInfo));

        // Records step 1 as started for a result under request code 9562. Without this, handBack
        // would find no such entry on the menu.
        menu.startActivityForResult(info.getIntent(), 9562);
        // Exit and its confirmation finish the screen with result code 123.
        info.findViewById(R.id.ivExit).performClick();
        press(R.id.btnYes);
        assertEquals(123, shadowOf(info).getResultCode());
        // On that result the menu drops the kept request: the event id goes back to "false" and
        // its list of requests is empty.
        handBack(menu, info);
        assertEquals("false", pref("car_repairs_key_event_id"));
        assertEquals(0, ((ListView) menu.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void over200PhotosHideTheFormAndOfferToDeleteThemAll() throws Exception {
        // This first screen is built only to reach the app's pictures folder. Then 201 empty files
        // are created there, one over the 200 of the test name.
        Activity1Info first = Robolectric.buildActivity(Activity1Info.class, new Intent().putExtra("isStart", "false")).setup().get();
        File photos = first.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < 201; i++) {
            assertTrue(new File(photos, "photo_" + i + ".jpg").createNewFile());
        }
        // On start, a new request sees the crowded folder, hides the form llData and offers a
        // dialog whose yes button deletes all photos.
        Activity1Info info = Robolectric.buildActivity(Activity1Info.class, new Intent().putExtra("isStart", "true")).setup().get();
        await(() -> "Создано много фотографий".equals(dialogTitle()));
        assertEquals(View.GONE, info.findViewById(R.id.llData).getVisibility());
        assertEquals("Удалить все", ((TextView) dialog().findViewById(R.id.tvLlBtnYes)).getText().toString());
        // Confirming removes every file from the folder and reports the deletion in a further
        // dialog.
        press(R.id.btnYes);
        assertEquals(0, photos.list().length);
        assertEquals("Удаление всех фотографий", dialogTitle());
    }
}
