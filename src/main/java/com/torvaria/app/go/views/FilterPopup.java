/*
 * A drop-down with man, women and unlimited buttons that reports the chosen sex code to an
 * OnFilterListener and highlights the chosen button. initListener routes the button clicks into
 * this popup. Its onClick maps each button to a code and repaints all three backgrounds so that
 * exactly one shows the selected color.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.torvaria.app.go.R;

import net.quanotec.app.base.ApplocationBasePopup;

public class FilterPopup extends ApplocationBasePopup {

	private Button mBtnMan;

	private Button mBtnWomen;

	private Button mBtnUnlimited;

	private OnFilterListener mFilterListener;

	private int mSelectColor;
	private int mNormalColor;

	public FilterPopup(Context context) {
		super(context);
		setContentView(R.layout.view_filter_pop);
		setDirection(1);
		setStyle(0);
		setBackground(0);
		mBtnMan = (Button) findViewById(R.id.btn_man);
		mBtnWomen = (Button) findViewById(R.id.btn_women);
		mBtnUnlimited = (Button) findViewById(R.id.btn_unlimited);
		// Both colors are resolved once here and reused on every click.
		mSelectColor = getResources().getColor( R.color.background_filter_green_sel );
		mNormalColor = getResources().getColor( R.color.background_filter_green_normal );
	}

	@Override
	public void initListener(View.OnClickListener clickListener) {
		super.initListener(clickListener);
		mBtnMan.setOnClickListener(clickListener);
		mBtnWomen.setOnClickListener(clickListener);
		mBtnUnlimited.setOnClickListener(clickListener);
	}

	@Override
	public void showAsDropDown(View parent) {
		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_edit);
		// The popup sits one padding_edit height below the anchor rather than flush against it.
		super.showAsDropDown(parent, 0, padding);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Without a listener nothing happens, not even the highlight change, so
		// setOnFilterListener must be called before the buttons react.
		if (mFilterListener != null) {
			if (v.getId() == R.id.btn_man) {
				// The codes passed on are 1 for man, 2 for women and -1 for unlimited.
				mFilterListener.onFilter(v, 1);
				mBtnWomen.setBackgroundColor( mNormalColor );
				mBtnUnlimited.setBackgroundColor( mNormalColor );
				mBtnMan.setBackgroundColor( mSelectColor );
			} else if (v.getId() == R.id.btn_women) {
				mFilterListener.onFilter(v, 2);
				mBtnMan.setBackgroundColor( mNormalColor );
				mBtnUnlimited.setBackgroundColor( mNormalColor );
				mBtnWomen.setBackgroundColor( mSelectColor );
			} else if (v.getId() == R.id.btn_unlimited) {
				mFilterListener.onFilter(v, -1);
				mBtnMan.setBackgroundColor( mNormalColor );
				mBtnWomen.setBackgroundColor( mNormalColor );
				mBtnUnlimited.setBackgroundColor( mSelectColor );
			}
		}
	}

	public void setOnFilterListener(OnFilterListener onFilterListener) {
		mFilterListener = onFilterListener;
	}

	public interface OnFilterListener {
		public void onFilter( View v , int sex );
	}
	
}
