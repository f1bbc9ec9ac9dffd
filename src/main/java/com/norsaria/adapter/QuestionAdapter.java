/*
 * Shows Question objects as rows of item_list_view, each with a title and a right-hand icon. The
 * icon resource is the same for every row and is set by the constructor's third argument.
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

import com.norsaria.model.Question;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class QuestionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Question> listQuestions;
	private int ressourceIcon;
	/**
	 * Public mode switch read on every getView call; set it to bank before the list draws to show
	 * titles instead of question text.
	 */
	public String who="";

	public QuestionAdapter(ArrayList<Question> list, Context ctx, int r) {
		context = ctx;
		listQuestions = list;
		ressourceIcon=r;
	}

	@Override
	public int getCount() {
		return listQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return listQuestions.get(position);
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

		Question question = (Question) this.getItem(position);

		if (question != null) {

			// When who is bank the row shows getTitle. Any other value, including null or the
			// empty default, shows getQuestion.
			if(who!=null && who.equals("bank") ){
				holder.title.setText(Html.fromHtml(question.getTitle()));
			}
			else{
				// Questions whose getVue is true get the hint foreground colour, and null counts
				// as false. Because each row is inflated fresh, unseen rows need no colour reset.
				if(question.getVue()!=null && question.getVue())
					holder.title.setTextColor(v.getResources().getColor(R.color.wallet_hint_foreground_holo_light));

				holder.title.setText(Html.fromHtml(question.getQuestion()));
			}

			holder.icon_right.setImageResource(ressourceIcon);
		}
		return v;

	}
}
