/*
 * Lists a group's subjects and the state of each, fetched once from the server when the screen
 * opens. onCreate titles the action bar with the group's name, binds an empty list to a
 * DetailgroupAdapter, and calls detailGroupTask with the group id from the intent. The response
 * handler parses each entry into a Level, appends it to that same list and notifies the adapter,
 * so the list must be filled in place and never replaced.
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
import com.norsaria.adapter.DetailgroupAdapter;
import com.norsaria.model.Level;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subjects of one group (extra "level" = the group's id, "name_group" its name) with their state.
 */
public class DetailGroupActivity extends AppCompatActivity {

    private ListView listViewDetail;
    private ArrayList<Level> listMatieres;
    private DetailgroupAdapter adapter;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_group);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        // The bar title comes from the "name_group" extra; if that extra is absent, TextView
        // treats the null as empty text.
        title.setText(getIntent().getStringExtra("name_group"));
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
                // Home goes to MainActivity here, while the audio and video screens go to
                // StudentActivity.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        // The progress dialog is built once and reused: it is shown before the request and hidden
        // in every callback path, and setCancelable(false) stops the user from dismissing it while
        // loading.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        listMatieres = new ArrayList<>();
        listViewDetail = (ListView) findViewById(R.id.list_view_detail_group);
        adapter = new DetailgroupAdapter(this, listMatieres);
        listViewDetail.setAdapter(adapter);

        // The group id arrives as the String extra "level" and goes straight into the request
        // path.
        detailGroupTask(getIntent().getStringExtra("level"));
    }

    public void detailGroupTask(String id_group) {
        pDialog.show();
        // POST with the group id appended to the path; the body is empty because getParams adds
        // nothing.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/detailgroup/" + id_group,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // The "data" field is read as a string and parsed again as an array,
                            // which works whether the server sends an array or its JSON text.
                            JSONArray jaMatieres = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaMatieres.length(); i++) {
                                // Each element wraps its fields in a "Groupematiere" object; a
                                // missing key throws JSONException, which jumps to the catch,
                                // where the dialog is hidden.
                                JSONObject mat = jaMatieres.getJSONObject(i).getJSONObject("Groupematiere");
                                // Only the name and the state are set; id stays 0 and rec stays
                                // null.
                                Level l = new Level();
                                l.setName(mat.getString("namematiere"));
                                l.setEtat(mat.getString("etat"));
                                listMatieres.add(l);
                            }
                            // The empty-state view is hidden once at least one subject has
                            // arrived; with zero subjects it is left as the layout set it.
                            if (listMatieres.size() > 0)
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
                        // On a network or HTTP error the dialog is hidden and a toast reports the
                        // failure; the list stays empty.
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Queued under the tag "detailgroup" on the shared AppController queue.
        AppController.getInstance().addToRequestQueue(postRequest, "detailgroup");
    }
}
