/*
 * Binds a list of Level objects to list rows. Each row is inflated from
 * item_list_view_mouhadathet, and its views are gathered into a ViewHolder stored as the row's
 * tag. The title, a fixed chat icon and a status text are then filled from the Level at that
 * position.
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

public class MouhadathetAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Level> listLevel;

	public MouhadathetAdapter(Context ctx, ArrayList<Level> list) {
		context = ctx;
		listLevel = list;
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

	private static class ViewHolder {
		TextView title;
		TextView date;
		ImageView icon_right;
		ImageView icon_left;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflating with attachToRoot false uses parent only for layout parameters and leaves
		// adding the row to the list view; a new row is built on every call.
		View v = layoutInflater.inflate(R.layout.item_list_view_mouhadathet, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.title = (TextView) v.findViewById(R.id.title_list_item);
		holder.date = (TextView) v.findViewById(R.id.date_list_item);
		holder.icon_right = (ImageView) v.findViewById(R.id.icon_right_list_item);
		holder.icon_left = (ImageView) v.findViewById(R.id.icon_left_list_item);

		v.setTag(holder);
		holder = (ViewHolder) v.getTag();

		Level level = (Level) this.getItem(position);

		if (level != null) {

			// The name is parsed as HTML, so markup in it is rendered as formatting. The view
			// found as date_list_item receives the value of getEtat().
			holder.title.setText(Html.fromHtml(level.getName()));
			holder.icon_right.setImageResource(R.drawable.icon_tchat);
            holder.date.setText(level.getEtat());
		}

		return v;

	}
}
