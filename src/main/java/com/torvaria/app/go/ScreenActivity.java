/*
 * Shows a filter screen with four grids (sport, sex, cost, time) and returns the chosen filter
 * values to the calling activity. initDatas builds the option arrays and one mGvTypeAdapter per
 * grid; each adapter stores its cell TextViews in a SparseArray so the click listeners can recolor
 * the tapped cell green and the rest black while writing a key into mParams. Taps change
 * per-instance positions, and submit copies them into static fields so the next instance of this
 * screen highlights the same choices. initDatas reads views found in initViews, so it must run
 * after it.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.utils.Utils;

import java.util.Date;
import java.util.HashMap;

import net.quanotec.app.base.utils.ViewDrawable;

public class ScreenActivity extends BaseActivity {
	private GridView					mGvType;
	private GridView					mGvSex;
	private GridView					mGvCost;
	private GridView					mGvTime;
	private Button						mReset;
	private Button						mSubmit;
	private TextView					mTvSportType;
	private TextView					mTvSexType;
	private TextView					mTvCostType;
	private TextView					mTvTimeType;
	/**
	 * Start and end of the time filter; null means that side of the range is open.
	 */
	private String						mStartDate;
	private String						mEndDate;
	/**
	 * Today's date plus a midnight time, set at the end of initDatas and used by the time listener
	 * and reset.
	 */
	private String						mToday;
	/** 以上UI定义，以下常量定义 */
	public static final long			ONE_DAY		= 1000 * 24 * 60 * 60;
	/**
	 * ONE_WEEK and THREE_DAY are day counts multiplied by ONE_DAY, e.g. ONE_DAY * THREE_DAY =
	 * 259,200,000 ms.
	 */
	public static final long			ONE_WEEK	= 7;
	public static final long			THREE_DAY	= 3;
	public static final long			TOMORROW	= 1;
	public static final String			ZERO		= "00:00:00";
	public static final double			RATE		= 0.38153846153846155;
	/** 以上常量定义，以下过滤选择器数据定义 */
	private String[][]					mSelectors	= new String[4][];
	/**
	 * Filter values handed back to the caller under the keys sport, sex, cost, startDate and
	 * endDate; a key is present only after a tap or a reset has written it.
	 */
	private HashMap<String, Object>		mParams		= new HashMap<String, Object>();
	private HashMap<String, Object>		mIndex		= new HashMap<String, Object>();
	/**
	 * Committed selections kept at class level, so they outlive this activity instance; the
	 * adapter reads them to highlight cells when a grid is built.
	 */
	private static int					Ipostion;
	private static int					sexIpostion;
	private static int					costIpostion;
	private static int					timeIpostion;
	/**
	 * Working selections changed by taps and copied into the static fields only when submit is
	 * pressed.
	 */
	private int							mIpostion;
	private int							msexIpostion;
	private int							mcostIpostion;
	private int							mtimeIpostion;
	/**
	 * Number of sport cells shown: 8 when collapsed (the first label, six sports, and the expand
	 * cell at slot 7), or the full array length when expanded.
	 */
	private int							index		= 8;
	/**
	 * Cell TextViews keyed by position, filled in getView and read by the listeners to recolor
	 * cells.
	 */
	private SparseArray<TextView>		mGvTypeMap	= new SparseArray<TextView>();
	private SparseArray<TextView>		mGvSexMap	= new SparseArray<TextView>();
	private SparseArray<TextView>		mGvCostMap	= new SparseArray<TextView>();
	private SparseArray<TextView>		mGvTimeMap	= new SparseArray<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen);
	}

	@Override
	protected void initViews() {
		mTvSportType = (TextView) findViewById(R.id.tv_sport_type);
		mTvSexType = (TextView) findViewById(R.id.tv_sex_type);
		mTvCostType = (TextView) findViewById(R.id.tv_cost_type);
		mTvTimeType = (TextView) findViewById(R.id.tv_time_type);
		mGvType = (GridView) findViewById(R.id.gv_screen_type);
		mGvSex = (GridView) findViewById(R.id.gv_screen_sex);
		mGvCost = (GridView) findViewById(R.id.gv_screen_cost);
		mGvTime = (GridView) findViewById(R.id.gv_screen_time);
		mReset = (Button) findViewById(R.id.btn_screen_reset);
		mSubmit = (Button) findViewById(R.id.btn_screen_submit);
		setTitle(R.string.title_filter);
	}

	@Override
	protected void initDatas() {
		Resources res = getResources();
		// index must be 8 before adddata so the collapsed array puts the all-sports label in slot
		// 7.
		index = 8;
		mIpostion = Ipostion;
		msexIpostion = sexIpostion;
		mcostIpostion = costIpostion;
		mtimeIpostion = timeIpostion;
		adddata();
		mSelectors[1] = res.getStringArray(R.array.sexs);
		mSelectors[2] = res.getStringArray(R.array.costs_new);
		mSelectors[3] = res.getStringArray(R.array.time);
		// A committed sport at slot 7 or later would be hidden or covered by the expand cell, so
		// the grid opens expanded; the second adddata call puts a real sport name back in slot 7.
		if (Ipostion >= 7) {
			index = mSelectors[0].length;
			adddata();
		}
		Drawable spTypeDraw = this.getResources().getDrawable(R.drawable.screen_type);
		// setCompoundDrawables draws with the drawable's own bounds, so they have to be set first
		// or the icon does not appear.
		spTypeDraw.setBounds(0, 0, 40, 40);
		mTvSportType.setCompoundDrawables(spTypeDraw, null, null, null);
		Drawable sexTypeDraw = this.getResources().getDrawable(R.drawable.screen_sex);
		sexTypeDraw.setBounds(0, 0, 40, 40);
		mTvSexType.setCompoundDrawables(sexTypeDraw, null, null, null);
		Drawable costTypeDraw = this.getResources().getDrawable(R.drawable.screen_cost);
		costTypeDraw.setBounds(0, 0, 40, 40);
		mTvCostType.setCompoundDrawables(costTypeDraw, null, null, null);
		Drawable timeTypeDraw = this.getResources().getDrawable(R.drawable.screen_time);
		timeTypeDraw.setBounds(0, 0, 40, 40);
		mTvTimeType.setCompoundDrawables(timeTypeDraw, null, null, null);
		// Sex shows 3 cells, cost and time 5 each; the sport grid shows index cells.
		mGvType.setAdapter(new mGvTypeAdapter(0, index));
		mGvSex.setAdapter(new mGvTypeAdapter(1, 3));
		mGvCost.setAdapter(new mGvTypeAdapter(2, 5));
		mGvTime.setAdapter(new mGvTypeAdapter(3, 5));
		mToday = Utils.getDate(mContext, new Date(), "yyyy-MM-dd") + " 00:00:00";
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initListeners() {
		mGvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Expand cell: rebuilds the array with index equal to its length so slot 7 holds a
				// sport name again, then resets the adapter.
				if (mSelectors[0][position].equals(getString(R.string.lable_all_sport))) {
					index = mSelectors[0].length;
					adddata();
					mGvType.setAdapter(new mGvTypeAdapter(0, index));
				} else if (mSelectors[0][position].equals("收起")) {
					index = 8;
					adddata();
					mGvType.setAdapter(new mGvTypeAdapter(0, index));
				} else {
					// Recolors cells 0 to index - 1, so each of them must already be in mGvTypeMap
					// from getView.
					for (int i = 0; i < index; i++) {
						if (i == position) {
							TextView tv = mGvTypeMap.get(i);
							tv.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
							if (i != 0) {
								// Slot 0 is the no-limit cell, so position 3 maps to
								// SPORTS.get(2).
								Sport sport = Constants.CACHES.SPORTS.get(position - 1);
								if (sport != null) {
									mParams.put("sport", sport.getCode());
									mIpostion = position;
								} else {
									mParams.put("sport", "");
									mIpostion = 0;
								}
							} else {
								mParams.put("sport", "");
								mIpostion = 0;
							}
						} else {
							TextView tv = mGvTypeMap.get(i);
							tv.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
						}
					}
				}
			}
		});
		mGvSex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 sends sex code 3, position 1 sends 1 and position 2 sends 2; reset
				// also sends 3 for the no-limit choice.
				for (int i = 0; i < mSelectors[1].length; i++) {
					TextView tv = mGvSexMap.get(i);
					if (i == position) {
						if (position == 0) {
							mParams.put("sex", 3);
						} else if (position == 1) {
							mParams.put("sex", 1);
						} else if (position == 2) {
							mParams.put("sex", 2);
						}
						tv.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
						msexIpostion = position;
					} else {
						tv.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
				}
			}
		});
		mGvCost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mSelectors[2].length; i++) {
					if (i == position) {
						// Position 0 clears the cost; any other position sends its index minus
						// one, e.g. position 3 sends 2.
						if (i == 0) {
							mParams.put("cost", "");
						} else {
							mParams.put("cost", (i - 1));
						}
						TextView tv = mGvCostMap.get(i);
						tv.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else {
						TextView tv = mGvCostMap.get(i);
						tv.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mcostIpostion = position;
				}
			}
		});
		mGvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Date today;
			private long todayTime;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mSelectors[2].length; i++) {
					if (i == position) {
						// Position 0 starts the range at today's midnight with no end; position 1
						// has no start and ends today.
						if (position == 0) {
							mStartDate = null;
							mEndDate = null;
							mParams.put("startDate", mToday);
							mParams.put("endDate", mEndDate);
						}
						if (position == 1) {
							mStartDate = null;
							mEndDate = mToday;
							mParams.put("startDate", mStartDate);
							mParams.put("endDate", mEndDate);
						}
						// Today to tomorrow: todayTime is midnight plus 86,400,000 ms, and the end
						// date is formatted without a time, unlike mToday.
						if (position == 2) {
							mStartDate = mToday;
							today = Utils.getDateByString(mToday);
							todayTime = today.getTime();
							todayTime = todayTime + ONE_DAY;
							mEndDate = Utils.getDate(mContext, new Date(todayTime), "yyyy-MM-dd");
							mParams.put("startDate", mStartDate);
							mParams.put("endDate", mEndDate);
						}
						// Tomorrow to the day after tomorrow, both formatted as dates only.
						if (position == 3) {
							today = Utils.getDateByString(mToday);
							todayTime = today.getTime();
							todayTime = todayTime + ONE_DAY;
							mStartDate = Utils.getDate(mContext, new Date(todayTime), "yyyy-MM-dd");
							mEndDate = Utils.getDate(mContext, new Date(todayTime + ONE_DAY), "yyyy-MM-dd");
							mParams.put("startDate", mStartDate);
							mParams.put("endDate", mEndDate);
						}
						// todayTime already holds one day, so the end is midnight + ONE_DAY + 3 *
						// ONE_DAY = midnight + 345,600,000 ms, four days after today.
						if (position == 4) {
							today = Utils.getDateByString(mToday);
							todayTime = today.getTime();
							todayTime = todayTime + ONE_DAY;
							mStartDate = mToday;
							mEndDate = Utils.getDate(mContext, new Date(todayTime + ONE_DAY * THREE_DAY),
									"yyyy-MM-dd");
							mParams.put("startDate", mStartDate);
							mParams.put("endDate", mEndDate);
						}
						// End is midnight + ONE_DAY + 7 * ONE_DAY, eight days after today.
						if (position == 5) {
							today = Utils.getDateByString(mToday);
							todayTime = today.getTime();
							todayTime = todayTime + ONE_DAY;
							mStartDate = mToday;
							mEndDate = Utils.getDate(mContext, new Date(todayTime + ONE_DAY * ONE_WEEK), "yyyy-MM-dd");
							mParams.put("startDate", mStartDate);
							mParams.put("endDate", mEndDate);
						}

						TextView tv = mGvTimeMap.get(i);
						tv.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
						mtimeIpostion = position;
						// The static time position is written right away, so it changes even if
						// the screen is left without submitting.
						timeIpostion = position;
					} else {
						TextView tv = mGvTimeMap.get(i);
						tv.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
				}
			}
		});
		mReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both static and working positions, then rebuilds every grid so each
				// adapter paints position 0 green again.
				index = 8;
				Ipostion = 0;
				sexIpostion = 0;
				costIpostion = 0;
				timeIpostion = 0;
				mIpostion = 0;
				msexIpostion = 0;
				mcostIpostion = 0;
				mtimeIpostion = 0;
				adddata();
				mGvType.setAdapter(new mGvTypeAdapter(0, 8));
				mGvSex.setAdapter(new mGvTypeAdapter(1, 3));
				mGvCost.setAdapter(new mGvTypeAdapter(2, 5));
				mGvTime.setAdapter(new mGvTypeAdapter(3, 5));
				// Defaults matching the no-limit cells: no sport, sex code 3, no cost, and a range
				// from today's midnight with no end.
				mParams.put("sport", "");
				mParams.put("sex", 3);
				mParams.put("cost", "");
				mParams.put("startDate", mToday);
				mParams.put("endDate", null);
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commits the working positions so the next instance of this screen highlights the
				// same cells.
				Ipostion = mIpostion;
				sexIpostion = msexIpostion;
				costIpostion = mcostIpostion;
				timeIpostion = mtimeIpostion;
				Intent intent = new Intent();
				// HashMap is Serializable, so the whole map travels as the single extra "type".
				intent.putExtra("type", mParams);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Builds the sport labels as an array of SPORTS.size() + 2 entries; with 10 sports it has 12
	 * slots: the fixed first label, 10 names, and the collapse label in slot 11.
	 */
	private void adddata() {
		int size = Constants.CACHES.SPORTS.size() + 1;
		mSelectors[0] = new String[size + 1];
		for (int i = 0; i < size + 1; i++) {
			if (i < size) {
				if (i == 0) {
					mSelectors[0][i] = "不限";
				} else {
					// index - 1 == 7 means the grid is collapsed (index 8), so slot 7 becomes the
					// expand label in place of the seventh sport.
					if ((index - 1 == 7) && i == 7) {
						mSelectors[0][i] = this.getString(R.string.lable_all_sport);
					} else {
						mSelectors[0][i] = Constants.CACHES.SPORTS.get(i - 1).getName();
					}
				}
			} else {
				mSelectors[0][i] = "收起";
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Serves one grid: screentype 0 to 3 picks the row of mSelectors, and the count comes from the
	 * constructor.
	 */
	class mGvTypeAdapter extends BaseAdapter {
		TextView	reItem;
		int			index;
		int			screentype;

		public mGvTypeAdapter(int screentype, int position) {
			index = position;
			this.screentype = screentype;
		}

		@Override
		public int getCount() {
			return index;
		}

		@Override
		public Object getItem(int position) {
			return mSelectors[screentype][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(ScreenActivity.this).inflate(R.layout.item_screen_text, null);
			// Text, color and map entry are set only when the parent holds exactly position
			// children, i.e. when this cell is being added as the next one. Any other call returns
			// a blank cell and leaves the maps unchanged.
			if (parent.getChildCount() == position) {
				TextView item = (TextView) view.findViewById(R.id.tv_item_screen);
				item.setText(mSelectors[screentype][position]);
				if (screentype == 0) {
					// The sport grid highlights from the working mIpostion, while the other grids
					// use the static positions.
					if (position == 0 && mIpostion == 0) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else if (mIpostion != 0 && mIpostion == position) {
						// In collapsed mode slot 7 is the expand cell, so a committed sport at 7
						// is not shown as selected there.
						if (mIpostion == 7 && index == 8) {
							item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
						} else {
							item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
						}
					} else {
						// The collapsed grid puts a down arrow on the expand cell, and the
						// expanded grid puts an up arrow on the last (collapse) cell.
						if (index == 8 && position == 7) {
							Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.draw_screen_down);
							item.setCompoundDrawables(null, null, draw, null);
						} else if (index == mSelectors[screentype].length
								&& position == mSelectors[screentype].length - 1) {
							Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.draw_screen_up);
							item.setCompoundDrawables(null, null, draw, null);
						}
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mGvTypeMap.put(position, item);
				} else if (screentype == 1) {
					if (position == 0 && sexIpostion == 0) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else if (sexIpostion != 0 && sexIpostion == position) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mGvSexMap.put(position, item);
				} else if (screentype == 2) {
					if (position == 0 && costIpostion == 0) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else if (costIpostion != 0 && costIpostion == position) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mGvCostMap.put(position, item);
				} else if (screentype == 3) {
					if (position == 0 && timeIpostion == 0) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else if (timeIpostion != 0 && timeIpostion == position) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mGvTimeMap.put(position, item);
				}
				if (position == 0) {
					reItem = item;
				}
			} else {
				TextView reItem = this.reItem;
			}
			return view;
		}
	}
}
