/*
 * Lists the signed-in student's messages and opens one when tapped. The user id from
 * SessionManager is posted with Volley, and the reply becomes Question objects shown through
 * QuestionAdapter. Each load also counts unseen messages, stores the count in
 * Const.NOT_SEEN_MESSAGES and puts it on the launcher badge. A tap posts a status change for that
 * message, whose reply triggers a full reload, and at once opens QuestionResponseActivity with the
 * message as JSON. A non-cancelable progress dialog covers each load.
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
import com.norsaria.adapter.QuestionAdapter;
import com.norsaria.model.Question;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.Const;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMessageActivity extends AppCompatActivity {
    private ListView listViewMessges;
    private QuestionAdapter adapterQuestion;
    /**
     * Replaced by a new list at the start of every load. Row positions index this list, and the
     * unseen count is computed from it.
     */
    private ArrayList<Question> listQuestions;
    private SweetAlertDialog pDialog;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_message);
        session = new SessionManager(this);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
              /*set titre activity idans action bare */
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_student_message);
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
                Intent i  = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

    // The dialog is shown by messageByStudentTask and hidden on every outcome of its request.
    pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);
        listViewMessges = (ListView) findViewById(R.id.list_view_messages_student);
        HashMap<String, String> user = session.getUserDetails();
        String idUser = user.get("idUser");
        // The list loads as soon as the screen is created.
        messageByStudentTask(idUser);
        listViewMessges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The message fields are copied into a fresh JSONObject. The same id drives the
                // status request, which runs alongside the opening of the detail screen.
                Question quest = listQuestions.get(position);
                JSONObject question = new JSONObject();
                try {
                    question.put("id", quest.getId());
                    question.put("question", quest.getQuestion());
                    question.put("response", quest.getReponse());
                    changeStatus(quest.getId() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(getApplicationContext(), QuestionResponseActivity.class);
                i.putExtra("question", question.toString());
                i.putExtra("who", "message");
                startActivity(i);
            }
        });
    }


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
        // Dismissing the dialog before destruction keeps it from outliving the activity's window.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void messageByStudentTask(final String id_user) {
        listQuestions = new ArrayList<Question>();
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api-server.example/Mobile/messageStudent",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // "data" holds the array as a string, so it is parsed a second time.
                            // Each element nests its fields under "Messagestudent".
                            JSONArray jaComment = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaComment.length(); i++) {

                                JSONObject question = jaComment.getJSONObject(i).getJSONObject("Messagestudent");
                                // A "vue" of 1 marks the message as seen; any other number counts
                                // as unseen.
                                Boolean vue = question.getInt("vue") == 1;

                                listQuestions.add(new Question(question.getInt("id"), question.getString("titlereponse"), question.getString("reponse"), vue));
                                // The unseen count is recounted over the whole list after every
                                // append, so the final pass of the loop holds the total. For
                                // example, vue values 1, 0, 0 end with a count of 2, which is
                                // stored and applied to the badge.
                                int not_seen_messages = 0;
                                for (Question q : listQuestions
                                        ) {
                                    if (q.getVue() == false)
                                        not_seen_messages++;
                                }
                                Const.NOT_SEEN_MESSAGES = not_seen_messages;
                                ShortcutBadger.applyCount(getApplicationContext(), Const.NOT_SEEN_MESSAGES);
                            }
                            // The empty placeholder is hidden only when at least one message
                            // arrived, and nothing here shows it again.
                            if (listQuestions.size() > 0)
                                findViewById(R.id.emptyNews).setVisibility(View.GONE);
                            // A new adapter is set on each load, so the rows always reflect the
                            // list just built.
                            adapterQuestion = new QuestionAdapter(listQuestions, getApplicationContext(), R.drawable.icon_right_forward_question_list);
                            listViewMessges.setAdapter(adapterQuestion);
                            Thread.sleep(200);
                            pDialog.hide();
                        } catch (JSONException e) {
                            pDialog.hide();
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            pDialog.hide();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(), R.string.internetError,
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_user", id_user);
                return params;
            }

        };
        // Both requests in this class use the same queue tag.
        AppController.getInstance().addToRequestQueue(postRequest, "Studentquestion");
    }


    /**
     * Posts the message id. When the reply parses and carries a boolean "success", the list
     * reloads whatever that value is; a reply without it, or one that does not parse, ends in the
     * catch with no reload.
     */
    public void changeStatus(final String id_message) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api-server.example/Mobile/changemessagestatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            Boolean success_status = result.getBoolean("success");
                            messageByStudentTask(session.getUserDetails().get("idUser"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure here only shows a toast. No dialog was opened for this
                        // request, and the list is not reloaded.
                        error.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.internetError,
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("message_id", id_message);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest, "Studentquestion");
    }

}
