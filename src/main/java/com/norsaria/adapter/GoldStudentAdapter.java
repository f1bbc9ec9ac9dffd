/*
 * Lists students with their average mark out of 20. For each GoldStudent the row shows the user
 * name and the note cut to at most five characters with "/20" appended. When the note is the text
 * "null", a fixed message is shown instead. Every row carries the same gold-student icon, and row
 * ids are list positions.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.model.GoldStudent;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class GoldStudentAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GoldStudent> listGoldStudent;


    public GoldStudentAdapter(Context context, ArrayList<GoldStudent> listGoldStudent) {
        this.context = context;
        this.listGoldStudent = listGoldStudent;
    }

    @Override
    public int getCount() {
        return listGoldStudent.size();
    }

    @Override
    public Object getItem(int position) {
        return listGoldStudent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new row is inflated on each call rather than reusing convertView, so the holder read
        // back from the tag is the one just created.
        convertView = mInflater.inflate(R.layout.item_list_student, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.moy = (TextView) convertView.findViewById(R.id.moy);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        GoldStudent obj = (GoldStudent)getItem(position);

        if (obj != null) {
            String moyStr = obj.getNote();
            // Long decimal averages are cut to five characters: "14.666666" becomes "14.66" and is
            // shown as "14.66/20", while "9.5" stays whole. getNote must not return null, because
            // length() is called on it.
            if(moyStr.length()>5){
                moyStr = moyStr.substring(0,5);
            }
            holder.title.setText(obj.getNameUser());
            // This compares against the four-letter text "null", not a null reference, so a note
            // that arrives as that text shows the message instead of a score.
            if(!moyStr.equals("null")) {
                holder.moy.setText(moyStr+"/20");
            }
            else{
                holder.moy.setText("لم يتم إنجاز الإختبار");
            }
            holder.icon_right.setImageResource(R.drawable.icon_right_gold_student);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon, icon_right;
        TextView title, moy;
    }
}
