/*
 * Feeds a ListView from a list of Comment objects: the count and the items come straight from the
 * list given to the constructor, and each row shows the item's name rendered as HTML beside a
 * fixed right-hand icon. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged before the view reflects the change.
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

import com.norsaria.model.Comment;
import com.norsaria.norsaria.R;

import java.util.ArrayList;

/**
 * Adapter listing the subjects of the question bank, one name per row.
 */
public class BankQuestionAdapter extends BaseAdapter{

    private ArrayList<Comment> listBankQuestion;
    private Context context;

    public BankQuestionAdapter(Context context, ArrayList<Comment> listBankQuestion) {
        this.listBankQuestion = listBankQuestion;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listBankQuestion.size();
    }

    @Override
    public Object getItem(int position) {
        return listBankQuestion.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so a row's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Every call inflates a new row from item_list_view and assigns it to convertView, so the
        // recycled view passed in is not reused.
        convertView = mInflater.inflate(R.layout.item_list_view, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title_list_item);
        holder.icon_right = (ImageView) convertView.findViewById(R.id.icon_right_list_item);

        Comment obj = (Comment)getItem(position);

        if (obj != null) {
            // Html.fromHtml turns any markup in the name into styled text, so a name such as
            // <b>x</b> shows in bold.
            holder.title.setText(Html.fromHtml(obj.getName()));
            holder.icon_right.setImageResource(R.drawable.icon_list_view_right_program_user);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon_right;
        TextView title;
    }
}
