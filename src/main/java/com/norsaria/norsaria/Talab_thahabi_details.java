/*
 * Shows one student's subject grades. The activity reads the student id and name from its
 * launching intent and puts the name in a custom action bar. It binds an initially empty
 * GoldStudent list to a ListView through GoldStudentDetailsAdapter, then calls goldStudentTask.
 * That method posts to the grades endpoint with the id appended to the path, and its Volley
 * callback fills the shared list, notifies the adapter and hides the empty-state view when rows
 * arrived. A non-cancelable progress dialog covers the request; the callbacks hide it and
 * onDestroy dismisses it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.GoldStudentDetailsAdapter;
import com.norsaria.model.GoldStudent;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talab_thahabi_details extends AppCompatActivity {
    SessionManager session;
    String idUser;
    /**
     * Backing list shared with the adapter; the response handler appends to it in place, so the
     * adapter must be notified after each batch rather than given a new list.
     */
    ArrayList<GoldStudent> listGoldStudent;
    ListView listViewGoldStudent;
    GoldStudentDetailsAdapter adapterGoldStudent;
    SweetAlertDialog pDialog;
    /**
     * Both come from the launching intent: id_talab is appended to the request path and name_talab
     * becomes the action bar title.
     */
    String id_talab,name_talab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talab_thahabi_details);

        session = new SessionManager(this);

        Intent i = getIntent();
        // Without extras both fields stay null, yet they are still used for the title and the
        // request path below.
        if (i.getExtras() != null) {
            try {
                id_talab = i.getStringExtra("id_talab");
                name_talab = i.getStringExtra("name_talab");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //  Action bar design
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) view.findViewById(R.id.titleActivity);
        titleActivity.setText(name_talab);

        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // After setCustomView the custom view sits inside the support Toolbar; zeroing its content
        // insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();

        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        home_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        // Built once and reused by every request; setCancelable(false) stops the back key from
        // closing it while the request runs.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);
        listViewGoldStudent = (ListView) findViewById(R.id.list_view_detail_taleb_thahabi);
        listGoldStudent = new ArrayList<>();
        adapterGoldStudent = new GoldStudentDetailsAdapter(this, listGoldStudent);
        listViewGoldStudent.setAdapter(adapterGoldStudent);
        // Called last so the list, adapter and dialog it uses already exist.
        goldStudentTask();
    }

    @Override
    protected void onDestroy() {
        // The callbacks only hide the dialog, so dismissing it here removes its window before the
        // activity goes away.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void goldStudentTask() {
        pDialog.show();
        // The id travels in the path; the POST body is empty because getParams returns an empty
        // map.
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://school-api.example/Mobile/getMattersnoteByUser/"
                        + id_talab, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a JSON array whose items each hold a Userexamain object with id,
                    // matiereName and notefinal strings.
                    JSONArray jaGoldStudent = new JSONArray(response);
                    for (int i = 0; i < jaGoldStudent.length(); i++) {
                        JSONObject user = jaGoldStudent.getJSONObject(i).getJSONObject("Userexamain");
                        String note = user.getString("notefinal");
                        // Grades are cut to five characters and shown out of 20: notefinal 14.256
                        // becomes 14.25/20, while 9.5 stays 9.5/20.
                        if (note.length() > 5)
                            note = note.substring(0, 5);

                        listGoldStudent.add(new GoldStudent(user
                                .getString("id"), user.getString("matiereName")
                                ,  note+"/20"));
                    }
                    // With no rows the empty-state view keeps the visibility given in the layout.
                    if (listGoldStudent.size() > 0)
                        findViewById(R.id.emptyNews).setVisibility(View.GONE);
                    adapterGoldStudent.notifyDataSetChanged();
                    pDialog.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pDialog.hide();
                // Network or server failures show the internetError string.
                Toast.makeText(getApplicationContext(), R.string.internetError,
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        // Queued on the AppController's shared request queue under the tag newstask.
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");


    }


}
