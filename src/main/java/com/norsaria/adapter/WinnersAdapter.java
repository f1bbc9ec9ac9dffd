/*
 * Feeds a ListView from raw JSONObject entries, one per winner: each row shows the entry's "name",
 * its "note" followed by "/20", and a gold icon on the right. The list is kept by reference, so
 * changes to it appear only after notifyDataSetChanged.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.norsaria.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Adapter listing the competition's winners, one row of name and mark each.
 */
public class WinnersAdapter extends BaseAdapter{

    private ArrayList<JSONObject> listWinners;
    private Context context;

    public WinnersAdapter(Context context, ArrayList<JSONObject> listWinners) {
        this.listWinners = listWinners;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listWinners.size();
    }

    @Override
    public Object getItem(int position) {
        return listWinners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Each call inflates a new row from item_list_student; the convertView passed in is not
        // reused.
        convertView = mInflater.inflate(R.layout.item_list_student, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.moy = (TextView) convertView.findViewById(R.id.moy);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        JSONObject obj = (JSONObject)getItem(position);

        if (obj != null) {
            holder.title.setText(obj.optString("name"));
            // optString returns the value as text, or an empty string when the key is missing, so
            // a note of 15 shows as "15/20" and a missing note as just "/20".
            holder.moy.setText(obj.optString("note")+"/20");
            holder.icon_right.setImageResource(R.drawable.icon_right_gold_student);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon_right;
        TextView title, moy;
    }
}
