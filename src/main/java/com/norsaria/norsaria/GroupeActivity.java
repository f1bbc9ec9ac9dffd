/*
 * Lists the available groups under a header row that holds a join button, and lets a logged-in
 * user request to join a group by typing its id. onCreate sets up the action bar, the list with
 * its header, and the button's visibility from the session's "group_id", then calls groupesTask to
 * fill the shared listGroupes. Tapping a group opens DetailGroupActivity. Tapping the button opens
 * either the join dialog, which passes the typed text to Inscription, or a prompt that leads to
 * LoginActivity. Inscription stores a returned group id in the session, and onResume reads the
 * session again, so a successful join keeps the button hidden on later resumes.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.adapter.GroupeAdapter;
import com.norsaria.model.Groupe;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupeActivity extends AppCompatActivity {

    private ListView listViewGroupes;
    private ArrayList<Groupe> listGroupes ;
    private GroupeAdapter groupAdapter;
    private SweetAlertDialog pDialog;
    /**
     * Inflated once and added as the list's only header; it hosts btn_groups.
     */
    View headerView ;
    SessionManager session ;
    /**
     * Session details, replaced on every onResume; Inscription reads "idUser" from whichever map
     * is current.
     */
    HashMap<String,String> user;
    ImageView btn_groups;
    /**
     * Set to true when the session is empty or has no "group_id"; nothing sets it back to false.
     * groupesTask reads it to show the join button once groups arrive.
     */
    Boolean etat_user = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupe);



        //Custom Action bar

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView title = (TextView) v.findViewById(R.id.titleActivity);
        title.setText(R.string.title_activity_groupe);

        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

        Toolbar parent =(Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBar.show();


        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        listViewGroupes = (ListView)findViewById(R.id.list_view_groupe);
        // Inflated with no parent and attachToRoot false, because the ListView wraps the header
        // itself in addHeaderView.
        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_groups,
                null, false);
        listGroupes = new ArrayList<>();
        // Added before setAdapter, since older platform levels reject addHeaderView once an
        // adapter is set.
        listViewGroupes.addHeaderView(headerView);
        groupAdapter = new GroupeAdapter(listGroupes,this);
        listViewGroupes.setAdapter(groupAdapter);


        listViewGroupes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions count the header. With one header, position 3 becomes listGroupes
                // index 2, and position 0 (the header itself) gives -1 and returns early.
                int i = position-listViewGroupes.getHeaderViewsCount();
                // the header row has no group behind it
                if (i < 0 || i >= listGroupes.size())
                    return;
                Groupe groupe = listGroupes.get(i);
                Intent intent = new Intent(getApplicationContext(), DetailGroupActivity.class);
                // The group id travels under the key "level", so DetailGroupActivity has to read
                // it by that name.
                intent.putExtra("level",groupe.getId());
                intent.putExtra("name_group", groupe.getName());
                startActivity(intent);

            }
        });

        btn_groups = (ImageView)headerView.findViewById(R.id.btn_groups);
        btn_groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // session is assigned a few lines below this listener, but clicks can only arrive
                // after onCreate returns, so it is set by then.
                if(session.isLoggedIn())
                {
                    affichealertfor_inscription();
                }else
                {
                    affichealerteMore();
                }

            }
        });

        session = new SessionManager(this);
        user = session.getUserDetails();
        // There are three outcomes: an empty session or a missing "group_id" key sets etat_user; a
        // "group_id" of "0" shows the button; any other value hides it.
        if(user.size() > 0)
        {
            if(user.containsKey("group_id") )
            {
                String s = user.get("group_id");
                try {
                    if (!s.equals("0")) {
                        btn_groups.setVisibility(View.GONE);
                    } else btn_groups.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A null stored value makes equals throw, and that case is treated the same as
                    // "0".
                    btn_groups.setVisibility(View.VISIBLE);
                }
            }else
            {
                etat_user = true ;
            }

        }else
        {
            etat_user = true ;
        }




        groupesTask();
    }

    /**
     * Repeats the onCreate check against the session read again, so a group id saved later in the
     * session is picked up here; Inscription hides the button itself on success.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start this check repeats the one in
        // onCreate with the same result.
        user = session.getUserDetails();

        if(user.size() > 0)
        {
            if(user.containsKey("group_id"))
            {
                String s = user.get("group_id");
                try {
                    if (!s.equals("0")) {
                        btn_groups.setVisibility(View.GONE);
                    } else btn_groups.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    btn_groups.setVisibility(View.VISIBLE);
                }
            }else
            {
                etat_user = true ;
            }

        }else
        {
            etat_user = true ;
        }

    }

    @Override
    protected void onDestroy() {
        // dismiss releases the dialog's window as the activity is destroyed; the request callbacks
        // only hide it so it can be reused.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void groupesTask()
    {
        pDialog.setTitleText("تحميل...");
        pDialog.show();
        // The reply must be a JSON object whose "data" field holds the group array, either as an
        // array or as a JSON string. getString returns the text in both cases, and JSONArray
        // parses it.
        StringRequest postRequest = new StringRequest(Request.Method.POST,"https://api.example/mobile/groups",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        TextView empty = (TextView)findViewById(R.id.emptyNews);
                        try {
                            JSONObject result = new JSONObject(response);

                            JSONArray jagroupe = new JSONArray(result.getString("data"));
                            for(int i=0;i<jagroupe.length();i++)
                            {
                                JSONObject groupe = jagroupe.getJSONObject(i).getJSONObject("groupes");
                                // "nbr" arrives as a string and is parsed to the int that Groupe
                                // takes.
                                listGroupes.add(new Groupe(groupe.getString("id"), groupe.getString("name"),Integer.parseInt(groupe.getString("nbr"))));

                            }

                            // With no groups, the placeholder stays visible and the button keeps
                            // the visibility set from the session.
                            if(listGroupes.size()>0)
                            {
                                empty.setVisibility(View.GONE);
                                // A user with no stored group id sees the join button only when
                                // there are groups to join.
                                if(etat_user)
                                btn_groups.setVisibility(View.VISIBLE);
                            }


                            groupAdapter.notifyDataSetChanged();
                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The body carries no form fields; this endpoint is posted with an empty map.
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, "goldwatertask");
    }

    /**
     * Shown when a logged-out user taps the join button. Confirming opens LoginActivity and
     * finishes this activity so it is not left under the login screen; cancel only closes the
     * dialog.
     */
    private void affichealerteMore() {


        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {


            @Override
            protected Dialog onBuild(Context context, int styleId) {
                Dialog dialog = super.onBuild(context, styleId);
                // Makes the dialog span the full window width, with its height fitted to its
                // content.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                return dialog;
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(i);
                finish();


            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }


        };

        ((SimpleDialog.Builder) builder).positiveAction(getResources().getString(R.string.yess))
                .title(getResources().getString(R.string.message_to_connect))
                .negativeAction(getResources().getString(R.string.cancell))
        ;

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);

    }


    /**
     * Posts the join request with the group id and the session's "idUser" as URL path segments.
     * Uri.encode keeps typed slashes or spaces inside one segment, while idUser is appended as
     * stored. The reply's "success" field picks the toast: "1" is the success path, "0", "2", "3"
     * and "4" each have their own message, and any other value gets a generic one.
     */
    public void Inscription(final String id_group) {

        pDialog.setTitleText("تسجيل ...");
        pDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST,"https://api.example/Mobile/inscritgroupss/"+Uri.encode(id_group)+"/"+user.get("idUser"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("testest", response + "  http://api.example/Mobile/inscritgroupss/"+user.get("idUser")+"/"+id_group);

                        try {

                            JSONObject result = new JSONObject(response);
                            if (result.getString("success").equals("1")) {

                                Toast.makeText(getApplicationContext(), R.string.succes_message_inscription, Toast.LENGTH_LONG).show();
                                // Hiding the button covers the current screen; the group id saved
                                // below is what onResume reads later.
                                btn_groups.setVisibility(View.GONE);
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // A local instance that shadows the field of the same name; it
                                    // writes the group id from the reply.
                                    SessionManager session = new SessionManager(GroupeActivity.this) ;
                                    // if absent the exception is only logged and the
                                    // session keeps its old group.
                                    session.addIdGroup(result.getString("groupe_id"));

                                }catch (Exception e)
                                {
                                    Log.e("testest",""+e);
                                }

                            } else if (result.getString("success").equals("0")) {
                                Toast.makeText(getApplicationContext(), R.string.internetError_incription, Toast.LENGTH_LONG).show();
                            }
                            else if (result.getString("success").equals("2")) {
                                Toast.makeText(getApplicationContext(), R.string.you_have_maten_haly, Toast.LENGTH_LONG).show();
                            }
                            else if (result.getString("success").equals("3"))
                            {
                                Toast.makeText(getApplicationContext(), R.string.you_have_current_group, Toast.LENGTH_LONG).show();
                            }
                            else if(result.getString("success").equals("4"))
                            {
                                Toast.makeText(getApplicationContext(), R.string.you_have_query_sended, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), R.string.internetError_incription_2, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable reply, or one with no "success" field, ends here with
                            // the failure toast.
                            Toast.makeText(getApplicationContext(), R.string.internetError_incription, Toast.LENGTH_LONG).show();
                        }
                        // Runs after every branch of the reply, including the JSON failure, so the
                        // dialog is hidden in each case.
                        pDialog.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        // Transport and HTTP failures get the generic network toast, and the
                        // session stays unchanged.
                        Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");
    }

    /**
     * Shows the join dialog using the alerte_inscription_groups layout; confirming passes the
     * typed text, untrimmed, to Inscription as the group id.
     */
    private void affichealertfor_inscription()
    {


        // A one-element array because the anonymous builder can only capture final locals.
        // onBuildDone fills it and the positive handler reads it, so it is set before any button
        // can be pressed.
        final EditText[] suggetion_text = new EditText[1];
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {



            @Override
            protected Dialog onBuild(Context context, int styleId) {
                Dialog dialog = super.onBuild(context, styleId);
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                return dialog;
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The text is not checked; whatever was typed becomes the group path segment of
                // the request.
                Inscription(suggetion_text[0].getText().toString());

            }


            @Override
            protected void onBuildDone(Dialog dialog) {
                // Looked up in the built dialog, whose content is the layout passed to contentView
                // below.
                suggetion_text[0] = (EditText) dialog.findViewById(R.id.text_content);
                super.onBuildDone(dialog);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }

        };
        ((SimpleDialog.Builder) builder).positiveAction(getResources().getString(R.string.yess))
                .negativeAction(getResources().getString(R.string.cancell))
        .contentView(R.layout.alerte_inscription_groups);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);

    }

}
