/*
 * Adapter that turns expression names into grid cells of text, reusing cells and resolving each
 * name by reflection on the SmileUtils fields.
 */
package com.torvaria.app.go.easemob.go.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.easemob.go.utils.SmileUtils;

import java.util.List;

/**
 * One page of the smiley grid: each item is the name of a SmileUtils field ("ee_1"..) or the
 * delete key "delete_expression". A smiley shows as its code.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.chat_row_expression, null);
		}
		TextView tvExpression = (TextView) convertView.findViewById(R.id.chat_tv_expression);
		String filename = getItem(position);
		// The delete key shows the delete label instead of a code.
		if ("delete_expression".equals(filename)) {
			tvExpression.setText(R.string.btn_delete);
		} else {
			try {
				// getField finds a public field by name, and get(null) reads it as a static; e.g.
				// "ee_2" gives "[:D]". On any failure, such as an unknown name, the cell shows the
				// name itself.
				tvExpression.setText((String) SmileUtils.class.getField(filename).get(null));
			} catch (Exception e) {
				tvExpression.setText(filename);
			}
		}
		return convertView;
	}
}
