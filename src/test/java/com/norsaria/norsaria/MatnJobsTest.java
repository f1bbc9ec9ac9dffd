/*
 * Drives the student's matn screens end to end against the seeded backend from ServerTestBase. A
 * test logs in, opens StudentMatnActivity and waits for its lesson list, then builds each later
 * screen from the intent the previous click started: the lesson, audio, video and quiz screens. It
 * checks what those screens show and what the backend tables hold afterwards. Row 0 of the lesson
 * list is the matn header, so lesson n sits at position n. The static helpers open, row and click
 * locate rows by that position.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.norsaria.utilities.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The current matn and a lesson; the lesson-order, exam-gating and video-id rules. */
public class MatnJobsTest extends ServerTestBase {

    /**
     * Runs the whole Robolectric lifecycle through setup(), so views of the returned activity can
     * be looked up and clicked at once.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** StudentMatnActivity of the logged-in student, once its lessons (and header) are listed. */
    static StudentMatnActivity matn(int lessons) throws InterruptedException {
        // An empty intent is enough because the screen lists the logged-in student's matn, so
        // login must have run before.
        StudentMatnActivity a = open(StudentMatnActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.list_view_lecon);
        // The adapter holds one header row plus one row per lesson, so matn(3) waits for a count
        // of 4; waitFor fails after 10 seconds if the list never fills.
        waitFor(() -> list.getAdapter().getCount() == 1 + lessons);
        return a;
    }

