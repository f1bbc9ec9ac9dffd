/*
 * Shows one student's profile and enrolled subjects, fetched from the server by user id. From here
 * the user can open a subject's test record, contact the student, or remove them from the group.
 * onCreate builds the custom action bar, the progress dialog and the list adapter, reads the
 * intent extras that decide which action boxes are visible, and wires the buttons before it calls
 * getuserdata. getuserdata and removeStudentFromGroupTask both post the user_id field and share
 * pDialog, and Volley delivers their responses later on the main thread. listMatiere is the
 * adapter's backing list, so it is filled in place and then followed by notifyDataSetChanged.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.MatiereAdapter;
import com.norsaria.model.Level;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupStudentDetailActivity  extends AppCompatActivity {
    private SweetAlertDialog pDialog;
    MatiereAdapter adapterlist;
    private ListView listView;
    /**
     * Backing list shared with adapterlist; it is cleared and refilled in place so the adapter
     * keeps holding the same object.
     */
    ArrayList<Level> listMatiere = new ArrayList<Level>();
    private TextView student_name;
    private TextView student_sexe;
    private TextView country_student;
    private TextView birth_day_student;
    private JSONObject user;
    private TextView level_student;
    private TextView phone_student;
    private ImageButton contact_student_btn;
    private ImageButton delete_student_btn;
    private FrameLayout delete_student_box;
    /**
     * Read from the user_id extra in onCreate and sent as the only POST parameter by both network
     * requests.
     */
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_student_detail);
        // The custom action bar view is inflated without a parent and then handed to the support
        // ActionBar as a full-width custom view.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.action_bar, null);
        TextView title_view = (TextView) view.findViewById(R.id.titleActivity);
        title_view.setText("معلومات عن الطالب");
        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // After setCustomView the view sits inside the support Toolbar, so its parent is cast to
        // Toolbar to zero the content insets that would otherwise leave gaps at both edges.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBar.show();
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity as a new entry on top of this one; no flags are set, so this
                // screen stays on the back stack.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        // Created once and not cancelable by the user; both requests show it and their listeners
        // hide it, and onDestroy dismisses it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);
        listView = (ListView) findViewById(R.id.listView);
        adapterlist = new MatiereAdapter(this, listMatiere);
        listView.setAdapter(adapterlist);
        delete_student_box  = (FrameLayout) findViewById(R.id.delete_student_box);

        Intent intent = getIntent();
        user_id= intent.getStringExtra("user_id");
        // Only the value "inscription" in the who extra hides the contact box; any other value
        // leaves the layout's visibility unchanged.
        Boolean show_send_message = intent.getStringExtra("who").equals("inscription");
        if(show_send_message){
            FrameLayout contact_student_box = (FrameLayout) findViewById(R.id.contact_student_box);
            contact_student_box.setVisibility(View.GONE);
        }
        // The delete box is made visible only when the flag is true; a missing extra defaults to
        // false and keeps the layout's own visibility.
        Boolean show_detele_student_btn = intent.getBooleanExtra("show_detele_student_btn",false);
        if(show_detele_student_btn) {
            delete_student_box.setVisibility(View.VISIBLE);
        }
        student_name = (TextView) findViewById(R.id.student_name);
        country_student = (TextView) findViewById(R.id.country_student);
        student_sexe = (TextView) findViewById(R.id.student_sexe);
        birth_day_student = (TextView) findViewById(R.id.birth_day_student);
        level_student  = (TextView) findViewById(R.id.level_student);
        phone_student = (TextView) findViewById(R.id.phone_student);

        contact_student_btn = (ImageButton) findViewById(R.id.contact_student_btn);
        contact_student_btn.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupStudentDetailActivity.this, GroupContactUsActivity.class);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }
        });

        delete_student_btn = (ImageButton) findViewById(R.id.delete_student_btn);
        delete_student_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal goes through a warning dialog first; only the confirm button leads to
                // the network call, and cancel just closes the dialog.
                new SweetAlertDialog(GroupStudentDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("حذف الطالب من المجموعة")
                        .setContentText("هل أنت متأكد من حذف الطالب من المجموعة ؟")
                        .setCancelText("لا")
                        .setConfirmText("نعم")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The confirmation dialog is dismissed before the request starts,
                                // so only the progress dialog is on screen while it runs.
                                sDialog.dismiss();
                                removeStudentFromGroupTask();
                            }
                        })
                        .show();
            }
        });
        // Called only after every TextView has been looked up, because the response handler writes
        // straight into them.
        getuserdata();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list has no header or footer, so the click position indexes listMatiere
                // directly.
                Level lev = listMatiere.get(position);
                Intent i = new Intent(getApplicationContext(), GroupStudentTestSijilActivity.class);
                // The subject id is passed as a string because GroupStudentTestSijilActivity reads
                // matiere_id with getStringExtra.
                i.putExtra("matiere_id", String.valueOf(lev.getId()));
                i.putExtra("name_matiere",lev.getName());
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog's window from outliving the activity if it is
        // still showing at destruction.
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts user_id to the student data endpoint, then fills the profile fields and rebuilds the
     * subject list from the response.
     */
    public void getuserdata()
    {
        // clear the current data in the listview

        listMatiere.clear();
        // show the progress dialog
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://172.18.4.34/amazon/Mobile/getstudentgroupdata",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing, so a malformed response does not
                        // leave the spinner on screen.
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);

                            // The profile sits under user_data then User; getString throws
                            // JSONException on any missing key, which skips every later step,
                            // including the list refresh.
                            user = result.getJSONObject("user_data").getJSONObject("User");
                            student_name.setText(user.getString("name"));
                            // Only the exact value "M" selects the first label; any other value,
                            // including an empty string, selects the second.
                            student_sexe.setText(user.getString("sexe").equals("M") ? "ذكر" : "أنثي");
                            country_student.setText(user.getString("paye"));
                            birth_day_student.setText(user.getString("datenaissance"));
                            level_student.setText(user.getString("niveaux"));
                            phone_student.setText(user.getString("tel"));
                            JSONArray jaNews = result.getJSONArray("usermatiere");
                            for(int i=0 ; i < jaNews.length() ; i++) {
                                // Each array element wraps its subject under Usermatiere. For
                                // example, two elements produce two Level rows whose status is
                                // always the fixed text inscrit.
                                JSONObject mat = jaNews.getJSONObject(i).getJSONObject("Usermatiere");
                                listMatiere.add(new Level(mat.getInt("id"),mat.getString("matiere_name"), "inscrit",mat.getString("recurrence")));
                            }
                            // The empty-state text is hidden only when at least one subject
                            // arrived; nothing in this class shows it again.
                            if (listMatiere.size() > 0) {
                                TextView empty = (TextView) findViewById(R.id.emptyNews);
                                empty.setVisibility(View.GONE);
                            }
                            adapterlist.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the dialog is hidden and the generic
                        // internetError string is shown; the list stays as cleared above.
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(),
                                R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley calls this when it builds the request body, so it reads user_id at send time
            // rather than when the request was created.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "question");
    }
    /**
     * Posts user_id to the removal endpoint and shows the server's message either way; only a
     * success value of true also closes this screen.
     */
    public void  removeStudentFromGroupTask(){
        // show the progress dialog
        pDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://172.18.4.34/amazon/Mobile/deletestudentfromgroup",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            if(result.getBoolean("success")){
                                Toast.makeText(GroupStudentDetailActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                                // On success, finish returns to the previous screen, which is not
                                // told about the removal by this class.
                                finish();
                            } else {
                                Toast.makeText(GroupStudentDetailActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A response without success or message ends here with the dialog
                            // already hidden and no toast.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(),
                                R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "question");
    }
}
