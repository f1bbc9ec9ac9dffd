package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Jobs 15 to 17: the teacher's group subjects, their discussions and results. */
public class TeacherGroupJobsTest extends ServerTestBase {

    static View row(Activity a, int list, int position) {
        ListView l = (ListView) a.findViewById(list);
        return l.getAdapter().getView(position, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent, int list, int count) throws InterruptedException {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> ((ListView) a.findViewById(list)).getAdapter().getCount() == count);
        return a;
    }

    /** Logged in as the teacher, MainActivity's group button opens its screen. */
    <T extends Activity> T fromMain(int button, Class<T> screen, int list, int count) throws InterruptedException {
        login("teacher@norsaria.test", "teacher123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return open(screen, next(main), list, count);
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static void prompt(String title) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.title_discussion)).setText(title);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void job15_startAndEndStudying() throws Exception {
        int list = R.id.list_view_group_matieres;
        GroupMatieresActivity a = fromMain(R.id.btn_group_matieres, GroupMatieresActivity.class, list, 2);
        assertEquals(View.GONE, row(a, list, 0).findViewById(R.id.start_box).getVisibility());
        row(a, list, 1).findViewById(R.id.start_btn).performClick();
        confirm();
        waitFor(a::isFinishing);
        assertEquals(1L, backend.rows("groupematieres").get(1).get("started"));
        GroupMatieresActivity b = open(GroupMatieresActivity.class, next(a), list, 2);
        assertEquals(View.GONE, row(b, list, 1).findViewById(R.id.start_box).getVisibility());
        row(b, list, 0).findViewById(R.id.end_btn).performClick();
        confirm();
        waitFor(b::isFinishing);
        View ended = row(open(GroupMatieresActivity.class, next(b), list, 2), list, 0);
        assertEquals(View.VISIBLE, ended.findViewById(R.id.finished_label).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.end_box).getVisibility());
    }

    @Test
    public void job16_discussionsAndComments() throws Exception {
        GroupMatieresActivity a = fromMain(R.id.btn_group_matieres, GroupMatieresActivity.class, R.id.list_view_group_matieres, 2);
        row(a, R.id.list_view_group_matieres, 0).findViewById(R.id.discussion_btn).performClick();
        int list = R.id.list_view_discussions;
        DiscussionGroupActivity d = open(DiscussionGroupActivity.class, next(a), list, 1);
        d.findViewById(R.id.add_discussion_btn).performClick();
        prompt("إعراب الأسماء الخمسة");
        waitFor(() -> ((ListView) d.findViewById(list)).getAdapter().getCount() == 2);
        assertEquals("إعراب الأسماء الخمسة", text(row(d, list, 1), R.id.title_list_item));

        row(d, list, 0).findViewById(R.id.title_list_item).performClick();
        DiscussionResumeActivity r = open(DiscussionResumeActivity.class, next(d), R.id.list_view_comments, 2);
        assertEquals("يوسف الأمين", text(row(r, R.id.list_view_comments, 1), R.id.user_name));
        ((EditText) r.findViewById(R.id.comment_text)).setText("الاسم: محمد");
        r.findViewById(R.id.send_comment).performClick();
        waitFor(() -> ((ListView) r.findViewById(R.id.list_view_comments)).getAdapter().getCount() == 3);
        assertEquals("الاسم: محمد", backend.rows("comments").get(2).get("comment"));

        row(d, list, 1).findViewById(R.id.edit_discussion_btn).performClick();
        prompt("");
        waitForToast("رجاءا أدخل عنوان المناقشة");
        row(d, list, 1).findViewById(R.id.edit_discussion_btn).performClick();
        prompt("الأسماء الخمسة");
        waitFor(d::isFinishing);
        assertEquals("الأسماء الخمسة", backend.rows("discussions").get(1).get("title"));
    }

    @Test
    public void job17_resultsAndFinalMarks() throws Exception {
        GroupMatieresActivity a = fromMain(R.id.btn_group_matieres, GroupMatieresActivity.class, R.id.list_view_group_matieres, 2);
        row(a, R.id.list_view_group_matieres, 0).findViewById(R.id.title_list_item).performClick();
        GroupStudentsListActivity s = open(GroupStudentsListActivity.class, next(a), R.id.list_view_gold_student, 1);
        View student = row(s, R.id.list_view_gold_student, 0);
        assertEquals("يوسف الأمين", text(student, R.id.title_list_item));
        assertEquals("10.17/20", text(student, R.id.moy));
        ListView l = (ListView) s.findViewById(R.id.list_view_gold_student);
        l.performItemClick(student, 0, 0);
        Talab_thahabi_details t = open(Talab_thahabi_details.class, next(s), R.id.list_view_detail_taleb_thahabi, 2);
        assertEquals("متن الآجرومية : 10.16/20", text(row(t, R.id.list_view_detail_taleb_thahabi, 0), R.id.title_list_item));
    }
}
