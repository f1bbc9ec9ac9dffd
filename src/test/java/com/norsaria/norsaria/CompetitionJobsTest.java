/*
 * Drives the competition screen through its date-driven states against the test backend. dates()
 * rewrites the first competition row's four dates in place, and each call to competition() opens a
 * fresh screen and waits until one of its three areas (table, empty notice or winners box) is
 * visible. The tests chain subscribing, entering the lessons, the exam and the ranking. They also
 * check that an error page in place of a reply ends in a toast with no dialog open, and match each
 * date combination to what the screen shows.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The competition, and its states. */
public class CompetitionJobsTest extends ServerTestBase {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views exist
     * before any assertion.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Sets the competition's dates as day offsets from today. */
    private void dates(int inscription, int start, int end, int results) {
        // The backend row is changed in place, so the next screen opened reads the new dates. For
        // example, (-10, -1, 6, 9) puts the start yesterday and the end six days ahead, which the
        // tests treat as a started competition.
        Map<String, Object> c = backend.rows("competitions").get(0);
        c.put("inscription_date", inscription);
        c.put("start_date", start);
        c.put("end_date", end);
        c.put("results_date", results);
    }

    private static CompetitionActivity competition() throws InterruptedException {
        CompetitionActivity a = open(CompetitionActivity.class, new Intent());
        // Any of the three outcomes counts as loaded, so the same helper serves the open, started,
        // ended, results and empty states.
        waitFor(() -> shown(a, R.id.table) || shown(a, R.id.empty) || shown(a, R.id.winners_box));
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Compares the resource id the drawable was created from, because the drawables themselves
        // cannot be compared by value.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void subscribeEnterOpenALessonTakeTheExamThenSeeTheWinners() throws Exception {
        login("student@norsaria.test", "student123");
        CompetitionActivity comp = competition();
        assertEquals("مسابقة حفظ المنظومة البيقونية", text(comp, R.id.title_comp));
        assertEquals("المنظومة البيقونية", text(comp, R.id.booktitle));
        // The book button must hand the pdf screen a url that ends in the competition book's file.
        comp.findViewById(R.id.bookbtn).performClick();
        Intent pdf = next(comp);
        assertEquals(pdfActvity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("pdf").endsWith("/avatarspdf/6.pdf"));

        // Subscribing must show the info message and add a subscription row for user 1 on the
        // backend.
        comp.findViewById(R.id.inscription_btn).performClick();
        waitFor(() -> shown(comp, R.id.info_message));
        assertTrue(backend.rows("subscriptions").stream().anyMatch(s -> ((Number) s.get("user_id")).intValue() == 1));

        // With the dates moved to a started competition, the same button carries the enter icon
        // and leads to the lesson list.
        dates(-10, -1, 6, 9);
        CompetitionActivity started = competition();
        assertEquals(R.drawable.enter, icon(started, R.id.inscription_btn));
        started.findViewById(R.id.inscription_btn).performClick();
        CompetitionLessonsActivity lessons = open(CompetitionLessonsActivity.class, next(started));
        ListView list = (ListView) lessons.findViewById(R.id.lessons);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Opening a lesson must pass who=competition to the detail screen.
        list.performItemClick(null, 0, 0);
        Intent lesson = next(lessons);
        assertEquals("competition", lesson.getStringExtra("who"));
        StudentMatnDetailActivity detail = open(StudentMatnDetailActivity.class, lesson);
        ListView menu = (ListView) detail.findViewById(R.id.list_view_matn_detail);
        assertEquals(2, menu.getAdapter().getCount());   // the matn pdf only, and the homework footer

        started.findViewById(R.id.inscription_btn).performClick();
        // replies counts the competitionLesson answers so far. Waiting for two more covers the
        // first load and the reload after resume, and the list must still hold exactly two lessons
        // afterwards, so a reload does not duplicate rows.
        int replies = answered("competitionLesson");
        ActivityController<CompetitionLessonsActivity> screen = Robolectric.buildActivity(CompetitionLessonsActivity.class, next(started)).setup();
        CompetitionLessonsActivity again = screen.get();
        ListView list2 = (ListView) again.findViewById(R.id.lessons);
        waitFor(() -> list2.getAdapter().getCount() == 2);
        screen.pause().resume();   // back on the screen: the lessons reload
        // Widening the list forces a new layout pass while the reload is pending, so the adapter
        // is asked for views before the reply arrives.
        list2.layout(0, 0, list2.getWidth() + 1, list2.getHeight());   // laid out again before the reply
        waitFor(() -> answered("competitionLesson") == replies + 2);
        assertEquals(2, list2.getAdapter().getCount());
        again.findViewById(R.id.exambtn).performClick();
        StudentExamsActivity exam = open(StudentExamsActivity.class, next(again));   // who=competition
        LinearLayout questions = (LinearLayout) exam.findViewById(R.id.questions_container);
        waitFor(() -> questions.getChildCount() == 3);
        for (int i = 0; i < 3; i++)   // the right options are the 1st, 2nd and 3rd
            ((RadioGroup) questions.getChildAt(i).findViewById(R.id.options)).getChildAt(i).performClick();
        // Sending three right answers must store a competitionresults row for user 1 with note 20
        // before the exam screen finishes.
        exam.findViewById(R.id.btn_send).performClick();
        waitFor(exam::isFinishing);
        Map<String, Object> result = backend.rows("competitionresults").stream()
                .filter(r -> ((Number) r.get("user_id")).intValue() == 1).findFirst().orElse(null);
        assertNotNull(result);
        assertEquals(20, ((Number) result.get("note")).intValue());

        // Once results_date is at today's offset 0, the winners list appears. It now holds three
        // entries, with the result just stored shown as 20/20 in second place.
        dates(-20, -10, -5, 0);
        ListView winners = (ListView) competition().findViewById(R.id.winners_list);
        assertEquals(3, winners.getAdapter().getCount());
        View second = winners.getAdapter().getView(1, null, winners);
        assertEquals("أحمد بن علي", ((TextView) second.findViewById(R.id.title_list_item)).getText().toString());
        assertEquals("20/20", ((TextView) second.findViewById(R.id.moy)).getText().toString());
    }

