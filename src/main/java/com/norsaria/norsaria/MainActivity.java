/*
 * The home screen. Each navigation button opens its screen, and the group area is shown only while
 * a user is logged in. onCreate builds the custom action bar with the back and home icons hidden
 * and wires the buttons through open. The student button goes to StudentActivity or LoginActivity
 * depending on the stored session. onResume checks that session again each time the screen comes
 * back to the front.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.utilities.SessionManager;

/**
 * Launcher and home: the groups, the student area, contact, and the teacher's group area once
 * logged in.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate, before any click listener or onResume can read it.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);

        //Custom Action bar
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(R.string.app_name);
        // INVISIBLE rather than GONE keeps the icons' space in the layout, so the title does not
        // shift.
        v.findViewById(R.id.back_icon).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.home_icon).setVisibility(View.INVISIBLE);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();

        open(R.id.btn_groups, GroupeActivity.class);
        open(R.id.btn_contact_us, StudentContactUsActivity.class);
        open(R.id.btn_contact_director, TawasolMoudir.class);
        open(R.id.btn_group_matieres, GroupMatieresActivity.class);
        open(R.id.btn_group_inscriptions, GroupInscriptionActivity.class);
        open(R.id.btn_group_students, GroupStudentActivity.class);

        Button btn_student = (Button) findViewById(R.id.btn_student);
        btn_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, so a login made after this screen opened is taken into
                // account.
                if (session.isLoggedIn())
                    startActivity(new Intent(getApplicationContext(), StudentActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
    }

    /**
     * The teacher's group area needs a logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the screen returns, for example after coming back
        // from the login and student screens. That is how the area appears once a login has been
        // stored.
        findViewById(R.id.group_area).setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the given screen with no extras, so screens opened from here get no "session" data.
     */
    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }
}
