/*
 * Shows discussion comments, each held as a JSON object, in a list view. Each row shows the
 * comment text, the author's name and the creation date, read from the nested "Groupediscussion"
 * and "User" objects and rendered as HTML, plus a fixed discussion icon. Positions double as item
 * ids, and getItem returns the raw JSONObject at that index.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.norsaria.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<JSONObject> listDiscussion;


    /**
     * Here the list comes before the context. The list is stored, not copied, and must not be
     * null, because getCount reads its size.
     */
    public DiscussionAdapter(ArrayList<JSONObject> listDiscussion, Context context) {
        this.context = context;
        this.listDiscussion = listDiscussion;
    }

    @Override
    public int getCount() {
        return listDiscussion.size();
    }

    @Override
    public Object getItem(int position) {
        return listDiscussion.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Every call inflates a new row and replaces the recycled convertView, so the holder read
        // back from the tag is the one just built.
        convertView = mInflater.inflate(R.layout.item_list_warnning, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
        holder.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        JSONObject obj = (JSONObject)getItem(position);

        if (obj != null) {

            // If a key or a nested object is missing, JSONException stops the remaining setText
            // calls and those fields keep their layout defaults. The icon below is still set.
            try {
                holder.title.setText(Html.fromHtml(obj.getJSONObject("Groupediscussion").getString("comment")));
                holder.user_name.setText(Html.fromHtml(obj.getJSONObject("User").getString("name")));
                holder.comment_date.setText(Html.fromHtml(obj.getJSONObject("Groupediscussion").getString("created")));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            holder.icon_right.setImageResource(R.drawable.discussion_icon);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon, icon_right;
        TextView title, user_name, comment_date;
    }
}
