/*
 * Lets a student edit the research text for a lesson and save it to the server. onCreate builds
 * the custom action bar and shows the lesson title rendered from HTML and the current text, both
 * from the launching intent. It reads the user id from the session and wires the save button to
 * updateRechercheTask when the text is non-empty. updateRechercheTask posts the research id and
 * new text and reacts to the numeric success code in the reply. A picked file URI is held in
 * currPdfURI, set in onActivityResult and carried across recreation through the saved-instance
 * bundle.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

/**
 * Activity to edit a research text and send it to the server
 */

public class Update_Detail_Sujet_Activity extends AppCompatActivity {

    /**
     * Static, so the value is shared by every instance of this activity and outlives it; set from
     * the intent and overwritten when the server replies with code 2.
     */
    public static String recherche_txt;
    EditText rechercheText;
    SweetAlertDialog pDialog;
    /**
     * id_recherche is the record id posted as id when saving; sujet_txt is the lesson title as
     * HTML.
     */
    String id_recherche,sujet_txt;
    TextView title_lecon;

    ImageButton btn_test;
    SessionManager session;
    String idUser;
    //  intial uri
    Uri currPdfURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_update_detail_sujet);

        // Session class instance
        session = new SessionManager(this);


        //  Action bar design
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) view.findViewById(R.id.titleActivity);
        titleActivity.setText( getResources().getString(R.string.edit_recherche));

        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();

        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        home_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Home returns to StudentActivity.
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });


        title_lecon=(TextView) findViewById(R.id.lecon_title);
        rechercheText =(EditText) findViewById(R.id.resume);

        // This title is replaced by loadingSave the first time a save starts and keeps that text
        // afterwards.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        // Any exception while reading the extras or filling the views is swallowed, so the steps
        // after the failing one in this block are skipped.
        try {
            Intent i = getIntent();
            if (i.getExtras() != null) {
                 id_recherche = i.getStringExtra("recherche_id");
                recherche_txt = i.getStringExtra("recherche_txt");
                sujet_txt=i.getStringExtra("sujet_txt");
                // The title is parsed as HTML so markup in the lesson name renders as styled text;
                // the research text goes into the field as plain text for editing.
                title_lecon.setText(Html.fromHtml(sujet_txt));
                rechercheText.setText(recherche_txt);
            } else {
                // Without extras both views are cleared and id_recherche stays null.
                title_lecon.setText("");
                rechercheText.setText("");
            }
        } catch (Exception e) {
        }
       // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        idUser = user.get("idUser");
        btn_test = (ImageButton) findViewById(R.id.btn_test);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty text is sent; otherwise the error appears on the field itself
                // and no request is made.
                if (!TextUtils.isEmpty(rechercheText.getText().toString())) {

                   updateRechercheTask(id_recherche, rechercheText.getText().toString());
                } else {
                    rechercheText.setError(getResources().getString(R.string.error_empty_recherche));
                }

            }
        });

        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the picked URI as a string under galeryPdfUri; onRestoreInstanceState reads the
        // same key, so the two must change together.
        super.onSaveInstanceState(outState);
        // picked file uri
        if (currPdfURI != null)
            outState.putString("galeryPdfUri", currPdfURI.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members
        if (savedInstanceState.containsKey("galeryPdfUri")) {
            currPdfURI = Uri.parse(savedInstanceState.getString("galeryPdfUri"));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only successful results with request code 1 are handled; anything else is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Gallery
                    if (data != null) {
                        // The returned data URI is kept and shown in a toast; a null intent shows
                        // an error toast and leaves the previous URI in place.
                        currPdfURI = data.getData();
                        Toast.makeText(getApplicationContext(), currPdfURI.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_LONG).show();
                    }
                    break;}
        }
    }

    public void updateRechercheTask(final String id_recherche, final String recherche) {
        // Switches the shared dialog title to the saving text before showing it.
        pDialog.setTitleText( getResources().getString(R.string.loadingSave)) ;

        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://school-api.example/Mobile"
                        + "/updaterechercheandroid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Code 1: a success toast, then StudentMatnActivity is started; this activity
                    // is not finished here.
                    if (result.getInt("success") == 1) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.save_recherche_succes),
                                Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getApplicationContext(), StudentMatnActivity.class);
                        startActivity(i);
                    }
                    else if (result.getInt("success")== 2) {
                        recherche_txt=recherche;
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.save_recherche_faut),
                                Toast.LENGTH_LONG).show();

                    }else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.save_recherche_faut),
                                Toast.LENGTH_LONG).show();
                    }
                    // Reached for every success code; when parsing fails the catch hides the
                    // dialog instead.
                    pDialog.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pDialog.hide();
                // Network errors show a fixed English message rather than the internetError
                // string.
                Toast.makeText(getApplicationContext(), "Internal Error",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id_recherche);
                params.put("recherche", recherche);
                return params;
            }

        };
        // Queued on the AppController's shared request queue under the tag matiereInscrit.
        AppController.getInstance().addToRequestQueue(postRequest,
                "matiereInscrit");
    }

}
