package com.sydalor.repairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sydalor.repairs.main.api.Function;

import java.net.InetSocketAddress;
import java.net.Socket;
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

    /** The signed-in user of the stand-in's employees, without CMExpert. */
    public static void signIn() {
        setPref("car_repairs_key_lastname", "Иванов");
        setPref("car_repairs_key_name", "Иван");
        setPref("car_repairs_key_personal_code", "123456");
        setPref("car_repairs_key_cme_login", "false");
        setPref("car_repairs_key_cme_password", "false");
    }
}
