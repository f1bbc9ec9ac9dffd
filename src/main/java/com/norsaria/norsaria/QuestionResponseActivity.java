/*
 * Shows one question and its answer. Both arrive in the "question" extra as JSON and are rendered
 * as HTML. The "who" extra only picks the title: "message" gives the message title, and any other
 * value, or none, gives the question-bank title. The home icon opens StudentActivity without a
 * "session" extra, so that screen rebuilds its session from the stored login.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionResponseActivity extends AppCompatActivity {

    /**
     * Defaults to an empty string so that the equals check below still works when the caller
     * passes no "who" extra.
     */
    String who = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_response);
        Intent i = getIntent();
        if (i.getStringExtra("who") != null)
            who = i.getStringExtra("who");

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        // a message comes from the messages list, anything else from the question bank
        if (who.equals("message"))
            titleActivity.setText(R.string.title_activity_student_message);
        else
            titleActivity.setText(R.string.title_activity_student_question);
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
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        TextView question = (TextView) findViewById(R.id.question);
        TextView response = (TextView) findViewById(R.id.response);
        // The extra must hold an object with "question" and "response" strings, as
        // StudentAskQuestionActivity builds it. Html.fromHtml turns any markup in those strings
        // into styled text.
        try {
            JSONObject questionJson = new JSONObject(i.getStringExtra("question"));
            question.setText(Html.fromHtml(questionJson.getString("question")));
            response.setText(Html.fromHtml(questionJson.getString("response")));
        } catch (JSONException e) {
            // On bad or incomplete JSON the error is only logged, and any field not yet set keeps
            // the text from the layout.
            e.printStackTrace();
        }
    }
}
