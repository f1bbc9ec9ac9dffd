/*
 * Lets a logged-in user send a message with a title and body to the school director. onCreate sets
 * up the custom action bar, reads the user id from the SessionManager and wires the send button.
 * The click handler checks both fields and copies them into titre and description before calling
 * contactUSTask. That method posts user_id, title and description, then finishes the activity when
 * the server reports success 1 or shows a failure toast otherwise. One non-cancelable progress
 * dialog covers the request and is dismissed in onDestroy.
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
import android.widget.ImageButton;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TawasolMoudir extends AppCompatActivity {

    SessionManager session;
    String idUser;
    /**
     * Set by the send-button handler just before contactUSTask; getParams reads them when Volley
     * builds the body, so they must be filled first.
     */
    private String titre;
    private String description;
    /**
     * Its title is the sending-message text; callbacks hide it and onDestroy dismisses it.
     */
    private SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tawasol_moudir);
        // Session class instance
        session = new SessionManager(this);
//        actionbar
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);

//        changing the title
        TextView titleActivity = (TextView) view.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_contact_director);
        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);

//      customizing the actionbar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();

//        view back button

        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

//       view home button

        home_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });


        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("جاري إرسال الرسالة …");
        pDialog.setCancelable(false);
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // user id
        idUser = user.get("idUser");

        ImageButton btn_contact_us = (ImageButton) findViewById(R.id.send_msg);




        btn_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are looked up on each click, so the text current at send time is
                // used.
                EditText title = (EditText) findViewById(R.id.titre_msg);
                EditText descript = (EditText) findViewById(R.id.resume);
                // Both fields must be non-empty; TextUtils.isEmpty only checks for length zero, so
                // a title of only spaces still passes.
                if (!TextUtils.isEmpty(title.getText().toString()) &&
                        !TextUtils.isEmpty(descript.getText().toString())) {
                    titre = title.getText().toString();
                    description = descript.getText().toString();
                    contactUSTask();
                }
                else
                {
                    // Either field empty: a short toast asks for all data and nothing is sent.
                    Toast.makeText(getApplicationContext(),
                            "يجب عليك إدخال جميع البيانات",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismissing here removes the dialog window, which the callbacks only hide, before the
        // activity is destroyed.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void contactUSTask() {
        // The dialog is shown before the request is queued and hidden by whichever callback runs.
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://school-api.example/Mobile"
                        + "/contactdirectorandroid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object with an integer success field; 1 means sent
                    // and any other value is treated as a failure.
                    JSONObject result = new JSONObject(response);

                    if (result.getInt("success") == 1) {
                        Toast.makeText(
                                getApplicationContext(),
                                " شكرا لتواصلكم معنا لقد تم إرسال الرسالة  بنجاح",
                                Toast.LENGTH_LONG).show();
                        // Success closes the screen; the dialog is still hidden just below and
                        // dismissed again in onDestroy.
                        finish();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "فشل في إرسال الرسالة  حاول مجددا",
                                Toast.LENGTH_LONG).show();
                    }
                    pDialog.hide();
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks success is only logged; the dialog is
                    // hidden and the user gets no message.
                    e.printStackTrace();
                    pDialog.hide();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pDialog.hide();
                Toast.makeText(getApplicationContext(), R.string.internetError,
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", idUser);
                params.put("title", titre);
                params.put("description", description);
                return params;
            }

        };
        // Queued on the AppController's shared request queue under the tag contactUs.
        AppController.getInstance().addToRequestQueue(postRequest, "contactUs");
    }

}
