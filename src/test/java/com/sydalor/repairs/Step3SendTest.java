/*
 * Drives step 3, the sending of a request. The local server keeps each request it accepts in a
 * folder under the standin.out system property, with a request.txt of form fields and the pictures
 * received, and sentRequest finds that folder by event id. Each test keeps an answered request
 * with Screens.keepAnsweredRequest, opens Activity3SendData from the main menu, presses Next and
 * waits on the main looper for the result dialog. The cases are a full send, a refused request,
 * photos refused after the data went through, and a fault passed to parseData directly.
 */
package com.sydalor.repairs;

import static com.sydalor.repairs.Screens.await;
import static com.sydalor.repairs.Screens.dialog;
import static com.sydalor.repairs.Screens.dialogTitle;
import static com.sydalor.repairs.Screens.handBack;
import static com.sydalor.repairs.Screens.open;
import static com.sydalor.repairs.Screens.press;
import static com.sydalor.repairs.Screens.sentRequest;
import static com.sydalor.repairs.Screens.setPref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.repairs.main.activities.Activity0Start;
import com.sydalor.repairs.main.activities.Activity2DetailsList;
import com.sydalor.repairs.main.activities.Activity3SendData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: step 3 sends the common data and the answers, then each photo. */
@RunWith(RobolectricTestRunner.class)
public class Step3SendTest {
    /**
     * An event id built from nanoTime keeps each test's request apart in the server's shared
     * folder, since sentRequest matches on event_id.
     */
    private final String eventId = "E" + System.nanoTime();
    private Activity0Start menu;

    @Before
    public void setUp() throws Exception {
        Screens.awaitServer();
        Screens.signIn();
        // The answered request has three photo files and three questions, and question one has two
        // values.
        menu = Robolectric.buildActivity(Activity0Start.class).setup().get();
        Screens.keepAnsweredRequest(eventId);
    }

    /** Step 2 is done: the main menu opens step 3, which asks to go online first. */
    private Activity3SendData openStep3() {
        // RESULT_OK under request code 8458 makes the menu start step 3, as after step 2.
        shadowOf(menu).callOnActivityResult(8458, Activity.RESULT_OK, null);
        Activity3SendData send = open(menu, Activity3SendData.class);
        // Step 3 first shows an internet warning, which is closed before Next is pressed.
        assertEquals("Внимание, интернет", dialogTitle());
        press(R.id.btnOk);
        return send;
    }

