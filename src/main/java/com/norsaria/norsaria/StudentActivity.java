/*
 * The student's home screen, which opens the student's sub-screens. onCreate first settles
 * sessionUser, then builds the action bar and shows the stored user name. Each button is wired
 * through open, which attaches sessionUser to the launch, so every sub-screen gets the same user
 * whichever way this screen was started.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.utilities.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's home: levels, current matn, messages, question bank and competition. The
 * "session" JSON ({"User":{id,name,groupe_id}}) comes from login, or is built from the stored
 * session, and is handed on to the screens that read it.
 */
public class StudentActivity extends AppCompatActivity {

    /**
     * JSON text of the form {"User":{...}}. The opened screens parse it, for example to get the
     * user id.
     */
    String sessionUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);

        sessionUser = getIntent().getStringExtra("session");
        // Read even when the extra is present, because the name label below always comes from the
        // stored details.
        HashMap<String, String> user = new SessionManager(this).getUserDetails();
        if (sessionUser == null || sessionUser.isEmpty()) {
            try {
                JSONObject u = new JSONObject();
                // The stored keys idUser and group_id are mapped to id and groupe_id, the names
                // used in the login reply. Consumers therefore read one format whether the session
                // came from login or from storage.
                u.put("id", user.get("idUser"));
                u.put("name", user.get("name"));
                u.put("groupe_id", user.get("group_id"));
                sessionUser = new JSONObject().put("User", u).toString();
            } catch (JSONException e) {
                // If building the JSON fails, sessionUser keeps the null or empty value from the
                // intent, and the opened screens receive that value.
                e.printStackTrace();
            }
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_student);
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the home screen on top; this screen stays in the back stack.
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        ((TextView) findViewById(R.id.student_name)).setText(user.get("name"));
        open(R.id.btn_levels, StudentLevelProgramsActivity.class);
        open(R.id.btn_matn, StudentMatnActivity.class);
        open(R.id.btn_messages, StudentMessageActivity.class);
        open(R.id.btn_bank, StudentMatieresActivity.class);
        open(R.id.btn_competition, CompetitionActivity.class);
    }

    /**
     * Reads sessionUser at click time, by which point onCreate has already settled it.
     */
    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), screen);
                i.putExtra("session", sessionUser);
                startActivity(i);
            }
        });
    }
}
