/*
 * A drop-down filter for clubs by sport that lists every cached sport plus a final all-sports
 * entry. Tapping the first header row fills the list with its choices. Picking an item dismisses
 * the popup, writes the choice into that header's text and passes a parameter map holding a sport
 * code to the item listener. Tapping any later header clears all header texts and sends an emptied
 * map. The map is one instance reused across calls, so a listener that keeps it sees later
 * changes.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class FilterClubPopup extends ApplocationBasePopup {

	private int mClickIndex;
	private ListView mLvSreen;
	/**
	 * Only row 0 is ever filled; headers with index 1 or more act as a reset action instead of
	 * opening a list.
	 */
	private String[][] mSelectors;
	private OnItemClickListener mItemClickListener;
	private LinearLayout mLLContainer;
	private LinearLayout mLLParent;
	private Map<String, Object> mParams;
	private SparseArray<TextView> mTextViewMap;

	public FilterClubPopup(Context context) {
		super(context);
		mSelectors = new String[2][];
		mParams = new HashMap<String, Object>();
		mTextViewMap = new SparseArray<TextView>();
		setContentView(R.layout.view_filter_club);
		setStyle(0);
		setDirection(1);
		setBackground(0x66000000);
		mLvSreen = (ListView) findViewById(R.id.lv_site_sreen);
		mLLContainer = (LinearLayout) findViewById(R.id.ll_container);
		mLLParent = (LinearLayout) findViewById(R.id.ll_container_parent);
		getResources();
		// There is one slot more than there are sports, so the last entry holds the all-sports
		// label. With 4 cached sports, entries 0 to 3 are sport names and entry 4 is the label.
		int size = Constants.CACHES.SPORTS.size() + 1;
		mSelectors[0] = new String[size];
		for (int i = 0; i < size; i++) {
			if (i < size - 1) {
				mSelectors[0][i] = Constants.CACHES.SPORTS.get(i).getName();
			} else {
				mSelectors[0][i] = getString(R.string.lable_all_sport);
			}
		}
		setAdapter(0);

		int childCount = mLLContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Only even-indexed children are treated as headers, each mapped to index i / 2, so
			// children 0, 2 and 4 become headers 0, 1 and 2; odd children get no listener.
			if (i % 2 == 0) {
				final int index = i / 2;
				RelativeLayout container = (RelativeLayout) mLLContainer
						.getChildAt(i);
				if (index < mSelectors.length - 1) {
					// Child 1 of a header shows the current choice and starts blank. Only header 0
					// is stored, which is why the reset loop and the item listener look up key 0.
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
							for (int j = 0; j < mTextViewMap.size(); j++) {
								mTextViewMap.get(j).setText(null);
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
				// mClickIndex is only ever set to 0, so position indexes the sport row directly.
				String selector = mSelectors[mClickIndex][position];
				TextView textView = mTextViewMap.get(mClickIndex);
				textView.setText(selector);

				switch (mClickIndex) {
				case 0:
					// the last entry is "all sports" and clears the filter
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
				}

				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(mParams);
				}
			}
		});
	}

	private void setAdapter(int index) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_sreen, R.id.tv_name, mSelectors[index]);
		mLvSreen.setAdapter(adapter);
	}

	@Override
	public void showAsDropDown(View parent) {
		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_edit);
		// The popup is pulled up over the anchor by twice padding_edit, less 6 px, and the scale
		// animation then plays on the inner layout.
		super.showAsDropDown(parent, 0, padding * -2 + 6);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale_sreen);
		animation.setRepeatCount(0);
		mLLParent.startAnimation(animation);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(Map<String, Object> params);
	}
}
