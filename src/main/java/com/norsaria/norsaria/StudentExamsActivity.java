/*
 * Loads a subject's exam questions from the server, lets the student pick one option per question
 * and posts the answers for marking. onCreate reads the extras, builds the custom action bar and
 * progress dialog, and wires the send button. It then calls examTask, whose response
 * StudentQuizActivity.showQuestions renders into questions_container. The send button reads the
 * choices back from that same container with StudentQuizActivity.answers, so the two static
 * helpers must agree on the view layout. saveExamTask posts the answers with the user id, subject
 * id and who, and on success shows the mark and closes the screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subject's exam (extras matiere_id, name_matiere, who; who=competition is the competition's exam):
 * one answer per question, sent to the server which marks it.
 */
public class StudentExamsActivity extends AppCompatActivity {

    /**
     * One progress dialog shared by examTask and saveExamTask; onCreate makes it non-cancelable,
     * so only the request listeners close it.
     */
    SweetAlertDialog pDialog;
    LinearLayout questions_container;
    String idUser;
    /**
     * Defaults to the empty string, but onCreate overwrites it with getStringExtra, which yields
     * null when the extra is missing; saveExamTask maps that null back to the empty string.
     */
    String who = "";
    /**
     * Taken from the "matiere_id" extra; examTask appends it to the exam URL and saveExamTask
     * sends it again as a form field.
     */
    String matiere_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_exams);

        Intent intent = getIntent();
        matiere_id = intent.getStringExtra("matiere_id");
        who = intent.getStringExtra("who");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(getString(R.string.title_activity_exams) + " : " + intent.getStringExtra("name_matiere"));
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // After setCustomView the custom view's parent is the support Toolbar, and zeroing its
        // insets lets the custom bar span the full width.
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
                // Opens the student home without finishing this screen, so this screen stays on
                // the back stack.
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        // Non-cancelable so the student cannot dismiss the dialog and act again while a request is
        // still pending.
        pDialog.setCancelable(false);

        // Read once here and sent as user_id when saving.
        idUser = new SessionManager(this).getUserDetails().get("idUser");
        questions_container = (LinearLayout) findViewById(R.id.questions_container);

        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // answers returns null as soon as one question has no checked option, so only
                    // a fully answered exam is sent; with no questions loaded it returns an empty
                    // object and the send still goes ahead.
                    JSONObject answers = StudentQuizActivity.answers(questions_container);
                    if (answers == null)
                        Toast.makeText(getApplicationContext(), R.string.quiz_answer_all, Toast.LENGTH_SHORT).show();
                    else
                        saveExamTask(answers.toString());
                } catch (JSONException e) {
                    // Only building the answers object can throw here; the exception is logged and
                    // nothing is sent.
                    e.printStackTrace();
                }
            }
        });

        // Runs last so the dialog, container and user id exist before the response listener uses
        // them.
        examTask();
    }

    public void examTask() {
        // Volley delivers both listeners on the main thread, so they can hide the dialog and add
        // views directly.
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/exam/" + matiere_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a malformed response only logs the
                        // JSONException and leaves the dialog closed; questions added before a
                        // failing one stay on screen.
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Reading "data" as a string and parsing it again accepts the array
                            // whether the server sends it as a JSON array or as text holding one.
                            StudentQuizActivity.showQuestions(StudentExamsActivity.this, questions_container, new JSONArray(result.getString("data")));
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
                // The exam request carries no form fields; the subject id travels in the URL.
                return new HashMap<String, String>();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "exam");
    }

    public void saveExamTask(final String answers) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/saveexam",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Any success value other than 1 falls to the else branch and shows
                            // the server's "message", leaving the answers on screen.
                            if (result.getInt("success") == 1) {
                                // The mark string resource is formatted with the returned "note";
                                // finishing then returns to the previous screen.
                                Toast.makeText(getApplicationContext(), getString(R.string.quiz_mark, result.getString("note")), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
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
                params.put("user_id", idUser);
                params.put("matiere_id", matiere_id);
                params.put("answers", answers);
                // A null who, from a missing extra, is sent as an empty string.
                params.put("who", who == null ? "" : who);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "saveexam");
    }
}
