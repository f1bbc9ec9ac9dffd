/*
 * Lists the lessons of the student's competition subject and offers that subject's exam. onCreate
 * builds the action bar, progress dialog, exam button, and lesson list with its adapter. onResume
 * then clears the list and calls leconStudentTask(), so the data is fetched again each time the
 * screen returns to the front. The response sets fait, matiere_id and name_matiere, which the exam
 * button reads, and fills listLecon, which an item click turns into a JSON payload for
 * StudentMatnDetailActivity.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.MatnAdapter;
import com.norsaria.model.Lecon;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionLessonsActivity extends AppCompatActivity {

    SessionManager session;
    String idUser;
    /**
     * Shared with adapterlist and only ever modified in place, so notifyDataSetChanged() is enough
     * to redraw it.
     */
    ArrayList<Lecon> listLecon;
    MatnAdapter adapterlist;
    SweetAlertDialog pDialog;
    ImageButton exambtn;
    FrameLayout exambox;
    ListView lessons_list_view;
    /**
     * Copied from the response's fait value: 0 lets the exam button open the exam, and any other
     * value shows a toast instead.
     */
    Integer fait = 0;
    String matiere_id = "";
    String name_matiere = "";

    @Override
    public void onResume(){
        super.onResume();

        // Android calls onResume after onCreate, so session, listLecon and adapterlist already
        // exist here. The list is emptied and the adapter notified before the request, so old rows
        // don't show while loading. If the session has no idUser, nothing is fetched and the list
        // stays empty.
        idUser = session.getUserDetails().get("idUser");
        listLecon.clear();
        adapterlist.notifyDataSetChanged();
        if (idUser != null)
        {
            leconStudentTask(idUser);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_lessons);

        //----------------- custom Action Bar ------------------------------
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.action_bar, null);
        (( TextView)customView.findViewById(R.id.titleActivity)).setText(R.string.competitions);
        ImageView backicon = (ImageView) customView.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) customView.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();
        /* close this screen */
        backicon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        /* back to student activity */
        home_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        // Session class instance
        session = new SessionManager(this);

        exambox = (FrameLayout) findViewById(R.id.exambox);

        exambtn = (ImageButton) findViewById(R.id.exambtn);
        exambtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the subject id and name from the last response; who tells the
                // exam screen that it was opened from a competition.
                if(fait==0){
                    Intent i = new Intent(getApplicationContext(), StudentExamsActivity.class);
                    i.putExtra("matiere_id", matiere_id);
                    i.putExtra("name_matiere", name_matiere);
                    i.putExtra("who", "competition");
                    startActivity(i);
                }else{
                    Toast toast= Toast.makeText(getApplicationContext(),
                            "لقد انجزت إختبار هذه المادة", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });


        listLecon = new ArrayList<Lecon>();
        lessons_list_view = (ListView) findViewById(R.id.lessons);
        adapterlist = new MatnAdapter(this,listLecon);
        lessons_list_view.setAdapter(adapterlist);
        lessons_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The lesson's fields are copied into a JSON object, and its text form is passed
                // as an extra, so the detail screen rebuilds it from the string.
                Lecon lecon = listLecon.get(position);
                JSONObject leconJson = new JSONObject();
                try
                {
                    leconJson.put("id", lecon.getId());
                    leconJson.put("youtube", lecon.getYoutube());
                    leconJson.put("ordre", lecon.getOrdre());
                    leconJson.put("title", lecon.getTitle());
                    leconJson.put("status", lecon.getStatus());
                    leconJson.put("matiere_id", lecon.getId_matiere());
                    leconJson.put("matiere_name", lecon.getMatiere_name());
                    // ordreResp tells the detail screen whether the previous lesson is done. It is
                    // 1 for the first lesson or when the previous status is nonzero, and 0 when it
                    // is 0. For example, tapping position 2 while listLecon.get(1).getStatus() is
                    // 0 sends ordreResp 0.
                    if (position > 0)
                    {
                        if (listLecon.get(position-1).getStatus() == 0) leconJson.put("ordreResp", 0);
                        else leconJson.put("ordreResp", 1);
                    }
                    else leconJson.put("ordreResp", 1);
                } catch (JSONException e) {
                    // If a put fails, the object built up to that point is still sent.
                    e.printStackTrace();
                }
                Intent i = new Intent(getApplicationContext(), StudentMatnDetailActivity.class);
                i.putExtra("lecon", leconJson.toString());
                i.putExtra("who", "competition");
                // finish() runs first, so this screen is not left on the back stack beneath the
                // detail screen.
                finish();
                startActivity(i);
            }
        });
    }// end create

    @Override
    protected void onDestroy() {
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Posts to the competition-lesson endpoint with user_id in the path and no form fields. When
     * success is 1, dataLecons and matiere arrive as strings holding JSON and are parsed a second
     * time, and each dataLecons entry wraps its lesson under lessons. A nonempty array refills
     * listLecon; an empty one hides the list and enlarges exambox. Other success values change
     * nothing on screen, and parse errors show the network-error toast.
     */
    public void leconStudentTask(String user_id)
    {
        pDialog.show();
        String ws="https://api.example/Mobile/competitionLesson/"+user_id;
        StringRequest postRequest = new StringRequest(Request.Method.POST, ws,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // Hidden before parsing, so every path, including the catch, leaves the
                        // dialog closed.
                        pDialog.hide();
                        try
                        {
                            JSONObject result = new JSONObject(response);
                            int success = result.getInt("success");
                            if (success == 1)
                            {
                                JSONArray jaLecons = new JSONArray(result.getString("dataLecons"));
                                JSONObject matiere = new JSONObject(result.getString("matiere"));
                                fait = result.getInt("fait");
                                matiere_id = matiere.getString("id");
                                name_matiere = matiere.getString("name");
                                // Cleared again so the list holds only this response's lessons,
                                // whatever happened to it since onResume.
                                listLecon.clear();
                                if (jaLecons.length() > 0)
                                {
                                    for (int i=0; i<jaLecons.length(); i++)
                                    {
                                        JSONObject lecon = jaLecons.getJSONObject(i).getJSONObject("lessons");
                                        // Every row gets the subject id and name from the matiere
                                        // object, and the lesson's own fait value goes in as the
                                        // last argument.
                                        listLecon.add(new Lecon(lecon.getInt("id"), lecon.getInt("ordre"),
                                                lecon.getString("linkvedio"), lecon.getString("title"),
                                                matiere.getString("id"), matiere.getString("name"), lecon.getInt("fait")));
                                    }
                                    adapterlist.notifyDataSetChanged();
                                }
                                else
                                {
                                    lessons_list_view.setVisibility(View.GONE);
                                    // With the list gone, giving exambox MATCH_PARENT size and
                                    // weight 1 lets the exam area fill the space the list leaves.
                                    exambox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                                }

                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),R.string.internetError, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(),R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest,"newstask");
    }// end function


}// end class
