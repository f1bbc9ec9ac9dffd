/*
 * Shows Level items as subject rows of item_list_view: name as HTML title, a fixed right icon, and
 * a left icon picked from the level's state string. Known states are "encour", "finie" and
 * "inscrit"; any other value gets the register icon. For "inscrit" rows, the title also shows
 * getRec in parentheses unless it is "1". Each getView inflates a fresh row.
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

public class MatiereAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row source read by getCount, getItem and getView.
     */
    private ArrayList<Level> listLevel;
    private ArrayList<Level> listUserMatiereLevel;
    public MatiereAdapter(Context context, ArrayList<Level> listLevel){
        this.context = context;
        this.listLevel = listLevel;
    }
    public MatiereAdapter(Context context, ArrayList<Level> listLevel,ArrayList<Level> listUserMatiereLevel){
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
        // A fresh row each time, so every branch below only needs to set the icon it uses.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView)convertView.findViewById(R.id.title_list_item);
        viewHolder.icon_right = (ImageView)convertView.findViewById(R.id.icon_right_list_item);
        viewHolder.icon_left = (ImageView)convertView.findViewById(R.id.icon_left_list_item);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();
        Level level = (Level) getItem(position);
        if (level != null) {
            viewHolder.title.setText(  Html.fromHtml(level.getName()));
            viewHolder.icon_right.setImageResource(R.drawable.icon_list_view_right_program_user);
            // getEtat must not be null, since equals is called on it and a null would throw a
            // NullPointerException.
            if(level.getEtat().equals("encour")){
                viewHolder.icon_left.setImageResource(R.drawable.matiere_income_icon);
            }
            else if(level.getEtat().equals("finie")) {
                viewHolder.icon_left.setImageResource(R.drawable.matiere_ok_icon);
            }
            else if(level.getEtat().equals("inscrit")){
                // Example: name "X" with rec "3" shows "X (3)", while rec "1" shows plain "X".
                // getRec must not be null here.
                if(! level.getRec().equals("1")) {
                    viewHolder.title.setText(Html.fromHtml(level.getName()+" ("+level.getRec()+")"));
                }else {
                    viewHolder.title.setText(Html.fromHtml(level.getName()));
                }
                viewHolder.icon_left.setImageResource(R.drawable.arow_list_icon);
            }

            else{
                // Any other state, the empty string included, gets the register icon.
                viewHolder.icon_left.setImageResource(R.drawable.matiere_register_icon);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon_left,icon_right;
        TextView title;
    }
}
