/*
 * Renders GoldStudent entries as single-line rows of the form "name : note". The text passes
 * through Html.fromHtml, so markup in either value is interpreted rather than shown literally.
 * Each row gets a fixed icon and uses its list position as id, and getItem returns the GoldStudent
 * at that position.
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

public class GoldStudentDetailsAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GoldStudent> listGoldStudent;


    public GoldStudentDetailsAdapter(Context context, ArrayList<GoldStudent> listGoldStudent) {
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
        // Each call inflates a new row instead of reusing convertView, and the holder tagged on it
        // is read straight back.
        convertView = mInflater.inflate(R.layout.item_talab_thahabi_details, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        GoldStudent obj = (GoldStudent)getItem(position);

        if (obj != null) {
            // Unlike the score list, the note is shown in full, with no truncation and no "/20"
            // suffix. A null note would appear as the text "null" through string concatenation.
            holder.title.setText(Html.fromHtml(obj.getNameUser()+" : "+obj.getNote()));
            holder.icon_right.setImageResource(R.drawable.icon_right_list_item_matn);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon, icon_right;
        TextView title;
    }
}
