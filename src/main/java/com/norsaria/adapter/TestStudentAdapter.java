/*
 * Lists TestStudent results as rows of item_list_view, one per entry. Each row shows the lesson
 * name with its mark out of 20 beside a fixed book icon.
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

import com.norsaria.model.TestStudent;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class TestStudentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TestStudent> listTestStudent;

	public TestStudentAdapter(Context ctx, ArrayList<TestStudent> list) {
		context = ctx;
		listTestStudent = list;
	}

	@Override
	public int getCount() {
		return listTestStudent.size();
	}

	@Override
	public Object getItem(int position) {
		return listTestStudent.get(position);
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
		// A new row is inflated on each call and not attached to parent, leaving that to the list.
		View v = layoutInflater.inflate(R.layout.item_list_view, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) v.findViewById(R.id.title_list_item);
		holder.icon_right = (ImageView) v.findViewById(R.id.icon_right_list_item);
		v.setTag(holder);
		holder = (ViewHolder) v.getTag();

		TestStudent testS = (TestStudent) this.getItem(position);

		if (testS != null) {
			// The label is built by concatenation and then parsed as HTML; for example, lesson
			// Algebra with note 14 gives Algebra : 14/20. The /20 is fixed text, so the note is
			// shown as stored, not rescaled.
			holder.title.setText(Html.fromHtml(testS.getLesson_name()+" : "+testS.getNote()+"/20"));
			holder.icon_right.setImageResource(R.drawable.icon_sejil_list_item_book);
		}
		return v;

	}
}