    @Test
    public void anErrorPageInsteadOfAReplyClosesTheDialogAndSaysSo() throws Exception {
        login("student@norsaria.test", "student123");
        CompetitionActivity comp = competition();
        serverAnswersAnErrorPage();
        // Toasts are counted from a baseline because earlier ones may already have been shown.
        int toasts = ShadowToast.shownToastCount();
        comp.findViewById(R.id.inscription_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("Internal Error", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        open(CompetitionActivity.class, new Intent());
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("Internal Error", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());
    }

    @Test
    public void eachStateOfTheCompetitionShowsItsOwnScreen() throws Exception {
        login("student@norsaria.test", "student123");

        CompetitionActivity open = competition();   // the seed's: subscription open
        // In the subscription period the table and the button are shown and the info message is
        // hidden.
        assertTrue(shown(open, R.id.table) && shown(open, R.id.inscription_btn) && !shown(open, R.id.info_message));
        assertEquals(R.drawable.inscript_competition, icon(open, R.id.inscription_btn));

        dates(-10, -1, 6, 9);   // started, he did not subscribe
        CompetitionActivity started = competition();
        // A student who missed the subscription loses the button and sees the closed-registration
        // message instead.
        assertEquals(View.GONE, started.findViewById(R.id.inscription_btn).getVisibility());
        assertEquals("آسف لقد إنتهي موعد التسجيل", text(started, R.id.info_message));

        dates(-20, -10, -1, 3);   // ended, results not out yet
        CompetitionActivity ended = competition();
        assertTrue(shown(ended, R.id.table) && !shown(ended, R.id.inscription_btn));
        assertEquals("إنتهت المسابقة", text(ended, R.id.info_message));

        dates(-20, -10, -5, 0);   // results: winners ranked by mark
        CompetitionActivity results = competition();
        // In the results state the table and the button give way to the winners list.
        assertTrue(!shown(results, R.id.table) && !shown(results, R.id.inscription_btn));
        ListView winners = (ListView) results.findViewById(R.id.winners_list);
        // Only the seeded results are ranked here, giving two rows. The first test added its own
        // result, which made three.
        assertEquals(2, winners.getAdapter().getCount());
        View first = winners.getAdapter().getView(0, null, winners);
        assertEquals("مريم الصادق", ((TextView) first.findViewById(R.id.title_list_item)).getText().toString());

        backend.rows("competitions").clear();   // none: the server answers id 1
        CompetitionActivity none = competition();
        // With no competitions row, the empty notice is the only one of the three areas shown.
        assertTrue(shown(none, R.id.empty) && !shown(none, R.id.table) && !shown(none, R.id.inscription_btn));
    }
}
