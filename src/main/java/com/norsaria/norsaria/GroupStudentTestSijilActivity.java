/*
 * Lists a student's test marks for one subject, with exam and research marks shown in a footer
 * below the list. onCreate sets up the action bar, progress dialog, list, footer and click
 * handler. It then reads idUser from SessionManager and matiere_id from the intent, and starts
 * testPasserUserInsrcitTask only when the intent has extras and the session map is not empty. The
 * response handler fills listTestStudent, writes marks into the footer views, and stores the
 * subject name, user name, email and the name-and-email check flag in fields.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.TestStudentAdapter;
import com.norsaria.model.TestStudent;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupStudentTestSijilActivity extends AppCompatActivity {
    ListView listViewLevel;
    TestStudentAdapter adapterlist;
    /**
     * Backing list handed to adapterlist; it is only ever appended to in place.
     */
    ArrayList<TestStudent> listTestStudent ;
    SessionManager session ;
    SweetAlertDialog pDialog;
    SweetAlertDialog pDialogmessage;
    /**
     * Footer row that holds the exam, final and research marks; it is looked up again inside the
     * response handler.
     */
    View footerView;
    String nameuser="";
    String emailuser="";
    String matiere="";
    boolean checknameandemail =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_sijil);
         // The session is created before the action bar setup because the user details read later
         // in onCreate come from it.
         session = new SessionManager(this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.action_bar,null);
        TextView title_view = (TextView) view.findViewById(R.id.titleActivity);
        title_view.setText(R.string.title_activity_student_sijil);
        ImageView backicon = (ImageView)view.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView)view.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        Toolbar parent =(Toolbar)view.getParent();
        parent.setContentInsetsAbsolute(0,0);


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
                // Home goes to StudentActivity with no flags, so this screen stays on the back
                // stack.
                Intent i = new Intent(getApplicationContext(),StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(GroupStudentTestSijilActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        listTestStudent = new ArrayList<>();
        listViewLevel   = (ListView)findViewById(R.id.list_view_matiere_level_student);
        // The footer is added before setAdapter, an order that older platform versions require for
        // footers to appear.
        footerView =  ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null, false);
        listViewLevel.addFooterView(footerView);
        adapterlist =   new TestStudentAdapter(GroupStudentTestSijilActivity.this,listTestStudent);
        listViewLevel.setAdapter(adapterlist);
        listViewLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer row comes after the last test, so a click on it has position equal to
                // the list size; get then throws and the catch absorbs it.
                try {
                    TestStudent ts = listTestStudent.get(i);
                    Intent intent = new Intent(getApplicationContext(),StudentResultDatailsExamsActivity.class);
                    intent.putExtra("id_test", String.valueOf(ts.getIdTest()));
                    intent.putExtra("title", ts.getLesson_name());
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
       final TextView view1 = (TextView) footerView.findViewById(R.id.title_list_item_search);


        // The session details map is expected to carry the logged-in user under the idUser key.
        HashMap<String,String> user = session.getUserDetails();
       final String idUser = user.get("idUser");
        try {
            Intent i = getIntent();

            // Without extras nothing is requested, and the list and footer keep their layout
            // defaults.
            if (i.getExtras() != null) {

                String id_matiere = i.getStringExtra("matiere_id");
                // An empty session map means no stored user, so no request is made.
                if (user.size() >0){
                    testPasserUserInsrcitTask(idUser, id_matiere);
                }
            }
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }




    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the user id and the subject id, then turns the response into list rows and footer
     * marks.
     */
    public void testPasserUserInsrcitTask( final String user_id, final String id_matiere)
    {
        // show the progress dialog
        pDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/Mobile/examinPasserUser",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The footer views are fetched on every response, because they belong to
                        // footerView rather than to fields.
                        final TextView search = (TextView) footerView.findViewById(R.id.title_list_item_search);
                        final TextView iktibar = (TextView) footerView.findViewById(R.id.title_list_item);
                        final RelativeLayout layout = (RelativeLayout) footerView.findViewById(R.id.relative3);
                        final RelativeLayout relative_no_certificat = (RelativeLayout) footerView.findViewById(R.id.no_certificat);
                        final RelativeLayout relative_yes_certificat= (RelativeLayout) footerView.findViewById(R.id.yes_certificat);
                        final TextView final_matn = (TextView) footerView.findViewById(R.id.title_list_item_final);

                        try {
                            JSONObject result = new JSONObject(response);
                            // data, lessonNames, datae and datar arrive as JSON text inside string
                            // values, so each is read with getString and parsed again.
                            JSONArray jaNews = new JSONArray(result.getString("data"));
                            matiere = result.getString("matiere");
                            JSONArray jaNameLesson = new JSONArray(result.getString("lessonNames"));
                            JSONArray datae = new JSONArray(result.getString("datae"));
                            JSONArray datar = new JSONArray(result.getString("datar"));
                            checknameandemail =result.getBoolean("cheknameandemail");
                            nameuser = result.getString("name");
                            emailuser = result.getString("email");
                            for (int i = 0; i < jaNews.length(); i++) {

                                JSONObject test = jaNews.getJSONObject(i).getJSONObject("usertests");
                                // lessonNames is indexed in step with data, so the i-th test takes
                                // its title from the i-th lesson entry.
                                JSONObject lesson = jaNameLesson.getJSONObject(i).getJSONObject("lessons");


                                listTestStudent.add(new TestStudent(test.getInt("id"), test.getInt("note"), lesson.getString("title"),test.getInt("lesson_id")));

                            }
                            Log.e("azerty" , datae+"");

                            // With no exam entry the empty_iktibar text is shown. Otherwise the
                            // first entry's note and notefinal are shown out of 20, so a note of
                            // 14 reads 14/20.
                            if(datae.length() <=0){

                                iktibar.setText(getResources().getString(R.string.empty_iktibar));
                            }else{
                                iktibar.setText(datae.getJSONObject(0).getJSONObject("userexamains").getString("note")+"/20");
                                final_matn.setText(datae.getJSONObject(0).getJSONObject("userexamains").getString("notefinal")+"/20");
                            }


                            // With no research entry, empty_search_txt is shown. A first note
                            // above zero, such as 12, shows 12/20. A note of zero or less hides
                            // both certificate panels, relabels the final title and shows
                            // empty_search_note_yet.
                            if( datar.length() <= 0) {
                                search.setText(getResources().getString(R.string.empty_search_txt));
                            }else if(Integer.parseInt(datar.getJSONObject(0).getJSONObject("researchstudent").getString("note"))>0){
                                search.setText(datar.getJSONObject(0).getJSONObject("researchstudent").getString("note")+"/20");

                            }else{
                                relative_no_certificat.setVisibility(View.GONE);
                                relative_yes_certificat.setVisibility(View.GONE);
                                TextView t = (TextView) findViewById(R.id.title_list_item_fix_final);
                                t.setText("علامة المتن دون احتساب البحث");
                                search.setText(getResources().getString(R.string.empty_search_note_yet));
                            }

                            // if the test list is not empty
                            // hide the empty suggestion TextView
                            if(listTestStudent.size() > 0) {
                                TextView empty = (TextView) findViewById(R.id.emptyNews);
                                empty.setVisibility(View.GONE);
                            }
                            // The adapter is notified before the dialog is hidden, so the rows
                            // appear as the spinner disappears.
                            adapterlist.notifyDataSetChanged();
                            pDialog.hide();

                        } catch (JSONException e) {
                            // Tests added before the failing key stay in listTestStudent. The
                            // empty-state text is hidden, and both footer marks fall back to their
                            // empty messages.
                            e.printStackTrace();
                            pDialog.hide();
                            Log.e("error",e+""+response);
                            TextView empty = (TextView) findViewById(R.id.emptyNews);
                            empty.setVisibility(View.GONE);
                            iktibar.setText(getResources().getString(R.string.empty_iktibar));
                            search.setText(getResources().getString(R.string.empty_search_txt));
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the dialog and a toast change; the list and footer keep
                        // whatever they held before.
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(),
                                R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley builds the form body from these two values when it sends the request.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("usermatiere_id", id_matiere);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");
    }

}
