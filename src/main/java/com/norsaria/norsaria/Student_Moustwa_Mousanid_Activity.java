/*
 * Downloads the list of supporting-level texts, builds a GoldWater from each text's id, name,
 * author and pdf file name, and shows them through GoldWaterAdapter. onCreate sets up the action
 * bar, the dialog and the list with its click listener, then starts mousanidTask. The response
 * listener fills listGoldWater, which the adapter and the click listener also read, so a ListView
 * position maps directly to an entry. Tapping a row opens that text's pdf in pdfActvity.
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
import com.norsaria.adapter.GoldWaterAdapter;
import com.norsaria.model.GoldWater;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The supporting level's texts; a row opens the text's pdf.
 */
public class Student_Moustwa_Mousanid_Activity extends AppCompatActivity {

    private ListView listViewMousanid;
    /**
     * Shared by the adapter and the row click listener; it is filled in place, so row positions
     * index it directly.
     */
    private ArrayList<GoldWater> listGoldWater;
    private GoldWaterAdapter adapter;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_moustwa_mousanid);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_mousanid);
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
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        // Created before the adapter so the adapter holds this same instance.
        listGoldWater = new ArrayList<>();
        listViewMousanid = (ListView) findViewById(R.id.list_view_mousanid);
        adapter = new GoldWaterAdapter(listGoldWater, this);
        listViewMousanid.setAdapter(adapter);
        listViewMousanid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getPdf holds only the file name set by the response listener; appending it to
                // the folder path forms the full file address.
                String pdfurl = "http://files.example/files/mousanid/" + listGoldWater.get(position).getPdf();
                // The file address goes in unencoded as the url query parameter of a web viewer
                // page, which pdfActvity loads in a WebView instead of downloading the file.
                String googleDocsUrl = "http://docs.google.com/viewer?url=" + pdfurl;
                Intent intent = new Intent(getApplicationContext(), pdfActvity.class);
                intent.putExtra("pdf", googleDocsUrl);
                startActivity(intent);
            }
        });

        // Runs after the list and adapter exist, since the listener appends to them.
        mousanidTask();
    }

    public void mousanidTask() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/mousanid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden at the end of both the success path and the
                        // JSONException path.
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaMatieres = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaMatieres.length(); i++) {
                                // Each element wraps its text in a nested "matieres" object, and a
                                // missing key throws and ends the loop.
                                JSONObject mat = jaMatieres.getJSONObject(i).getJSONObject("matieres");
                                GoldWater g = new GoldWater(mat.getInt("id"), mat.getString("name"), mat.getString("auteur"));
                                // The pdf name is not a constructor argument, so it is set
                                // afterwards; the click listener depends on it.
                                g.setPdf(mat.getString("pdf"));
                                listGoldWater.add(g);
                            }
                            // The empty-state view hides only when at least one text came back.
                            if (listGoldWater.size() > 0)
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
                Map<String, String> params = new HashMap<String, String>();
                // The request sends no form fields.
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "mousanid");
    }
}
