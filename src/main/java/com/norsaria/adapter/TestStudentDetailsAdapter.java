/*
 * Shows each exam question with its three answer options and colours the options to mark the
 * student's choice against the correct answer. Options are matched by comparing each option's
 * getId_q with the user answer and the correct answer, both parsed from strings with
 * Integer.valueOf.
 */
package com.norsaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaria.model.QuestionExams;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

public class TestStudentDetailsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<QuestionExams> listQuestionStudent;

	public TestStudentDetailsAdapter(Context ctx, ArrayList<QuestionExams> list) {
		context = ctx;
		listQuestionStudent = list;
	}

	@Override
	public int getCount() {
		return listQuestionStudent.size();
	}

	@Override
	public Object getItem(int position) {
		return listQuestionStudent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView question;
		TextView repa;
		TextView repb;
		TextView repc;
	}

	/**
	 * Suppresses the lint warning about inflating without reusing views; every call builds its row
	 * from scratch.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View v = layoutInflater.inflate(R.layout.item_list_details_exams, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.question = (TextView) v.findViewById(R.id.question);
		holder.repa = (TextView) v.findViewById(R.id.rep1);
		holder.repb = (TextView) v.findViewById(R.id.rep2);
		holder.repc = (TextView) v.findViewById(R.id.rep3);
		v.setTag(holder);
		holder = (ViewHolder) v.getTag();

		QuestionExams q = (QuestionExams) this.getItem(position);

		if (q != null) {

			holder.question.setText(q.getQUESTION());

			holder.repa.setText(q.getOPTA().getResponse());
			holder.repb.setText(q.getOPTB().getResponse());
			holder.repc.setText(q.getOPTC().getResponse());


			// getUser_ANSWER must not be null, since equals is called on it. Equal answer strings
			// mean a correct reply: only the option whose id matches turns green, and the others
			// keep the layout colour.
			if(q.getUser_ANSWER().equals(q.getANSWER()) ){

				// Subtracting and comparing with zero works as an equality test; Integer.valueOf
				// throws NumberFormatException if the stored answer is not a number.
				if(q.getOPTA().getId_q() - Integer.valueOf(q.getUser_ANSWER()) == 0)
					holder.repa.setTextColor(Color.parseColor("#5EBB68"));

				if(q.getOPTB().getId_q() - Integer.valueOf(q.getUser_ANSWER()) == 0)
					holder.repb.setTextColor(Color.parseColor("#5EBB68"));

				if(q.getOPTC().getId_q() - Integer.valueOf(q.getUser_ANSWER()) == 0)
					holder.repc.setTextColor(Color.parseColor("#5EBB68"));

			}
			else{

			//set user_response "red" and correct response "green"
			if(Integer.valueOf(q.getUser_ANSWER()) - q.getOPTA().getId_q() == 0) //user
				holder.repa.setTextColor(Color.parseColor("#ff493e"));

			// Each option is checked for the user's choice first and the correct answer second, so
			// green overrides red when both match, as with answers 03 and 3. For example, user 2
			// and answer 3 with ids 1, 2 and 3 leaves A plain, B red and C green.
			if(q.getOPTA().getId_q() - Integer.valueOf(q.getANSWER()) == 0) //a
				holder.repa.setTextColor(Color.parseColor("#5EBB68"));

			if(Integer.valueOf(q.getUser_ANSWER()) - q.getOPTB().getId_q() == 0) //user
				holder.repb.setTextColor(Color.parseColor("#ff493e"));

			if(q.getOPTB().getId_q() - Integer.valueOf(q.getANSWER()) == 0) //b
				holder.repb.setTextColor(Color.parseColor("#5EBB68"));

			if(Integer.valueOf(q.getUser_ANSWER()) - q.getOPTC().getId_q() == 0) //user
				holder.repc.setTextColor(Color.parseColor("#ff493e"));

			if(q.getOPTC().getId_q() - Integer.valueOf(q.getANSWER()) == 0) //c
				holder.repc.setTextColor(Color.parseColor("#5EBB68"));
			}

		}
		return v;

	}
}
