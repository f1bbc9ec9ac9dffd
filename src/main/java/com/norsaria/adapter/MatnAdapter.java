/*
 * Shows Lecon items as rows of item_list_view_matn: the lesson title rendered as HTML, a fixed
 * right icon, and a done or not-done icon chosen from getStatus. getView inflates a new row for
 * every position, so icons are set fresh each time.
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

import com.norsaria.model.Lecon;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class MatnAdapter extends BaseAdapter {

    private Context context;
    /**
     * Lessons shown, read by position in getCount, getItem and getView.
     */
    private ArrayList<Lecon> listLecon;

    public MatnAdapter(Context context, ArrayList<Lecon> listLecon){
        this.context = context;
        this.listLecon = listLecon;
    }
    @Override
    public int getCount() {
        return listLecon.size();
    }

    @Override
    public Object getItem(int position) {
        return listLecon.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view_matn, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView)convertView.findViewById(R.id.title_list_item);
        viewHolder.icon_right = (ImageView)convertView.findViewById(R.id.icon_right_list_item);
        viewHolder.icon_left = (ImageView)convertView.findViewById(R.id.icon_left_list_item);
        viewHolder.icon_non_fait = (ImageView)convertView.findViewById(R.id.icon_non_fait);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();
        Lecon lecon = (Lecon) getItem(position);
        if (lecon != null) {
            // HTML in the title is rendered as styled text.
            viewHolder.title.setText(  Html.fromHtml(lecon.getTitle()));
            viewHolder.icon_right.setImageResource(R.drawable.icon_right_list_item_matn);
            // Only status 1 counts as done. Example: status 1 shows icon_fait, while 0, 2 or any
            // other value shows icon_non_fait.
            if(lecon.getStatus() == 1){
                viewHolder.icon_non_fait.setImageResource(R.drawable.icon_fait);
            }
            else{
                viewHolder.icon_non_fait.setImageResource(R.drawable.icon_non_fait);
            }

        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon_left,icon_right,icon_non_fait;
        TextView title;
    }
}
