/*
 * Lets a logged-in student send a titled message. onCreate builds a custom action bar, reads the
 * user id from the session and wires the send button, which checks both text fields before calling
 * contactUSTask. That method shows a progress dialog that cannot be cancelled and queues a Volley
 * POST. The POST's getParams reads the user id, title and description fields, so those fields must
 * be set before the request is queued. The response listener hides the dialog and closes the
 * screen only when the JSON reply has success equal to 1; any other value, unparseable JSON or a
 * network error leaves the user on the form with a toast.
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

public class StudentContactUsActivity extends AppCompatActivity {


    SessionManager session;
    /**
     * Read once in onCreate from the session map and sent as user_id; HashMap.get gives null if
     * the key is absent.
     */
    String idUser;
    /**
     * Copied from the inputs just before contactUSTask, because Volley calls getParams later and
     * reads these fields rather than the views.
     */
    private String titre,description;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_contact_us);
        session = new SessionManager(this);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_contact_us);

        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView)v.findViewById(R.id.home_icon);
        final ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) v.getParent();//first get parent toolbar of current action bar
        parent.setContentInsetsAbsolute(0,0);// set padding programmatically to 0dp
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
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        // Built once and reused for every send. It cannot be cancelled, so the user cannot dismiss
        // it while a request runs. The callbacks hide it rather than dismiss it, so the same
        // instance can be shown again.
        pDialog = new SweetAlertDialog(StudentContactUsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("جاري إرسال الرسالة …");
        pDialog.setCancelable(false);

        HashMap<String, String> user = session.getUserDetails();
        idUser = user.get("idUser");

        ImageButton btn_contact_us = (ImageButton) findViewById(R.id.send_msg);
        btn_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText title = (EditText)findViewById(R.id.titre_msg);
                EditText descript = (EditText)findViewById(R.id.resume);

                // Both fields must be non-empty. TextUtils.isEmpty only checks for null or zero
                // length, so a field holding only spaces passes.
                if(!TextUtils.isEmpty(title.getText().toString()) && !TextUtils.isEmpty(descript.getText().toString())){
                    titre = title.getText().toString();
                    description = descript.getText().toString();
                    contactUSTask();

                }else{
                    Toast.makeText(getApplicationContext(),"يجب عليك إدخال جميع البيانات",Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window does not outlive the activity that owns it.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void contactUSTask(){

        // Shown before queuing; each path in the listeners below hides it again.
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/contactUSI",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            pDialog.hide();
                            // Only success equal to 1 counts as sent. A reply without the success
                            // key throws JSONException and falls into the catch, which shows the
                            // same failure toast.
                            if(result.getInt("success")==1){
                                Toast.makeText(getApplicationContext()," شكرا لتواصلكم معنا لقد تم إرسال الرسالة  بنجاح",Toast.LENGTH_LONG).show();
                                // Finishing returns to the previous screen, so the form is left
                                // only after a confirmed send.
                                finish();
                            }else{
                                Toast.makeText(getApplicationContext(),"فشل في إرسال الرسالة  حاول مجددا",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            pDialog.hide();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"فشل في إرسال الرسالة  حاول مجددا",Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        // Network or server errors keep the typed title and description so the
                        // user can retry.
                        Toast.makeText(getApplicationContext(),R.string.internetError,Toast.LENGTH_LONG).show();
                    }

                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("user_id", idUser);
                params.put("title", titre);
                params.put("description", description);
                return params;
            }

        };




        AppController.getInstance().addToRequestQueue(postRequest,"contactUs");

    }

}
