/*
 * Shows one study level's details and lets the student enroll in it. onCreate builds the custom
 * action bar and reads a serialized Level from the intent; for an id above -1 it calls
 * leconStudentTask. That request fetches the level's texts and stores matiere_id and name_matiere
 * from the reply. The three document buttons build PDF links from matiere_id, so they use whatever
 * id the last successful reply stored. Intent extras and the server flag nosuccessexam decide
 * whether the enroll button is hidden, and that button calls userInscritmatiereTask, which closes
 * the screen on success.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.model.Level;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDetailMatiereLevelActivity extends AppCompatActivity {

    /**
     * Level passed in as a serialized extra. Its id and name drive both the detail request and
     * enrollment, and its etat is set after a successful enrollment.
     */
    Level lev;
    /**
     * Overwritten from the detail reply; each PDF button appends it to its own base path.
     */
    String matiere_id="";
    String name_matiere="";
    /**
     * Raw intent extras. An id_group other than "0" hides the enroll button, and an etat of
     * "reinscription" swaps the button's image.
     */
    String id_group ,etat,idUser;
    ImageButton btn_test;
    /**
     * If either flag is true, the enroll button is hidden. Both default to false when the extra is
     * absent.
     */
    boolean current,hasresearch;
    /**
     * Holds a URI returned for request code 1 and survives recreation through the save and restore
     * hooks.
     */
    Uri currPdfURI;
    SweetAlertDialog pDialog;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail_matiere_level_activity);
        session = new SessionManager(this);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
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
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        // Shared by both requests. userInscritmatiereTask changes its title to loadingSave, and
        // nothing sets the title back afterwards.
        pDialog = new SweetAlertDialog(StudentDetailMatiereLevelActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        HashMap<String, String> user = session.getUserDetails();
        idUser = user.get("idUser");





        btn_test = (ImageButton) findViewById(R.id.btn_test);
        // When the intent has no extras, no detail request is sent. Any exception while reading
        // the Level is swallowed here.
        try{
            Intent i = getIntent();
            if(i.getExtras()!=null){
                lev=(Level) i.getSerializableExtra("id_metiere_level");
                titleActivity.setText(lev.getName());
                int id_matiere = lev.getId();

                // A negative id skips the request, so the details layout keeps its layout-defined
                // visibility.
                if(id_matiere > -1){
                    leconStudentTask(id_matiere);
                }
            }

        }catch (Exception e){

        }

        try{
            id_group = getIntent().getStringExtra("group_id");
            etat = getIntent().getStringExtra("etat");
            current =getIntent().getBooleanExtra("current",false);
            hasresearch =getIntent().getBooleanExtra("research",false);

            // Hiding happens before the etat check, so a hidden button may still get its image
            // swapped, but it stays hidden.
            if(current||hasresearch){
                btn_test.setVisibility(View.GONE);
            }
            if(etat.equals("reinscription")){

                btn_test.setImageResource(R.drawable.btn_retassjil);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after the extras block. A group of "0" leaves the button as the flags set it, and
        // the detail reply may still hide it later.
        if(!id_group.equals("0")){
            btn_test.setVisibility(View.GONE);
        }

        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the Level's own id and name, not the matiere_id taken from the detail
                // reply.
                userInscritmatiereTask(String.valueOf(lev.getId()),idUser,lev.getName());
            }
        });
        ImageButton btn_manhajiye = (ImageButton) findViewById(R.id.btn_manhajiye);
        btn_manhajiye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the matiere id from the last detail reply. The link is passed
                // as the url query of a web document viewer and handed to pdfActvity under the key
                // pdf. The other two buttons differ only in base path.
                String pdfurlMatn="http://files.example/files/avatarseepdf/" + matiere_id +".pdf";

                String googleDocsUrlMatn = "http://docs.google.com/viewer?url="+pdfurlMatn;

                Intent intent =new Intent(getApplicationContext(),pdfActvity.class);
                intent.putExtra("pdf",googleDocsUrlMatn);
                startActivity(intent);

            }
        });

        ImageButton btn_char7 = (ImageButton) findViewById(R.id.btn_char7);
        btn_char7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pdfurlMatn="http://files.example/files/avatarsepdf/" + matiere_id +".pdf";

                String googleDocsUrlMatn = "http://docs.google.com/viewer?url="+pdfurlMatn;

                Intent intent =new Intent(getApplicationContext(),pdfActvity.class);
                intent.putExtra("pdf",googleDocsUrlMatn);
                startActivity(intent);
            }
        });
        ImageButton btn_matn = (ImageButton) findViewById(R.id.btn_matn);
        btn_matn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pdfurlMatn="http://files.example/files/avatarspdf/" + matiere_id +".pdf";

                String googleDocsUrlMatn = "http://docs.google.com/viewer?url="+pdfurlMatn;

                Intent intent =new Intent(getApplicationContext(),pdfActvity.class);
                intent.putExtra("pdf",googleDocsUrlMatn);
                startActivity(intent);
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a URI exists, as a string under galeryPdfUri.
        if (currPdfURI!= null) {
            outState.putString("galeryPdfUri",currPdfURI.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key check matches the conditional save, leaving currPdfURI unchanged when nothing
        // was stored.
        if (savedInstanceState.containsKey("galeryPdfUri")) {
            currPdfURI = Uri.parse(savedInstanceState.getString("galeryPdfUri"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 1 is handled; every other result is ignored without
        // feedback.
        if (resultCode == RESULT_OK)
        {
            if (requestCode==1)
            {
                if(data!=null)
                {
                    currPdfURI=data.getData();

                    Toast.makeText(getApplicationContext(),currPdfURI.toString(),Toast.LENGTH_LONG).show();

                }
                else
                    Toast.makeText(getApplicationContext(),"Error occured", Toast.LENGTH_LONG).show();
            }



        }

    }

    /**
     * onCreate passes the Level id as this argument. The id and idUser form the URL path, for
     * example level 7 becomes .../infomatiere/7/<idUser>, and getParams sends an empty body.
     */
    public void leconStudentTask(int user_id){

        pDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/infomatiere/"+user_id+"/"+idUser,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject result = new JSONObject(response);
                            // success 1 fills the details; success 2 shows the server message,
                            // replaces the title with empty_matn and hides enroll. Any other value
                            // only hides the dialog.
                            if(result.getInt("success")==1){

                                LinearLayout matn_layout = (LinearLayout) findViewById(R.id.linearLayoutMatn);
                                matn_layout.setVisibility(View.VISIBLE);

                                // data is a JSON array encoded as a string. Only the first
                                // element's matieres object is read; an empty array throws
                                // JSONException and ends in the catch.
                                JSONObject matiere = new JSONArray(result.getString("data")).getJSONObject(0).getJSONObject("matieres");

                                TextView view_matn_title = (TextView)findViewById(R.id.lecon_title);
                                TextView lecon_methode = (TextView)findViewById(R.id.lecon_explication);
                                TextView lecon_auteur = (TextView)findViewById(R.id.lecon_auteur);
                                TextView lecon_auteurchar7 = (TextView)findViewById(R.id.lecon_auteur_audio);
                                TextView lecon_charhsawti = (TextView)findViewById(R.id.lecon_method);
                                TextView lecon_periode = (TextView)findViewById(R.id.lecon_periode);

                                lecon_methode.setText("المؤلف:  "+matiere.getString("auteur")+".");
                                lecon_auteur.setText("الشرح: "+matiere.getString("charh")+".");
                                lecon_auteurchar7.setText("مؤلف الشرح : "+matiere.getString("auteurcharh")+".");
                                lecon_charhsawti.setText("الشرح الصوتي : "+matiere.getString("charhsawti")+".");
                                lecon_periode.setText(" المدة: "+ matiere.getString("periode")+" يوما .");
                                matiere_id = matiere.getString("id");
                                name_matiere = matiere.getString("name");

                                // A false nosuccessexam hides enroll. This can only hide the
                                // button, never show one already hidden by the extras.
                                if(!result.getBoolean("nosuccessexam")){
                                    btn_test.setVisibility(View.GONE);
                                }


                            }else if (result.getInt("success")==2){
                                Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_LONG).show();
                                TextView title_lecon = (TextView)findViewById(R.id.lecon_title);
                                title_lecon.setText(getResources().getString(R.string.empty_matn));
                                btn_test.setVisibility(View.GONE);
                            }


                            // Reached after both handled codes and any unhandled code. Missing
                            // keys throw JSONException, and the catch hides the dialog instead.
                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.internetError),Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        // The error's text is appended to the message to show what failed.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.internetError)+error,Toast.LENGTH_LONG).show();
                    }

                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();


                return params;
            }

        };




        AppController.getInstance().addToRequestQueue(postRequest,"newstask");

    }
    /**
     * Parameters are final so the anonymous getParams, which Volley calls later, can read them as
     * form fields user_id, matiere_id and matiere_name.
     */
    public void userInscritmatiereTask(final String id_matiere, final String user_id, final String matierename){

        pDialog.setTitleText(getResources().getString(R.string.loadingSave));
        pDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/matiereInscrit",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject result = new JSONObject(response);
                            // Only 1 is success: it marks lev and closes the screen. Codes 2, 3
                            // and 4 show the server's message and keep the screen open; any other
                            // value shows a generic retry toast.
                            if(result.getInt("success")==1){

                                Toast.makeText(getApplicationContext(),
                                        "  لقد تم تسجيلك في مادة"+matierename,
                                        Toast.LENGTH_LONG).show();
                                lev.setEtat("encour");
                                finish();



                            }else if(result.getInt("success")==2){
                                Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_LONG).show();

                            }else if(result.getInt("success")==3){
                                Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_LONG).show();

                            }else if(result.getInt("success")==4){

                                        Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_LONG).show();

                            }else{
                                Toast.makeText(getApplicationContext(),"حاول مرةً أخرى",Toast.LENGTH_LONG).show();
                            }


                            // Hidden on every non-throwing path, including after finish(), since
                            // the dialog belongs to this activity until it is destroyed.
                            pDialog.hide();
                        } catch (JSONException e) {
                            pDialog.hide();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"حاول مرةً أخرى",Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        // A fixed English message is shown here, unlike the detail request, which
                        // appends the error.
                        Toast.makeText(getApplicationContext(),"Internal Error",Toast.LENGTH_LONG).show();
                    }

                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("user_id", user_id);

                params.put("matiere_id", id_matiere);
                params.put("matiere_name", matierename);


                return params;
            }

        };




        AppController.getInstance().addToRequestQueue(postRequest,"matiereInscrit");

    }
}
