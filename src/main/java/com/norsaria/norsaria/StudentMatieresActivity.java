/*
 * Shows the list of subjects fetched from the server and opens the question screen for the chosen
 * subject. onCreate reads the session JSON from the "session" extra and keeps the raw string in
 * sessionUser to forward to StudentActivity and StudentAskQuestionActivity. It then builds the
 * custom action bar and the progress dialog and calls bankQuestionTask. That request fills a new
 * listBankQuestion and only then creates and attaches the BankQuestionAdapter, so the list view
 * has no adapter until a successful reply. Each click sends the subject's id and name as a JSON
 * string.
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
import android.view.Menu;
import android.view.MenuItem;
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
import com.norsaria.adapter.BankQuestionAdapter;
import com.norsaria.model.Comment;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMatieresActivity extends AppCompatActivity {

    private SweetAlertDialog pDialog;
    private ArrayList<Comment> listBankQuestion;
    private ListView listViewBankQuestion;
    private BankQuestionAdapter adapterBankQuestion;
    private Integer idUser;
    /**
     * Raw session JSON kept as text so it can be forwarded unchanged; stays empty when the extra
     * is missing.
     */
    private String sessionUser = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_matiere);
        Intent i = getIntent();
        try {
            if (i.getExtras() != null) {
                // When there is no "session" extra, getStringExtra yields null and calling equals
                // on it throws, which the outer catch absorbs.
                if (!(i.getStringExtra("session").equals(null))) {
                    sessionUser = i.getStringExtra("session");
                    try {
                        JSONObject session = new JSONObject(sessionUser);
                        // Reads User.id as an int; a missing User object or id leaves idUser null.
                        idUser = session.getJSONObject("User").getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) view.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_student_question);
        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) view.getParent();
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
                // Home forwards the raw session string so StudentActivity receives it.
                i.putExtra("session", sessionUser);
                startActivity(i);
            }
        });
        // Created before bankQuestionTask because that method calls show on it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        listViewBankQuestion = (ListView) findViewById(R.id.list_view_student_question);
        // Parses the same extra as at the start of onCreate, so sessionUser and idUser end with
        // the same values.
        try {
            if (i.getExtras() != null) {
                if (!(i.getStringExtra("session").equals(null))) {
                    sessionUser = i.getStringExtra("session");
                    try {
                        JSONObject session = new JSONObject(sessionUser);
                        idUser = session.getJSONObject("User").getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after listViewBankQuestion is found, since the response attaches the adapter to
        // that view.
        bankQuestionTask();

        listViewBankQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks can only happen once the adapter is attached, which is after
                // listBankQuestion is filled, so position i indexes that list.
                Comment bank = listBankQuestion.get(i);
                JSONObject matiere = new JSONObject();
                try {
                    matiere.put("id",bank.getId());
                    matiere.put("name",bank.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i1 = new Intent(getApplicationContext(), StudentAskQuestionActivity.class);
                // The subject is sent as JSON text holding id and name, together with the raw
                // session.
                i1.putExtra("matiere",matiere.toString());
                i1.putExtra("session", sessionUser);
                startActivity(i1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so it is not left attached to the finishing activity's
        // window.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void bankQuestionTask() {
        // Each call starts a new list, and the adapter created in the response wraps this new
        // list.
        listBankQuestion = new ArrayList<Comment>();
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/listMatieres",

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaComment = new JSONArray(result.getString("data"));
                            JSONObject matiere;
                            for (int i = 0; i < jaComment.length(); i++) {
                                matiere = jaComment.getJSONObject(i).getJSONObject("matieres");
                                // The subject name is passed to Comment as both its second and its
                                // third argument.
                                listBankQuestion.add(new Comment(matiere.getInt("id"), matiere.getString("name"), matiere.getString("name")));
                            }
                            // The empty-state text is hidden only when at least one subject came
                            // back.
                            if(listBankQuestion.size()>0){
                            TextView textEmpty = (TextView) findViewById(R.id.emptyNews);
                            textEmpty.setVisibility(View.GONE);
                            }
                            // Built with the application context; it replaces any adapter already
                            // set on the list view.
                            adapterBankQuestion = new BankQuestionAdapter(getApplicationContext(), listBankQuestion);
                            listViewBankQuestion.setAdapter(adapterBankQuestion);
                            pDialog.hide();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                            Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The request carries no user or level id.
                return params;
            }

        };
        // Queued through the app-wide AppController singleton under its own tag.
        AppController.getInstance().addToRequestQueue(postRequest, "bankQuestion");
    }
}
