/*
 * Lists the students of the signed-in teacher's group and opens a detail screen for the tapped
 * one. onCreate builds the custom action bar and progress dialog, binds GroupStudentAdapter to
 * listStudents, and sets a row click that starts GroupStudentDetailActivity. groupStudentsTask
 * then fetches the group with the session's user id and turns each entry's "User" object into a
 * GoldStudent before notifying the adapter. The row position indexes listStudents directly, so the
 * adapter and the click handler must share that list.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.GroupStudentAdapter;
import com.norsaria.model.GoldStudent;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The students of the teacher's group; a row opens the student's details, where he can be
 * contacted or removed from the group.
 */
public class GroupStudentActivity extends AppCompatActivity {

    private ListView listViewStudents;
    /**
     * Holds GoldStudent objects built from each entry's "User" object rather than raw JSON; row
     * positions index this list.
     */
    private ArrayList<GoldStudent> listStudents;
    private GroupStudentAdapter adapter;
    private SweetAlertDialog pDialog;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_student);
        session = new SessionManager(this);

        //Custom Action bar
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_group_student);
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
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        listViewStudents = (ListView) findViewById(R.id.list_view_group_student);
        listStudents = new ArrayList<>();
        adapter = new GroupStudentAdapter(this, listStudents);
        listViewStudents.setAdapter(adapter);
        listViewStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // No header views are added to the ListView, so the clicked position is also the
                // index in listStudents.
                GoldStudent student = listStudents.get(position);
                Intent i = new Intent(getApplicationContext(), GroupStudentDetailActivity.class);
                // The detail screen gets the student's id, the value "group" under "who", and a
                // flag to show its delete button; these key spellings, including
                // "show_detele_student_btn", must match what the detail screen reads.
                i.putExtra("user_id", student.getIdu());
                i.putExtra("who", "group");
                i.putExtra("show_detele_student_btn", true);
                startActivity(i);
            }
        });

        // The teacher id is the session's "idUser" and goes into the URL path.
        groupStudentsTask(session.getUserDetails().get("idUser"));
    }

    /**
     * POSTs with an empty body to the group-students path for idTeacher and appends the result to
     * listStudents without clearing it first.
     */
    public void groupStudentsTask(String idTeacher) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/groupstudents/" + idTeacher,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaStudents = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaStudents.length(); i++) {
                                // Each data entry wraps the student in a "User" object; an entry
                                // without it, or a user without "id" or "name", throws and ends
                                // the loop, and the adapter is not notified of rows added before
                                // the failure.
                                JSONObject user = jaStudents.getJSONObject(i).getJSONObject("User");
                                listStudents.add(new GoldStudent(user.getString("id"), user.getString("name"), ""));
                            }
                            // Hidden only when at least one student was added; otherwise the
                            // layout's visibility for the empty-state view stays.
                            if (listStudents.size() > 0)
                                findViewById(R.id.emptyNews).setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The request carries no form fields; everything the server needs is in the path.
                return new HashMap<String, String>();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "groupstudents");
    }
}
