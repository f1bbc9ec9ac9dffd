/*
 * Backs a list of pending group registration requests, each a JSON object whose
 * "Groupeinscription" sub-object supplies id, groupe_id, user_id and name. getView builds a row
 * per position and tags the accept, refuse and title views with that position, so their click
 * handlers can look the request up in listQueries when clicked. Accept and refuse first ask for
 * confirmation, then call acceptStudentTask or refuseStudentTask. Those methods POST the request
 * ids plus the signed-in admin's id through the shared Volley queue while one progress dialog,
 * built in the constructor, is shown. On a success reply the host activity is finished and
 * restarted with its own intent to reload the list, so the context must be an AppCompatActivity.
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
import com.norsaria.norsaria.GroupStudentDetailActivity;
import com.norsaria.norsaria.R;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Requests shown as rows. Click handlers read this list by position when the user acts, not
     * when the row is built, so it must still hold the same entries at that time.
     */
    private ArrayList<JSONObject> listQueries;
    SessionManager sessionManager;
    /**
     * One progress dialog shared by both network tasks: shown before a request is queued and
     * closed by that request's response or error listener.
     */
    private SweetAlertDialog pDialog;

    public InscriptionAdapter(ArrayList<JSONObject> listQueries , Context context){
        this.context = context;
        this.listQueries = listQueries;
        // Supplies the "idUser" value that both tasks send as admin_groupe_id.
        sessionManager = new SessionManager(context);

        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        // Not cancelable, so the user cannot close it while a request is pending; only the
        // listeners close it.
        pDialog.setCancelable(false);
    }
    @Override
    public int getCount() {
        return listQueries.size();
    }

    @Override
    public Object getItem(int position) {
        return listQueries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated on every call and convertView is ignored, so the holder and the
        // tags set below always belong to this position.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_inscription, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView)convertView.findViewById(R.id.title_list_item);
        viewHolder.icon_right = (ImageView)convertView.findViewById(R.id.icon_right_list_item);
        convertView.setTag(viewHolder);
        viewHolder.accept_btn = (ImageButton) convertView.findViewById(R.id.accept_btn);
        viewHolder.refuse_btn = (ImageButton) convertView.findViewById(R.id.refuse_btn);

        // The position is stored as a tag because the listeners run later; each handler casts the
        // tag back to int.
        viewHolder.accept_btn.setTag(position);
        viewHolder.refuse_btn.setTag(position);
        viewHolder.title.setTag(position);

        viewHolder.accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is sent unless the user presses the confirm button; the cancel button
                // only closes the dialog.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("قبول الطالب")
                        .setContentText("هل أنت متأكد من قبول الطالب ؟")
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
                                // Closes the confirmation before the task shows the progress
                                // dialog.
                                sDialog.cancel();

                                // The position comes from the clicked button's tag, which getView
                                // set for this row.
                                int pos = (int) v.getTag();
                                JSONObject cancel_inscription_query = listQueries.get(pos);
                                acceptStudentTask(cancel_inscription_query);

                            }
                        })
                        .show();
            }
        });
        viewHolder.refuse_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("رفض المطلب")
                        .setContentText("هل أنت متأكد من حذف المطلب ؟")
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

                                // Same lookup as for accept: the tag gives the index into
                                // listQueries.
                                int pos = (int) v.getTag();
                                JSONObject cancel_inscription_query = listQueries.get(pos);
                                refuseStudentTask(cancel_inscription_query);
                            }
                        })
                        .show();
            }
        });
        // Tapping the name opens the details screen locally, with no network request.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                JSONObject inscription_query = listQueries.get(pos);
                Intent intent = new Intent(context, GroupStudentDetailActivity.class);
                // If "Groupeinscription" or its "user_id" is missing, the exception comes after
                // the first extra is set. The activity still starts, but with only
                // inscription_query and without user_id or who.
                try {
                    intent.putExtra("inscription_query",inscription_query.toString());
                    intent.putExtra("user_id",inscription_query.getJSONObject("Groupeinscription").getString("user_id"));
                    intent.putExtra("who","inscription");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
            }
        });

        // Reads back the holder that was set as the tag a few lines above.
        viewHolder = (ViewHolder) convertView.getTag();

        JSONObject inscriptionQuery = (JSONObject) getItem(position);
        if (inscriptionQuery != null) {
            try {
                // The name goes through Html.fromHtml, so entities and simple markup in it show as
                // formatted text. If the key is missing, the title stays empty and the icon is
                // still set.
                viewHolder.title.setText(  Html.fromHtml(inscriptionQuery.getJSONObject("Groupeinscription").getString("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewHolder.icon_right.setImageResource(R.drawable.icon_right_gold_student);

        }
        return convertView;
    }

    /**
     * Sends an acceptance for one request. Its result is handled only in the asynchronous
     * listeners below.
     */
    public void acceptStudentTask(final JSONObject cancel_inscription_query){
        pDialog.show();

        // POST request whose form body comes from getParams; the reply is read as a plain string.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/acceptstudent",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only "success": true shows the server's message and restarts the
                            // activity. False just leaves the list as it is, after the progress
                            // dialog has closed. A reply without the key, or one that is not JSON,
                            // ends in the catch block.
                            if(jsonObject.getBoolean("success")){
                                Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();

                                ((AppCompatActivity) context).finish();
                                ((AppCompatActivity) context).startActivity(((AppCompatActivity) context).getIntent());

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any network or HTTP error the progress dialog is hidden and a generic
                        // internet-error message is shown.
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(context,R.string.internetError,Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the body. It reads the captured JSON at send
                // time.
                Map<String, String>  params = new HashMap<String, String>();
                try {

                    // If a field is missing, the exception stops filling here, and the map sent
                    // holds only the entries put before it.
                    params.put("demande_id", cancel_inscription_query.getJSONObject("Groupeinscription").getString("id"));
                    params.put("groupe_id", cancel_inscription_query.getJSONObject("Groupeinscription").getString("groupe_id"));
                    params.put("user_id", cancel_inscription_query.getJSONObject("Groupeinscription").getString("user_id"));
                    // The admin id comes from the stored session, not from the request JSON.
                    params.put("admin_groupe_id", sessionManager.getUserDetails().get("idUser"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest,"question");
    }
    /**
     * Works like acceptStudentTask, with the same params, dialogs and restart, but posts to the
     * endpoint that deletes the request.
     */
    public void refuseStudentTask(final JSONObject cancel_inscription_query){
        pDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/Mobile/deletestudent",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a true "success" restarts the activity to drop the refused row;
                            // otherwise the list stays as shown.
                            if(jsonObject.getBoolean("success")){
                                Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();

                                ((AppCompatActivity) context).finish();
                                ((AppCompatActivity) context).startActivity(((AppCompatActivity) context).getIntent());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pDialog.hide();
                        Toast.makeText(context,R.string.internetError,Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()

            {
                Map<String, String>  params = new HashMap<String, String>();
                try {
                    // Same four fields as for accept. A missing key leaves the remaining entries
                    // out of the body.
                    params.put("demande_id", cancel_inscription_query.getJSONObject("Groupeinscription").getString("id"));
                    params.put("groupe_id", cancel_inscription_query.getJSONObject("Groupeinscription").getString("groupe_id"));
                    params.put("user_id", cancel_inscription_query.getJSONObject("Groupeinscription").getString("user_id"));
                    params.put("admin_groupe_id", sessionManager.getUserDetails().get("idUser"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest,"question");
    }


    /**
     * Holds the row's views. It is rebuilt on each getView call, not reused across rows.
     */
    private static class ViewHolder {
        ImageView icon,icon_right;
        TextView title;
        ImageButton accept_btn,refuse_btn;
    }
}
