/*
 * Drop-down filter panel with header rows for sport, sex and cost, plus a final reset row, above a
 * single shared list. Tapping a header loads that category's choices into the list. Picking a
 * choice dismisses the panel, shows the choice in the header's count label, stores it in mParams
 * and passes the accumulated map to the listener. The reset row clears all labels and parameters
 * and reports an empty map.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.ApplocationBasePopup;

public class ScreenPopup extends ApplocationBasePopup {

	private ListView mLvSreen;
	private LinearLayout mLLContainer;
	/**
	 * Slots 0–2 hold the choice lists for sport, sex and cost. Slot 3 is never filled because the
	 * fourth header is the reset row and never opens a list.
	 */
	private String[][] mSelectors = new String[4][];
	/**
	 * Which list the ListView currently shows. It starts at 0 to match setAdapter(0) in the
	 * constructor.
	 */
	private int mClickIndex;
	private OnItemClickListener mItemClickListener;
	/**
	 * Selections from different headers accumulate here between picks. The same map instance is
	 * handed to the listener each time.
	 */
	private Map<String, Object> mParams = new HashMap<String, Object>();
	/**
	 * Maps header index 0–2 to its count label, which shows the current choice for that header.
	 */
	private SparseArray<TextView> mTextViewMap = new SparseArray<TextView>();

	public ScreenPopup(Context context) {
		super(context);
		setContentView(R.layout.view_sreen_pop);
		setStyle(0);
		setDirection(1);
		setBackground(0x66000000);
		setContainerShowAnim(R.anim.scale_sreen);

		mLvSreen = (ListView) findViewById(R.id.lv_sreen);
		mLLContainer = (LinearLayout) findViewById(R.id.ll_container);

		final Resources res = getResources();
		// One extra slot holds the "all" entry. For example, five cached sports give six entries,
		// with the all-sport label at index 5.
		int length = Constants.CACHES.SPORTS.size() + 1;
		mSelectors[0] = new String[length];
		for (int i = 0; i < length; i++) {
			if (i < length - 1) {
				mSelectors[0][i] = Constants.CACHES.SPORTS.get(i).getName();
			} else {
				mSelectors[0][i] = getString(R.string.lable_all_sport);
			}
		}
		mSelectors[1] = res.getStringArray(R.array.sexs);
		mSelectors[2] = res.getStringArray(R.array.costs_new);
		setAdapter(0);

		length = mLLContainer.getChildCount();
		for (int i = 0; i < length; i++) {
			// Only even children are headers, with index i/2. For example, children 0, 2, 4 and 6
			// become indexes 0–3, and index 3 is the reset row, which gets no count label.
			if (i % 2 == 0) {
				final int index = i / 2;
				RelativeLayout container = (RelativeLayout) mLLContainer
						.getChildAt(i);
				if (index < mSelectors.length - 1) {
					TextView tvCount = (TextView) container.getChildAt(1);
					tvCount.setText(null);
					mTextViewMap.put(index, tvCount);
				}
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (index < mSelectors.length - 1) {
							setAdapter(index);
							mClickIndex = index;
						} else {
							dismiss();
							// Iterating by position works because the keys are exactly 0, 1 and 2,
							// so get(i) finds each label.
							for (int i = 0; i < mTextViewMap.size(); i++) {
								mTextViewMap.get(i).setText(null);
							}
							if (mItemClickListener != null) {
								mParams.clear();
								mItemClickListener.onItemClick(mParams);
							}
						}
					}
				});
			}
		}
		mLvSreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				// The choice is looked up in whichever list the last header tap loaded.
				final String selector = mSelectors[mClickIndex][position];
				final TextView textView = mTextViewMap.get(mClickIndex);
				textView.setText(selector);
				switch (mClickIndex) {
				case 0: // 运动
					// The trailing "all" entry falls outside the sports list. With five sports,
					// picking position 5 stores an empty sport code.
					if (position < Constants.CACHES.SPORTS.size()) {
						Sport sport = Constants.CACHES.SPORTS.get(position);
						if (sport != null) {
							mParams.put("sport", sport.getCode());
						} else {
							mParams.put("sport", "");
						}
					} else {
						mParams.put("sport", "");
					}
					break;
				case 1: // 性别
					// Stored one-based: the first entry, position 0, becomes sex 1.
					mParams.put("sex", position + 1);
					break;
				case 2: // 费用
					// The last cost entry removes the cost key instead of storing it. If the array
					// has four entries, position 3 drops it, while position 1 stores cost 1.
					if (position == mSelectors[2].length - 1) {
						mParams.remove("cost");
					} else {
						mParams.put("cost", position);
					}
					break;
				}
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(mParams);
				}
			}
		});
	}

	private void setAdapter(final int index) {
		ArrayAdapter<String> sportAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_sreen, R.id.tv_name,
				mSelectors[index]);
		mLvSreen.setAdapter(sportAdapter);
	}

	@Override
	public void showAsDropDown(View anchor) {
		int yOffset = getResources().getDimensionPixelSize(
				R.dimen.padding_edit);
		// Shifts the panel up from the anchor. For example, a padding_edit of 10 px gives a y
		// offset of -20 + 6 = -14.
		super.showAsDropDown(anchor, 0, yOffset * -2 + 6);
	}

	/**
	 * Called with the current parameter map after each pick, and with an empty map after a reset.
	 */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(final Map<String, Object> params);
	}
}
