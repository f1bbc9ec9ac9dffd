/*
 * Lists group discussions held as JSON objects and lets the user open or rename each one. Tapping
 * a row's title starts DiscussionResumeActivity with the discussion passed as a string extra. The
 * edit button opens a dialog prefilled with the title, and saving a non-empty title calls
 * editDiscussionTask, which posts the id and new name with Volley and restarts the activity on
 * success. The edit tap stores the chosen discussion and the text field in fields that the request
 * reads later, so that tap must come before each save.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsaria.norsaria.DiscussionResumeActivity;
import com.norsaria.norsaria.R;
import com.norsaria.utilities.AppController;
import com.norsaria.utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDiscussionAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<JSONObject> list;
    /**
     * The text field of the most recently opened edit dialog; getParams reads its text when the
     * request body is built.
     */
    private EditText title_discussion;
    /**
     * The discussion picked by the last edit-button tap; its "id" is sent with the rename request.
     */
    private JSONObject currentDiscussion;
    /**
     * A non-cancelable progress dialog built once in the constructor and shown again for each
     * rename request.
     */
    private SweetAlertDialog pDialog;
    private SessionManager session;

    public GroupDiscussionAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.list = list;
        // The context builds the dialogs and, after a successful save, is cast to
        // AppCompatActivity, so it must be an activity of that type.
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("تحميل...");
        pDialog.setCancelable(false);
        session = new SessionManager(context);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        convertView = mInflater.inflate(R.layout.item_list_group_discussion, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.icon_left = (ImageView) convertView.findViewById(R.id.icon_left_list_item);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);
        holder.edit_discussion_btn = (ImageButton) convertView.findViewById(R.id.edit_discussion_btn);
        // The row's position is stored as a tag on both the button and the title. The listeners
        // read it back with view.getTag and unbox it to an int to find which discussion was
        // tapped.
        holder.edit_discussion_btn.setTag(position);
        holder.title.setTag(position);
        holder.edit_discussion_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inflate the prompt layout
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.prompt_add_discussion, null);

                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                        context,R.style.MyDialogTheme);


                // set the prompt view on the dialog builder
                alertDialogBuilder.setView(promptsView);

                title_discussion = (EditText) promptsView.findViewById(R.id.title_discussion);
                int position = (int) view.getTag();
                // The entry at the tapped index becomes currentDiscussion, which
                // editDiscussionTask uses later.
                currentDiscussion = list.get(position);
                // If the discussion has no "title" key, the field stays empty and only the stack
                // trace is printed.
                try{ title_discussion.setText(currentDiscussion.getString("title")); } catch (JSONException e)
                { e.printStackTrace(); }
                // set dialog buttons
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("حفظ",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // An empty title is rejected with a toast and no request is sent.
                                // Whitespace-only text still passes, because only equality with ""
                                // is checked.
                                if(!title_discussion.getText().toString().equals("")) {
                                    editDiscussionTask();
                                }
                                else{
                                    Toast.makeText(context,"رجاءا أدخل عنوان المناقشة",Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("إلغاء",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                JSONObject discussion = list.get(position);
                Intent DiscussionResumeActivity = new Intent(context,DiscussionResumeActivity.class);
                // The whole JSON object is passed under the key "discussion" in its toString form.
                DiscussionResumeActivity.putExtra("discussion",discussion.toString());
                context.startActivity(DiscussionResumeActivity);
            }
        });

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        JSONObject obj = (JSONObject)getItem(position);

        if (obj != null) {
            try {
                // The title is read from the top level of each object, not from a nested one.
                holder.title.setText(Html.fromHtml(obj.getString("title")));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            holder.icon_right.setImageResource(R.drawable.icon_tchat);
        }

        return convertView;
    }

    /**
     * Sends the rename request for currentDiscussion with the text in title_discussion, so an
     * edit-button tap must have set both first. The request runs asynchronously. The progress
     * dialog shown here is dismissed in the response handler or hidden in the error handler.
     */
    public void  editDiscussionTask(){
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST,"https://172.18.4.34/amazon/Mobile/edit_discussion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // The dialog is dismissed before parsing, so it closes even when the
                            // response is not valid JSON.
                            pDialog.dismiss();
                            JSONObject result = new JSONObject(response);
                            // The reply must be JSON with "message" and "success". The message is
                            // toasted, and on success the activity finishes and starts again with
                            // its own intent, which rebuilds the screen.
                            Toast.makeText(context,result.getString("message"),Toast.LENGTH_LONG).show();
                            if(result.getBoolean("success")){
                                ((AppCompatActivity) context).finish();
                                ((AppCompatActivity) context).startActivity(((AppCompatActivity) context).getIntent());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any parse failure, including a missing key, ends with the generic
                            // connection-error toast.
                            Toast.makeText(context, R.string.internetError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Hiding the dialog frees the screen for another try; the same instance is shown
                // again on the next save.
                pDialog.hide();
                Toast.makeText(context, R.string.internetError, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both puts share one try block, so a missing "id" throws before either is added
                // and the request is posted with no parameters.
                try { params.put("id", currentDiscussion.getString("id"));
                params.put("name", title_discussion.getText().toString()); } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // The server gets 30 s to answer before the request is retried or fails.
        int socketTimeout = 30000;
        // Only the timeout is changed; the retry count and backoff multiplier keep Volley's
        // defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // The request goes through the shared AppController queue under the tag "newstask", which
        // can be used to cancel requests by tag.
        AppController.getInstance().addToRequestQueue(postRequest, "newstask");
    }

    private static class ViewHolder {
        ImageButton edit_discussion_btn;
        ImageView icon_left, icon_right;
        TextView title;
    }
}
