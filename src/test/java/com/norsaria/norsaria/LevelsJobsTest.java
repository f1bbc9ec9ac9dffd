/*
 * Walks the level screens starting from the student home. levels() and subjects() open each screen
 * in turn and wait for the server's rows, and detail() waits until the matn area shows. states()
 * turns each subject row into the state it passes on plus its icon names. The tests cover the
 * supporting level's pdf texts, a subject's pdf buttons and single registration, levels opened
 * without a session, an error page, and how the backend's enrolment and exam rows decide each
 * subject's state and icons.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Levels, the supporting level's texts, a level's subjects and registering; the subject state rules. */
public class LevelsJobsTest extends ServerTestBase {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a fresh row, so its icons and
        // visibility reflect the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title_list_item)).getText().toString();
    }

    private static String icon(View row, int id) {
        // The drawable's source resource id is turned into its entry name, so tests compare names
        // such as matiere_ok_icon rather than ids.
        int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
        return row.getResources().getResourceEntryName(res);
    }

    /** The student's levels screen, opened from his home, once the server's levels are in. */
    private static StudentLevelProgramsActivity levels(Intent studentHome) throws InterruptedException {
        // The home screen is opened with the intent returned by login, so it carries that user's
        // session data.
        StudentActivity home = open(StudentActivity.class, studentHome);
        home.findViewById(R.id.btn_levels).performClick();
        StudentLevelProgramsActivity levels = open(StudentLevelProgramsActivity.class, next(home));
        ListView list = (ListView) levels.findViewById(R.id.list_view_level_student);
        // Four levels are served, with the supporting level at position 0 and the first level at
        // position 1.
        waitFor(() -> list.getAdapter().getCount() == 4);
        return levels;
    }

    /** The subjects of the level at that position of the levels list, once loaded. */
    private static StudentMatiereLevelActivity subjects(Intent studentHome, int level) throws InterruptedException {
        StudentLevelProgramsActivity levels = levels(studentHome);
        ((ListView) levels.findViewById(R.id.list_view_level_student)).performItemClick(null, level, 0);
        StudentMatiereLevelActivity subjects = open(StudentMatiereLevelActivity.class, next(levels));
        ListView list = (ListView) subjects.findViewById(R.id.list_view_matiere_level_student);
        // Each level these tests open is served with two subjects.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return subjects;
    }

    private static StudentDetailMatiereLevelActivity detail(StudentMatiereLevelActivity subjects, int position) throws InterruptedException {
        ((ListView) subjects.findViewById(R.id.list_view_matiere_level_student)).performItemClick(null, position, 0);
        StudentDetailMatiereLevelActivity detail = open(StudentDetailMatiereLevelActivity.class, next(subjects));
        // linearLayoutMatn becoming visible is taken as the sign that the subject's details have
        // loaded.
        waitFor(() -> detail.findViewById(R.id.linearLayoutMatn).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void supportingLevelComesFirstAndItsTextsOpenTheirPdfOtherLevelsTheirSubjects() throws Exception {
        StudentLevelProgramsActivity levels = levels(login("student@norsaria.test", "student123"));
        ListView list = (ListView) levels.findViewById(R.id.list_view_level_student);
        assertEquals("المستوى المساند", title(list, 0).trim());
        assertEquals("المستوى الأول", title(list, 1));

        // Position 0, the supporting level, opens its texts screen. A text's row opens the pdf
        // screen, which loads the file through a viewer url wrapping the file's address.
        list.performItemClick(null, 0, 0);
        Student_Moustwa_Mousanid_Activity texts = open(Student_Moustwa_Mousanid_Activity.class, next(levels));
        ListView rows = (ListView) texts.findViewById(R.id.list_view_mousanid);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("متن الأصول الثلاثة : محمد بن عبد الوهاب", title(rows, 0));
        rows.performItemClick(null, 1, 0);
        pdfActvity pdf = open(pdfActvity.class, next(texts));
        assertEquals("http://docs.google.com/viewer?url=http://files.example/files/mousanid/mousanid_2.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webview_pdf)).getLastLoadedUrl());

        // Any other level, here position 2, opens the subjects screen instead.
        list.performItemClick(null, 2, 0);
        assertEquals(StudentMatiereLevelActivity.class.getName(), next(levels).getComponent().getClassName());
    }

    @Test
    public void aSubjectShowsItsDetailsAndPdfsAndRegistersOnlyOnce() throws Exception {
        StudentMatiereLevelActivity subjects = subjects(login("student@norsaria.test", "student123"), 1);
        StudentDetailMatiereLevelActivity detail = detail(subjects, 0);
        assertEquals("المؤلف:  ابن آجروم الصنهاجي.", ((TextView) detail.findViewById(R.id.lecon_explication)).getText().toString());
        // buttons[i] and folders[i] pair up, so each pdf button opens 1.pdf from its own folder.
        // For example, btn_char7 must give .../files/avatarsepdf/1.pdf.
        int[] buttons = {R.id.btn_matn, R.id.btn_char7, R.id.btn_manhajiye};
        String[] folders = {"avatarspdf", "avatarsepdf", "avatarseepdf"};
        for (int i = 0; i < 3; i++) {
            detail.findViewById(buttons[i]).performClick();
            Intent pdf = next(detail);
            assertEquals(pdfActvity.class.getName(), pdf.getComponent().getClassName());
            assertEquals("http://docs.google.com/viewer?url=http://files.example/files/" + folders[i] + "/1.pdf", pdf.getStringExtra("pdf"));
        }

        // Registering must finish the detail screen and leave exactly one enrolment for user 1:
        // subject 1, flagged current, which reads as "1 1".
        detail.findViewById(R.id.btn_test).performClick();
        waitFor(detail::isFinishing);
        List<Map<String, Object>> mine = studentsEnrolments();
        assertEquals(1, mine.size());
        assertEquals("1 1", mine.get(0).get("matiere_id") + " " + mine.get(0).get("current"));

        // back on the list, another subject: the server refuses a second current matn
        StudentDetailMatiereLevelActivity second = detail(subjects, 1);
        second.findViewById(R.id.btn_test).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The expected text is not written into the test. refusal() asks the server the same
        // question directly, and the toast must match its message while the screen stays open and
        // no enrolment is added.
        assertEquals(refusal("user_id=1&matiere_id=2"), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        assertEquals(1, studentsEnrolments().size());
    }

    @Test
    public void levelsOpenedWithoutASessionSendNoGroup() throws Exception {
        // Opened with an empty intent and no login, the screen still loads, and the supporting
        // level passes group_id "0".
        StudentLevelProgramsActivity levels = open(StudentLevelProgramsActivity.class, new Intent());
        ListView list = (ListView) levels.findViewById(R.id.list_view_level_student);
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0);
        assertEquals("0", next(levels).getStringExtra("group_id"));
    }

    @Test
    public void anErrorPageInsteadOfASubjectClosesTheDialogAndSaysSo() throws Exception {
        StudentMatiereLevelActivity subjects = subjects(login("student@norsaria.test", "student123"), 1);
        // The error page is switched on after the subjects have loaded, so only the detail
        // screen's request meets it.
        serverAnswersAnErrorPage();
        ((ListView) subjects.findViewById(R.id.list_view_matiere_level_student)).performItemClick(null, 0, 0);
        StudentDetailMatiereLevelActivity detail = open(StudentDetailMatiereLevelActivity.class, next(subjects));
        waitForToast(detail.getString(R.string.internetError));
        assertFalse(dialogShowing());
    }

    /** The message the server gives a registration it refuses (asked again directly; a refusal changes nothing). */
    private String refusal(String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + "/Mobile/matiereInscrit").openConnection();
        // setDoOutput(true) makes the connection send the form as the request body. The reply is
        // read as UTF-8 JSON, and its message field is returned.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("message");
    }

    private List<Map<String, Object>> studentsEnrolments() {
        // String.valueOf lets the filter match user 1 whatever numeric type the row holds.
        return backend.rows("usermatieres").stream().filter(r -> "1".equals(String.valueOf(r.get("user_id")))).toList();
    }

    private void insert(String table, Object... colValue) {
        Map<String, Object> r = new HashMap<>();
        // Arguments alternate column name and value. For example, ("id", 100L, "user_id", 1L) adds
        // the row {id=100, user_id=1}.
        for (int i = 0; i < colValue.length; i += 2) r.put((String) colValue[i], colValue[i + 1]);
        backend.rows(table).add(r);
    }

    /** Per subject row: the state handed to the detail screen, the row's icon, and the fail mark when shown. */
    private static List<String> states(StudentMatiereLevelActivity subjects) {
        ListView list = (ListView) subjects.findViewById(R.id.list_view_matiere_level_student);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // Clicking the row starts the detail intent, and next() reads it back, so the etat
            // extra is the state the list chose for that row.
            list.performItemClick(null, i, 0);
            // The indicator's name is appended only when it is visible, giving entries such as
            // "reinscription matiere_register_icon fail".
            boolean fail = row.findViewById(R.id.icon_indicator).getVisibility() == View.VISIBLE;
            out.add(next(subjects).getStringExtra("etat") + " " + icon(row, R.id.icon_left_list_item)
                    + (fail ? " " + icon(row, R.id.icon_indicator) : ""));
        }
        return out;
    }

    @Test
    public void aSubjectsStateAndIconsFollowTheServersFlags() throws Exception {
        // the student studies subject 1, failed subject 2's exam; level 2's subjects he never took
        insert("usermatieres", "id", 100L, "user_id", 1L, "matiere_id", 1L, "current", 1L);
        // Subject 2 is a past enrolment (current 0) with an exam note of 5. The expectation below
        // reads this as a failed subject: reinscription, the register icon and the fail mark.
        insert("usermatieres", "id", 101L, "user_id", 1L, "matiere_id", 2L, "current", 0L);
        insert("userexamains", "id", 100L, "user_id", 1L, "usermatiere_id", 101L, "matiere_id", 2L, "note", 5L);
        Intent student = login("student@norsaria.test", "student123");
        assertEquals(List.of("encour matiere_income_icon", "reinscription matiere_register_icon fail"), states(subjects(student, 1)));
        // The student has no rows for level 2's subjects, so both read premiere with the register
        // icon.
        assertEquals(List.of("premiere matiere_register_icon", "premiere matiere_register_icon"), states(subjects(student, 2)));

        // the seeded group member retakes subject 1 after failing it, passed subject 3; untaken ones show the group arrow
        Intent member = login("youssef@norsaria.test", "student123");
        assertEquals(List.of("reinscription matiere_income_icon fail", "premiere arow_list_icon"), states(subjects(member, 1)));
        // A passed subject reads finie with matiere_ok_icon and no fail mark.
        assertEquals(List.of("finie matiere_ok_icon", "premiere arow_list_icon"), states(subjects(member, 2)));
    }

    @Test
    public void aGroupStudentsEnrolmentsShowTheArrowAndTheirRetakeCount() throws Exception {
        // Opened with who=group for user 2, the card must list three enrolments. The third title
        // appends its retake count, "(2)", and the row shows the arrow icon.
        Intent intent = new Intent().putExtra("user_id", "2").putExtra("who", "group");
        GroupStudentDetailActivity card = open(GroupStudentDetailActivity.class, intent);
        ListView list = (ListView) card.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("متن الآجرومية", title(list, 0));
        assertEquals("متن الآجرومية (2)", title(list, 2));
        assertEquals("arow_list_icon", icon(row(list, 2), R.id.icon_left_list_item));
    }
}
