/*
 * Tests the teacher's handling of inscription requests and group students, reusing the
 * TeacherGroupJobsTest helpers by static import. Accepting or refusing a request, contacting a
 * student and removing one are each checked in the backend rows: groupeinscriptions, messages, and
 * the users' groupe_id. Two tests open a screen directly with an id extra and turn a whole row
 * into one string. footer joins the last record row's texts with a bar, and colours prints each
 * answer's text colour as hex.
 */
package com.norsaria.norsaria;

import static com.norsaria.norsaria.TeacherGroupJobsTest.click;
import static com.norsaria.norsaria.TeacherGroupJobsTest.confirm;
import static com.norsaria.norsaria.TeacherGroupJobsTest.fromMain;
import static com.norsaria.norsaria.TeacherGroupJobsTest.open;
import static com.norsaria.norsaria.TeacherGroupJobsTest.row;
import static com.norsaria.norsaria.TeacherGroupJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Inscription requests and group students; rules of the marks footer and answer colours. */
public class TeacherStudentsJobsTest extends ServerTestBase {
    static final int REQUESTS = R.id.list_view_group_inscription, SIJIL = R.id.list_view_matiere_level_student;

    /**
     * The teacher's group has one pending request.
     */
    private GroupInscriptionActivity requests() throws InterruptedException {
        return fromMain(this, R.id.btn_group_inscriptions, GroupInscriptionActivity.class, REQUESTS, 1);
    }

    /**
     * Passes a freshly built row as the clicked view, with the position as the id.
     */
    private static void pick(Activity a, int list, int position) {
        ((ListView) a.findViewById(list)).performItemClick(row(a, list, position), position, position);
    }

    private Object groupOf(int user) {
        // Finds a user at index id minus one, so it needs the users table in id order starting at
        // 1.
        return backend.rows("users").get(user - 1).get("groupe_id");
    }

    @Test
    public void acceptingARequestAddsTheStudentToTheGroup() throws Exception {
        GroupInscriptionActivity a = requests();
        click(a, REQUESTS, 0, R.id.accept_btn);
        confirm();
        waitFor(a::isFinishing);
        // Accepting puts user 3 in group 1 and deletes the request.
        assertEquals(1L, groupOf(3));
        assertTrue(backend.rows("groupeinscriptions").isEmpty());
    }

    @Test
    public void aRequestShowsTheRequesterAndRefusingItRemovesIt() throws Exception {
        GroupInscriptionActivity a = requests();
        click(a, REQUESTS, 0, R.id.title_list_item);
        GroupStudentDetailActivity s = Robolectric.buildActivity(GroupStudentDetailActivity.class, next(a)).setup().get();
        // The name is awaited from the decor view because the detail loads after opening; for a
        // requester the contact box stays hidden.
        waitFor(() -> text(s.getWindow().getDecorView(), R.id.student_name).equals("مريم الصادق"));
        assertEquals(View.GONE, s.findViewById(R.id.contact_student_box).getVisibility());
        // Refusing from the list deletes the request and leaves user 3's groupe_id at 0.
        click(a, REQUESTS, 0, R.id.refuse_btn);
        confirm();
        waitFor(a::isFinishing);
        assertTrue(backend.rows("groupeinscriptions").isEmpty());
        assertEquals(0L, groupOf(3));
    }

