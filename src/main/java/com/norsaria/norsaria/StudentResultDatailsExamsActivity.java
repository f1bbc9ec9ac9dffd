/*
 * Fetches one test's questions with the correct answer and the student's answer, turns each into a
 * QuestionExams with three options and lists them through TestStudentDetailsAdapter. onCreate
 * binds the adapter to listQuestions before starting the request, so the response listener only
 * has to append to that list and notify the adapter. The empty-state view stays visible unless at
 * least one question arrives.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.TestStudentDetailsAdapter;
import com.norsaria.model.QuestionExams;
import com.norsaria.utilities.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One done test (extras "id_test", "title"): its questions with the right answers and the
 * student's choices.
 */
public class StudentResultDatailsExamsActivity extends AppCompatActivity {

    private ListView listViewQuestions;
    /**
     * The same list instance backs the adapter and is filled in place, never replaced, so
     * notifyDataSetChanged picks up the new rows.
     */
    private ArrayList<QuestionExams> listQuestions;
    private TestStudentDetailsAdapter adapter;
    private SweetAlertDialog pDialog;
    /**
     * Comes from the "id_test" extra and is appended to the request URL.
     */
    String id_test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_result_datails_exams);

        id_test = getIntent().getStringExtra("id_test");

        //Custom Action bar
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(getIntent().getStringExtra("title"));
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
                // Home here opens MainActivity, without finishing this screen.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        // Non-cancelable, so only the request listeners close it.
        pDialog.setCancelable(false);

        listViewQuestions = (ListView) findViewById(R.id.list_view_details_exams);
        listQuestions = new ArrayList<>();
        adapter = new TestStudentDetailsAdapter(this, listQuestions);
        listViewQuestions.setAdapter(adapter);

        // Called after the adapter is set, because the listener adds rows to its list straight
        // away.
        testDetailsTask();
    }

    public void testDetailsTask() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/testdetails/" + id_test,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Unlike the quiz screens, the dialog is hidden only after parsing, on
                        // both the success path and the JSONException path.
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray jaQuestions = new JSONArray(result.getString("data"));
                            for (int i = 0; i < jaQuestions.length(); i++) {
                                JSONObject q = jaQuestions.getJSONObject(i);
                                // Exactly indices 0, 1 and 2 are read: fewer than three options
                                // throws a JSONException that ends the loop, and any more are
                                // ignored.
                                JSONArray options = q.getJSONArray("options");
                                listQuestions.add(new QuestionExams(q.getString("question"),
                                        option(options.getJSONObject(0)), option(options.getJSONObject(1)), option(options.getJSONObject(2)),
                                        q.getString("answer"), q.getString("user_answer")));
                            }
                            // With an empty "data" array the list stays empty and the empty-state
                            // view remains shown.
                            if (listQuestions.size() > 0)
                                findViewById(R.id.emptyNews).setVisibility(View.GONE);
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
                // No form fields are sent; the test id is in the URL.
                return new HashMap<String, String>();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "testdetails");
    }

    /**
     * Maps one option object to its int "id" and its "response" text; a missing key or an id that
     * is not a number throws JSONException to the caller.
     */
    private static QuestionExams.Option option(JSONObject o) throws JSONException {
        return new QuestionExams.Option(o.getInt("id"), o.getString("response"));
    }
}
