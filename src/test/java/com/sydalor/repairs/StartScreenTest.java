/*
 * Checks that the app's launch intent leads to the start screen, and that each of its four links
 * starts an intent with the expected action and data. An activity handling ACTION_DIAL for tel: is
 * registered in the shadow package manager first, so a dial intent has an activity to resolve to.
 */
package com.sydalor.repairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.sydalor.repairs.main.authorization.ActivityAuthorization0Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher's start screen and its four links. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launcherOpensStartScreenWhoseLinksStartTheirIntents() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // a dialer, as a phone has one
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(packageManager).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addIntentFilterForActivity(dialer, dial);

        // Resolved through the launcher entry the manifest declares, so this checks which activity
        // the app starts on.
        Intent launch = packageManager.getLaunchIntentForPackage("com.sydalor.repairs");
        assertEquals(ActivityAuthorization0Start.class.getName(), launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(ActivityAuthorization0Start.class, launch).setup().get();
        // Printed for the test log only; nothing is asserted on it.
        System.out.println("Started " + start.getComponentName().getShortClassName() + ": "
                + start.findViewById(R.id.llData).getVisibility());

        assertLink(start, R.id.llFirm, Intent.ACTION_VIEW, "http://company.example");
        assertLink(start, R.id.llPolitica, Intent.ACTION_VIEW, "http://company.example/pd-policy");
        assertLink(start, R.id.llCallNext, Intent.ACTION_DIAL, "tel:88000000000");
        assertLink(start, R.id.llVersion, Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.sydalor.repairs&hl=ru");
    }

    private void assertLink(Activity start, int link, String action, String data) {
        start.findViewById(link).performClick();
        // Takes the oldest queued intent and removes it, so each check reads the intent of its own
        // click.
        Intent started = shadowOf(start).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }
}
