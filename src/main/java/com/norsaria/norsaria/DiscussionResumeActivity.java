/*
 * Shows the comments of one discussion, passed as a JSON string in the "discussion" extra, and
 * lets the signed-in user post a new comment. onCreate parses the discussion, builds the custom
 * action bar, the progress dialog and the list, then calls commentsTask to load the comments. The
 * adapter is bound to listComments once, so every load refills that same list in place and
 * notifies the adapter instead of replacing the list. A successful addCommentTask clears the input
 * and runs commentsTask again. Both requests send the discussion's "id" as discussion_id.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.norsaria.adapter.DiscussionAdapter;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of a discussion (extra "discussion") and a field to add one.
 */
public class DiscussionResumeActivity extends AppCompatActivity {

    private ListView listViewComments;
    /**
     * Backing list shared with the adapter; the requests change it in place and then call
     * notifyDataSetChanged, so it must not be reassigned after onCreate.
     */
    private ArrayList<JSONObject> listComments;
    private DiscussionAdapter adapter;
    /**
     * One progress dialog reused by both requests: each request shows it first, and each success,
     * parse-failure and error path hides it.
     */
    private SweetAlertDialog pDialog;
    private EditText comment_text;
    SessionManager session;
    /**
     * Parsed from the intent extra; its "title" labels the action bar and its "id" goes into both
     * requests as discussion_id.
     */
    JSONObject discussion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_resume);
        session = new SessionManager(this);

        try {
            // The extra carries a JSON object serialized as a string; a parse failure is only
            // logged.
            discussion = new JSONObject(getIntent().getStringExtra("discussion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Custom Action bar
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        // optString falls back to this activity's own title string when the discussion has no
        // "title" key.
        title.setText(discussion.optString("title", getString(R.string.title_activity_discussion_resume)));
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // setCustomView places the custom view inside the support Toolbar, so its parent is that
        // Toolbar; zeroing the content insets lets the custom bar use the full width.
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
                // Home starts the main screen without finishing this one, so this screen stays on
                // the back stack.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        // Not cancelable, so only the request callbacks can hide it.
        pDialog.setCancelable(false);

        listViewComments = (ListView) findViewById(R.id.list_view_comments);
        listComments = new ArrayList<>();
        adapter = new DiscussionAdapter(listComments, this);
        listViewComments.setAdapter(adapter);

        comment_text = (EditText) findViewById(R.id.comment_text);
        findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length field is refused with the empty-comment toast; any other text
                // is sent as typed.
                if (!TextUtils.isEmpty(comment_text.getText().toString()))
                    addCommentTask(comment_text.getText().toString());
                else
                    Toast.makeText(getApplicationContext(), R.string.empty_comment, Toast.LENGTH_SHORT).show();
            }
        });

        commentsTask();
    }

    /**
     * Reloads every comment of the discussion: it empties the list, POSTs discussion_id, and on
     * success reads the response's "data" field as an array of comment objects.
     */
    public void commentsTask() {
        // Cleared first so that the reload after posting a comment replaces the shown comments
        // instead of adding the same ones a second time.
        listComments.clear();
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/comments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // A reply without "data", or whose "data" is not an array, throws
                            // JSONException; the catch below only logs and hides the dialog, so no
                            // rows are added.
                            JSONArray jaComments = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaComments.length(); i++)
                                listComments.add(jaComments.getJSONObject(i));
                            // The empty-state view is switched both ways here because this method
                            // runs again after each posted comment, when the list may go from
                            // empty to non-empty.
                            findViewById(R.id.emptyNews).setVisibility(listComments.size() > 0 ? View.GONE : View.VISIBLE);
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
                params.put("discussion_id", discussion.optString("id"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "comments");
    }

    /**
     * Posts the comment text for the current discussion and signed-in user; the server's "message"
     * is shown as a toast, and only a true "success" clears the field and reloads the list.
     */
    public void addCommentTask(final String comment) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/addcomment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing; commentsTask, called on success, shows the dialog
                        // again for the reload.
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            // "message" is read before "success", so a reply without "message"
                            // throws here and the field is neither cleared nor reloaded.
                            Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                            if (result.getBoolean("success")) {
                                comment_text.setText("");
                                commentsTask();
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
                params.put("discussion_id", discussion.optString("id"));
                // The poster's id comes from the session's user details under "idUser".
                params.put("user_id", session.getUserDetails().get("idUser"));
                params.put("comment", comment);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "addcomment");
    }
}
