/*
 * Shows one lesson's resources and the entry point to its quiz. onCreate parses the lesson JSON
 * from the "lecon" extra and titles a custom action bar with it. It then builds a list of drawable
 * IDs that serve both as row icons and as click keys: the text entry always, and three more
 * entries unless "who" is "competition". A row click opens a PDF viewer, an audio player or a
 * video lightbox, each addressed by the lesson id or its youtube field. The footer button starts
 * the quiz only when the lesson allows it. An App Indexing client is connected in onStart and
 * released in onStop.
 */
package com.norsaria.norsaria;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norsaria.adapter.MenuAdapter;
import com.norsaria.utilities.Const;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentMatnDetailActivity extends AppCompatActivity {
    private ListView listViewDetailMatn;
    ImageButton wejeb;
    /**
     * Parsed lesson from the "lecon" extra. Both the footer button and the confirmation dialog
     * read it again and forward it whole to the quiz screen.
     */
    JSONObject leconJson;
    private MenuAdapter menuAdapter;
    /**
     * Each drawable ID is the row icon given to MenuAdapter and also the key the click switch
     * matches on. A list index equals a row position.
     */
    private ArrayList<Integer> ressourcesMenu;
    private Integer id_lecon;
    private String youtube;
    public SweetAlertDialog pDialog;
    /**
     * The value "competition" cuts the menu to the text entry and skips the confirmation dialog.
     * The value may be null when the extra is absent.
     */
    String who = "";
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_matn_detail);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_student_matn);
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view sits inside the action bar's Toolbar. Zeroing its content insets lets
        // the view span the full width.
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
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);


        Intent i = getIntent();
        if ((i.getExtras() != null) && (!i.getStringExtra("lecon").equals(null))) {
            String lecon = i.getStringExtra("lecon");
            try {
                leconJson = new JSONObject(lecon);
                // The title joins subject name and order with a dash. For example, matiere_name
                // "Fiqh" and ordre "3" give "Fiqh-3".
                id_lecon = leconJson.getInt("id");
                youtube = leconJson.getString("youtube");
                String name_matiere = leconJson.getString("matiere_name");
                String lecon_ordre = leconJson.getString("ordre");
                titleActivity.setText(name_matiere + "-" + lecon_ordre);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        View footerView = inflater.inflate(R.layout.footer_list, null, false);
        wejeb = (ImageButton) footerView.findViewById(R.id.btn_wejeb);
        try {
            // A status of 1 hides the quiz button, so the quiz can be reached only while status is
            // some other value.
            if (leconJson.getInt("status") == 1) {
                wejeb.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        try {
            // getStringExtra returns null when the extra is missing. Every later check on who
            // therefore tests for null first.
            who = intent.getStringExtra("who");
        } catch (Exception e) {
            who = "";
        }
        wejeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Both fields are required. With ordreResp 1 and status 0 the quiz path runs;
                    // with any other pair a fixed Arabic toast is shown instead.
                    if (leconJson.getInt("ordreResp") == 1 && leconJson.getInt("status") == 0) {
                        if (who != null && who.equals("competition")) {
                            // The competition path skips confirmation, passes "who" on to the
                            // quiz, and finishes this screen so Back does not return to it.
                            Intent i = new Intent(getApplicationContext(), StudentQuizActivity.class);
                            i.putExtra("lecon", leconJson.toString());
                            i.putExtra("who", who);
                            startActivity(i);
                            finish();
                        } else {
                            createDialogLogout();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), "لا يمكنك إجراء الواجب", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        ressourcesMenu = new ArrayList<Integer>();
        ressourcesMenu.add(R.drawable.icon_matn_matn);
        // Outside competition mode the menu has four rows; in competition mode it has only the
        // text row.
        if (who == null || !who.equals("competition")) {
            ressourcesMenu.add(R.drawable.icon_matn_char7);
            ressourcesMenu.add(R.drawable.icon_matn_audio);
            ressourcesMenu.add(R.drawable.icon_matn_video);
        }
        listViewDetailMatn = (ListView) findViewById(R.id.list_view_matn_detail);
        // The footer is added before setAdapter, the order older platform versions require for
        // footer views.
        listViewDetailMatn.addFooterView(footerView);
        menuAdapter = new MenuAdapter(this, ressourcesMenu);
        listViewDetailMatn.setAdapter(menuAdapter);
        listViewDetailMatn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pdfurl;
                Intent intentt;
                // The position indexes ressourcesMenu directly, and the switch then branches on
                // the drawable constant stored there.
                Integer ressource = ressourcesMenu.get(position);
                switch (ressource) {
                    case R.drawable.icon_matn_matn:
                        // The lesson id names the file. For example, id 12 gives 12.pdf under the
                        // first folder, and that address becomes the url parameter of the Google
                        // Docs viewer, which pdfActvity receives. The second PDF and the audio
                        // differ only in folder and extension.
                        pdfurl = "http://files-server.example/files/avatars/" + String.valueOf(id_lecon) + ".pdf";
                        String googleDocsUrl = "http://docs.google.com/viewer?url=" + pdfurl;
                        Intent intent = new Intent(getApplicationContext(), pdfActvity.class);
                        intent.putExtra("pdf", googleDocsUrl);
                        startActivity(intent);
                        break;
                    case R.drawable.icon_matn_char7:
                        pdfurl = "http://files-server.example/files/avatarse/" + String.valueOf(id_lecon) + ".pdf";
                        String googleDocsUrlChar7 = "http://docs.google.com/viewer?url=" + pdfurl;
                        intentt = new Intent(getApplicationContext(), pdfActvity.class);
                        intentt.putExtra("pdf", googleDocsUrlChar7);
                        startActivity(intentt);

                        break;
                    case R.drawable.icon_matn_audio:
                        String mp3 = "http://files-server.example/files/avatarsee/" + String.valueOf(id_lecon) + ".mp3";
                        Intent intenttt = new Intent(getApplicationContext(), AudioActivity.class);
                        intenttt.putExtra("audio", mp3);
                        // The action bar title, for example "Fiqh-3", is reused as the audio
                        // screen's title.
                        intenttt.putExtra("title_ayet", titleActivity.getText());
                        startActivity(intenttt);
                        break;
                    case R.drawable.icon_matn_video:
                        // Logs the raw youtube field next to the video id that Const.getidvideo
                        // extracts from it.
                        Log.e("azertyy",youtube +"    "+ Const.getidvideo(youtube));
                        Intent lightboxIntent = new Intent(getApplicationContext(), CustomLightboxActivity.class);

                        // Any exception from extracting the id or from starting the lightbox is
                        // caught, so a bad youtube value leaves this screen running.
                        try {
                            lightboxIntent.putExtra("KEY_VIDEO_ID", Const.getidvideo(youtube));
                            startActivity(lightboxIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // The client is built here but used only by the start and end calls in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Nothing is inflated, so the options menu stays empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before starting the quiz. OK closes the dialog, opens the quiz with
     * the lesson but no "who" extra, and finishes this screen; Cancel only closes the dialog.
     */
    public void createDialogLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgValidateExams)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(getApplicationContext(), StudentQuizActivity.class);
                        i.putExtra("lecon", leconJson.toString());
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onStart() {
        super.onStart();

        client.connect();
        // The view action is rebuilt identically in onStop, because the end call must match the
        // one passed to start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "StudentMatnDetail Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.norsaria.norsaria/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "StudentMatnDetail Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.norsaria.norsaria/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        // Disconnects only after end, so the end call still goes through a connected client.
        client.disconnect();
    }

}
