/*
 * Checks an email and password against the server's login endpoint and, on success, opens the
 * student area. onCreate sets up the custom action bar, a progress dialog and the login button.
 * The button checks that both fields are filled and then calls loginTask, which posts the
 * credentials with Volley. The reply handler stores the returned user through SessionManager,
 * passes that user to StudentActivity as the "session" extra and closes this screen.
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
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Email and password login; the user is stored in the session and the student area opens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Shown while the login request is pending and hidden by both the success and the error
     * callback. It is created in onCreate, so loginTask must not run before onCreate has finished.
     */
    private SweetAlertDialog pDialog;
    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_login);
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The cast relies on the custom view being attached directly to a Toolbar. Zeroing its
        // content insets removes the default left gap, so the inflated layout reaches both edges.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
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
                // Opens the home screen on top of this one without finishing it, so back returns
                // here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        // Not cancelable, so neither back nor an outside touch can dismiss it while the request
        // runs.
        pDialog.setCancelable(false);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. The text is not trimmed, so a value made only of
                // spaces passes this check.
                if (!TextUtils.isEmpty(email.getText().toString()) && !TextUtils.isEmpty(password.getText().toString())) {
                    loginTask(email.getText().toString(), password.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.empty_login, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts mail and pass and parses the JSON reply. When success equals 1, the reply must carry a
     * User object with id, name and groupe_id. Any other success value shows the server's message
     * text instead.
     */
    public void loginTask(final String mail, final String pass) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("success") == 1) {
                                JSONObject user = result.getJSONObject("User");
                                // Saving the user here is what makes later session.isLoggedIn
                                // checks, such as those in MainActivity, see a logged-in user.
                                new SessionManager(getApplicationContext()).createLoginSession(user.getString("id"),
                                        user.getString("name"), user.getString("groupe_id"));
                                // Wraps the user as {"User": {...}}, the shape that
                                // StudentActivity and the screens it opens parse from the
                                // "session" extra.
                                JSONObject session = new JSONObject();
                                session.put("User", user);
                                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                                i.putExtra("session", session.toString());
                                startActivity(i);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back in the student area does not return here.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks success, User, one of
                            // the user fields or message, ends here and gets the same toast as a
                            // network failure.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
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
                // Volley sends these entries as the form-encoded POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", mail);
                params.put("password", pass);
                return params;
            }
        };
        // The request is queued on the app-wide request queue under the tag "login".
        AppController.getInstance().addToRequestQueue(postRequest, "login");
    }
}
