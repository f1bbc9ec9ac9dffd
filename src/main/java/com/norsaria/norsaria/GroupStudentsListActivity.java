/*
 * Shows the students of one group-subject pairing, fetched from the server, and opens a student's
 * details when a row is tapped. onCreate builds the custom action bar and the progress dialog,
 * binds an empty list to GoldStudentAdapter, parses the "groupematiere" intent extra as JSON, and
 * then calls getStudentsList. That request posts the pairing's "id" and appends one GoldStudent
 * per returned entry into the same list the adapter holds. The list and the parsed pairing are
 * shared by onCreate, the click listener and the request callbacks.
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
import com.norsaria.adapter.GoldStudentAdapter;
import com.norsaria.model.GoldStudent;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupStudentsListActivity extends AppCompatActivity {

    GoldStudentAdapter adapterGoldStudent;
    SweetAlertDialog pDialog;
    ArrayList<GoldStudent> listGoldStudent;
    ListView listViewGoldStudent;

    JSONObject groupematiere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_student);




        //Custom Action bar
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is attached through setCustomView below.
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText("النتائج");

        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

        // Once setCustomView has run, the custom view's parent is the action bar's Toolbar;
        // zeroing its content insets lets the view span the full width.
        Toolbar parent =(Toolbar) v.getParent();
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
                // Starts MainActivity without finishing this one, so this screen stays in the back
                // stack.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        // Not cancelable, so Back cannot close it while a request runs; only the request callbacks
        // hide it.
        pDialog.setCancelable(false);

        listViewGoldStudent = (ListView) findViewById(R.id.list_view_gold_student);
        listGoldStudent = new ArrayList<GoldStudent>();
        // The adapter wraps the same ArrayList the response callback appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapterGoldStudent = new GoldStudentAdapter(this, listGoldStudent);
        listViewGoldStudent.setAdapter(adapterGoldStudent);

        String groupematiereString = getIntent().getStringExtra("groupematiere");
        try {
            // If the extra is not valid JSON, the exception is only printed and groupematiere
            // stays null.
            groupematiere = new JSONObject(groupematiereString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listViewGoldStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the list index because this ListView has no
                // header.
                GoldStudent student = listGoldStudent.get(position);
                Intent i = new Intent(getApplicationContext(), Talab_thahabi_details.class);
                // The tapped student's id and name reach the detail screen as the "id_talab" and
                // "name_talab" extras.
                i.putExtra("id_talab", student.getIdu());
                i.putExtra("name_talab",student.getNameUser());
                startActivity(i);
            }
        });

        // Runs once per onCreate, so a recreated activity starts again from a new, empty list.
        getStudentsList();
    }

    @Override
    protected void onDestroy() {
        // dismiss releases the dialog's window before the activity goes away; elsewhere it is only
        // hidden so it can be shown again.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Expects a JSON array whose entries each hold a "User" object with "id", "name" and "moy"
     * strings. Each call appends to listGoldStudent and does not clear it first.
     */
    public void getStudentsList() {

        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://172.18.4.34/amazon/Mobile/Resultat",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jaGoldStudent = new JSONArray(response);

                            for (int i = 0; i < jaGoldStudent.length(); i++) {
                                JSONObject user = jaGoldStudent.getJSONObject(i).getJSONObject("User");
                                listGoldStudent.add(new GoldStudent(user.getString("id"), user.getString("name"), user.getString("moy")));
                            }

                            // The empty placeholder is only ever hidden here; with zero entries it
                            // keeps whatever visibility the layout gives it.
                            if (listGoldStudent.size() > 0)
                                findViewById(R.id.emptyNews).setVisibility(View.GONE);

                            adapterGoldStudent.notifyDataSetChanged();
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
                        // Network and HTTP errors print the trace and show a toast, and leave the
                        // list unchanged.
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // Volley calls getParams when it builds the body, which is after onCreate has
                    // parsed groupematiere; its "id" goes out as the form field
                    // "groupematiere_id".
                    params.put("groupematiere_id", groupematiere.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");

    }
}
