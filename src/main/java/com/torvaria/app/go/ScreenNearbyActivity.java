/*
 * Lets the user filter nearby users by sport, sex and nickname, then returns the choices with
 * RESULT_OK as a HashMap under the "nearbyparams" extra. Two grids share one adapter class:
 * screentype 0 shows the collapsible sport labels built by adddata, and screentype 1 shows the
 * first three entries of the sexs array. The static nicknam, Ipostion and sexIpostion keep the
 * last submitted choices for the next instance, while mIpostion and msexIpostion hold the working
 * selection until submit. The click handlers recolour rows through mGvTypeMap and mGvSexMap, which
 * getView fills only as it populates rows.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;

import java.util.HashMap;

import net.quanotec.app.base.utils.ViewDrawable;

public class ScreenNearbyActivity extends BaseActivity {

	private static String nicknam = "";

	private static int Ipostion;
	/**
	 * Sex row from the last submit: 0 means no filter, and 1 and 2 are also the values sent as
	 * "sex".
	 */
	private static int sexIpostion;
	private EditText mNickName;
	private TextView mTvSportType;
	private TextView mTvSexType;
	private GridView mGvType;
	private GridView mGvSex;
	private Button mReset;
	private Button mSubmit;
	private int mIpostion;
	private int msexIpostion;
	private String[][] mSelectors = new String[4][];
	private HashMap<String, Object> mParams = new HashMap<String, Object>();
	private int index = 8;
	private SparseArray<TextView> mGvTypeMap = new SparseArray<TextView>();
	/**
	 * Sex row TextViews keyed by position, read by the sex click handler to recolour every row.
	 */
	private SparseArray<TextView> mGvSexMap = new SparseArray<TextView>();

	public static final String ZERO = "00:00:00";
	public static final double RATE = 0.38153846153846155;
	/**
	 * Milliseconds in a day, 24*60*60*1000 = 86,400,000; the int product fits in an int before it
	 * is widened to long.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;
	public static final long THREE_DAY= 3;
	public static final long ONE_WEEK = 7;
	public static final long TOMORROW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_nearby);

	}

	@Override
	protected void initViews() {
		mTvSportType = (TextView) findViewById(R.id.tv_sport_type);
		mTvSexType = (TextView) findViewById(R.id.tv_sex_type);
		mGvType = (GridView) findViewById(R.id.gv_screen_type);
		mGvSex = (GridView) findViewById(R.id.gv_screen_sex);
		mNickName = (EditText) findViewById(R.id.et_nearby_nickName);
		mReset = (Button) findViewById(R.id.btn_screen_reset);
		mSubmit = (Button) findViewById(R.id.btn_screen_submit);
		setTitle(R.string.title_filter_nearby);
		if (!"".equals(nicknam) && nicknam != null) {
			mNickName.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initDatas() {
		Resources res = getResources();
		index = 8;
		mIpostion = Ipostion;
		msexIpostion = sexIpostion;
		// A saved sport row r preloads the code of SPORTS.get(r - 1).
		if (mIpostion != 0) {
			Sport sport = Constants.CACHES.SPORTS.get(mIpostion - 1);
			if (sport != null) {
				mParams.put("sport", sport.getCode());
			}
		}
		// A saved sex row is stored as its Integer position, so row 2 gives "sex" = 2.
		if (msexIpostion != 0) {
			mParams.put("sex", msexIpostion);
		}
		mNickName.setText(nicknam);
		adddata();

		mSelectors[1] = res.getStringArray(R.array.sexs);


			// In the 8-row view a saved row of 7 is taken by the expand label and higher rows are
			// hidden, so the grid opens with every row instead.
			if(Ipostion>=7) {
				index=mSelectors[0].length;
				adddata();

			}

		Drawable spTypeDraw = getResources().getDrawable(R.drawable.screen_type);
		spTypeDraw.setBounds(0, 0, 40, 40);
		mTvSportType.setCompoundDrawables(spTypeDraw, null, null, null);

		Drawable sexTypeDraw = getResources().getDrawable(R.drawable.screen_sex);
		sexTypeDraw.setBounds(0, 0, 40, 40);
		mTvSexType.setCompoundDrawables(sexTypeDraw, null, null, null);

		mGvType.setAdapter(new mGvTypeAdapter(0, index));
		// The sex grid always shows 3 rows, whatever the length of the sexs array.
		mGvSex.setAdapter(new mGvTypeAdapter(1, 3));

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initListeners() {
		mNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					mNickName.setHint("");
				}else{
					mNickName.setHint("请输入您需要查询的用户名");
				}

			}
		});
		/**
		 * 运动分类设置监听
		 */
		mGvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mSelectors[0][position].equals(getString(R.string.lable_all_sport))){
					index=mSelectors[0].length;
					adddata();
					mGvType.setAdapter(new mGvTypeAdapter(0, index));
				}else if(mSelectors[0][position].equals("收起")){
					index=8;
					adddata();
					mGvType.setAdapter(new mGvTypeAdapter(0, index));
				}else{
					// Both branches read mGvTypeMap for each of the first index positions, so each
					// of those rows must already have been populated by getView.
					for (int i = 0; i < index; i++) {
						if (i == position) {
							TextView tv = mGvTypeMap.get(i);
							tv.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
							if (i != 0) {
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
							new mGvTypeAdapter(0, index).notifyDataSetChanged();
						} else {
							TextView tv = mGvTypeMap.get(i);
							tv.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
						}
					}
				}
			}
		});

		/**
		 * 性别分类设置监听
		 */
		mGvSex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears the sex filter with null, and 1 and 2 are sent as the Integers
				// 1 and 2. Every entry of mSelectors[1] is recoloured, so each one needs a
				// TextView in mGvSexMap.
				for (int i = 0; i < mSelectors[1].length; i++) {
					TextView tv = mGvSexMap.get(i);
					if (i == position) {
						if (position == 0) {
							mParams.put("sex", null);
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

		/**
		 * 重置监听事件
		 */
		mReset.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				// Resets both the working and the static selections; because both are 0, the new
				// adapters paint row 0 of each grid green.
				index = 8;
				Ipostion=0;
				sexIpostion=0;
				mIpostion=0;
				msexIpostion=0;
				adddata();
				mGvType.setAdapter(new mGvTypeAdapter(0, 8));
				mGvSex.setAdapter(new mGvTypeAdapter(1, 3));
				mParams.put("sport", "");
				mParams.put("sex", null);

				mNickName.setText("");

			}
		});

		/**
		 * 提交
		 */
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only submit copies the working choices into the static fields that the next
				// instance reads.
				Ipostion=mIpostion;
				sexIpostion=msexIpostion;
				nicknam = mNickName.getText().toString();
				Intent intent = new Intent();
				// The nickname goes under "nickName" whether it is empty or not.
				if (mNickName.getText().toString() != null && "".equals(mNickName.getText().toString())) {
					mParams.put("nickName", mNickName.getText().toString());
				}
				else {
					mParams.put("nickName", mNickName.getText().toString());
				}
				intent.putExtra("nearbyparams", mParams);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Builds the same labels as the club screen: "不限", one label per cached sport with row 7
	 * replaced by the expand label while index is 8, then "收起". With 4 sports the array holds 6
	 * labels.
	 */
	private void adddata() {

		int size=Constants.CACHES.SPORTS.size()+1;
			mSelectors[0] = new String[size+1];
			for (int i=0;i<size+1;i++){
				if(i<size){
					if(i==0){
						mSelectors[0][i]="不限";
					}else{
						if(index-1==7&&i==7){
							mSelectors[0][i]=getString(R.string.lable_all_sport);	}else{
							mSelectors[0][i]=Constants.CACHES.SPORTS.get(i-1).getName();
						}
					}

				}else{
					mSelectors[0][i]="收起";
				}
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Adapter for both grids: screentype 0 reads the sport labels and 1 the sex labels, and index
	 * is the row count fixed at construction.
	 */
	class mGvTypeAdapter extends BaseAdapter {
		int index;
		int screentype;
		TextView reItem;

		public mGvTypeAdapter(int screentype, int position) {
			this.index = position;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(ScreenNearbyActivity.this).inflate(R.layout.item_screen_text, null);
			// A row is filled only when position equals the grid's current child count, that is,
			// when it is the next row appended. Any other call returns the inflated layout without
			// text or colour and leaves the maps untouched.
			if (parent.getChildCount() == position) {
				final TextView item = (TextView) view.findViewById(R.id.tv_item_screen);

				item.setText(mSelectors[screentype][position]);

				if (screentype == 0) {
					// Sport rows are green for row 0 when nothing is chosen, or for row mIpostion,
					// except row 7 of the collapsed view, which is the expand label. Unselected
					// expand and collapse rows get down and up arrows.
					if (position == 0 && mIpostion == 0) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					}  else if (mIpostion != 0 && mIpostion == position) {
						if (mIpostion == 7 && index == 8) {
							item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
						}else{
							item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
						}
					}else{
						if (index == 8 && position == 7) {
							Drawable draw=ViewDrawable.getDrawable(mContext, R.drawable.draw_screen_down);
							item.setCompoundDrawables(null, null, draw, null);
						}else if(index == mSelectors[screentype].length && position == mSelectors[screentype].length-1){
							Drawable draw=ViewDrawable.getDrawable(mContext, R.drawable.draw_screen_up);
							item.setCompoundDrawables(null, null, draw, null);
						}
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mGvTypeMap.put(position, item);
				} else if (screentype == 1) {
					// Sex rows read the static sexIpostion, not msexIpostion, so a repaint shows
					// the last submitted or reset choice rather than an unsaved click.
					if (position == 0 && sexIpostion == 0) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else if (sexIpostion != 0 && sexIpostion == position) {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
					} else {
						item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
					}
					mGvSexMap.put(position, item);
				}
				if (position == 0) {
					reItem = item;
				}
			} else {
				TextView tv = reItem;
			}

			return view;
		}
	}

}
