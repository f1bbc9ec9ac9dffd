/*
 * Checks the subject exam and the research topic flow that start from the current matn screen,
 * reusing MatnJobsTest's matn, open and click helpers. An exam is taken once and refused on a
 * second try. A research topic is picked, then its text is edited and refused while empty. A
 * research that has been marked cannot be opened for editing.
 */
package com.norsaria.norsaria;

import static com.norsaria.norsaria.MatnJobsTest.click;
import static com.norsaria.norsaria.MatnJobsTest.matn;
import static com.norsaria.norsaria.MatnJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The subject's exam, and the research. */
public class ExamResearchJobsTest extends ServerTestBase {

    /** The current matn once its research state is known (its check hides the progress dialog). */
    private static StudentMatnActivity matnWithResearch(int lessons) throws InterruptedException {
        StudentMatnActivity a = matn(lessons);
        // The research check's reply hides the progress dialog, so waiting for the dialog's decor
        // view to stop being visible means btn_add_serach acts on a known research state.
        waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility() != View.VISIBLE);
        return a;
    }

    @Test
    public void examOnceAllHomeworkIsDoneThenASecondTryIsDone() throws Exception {
        login("khadija@norsaria.test", "student123");
        StudentMatnActivity matn = matn(2);
        matn.findViewById(R.id.btn_test).performClick();
        StudentExamsActivity exam = open(StudentExamsActivity.class, next(matn));
        LinearLayout questions = (LinearLayout) exam.findViewById(R.id.questions_container);
        waitFor(() -> questions.getChildCount() == 3);
        for (int q = 0; q < 3; q++)   // right options of questions 33, 34, 35: first, second, third
            ((RadioGroup) questions.getChildAt(q).findViewById(R.id.options)).getChildAt(q).performClick();
        exam.findViewById(R.id.btn_send).performClick();
        // The mark toast is awaited before isFinishing is checked. The stored userexamains row
        // must point at the student's usermatiere 5.
        waitForToast("علامتك : 20 / 20");
        assertTrue(exam.isFinishing());
        assertTrue(backend.rows("userexamains").stream().anyMatch(r -> r.get("usermatiere_id").equals(5L)));

        // Pressing the test button on a reopened matn only toasts the already-done message and
        // starts no screen, so next() returns null.
        StudentMatnActivity again = matn(2);
        again.findViewById(R.id.btn_test).performClick();
        assertEquals("لقد انجزت إختبار هذه المادة", ShadowToast.getTextOfLatestToast());
        assertNull(next(again));
    }

    @Test
    public void researchTopicIsChosenThenItsTextSavedButNotEmpty() throws Exception {
        login("salem@norsaria.test", "student123");
        StudentMatnActivity matn = matnWithResearch(3);
        matn.findViewById(R.id.btn_add_serach).performClick();
        List_Search_Activity topics = open(List_Search_Activity.class, next(matn));
        ListView list = (ListView) topics.findViewById(R.id.list_view_sujets);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Choosing the second topic must store a researchstudent row at index 2, for usermatiere 4
        // with sujet 2, and then close the topic list.
        click(topics, R.id.list_view_sujets, 1);
        waitFor(topics::isFinishing);
        // The row map is kept and read again after saving, because the backend updates that same
        // map in place.
        Map<String, Object> research = backend.rows("researchstudent").get(2);
        assertEquals(4L, research.get("usermatiere_id"));
        assertEquals(2L, research.get("sujet_id"));

        // Once a topic is chosen, the same button opens the edit screen and passes the topic's
        // text as sujet_txt.
        StudentMatnActivity back = matnWithResearch(3);
        back.findViewById(R.id.btn_add_serach).performClick();
        Intent editIntent = next(back);
        assertEquals("الفرق بين الإعراب والبناء مع الأمثلة", editIntent.getStringExtra("sujet_txt"));
        Update_Detail_Sujet_Activity edit = open(Update_Detail_Sujet_Activity.class, editIntent);
        EditText text = (EditText) edit.findViewById(R.id.resume);
        edit.findViewById(R.id.btn_test).performClick();
        // Sending an empty text must set the empty-research error on the field. The second send,
        // with text, waits for the success toast.
        assertEquals(edit.getString(R.string.error_empty_recherche), text.getError().toString());
        text.setText("الإعراب تغير آخر الكلمة والبناء لزومها حالة واحدة.");
        edit.findViewById(R.id.btn_test).performClick();
        waitForToast(edit.getString(R.string.save_recherche_succes));
        assertEquals("الإعراب تغير آخر الكلمة والبناء لزومها حالة واحدة.", research.get("recherche"));
    }

    @Test
    public void markedResearchCanNoLongerBeEdited() throws Exception {
        login("khadija@norsaria.test", "student123");
        StudentMatnActivity matn = matnWithResearch(2);
        matn.findViewById(R.id.btn_add_serach).performClick();
        // A research that has been marked makes the button only toast the refusal, and no screen
        // is started.
        assertEquals("لا يمكن تعديل البحث بعد تقييمه", ShadowToast.getTextOfLatestToast());
        assertNull(next(matn));
    }
}
