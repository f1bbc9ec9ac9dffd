/*
 * Binds a list of GoldWater items to list rows. Each row shows the title and author as "title :
 * author", rendered as HTML, with a fixed icon at the right. The adapter reads the given list
 * directly for the count and the items, and uses positions as row ids.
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

import com.norsaria.model.GoldWater;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class GoldWaterAdapter extends BaseAdapter{

    private ArrayList<GoldWater> listGoldWater;
    private Context context;

    /**
     * Here the list comes before the context. The list must not be null, because getCount reads
     * its size.
     */
    public GoldWaterAdapter(ArrayList<GoldWater> listGoldWater, Context context) {
        this.listGoldWater = listGoldWater;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listGoldWater.size();
    }

    @Override
    public Object getItem(int position) {
        return listGoldWater.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and the recycled view is replaced.
        convertView = mInflater.inflate(R.layout.item_list_view, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        GoldWater obj = (GoldWater)getItem(position);

        if (obj != null) {
            // For a title "X" and an author "Y" the row text is "X : Y". HTML tags in either value
            // are interpreted.
            holder.title.setText(Html.fromHtml(obj.getTitle()+" : "+obj.getAuteur()));
            holder.icon_right.setImageResource(R.drawable.list_item_icon_right);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon, icon_right;
        TextView title;
    }
}
