/*
 * Walks through the sign-in screens under Robolectric: the start screen's version check, the code
 * asked for on a first start, the user list with its new-user form, and the permission request
 * that leads to the main menu, along with each error dialog. The server's answers are posted to
 * the main looper, so the tests wait with await. open and handBack start the screen that was asked
 * for and return its result to the start screen. Some tests call parseVersion or
 * parseCheckPersonalCode directly to feed in an answer the server would not give.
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

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sydalor.repairs.main.activities.Activity0Start;
import com.sydalor.repairs.main.authorization.ActivityAuthorization0Start;
import com.sydalor.repairs.main.authorization.ActivityAuthorization1Code;
import com.sydalor.repairs.main.authorization.ActivityAuthorization2PersonalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Jobs 2 to 5: the version check, the first-start code, the users and the permissions. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Built anew for each test, after the server is reachable.
     */
    private ActivityAuthorization0Start start;

    @Before
    public void setUp() throws Exception {
        Screens.awaitServer();
        start = Robolectric.buildActivity(ActivityAuthorization0Start.class).setup().get();
    }

    /** Presses Start and waits for the version check to open the next screen. */
    private void pressStart() throws Exception {
        start.findViewById(R.id.llBtnStart).performClick();
        // peekNextStartedActivity leaves the intent queued, so the following open() can still take
        // it.
        await(() -> shadowOf(start).peekNextStartedActivity() != null);
    }

    /**
     * The form is shown and the progress hidden, which is the state the screen returns to after
     * each failure these tests cause.
     */
    private void assertStartScreenBack() {
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.llProgress).getVisibility());
    }

    @Test
    public void firstStartAsksForTheCodeThenUsersThenPermissionsThenMainMenu() throws Exception {
        pressStart();
        // On a first start the code screen comes first, and an accepted code sets is_first_start
        // to "true" before the screen finishes.
        ActivityAuthorization1Code code = open(start, ActivityAuthorization1Code.class);
        ((EditText) code.findViewById(R.id.etCode)).setText("123456");
        code.findViewById(R.id.llBtnNext).performClick();
        await(code::isFinishing);
        assertEquals("true", pref("car_repairs_key_is_first_start"));
        handBack(start, code);

        ActivityAuthorization2PersonalData users = open(start, ActivityAuthorization2PersonalData.class);
        // The new user's fields hold "|" and ",". ItemUser encodes each field before joining
        // fields with "," and users with "|", so they must survive unchanged.
        users.findViewById(R.id.llBtnNewUser).performClick();
        ((EditText) users.findViewById(R.id.etLastname)).setText("Петров|Водкин, мл.");
        ((EditText) users.findViewById(R.id.etName)).setText("Пётр");
        ((EditText) users.findViewById(R.id.etCode)).setText("654321");
        ((CheckBox) users.findViewById(R.id.chbCme)).setChecked(true);
        ((EditText) users.findViewById(R.id.etCmeLogin)).setText("https://cm.example/u?a=1,b=2");
        ((EditText) users.findViewById(R.id.etCmePassword)).setText("p|w");
        users.findViewById(R.id.llBtnNext).performClick();
        await(users::isFinishing);
        // Saving ends with RESULT_OK and makes the new user the current one.
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        assertEquals("654321", pref("car_repairs_key_personal_code"));
        handBack(start, users);

        // With no permission granted yet, a dialog explains them. Pressing Ok makes the start
        // screen request them, and granting all three opens the main menu.
        assertEquals("Разрешения", dialogTitle());
        press(R.id.btnOk);
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        open(start, Activity0Start.class);
    }

    @Test
    public void laterStartsSkipTheCodeAndGrantedPermissionsGoStraightOn() throws Exception {
        // A stored is_first_start "true" skips the code screen.
        setPref("car_repairs_key_is_first_start", "true");
        pressStart();
        ActivityAuthorization2PersonalData users = open(start, ActivityAuthorization2PersonalData.class);
        users.findViewById(R.id.llBtnNewUser).performClick();
        ((EditText) users.findViewById(R.id.etLastname)).setText("Иванов");
        ((EditText) users.findViewById(R.id.etName)).setText("Иван");
        ((EditText) users.findViewById(R.id.etCode)).setText("123456");
        users.findViewById(R.id.llBtnNext).performClick();
        await(users::isFinishing);
        // The permissions are granted before the user screen returns, so no dialog is needed and
        // the menu opens straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        handBack(start, users);
        open(start, Activity0Start.class);
    }

    @Test
    public void oneRefusedPermissionBringsTheStartScreenBack() {
        // The form is hidden first so the assertion proves that the refusal shows it again. One
        // denied permission among three is enough, and no screen is started.
        start.findViewById(R.id.llData).setVisibility(View.GONE);
        start.onRequestPermissionsResult(5634, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertStartScreenBack();
        assertTrue(shadowOf(start).peekNextStartedActivity() == null);
    }

    @Test
    public void anOldVersionOrAServerFaultShowsItsMessageOnTheStartScreen() {
        // Called directly with a JSON answer; version "10" is treated as outdated.
        start.parseVersion("Получение версии приложения", "{\"version\": \"10\"}");
        assertEquals("Приложение устарело", dialogTitle());
        assertStartScreenBack();

        // Closes the first dialog before the second one is shown.
        press(R.id.btnOk);
        // A text that is not JSON is treated as a server fault.
        start.parseVersion("Получение версии приложения", "Ошибка при выполнении пост запроса");
        assertEquals("Ошибка работы с сервером", dialogTitle());
        assertStartScreenBack();
    }

    @Test
    public void noNetworkShowsItsMessageAndAsksNothing() {
        ConnectivityManager manager = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check fails at once, so the dialog is there without await.
        shadowOf(manager).setActiveNetworkInfo(null);
        start.findViewById(R.id.llBtnStart).performClick();
        assertEquals("Отсутствует подключение к интернету", dialogTitle());
        assertStartScreenBack();
    }

    @Test
    public void theCodeScreenRefusesAnEmptyOrUnknownCodeAndBackCancels() throws Exception {
        // Built on its own, without the start screen, to check its refusals.
        ActivityAuthorization1Code code = Robolectric.buildActivity(ActivityAuthorization1Code.class).setup().get();
        EditText etCode = code.findViewById(R.id.etCode);
        // An empty code is refused at once, before any answer is awaited.
        code.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных", dialogTitle());

        etCode.setText("000000");
        code.findViewById(R.id.llBtnNext).performClick();
        // An unknown code is refused after the server answers. The field is cleared and
        // is_first_start stays "false".
        await(() -> "Ошибка персонального кода".equals(dialogTitle()));
        assertEquals("", etCode.getText().toString());
        assertEquals("false", pref("car_repairs_key_is_first_start"));

        code.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(code).getResultCode());
        assertTrue(code.isFinishing());
    }

    @Test
    public void savedUsersSurviveARestartCanBePickedAndDeleted() {
        ActivityAuthorization2PersonalData users = Robolectric.buildActivity(ActivityAuthorization2PersonalData.class).setup().get();
        // Saved with a last name and password holding "|" and ",". A second instance built
        // afterwards still lists the user, so the list is read from prefs.
        users.findViewById(R.id.llBtnNewUser).performClick();
        ((EditText) users.findViewById(R.id.etLastname)).setText("Сидорова|Кузнецова, А.");
        ((EditText) users.findViewById(R.id.etName)).setText("Анна");
        ((EditText) users.findViewById(R.id.etCode)).setText("111222");
        ((CheckBox) users.findViewById(R.id.chbCme)).setChecked(true);
        ((EditText) users.findViewById(R.id.etCmeLogin)).setText("content://login,1");
        ((EditText) users.findViewById(R.id.etCmePassword)).setText("секрет|2");
        users.findViewById(R.id.llBtnNext).performClick();

        ActivityAuthorization2PersonalData again = Robolectric.buildActivity(ActivityAuthorization2PersonalData.class).setup().get();
        ListView list = again.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The CMExpert marker shows for a user saved with CMExpert checked.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCMExpert).getVisibility());
        // Cleared first, so the following assertions prove that tapping the row writes the user's
        // decoded fields back into the current-user prefs.
        setPref("car_repairs_key_personal_code", "false");
        row.findViewById(R.id.llData).performClick();
        assertEquals("Сидорова|Кузнецова, А.", pref("car_repairs_key_lastname"));
        assertEquals("111222", pref("car_repairs_key_personal_code"));
        assertEquals("content://login,1", pref("car_repairs_key_cme_login"));
        assertEquals("секрет|2", pref("car_repairs_key_cme_password"));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

        row.findViewById(R.id.llDelete).performClick();
        // Deleting the last user empties the list and sets the saved list to "false".
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("false", pref("car_repairs_key_all_users"));
    }

    @Test
    public void aNewUserNeedsASixDigitCodeAndAllCmExpertFieldsAndAKnownCode() throws Exception {
        ActivityAuthorization2PersonalData users = Robolectric.buildActivity(ActivityAuthorization2PersonalData.class).setup().get();
        EditText etCode = users.findViewById(R.id.etCode);
        ((EditText) users.findViewById(R.id.etLastname)).setText("Иванов");
        ((EditText) users.findViewById(R.id.etName)).setText("Иван");
        // Five digits are refused and the code field is cleared.
        etCode.setText("12345");
        users.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных", dialogTitle());
        assertEquals("", etCode.getText().toString());

        etCode.setText("123456");
        ((CheckBox) users.findViewById(R.id.chbCme)).setChecked(true);
        ((EditText) users.findViewById(R.id.etCmeLogin)).setText("login");
        // With CMExpert checked and only a login filled in, the entry is refused with the CMExpert
        // input message.
        users.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных CMExpert", dialogTitle());

        ((CheckBox) users.findViewById(R.id.chbCme)).setChecked(false);
        // With valid input and an unknown code, the server's refusal keeps the screen open, clears
        // the code and saves nothing.
        etCode.setText("999999");
        users.findViewById(R.id.llBtnNext).performClick();
        await(() -> "Ошибка персонального кода".equals(dialogTitle()));
        assertFalse(users.isFinishing());
        assertEquals("", etCode.getText().toString());
        ListView list = users.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("false", pref("car_repairs_key_all_users"));

        press(R.id.btnOk);
        etCode.setText("123456");
        users.findViewById(R.id.llBtnNext).performClick();
        // An empty answer fed directly acts as a failed check: the server error dialog shows, the
        // form returns and no user is added.
        users.parseCheckPersonalCode("Проверка персонального кода", "");
        assertEquals("Ошибка работы с сервером", dialogTitle());
        assertEquals(View.VISIBLE, users.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, users.findViewById(R.id.llProgress).getVisibility());
        assertEquals(0, list.getAdapter().getCount());
        await(users::isFinishing); // the stand-in's own answer to this check still comes
    }
}
