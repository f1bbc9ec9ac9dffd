/*
 * Shows search results held as JSON objects, each row titled with the HTML-rendered "suget" value
 * in item_list_view_serach. getItem returns JSONObject directly, so callers need no cast. Rows are
 * inflated fresh on every getView call.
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

public class MatnAdapterSERACH extends BaseAdapter {

    private Context context;
    /**
     * Raw result objects. Only the "suget" key is read.
     */
    private ArrayList<JSONObject> listLecon;

    public MatnAdapterSERACH(Context context, ArrayList<JSONObject> listLecon){
        this.context = context;
        this.listLecon = listLecon;
    }
    @Override
    public int getCount() {
        return listLecon.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return listLecon.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view_serach, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView)convertView.findViewById(R.id.title_list_item);
        viewHolder.icon_right = (ImageView)convertView.findViewById(R.id.icon_right_list_item);
        viewHolder.icon_left = (ImageView)convertView.findViewById(R.id.icon_left_list_item);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();
        JSONObject lecon =  getItem(position);
        if (lecon != null) {
            try {
                // If "suget" is missing, the exception is printed and the row keeps the layout's
                // default title text.
                viewHolder.title.setText(  Html.fromHtml(lecon.getString("suget")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon_left,icon_right;
        TextView title;
    }
}
