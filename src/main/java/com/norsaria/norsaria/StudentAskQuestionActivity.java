/*
 * The question bank for one subject. It lists the bank's questions, opens a tapped one in
 * QuestionResponseActivity and sends a new question for that subject. onCreate reads the subject
 * and the user from the "matiere" and "session" extras, then sets up the action bar, progress
 * dialog, list and send button before calling bankQuestionsTask. Both requests post to the server
 * with Volley and share one progress dialog. The fetched questions go into listQuestions, which
 * the adapter displays directly.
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
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.norsaria.adapter.QuestionAdapter;
import com.norsaria.model.Question;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAskQuestionActivity extends AppCompatActivity {

    /**
     * Shared by both requests. Every success and error path hides it again.
     */
    private SweetAlertDialog pDialog;
    private ListView listViewQuestions;
    private QuestionAdapter adapterQuestion;
    /**
     * The adapter is built on this same list object. The fetch must therefore clear and refill it
     * in place, not replace it, for the list view to update.
     */
    private ArrayList<Question> listQuestions = new ArrayList<Question>();
    private EditText textQuestion;
    /**
     * The raw "session" extra, handed back unchanged to StudentActivity when the home icon is
     * tapped.
     */
    private String sessionUser = "";
    private String idUser = "";
    /**
     * The subject id, used in the bank URL and sent as matiere_id when asking a question.
     */
    private String idMatiere = "";
    private String nameMatiere = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_ask_question);
        Intent i = getIntent();
        // All four values are read in one try block. A malformed "matiere" extra therefore also
        // leaves the session and the user id unread.
        try {
            JSONObject matiere = new JSONObject(i.getStringExtra("matiere"));
            idMatiere = matiere.getString("id");
            nameMatiere = matiere.getString("name");
            sessionUser = i.getStringExtra("session");
            idUser = new JSONObject(sessionUser).getJSONObject("User").getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) view.findViewById(R.id.titleActivity);
        // Depends on nameMatiere having been read above. If parsing failed, the title shows the
        // empty default.
        title.setText(nameMatiere);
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
                i.putExtra("session", sessionUser);
                startActivity(i);
            }
        });
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

        listViewQuestions = (ListView) findViewById(R.id.list_view_bank_questions);
        adapterQuestion = new QuestionAdapter(listQuestions, this, R.drawable.icon_right_forward_question_list);
        adapterQuestion.who = "bank";
        listViewQuestions.setAdapter(adapterQuestion);
        // Copies the tapped question into the JSON shape that QuestionResponseActivity reads.
        // Passing "bank" as who gives that screen the question-bank title.
        listViewQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Question quest = listQuestions.get(position);
                JSONObject question = new JSONObject();
                try {
                    question.put("id", quest.getId());
                    question.put("question", quest.getQuestion());
                    // The model's answer goes out under "response", the key the answer screen
                    // reads, although the server field is named "reponse".
                    question.put("response", quest.getReponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(getApplicationContext(), QuestionResponseActivity.class);
                i.putExtra("question", question.toString());
                i.putExtra("who", "bank");
                startActivity(i);
            }
        });

        textQuestion = (EditText) findViewById(R.id.text_question);
        ImageButton send = (ImageButton) findViewById(R.id.send_question);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces or new lines counts as empty
                // and is not sent.
                String question = textQuestion.getText().toString().trim();
                if (TextUtils.isEmpty(question))
                    Toast.makeText(getApplicationContext(), R.string.empty_question, Toast.LENGTH_SHORT).show();
                else
                    askQuestionTask(question);
            }
        });

        // Called last, after the list and adapter are bound, because its callback fills
        // listQuestions and notifies adapterQuestion.
        bankQuestionsTask();
    }

    /**
     * Fetches the subject's questions. The subject id goes in the URL path, and the POST carries
     * no form fields. The reply's "data" value is read as a string and then parsed as a JSON
     * array. Because getString turns an array value into its text, either a real array or an
     * array's text is accepted.
     */
    public void bankQuestionsTask() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/bankquestions/" + idMatiere,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaQuestions = new JSONArray(result.getString("data"));
                            // Clearing first keeps a repeated call from adding the same questions
                            // twice.
                            listQuestions.clear();
                            for (int i = 0; i < jaQuestions.length(); i++) {
                                JSONObject q = jaQuestions.getJSONObject(i);
                                // Each entry must have id, title, question and reponse. If one is
                                // missing, the loop jumps to the catch: the list is left partly
                                // filled and the adapter is not notified.
                                listQuestions.add(new Question(q.getInt("id"), q.getString("title"), q.getString("question"), q.getString("reponse")));
                            }
                            // The empty-list label is hidden only when at least one question
                            // arrived.
                            if (listQuestions.size() > 0)
                                findViewById(R.id.emptyNews).setVisibility(View.GONE);
                            adapterQuestion.notifyDataSetChanged();
                            pDialog.hide();
                        } catch (JSONException e) {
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
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "bankQuestions");
    }

    /**
     * Posts the question with the user and subject ids. When success equals 1, the input box is
     * cleared and a confirmation is shown; any other value shows the internet error toast.
     */
    public void askQuestionTask(final String question) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/askquestion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("success") == 1) {
                                // Only a confirmed send clears the text, so after a failure the
                                // question stays in the box for another try.
                                textQuestion.setText("");
                                Toast.makeText(getApplicationContext(), R.string.question_sent, Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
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
                // These form fields make up the POST body: the sender, the subject and the trimmed
                // question text.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", idUser);
                params.put("matiere_id", idMatiere);
                params.put("question", question);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "askQuestion");
    }
}
