/*
 * Lists group-subject records held as JSONObjects and lets the user start a subject, end it, open
 * its discussion or open its student list. getView tags the title and the three buttons with the
 * row position, and each click handler reads that tag back to fetch the JSON object from list.
 * Confirming start or end calls startMatiereTask or endMatiereTask. Each shows the shared progress
 * dialog and POSTs four fields taken from the object; on success it finishes and relaunches the
 * hosting activity with its own intent so the list is rebuilt. The context is cast to
 * AppCompatActivity, so it must be one.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.norsaria.DiscussionGroupActivity;
import com.norsaria.norsaria.GroupStudentsListActivity;
import com.norsaria.norsaria.R;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoutounFinisAdapter extends BaseAdapter {

    /**
     * Used as the inflater source and, cast to AppCompatActivity, to start and finish activities;
     * a Context that is not an AppCompatActivity makes those casts throw ClassCastException.
     */
    private Context context;
    /**
     * Backing data; the code below reads the keys namematiere, etat, started, groupe_id,
     * matiere_id and id from each element.
     */
    private ArrayList<JSONObject> list;
    SessionManager sessionManager;
    /**
     * One progress dialog shared by both request methods: shown when a request starts, dismissed
     * when a response arrives and hidden on a network error.
     */
    private SweetAlertDialog pDialog;

    public MoutounFinisAdapter(ArrayList<JSONObject> list, Context context) {
        this.context = context;
        this.list = list;
        this.sessionManager = new SessionManager(context);

        // Created once with the adapter's context and reused for every request; it is
        // non-cancelable, so the back key does not close it while a request is pending.
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView title;
        ImageView icon;
        ImageView icon_right;
        ImageButton end_btn;
        ImageButton start_btn;
        ImageButton discussion_btn;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A new row is inflated for each call, so the visibility changes made below never carry
        // over from another position.
        View v = layoutInflater.inflate(R.layout.item_list_moutoun_finis, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title_list_item);
        holder.icon_right = (ImageView) v.findViewById(R.id.icon_right_list_item);
        // The holder is tagged before its button fields are filled. Because the tag holds the same
        // object, those later assignments are still there when it is read back below.
        v.setTag(holder);

        holder.end_btn = (ImageButton) v.findViewById(R.id.end_btn);
        holder.start_btn = (ImageButton) v.findViewById(R.id.start_btn);
        holder.discussion_btn = (ImageButton) v.findViewById(R.id.discussion_btn);

        // Each clickable view carries its row position as an Integer tag, which the listeners
        // unbox with (int) to index list at click time.
        holder.end_btn.setTag(position);
        holder.start_btn.setTag(position);
        holder.discussion_btn.setTag(position);
        holder.title.setTag(position);

        holder.end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Ending asks for confirmation first; only the confirm button sends the request.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("نهاية الدراسة")
                        .setContentText("هل أنت متأكد من نهاية الدراسة ؟\n\nتنبيه : لا يمكن أبدا إلغاء نهاية الدراسة")
                        .setCancelText("لا")
                        .setConfirmText("نعم")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                // v is the clicked end button, captured through the final
                                // parameter, so its tag is this row's position.
                                int position=(int)v.getTag();
                                JSONObject groupMatiere = list.get(position);
                                // The confirm dialog is cancelled before the request starts, so
                                // only the progress dialog is on screen while it runs.
                                endMatiereTask(groupMatiere);
                            }
                        })
                        .show();

            }
        });

        holder.start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("بداية الدراسة")
                        .setContentText("هل أنت متأكد من بدأ الدراسة ؟\n\nتنبيه : لا يمكن أبدا إلغاء بدأ الدراسة")
                        .setCancelText("لا")
                        .setConfirmText("نعم")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                int position=(int)v.getTag();
                                JSONObject groupMatiere = list.get(position);
                                startMatiereTask(groupMatiere);
                            }
                        })
                        .show();

            }
        });

        holder.discussion_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No confirmation step here: the tag gives the position and the object is passed
                // on directly.
                int position=(int)v.getTag();
                JSONObject groupMatiere = list.get(position);

                Intent discussIntent = new Intent((AppCompatActivity) context, DiscussionGroupActivity.class);
                // The whole object travels as its JSON string under the key groupematiere, so the
                // receiver gets text, not a JSONObject.
                discussIntent.putExtra("groupematiere",groupMatiere.toString());
                ((AppCompatActivity) context).startActivity(discussIntent);
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(int)v.getTag();
                JSONObject groupMatiere = list.get(position);

                Intent mainIntent = new Intent(context, GroupStudentsListActivity.class);
                // The extra who is set to cancel_inscription alongside the same JSON string; the
                // discussion intent carries only the object.
                mainIntent.putExtra("who","cancel_inscription");
                mainIntent.putExtra("groupematiere",groupMatiere.toString());
                context.startActivity(mainIntent);
            }
        });

        holder = (ViewHolder) v.getTag();
        JSONObject groupMatiere = (JSONObject) this.getItem(position);

        if (groupMatiere != null) {
            try {
                // The title is set first, so it stays filled even if a later key is missing and
                // getString throws.
                holder.title.setText(Html.fromHtml(groupMatiere.getString("namematiere")));

                // A finished subject hides the start, end and discussion boxes and shows the
                // finished label. For example, etat Finie with started 1 leaves only the title,
                // the icon and the label visible.
                if(groupMatiere.getString("etat").equals("Finie")){ //in order to disable if "finished"
                    v.findViewById(R.id.start_box).setVisibility(View.GONE);
                    v.findViewById(R.id.end_box).setVisibility(View.GONE);
                    v.findViewById(R.id.discussion_box).setVisibility(View.GONE);
                    v.findViewById(R.id.finished_label).setVisibility(View.VISIBLE);
                }


                // Reached only if etat was readable. A started subject that is not finished keeps
                // its end and discussion boxes and loses only start.
                if(groupMatiere.getInt("started")==1){  // in order to disable "start" if started
                    v.findViewById(R.id.start_box).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A missing or mistyped key skips the rest of this block, and the remaining boxes
                // keep the visibility the layout gives them.
                e.printStackTrace();
            }
            // Set outside the try, so the icon appears even when reading a JSON key fails.
            holder.icon_right.setImageResource(R.drawable.icon_list_view_right_program_user);
        }

        return v;

    }

    /**
     * Sends the end request for one group subject. It returns at once, and the outcome arrives
     * later through the listeners below, which Volley calls on the main thread.
     */
    public void endMatiereTask(final JSONObject groupMatiere){

        // Shown before the request is queued, so it stays up until one of the two listeners runs.
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/setEndGroupCurrentMatter",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing, so a malformed response
                        // leaves the screen unchanged with an error message.
                        pDialog.dismiss();
                        // A reply whose success is false only closes the dialog: no message is
                        // shown and the screen stays as it was.
                        try {
                            JSONObject result = new JSONObject(response);
                            Boolean success = result.getBoolean("success");
                            if (success) {
                                // On success the server's message is shown. The activity is then
                                // finished and started again with its current intent, which
                                // rebuilds this list from scratch.
                                Toast.makeText(context,result.getString("message"),Toast.LENGTH_LONG).show();
                                ((AppCompatActivity) context).finish();
                                ((AppCompatActivity) context).startActivity(((AppCompatActivity) context).getIntent()); //update
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON, or lacks success or message, lands here
                            // and shows the same error text as a failed request.
                            Toast.makeText(context, R.string.internetError, Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The dialog is hidden, the stack trace is printed and a generic error
                        // toast is shown; the list is left as it was.
                        pDialog.hide();
                        Toast.makeText(context, R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when building the POST body, and each value comes from the
                // row's JSON object.
                Map<String, String>  params = new HashMap<>();
                try {
                    params.put("matiereName" , groupMatiere.getString("namematiere"));
                    params.put("groupeID" , groupMatiere.getString("groupe_id"));
                    params.put("MatiereID" , groupMatiere.getString("matiere_id"));
                    // A missing key stops filling at that point, and the request still goes out
                    // with only the fields put before it. For example, a missing matiere_id sends
                    // matiereName and groupeID only.
                    params.put("gmID" , groupMatiere.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // The request is queued through the app's shared controller under the tag question.
        AppController.getInstance().addToRequestQueue(postRequest, "question");

    }

    /**
     * Mirrors endMatiereTask with a different endpoint and its own retry policy. Parameters,
     * response handling and the reload on success are the same.
     */
    public void startMatiereTask(final JSONObject groupMatiere){
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/setGroupCurrentMatter",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(response);
                            Boolean success = result.getBoolean("success");
                            if (success) {
                                Toast.makeText(context,result.getString("message"),Toast.LENGTH_LONG).show();
                                ((AppCompatActivity) context).finish();
                                ((AppCompatActivity) context).startActivity(((AppCompatActivity) context).getIntent()); //update
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.internetError, Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(context, R.string.internetError, Toast.LENGTH_LONG).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                try {
                    params.put("matiereName" , groupMatiere.getString("namematiere"));
                    params.put("groupeID" , groupMatiere.getString("groupe_id"));
                    params.put("MatiereID" , groupMatiere.getString("matiere_id"));
                    params.put("gmID" , groupMatiere.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // 30 s initial timeout, one retry, backoff multiplier 1; this overrides Volley's default
        // retry policy for the start request only.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the same question tag as the end request.
        AppController.getInstance().addToRequestQueue(postRequest, "question");
    }

}
