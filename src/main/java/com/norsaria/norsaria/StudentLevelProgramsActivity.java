/*
 * Shows a list of study levels for a student and opens the screen for the chosen level. onCreate
 * builds a custom action bar and reads the session JSON from the "session" extra. It then starts
 * levelsTask and adds one local entry to the list before any server levels arrive. levelsTask
 * posts to the levels endpoint through the app's Volley queue and appends each returned level to
 * listLevels, which LevelAdapter displays. A click turns the chosen Level into a JSON string and
 * sends it, with the user's group id from the session, to one of two screens.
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
import com.norsaria.adapter.LevelAdapter;
import com.norsaria.model.Level;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentLevelProgramsActivity extends AppCompatActivity {

    /**
     * Progress dialog for the levels request; it must exist before levelsTask calls show, and each
     * response path hides it.
     */
    SweetAlertDialog pDialog;
    ArrayList<Level> listLevels;
    LevelAdapter adapterlist;
    ListView listViewLevel;
    /**
     * Starts as an empty object and is replaced only by a successful parse in onCreate; every item
     * click reads User.groupe_id from it.
     */
    JSONObject session = new JSONObject();
    private String sessionUser = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_level_programs);
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the action bar adopts it as its custom view below.
        View view = mInflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) view.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_levele);
        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view has the support Toolbar as its parent only after setCustomView; zeroing
        // the insets lets the custom layout span the whole bar.
        Toolbar parent =(Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0,0);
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
                // Home opens StudentActivity without forwarding the session extra.
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        // The "session" extra is a JSON string; if it is absent or unparsable, session stays empty
        // and the later item click sends group id "0".
        Intent i = getIntent();
        try {
            if (i.getExtras() != null) {
                // When there is no "session" extra, getStringExtra yields null and calling equals
                // on it throws, which the outer catch absorbs, leaving session empty.
                if (!(i.getStringExtra("session").equals(null))) {
                    sessionUser = i.getStringExtra("session");
                    try {
                        session = new JSONObject(sessionUser);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        listLevels = new ArrayList<>();
        listViewLevel = (ListView) findViewById(R.id.list_view_level_student);
        // The request is asynchronous and Volley delivers its response on the main thread after
        // onCreate returns, so adapterlist is assigned and the local entry is added before
        // onResponse appends to listLevels.
        levelsTask();
        adapterlist = new LevelAdapter(this, listLevels);
        listViewLevel.setAdapter(adapterlist);

        // Added before any server result can arrive and never removed, so this entry stays at
        // position 0, the position the click handler routes to the supporting-level screen.
        listLevels.add(new Level(1, "المستوى المساند "));
        adapterlist.notifyDataSetChanged();
        listViewLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes listLevels directly because the adapter wraps that same list.
                Level lev = listLevels.get(i);
                JSONObject levelJson = new JSONObject();
                try {
                    levelJson.put("id", lev.getId());
                    levelJson.put("name", lev.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The first entry is the supporting level, which has its own screen
                Intent i1;
                // Example: with two server levels returned, positions 1 and 2 open
                // StudentMatiereLevelActivity, and position 0 opens
                // Student_Moustwa_Mousanid_Activity.
                if (i > 0) {
                    i1 = new Intent(getApplicationContext(), StudentMatiereLevelActivity.class);
                } else {
                    i1 = new Intent(getApplicationContext(), Student_Moustwa_Mousanid_Activity.class);
                }
                // StudentMatiereLevelActivity parses this JSON text from its "level" extra, using
                // name for its title and id for its request.
                i1.putExtra("level", levelJson.toString());
                try {
                    // A session or user object missing "groupe_id" falls back to "0" so the next
                    // screen still receives a group id.
                    i1.putExtra("group_id", session.getJSONObject("User").getString("groupe_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    i1.putExtra("group_id", "0");
                }
                startActivity(i1);
            }
        });



    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so it is not left attached to the finishing activity's
        // window.
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts with no parameters; the reply must be an object whose "data" field, read as text and
     * reparsed, is an array whose elements each wrap a level under "levels".
     */
    public void levelsTask() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/levels",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaNews = new JSONArray(result.getString("data"));
                            JSONObject lev;
                            for (int i = 0; i < jaNews.length(); i++) {
                                // An element without a "levels" object, or a level without an
                                // integer id or a string name, throws; the loop stops there and
                                // the catch only hides the dialog.
                                lev = jaNews.getJSONObject(i).getJSONObject("levels");
                                listLevels.add(new Level(lev.getInt("id"), lev.getString("name")));
                            }
                            TextView textEmpty = (TextView) findViewById(R.id.emptyNews);
                            // Hidden on every successful parse, even when data is an empty array,
                            // because the local entry keeps the list non-empty.
                            textEmpty.setVisibility(View.GONE);
                            adapterlist.notifyDataSetChanged();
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
                        // On network or HTTP failure the list keeps only the local entry, and the
                        // internetError toast is shown.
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
        // Queued through the app-wide AppController singleton under a tag.
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");
    }
}
