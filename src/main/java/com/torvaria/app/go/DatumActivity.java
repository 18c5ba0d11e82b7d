/*
 * Lets the signed-in user edit their profile: initDatas fills the fields from the cached
 * Constants.CACHES.USER, and the save button sends an "Edit" request whose reply replaces that
 * cache and closes the screen. Photos are held as String[] pairs, with a path or URL in slot 0, or
 * the shared ADD_IMAGE tile whose slot 1 carries a drawable id. They are drawn into a four-column
 * draggable grid. Gallery results are uploaded one Base64 file per request, drags rebuild a
 * comma-joined sort string of remote URLs, and long presses delete. Weekday and wheel pickers
 * slide up as bottom panels that any click or back press hides. initDatas reads the views that
 * initViews looks up, so it depends on running after it.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.OnRearrangeListener;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.time.ArrayWheelAdapter;
import com.torvaria.app.go.time.WheelMain;
import com.torvaria.app.go.utils.BitmapCache;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.TimeDialog;
import com.torvaria.app.go.views.WheelView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class DatumActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, OnRearrangeListener, AdapterView.OnItemLongClickListener {

	/**
	 * Rows the emotion or job wheel shows at once.
	 */
	public final static int VISIBLE_ITME_COUNTS = 7;
	/**
	 * Most tiles the grid keeps; once a list grows past it the add tile is dropped, e.g. 12 photos
	 * plus the tile make 13, so the tile goes.
	 */
	public final static int MAX_COUNT = 12;
	/**
	 * Columns in both photo layouts; row counts are ceil(size / COL_NUM).
	 */
	public final static int COL_NUM = 4;
	/**
	 * Drawable id kept as a string so it fits the String[] pair shape; the grid code turns it back
	 * into a resource with Integer.valueOf.
	 */
	public static final String PLUS_PICTURE = String.valueOf(R.drawable.btn_plus_picture);
	/**
	 * The single add-tile instance. Checks use == or array equals, which compare identity, so
	 * every list must add this same object for it to be recognised.
	 */
	public static final String[] ADD_IMAGE = new String[] { null,
			String.valueOf(PLUS_PICTURE) };
	private LinearLayout mLLWeekContainer;
	private TextView mTvSportTime;
	private LinearLayout mLLEmotionContainer;
	private TextView mTvBirthday;
	private TextView mTvEmotion;
	private View mWeekView;
	/**
	 * Pixel gap read from padding_edit; addPictures uses it between rows and between columns.
	 */
	private int mInterval;

	private EditText mEtNickname;
	private EditText mEtSignature;
	private TextView mEtWork;
	private EditText mEtCompany;
	private EditText mEtHome;
	private EditText mEtSchool;
	private RadioGroup mRgSex;
	private RadioButton mRbMan;
	private RadioButton mRbWomen;
	/**
	 * 1 for the man button and 2 for the women button, as set in onCheckedChanged; initDatas
	 * checks the women button for any value other than 1.
	 */
	private int mSex;
	private DraggableGridView mDragView;
	private String mBirthday;
	private View mEmotionView;
	private String[] mEmotions;
	private String[] mJobs;
	private String[] mTotalWeeks;

	private List<String> mImages = new ArrayList<String>();// 相册返回结果
	/**
	 * Filled from the user's memo2 plus the add tile in uploadPictures; after a gallery result it
	 * holds only the newly picked paths not seen before.
	 */
	private List<String[]> mPaths = new ArrayList<String[]>();
	/**
	 * Display names of the chosen weekdays in tap order; the complete button joins them with
	 * spaces into mTvSportTime.
	 */
	private List<String> mTempWeeks = new ArrayList<String>();

	/**
	 * memo2 split on commas; its length counts the existing photos in the prompt, the picker limit
	 * and the insert position in onActivityResult.
	 */
	private String[] mAvatars = new String[] {};
	private Animation mAnimationShow;
	/**
	 * Bitmaps keyed by local path or loaded URI; the many-argument editImages encodes every
	 * non-null entry.
	 */
	private Map<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
	private View mTempView;
	private TextView mTvPrompt;
	/**
	 * Chosen weekday indices as strings, where "0" is the first row; save joins them with commas.
	 */
	private List<String> mWeeks = new ArrayList<String>();
	/**
	 * Selected indices stored as key and value. It outlives each addWeeks rebuild, so it decides
	 * which rows come back checked.
	 */
	private Map<String, String> mWeekMap = new HashMap<String, String>();
	/**
	 * Check image of row 0, cleared when another day is picked while "0" is selected.
	 */
	private ImageView mTempChecked;
	private String mSportTime;
	/**
	 * The list the grid shows after a gallery result; rearrange and long press index into it.
	 */
	private List<String[]> mSavePaths = new ArrayList<String[]>();
	/**
	 * Feeling code sent to the server; the wheel stores position + 1.
	 */
	private int mEmotionStatus;
	/**
	 * Null until a drag; sent as "sort" on save and reset to null after a successful save.
	 */
	private StringBuffer mSortBuffer;
	/**
	 * Wheel index last reported; addEmotion resets it to 0.
	 */
	private int mWheelPosition;
	private int mEmotionViewHeight;
	/**
	 * Every gallery path already taken in, so a repeated pick is not added to mPaths again.
	 */
	private List<String> mImageCaches = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datum);
	}

	@Override
	protected void initViews() {
		mInterval = getResources().getDimensionPixelOffset(
				R.dimen.padding_edit);
		mLLWeekContainer = (LinearLayout) findViewById(R.id.ll_week);
		mWeekView = findViewById(R.id.ll_week_operation);
		mTvSportTime = (TextView) findViewById(R.id.tv_sport_time);
		mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
		mTvEmotion = (TextView) findViewById(R.id.tv_emotion);
		mLLEmotionContainer = (LinearLayout) findViewById(R.id.ll_emotion_container);
		mEmotionView = findViewById(R.id.ll_emotion_operation);
		mTvPrompt = (TextView) findViewById(R.id.tv_prompt);

		mEtNickname = (EditText) findViewById(R.id.et_nickname);
		mEtSignature = (EditText) findViewById(R.id.et_signature);
		mEtWork = (TextView) findViewById(R.id.et_work);
		mEtCompany = (EditText) findViewById(R.id.et_company);
		mEtHome = (EditText) findViewById(R.id.et_home);
		mEtSchool = (EditText) findViewById(R.id.et_school);
		mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
		mRbMan = (RadioButton) findViewById(R.id.rb_man);
		mRbWomen = (RadioButton) findViewById(R.id.rb_women);
		mDragView = (DraggableGridView) findViewById(R.id.drag_view);
		mDragView.setParentScollView((ScrollView) findViewById(R.id.sv_container));
		mEmotions = getResources().getStringArray(R.array.emotions);
		mJobs = getResources().getStringArray(R.array.occupations);
		mAnimationShow = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_from_bottom);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_edit_datum);
		getBtnRight().setText(getString(R.string.btn_save));
		User user = Constants.CACHES.USER;
		// Without a cached user there is nothing to edit, so the screen closes before any field
		// reads from null.
		if (user == null) {
			finish();
			return;
		}
		uploadPictures(user);

		mEtNickname.setText(user.getNickname());
		mEtSignature.setText(user.getSignature());
		mEtWork.setText(user.getJob());
		mEtCompany.setText(user.getCompany());
		mEtHome.setText(user.getHome());
		mEtSchool.setText(user.getSchool());

		// Kept in the stored string form for saving unless the date dialog replaces it; shown
		// reformatted only when present.
		mBirthday = user.getBirthday();
		if (mBirthday != null) {
			mTvBirthday.setText(Utils.getDate(mContext,
					Utils.getDateByString(mBirthday), "yyyy年MM月dd日"));
		}

		mSex = user.getSex();
		if (mSex == 1) {
			mRbMan.setChecked(true);
			mRbWomen.setChecked(false);
		} else {
			mRbMan.setChecked(false);
			mRbWomen.setChecked(true);
		}

		mEmotionStatus = user.getFeeling();
		mTvEmotion.setText(Utils.getEmotionStatus(mContext, mEmotionStatus));
		// The prompt counts mPaths minus the add tile, e.g. 3 photos give a size of 4, so it shows
		// 3 used and 9 left.
		mTvPrompt.setText(getString(R.string.lable_picture_prompt,
				mPaths.size() - 1, MAX_COUNT - (mPaths.size() - 1)));

		// The weekday panel starts hidden, spanning full width and half the screen height, pinned
		// to the bottom.
		mWeekView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mScreenWidth, mScreenHeight / 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mWeekView.setLayoutParams(params);
		mTotalWeeks = getResources().getStringArray(R.array.weeks);
		mSportTime = user.getRunTime();
		StringBuffer weekBuffer = new StringBuffer();
		// runTime is a comma list of weekday indices, e.g. "1,3" marks keys "1" and "3" and shows
		// weeks[1] and weeks[3] separated by a space. A non-numeric or out-of-range entry throws
		// here.
		if (mSportTime != null && !mSportTime.isEmpty()) {
			String[] selWeeks = mSportTime.split(",");
			for (String string : selWeeks) {
				mWeekMap.put(string, string);
				//选中的周
				if (string != null && !string.isEmpty()) { 
					String week = mTotalWeeks[Integer.valueOf(string)];
					weekBuffer.append(week).append(" ");
				}
			}
			if (weekBuffer.length() > 0) {
				// Drops the trailing space.
				weekBuffer.deleteCharAt(weekBuffer.length() - 1);
			}
		}
		mTvSportTime.setText(weekBuffer);
		// Rows are built after mWeekMap is filled so the saved days appear checked.
		addWeeks(mLLWeekContainer, mTotalWeeks);
		mEmotionView.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds mPaths and mSavePaths from the comma-separated URLs in memo2, skipping empty
	 * entries, appends the add tile and redraws the grid. Called on start and after server
	 * replies.
	 */
	private void uploadPictures(User user) {
		String avatar = user.getMemo2();
		mImageMap.clear();
		mPaths.clear();
		mSavePaths.clear();
		if (avatar != null &&!avatar.isEmpty()) {
			mAvatars = avatar.split(",");
			for (String url : mAvatars) {
				if (url != null && !url.isEmpty()) {
					mPaths.add(new String[]{url,null});
					mSavePaths.add(new String[]{url,null});
				}
			}
		}
		mPaths.add(ADD_IMAGE);
		mSavePaths.add(ADD_IMAGE);
		// Only mPaths is trimmed here; mSavePaths keeps the tile.
		if (mPaths.size() > MAX_COUNT) {
			mPaths.remove(ADD_IMAGE);
		}
		setPictures(mPaths, mDragView);
	}

	@Override
	protected void initListeners() {
		getBtnRight().setOnClickListener(this);
		mRgSex.setOnCheckedChangeListener(this);
		mDragView.setOnRearrangeListener(this);
		mDragView.setOnItemLongClickListener(this);
	}

	/**
	 * 显示添加的周
	 */
	@SuppressLint("InflateParams")
	private void addWeeks(final LinearLayout parent, final String[] weeks) {
		// All three collections are rebuilt from mWeekMap on each call, so the map is what a
		// redraw trusts.
		parent.removeAllViews();
		mTempWeeks.clear();
		mWeeks.clear();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < weeks.length; i++) {
			final String week = weeks[i];
			View view = inflater.inflate(R.layout.item_week, null, false);
			TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);
			tvWeek.setText(week);
			final String tempIndex = String.valueOf(i);
			final ImageView ivCheck = (ImageView) view
					.findViewById(R.id.iv_check);
			if (mWeekMap.containsKey(tempIndex)) { // 默认选中的周
				ivCheck.setBackgroundResource(R.drawable.img_week_checked);
				mTempWeeks.add(week);
				mWeeks.add(tempIndex);
			} else {
				ivCheck.setBackgroundResource(0);
			}
			// Row 0 acts as the exclusive option that other days switch off.
			if (i == 0) {
				mTempChecked = ivCheck;
			}
			parent.addView(view);

			final int tempPosition = i;
			view.setOnClickListener(new View.OnClickListener() {
				private static final String NO = "0";
				private String unlimited = getString(R.string.lable_unlimited);

				@Override
				public void onClick(View v) {
					// Tapping row 0 either clears every choice and selects only "0", or deselects
					// "0". The whole list is then rebuilt from the map to refresh every check
					// mark.
					if (tempPosition == 0) {
						mTempWeeks.clear();
						mWeeks.clear();
						// 点击不限 且不限 没有被选中
						if (!mWeekMap.containsKey(NO)) {
							mWeekMap.clear();
							mWeekMap.put(NO, NO);
						} else {
							mWeekMap.remove(NO);
							mTempWeeks.remove(unlimited);
							mWeeks.remove(NO);
						}
						addWeeks(parent, weeks);
					} else {
						// 点击非不限 且不限 被选中
						if (mTempWeeks.contains(mWeeks) || mWeeks.contains(NO)
								|| mWeekMap.containsKey(NO)) {
							mTempWeeks.remove(unlimited);
							mWeeks.remove(NO);
							mWeekMap.remove(NO);
							if (mTempChecked != null) {
								mTempChecked.setBackgroundResource(0);
							}
						}
						// Toggles this day in all three collections; mTempWeeks keeps tap order,
						// so the label follows the order of taps.
						if (!mTempWeeks.contains(week)) {
							ivCheck.setBackgroundResource(R.drawable.img_week_checked);
							mTempWeeks.add(week);
							mWeeks.add(tempIndex);
							mWeekMap.put(tempIndex, tempIndex);

						} else {
							ivCheck.setBackgroundResource(0);
							mTempWeeks.remove(week);
							mWeeks.remove(tempIndex);
							mWeekMap.remove(tempIndex);
						}
					}
				}
			});
		}
	}

	/**
	 * @param pictures
	 * @param parent
	 *            显示到可拖动的网格中
	 */
	private void setPictures(final List<String[]> pictures,final DraggableGridView parent) {
		// An empty or null list leaves the grid's current views untouched.
		if (parent == null || pictures == null || pictures.size() == 0) {
			return;
		}
		parent.removeAllViews();
		for (final String[] paths : pictures) {
			final String localhostPath = paths[0];

			final ImageView ivAvatar = new ImageView(mContext);
			ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// An empty slot 0 or the plus marker means a resource tile from slot 1; pairs whose
			// slot 1 is also empty are skipped entirely.
			if (localhostPath == null || localhostPath.isEmpty() || localhostPath.equals(PLUS_PICTURE)) {
				final String string = paths[1];
				if (string == null || string.isEmpty()) {
					continue;
				}
				ivAvatar.setImageResource(Integer.valueOf(paths[1]));
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the ADD_IMAGE instance opens the picker. The limit is MAX_COUNT -
						// mPaths.size() + 1, e.g. 3 photos plus the tile give 12 - 4 + 1 = 9.
						if (paths.equals(ADD_IMAGE)) {
							// 只能选(12-x) 其中x是原有图片数量
							intentForPicture(JsonDecoder.objectToJson(mImages),
									MAX_COUNT - mPaths.size() + 1);
						}
					}
				});
			}else if(localhostPath.contains("http://")){
				// Remote entry: the text before the first "-" is loaded by Picasso, resized to a
				// square a quarter of the screen wide.
				String [] imageInfos = localhostPath.split("-");
				Picasso.with(mContext).load(imageInfos[0]).resize(mScreenWidth/4,mScreenWidth/4).into(ivAvatar);
			}else{
				// Local file decoded through BitmapCache; the bitmap is kept in mImageMap for
				// later encoding.
				Bitmap bitmap = BitmapCache.getInstance().getBitmap(
						localhostPath, mContext, 2);
				ivAvatar.setImageBitmap(bitmap);
				mImageMap.put(localhostPath, bitmap);
			}
			parent.addView(ivAvatar);
		}

		// Sets the grid height once, on the first pre-draw, to rows times (childSize + padding),
		// e.g. 5 tiles make 2 rows. isMeasure stops later frames from resetting it, and returning
		// true lets drawing go on.
		ViewTreeObserver observer = parent.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			boolean isMeasure = false;

			@Override
			public boolean onPreDraw() {
				if (!isMeasure) {
					int childSize = parent.getChildSize();
					int padding = parent.getPadding();
					int size = pictures.size();
					int h = (childSize + padding)
							* (size / COL_NUM + (size % COL_NUM > 0 ? 1 : 0));
					LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, h);
					parent.setLayoutParams(childParams);
					isMeasure = true;
				}
				return true;
			}
		});
	}

	/**
	 * @param pictures
	 * @param parent
	 *            显示路径集合
	 */
	private void addPictures(final List<String[]> pictures,
			final LinearLayout parent) {
		// Lays out a plain LinearLayout grid, one horizontal row per four tiles.
		if (parent == null || pictures == null || pictures.size() == 0) {
			return;
		}
		parent.removeAllViews();
		parent.setOrientation(LinearLayout.VERTICAL);
		final int size = pictures.size();
		int width = mScreenWidth;
		for (int i = 0; i < size / COL_NUM + (size % COL_NUM > 0 ? 1 : 0); i++) {
			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(mContext);
			if (i == 0) {
				childParams.setMargins(0, 0, 0, 0);
			} else {
				childParams.setMargins(0, mInterval, 0, 0);
			}
			layout.setLayoutParams(childParams);
			parent.addView(layout);
			// Square tile side, e.g. width 1080 and gap 20 give (1080 - 100) / 4 = 245.
			int w = (width - mInterval * (COL_NUM + 1)) / COL_NUM;

			for (int j = 0; j < COL_NUM; j++) {
				final int position = i * COL_NUM + j;
				if (position >= size) {
					break;
				}
				final String[] paths = pictures.get(position);
				String localhostPath = paths[0];
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
						w, w);
				if (j == 0) {
					contentParams.setMargins(0, 0, 0, 0);
				} else {
					contentParams.setMargins(mInterval, 0, 0, 0);
				}
				final ImageView ivAvatar = new ImageView(mContext);
				ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Resource tile: slot 1 must hold a numeric drawable id or Integer.valueOf throws.
				if (localhostPath == null || localhostPath.isEmpty() || localhostPath.equals(PLUS_PICTURE)) {
					ivAvatar.setImageResource(Integer.valueOf(paths[1]));
				} else {
					if (localhostPath.contains("http://")) {
						// Remote image through mImageLoader; the bitmap joins mImageMap only once
						// loading completes.
						mImageLoader.displayImage(localhostPath, ivAvatar,
								mOptions, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										mImageMap.put(imageUri, loadedImage);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});
					} else {
						Bitmap bitmap = BitmapCache.getInstance().getBitmap(
								localhostPath, mContext, 2);
						ivAvatar.setImageBitmap(bitmap);
						mImageMap.put(localhostPath, bitmap);
					}
				}
				layout.addView(ivAvatar, contentParams);
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemClick(v, position, paths);
					}
				});

			}
		}

	}

	/**
	 * Only the add tile reacts. The limit counts existing photos, e.g. 4 avatars leave 12 - 4 = 8
	 * picks.
	 */
	private void onItemClick(View v, int position, Object item) {
		if (item.equals(ADD_IMAGE)) {
			// 只能选(12-x) 其中x是原有图片数量
			intentForPicture(JsonDecoder.objectToJson(mImages), MAX_COUNT
					- mAvatars.length);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUSET_CODE.REQUSET_PICTURE && data != null) {
				String json = data.getStringExtra("picture");
				// The picker returns a JSON list of paths in the "picture" extra; a null or empty
				// list returns before super.onActivityResult is reached.
				mImages = JsonDecoder.jsonToObject(json,
						new TypeToken<List<String>>() {
						}.getType());
				if (mImages == null || mImages.size() == 0) {
					return;
				}

				// Each new path is inserted at the front, so picks [a, b] become [b, a]; paths
				// already in mImageCaches are skipped.
				mPaths.clear();
				for (String path : mImages) {
					String[] image = new String[] { path, null };
					if(!mImageCaches.contains(path)){
						mPaths.add(0, image);
						mImageCaches.add(path);
					}
				}
				
				// Rebuilt from mAvatars, then each new path is inserted at 1 when avatars exist,
				// otherwise at 0, so the first avatar stays first. E.g. avatars [u1, u2] and new
				// [b, a] give [u1, a, b, u2].
				mSavePaths = new ArrayList<String[]>();
				for (String url : mAvatars) {
					if (url != null && !url.isEmpty()) {
						mSavePaths.add(new String[]{url,null});
					}
				}
				for (String[] path : mPaths) { // 添加到原有集合
					int i = 0;
					if (mAvatars.length > 0) {
						i = 1;
					}
					mSavePaths.add(i, new String[]{path[0],null});
				}
				// Tile appended, then dropped if the list passes MAX_COUNT.
				mSavePaths.add(ADD_IMAGE);
				if (mSavePaths.size() > MAX_COUNT) {
					mSavePaths.remove(ADD_IMAGE);
				}
				setPictures(mSavePaths, mDragView);
				// Uploads only when this result brought unseen paths.
				if (mPaths.size() > 0) {
					editImages(mContext, mSavePaths);
				}
				// The count uses every returned path plus the avatars, not only the new ones.
				int size = mImages.size() + mAvatars.length;
				mTvPrompt
						.setText(getString(R.string.lable_picture_prompt, size,
								MAX_COUNT - size));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Any click first hides both panels and the keyboard.
		mWeekView.setVisibility(View.GONE);
		mEmotionView.setVisibility(View.GONE);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.btn_right:
			String nickname = getText(mEtNickname).toString();
			String signature = getText(mEtSignature);
			String job = getText(mEtWork);
			String company = getText(mEtCompany);
			String home = getText(mEtHome);
			String school = getText(mEtSchool);
			// Indices are joined with commas, e.g. ["1", "3"] give "1,3", the format initDatas
			// splits.
			StringBuffer weekBuffer = new StringBuffer();
			for(String string :mWeeks){
				weekBuffer.append(string).append(",");
			}
			if (weekBuffer.length() > 0) {
				weekBuffer.deleteCharAt(weekBuffer.length() - 1);
			}

			// An empty nickname shows the field hint as the message; a nickname failing
			// Utils.isNickname is also refused.
			if (nickname == null || nickname.isEmpty()) {
				showText(mEtNickname.getHint());
				return;
			}
			if (!Utils.isNickname(nickname)) {
				showText(R.string.toast_nickname_error);
				return;
			}

			// mBirthday may still be null when the user had none and never opened the dialog.
			editDatum(mContext, nickname, mBirthday, mSex, mEmotionStatus,signature
					,weekBuffer.toString(), job, company, home, school,mSortBuffer);
			break;
		case R.id.ll_emotion:
			// The emotion and job rows share one wheel panel; addEmotion records which row opened
			// it.
			addEmotion(v, mLLEmotionContainer, mEmotions);
			mEmotionView.setVisibility(View.VISIBLE);
			mEmotionView.startAnimation(mAnimationShow);
			break;
		case R.id.ll_sport_time:
			mWeekView.setVisibility(View.VISIBLE);
			mWeekView.startAnimation(mAnimationShow);
			break;
		case R.id.ll_job:
			addEmotion(v, mLLEmotionContainer, mJobs);
			mEmotionView.setVisibility(View.VISIBLE);
			mEmotionView.startAnimation(mAnimationShow);
			break;
		case R.id.ll_birthday:
			// The dialog starts at today; on confirm it shows the date and stores the "yyyy-MM-dd"
			// form sent on save.
			TimeDialog dialog = new TimeDialog();
			dialog.show(mContext, new Date(), new TimeDialog.onTextShow() {
				@Override
				public void onText(WheelMain wheelMain) {
					Date date = wheelMain.getTime();
					mTvBirthday.setText(Utils.getDate(mContext, date,
							"yyyy年MM月dd日"));
					mBirthday = Utils.getDate(mContext, date, "yyyy-MM-dd");
				}

				@Override
				public void onText(WheelMain wheelMain, String sportTime,
						int position) {
				}
			});
			break;
		// mWeeks is already updated live by taps, so completion only writes the label.
		case R.id.btn_complete:
			mWeekView.setVisibility(View.GONE);
			StringBuffer buffer = new StringBuffer();
			for (String week : mTempWeeks) {
				buffer.append(week).append(" ");
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			mTvSportTime.setText(buffer);
			break;
		// Depends on the wheel having been opened, since mTempView is only set by addEmotion; the
		// case then falls into default, which just breaks.
		case R.id.btn_emotion_complete:
			mEmotionView.setVisibility(View.GONE);
			switch (mTempView.getId()) {
			case R.id.ll_emotion:
				mTvEmotion.setText(mEmotions[mWheelPosition]);
				mEmotionStatus = mWheelPosition + 1;
				break;
			case R.id.ll_job:
				mEtWork.setText(mJobs[mWheelPosition]);
				break;

			default:
				break;
			}
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes an open panel first and leaves the screen only when none is showing.
		if (mWeekView.getVisibility()==View.VISIBLE) {
			mWeekView.setVisibility(View.GONE);
		}else if(mEmotionView.getVisibility() == View.VISIBLE){
			mEmotionView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds one non-cyclic wheel over the given array and records the row that opened it. Each
	 * change writes the choice at once, so the complete button repeats the same write.
	 */
	private void addEmotion(final View parent, final LinearLayout container,
			final String[] emotions) {
		mTempView = parent;
		mWheelPosition = 0;
		container.removeAllViews();
		final WheelView wheelLeft = new WheelView(this);
		wheelLeft.setVisibleItems(VISIBLE_ITME_COUNTS);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(emotions));
		wheelLeft.setCurrentItem(0);
		wheelLeft.setBackgroundColor(getResources().getColor(R.color.background_weeks));
		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
				mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(wheelLeft, paramsRight);

		wheelLeft.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mWheelPosition = wheelLeft.getCurrentItem();
				switch (parent.getId()) {
				case R.id.ll_emotion:
					mTvEmotion.setText(emotions[mWheelPosition]);
					// Feeling code is position + 1, e.g. the third entry stores 3.
					mEmotionStatus = mWheelPosition + 1;
					break;
				case R.id.ll_job:
					mEtWork.setText(emotions[mWheelPosition]);
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_man:
			mSex = 1;
			break;
		case R.id.rb_women:
			mSex = 2;
			break;

		default:
			break;
		}
	}

	private void editImages(final Context context, final List<String[]> paths) {
		showLoad(context);
		final API<User> api = new API<User>(context) {
			@Override
			public void success(User user) {
				loadDismiss();
				Constants.CACHES.USER = user;
				updateCaches(user);
				uploadPictures(Constants.CACHES.USER);
			}

			@Override
			public void failure(HttpException exception, String strMsg) {
				loadDismiss();
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				for (String[] key : paths) {
					if (key[0] == null || key[0].isEmpty() || key[0].contains("http://")) {
						continue;
					}
					try {
						// Reads and encodes the file off the UI thread. A failure logs, hides the
						// loader and moves on to the next path.
						final String bitmapEncode = net.quanotec.app.base.utils.Utils.encodeBase64File(key[0]); 
								
						final Map<String, Object> params = new HashMap<String, Object>();
						params.put("command", "Edit");
						params.put("o", "User");
						params.put("userId", Constants.CACHES.USER.getId());
						params.put("images", bitmapEncode);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								api.request("api", params, User.class);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadDismiss();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * With no cached bitmaps it goes straight to editDatum. Otherwise all bitmaps are encoded into
	 * one comma-joined "images" request, and on success editDatum runs with the current mBirthday,
	 * mSex and mEmotionStatus.
	 */
	private void editImages(final Context context, final String nickname,
			final String birthday, final int sex,final int emotionStatus,final String sign,
			final String sportTime,final String job, final String company,final String home,
			final String school,final StringBuffer sort) {
		if (mImageMap.size() == 0) {
			editDatum(context, nickname, birthday, sex,emotionStatus,sign
					,sportTime ,job, company, home, school,sort);
			return;
		}
		showLoad(context);
		final API<User> api = new API<User>(context) {
			@Override
			public void success(User user) {
				Constants.CACHES.USER = user;
				updateCaches(user);
				editDatum(mContext, nickname, mBirthday,mSex, mEmotionStatus,sign
						,sportTime ,job, company, home, school,sort);
			}

			@Override
			public void failure(HttpException exception, String strMsg) {
				loadDismiss();
			}
		
		};
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer images = new StringBuffer();
				for (String key : mImageMap.keySet()) {
					Bitmap bitmap = mImageMap.get(key);
					if (bitmap == null) {
						continue;
					}
					String bitmapEncode = API.getBitmapEncode(bitmap);
					images.append(bitmapEncode).append(",");
				}
				// Removes the trailing comma.
				if (images.length() > 1) {
					images.deleteCharAt(images.length() - 1);
				}
				final Map<String, Object> params = new HashMap<String, Object>();
				params.put("command", "Edit");
				params.put("o", "User");
				params.put("userId", Constants.CACHES.USER.getId());
				params.put("images", images);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						api.request("api", params, User.class);
					}
				});
			}
		}).start();
	}

	/*
	 *  编辑资料
	 *  nickname:昵称
	 *  birthday:生日
	 *  sex:性别
	 *  emotionStatus:情感状态
	 *  sign:签名
	 *  sportTime:运动时间
	 *  job:工作
	 *  company:工作公司
	 *  home:家
	 *  school:学校
	 *  sort:相册排序
	 */
	private void editDatum(final Context context, final String nickname,
			final String birthday, final int sex, final int emotionStatus,
			final String sign, final String sportTime, final String job,
			final String company, final String home, final String school, final StringBuffer sort) {
		// On success the cache is replaced, the sort order is cleared, a toast shows and the
		// screen closes. On failure the server message is shown.
		API<User> api = new API<User>(context) {
			@Override
			public void success(User user) {
				loadDismiss();
				Constants.CACHES.USER = user;
				updateCaches(user);
				mSortBuffer = null;
				super.showText(R.string.toast_datum_update_success);
				finish();
			}

			@Override
			public void failure(HttpException exception, String strMsg) {
				loadDismiss();
				showText(strMsg);
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Edit");
		params.put("o", "User");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("nickname", nickname);
		params.put("birthday", birthday);
		params.put("sex", sex);
		params.put("feeling", emotionStatus);
		params.put("sign", sign);
		params.put("sportTime", sportTime);
		params.put("job", job);
		params.put("company", company);
		params.put("home", home);
		params.put("school", school);
		// Null when no drag happened since the last save.
		params.put("sort", sort);
		api.request("api", params, User.class);
	}

	@Override
	public void onRearrange(int oldIndex, int newIndex) {
		// The moved pair is removed by identity and reinserted at newIndex; an oldIndex past the
		// list only rebuilds the string.
		if (oldIndex < mSavePaths.size()) {
			String[] strings = mSavePaths.get(oldIndex);
			mSavePaths.remove(strings);
			mSavePaths.add(newIndex, strings);
		}
		
		// Only remote entries, in their new order, go into the sort string, e.g. [u2, localA, u1,
		// tile] give "u2,u1".
		mSortBuffer = new StringBuffer();
		for(String [] paths: mSavePaths){
			if (paths[0] != null && !paths[0].isEmpty() && paths[0].contains("http://")) {
				mSortBuffer.append(paths[0]).append(",");
			}
		}
		if (mSortBuffer.length() > 0) {
			mSortBuffer.deleteCharAt(mSortBuffer.length() - 1);
		}
	}
	/**
	 * Sends "Delete" with the picture's URL as "positions". On success the cache is replaced, the
	 * pair is removed, and the grid is redrawn, then rebuilt from the new cache.
	 */
	private void deletePicture(Context context,final String[] picture) {
		showLoad(context);
		API<User> api = new API<User>(context) {
			@Override
			public void success(User user) {
				loadDismiss();
				Constants.CACHES.USER = user;
				updateCaches(user);
				mSavePaths.remove(picture);
				setPictures(mSavePaths, mDragView);
				uploadPictures(Constants.CACHES.USER);
			}

			@Override
			public void failure(HttpException exception, String strMsg) {
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Delete");
		params.put("o", "User");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("positions", picture[0]);
		api.request("api", params, User.class);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions beyond mSavePaths are ignored; the grid order is assumed to match mSavePaths.
		if (position >= mSavePaths.size()) {
			return false;
		}
		String[] strings = mSavePaths.get(position);
		// The add tile is never removed. A local picture is only dropped from the list; a remote
		// one is deleted through the server. Returning false leaves the event unconsumed.
		if (strings == ADD_IMAGE) {
			return false;
		}
		if (strings[0] == null || strings[0].isEmpty() || !strings[0].contains("http://")) { // 删除本地图片
			mSavePaths.remove(strings);
			setPictures(mSavePaths, mDragView);
		}else{
			deletePicture(null,strings);
		}
		return false;
	}

}
