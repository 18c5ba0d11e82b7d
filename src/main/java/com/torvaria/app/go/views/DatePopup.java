/*
 * A drop-down popup with day, week and other buttons, centered horizontally beneath the view it is
 * anchored to. Button clicks are registered through initListener, and onClick forwards each click
 * to the listener set with setOnClickListener once the base popup has handled it. The checked flag
 * only decides whether the popup is pushed down by the arrow height.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.torvaria.app.go.R;

import net.quanotec.app.base.ApplocationBasePopup;
import net.quanotec.app.base.utils.Utils;

public class DatePopup extends ApplocationBasePopup {

	private Button mBtnDay;
	private Button mBtnWeek;
	private Button mBtnOther;
	private boolean isChecked;

	private View.OnClickListener mClickListener;

	public DatePopup(Context context) {
		super(context);
		setContentView(R.layout.view_date_pop);
		setDirection(1);
		setBackground(0);
		mBtnDay = (Button) findViewById(R.id.btn_day);
		mBtnWeek = (Button) findViewById(R.id.btn_week);
		mBtnOther = (Button) findViewById(R.id.btn_other);
		getIvUp().setBackgroundResource(R.drawable.img_arrows_yellow_up);
		getIvDown().setBackgroundResource(R.drawable.img_arrows_yellow_down);
	}

	@Override
	public void initListener(View.OnClickListener clickListener) {
		super.initListener(clickListener);
		mBtnDay.setOnClickListener(clickListener);
		mBtnWeek.setOnClickListener(clickListener);
		mBtnOther.setOnClickListener(clickListener);
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void showAsDropDown(View parent) {
		View containerView = getContainerView();
		int widthContainer = Utils.getWidgetWidthAndHeight(containerView)[0];
		int widthParent = parent.getWidth();
		// Half the width difference centers the popup on the anchor. A 300 px popup under a 100 px
		// anchor gives an offset of 100, so the popup starts 100 px left of the anchor's left
		// edge. A popup narrower than the anchor gives a negative offset and shifts right.
		int offerset = (widthContainer - widthParent) / 2;
		if (isChecked()) {
			showAsDropDown(parent, -offerset, getArrowsHeight());
		} else {
			showAsDropDown(parent, -offerset, 0);
		}
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		mClickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (mClickListener != null) {
			mClickListener.onClick(v);
		}
	}
}
