/*
 * Shows the logged-in student's current competition and lets them register for it or enter it.
 * onCreate sets up the custom action bar, binds the views, attaches an empty winners adapter and
 * calls loadcompetition(). The POST response picks one of three layouts: an empty notice, the
 * details table with a register or enter button, or the winners list. The subscription field
 * decides what the button does; the response and a successful subscribing() set it. Both requests
 * share one progress dialog, which is shown before each request and hidden on every response and
 * error path.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.WinnersAdapter;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionActivity extends AppCompatActivity {

    /**
     * loadcompetition() fills these from the competition and subject objects; empty and
     * info_message are only made visible by its branches.
     */
    TextView title_comp, duration, present, booktitle, author, sponsor, winner_numbers, start_date, end_date, results_date, inscription_date, info_message, empty;

    /**
     * Chooses the inscription button's action: true calls subscribing(), false opens
     * CompetitionLessonsActivity. It starts true, and both loadcompetition() and a successful
     * subscribing() set it false once the student is registered.
     */
    boolean subscription = true;

    LinearLayout winners_box;
    ListView winners_list;
    ImageButton inscription_btn;
    ImageButton book_btn;

    /**
     * Holds the id of the first Matiere entry as text, not the competition's own id. The book
     * button uses it to name the PDF file, and it is only assigned in the results-not-published
     * branch of loadcompetition().
     */
    String competition_id = "";

    TableLayout table;

    WinnersAdapter winnersAdapter;
    /**
     * Backing list shared with winnersAdapter; because it is filled in place, the adapter only
     * needs notifyDataSetChanged() to show new rows.
     */
    ArrayList<JSONObject> winners = new ArrayList<JSONObject> ();
    SessionManager sessionManager;

    /**
     * Non-cancelable progress dialog shared by loadcompetition() and subscribing(); hidden on each
     * outcome and dismissed in onDestroy.
     */
    private SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        //----------------- custom Action Bar ------------------------------
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because setCustomView below attaches it to the action bar.
        View customView = inflater.inflate(R.layout.action_bar, null);
        (( TextView)customView.findViewById(R.id.titleActivity)).setText(R.string.competitions);
        ImageView backicon = (ImageView) customView.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) customView.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // After setCustomView the custom view sits inside the support Toolbar; zeroing its content
        // insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();
        /* close this screen */
        backicon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        /* back to student activity */
        home_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts StudentActivity without calling finish(), so this screen stays on the
                // back stack.
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);
        sessionManager = new SessionManager(this);
        title_comp= (TextView) findViewById(R.id.title_comp);
        duration= (TextView) findViewById(R.id.duration);
        booktitle = (TextView) findViewById(R.id.booktitle);
        author = (TextView) findViewById(R.id.author);
        sponsor = (TextView) findViewById(R.id.sponsor);
        present = (TextView) findViewById(R.id.present);
        winner_numbers = (TextView) findViewById(R.id.winner_numbers);
        inscription_date= (TextView) findViewById(R.id.inscription_date);
        start_date= (TextView) findViewById(R.id.start_date);
        end_date= (TextView) findViewById(R.id.end_date);
        results_date = (TextView) findViewById(R.id.results_date);
        info_message= (TextView) findViewById(R.id.info_message);
        empty= (TextView) findViewById(R.id.empty);


        inscription_btn = (ImageButton) findViewById(R.id.inscription_btn);

        book_btn = (ImageButton) findViewById(R.id.bookbtn);

        winners_box = (LinearLayout) findViewById(R.id.winners_box);

        winners_list = (ListView) findViewById(R.id.winners_list);

        // Emptied before the adapter is built so the list starts with no rows; loadcompetition()
        // appends winners later.
        winners.clear();
        winnersAdapter = new WinnersAdapter(getApplicationContext(),winners);
        winners_list.setAdapter(winnersAdapter);


        table = (TableLayout) findViewById(R.id.table);

        // Starts the asynchronous load only after every view is bound, because the response
        // callback writes into those views.
        loadcompetition();

        inscription_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag reflects the last server answer: before registration a tap registers,
                // and once the student is registered and the competition has started a tap opens
                // the lessons screen.
                if(subscription)
                     subscribing();
                else
                {
                    Intent i = new Intent(CompetitionActivity.this, CompetitionLessonsActivity.class);
                    startActivity(i);
                }

            }
        });

        book_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The PDF file is named after the subject id stored by loadcompetition(). Its URL
                // is passed as the url parameter of a web document viewer, and pdfActvity receives
                // the combined viewer address.
                String pdfUrl   = "https://files.example/avatarspdf/"+competition_id +".pdf";
                String googleDocsUrl = "http://docs.google.com/viewer?url=" + pdfUrl;

                Intent intentt = new Intent(getApplicationContext(),pdfActvity.class);
                intentt.putExtra("pdf",googleDocsUrl);
                startActivity(intentt);

            }
        });



    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps it from outliving the activity's window.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Posts to the competition endpoint with the session user id in the path and an empty form
     * body, then switches the layout by the response. A competition id of 1 shows the empty
     * notice. If results_flag is false, it shows the details table and sets the button state from
     * inscription_flag, started_flag, ended_flag and subscribed. If results_flag is true, it shows
     * the winners list. Any missing key or malformed JSON lands in the catch, which shows a toast
     * and leaves the views as they were set up to that point.
     */
    public void loadcompetition()
    {

        pDialog.show();
       String ws= "https://api.example/Mobile/competition/"+sessionManager.getUserDetails().get("idUser");
        StringRequest postRequest = new StringRequest(Request.Method.POST, ws,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject result = new JSONObject(response);
                            // Hidden only after the body parses; if parsing fails, the catch hides
                            // it instead.
                            pDialog.hide();


                            JSONObject competition = result.getJSONObject("competition").getJSONObject("Competition");


                            // The competition object is nested at competition.Competition; an id
                            // equal to 1 takes this branch and hides both the table and the
                            // button.
                            if(competition.getInt("id")==1) {

                                empty.setVisibility(View.VISIBLE);
                                table.setVisibility(View.GONE);
                                inscription_btn.setVisibility(View.GONE);
                            }

                            else
                               {

                                   if(!competition.getBoolean("results_flag"))
                                   {
                                       table.setVisibility(View.VISIBLE);
                                       winners_box.setVisibility(View.GONE);

                                       // Only the first Matiere entry is used; an empty array
                                       // makes get(0) throw JSONException, which ends in the error
                                       // toast.
                                       JSONObject matiere = (JSONObject) result.getJSONObject("competition").getJSONArray("Matiere").get(0);

                                        competition_id = matiere.getInt("id")+"";

                                       title_comp.setText(competition.getString("name"));
                                       duration.setText(competition.getString("duration") +" يوم");
                                       booktitle.setText(matiere.getString("name"));
                                       author.setText(matiere.getString("auteur"));
                                       sponsor.setText(competition.getString("sponsor"));
                                       present.setText(competition.getString("present"));
                                       winner_numbers.setText(competition.getString("gagnant_number"));
                                       inscription_date.setText(competition.getString("inscription_date"));
                                       start_date.setText(competition.getString("start_date"));
                                       end_date.setText(competition.getString("end_date"));
                                       results_date.setText(competition.getString("results_date"));


                                       // Registration open: the button keeps its register role
                                       // unless subscribed is true, in which case it is hidden and
                                       // the same registered message that subscribing() shows
                                       // appears.
                                       if(competition.getBoolean("inscription_flag") )
                                       {
                                           if(!result.getBoolean("subscribed"))
                                           {
                                               inscription_btn.setImageResource(R.drawable.inscript_competition);
                                               subscription = true;
                                           }
                                           else
                                           {
                                               subscription = false;
                                               inscription_btn.setVisibility(View.GONE);
                                               info_message.setText("أخي الطالب أنت مسجل في المسابقة و سيمكنك الدخول عند الموعد المحدد");
                                               info_message.setVisibility(View.VISIBLE);
                                           }

                                       }
                                       else
                                       {
                                           // Registration closed and the competition running:
                                           // subscription becomes false, so for subscribed
                                           // students the enter image leads to
                                           // CompetitionLessonsActivity; unsubscribed students see
                                           // a message in place of the button.
                                           if(competition.getBoolean("started_flag") )
                                        {
                                            subscription = false;

                                            if(result.getBoolean("subscribed"))
                                            {
                                                inscription_btn.setImageResource(R.drawable.enter);
                                            }
                                            else
                                            {

                                                inscription_btn.setVisibility(View.GONE);
                                                info_message.setText("آسف لقد إنتهي موعد التسجيل" );
                                                info_message.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        else if(competition.getBoolean("ended_flag") )
                                               {
                                                   // Ended competition: the button is hidden and an end
                                                   // message shows; subscription is left unchanged
                                                   // because the button can no longer be tapped.
                                                   inscription_btn.setVisibility(View.GONE);
                                                   info_message.setText("إنتهت المسابقة" );
                                                   info_message.setVisibility(View.VISIBLE);
                                               }

                                           else
                                               inscription_btn.setVisibility(View.GONE);

                                       }





                                   }
                                   else
                                   {
                                       // Results published: the table and button are hidden, and
                                       // the response's top-level winners array fills the list.
                                       table.setVisibility(View.GONE);
                                       inscription_btn.setVisibility(View.GONE);
                                       winners_box.setVisibility(View.VISIBLE);


                                       JSONArray jsonArray = result.getJSONArray("winners");
                                       for (int i=0;i<jsonArray.length();i++)
                                       {
                                           // Each raw JSON object is appended to the list the
                                           // adapter already holds, and the adapter renders it.
                                           winners.add(jsonArray.getJSONObject(i));
                                       }

                                       winnersAdapter.notifyDataSetChanged();
                                   }


                               }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                            Toast.makeText(getApplicationContext(),"Internal Error", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(),"Internal Error", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // No form fields are sent; the user id travels in the URL path.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest,"askQuestion");



    }

    /**
     * Posts to the subscription endpoint for the session user. When success is true, the screen
     * matches loadcompetition()'s registered state: subscription false, button hidden, registered
     * message shown. When success is false, only the dialog changes. A missing success key or bad
     * JSON shows the error toast.
     */
    public void subscribing()
    {

        pDialog.show();
        String ws = "https://api.example/Mobile/subscription/" + sessionManager.getUserDetails().get("idUser");
        StringRequest postRequest = new StringRequest(Request.Method.POST, ws,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject result = new JSONObject(response);
                            pDialog.hide();


                            // getBoolean throws JSONException if the key is absent or not a
                            // boolean, which routes to the catch below.
                            boolean success = result.getBoolean("success");


                            if (success) {

                                        subscription = false;
                                        inscription_btn.setVisibility(View.GONE);
                                        info_message.setText("أخي الطالب أنت مسجل في المسابقة و سيمكنك الدخول عند الموعد المحدد");
                                        info_message.setVisibility(View.VISIBLE);
                                    }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                            Toast.makeText(getApplicationContext(),"Internal Error", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(),"Internal Error", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Like loadcompetition(), it sends an empty body and identifies the user only through
            // the path.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "askQuestion");
    }
}
