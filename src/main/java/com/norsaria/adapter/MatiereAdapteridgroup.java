/*
 * Shows Level items as subject rows like MatiereAdapter. It adds failure states and a group id
 * that changes the icon for states it does not know. The left icon follows getEtat, and an extra
 * indicator view is made visible only for the two failure states. id_group_ is set only by the
 * three-argument constructor that takes a String, and it is read only when no state matches.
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

public class MatiereAdapteridgroup extends BaseAdapter {
/**
 * Group id from the first constructor; the list-taking constructor leaves it null.
 */
String id_group_;
    private Context context;
    private ArrayList<Level> listLevel;
    private ArrayList<Level> listUserMatiereLevel;
    public MatiereAdapteridgroup(Context context, ArrayList<Level> listLevel, String id_group){
        this.context = context;
        this.listLevel = listLevel;
        id_group_ = id_group;
    }
    public MatiereAdapteridgroup(Context context, ArrayList<Level> listLevel, ArrayList<Level> listUserMatiereLevel){
        this.context = context;
        this.listLevel = listLevel;
        this.listUserMatiereLevel = listUserMatiereLevel;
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
        // Each row is freshly inflated, so an indicator made visible for one failure row never
        // shows on another.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView)convertView.findViewById(R.id.title_list_item);
        viewHolder.icon_right = (ImageView)convertView.findViewById(R.id.icon_right_list_item);
        viewHolder.icon_left = (ImageView)convertView.findViewById(R.id.icon_left_list_item);
        viewHolder.icon_non_fait= (ImageView) convertView.findViewById(R.id.icon_indicator);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();
        Level level = (Level) getItem(position);
        if (level != null) {
            viewHolder.title.setText(  Html.fromHtml(level.getName()));
            viewHolder.icon_right.setImageResource(R.drawable.icon_list_view_right_program_user);
            // getEtat must not be null; the first equals call would throw on null.
            if(level.getEtat().equals("encour")){
                viewHolder.icon_left.setImageResource(R.drawable.matiere_income_icon);
            }
            else if(level.getEtat().equals("finie")) {
                viewHolder.icon_left.setImageResource(R.drawable.matiere_ok_icon);
            }
            else if(level.getEtat().equals("fail-encour")) {
                viewHolder.icon_left.setImageResource(R.drawable.matiere_income_icon);
                viewHolder.icon_non_fait.setImageResource(R.drawable.fail);
                viewHolder.icon_non_fait.setVisibility(View.VISIBLE);
            }
            else if(level.getEtat().equals("fail")) {
                viewHolder.icon_non_fait.setImageResource(R.drawable.fail);
                viewHolder.icon_left.setImageResource(R.drawable.matiere_register_icon);
                viewHolder.icon_non_fait.setVisibility(View.VISIBLE);
            }

            else if(level.getEtat().equals("inscrit")){

                viewHolder.icon_left.setImageResource(R.drawable.arow_list_icon);

            }

            else if(id_group_ != null && !id_group_.equals("0")){
                viewHolder.icon_left.setImageResource(R.drawable.arow_list_icon);
            }
            else{
                viewHolder.icon_left.setImageResource(R.drawable.matiere_register_icon);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon_left,icon_right,icon_non_fait;
        TextView title;
    }
}
