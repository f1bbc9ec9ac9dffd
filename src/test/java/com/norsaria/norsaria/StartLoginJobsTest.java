/*
 * Covers the launcher MainActivity and LoginActivity. The tests check the launcher's action bar
 * title, its buttons, its group area hidden before login, and the screens its buttons start. They
 * also check that a good login stores the user, so that a later MainActivity shows the group area
 * and passes a session extra onward. The wrong-password test compares the toast with the message
 * the backend returns to a direct HTTP call, so it does not depend on the wording.
 */
package com.norsaria.norsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher, and logging in. */
public class StartLoginJobsTest extends ServerTestBase {

    @Test
    public void launcherShowsItsButtonsAndOpensLoginBeforeTheStudentArea() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title lives in the action bar's custom view, not in the activity layout.
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.titleActivity);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
        assertEquals(main.getString(R.string.title_activity_groupe), ((Button) main.findViewById(R.id.btn_groups)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_contact_director).getVisibility());
        // With no one logged in, the group area stays gone.
        assertEquals(View.GONE, main.findViewById(R.id.group_area).getVisibility());

        main.findViewById(R.id.btn_student).performClick();
        // Without a login, the student button leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.btn_groups).performClick();
        assertEquals(GroupeActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void goodCredentialsStoreTheUserAndOpenTheStudentArea() throws Exception {
        Intent student = login("student@norsaria.test", "student123");
        assertEquals(StudentActivity.class.getName(), student.getComponent().getClassName());
        // The session extra is JSON text holding a User key.
        assertTrue(student.getStringExtra("session").contains("\"User\""));

        // the stored user is the one the other screens see
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity shows the group area only because the user was stored, not passed
        // in an intent.
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_area).getVisibility());
        main.findViewById(R.id.btn_student).performClick();
        StudentActivity home = Robolectric.buildActivity(StudentActivity.class, next(main)).setup().get();
        home.findViewById(R.id.btn_levels).performClick();
        Intent levels = next(home);
        assertEquals(StudentLevelProgramsActivity.class.getName(), levels.getComponent().getClassName());
        // The session passed on to the levels screen includes the user's groupe_id.
        assertTrue(levels.getStringExtra("session").contains("\"groupe_id\""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        // Empty fields are refused at once, so the toast is already there without waiting.
        assertEquals(activity.getString(R.string.empty_login), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.email)).setText("student@norsaria.test");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        // Clears toasts so that waitFor below only sees the toast of the server's reply, not the
        // empty-fields one.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed login neither finishes the screen nor starts another.
        assertFalse(activity.isFinishing());
        assertNull(next(activity));
        assertEquals(backendMessage(), ShadowToast.getTextOfLatestToast());
    }

    /** What the backend answers a wrong password with. */
    private String backendMessage() throws Exception {
        // Posts a form-encoded wrong password straight to the backend's /Mobile/login path, with
        // the @ percent-encoded, and returns the message field of the JSON reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + "/Mobile/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("email=student%40norsaria.test&password=wrong".getBytes("UTF-8"));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("message");
    }
}
