/*
 * Shows a list of drawable resource ids, one image per row of item_list_menu_matn. getCount and
 * getItem read the ressources list, and getView sets each row's image from the id at its position.
 * Rows are inflated fresh on every call.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norsaria.model.Menu;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Menu> listMenu;
    /**
     * Drawable resource ids in display order, one per row.
     */
    private ArrayList<Integer> ressources;
    public MenuAdapter(Context context, ArrayList<Integer> ressources){
        this.context = context;
        this.ressources = ressources;
    }
    @Override
    public int getCount() {
        return ressources.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed Integer id, not a view.
        return ressources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_menu_matn, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView)convertView.findViewById(R.id.image_menu_matn);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();
        // The Integer is unboxed to an int resource id; a null element would throw a
        // NullPointerException here.
        viewHolder.icon.setImageResource(ressources.get(position));


        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
    }
}
