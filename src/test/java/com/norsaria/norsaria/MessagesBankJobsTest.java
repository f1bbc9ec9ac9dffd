/*
 * Checks the student's messages list and the question bank against the seeded backend. Each screen
 * is built from the intent the previous screen started, and its list is awaited with waitFor.
 * Backend rows are read afterwards to confirm what the app stored or changed. Each test logs in
 * through ServerTestBase.login first.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.utilities.Const;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The student's messages, and the question bank. */
public class MessagesBankJobsTest extends ServerTestBase {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds the row at that position through the adapter and returns its title text view; both
     * the message list and the bank list use it.
     */
    private static TextView row(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title_list_item);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesMarkTheUnseenOnesAndOpeningOneShowsItAndMarksItSeen() throws Exception {
        login("student@norsaria.test", "student123");
        StudentMessageActivity messages = open(StudentMessageActivity.class, new Intent());
        ListView list = (ListView) messages.findViewById(R.id.list_view_messages_student);
        // Checks for the adapter as well as the count, because the adapter is only set once the
        // reply arrives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The static counter NOT_SEEN_MESSAGES is set while the list loads, and one of the two
        // messages is unseen.
        assertEquals(1, Const.NOT_SEEN_MESSAGES);
        // Seen messages are drawn in this grey; the unseen one at position 0 must not be.
        int grey = messages.getResources().getColor(R.color.wallet_hint_foreground_holo_light);
        assertEquals("موعد المسابقة", row(list, 0).getText().toString());
        assertTrue(row(list, 0).getCurrentTextColor() != grey);
        assertEquals(grey, row(list, 1).getCurrentTextColor());

        // Opening message 0 starts QuestionResponseActivity with its subject and text.
        list.performItemClick(list.getChildAt(0), 0, 0);
        QuestionResponseActivity shown = open(QuestionResponseActivity.class, next(messages));
        assertEquals("موعد المسابقة", text(shown, R.id.question));
        assertTrue(text(shown, R.id.response).startsWith("باب التسجيل في مسابقة البيقونية"));
        Map<String, Object> message = backend.rows("messages").stream()
                .filter(m -> ((Number) m.get("id")).intValue() == 2).findFirst().get();
        // The map is the backend's own row, and its vue flag only turns to 1 after the
        // mark-as-seen call has reached the server, hence the wait.
        waitFor(() -> ((Number) message.get("vue")).intValue() == 1);
    }

    @Test
    public void bankShowsASubjectsAnsweredQuestionsAndStoresANewOneButNotAnEmptyOne() throws Exception {
        StudentActivity home = open(StudentActivity.class, login("student@norsaria.test", "student123"));
        home.findViewById(R.id.btn_bank).performClick();
        StudentMatieresActivity subjects = open(StudentMatieresActivity.class, next(home));
        ListView subjectList = (ListView) subjects.findViewById(R.id.list_view_student_question);
        // Six subjects are listed for this student; the first is picked.
        waitFor(() -> subjectList.getAdapter() != null && subjectList.getAdapter().getCount() == 6);
        subjectList.performItemClick(null, 0, 0);

        StudentAskQuestionActivity bank = open(StudentAskQuestionActivity.class, next(subjects));
        ListView list = (ListView) bank.findViewById(R.id.list_view_bank_questions);
        waitFor(() -> list.getAdapter().getCount() == 2);   // question 4 has no answer yet
        assertEquals("الفرق بين الكلام والكلمة", row(list, 0).getText().toString());
        list.performItemClick(null, 0, 0);
        QuestionResponseActivity shown = open(QuestionResponseActivity.class, next(bank));
        assertEquals("ما الفرق بين الكلام والكلمة؟", text(shown, R.id.question));
        assertTrue(text(shown, R.id.response).startsWith("الكلمة لفظ مفرد"));

        // Counting first lets the checks below find the new row at index before.
        int before = backend.rows("bankquestions").size();
        bank.findViewById(R.id.send_question).performClick();
        // An empty question is refused at once with a toast, and nothing is stored.
        assertEquals(bank.getString(R.string.empty_question), ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.text_question)).setText("ما حكم الاسم المبني؟");
        bank.findViewById(R.id.send_question).performClick();
        waitForToast(bank.getString(R.string.question_sent));
        assertEquals(before + 1, backend.rows("bankquestions").size());
        Map<String, Object> asked = backend.rows("bankquestions").get(before);
        assertEquals("ما حكم الاسم المبني؟", asked.get("question"));
        // The question is stored with the logged-in student's id 1 and the picked subject's id 1.
        assertEquals(1, ((Number) asked.get("user_id")).intValue());
        assertEquals(1, ((Number) asked.get("matiere_id")).intValue());
        // The input is cleared after a successful send.
        assertEquals("", text(bank, R.id.text_question));
    }
}