    @Test
    public void theAnswersAndEveryPhotoAreSentAndTheRequestIsKeptAsSent() throws Exception {
        // Next sends the data and then each photo. Both boxes end ticked, and the counter reaches
        // 3 of 3, the three files of keepAnsweredRequest.
        Activity3SendData send = openStep3();
        send.findViewById(R.id.llBtnNext).performClick();
        await(() -> "Успех".equals(dialogTitle()));
        assertTrue(((CheckBox) send.findViewById(R.id.chBox1)).isChecked());
        assertTrue(((CheckBox) send.findViewById(R.id.chBox2)).isChecked());
        assertEquals("2) Передача фотографий (3/3)", ((TextView) send.findViewById(R.id.tvSend2)).getText().toString());

        // The saved form has the personal code, the mileage, and the creation date and time joined
        // by T. Each value becomes its own detail entry, so question one's two values become
        // entries 0 and 1, Вмятина first.
        File kept = sentRequest(eventId);
        List<String> request = Files.readAllLines(new File(kept, "request.txt").toPath());
        assertTrue(request.containsAll(Arrays.asList("employee_key=123456", "mileage=1000", "date_creation=2026-12-17T10:00:00",
                "detail[0][uid_question]=" + Screens.QUESTION_1, "detail[0][value]=Вмятина",
                "detail[1][uid_question]=" + Screens.QUESTION_1, "detail[1][value]=Царапина",
                "detail[2][uid_question]=" + Screens.QUESTION_2, "detail[2][value]=Скол",
                "detail[3][uid_question]=" + Screens.QUESTION_3, "detail[3][value]=Да")));
        // The names are sorted so the comparison does not depend on the order the folder lists
        // them in. Each picture arrives as a PNG named by section uid, question uid and photo base
        // name, joined by underscores.
        String[] pictures = kept.list((folder, name) -> name.endsWith(".png"));
        Arrays.sort(pictures);
        assertEquals(Arrays.asList(Screens.SECTION + "_" + Screens.QUESTION_1 + "_a_1.png", Screens.SECTION + "_" + Screens.QUESTION_1 + "_a_2.png",
                Screens.SECTION + "_" + Screens.QUESTION_3 + "_b_1.png"), Arrays.asList(pictures));

        // Closing the success dialog finishes step 3. The menu's row then shows the sent status
        // text and the green mark.
        press(R.id.btnOk);
        handBack(menu, send);
        ListView requests = menu.findViewById(R.id.listView);
        View row = requests.getAdapter().getView(0, null, requests);
        assertEquals("Отправлена", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.circleGreen).getVisibility());
    }

    @Test
    public void aRefusalShowsTheServersComment() throws Exception {
        // The server does not know this personal code, so it refuses the data.
        setPref("car_repairs_key_personal_code", "999999");
        Activity3SendData send = openStep3();
        send.findViewById(R.id.llBtnNext).performClick();
        // Back while the request runs only shows a wait toast, and the screen stays open.
        send.onBackPressed();
        assertEquals("Подождите, выполняется запрос", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // The refusal shows the server's comment as the message. Nothing is kept for this event,
        // Next is offered again and the first box stays unticked.
        await(() -> "Ошибка".equals(dialogTitle()));
        assertEquals("Неизвестный сотрудник", ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());
        assertNull(sentRequest(eventId));
        assertEquals(View.VISIBLE, send.findViewById(R.id.llBtnNext).getVisibility());
        assertFalse(((CheckBox) send.findViewById(R.id.chBox1)).isChecked());
    }

    @Test
    public void aRefusedPhotoLetsTheUserSendEverythingAgain() throws Exception {
        Activity3SendData send = openStep3();
        send.findViewById(R.id.llBtnNext).performClick();
        File kept;
        while ((kept = sentRequest(eventId)) == null) Thread.sleep(20);
        // The server loses the request before its photos come, and refuses them.
        File lost = new File(kept.getParentFile(), "lost-" + kept.getName());
        // The loop sleeps without idling the looper until the data folder appears. The folder is
        // then renamed and its request.txt deleted, so the server no longer finds the request when
        // the photos come.
        assertTrue(kept.renameTo(lost) && new File(lost, "request.txt").delete());
        // The photo refusal shows the server's comment, hides the photo progress bar and offers
        // Next again.
        await(() -> "Ошибка".equals(dialogTitle()));
        assertEquals("Заявка не найдена", ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(View.VISIBLE, send.findViewById(R.id.llBtnNext).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.progressBar2).getVisibility());
        press(R.id.btnOk);

        // Sending again succeeds for every photo, and sentRequest then finds a folder holding all
        // three pictures.
        send.findViewById(R.id.llBtnNext).performClick();
        await(() -> "Успех".equals(dialogTitle()));
        assertEquals("2) Передача фотографий (3/3)", ((TextView) send.findViewById(R.id.tvSend2)).getText().toString());
        assertEquals(3, sentRequest(eventId).list((folder, name) -> name.endsWith(".png")).length);
    }

    @Test
    public void aFaultLetsTheUserSendAgainOrGoBackToStep2() throws Exception {
        Activity3SendData send = openStep3();
        // parseData is public and is called directly with a body that the screen treats as a
        // fault. It shows the server error dialog and leaves Next available with the first box
        // unticked.
        send.parseData(0, "All Data", "Ошибка при выполнении пост запроса");
        assertEquals("Ошибка работы с сервером", dialogTitle());
        assertEquals(View.VISIBLE, send.findViewById(R.id.llBtnNext).getVisibility());
        assertFalse(((CheckBox) send.findViewById(R.id.chBox1)).isChecked());

        // Back after the fault leaves step 3, and the menu reopens step 2 of the kept request with
        // isStart "false".
        send.onBackPressed();
        handBack(menu, send);
        assertEquals("false", open(menu, Activity2DetailsList.class).getIntent().getStringExtra("isStart"));
    }
}
