/*
 * Shows each Level as a row of item_list_view: its name rendered as HTML in the title and a fixed
 * program icon on the right. getView inflates a new row for every position and ignores
 * convertView.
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

import com.norsaria.model.Level;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class LevelAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row source. getCount and getItem read it directly, so changes show after the adapter is told
     * the data changed.
     */
    private ArrayList<Level> listLevel;

    public LevelAdapter(Context context, ArrayList<Level> listLevel){
        this.context = context;
        this.listLevel = listLevel;
    }
    @Override
    public int getCount() {
        return listLevel.size();
    }

    @Override
    public Object getItem(int position) {
        return listLevel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated on every call, so no state from another level can carry over.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView)convertView.findViewById(R.id.title_list_item);
        viewHolder.icon_right = (ImageView)convertView.findViewById(R.id.icon_right_list_item);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();
        Level level = (Level) getItem(position);
        if (level != null) {
            // Html.fromHtml turns entities and simple tags in the name into styled text.
            viewHolder.title.setText(  Html.fromHtml(level.getName()));
            viewHolder.icon_right.setImageResource(R.drawable.icon_list_view_right_program_user);

        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon,icon_right;
        TextView title;
    }
}
