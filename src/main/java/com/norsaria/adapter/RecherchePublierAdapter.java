/*
 * Shows SearchPublished entries as rows of item_list_view. Each call inflates a new row, stores a
 * ViewHolder in its tag, and fills the title and a fixed search-student icon from the entry at
 * that position.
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

import com.norsaria.model.SearchPublished;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class RecherchePublierAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SearchPublished> listSearch;

	public RecherchePublierAdapter(Context ctx, ArrayList<SearchPublished> list) {
		context = ctx;
		listSearch = list;
	}

	@Override
	public int getCount() {
		return listSearch.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw element; a position outside the list makes ArrayList throw
		// IndexOutOfBoundsException.
		return listSearch.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView title;
		ImageView icon;
		ImageView icon_right;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View v = layoutInflater.inflate(R.layout.item_list_view, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) v.findViewById(R.id.title_list_item);
		holder.icon_right = (ImageView) v.findViewById(R.id.icon_right_list_item);
		v.setTag(holder);
		holder = (ViewHolder) v.getTag();

		SearchPublished search = (SearchPublished) this.getItem(position);

		if (search != null) {
			// The title is parsed as HTML, so tags in it are rendered as formatting rather than
			// shown as text. A null entry leaves the row as inflated.
			holder.title.setText(Html.fromHtml(search.getTitle()));
			holder.icon_right.setImageResource(R.drawable.icon_right_search_student);
		}
		return v;

	}
}
