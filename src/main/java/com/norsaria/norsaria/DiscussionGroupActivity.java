/*
 * Shows the discussions of one group subject and lets the user start a new one. onCreate parses
 * the subject JSON from the intent, binds an empty list to a GroupDiscussionAdapter and calls
 * discussionsTask, which clears the list, posts the subject id and refills the list from the
 * response. The add button opens a title prompt, and a non-empty title goes to addDiscussionTask.
 * That method posts the subject id, the user id and the title, and when the server reports success
 * it calls discussionsTask again so the new entry appears. The subject object, the list and the
 * progress dialog are shared by all of these steps.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.GroupDiscussionAdapter;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The discussions of a group subject (extra "groupematiere"); the add button opens a prompt for
 * the new discussion's title.
 */
public class DiscussionGroupActivity extends AppCompatActivity {

    private ListView listViewDiscussions;
    private ArrayList<JSONObject> listDiscussions;
    private GroupDiscussionAdapter adapter;
    private SweetAlertDialog pDialog;
    /**
     * Session access, used only to get the current user's id when adding a discussion.
     */
    SessionManager session;
    /**
     * Parsed once in onCreate; the getParams of both requests read its "id".
     */
    JSONObject groupematiere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_group);
        session = new SessionManager(this);

        //Custom Action bar
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_discussion_group);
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
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        // The subject arrives as a JSON string extra; a parse failure is only logged and leaves
        // this field null.
        try {
            groupematiere = new JSONObject(getIntent().getStringExtra("groupematiere"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listViewDiscussions = (ListView) findViewById(R.id.list_view_discussions);
        listDiscussions = new ArrayList<>();
        adapter = new GroupDiscussionAdapter(this, listDiscussions);
        listViewDiscussions.setAdapter(adapter);

        findViewById(R.id.add_discussion_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt view is inflated again on each click, so an earlier title never
                // carries over.
                View promptsView = LayoutInflater.from(DiscussionGroupActivity.this).inflate(R.layout.prompt_add_discussion, null);
                final EditText title_discussion = (EditText) promptsView.findViewById(R.id.title_discussion);
                // setCancelable(false) means the dialog closes only through its two buttons.
                new AlertDialog.Builder(DiscussionGroupActivity.this, R.style.MyDialogTheme)
                        .setView(promptsView)
                        .setCancelable(false)
                        .setPositiveButton(R.string.save_discussion, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the exact empty string is refused; a title made of spaces
                                // passes and is sent as typed.
                                if (!title_discussion.getText().toString().equals(""))
                                    addDiscussionTask(title_discussion.getText().toString());
                                else
                                    Toast.makeText(getApplicationContext(), R.string.empty_discussion_title, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the prompt; no request is made.
                                dialog.cancel();
                            }
                        })
                        .create().show();
            }
        });

        discussionsTask();
    }

    /**
     * Called when the screen opens and after each successful add; the request body carries only
     * the subject id.
     */
    public void discussionsTask() {
        // Clearing first makes each call a full reload, so refreshing after an add does not
        // duplicate rows.
        listDiscussions.clear();
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/discussions",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // The "data" field is read as a string and parsed again, which accepts
                            // either an array or its JSON text.
                            JSONArray jaDiscussions = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaDiscussions.length(); i++)
                                listDiscussions.add(jaDiscussions.getJSONObject(i));
                            // The empty view is set both ways here, so it shows again if a reload
                            // returns no discussions.
                            findViewById(R.id.emptyNews).setVisibility(listDiscussions.size() > 0 ? View.GONE : View.VISIBLE);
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
                // optString gives an empty string if the subject has no "id".
                params.put("groupematiere_id", groupematiere.optString("id"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "discussions");
    }

    public void addDiscussionTask(final String name) {
        pDialog.show();
        // Sends the title exactly as typed; name is final so that getParams, which Volley calls
        // later when it builds the body, can read it.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/adddiscussion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden first; on success, discussionsTask then shows it
                        // again.
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            // If "message" is missing, getString throws, and neither the toast nor
                            // the reload happens; otherwise the message is shown whatever the
                            // outcome, and only a true "success" triggers the reload.
                            Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                            if (result.getBoolean("success"))
                                discussionsTask();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure nothing is reloaded; the prompt has already closed, so the
                        // typed title is lost.
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupematiere_id", groupematiere.optString("id"));
                // The user id comes from the session details map under the key "idUser".
                params.put("user_id", session.getUserDetails().get("idUser"));
                params.put("name", name);
                return params;
            }
        };
        // Queued under its own tag, "adddiscussion", apart from the list request.
        AppController.getInstance().addToRequestQueue(postRequest, "adddiscussion");
    }
}
