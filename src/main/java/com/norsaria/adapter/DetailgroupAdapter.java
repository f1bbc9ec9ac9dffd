/*
 * Adapts a list of Level objects to a list view, with one row per entry showing the level's name
 * and its state joined by a single space. The list view asks getCount for the row count and
 * getView for each row. getItem returns the Level at that index, and each row's id is its index.
 */
package com.norsaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaria.model.Level;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class DetailgroupAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<Level> listLevel;

    /**
     * The list is stored as given, not copied, and must not be null, since getCount reads its
     * size.
     */
    public DetailgroupAdapter(Context context, ArrayList<Level> listLevel) {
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

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the recycled convertView is replaced. The
        // holder is tagged on the row and read straight back, so it is the same object.
        convertView = mInflater.inflate(R.layout.item_list_view_detail_groups, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = convertView.findViewById(R.id.title_list_item);

        convertView.setTag(holder);
        holder = (ViewHolder) convertView.getTag();

        Level obj = (Level)getItem(position);

        if (obj != null) {
            // For a name "A" and a state "B" the row reads "A B".
            holder.title.setText(obj.getName() +" "+obj.getEtat());
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
    }
}
