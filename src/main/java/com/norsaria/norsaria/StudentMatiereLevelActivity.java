/*
 * Lists the subjects of one level for the current student, each with a status derived from the
 * server, and opens a detail screen for the chosen subject. onCreate takes the "group_id" extra
 * for the adapter and the click handler. It then parses the "level" extra to set the title and
 * calls matiereLevelsTask with that level's id and the user id from SessionManager. The response
 * fills listMatiere, the etat array and the current flag, and all three feed the extras the click
 * handler sends to StudentDetailMatiereLevelActivity.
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
import com.norsaria.adapter.MatiereAdapteridgroup;
import com.norsaria.model.Level;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMatiereLevelActivity extends AppCompatActivity {

    SweetAlertDialog pDialog;
    /**
     * Subjects are held as Level objects; the adapter wraps this list, so appending and then
     * notifying is enough to show them.
     */
    ArrayList<Level> listMatiere;
    MatiereAdapteridgroup adapterlist;
    ArrayList<Level> listUserMatiere;
    /**
     * Status code per list position, filled in the same loop as listMatiere so that etat[i]
     * matches listMatiere.get(i); it has 50 slots.
     */
    String[] etat = new String[50];
    ListView listViewLevel;
    TextView titleActivity;
    SessionManager session;
    /**
     * Replaced in onCreate by the "group_id" extra, which StudentLevelProgramsActivity sets to the
     * session's groupe_id or to "0".
     */
    String group_id_ = "0";
    /**
     * current holds the top-level "current" flag of the last response, stays false until one
     * arrives, and is passed unchanged to every detail screen opened.
     */
    boolean current, hasresearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_matiere_level);
        session = new SessionManager(this);
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);
        titleActivity = (TextView) view.findViewById(R.id.titleActivity);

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
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        listMatiere = new ArrayList<>();
        listUserMatiere = new ArrayList<>();
        listViewLevel = (ListView) findViewById(R.id.list_view_matiere_level_student);
        Intent i = getIntent();
        // Read before the adapter is built because MatiereAdapteridgroup takes the group id in its
        // constructor.
        group_id_ = i.getStringExtra("group_id");
        adapterlist = new MatiereAdapteridgroup(this, listMatiere, group_id_);
        listViewLevel.setAdapter(adapterlist);

        listViewLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Level lev = listMatiere.get(i);
                Intent intent = new Intent(getApplicationContext(), StudentDetailMatiereLevelActivity.class);
                // The whole Level is passed, so the detail screen gets the finer status stored on
                // it as well as the coarse code from etat[i].
                intent.putExtra("id_metiere_level", lev);
                intent.putExtra("group_id", group_id_);
                intent.putExtra("current", current);
                intent.putExtra("etat", etat[i]);
                intent.putExtra("research", listMatiere.get(i).getResearch());
                startActivity(intent);
            }
        });
        if (i.getExtras() != null) {
            // With no "level" extra, or level text that is not valid JSON or lacks name or id, no
            // request is sent and the list stays empty.
            if (!(i.getStringExtra("level").equals(null))) {
                String lev = i.getStringExtra("level");
                // The user id comes from the stored SessionManager details, not from an intent
                // extra.
                String idUser = session.getUserDetails().get("idUser");
                JSONObject level;
                try {
                    level = new JSONObject(lev);
                    titleActivity.setText(level.getString("name"));
                    // id is read with getString, which also accepts the integer id that
                    // StudentLevelProgramsActivity stores.
                    matiereLevelsTask(level.getString("id"), idUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);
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

    /**
     * Posts level_id and user_id; the reply must carry a boolean "current" and a "data" array
     * whose elements wrap each subject under "matieres" with id, name and the booleans read below.
     */
    public void matiereLevelsTask(final String id_level, final String user_id) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/matiereLevel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaNews = new JSONArray(result.getString("data"));
                            JSONObject mat;
                            // A reply without a top-level "current" throws here before any subject
                            // is added, which ends in the Internal Error toast.
                            current = result.getBoolean("current");
                            Level l;
                            for (int i = 0; i < jaNews.length(); i++) {
                                mat = jaNews.getJSONObject(i).getJSONObject("matieres");
                                l = new Level();
                                l.setId(mat.getInt("id"));
                                l.setName(mat.getString("name"));
                                l.setResearch(mat.getBoolean("research"));

                                // Example: haveexam and haveonenotegreaterthanten both true give
                                // finie for both fields. haveexam true with that flag false gives
                                // code reinscription, with Level status fail-encour if current is
                                // true or fail if it is false. haveexam false gives encour for
                                // both when current, otherwise Level status "pas encore finie"
                                // with code premiere.
                                if (mat.getBoolean("haveexam")) {

                                    if (mat.getBoolean("haveonenotegreaterthanten")) { // finie
                                        l.setEtat("finie");
                                        etat[i] = "finie";
                                    } else { // reinscription
                                        etat[i] = "reinscription";
                                        if (mat.getBoolean("current")) { // fail
                                            l.setEtat("fail-encour");
                                        } else { //fail
                                            l.setEtat("fail");
                                        }
                                    }

                                } else {
                                    // not finie
                                    if (mat.getBoolean("current")) { // encour
                                        l.setEtat("encour");
                                        etat[i] = "encour";
                                    } else { // premiere fois
                                        l.setEtat("pas encore finie");
                                        etat[i] = "premiere";
                                    }
                                }
                                // Every subject is given rec "0" here.
                                l.setRec("0");
                                    listMatiere.add(l);
                            }
                           // The empty-state text stays visible when the level has no subjects.
                           if(listMatiere.size()>0){
                            TextView textEmpty = (TextView) findViewById(R.id.emptyNews);
                            textEmpty.setVisibility(View.GONE);
                           }
                            adapterlist.notifyDataSetChanged();
                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                            // Any parse failure hides the dialog and shows a fixed Internal Error
                            // toast.
                            Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        // Network failures show the same message as parse failures, so the two
                        // cannot be told apart on screen.
                        Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("level_id", id_level);
                params.put("user_id", user_id);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");
    }
}
