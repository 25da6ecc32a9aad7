/*
 * Drives the main menu screen under Robolectric, with saved requests seeded into preferences. It
 * checks which requests are listed and how their state is marked, deleting one, starting a new
 * request, reopening a saved or unfinished one at its step, keeping a request left at step 3, and
 * sending every unsent one in turn. Each test waits for the server, signs a user in and builds the
 * menu from a string that request() and menuWith() assemble. open() and handBack() start the
 * screen the menu asked for and return its result.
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.repairs.main.activities.Activity0Start;
import com.sydalor.repairs.main.activities.Activity1Info;
import com.sydalor.repairs.main.activities.Activity2DetailsList;
import com.sydalor.repairs.main.activities.Activity3SendData;
import com.sydalor.repairs.main.items.ItemRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6, 10 and 11: the main menu's requests, new, resume, delete, leave to finish later, send all. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * This is the creator text of the user that signIn stores: last name, name and personal code
     * joined by spaces. Only requests carrying it appear in the list.
     */
    private static final String ME = "Иванов Иван 123456";

    @Before
    public void setUp() throws Exception {
        Screens.awaitServer();
        Screens.signIn();
    }

    /** A saved request; its fields hold "|", ",", URIs and empty text. */
    private static String request(String status, String lastScreen, String creator, String eventId) {
        // Going through ItemRequest.toString gives the saved form the app itself writes. The event
        // id also ends the car name, so a row showing "LADA 4" is the request with event id 4.
        return new ItemRequest(status, creator, lastScreen, "true", "false", eventId, "", "2026-12-17", "", "1000", "Не указано",
                "LADA " + eventId, "false", "false", "ec589cbd-a46f-11e8-9265-000c29a3594b", "3", "1|0|0", "false|S|S", "false|Q1|Q2",
                "Кузов|Бампер|Стекло", "false|Норма,Скол|Да", "false|file:///p/a_1.jpg,file:///p/a_2.jpg|false", "false|a|false").toString();
    }

    private static Activity0Start menuWith(String... requests) {
        // The pref is set before the activity is built so that its creation reads these requests.
        // They are joined by "***Заявка", the separator the delete check splits on.
        setPref("car_repairs_key_all_requests", String.join("***Заявка", requests));
        return Robolectric.buildActivity(Activity0Start.class).setup().get();
    }

    private static View row(Activity0Start menu, int position) {
        ListView list = menu.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void theListShowsTheCurrentUsersRequestsWithTheirStateAndDeletesOne() {
        // The four requests are: sent, another user's, unsent with last screen "2", and unfinished
        // with last screen "1". The other user's request is hidden, so rows 0, 1 and 2 are event
        // ids 1, 3 and 4.
        Activity0Start menu = menuWith(request("Отправлена", "2", ME, "1"), request("Неотправлена", "2", "Петров Пётр 654321", "2"),
                request("Неотправлена", "2", ME, "3"), request("Неотправлена", "1", ME, "4"));
        ListView list = menu.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Отправлена", text(row(menu, 0), R.id.tvStatus));
        assertEquals(View.VISIBLE, row(menu, 0).findViewById(R.id.circleGreen).getVisibility());
        assertEquals("Неотправлена", text(row(menu, 1), R.id.tvStatus));
        assertEquals(View.VISIBLE, row(menu, 1).findViewById(R.id.circleYellow).getVisibility());
        assertEquals("3", text(row(menu, 1), R.id.tvRequestNumber));
        assertEquals("Незавершена", text(row(menu, 2), R.id.tvStatus));
        assertEquals(View.VISIBLE, row(menu, 2).findViewById(R.id.circleRed).getVisibility());
        assertEquals("LADA 4", text(row(menu, 2), R.id.tvCar));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llSendAll).getVisibility());

        // Event 3 is the only unsent request that reached the last step, so deleting it also hides
        // Send all.
        row(menu, 1).findViewById(R.id.llDelete).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, menu.findViewById(R.id.llSendAll).getVisibility());
        // The pref still holds three requests, the other user's included: the list hides that
        // request, but deletion keeps it.
        assertEquals(3, pref("car_repairs_key_all_requests").split("\\*\\*\\*Заявка").length);
    }

    @Test
    public void aNewRequestForATruckOpensStep1() {
        Activity0Start menu = menuWith(request("Отправлена", "2", ME, "1"));
        menu.findViewById(R.id.llBtnCreate).performClick();
        ListView whatAuto = dialog().findViewById(R.id.lvWhatAutho);
        // Position 1 of the vehicle-kind dialog is the truck, which the menu stores as
        // is_cargo_auto "true" before it starts step 1.
        whatAuto.getAdapter().getView(1, null, whatAuto).performClick();
        assertEquals("true", pref("car_repairs_key_is_cargo_auto"));
        assertEquals("true", open(menu, Activity1Info.class).getIntent().getStringExtra("isStart"));
    }

    @Test
    public void aTappedRequestIsRestoredAndOpensAtItsStep() {
        setPref("car_repairs_key_is_first_request", "true");
        Activity0Start menu = menuWith(request("Неотправлена", "1", ME, "7"), request("Неотправлена", "2", ME, "8"));
        // Tapping a row copies its fields back into the working prefs verbatim, including the
        // empty create time and the URI list. Last screen "1" reopens the details list.
        row(menu, 0).findViewById(R.id.llData).performClick();
        assertEquals("7", pref("car_repairs_key_event_id"));
        assertEquals("", pref("car_repairs_key_create_time"));
        assertEquals("false|file:///p/a_1.jpg,file:///p/a_2.jpg|false", pref("car_repairs_key_items_details_uris"));
        assertEquals("true", open(menu, Activity2DetailsList.class).getIntent().getStringExtra("isStart"));

        row(menu, 1).findViewById(R.id.llData).performClick();
        assertEquals("8", pref("car_repairs_key_event_id"));
        // Last screen "2" goes to the send screen with status "false", unlike the "true" that Send
        // all passes.
        assertEquals("false", open(menu, Activity3SendData.class).getIntent().getStringExtra("status"));
    }

    @Test
    public void workLeftAtStep2ReopensOnStart() {
        setPref("car_repairs_key_is_first_request", "true");
        setPref("car_repairs_key_last_screen", "1");
        // There are no saved requests, yet last screen "1" left in prefs makes the menu reopen the
        // details list as soon as it starts.
        Activity0Start menu = menuWith();
        assertEquals("true", open(menu, Activity2DetailsList.class).getIntent().getStringExtra("isStart"));
    }

    @Test
    public void leavingStep3WithTheExitButtonKeepsTheRequestToFinishLater() throws Exception {
        // The prefs now look as they do after step 2, so the menu opens the send screen. Its first
        // dialog is closed with Ok, then leaving is confirmed with Yes.
        Screens.keepAnsweredRequest("4600000000017");
        setPref("car_repairs_key_is_first_request", "true");
        Activity0Start menu = menuWith();
        Activity3SendData send = open(menu, Activity3SendData.class);
        press(R.id.btnOk);
        send.findViewById(R.id.ivExit).performClick();
        press(R.id.btnYes);
        handBack(menu, send);
        // The returned result makes the menu save the work as an unsent request and reset the
        // working state to last screen "0" and event id "false".
        assertEquals("Неотправлена", text(row(menu, 0), R.id.tvStatus));
        assertEquals("LADA 2109", text(row(menu, 0), R.id.tvCar));
        assertEquals("0", pref("car_repairs_key_last_screen"));
        assertEquals("false", pref("car_repairs_key_event_id"));
    }

    @Test
    public void sendAllSendsTheUnsentRequestsOneAfterAnother() throws Exception {
        Activity0Start menu = menuWith(request("Неотправлена", "1", ME, "9"));
        // nanoTime makes each event id new, so sentRequest cannot match a folder from an earlier
        // run. Each pass keeps an answered request and hands the menu a result, after which the
        // menu lists that request as unsent.
        for (String eventId : new String[]{"E1-" + System.nanoTime(), "E2-" + System.nanoTime()}) {
            Screens.keepAnsweredRequest(eventId);
            shadowOf(menu).callOnActivityResult(4624, 123, null);
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llSendAll).getVisibility());
        menu.findViewById(R.id.llSendAll).performClick();
        // Send all opens one send screen per request with status "true", and requestCount is how
        // many remain after it: "1", then "0". The request with last screen "1" is never sent.
        for (String left : new String[]{"1", "0"}) {
            Activity3SendData send = open(menu, Activity3SendData.class);
            assertEquals("true", send.getIntent().getStringExtra("status"));
            assertEquals(left, send.getIntent().getStringExtra("requestCount"));
            await(send::isFinishing);
            assertNotNull(Screens.sentRequest(pref("car_repairs_key_event_id")));
            handBack(menu, send);
        }
        // After the last send, the closing dialog appears and rows 1 and 2, the two sent requests,
        // show "Отправлена".
        assertEquals("Закрытие приложения", dialogTitle());
        assertEquals(View.GONE, menu.findViewById(R.id.llSendAll).getVisibility());
        assertEquals("Отправлена", text(row(menu, 1), R.id.tvStatus));
        assertEquals("Отправлена", text(row(menu, 2), R.id.tvStatus));
    }
}
