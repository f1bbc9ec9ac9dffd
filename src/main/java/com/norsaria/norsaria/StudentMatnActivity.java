/*
 * Shows the student's current study text as a list of lessons under a header describing the
 * subject, and drives the actions that depend on it. On resume it posts the user id to the server
 * and fills the lesson list, the header and the shared fields (subject id and name,
 * usermatiere_id, fait), then chains checkRecherche, which uses usermatiere_id to fetch the
 * research state that the search button reads. Lesson statuses gate the exam button and whether
 * withdrawal is offered. Tapping a lesson passes it as a JSON string to the detail screen and
 * closes this one. One progress dialog is shared by all three requests.
 */
package com.norsaria.norsaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.MatnAdapter;
import com.norsaria.model.Lecon;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMatnActivity extends AppCompatActivity {
    /**
     * Shared progress dialog: shown when the lesson load or the withdrawal starts, and hidden by
     * whichever response or error callback ends the chain.
     */
    SweetAlertDialog pDialog;
    ListView listViewLecon;
    /**
     * Backing list of the adapter; it is cleared and refilled in place on each load so the same
     * adapter instance stays valid.
     */
    ArrayList<Lecon> listLecon;
    MatnAdapter adapterlist;
    /**
     * Header row added to the list view, whose text views are filled from the subject data; it
     * shifts list positions by one.
     */
    View header;
    SessionManager session;
    String idUser;
    ImageButton btn_insihab,btn_test,btn_add_serach;
    /**
     * Id of the user's enrolment in the subject, sent back by the lesson load; checkRecherche and
     * withdrawal both put it in their URL, so it must be set before either request runs.
     */
    int usermatiere_id ;


    String matiere_id = "";
    String name_matiere ="";
    String sujet_txt = "";
    /**
     * Exam flag from the lesson response; 0 lets the exam screen open, any other value shows the
     * already-done toast.
     */
    Integer fait = 0 ;
    String id_recherche = "";
    String txt_recherche = "";
    /**
     * Research state from checkRecherche: 0 means none yet (opens the search list), 2 means one
     * exists (opens editing), 1 shows the sorry toast. It starts at 2 until the first response
     * arrives.
     */
    int Etat_succes = 2;
    /**
     * Grade of the stored research; editing is allowed only while it is 0.
     */
    int noterecherche;
    /**
     * Custom action bar view, kept so the title can be rewritten with the subject name after
     * loading.
     */
    View view;
    String groupe_id = "";

    @Override
    public void onResume() {
        // Reloading here keeps the list current after returning from a lesson or the search
        // screens; on first start onCreate has already sent the same request.
        super.onResume();
        HashMap<String, String> user = session.getUserDetails();
        idUser = user.get("idUser");

        if (idUser != null) {
            groupe_id = user.get("group_id");
            leconStudentTask(idUser);
        }
    }

    /**
     * Builds the custom action bar, the progress dialog, the list with its header and the three
     * buttons, then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_matn);

        session = new SessionManager(StudentMatnActivity.this);

        //action bar
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) view.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_student_matn);

        ImageView backicon = (ImageView) view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        // Removing the toolbar's content insets lets the custom view span the full bar width.
        Toolbar parent=(Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0,0);
        mActionBar.show();

        backicon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });


        home_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }

        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss the dialog while a request is in flight.
        pDialog.setCancelable(false);

        listLecon = new ArrayList<Lecon>();
        listViewLecon = (ListView) findViewById(R.id.list_view_lecon);
        HashMap<String, String> user = session.getUserDetails();
        idUser = user.get("idUser");

        if (idUser != null) {
            groupe_id = user.get("group_id");
            // The request is sent before the adapter and header exist, but Volley delivers the
            // response on the main thread after onCreate returns, by which time both are assigned.
            leconStudentTask(idUser);
        }
        adapterlist = new MatnAdapter(StudentMatnActivity.this, listLecon);
        header = getLayoutInflater().inflate(R.layout.header_layou, null);

        listViewLecon.addHeaderView(header);
        listViewLecon.setAdapter(adapterlist);
        listViewLecon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int row, final long id) {
                // the header row has no lesson behind it
                final int position = row - listViewLecon.getHeaderViewsCount();
                if (position < 0 || position >= listLecon.size())
                    return;
                Lecon lecon = listLecon.get(position);
                JSONObject leconJson = new JSONObject();
                try {
                    leconJson.put("id", lecon.getId());
                    leconJson.put("youtube", lecon.getYoutube());
                    leconJson.put("ordre", lecon.getOrdre());
                    leconJson.put("title", lecon.getTitle());
                    leconJson.put("status", lecon.getStatus());
                    leconJson.put("matiere_id",lecon.getId_matiere());
                    leconJson.put("matiere_name",lecon.getMatiere_name());
                    // ordreResp tells the detail screen whether the previous lesson is done: 0
                    // when it has status 0, otherwise 1, and always 1 for the first lesson.
                    // Example: statuses [1, 0, 0] and a tap on the third lesson gives position 2,
                    // previous status 0, so ordreResp is 0.
                    if(position>0){
                        if(listLecon.get(position-1).getStatus() == 0)
                            leconJson.put("ordreResp", 0);
                        else
                            leconJson.put("ordreResp",1);
                    }
                    else{
                        leconJson.put("ordreResp",1);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Intent i = new Intent(getApplicationContext(), StudentMatnDetailActivity.class);
                i.putExtra("lecon", leconJson.toString());
                // This screen is closed before the detail screen starts, so it is rebuilt and
                // reloaded when the user comes back.
                finish();
                startActivity(i);
            }
        });


        btn_insihab = (ImageButton)findViewById(R.id.btn_insihab);
        btn_insihab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdrawal uses the enrolment id from the last successful load; before any load
                // it is 0.
                insihab_matn(""+usermatiere_id);

            }});

        btn_test = (ImageButton)findViewById(R.id.btn_test);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Two gates: every lesson must be done, and the server must not have marked the
                // exam as taken.
                if(leconFait()) {
                    if(fait == 0 ) {
                        Intent i = new Intent(getApplicationContext(), StudentExamsActivity.class);
                        i.putExtra("matiere_id", matiere_id);
                        i.putExtra("name_matiere", name_matiere);
                        startActivity(i);
                    }else{
                        Toast.makeText(getApplicationContext(), "لقد انجزت إختبار هذه المادة", Toast.LENGTH_LONG).show();
                    }

                }else{



                    Toast.makeText(getApplicationContext(), "لا يمكنك إنجاز الإختبار إلا إذا أنجزت كل واجبات ", Toast.LENGTH_LONG).show();

                }

            }});

        btn_add_serach = (ImageButton)findViewById(R.id.btn_add_serach);
        btn_add_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The branch follows the last checkRecherche result; the edit screen receives the
                // research text through the static field set there.
                if(Etat_succes == 0) {
                    Intent intent = new Intent(getApplicationContext(), List_Search_Activity.class);
                    intent.putExtra("matiere_id", ""+matiere_id);
                    intent.putExtra("usermatiere_id", ""+usermatiere_id);
                    startActivity(intent);
                }else if(Etat_succes == 2){
                    //eta taadil

                    if(noterecherche == 0){
                        Intent intent = new Intent(getApplicationContext(), Update_Detail_Sujet_Activity.class);
                        intent.putExtra("recherche_id",id_recherche);
                        intent.putExtra("recherche_txt",Update_Detail_Sujet_Activity.recherche_txt);
                        intent.putExtra("sujet_txt",sujet_txt);
                        startActivity(intent);

                    }else{
                        Toast.makeText(getApplicationContext(), "لا يمكن تعديل البحث بعد تقييمه", Toast.LENGTH_SHORT).show();

                    }

                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sorry_for_recherche), Toast.LENGTH_SHORT).show();

                }


            }});

    }

    /**
     * True only when no lesson has status 0. An empty list returns true, so the exam gate is open
     * while nothing is loaded.
     */
    public boolean leconFait(){
        for(int j = 0 ; j< listLecon.size(); j++){
            if(listLecon.get(j).getStatus() == 0)
                return false;
        }
        return true;
    }


    /**
     * True only when no lesson has status 1, meaning no lesson is done yet; together with group id
     * "0" this is what shows the withdraw button. An empty list also returns true.
     */
    public boolean hasnowejeb(){
        for(int j = 0 ; j< listLecon.size(); j++){
            if(listLecon.get(j).getStatus() == 1)
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uri of the file picked through selectProjet, kept across configuration changes by the two
     * state callbacks below.
     */
    Uri currPdfURI;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currPdfURI != null)
            outState.putString("galeryPdfUri", currPdfURI.toString());

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("galeryPdfUri"))
            currPdfURI = Uri.parse(savedInstanceState.getString("galeryPdfUri"));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 1 is the one selectProjet passes to startActivityForResult.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                if (data != null) {
                    currPdfURI = data.getData();

                    Toast.makeText(getApplicationContext(), currPdfURI.toString(), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_LONG).show();
                }
            }


        }

    }
    /**
     * Lets the user pick an image as research. The choice is matched against fixed text, so each
     * branch fires only when the resource strings hold exactly that text.
     */
    private void selectProjet() {
        final CharSequence[] items = { getResources().getString(R.string.chooseFromGallery), getResources().getString(R.string.cancelGallery) };

        AlertDialog.Builder builder = new AlertDialog.Builder(StudentMatnActivity.this);
        builder.setTitle("تحميل البحث");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("إختيار من الهاتف")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                } else if (items[item].equals("خروج")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }



    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window when the activity is
        // destroyed during a request.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Loads the current subject for user_id. With success 1 it refills the lessons, header and
     * title, stores the subject fields, then calls checkRecherche, whose callback hides the
     * dialog. With success 2 there is no active subject: the server message is shown and the list
     * and buttons are hidden. A JSON error or a network error hides the dialog and shows the
     * connection toast.
     */
    public void leconStudentTask(final String user_id) {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://learning-portal.example/Mobile/matnUserget/"+user_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result  = new JSONObject(response);
                    if(result.getInt("success") == 1){

                        LinearLayout lin = (LinearLayout) findViewById(R.id.linearLayoutMatn);
                        lin.setVisibility(View.VISIBLE);
                        // The lessons and subject are read as strings and parsed again, so both
                        // nested JSON and JSON sent as encoded text work here.
                        JSONArray jaLecons = new JSONArray(result.getString("dataLecons"));

                        JSONObject matiere = new JSONObject(result.getString("matiere"));
                        // Must be stored before checkRecherche below, which puts this id in its
                        // URL.
                        usermatiere_id = result.getInt("usermatiereID");

                        // the list is reloaded on every resume
                        listLecon.clear();
                        for (int i = 0; i < jaLecons.length(); i++) {
                            // Each array entry wraps its lesson under "lessons"; the lesson's own
                            // fait value becomes the Lecon status, and the subject id and name are
                            // copied into every lesson.
                            JSONObject lecon = jaLecons.getJSONObject(i).getJSONObject("lessons");
                            listLecon.add(new Lecon(lecon.getInt("id"),lecon.getInt("ordre"),lecon.getString("linkvedio"),lecon.getString("title"),matiere.getString("id"),matiere.getString("name"),lecon.getInt("fait")));
                        }


                        fait = result.getInt("fait");
                        adapterlist.notifyDataSetChanged();

                        TextView title_lecon = (TextView)header.findViewById(R.id.lecon_title);
                        TextView lecon_explication = (TextView)header.findViewById(R.id.lecon_explication);
                        TextView lecon_auteur = (TextView)header.findViewById(R.id.lecon_auteur);
                        TextView lecon_auteur_audio = (TextView)header.findViewById(R.id.lecon_auteur_audio);
                        TextView lecon_method = (TextView)header.findViewById(R.id.lecon_method);
                        TextView lecon_periode = (TextView)header.findViewById(R.id.lecon_periode);


                        title_lecon.setText(matiere.getString("name"));
                        lecon_explication.setText("الشرح المكتوب : " + matiere.getString("charh"));
                        lecon_auteur.setText(" مولف المتن : "  + matiere.getString("auteur"));
                        lecon_auteur_audio.setText("  الشرح الصوتي : "  + matiere.getString("charhsawti"));
                        lecon_method.setText(" منهجية السماع و القراءة "  );
                        lecon_periode.setText(" المدة " + matiere.getString("periode") +" يوما ");


                        matiere_id = matiere.getString("id");
                        name_matiere = matiere.getString("name");

                        TextView titleActivity = (TextView) view.findViewById(R.id.titleActivity);
                        titleActivity.setText("المتن الحالي : "+name_matiere);


                        // Chained call: the dialog opened by this load stays visible until this
                        // second request answers.
                        checkRecherche(user_id,matiere_id);

                        btn_test.setVisibility(View.VISIBLE);

                        // groupe_id comes from the session; withdrawal is offered only for group
                        // "0" and only before any lesson is done.
                        if(hasnowejeb() && groupe_id.equals("0")){
                            btn_insihab.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(result.getInt("success") == 2){
                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                        TextView title_lecon = (TextView)findViewById(R.id.lecon_title);

                        // The header title is reused to explain the empty state: either no
                        // subject, or a request is already pending.
                        if(!result.getBoolean("hasquerysended"))
                            title_lecon.setText(getResources().getString(R.string.empty_matn));
                        else
                            title_lecon.setText(getResources().getString(R.string.has_query_sended));
                        title_lecon.setVisibility(View.VISIBLE);
                        listViewLecon.setVisibility(View.GONE);

                        btn_add_serach.setVisibility(View.GONE);
                        btn_test.setVisibility(View.GONE);

                        pDialog.hide();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                    Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                error.printStackTrace();
                pDialog.hide();
                Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();



                return params;
            }
        };
        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest,"newstask");
    }


    /**
     * Posts a withdrawal for the given enrolment id. A true "success" closes this screen through
     * onBackPressed and shows a confirmation; false or unparsable JSON shows a failure toast.
     */
    public void insihab_matn(String usermatiere_id) {

        pDialog.show();

        final String url = "https://learning-portal.example/Mobile/deleteusermatiere/"+usermatiere_id;


        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("yesyes","   "+response);
                // Hidden before parsing, so the dialog also closes on the JSON error path.
                pDialog.hide();
                try {

                    JSONObject result = new JSONObject(response);
                    if(result.getBoolean("success")) {
                        onBackPressed();
                        Toast.makeText(getApplicationContext(), "تم الإنسحاب من المتن بنجاح", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "تعذر الإنسحاب من المتن", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "خلل في النات", Toast.LENGTH_LONG).show();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                error.printStackTrace();
                pDialog.hide();
                Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();



                return params;
            }
        };
        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest,"newstask");
    }


    /**
     * Fetches the user's research for the enrolment in usermatiere_id, which must already be set,
     * and records which of three states applies, along with the matching button icon. id_matiere
     * is not used in the request.
     */
    public void checkRecherche(final String user_id, final String id_matiere) {



        final String url = "https://learning-mirror.example/Mobile/recherche/"+usermatiere_id+"/"+user_id;


        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.e("testtest",response);

                try {

                    JSONObject result = new JSONObject(response);

                    // State 0 means no research yet and state 1 means research cannot be added;
                    // both keep the add icon, and only the click handler separates them.
                    if(result.getInt("success") == 0 ){
                        Etat_succes = 0;
                        btn_add_serach.setBackgroundResource(R.drawable.icon_add_search);
                    }else  if(result.getInt("success") == 2 ) {
                        Etat_succes = 2;
                       btn_add_serach.setBackgroundResource(R.drawable.btn_taadil);
                       // The subject text, research id, research text and grade are kept only in
                       // state 2, where the edit branch of the click handler reads them.
                       sujet_txt = result.getString("suget");
                       id_recherche = result.getString("id");
                        txt_recherche = result.getString("recherche");
                       noterecherche = result.getInt("note");

                        // Static handoff to the edit screen, read by the click handler when it
                        // starts that screen.
                        Update_Detail_Sujet_Activity.recherche_txt = txt_recherche;
                        pDialog.hide();



                    }else if(result.getInt("success") == 1) {
                        Etat_succes = 1;
                        btn_add_serach.setBackgroundResource(R.drawable.icon_add_search);
                    }
                    // Runs for every success value, including ones not handled above, and ends the
                    // dialog chain started by leconStudentTask.
                    pDialog.hide();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                    Toast.makeText(getApplicationContext(), "خلل في النات", Toast.LENGTH_LONG).show();
                }



            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                error.printStackTrace();
                pDialog.hide();
                Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // No body fields; both ids are in the URL path.
                Map<String, String>  params = new HashMap<String, String>();


                return params;
            }
        };
        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest,"newstask");
    }



}