    @Test
    public void aGroupStudentShowsHisCardAndEnrolmentsAndCanBeContactedAndRemoved() throws Exception {
        GroupStudentActivity g = fromMain(this, R.id.btn_group_students, GroupStudentActivity.class, R.id.list_view_group_student, 1);
        pick(g, R.id.list_view_group_student, 0);
        // The detail list shows the student's three enrolments.
        GroupStudentDetailActivity s = open(GroupStudentDetailActivity.class, next(g), R.id.listView, 3);
        assertEquals("يوسف الأمين", text(s.getWindow().getDecorView(), R.id.student_name));
        assertEquals(View.VISIBLE, s.findViewById(R.id.delete_student_box).getVisibility());

        s.findViewById(R.id.contact_student_btn).performClick();
        GroupContactUsActivity c = Robolectric.buildActivity(GroupContactUsActivity.class, next(s)).setup().get();
        c.findViewById(R.id.send_msg).performClick();
        // Sending with an empty title and text is refused with a toast.
        waitForToast(c.getString(R.string.empty_contact_fields));
        ((EditText) c.findViewById(R.id.titre_msg)).setText("الواجب");
        ((EditText) c.findViewById(R.id.resume)).setText("أتمم واجب باب الإعراب");
        c.findViewById(R.id.send_msg).performClick();
        waitFor(c::isFinishing);
        // The fourth messages row is the one just sent; user_id and reponse are joined with a
        // space, so 2 and the typed text must both match, as in "2 " followed by the text.
        Map<String, Object> m = backend.rows("messages").get(3);
        assertEquals(2L + " أتمم واجب باب الإعراب", m.get("user_id") + " " + m.get("reponse"));

        pick(s, R.id.listView, 0);
        // The record of enrolment 0 has four rows, and picking row 1 opens its exam answers with
        // two questions.
        GroupStudentTestSijilActivity sijil = open(GroupStudentTestSijilActivity.class, next(s), SIJIL, 4);
        pick(sijil, SIJIL, 1);
        open(StudentResultDatailsExamsActivity.class, next(sijil), R.id.list_view_details_exams, 2);

        s.findViewById(R.id.delete_student_btn).performClick();
        // Keeps the warning dialog so that the check below can see it was closed after the
        // removal.
        Dialog warning = ShadowDialog.getLatestDialog();
        confirm();
        waitFor(s::isFinishing);
        // Removal resets user 2's groupe_id to 0.
        assertEquals(0L, groupOf(2));
        assertFalse(warning.isShowing());
    }

    /** The footer of an enrolment's record: exam mark or none; research marked, missing, or not marked yet. */
    @Test
    public void sijilFooterMarks() throws Exception {
        login("teacher@norsaria.test", "teacher123");
        // Each string gives the footer's index, which is also the number of rows above it, then
        // exam mark, final mark, research text and label; enrolment 1 has three rows and no
        // research.
        assertEquals("3|7/20|10.17/20|لا يوجد بحث|العلامة النهائية للمتن", footer("1"));
        assertEquals("2|13/20|14.67/20|16/20|العلامة النهائية للمتن", footer("2"));
        // A research row with note 0 for enrolment 3 counts as not yet marked, and the label
        // switches to the one that leaves research out.
        backend.rows("researchstudent").add(new HashMap<>(Map.of("id", 2L, "usermatiere_id", 3L, "note", 0L)));
        assertEquals("1|لم يتم إنجاز الاختبار||لم يقيم البحث بعد|علامة المتن دون احتساب البحث", footer("3"));
    }

    private String footer(String usermatiere) throws InterruptedException {
        // The usermatiere id is passed as a string under the matiere_id key.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupStudentTestSijilActivity.class).putExtra("matiere_id", usermatiere);
        GroupStudentTestSijilActivity a = Robolectric.buildActivity(GroupStudentTestSijilActivity.class, i).setup().get();
        ListView l = (ListView) a.findViewById(SIJIL);
        // Waits until the last row's research text is filled, which shows the footer holds its
        // marks; the adapter must exist right after setup.
        waitFor(() -> !text(row(a, SIJIL, l.getCount() - 1), R.id.title_list_item_search).isEmpty());
        View f = row(a, SIJIL, l.getCount() - 1);
        String out = l.getCount() - 1 + "";
        for (int id : new int[]{R.id.title_list_item, R.id.title_list_item_final, R.id.title_list_item_search, R.id.title_list_item_fix_final})
            out += "|" + text(f, id);
        return out;
    }

    /** Right answer chosen: only it is green; wrong choice: it is red and the right one green. */
    @Test
    public void answerColours() throws Exception {
        int list = R.id.list_view_details_exams;
        // Opens the answers of test 2 directly, with its id passed as a string extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StudentResultDatailsExamsActivity.class).putExtra("id_test", "2");
        StudentResultDatailsExamsActivity a = open(StudentResultDatailsExamsActivity.class, i, list, 2);
        // Question 0 was answered right: only rep1 is green, and the others keep the dark default.
        assertEquals("#5EBB68 #212121 #212121", colours(row(a, list, 0)));
        // Question 1 was answered wrongly with rep1: it is red, and the right rep2 is green.
        assertEquals("#FF493E #5EBB68 #212121", colours(row(a, list, 1)));
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so opaque 0xFF5EBB68 prints as #5EBB68.
     */
    private static String colours(View q) {
        String out = "";
        for (int id : new int[]{R.id.rep1, R.id.rep2, R.id.rep3})
            out += String.format(" #%06X", ((TextView) q.findViewById(id)).getCurrentTextColor() & 0xFFFFFF);
        // Every entry starts with a space, so dropping the first character leaves the values
        // separated by single spaces.
        return out.substring(1);
    }
}
