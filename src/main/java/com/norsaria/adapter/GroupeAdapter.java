/*
 * Displays a list of Groupe objects, with each row holding the group's name rendered as HTML
 * beside a fixed group icon. The list view calls getCount and getView. getItem returns the Groupe
 * at a position, and the position itself is the row id.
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

import com.norsaria.model.Groupe;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class GroupeAdapter extends BaseAdapter{

    private ArrayList<Groupe> listGroupes;
    private Context context;

    /**
     * The list is stored as given and read on every getCount and getItem call. It must not be
     * null, and an index past its end throws IndexOutOfBoundsException.
     */
    public GroupeAdapter(ArrayList<Groupe> listGroupes, Context context) {
        this.listGroupes = listGroupes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listGroupes.size();
    }

    @Override
    public Object getItem(int position) {
        return listGroupes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Each call inflates a fresh row and the recycled convertView is replaced. The holder
        // tagged on it below is read straight back.
        convertView = mInflater.inflate(R.layout.item_list_view, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        Groupe obj = (Groupe)getItem(position);

        if (obj != null) {
            // Markup in the group name is interpreted by Html.fromHtml rather than shown as raw
            // tags.
            holder.title.setText(Html.fromHtml(obj.getName()));
            holder.icon_right.setImageResource(R.drawable.icon_right_groupe);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon, icon_right;
        TextView title;
    }
}
