package com.sydalor.repairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sydalor.repairs.main.api.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What Android and the user do around the app's screens in the tests: starting the screen that
 * another one asked for, handing its result back, answering dialogs, waiting for the server.
 */
public final class Screens {
    private static boolean serverUp;

    private Screens() {
    }

    /** Waits once for the server stand-in of stubs/, which Maven starts beside the tests. */
    public static void awaitServer() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!serverUp) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
                serverUp = true;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds: the screens post the server's answers to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Starts the screen that parent started last, with its intent, as Android does. */
    public static <T extends Activity> T open(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result of the finished child to the parent that started it for a result. */
    public static void handBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        IntentForResult started;
        do {
            started = shadowOf(parent).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().equals(child.getComponentName()));
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The title of the latest dialog, "" before any. */
    public static String dialogTitle() {
        return dialog() == null ? "" : ((TextView) dialog().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Presses a button of the latest dialog: btnOk, btnYes or btnNo. */
    public static void press(int button) {
        dialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String pref(String key) {
        return new Function().getStringResource(RuntimeEnvironment.getApplication(), key);
    }

    public static void setPref(String key, String value) {
        new Function().setStringResource(RuntimeEnvironment.getApplication(), key, value);
    }

    /**
     * A request that went through steps 1 and 2 of the stand-in's checklist: a question with two
     * values and two photos, one without photos, one with a photo.
     */
    public static void keepAnsweredRequest(String eventId) throws Exception {
        File photos = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        setPref("car_repairs_key_last_screen", "2");
        setPref("car_repairs_key_event_id", eventId);
        setPref("car_repairs_key_mark_model", "LADA 2109");
        setPref("car_repairs_key_create_date", "2026-12-17");
        setPref("car_repairs_key_create_time", "10:00:00");
        setPref("car_repairs_key_car_milleage", "1000");
        setPref("car_repairs_key_uid_template_checklist", "ec589cbd-a46f-11e8-9265-000c29a3594b");
        setPref("car_repairs_key_items_current_count", "4");
        setPref("car_repairs_key_items_details_types", "1|0|0|0");
        setPref("car_repairs_key_items_details_sections_uids", "false|" + SECTION + "|" + SECTION + "|" + SECTION);
        setPref("car_repairs_key_items_details_uids", "false|" + QUESTION_1 + "|" + QUESTION_2 + "|" + QUESTION_3);
        setPref("car_repairs_key_items_details_names", "false|Бампер|Стекло|Ремонт");
        setPref("car_repairs_key_items_details_values", "false|Царапина,Вмятина|Скол|Да");
        setPref("car_repairs_key_items_details_uris", "false|" + photo(photos, "a_1") + "," + photo(photos, "a_2") + "|false|" + photo(photos, "b_1"));
        setPref("car_repairs_key_items_details_randnames", "false|a|false|b");
    }

    public static final String SECTION = "5b1c2a10-0001-4a00-8000-000000000001", QUESTION_1 = "7c2d3b20-0001-4b00-8000-000000000011",
            QUESTION_2 = "7c2d3b20-0002-4b00-8000-000000000012", QUESTION_3 = "7c2d3b20-0003-4b00-8000-000000000013";

    private static String photo(File photos, String name) throws Exception {
        File file = new File(photos, name + ".jpg");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** The folder in which the stand-in keeps the request of this event and its pictures. */
    public static File sentRequest(String eventId) throws Exception {
        for (File folder : new File(System.getProperty("standin.out")).listFiles()) {
            File request = new File(folder, "request.txt");
            if (request.exists() && Files.readAllLines(request.toPath()).contains("event_id=" + eventId)) return folder;
        }
        return null;
    }

    /** The signed-in user of the stand-in's employees, without CMExpert. */
    public static void signIn() {
        setPref("car_repairs_key_lastname", "Иванов");
        setPref("car_repairs_key_name", "Иван");
        setPref("car_repairs_key_personal_code", "123456");
        setPref("car_repairs_key_cme_login", "false");
        setPref("car_repairs_key_cme_password", "false");
    }
}