    /**
     * Asks the adapter to build the row with no recycled view, so a position can be read whether
     * or not the ListView has laid it out.
     */
    static View row(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fires the item-click listener with no row view, using the position as the id too.
     */
    static void click(Activity a, int listId, int position) {
        ((ListView) a.findViewById(listId)).performItemClick(null, position, position);
    }

    /**
     * Reads which drawable resource the lesson row's status image was created from; the tests
     * compare it with icon_non_fait and icon_fait.
     */
    private static int icon(View lessonRow) {
        return shadowOf(((ImageView) lessonRow.findViewById(R.id.icon_non_fait)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void currentMatnShowsItsDetailsAndLessonsAndWithdraws() throws Exception {
        // This student is user 5 in the seeded data, with one current matn of three lessons, as
        // matn(3) and the user_id check below assume.
        login("salem@norsaria.test", "student123");
        StudentMatnActivity a = matn(3);
        View header = row(a, R.id.list_view_lecon, 0);
        assertEquals("متن الآجرومية", text(header, R.id.lecon_title));
        assertTrue(text(header, R.id.lecon_auteur).contains("ابن آجروم الصنهاجي"));
        // Only checks that the period text contains 30, leaving its surrounding wording free.
        assertTrue(text(header, R.id.lecon_periode).contains("30"));
        assertEquals("باب الكلام", text(row(a, R.id.list_view_lecon, 1), R.id.title_list_item));
        assertEquals(R.drawable.icon_non_fait, icon(row(a, R.id.list_view_lecon, 1)));

        // Withdrawing succeeds here because no homework is recorded; the next test adds one to get
        // the refusal.
        View withdraw = a.findViewById(R.id.btn_insihab);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        withdraw.performClick();
        waitForToast("تم الإنسحاب من المتن بنجاح");
        assertTrue(a.isFinishing());
        // Every usermatieres row of user 5 must be gone from the backend, not just from the
        // screen.
        assertTrue(backend.rows("usermatieres").stream().noneMatch(r -> r.get("user_id").equals(5L)));
    }

    @Test
    public void aRefusedWithdrawalOrAnErrorPageClosesTheDialogAndSaysSo() throws Exception {
        login("salem@norsaria.test", "student123");
        StudentMatnActivity a = matn(3);
        // Wrapped in a HashMap so the added row is mutable like the others, since Map.of alone is
        // immutable.
        Map<String, Object> homework = new HashMap<>(Map.of("id", 99L, "user_id", 5L, "usermatiere_id", 4L, "lesson_id", 1L));
        backend.rows("usertests").add(homework);   // done meanwhile: the server refuses to withdraw
        a.findViewById(R.id.btn_insihab).performClick();
        waitForToast("تعذر الإنسحاب من المتن");
        // After a refusal, the progress dialog must be closed and the screen must stay open.
        assertFalse(dialogShowing() || a.isFinishing());

        // Replaces the backend on the same port with one that returns HTML, so a newly opened
        // screen must show the internet error toast and close its dialog.
        serverAnswersAnErrorPage();
        StudentMatnActivity b = open(StudentMatnActivity.class, new Intent());
        waitForToast(b.getString(R.string.internetError));
        assertFalse(dialogShowing());
    }

    @Test
    public void lessonOpensItsResourcesAndItsHomeworkMarksItDone() throws Exception {
        login("salem@norsaria.test", "student123");
        StudentMatnActivity matn = matn(3);
        // Position 1 is the first lesson, after the header.
        click(matn, R.id.list_view_lecon, 1);
        StudentMatnDetailActivity lesson = open(StudentMatnDetailActivity.class, next(matn));
        int list = R.id.list_view_matn_detail;

        // Detail rows 0 to 3 are the lesson's two PDFs, its audio and its video, and row 4 holds
        // the homework button; each click's intent is read with next before the following click.
        click(lesson, list, 0);
        assertEquals("http://docs.google.com/viewer?url=http://files-server.example/files/avatars/1.pdf",
                next(lesson).getStringExtra("pdf"));
        click(lesson, list, 1);
        assertEquals("http://docs.google.com/viewer?url=http://files-server.example/files/avatarse/1.pdf",
                next(lesson).getStringExtra("pdf"));
        click(lesson, list, 2);
        Intent audio = next(lesson);
        String mp3 = "http://files-server.example/files/avatarsee/1.mp3";
        assertEquals(mp3, audio.getStringExtra("audio"));
        // Robolectric's media player only prepares sources that have media info registered, so
        // this 60-second entry must exist before AudioActivity opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioActivity player = open(AudioActivity.class, audio);
        assertEquals("متن الآجرومية-1", ((TextView) player.findViewById(R.id.title_ayet)).getText().toString());
        ImageView play = (ImageView) player.findViewById(R.id.btn_play);
        // Play becomes enabled only once preparation completes, which runs on the looper that
        // waitFor idles.
        waitFor(play::isEnabled);
        play.performClick();
        assertEquals(R.drawable.icon_end, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(lesson, list, 3);
        CustomLightboxActivity video = open(CustomLightboxActivity.class, next(lesson));
        // The embed URL carries the id that Const.getidvideo extracts, the same id the last test
        // reads from a watch link.
        assertEquals("https://www.youtube.com/embed/NrsLesson01",
                shadowOf((WebView) video.findViewById(R.id.webview_video)).getLastLoadedUrl());

        row(lesson, list, 4).findViewById(R.id.btn_wejeb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm click posted, so the quiz intent exists before next
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        StudentQuizActivity quiz = open(StudentQuizActivity.class, next(lesson));
        LinearLayout questions = (LinearLayout) quiz.findViewById(R.id.questions_container);
        waitFor(() -> questions.getChildCount() == 2);
        quiz.findViewById(R.id.btn_send).performClick();
        // Sending with unanswered questions is refused at once with the answer-all toast, with no
        // server call to wait for.
        assertEquals(quiz.getString(R.string.quiz_answer_all), ShadowToast.getTextOfLatestToast());
        ((RadioGroup) questions.getChildAt(0).findViewById(R.id.options)).getChildAt(1).performClick();
        ((RadioGroup) questions.getChildAt(1).findViewById(R.id.options)).getChildAt(2).performClick();
        // Option 1 of the first question and option 2 of the second earn full marks, 20 / 20, and
        // a usertests row for lesson 1.
        quiz.findViewById(R.id.btn_send).performClick();
        waitForToast("علامتك : 20 / 20");
        assertTrue(backend.rows("usertests").stream().anyMatch(r -> r.get("user_id").equals(5L) && r.get("lesson_id").equals(1L)));

        // The quiz screen starts the matn screen again, and its first lesson row must switch to
        // icon_fait once the list reloads.
        StudentMatnActivity after = open(StudentMatnActivity.class, next(quiz));
        waitFor(() -> icon(row(after, R.id.list_view_lecon, 1)) == R.drawable.icon_fait);
    }

    @Test
    public void homeworkFollowsLessonOrderAndExamNeedsEveryHomework() throws Exception {
        login("salem@norsaria.test", "student123");
        StudentMatnActivity matn = matn(3);
        // The exam button is blocked while any homework is missing, and it starts no screen.
        matn.findViewById(R.id.btn_test).performClick();
        assertEquals("لا يمكنك إنجاز الإختبار إلا إذا أنجزت كل واجبات ", ShadowToast.getTextOfLatestToast());
        assertNull(next(matn));

        // Position 2 is the second lesson; its lesson JSON carries ordreResp 0 while the first
        // lesson's homework is undone, and its homework button then only shows a toast.
        click(matn, R.id.list_view_lecon, 2);
        Intent second = next(matn);
        assertEquals(0, new JSONObject(second.getStringExtra("lecon")).getInt("ordreResp"));
        StudentMatnDetailActivity lesson = open(StudentMatnDetailActivity.class, second);
        row(lesson, R.id.list_view_matn_detail, 4).findViewById(R.id.btn_wejeb).performClick();
        assertEquals("لا يمكنك إجراء الواجب", ShadowToast.getTextOfLatestToast());
        assertNull(next(lesson));
    }

    @Test
    public void videoIdIsReadFromEveryYoutubeLinkForm() {
        // Watch links give the v parameter, short links the path, and embed links the path without
        // its query.
        assertEquals("NrsLesson01", Const.getidvideo("https://www.youtube.com/watch?v=NrsLesson01"));
        assertEquals("a-B_9", Const.getidvideo("https://youtu.be/a-B_9"));
        assertEquals("xyz", Const.getidvideo("https://www.youtube.com/embed/xyz?rel=0"));
    }
}
