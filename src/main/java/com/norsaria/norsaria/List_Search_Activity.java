/*
 * Lists the research topics of one subject, named by the "matiere_id" extra, and lets the
 * signed-in student choose one. onCreate reads the user id from the session and both ids from the
 * intent, binds MatnAdapterSERACH to listSujets and calls sujetsTask to load the topics. Tapping a
 * row sends that topic's "id", together with usermatiere_id and the user id, through
 * chooseSujetTask, and a true "success" confirms and closes the screen. Unlike the group screens,
 * home leads to StudentActivity and no empty-state view is toggled.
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
import com.norsaria.adapter.MatnAdapterSERACH;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The research topics of a subject (extras matiere_id, usermatiere_id); a row chooses that topic
 * for the student's current matn, then the screen closes.
 */
public class List_Search_Activity extends AppCompatActivity {

    /**
     * One dialog shared by both requests; each callback hides it.
     */
    SweetAlertDialog pDialog;
    ListView listViewSujets;
    ArrayList<JSONObject> listSujets;
    MatnAdapterSERACH adapterSujets;
    String idUser;
    /**
     * The defaults are replaced in onCreate by getStringExtra, which yields null when the extra is
     * absent.
     */
    String matiere_id = "";
    String usermatiere_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_search);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_list_search);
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
            public void onClick(View v) {
                finish();
            }
        });
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens StudentActivity without finishing this screen.
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        idUser = new SessionManager(this).getUserDetails().get("idUser");
        matiere_id = getIntent().getStringExtra("matiere_id");
        // Not used to load topics; it is only sent back when a topic is chosen.
        usermatiere_id = getIntent().getStringExtra("usermatiere_id");

        listSujets = new ArrayList<JSONObject>();
        adapterSujets = new MatnAdapterSERACH(this, listSujets);
        listViewSujets = (ListView) findViewById(R.id.list_view_sujets);
        listViewSujets.setAdapter(adapterSujets);
        listViewSujets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked topic's "id" is what gets chosen; a topic without "id" only
                    // logs, and no request is sent.
                    chooseSujetTask(listSujets.get(position).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        sujetsTask();
    }

    /**
     * Loads the subject's topics with matiere_id in the URL path and an empty body, appending them
     * to listSujets.
     */
    public void sujetsTask() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/sujets/" + matiere_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a malformed reply leaves the dialog closed and
                        // the list unchanged.
                        pDialog.hide();
                        try {
                            JSONArray data = new JSONArray(new JSONObject(response).getString("data"));
                            for (int i = 0; i < data.length(); i++)
                                listSujets.add(data.getJSONObject(i));
                            adapterSujets.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                return new HashMap<String, String>();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "sujets");
    }

    /**
     * Records sujet_id as the chosen topic; the three ids are read from fields and the argument
     * when Volley builds the body.
     */
    public void chooseSujetTask(final String sujet_id) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/choosesujet",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        try {
                            // Only a true "success" shows the confirmation and finishes; false
                            // leaves the screen open with no message, so another row can be
                            // tapped.
                            if (new JSONObject(response).getBoolean("success")) {
                                Toast.makeText(getApplicationContext(), R.string.sujet_chosen, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                Map<String, String> params = new HashMap<String, String>();
                // usermatiere_id comes from the intent, user_id from the session and sujet_id from
                // the tapped row.
                params.put("usermatiere_id", usermatiere_id);
                params.put("user_id", idUser);
                params.put("sujet_id", sujet_id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "choosesujet");
    }
}
