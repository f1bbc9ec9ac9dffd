/*
 * Shows group members, stored as GoldStudent objects, as rows with just the user name rendered as
 * HTML beside a fixed icon. Positions serve as row ids, and getItem returns the student at that
 * index. Each getView call inflates a new row rather than reusing the recycled one.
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

import com.norsaria.model.GoldStudent;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class GroupStudentAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GoldStudent> listGoldStudent;


    /**
     * The list is stored as given and must not be null, since getCount reads its size.
     */
    public GroupStudentAdapter(Context context, ArrayList<GoldStudent> listGoldStudent) {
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
        convertView = mInflater.inflate(R.layout.item_list_view, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        GoldStudent obj = (GoldStudent)getItem(position);

        if (obj != null) {
            // getNote must not return null, because its length is read before the name is set.
            String moyStr = obj.getNote();
            if(moyStr.length()>5){
                moyStr = moyStr.substring(0,5);
            }
            // The name passes through Html.fromHtml, so markup in it is interpreted. No mark is
            // shown in this list.
            holder.title.setText(Html.fromHtml(obj.getNameUser()));

            holder.icon_right.setImageResource(R.drawable.icon_right_gold_student);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon, icon_right;
        TextView title;
    }
}
