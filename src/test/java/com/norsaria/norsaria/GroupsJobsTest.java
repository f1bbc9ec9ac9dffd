/*
 * Exercises the groups list, a group's subjects, the join dialog and the two contact forms against
 * the test backend. groups() opens the list and waits for its header plus two groups. headerDialog
 * clicks the header's button and takes the newest dialog fragment. join chains the two and waits
 * for the toast of a given string resource, so each join starts from a fresh screen. studentsRow
 * finds user 1's row in a table, keyed by id for users and by user_id elsewhere.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The groups and their subjects, joining a group, contacting the school and the director. */
public class GroupsJobsTest extends ServerTestBase {

    private static String row(ListView list, int position) {
        // The row view is built straight from the adapter with no recycled view, so it works even
        // if the list was never laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title_list_item)).getText().toString();
    }

    /** The seeded student's (id 1) row of that table, or null. */
    private Map<String, Object> studentsRow(String table) {
        for (Map<String, Object> r : backend.rows(table))
            if (String.valueOf(r.get(table.equals("users") ? "id" : "user_id")).equals("1")) return r;
        return null;
    }

    /** Opens the groups screen and waits for its two groups (under the header). */
    private GroupeActivity groups() throws InterruptedException {
        GroupeActivity groups = Robolectric.buildActivity(GroupeActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.list_view_groupe);
        // A count of three is the header row at position 0 plus two groups, which is why group
        // rows start at position 1.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return groups;
    }

    /** Clicks the header button and answers the rey dialog it opens with its positive action. */
    private static Dialog headerDialog(GroupeActivity groups) throws InterruptedException {
        ListView list = (ListView) groups.findViewById(R.id.list_view_groupe);
        android.view.View button = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_groups);
        assertEquals(android.view.View.VISIBLE, button.getVisibility());
        button.performClick();
        waitFor(() -> groups.getSupportFragmentManager().getFragments() != null); // null until one is added
        List<Fragment> shown = groups.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the dialog the click just opened.
        return (Dialog) ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
    }

    /** Types the group id in a freshly opened groups screen's dialog and waits for the reply's message. */
    private void join(String groupId, int message) throws InterruptedException {
        GroupeActivity groups = groups();
        Dialog dialog = headerDialog(groups);
        ((EditText) dialog.findViewById(R.id.text_content)).setText(groupId);
        // Resetting toasts keeps waitForToast from matching the message of an earlier join.
        ShadowToast.reset();
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        waitForToast(groups.getString(message));
    }

    @Test
    public void groupsComeFromTheServerAndARowShowsTheGroupsSubjectsAndStates() throws Exception {
        GroupeActivity groups = groups();
        ListView list = (ListView) groups.findViewById(R.id.list_view_groupe);
        assertEquals("حلقة الإمام مالك", row(list, 1));

        list.performItemClick(null, 1, 0);
        Intent detail = next(groups);
        assertEquals("1", detail.getStringExtra("level"));
        DetailGroupActivity subjects = Robolectric.buildActivity(DetailGroupActivity.class, detail).setup().get();
        ListView rows = (ListView) subjects.findViewById(R.id.list_view_detail_group);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("متن الآجرومية جارية", row(rows, 0));
        assertEquals("الأربعون النووية لم تبدأ", row(rows, 1));
    }

    @Test
    public void joiningSendsTheTypedGroupAndEachReplyShowsItsMessage() throws Exception {
        login("student@norsaria.test", "student123");
        // Each join relies on the backend state left by the previous one. Unknown group 99 gives
        // the error message, group 2 stores a groupeinscriptions request, and asking again reports
        // the pending request.
        join("99", R.string.internetError_incription);
        join("2", R.string.succes_message_inscription);
        Map<String, Object> request = studentsRow("groupeinscriptions");
        assertEquals(2L, ((Number) request.get("groupe_id")).longValue());
        login("student@norsaria.test", "student123"); // the session took the requested group: log in anew
        join("2", R.string.you_have_query_sended);

        // With the request removed and a current usermatieres row added, joining is refused
        // because of the current matn. With that row removed and the user's groupe_id set to 2, it
        // is refused because the user is already in the group.
        backend.rows("groupeinscriptions").remove(request);
        Map<String, Object> current = new HashMap<>();
        current.put("id", 100L); current.put("user_id", 1L); current.put("matiere_id", 2L); current.put("current", 1L);
        backend.rows("usermatieres").add(current);
        join("2", R.string.you_have_maten_haly);
        backend.rows("usermatieres").remove(current);
        studentsRow("users").put("groupe_id", 2L);
        join("2", R.string.you_have_current_group);
    }

    @Test
    public void withoutLoginTheJoinButtonOffersTheLoginScreen() throws Exception {
        GroupeActivity groups = groups();
        // Without a session, confirming the dialog must start the login screen and finish the
        // groups screen.
        headerDialog(groups).findViewById(Dialog.ACTION_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(groups).getComponent().getClassName());
        assertTrue(groups.isFinishing());
    }

    private void contact(Activity screen, String to) throws InterruptedException {
        // With both fields empty, only a toast is shown. With just a title, no contacts row may
        // appear for user 1.
        screen.findViewById(R.id.send_msg).performClick();
        assertEquals("يجب عليك إدخال جميع البيانات", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.titre_msg)).setText("سؤال");
        screen.findViewById(R.id.send_msg).performClick();
        assertNull(studentsRow("contacts"));

        ((EditText) screen.findViewById(R.id.resume)).setText("متى يبدأ المستوى الثاني؟");
        screen.findViewById(R.id.send_msg).performClick();
        waitFor(screen::isFinishing);
        // A complete message must be stored with the recipient the screen is meant for, and the
        // body as typed.
        Map<String, Object> stored = studentsRow("contacts");
        assertEquals(to, stored.get("to"));
        assertEquals("متى يبدأ المستوى الثاني؟", stored.get("description"));
        // Removing the stored row lets the next contact call's assertNull hold again.
        backend.rows("contacts").remove(stored);
    }

    @Test
    public void messagesToTheSchoolAndTheDirectorAreStoredAndEmptyFieldsRefused() throws Exception {
        login("student@norsaria.test", "student123");
        // The school form and the director form are checked the same way and differ only in the
        // stored recipient.
        contact(Robolectric.buildActivity(StudentContactUsActivity.class).setup().get(), "school");
        contact(Robolectric.buildActivity(TawasolMoudir.class).setup().get(), "director");
    }
}
