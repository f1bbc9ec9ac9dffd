/*
 * Tests the teacher's group subjects screen and what it leads to: starting and ending a subject,
 * discussions with comments, and students' marks. Its static helpers are shared with
 * TeacherStudentsJobsTest. fromMain logs in as the teacher and follows a MainActivity button, open
 * builds a screen and waits until a list has an exact row count, and confirm and prompt press the
 * dialog a click raised. Screens that finish after a change are reopened from the intent they
 * started, and the backend rows are checked for the stored change.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's group subjects, their discussions and results. */
public class TeacherGroupJobsTest extends ServerTestBase {
    static final int SUBJECTS = R.id.list_view_group_matieres;

    /**
     * Builds the row through the adapter with no recycled view, so any position can be read.
     */
    static View row(Activity a, int list, int position) {
        ListView l = (ListView) a.findViewById(list);
        return l.getAdapter().getView(position, null, l);
    }

    /** Clicks a view of a list row. */
    static void click(Activity a, int list, int position, int view) {
        // Works for buttons whose listener the adapter sets while building the row.
        row(a, list, position).findViewById(view).performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The count must match exactly: a list that reaches more rows than expected times out instead.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent, int list, int count) throws InterruptedException {
        return count(Robolectric.buildActivity(screen, intent).setup().get(), list, count);
    }

    static <T extends Activity> T count(T a, int list, int count) throws InterruptedException {
        // The adapter must already be set after setup, or this throws instead of waiting.
        waitFor(() -> ((ListView) a.findViewById(list)).getAdapter().getCount() == count);
        return a;
    }

    /** Logged in as the teacher, MainActivity's group button opens its screen. */
    static <T extends Activity> T fromMain(ServerTestBase test, int button, Class<T> screen, int list, int count) throws InterruptedException {
        // Logging in stores the teacher, so a fresh MainActivity offers the group buttons.
        test.login("teacher@norsaria.test", "teacher123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return open(screen, next(main), list, count);
    }

    static void confirm() {
        // Presses the confirm button of the SweetAlert dialog that the last click opened.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static void prompt(String title) {
        // The prompt is a support-library AlertDialog holding the title field; the positive button
        // submits it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.title_discussion)).setText(title);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    GroupMatieresActivity subjects() throws InterruptedException {
        // The teacher's group has two subjects.
        return fromMain(this, R.id.btn_group_matieres, GroupMatieresActivity.class, SUBJECTS, 2);
    }

    @Test
    public void studyIsStartedAndEndedAfterConfirming() throws Exception {
        GroupMatieresActivity a = subjects();
        // Subject 0 shows no start box, while subject 1 is started here.
        assertEquals(View.GONE, row(a, SUBJECTS, 0).findViewById(R.id.start_box).getVisibility());
        click(a, SUBJECTS, 1, R.id.start_btn);
        confirm();
        // The screen finishes after the call and starts itself again; that intent is opened as b.
        waitFor(a::isFinishing);
        // The second groupematieres row now holds started 1.
        assertEquals(1L, backend.rows("groupematieres").get(1).get("started"));
        GroupMatieresActivity b = open(GroupMatieresActivity.class, next(a), SUBJECTS, 2);
        assertEquals(View.GONE, row(b, SUBJECTS, 1).findViewById(R.id.start_box).getVisibility());
        click(b, SUBJECTS, 0, R.id.end_btn);
        confirm();
        waitFor(b::isFinishing);
        // After ending, subject 0 shows the finished label and no end box.
        View ended = row(open(GroupMatieresActivity.class, next(b), SUBJECTS, 2), SUBJECTS, 0);
        assertEquals(View.VISIBLE, ended.findViewById(R.id.finished_label).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.end_box).getVisibility());
    }

    @Test
    public void discussionsAreAddedRenamedAndTakeComments() throws Exception {
        GroupMatieresActivity a = subjects();
        click(a, SUBJECTS, 0, R.id.discussion_btn);
        int list = R.id.list_view_discussions, comments = R.id.list_view_comments;
        // Subject 0 has one discussion; adding one raises the count to 2, with the new title at
        // position 1.
        DiscussionGroupActivity d = open(DiscussionGroupActivity.class, next(a), list, 1);
        d.findViewById(R.id.add_discussion_btn).performClick();
        prompt("إعراب الأسماء الخمسة");
        assertEquals("إعراب الأسماء الخمسة", text(row(count(d, list, 2), list, 1), R.id.title_list_item));

        click(d, list, 0, R.id.title_list_item);
        // The discussion has two comments; sending one raises that to three and stores it as the
        // third comments row.
        DiscussionResumeActivity r = open(DiscussionResumeActivity.class, next(d), comments, 2);
        assertEquals("يوسف الأمين", text(row(r, comments, 1), R.id.user_name));
        ((EditText) r.findViewById(R.id.comment_text)).setText("الاسم: محمد");
        r.findViewById(R.id.send_comment).performClick();
        count(r, comments, 3);
        assertEquals("الاسم: محمد", backend.rows("comments").get(2).get("comment"));

        // Renaming uses the same prompt; an empty title is refused with a toast and the screen
        // stays open.
        click(d, list, 1, R.id.edit_discussion_btn);
        prompt("");
        waitForToast("رجاءا أدخل عنوان المناقشة");
        click(d, list, 1, R.id.edit_discussion_btn);
        prompt("الأسماء الخمسة");
        // A valid rename finishes the screen and updates the second discussions row.
        waitFor(d::isFinishing);
        assertEquals("الأسماء الخمسة", backend.rows("discussions").get(1).get("title"));
    }

    @Test
    public void resultsShowEachStudentsMeanAndFinalMarks() throws Exception {
        GroupMatieresActivity a = subjects();
        click(a, SUBJECTS, 0, R.id.title_list_item);
        int list = R.id.list_view_gold_student;
        GroupStudentsListActivity s = open(GroupStudentsListActivity.class, next(a), list, 1);
        View student = row(s, list, 0);
        assertEquals("يوسف الأمين", text(student, R.id.title_list_item));
        assertEquals("10.17/20", text(student, R.id.moy));
        ((ListView) s.findViewById(list)).performItemClick(student, 0, 0);
        // The details list has two rows, and the first gives the matn's mark in the same form as
        // the mean.
        Talab_thahabi_details t = open(Talab_thahabi_details.class, next(s), R.id.list_view_detail_taleb_thahabi, 2);
        assertEquals("متن الآجرومية : 10.17/20", text(row(t, R.id.list_view_detail_taleb_thahabi, 0), R.id.title_list_item));
    }
}
