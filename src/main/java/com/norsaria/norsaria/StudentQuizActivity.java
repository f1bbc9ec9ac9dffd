/*
 * Loads a lesson's homework questions, shows each as a radio group and posts the chosen options
 * for marking. onCreate reads the "lecon" JSON and "who" extras, builds the action bar, dialog and
 * send button, then calls quizTask. StudentExamsActivity shares the two static helpers:
 * showQuestions turns a JSON question array into views whose tags carry the ids, and answers reads
 * those tags back into a map from question to option. After a successful save the screen opens the
 * lesson list that matches who and finishes itself.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * A lesson's homework (extra lecon as StudentMatnActivity builds it, who): one answer per question,
 * sent to the server which marks it; the lesson is then done.
 */
public class StudentQuizActivity extends AppCompatActivity {

    /**
     * Shared by quizTask and saveQuizTask; it is non-cancelable, so only the listeners close it.
     */
    SweetAlertDialog pDialog;
    LinearLayout questions_container;
    String idUser;
    /**
     * Only saveQuizTask reads it, to choose the next screen; it is not sent to the server.
     */
    String who = "";
    String lesson_id = "";
    String lesson_title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_quiz);

        Intent intent = getIntent();
        // May be null when the extra is absent; saveQuizTask compares it with
        // "competition".equals(who), which handles null.
        who = intent.getStringExtra("who");
        // If the "lecon" JSON lacks "id" or "title", the exception is only logged and the fields
        // keep the values reached so far, empty by default, so the title may be blank and quizTask
        // may request with an empty id.
        try {
            JSONObject leconJson = new JSONObject(intent.getStringExtra("lecon"));
            lesson_id = leconJson.getString("id");
            lesson_title = leconJson.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(lesson_title);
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
                // Opens the student home without finishing this screen.
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        idUser = new SessionManager(this).getUserDetails().get("idUser");
        questions_container = (LinearLayout) findViewById(R.id.questions_container);

        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Calls the static helper below on this screen's container; a null result
                    // means at least one question is unanswered.
                    JSONObject answers = answers(questions_container);
                    if (answers == null)
                        Toast.makeText(getApplicationContext(), R.string.quiz_answer_all, Toast.LENGTH_SHORT).show();
                    else
                        saveQuizTask(answers.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Started last so everything the response listener uses already exists.
        quizTask();
    }

    /** Adds a question with its three options to the container for each question of data. */
    static void showQuestions(Context context, LinearLayout container, JSONArray data) throws JSONException {
        // Each item is inflated with the container as parent but not attached, so it takes the
        // container's layout params and addView below attaches it exactly once.
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < data.length(); i++) {
            JSONObject question = data.getJSONObject(i);
            View item = inflater.inflate(R.layout.item_quiz_question, container, false);
            ((TextView) item.findViewById(R.id.question_text)).setText(question.getString("question"));
            RadioGroup group = (RadioGroup) item.findViewById(R.id.options);
            // The group's tag holds the question id as a String; answers casts it back with
            // (String).
            group.setTag(question.getString("id"));
            JSONArray options = question.getJSONArray("options");
            // Loops over the radio buttons in the item layout, not over the JSON options: button j
            // gets option j, so the array needs at least as many options as the layout has
            // buttons. With fewer, getJSONObject throws, the loop stops and earlier questions stay
            // on screen; options beyond the buttons are ignored.
            for (int j = 0; j < group.getChildCount(); j++) {
                RadioButton option = (RadioButton) group.getChildAt(j);
                option.setText(options.getJSONObject(j).getString("response"));
                // Each button's tag is the option id as an Integer, which answers stores as the
                // answer value.
                option.setTag(options.getJSONObject(j).getInt("id"));
            }
            container.addView(item);
        }
    }

    /** Question id to chosen option id; null while a question has no answer. */
    static JSONObject answers(LinearLayout container) throws JSONException {
        // Keys are question ids and values are option ids; for questions "7" and "9" with options
        // 21 and 34 checked, the result serializes as {"7":21,"9":34}, and key order is not
        // guaranteed.
        JSONObject answers = new JSONObject();
        // Assumes every child of the container is an item added by showQuestions, since each must
        // contain R.id.options.
        for (int i = 0; i < container.getChildCount(); i++) {
            RadioGroup group = (RadioGroup) container.getChildAt(i).findViewById(R.id.options);
            // -1 is RadioGroup's value for no checked button, and one unanswered question makes
            // the whole result null so the caller can refuse to send; an empty container skips the
            // loop and returns an empty object.
            if (group.getCheckedRadioButtonId() == -1)
                return null;
            // Finds the checked button inside its group by id and stores that button's tag.
            answers.put((String) group.getTag(), group.findViewById(group.getCheckedRadioButtonId()).getTag());
        }
        return answers;
    }

    public void quizTask() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/quiz/" + lesson_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a bad response only logs the JSONException.
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Reading "data" as a string and parsing it again accepts the array
                            // either as JSON or as text holding one.
                            showQuestions(StudentQuizActivity.this, questions_container, new JSONArray(result.getString("data")));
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
                // No form fields are sent; the lesson id is in the URL.
                return new HashMap<String, String>();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "quiz");
    }

    public void saveQuizTask(final String answers) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/savequiz",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Any other success value shows the server's "message" and leaves the
                            // answers on screen for another try.
                            if (result.getInt("success") == 1) {
                                Toast.makeText(getApplicationContext(), getString(R.string.quiz_mark, result.getString("note")), Toast.LENGTH_LONG).show();
                                // The next screen is the competition lessons when who is
                                // "competition", otherwise StudentMatnActivity, and finishing
                                // means back does not return to the answered homework.
                                Intent i = new Intent(getApplicationContext(), "competition".equals(who) ? CompetitionLessonsActivity.class : StudentMatnActivity.class);
                                startActivity(i);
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
                params.put("lesson_id", lesson_id);
                params.put("answers", answers);
                // Unlike the exam save, who is not sent; the request carries only the user, the
                // lesson and the answers.
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "savequiz");
    }
}
