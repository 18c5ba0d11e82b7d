/*
 * Shows the signed-in user's profile screen: avatar, sex icon, nickname, level, signature,
 * activity counters and the tags other users gave them, and routes taps to other screens. Every
 * request sends the id of Constants.CACHES.USER, and the success callbacks either write into the
 * views or replace that cached user. initDatas and initListener use views that initView looks up,
 * so initView must run first. Tags go from getUserTag through bubbleSortTag into FriendTagAdapter,
 * whose last item measures the tag area once and may fold it to two rows via switchTagExpress.
 * Images picked for the avatar or background come back through onActivityResult and are uploaded
 * Base64-encoded.
 */
package com.torvaria.app.go.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.AboutActivity;
import com.torvaria.app.go.ClubActivity;
import com.torvaria.app.go.DatumActivity;
import com.torvaria.app.go.FriendActivity;
import com.torvaria.app.go.InstallActivity;
import com.torvaria.app.go.IntegralActivity;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.MeCollectdActivity;
import com.torvaria.app.go.MeFindActivity;
import com.torvaria.app.go.MeOrderActivity;
import com.torvaria.app.go.MyClubActivity;
import com.torvaria.app.go.PlanActivity;
import com.torvaria.app.go.QrCodeActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.ShareActivity;
import com.torvaria.app.go.SportCateActivity;
import com.torvaria.app.go.SportMoneyActivity;
import com.torvaria.app.go.TagEvaluateUserListActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.MyShare;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserDataCount;
import com.torvaria.app.go.entitys.UserTag;
import com.torvaria.app.go.views.IconPopup;
import com.torvaria.app.go.views.flowlayout.FlowLayout;
import com.torvaria.app.go.views.flowlayout.TagAdapter;
import com.torvaria.app.go.views.flowlayout.TagFlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

public class MeFragment extends BaseFragment implements View.OnClickListener,
		IconPopup.OnSaveListener {
	/**
	 * Grid labels from R.array.me_texts; getView indexes mImgIds with the same position, so
	 * mImgIds needs at least as many entries as this array.
	 */
	private String[] mTexts;
	private DisplayImageOptions mOptions;
	private IconPopup mIconPopup;
	private RelativeLayout mRlFansContainer;
	private RelativeLayout mRlAttentionContainer;
	private RelativeLayout mRlFindContainer;
	private LinearLayout mRlReleaseContainer;
	private LinearLayout mRlJoinContainer;
	private LinearLayout mRlClubContainer;
	private TextView mTvFans;
	private TextView mTvAttention;
	private TextView mTvFind;
	private ImageView mIvShare;
	private LocationUtils locationUtils;
	private Button mBtnFind;
	private Drawable mHeadDraw;
	private RelativeLayout mRlmeContainerTop;
	private ImageView mExpressTag;
	private TextView mTvToSetTagUserList;
	/**
	 * Thickness in pixels of every divider line drawn by horizontalLine and verticalLine.
	 */
	private int mLineWidth;
	private ImageView mTvEdit;
	private ImageView mIvInstall;
	private ImageView mIvQrCode;
	private ImageView mIvTopBg;
	private TextView mTvAddress;

	private TagFlowLayout mTagFlowLayout;
	private TextView mTvLevel;
	private TextView mTvNickname;
	private TextView mTvReleaseCount;
	private TextView mTvJoinCount;
	private TextView mTvClubCount;
	private TextView mTvFansNum;
	private TextView mTvAttentionNum;
	private TextView mTvFindNum;
	private TextView mTvTagTotalCount;
	private ImageView mIvSex;
	private ImageView mIvAvatar;
	private LinearLayout mLlOrder;
	private LinearLayout mBtnSportMoney;
	private LinearLayout mBtnCollect;
	private TextView mTvFrdSign;

	private Drawable tempDrawable;
	/**
	 * Height of one tag row (first child's measured height plus a text-size dimension), measured
	 * in onPreDraw; the collapsed tag area is twice this value.
	 */
	private int mTempTagItemHeight;
	private View mVTagLine;
	private LinearLayout mLLOperation;
	private LinearLayout mBtnIntegral;
	private LinearLayout mBtnPlan;
	private LinearLayout mBtnAttention;
	private static final int MAX_COUNT = 1;
	/**
	 * Number of columns per row in the grid built by showProduct.
	 */
	private static final int COUNT = 3;
	/**
	 * Icon for each grid cell, looked up by the same position as mTexts.
	 */
	private int[] mImgIds = { R.drawable.img_collect, R.drawable.img_collect,
			R.drawable.img_collect, R.drawable.img_collect,
			R.drawable.img_collect, R.drawable.img_collect,
			R.drawable.img_collect, R.drawable.img_collect,
			R.drawable.img_collect };
	/**
	 * Opaque light grey in ARGB form, used for all divider lines.
	 */
	private int mLineColor = 0xffe0dfdf;

	/**
	 * Grid positions that getView's click switch maps to screens; they must match the order of the
	 * labels in mTexts.
	 */
	private static final int INDEX_DATUM = 0;
	private static final int INDEX_DB = 1;
	private static final int INDEX_INTEGRAL = 2;
	private static final int INDEX_CLUB = 3;
	private static final int INDEX_COLLECT = 4;
	private static final int INDEX_UPLOAD = 5;
	private static final int INDEX_INSTALL = 6;
	private static final int INDEX_ABOUT = 7;
	private static final int INDEX_SIGN = 8;
	/**
	 * Remembers which view opened the image picker so onActivityResult can choose between an
	 * avatar and a background upload; it starts as the avatar.
	 */
	private int mClickId = R.id.iv_avatar;

	/**
	 * Full unfolded height of the tag area, measured together with mTempTagItemHeight and restored
	 * when the tags are expanded.
	 */
	private int mTempTagContentHeight;

	/**
	 * Sum of getCount over all loaded tags, shown in parentheses next to the tag header.
	 */
	private int tagTotalCount = 0;

	/**
	 * Guards the one-time fold decision in onPreDraw; onActivityResult clears it before tags are
	 * reloaded.
	 */
	private boolean hasMesureTag = false;
	/**
	 * True while the tag area is shown at full height; switchTagExpress reads it to pick the next
	 * state and then flips it.
	 */
	private boolean tagExpress = false;
	private FriendTagAdapter mTagAdapter;
	private List<UserTag> mUserTags;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void initView() {
		mRlmeContainerTop = (RelativeLayout) findViewById(R.id.rl_me_container_top);
		// Kept only for its size: initDatas scales the header height from this drawable's aspect
		// ratio.
		mHeadDraw = ViewDrawable.getDrawable(getActivity(),
				R.drawable.user_top_bg);
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);

		mIvQrCode = (ImageView) findViewById(R.id.iv_me_qrcode);

		mIvInstall = (ImageView) findViewById(R.id.iv_me_install);
		mIvSex = (ImageView) findViewById(R.id.iv_me_sex);
		mIvShare = (ImageView) findViewById(R.id.iv_me_share);
		mTvEdit = (ImageView) findViewById(R.id.tv_me_edit);
		mTvNickname = (TextView) findViewById(R.id.tv_username);
		mTvLevel = (TextView) findViewById(R.id.tv_me_level);
		mTvReleaseCount = (TextView) findViewById(R.id.tv_friend_detail_release_count);
		mTvJoinCount = (TextView) findViewById(R.id.tv_friend_detail_join_count);
		mTvClubCount = (TextView) findViewById(R.id.tv_friend_detail_club_count);
		mTvFansNum = (TextView) findViewById(R.id.tv_fans_num);
		mTvAttentionNum = (TextView) findViewById(R.id.tv_attention_num);
		mTvFindNum = (TextView) findViewById(R.id.tv_find_num);
		mTvFans = (TextView) findViewById(R.id.tv_fans);
		mTvAttention = (TextView) findViewById(R.id.tv_attention);
		mTvFind = (TextView) findViewById(R.id.tv_find);

		mTvFrdSign = (TextView) findViewById(R.id.tv_frd_sign);

		mBtnCollect = (LinearLayout) findViewById(R.id.btn_collect);
		mBtnAttention = (LinearLayout) findViewById(R.id.btn_attention);
		mBtnIntegral = (LinearLayout) findViewById(R.id.btn_intergral);
		mBtnSportMoney = (LinearLayout) findViewById(R.id.btn_sport_money);
		mRlFansContainer = (RelativeLayout) findViewById(R.id.rl_fans_container);
		mRlAttentionContainer = (RelativeLayout) findViewById(R.id.rl_attention_container);
		mRlFindContainer = (RelativeLayout) findViewById(R.id.rl_find_container);
		mRlReleaseContainer = (LinearLayout) findViewById(R.id.rl_release_container);
		mRlJoinContainer = (LinearLayout) findViewById(R.id.rl_join_container);
		mRlClubContainer = (LinearLayout) findViewById(R.id.rl_club_container);

		mTagFlowLayout = (TagFlowLayout) findViewById(R.id.fl_tag_container);
		mTvTagTotalCount = (TextView) findViewById(R.id.tv_tag_totalcount);
		mExpressTag = (ImageView) findViewById(R.id.iv_spread_tag);
		mTvToSetTagUserList = (TextView) findViewById(R.id.tv_to_settaguserlist);
		mVTagLine = findViewById(R.id.v_tag_line);

		mLlOrder = (LinearLayout) findViewById(R.id.ll_order);
		mBtnPlan = (LinearLayout) findViewById(R.id.btn_me_plan);
		locationUtils = new LocationUtils(getActivity());
		Resources res = getResources();
		mTexts = res.getStringArray(R.array.me_texts);
		// Also sets the cell height in showProduct, which subtracts two line widths per cell.
		mLineWidth = res.getDimensionPixelOffset(R.dimen.width_line);
		int avatarRadius = res.getDimensionPixelOffset(
				R.dimen.me_width_site_avatar);
		// Radius is half the avatar size, so a square avatar is drawn as a circle, e.g. an 80px
		// avatar gets a 40px radius; the same default image covers loading, empty URL and failure.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(avatarRadius / 2))
				.build();
		mIconPopup = new IconPopup(getActivity());
	}

	@Override
	public void initDatas() {
		// Header height keeps the background's aspect ratio at full screen width: a 750x400
		// drawable on a 1080px screen gives 1080*400/750 = 576px, with integer division
		// truncating.
		int dirtyIntrinsicWidth = mHeadDraw.getMinimumWidth();
		int dirtyIntrinsicHeight = mHeadDraw.getMinimumHeight();
		int screenWidth = getBase().mScreenWidth;
		int tempHeight = (screenWidth * dirtyIntrinsicHeight)
				/ dirtyIntrinsicWidth;
		ViewGroup.LayoutParams params = mRlmeContainerTop.getLayoutParams();
		// The adapter is bound to an empty list first so the flow layout has an adapter before the
		// tag request returns; getUserTag later swaps in the loaded data.
		mUserTags = new ArrayList<UserTag>();
		mTagAdapter = new FriendTagAdapter(mUserTags);
		mTagFlowLayout.setAdapter(mTagAdapter);
		mTvTagTotalCount.setText("(" + tagTotalCount + ")");
		// The fold arrow stays hidden and ignores taps until the tag area has been measured and
		// found taller than two rows.
		mExpressTag.setVisibility(View.INVISIBLE);
		mExpressTag.setClickable(false);
		params.height = tempHeight;
		params.width = screenWidth;
		mRlmeContainerTop.setLayoutParams(params);

		// **********获取用户的所有标记
		getUserTag(getBase());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cached user is read on every resume, so changes to it made while other screens were
		// open show up here.
		User user = Constants.CACHES.USER;
		if (user != null) {
			String url = user.getAvatar();

			// 没有头像时取 memo2 中的第一张图片
			if (url == null || url.isEmpty()) {
				String memo2 = user.getMemo2();
				if (memo2 != null && !memo2.isEmpty()) {
					String[] urls = memo2.split(",");
					if (urls.length > 0) {
						// Only the first comma-separated entry is used; if memo2 is also empty,
						// url stays null or empty and the image loader falls back to the default
						// avatar set in mOptions.
						url = urls[0];
					}
				}
			}

			// Counters are fetched again on every resume, not only once.
			getUserDataCount(getActivity());
			getBase().mImageLoader.displayImage(url, mIvAvatar, mOptions);

			Drawable drawable;
			// A sex value of 1 gets the male icon; any other value gets the female icon.
			if (user.getSex() == 1) {
				drawable = ViewDrawable.getDrawable(getActivity(),
						R.drawable.draw_man);
			} else {
				drawable = ViewDrawable.getDrawable(getActivity(),
						R.drawable.draw_women);
			}
			mIvSex.setImageDrawable(drawable);

			mTvNickname.setText(user.getNickname());

			mTvLevel.setText(getString(R.string.lable_level, user.getLevel()));
			mTvFrdSign.setText(user.getSignature());
		}
	}

	@Override
	public void initListener() {
		// Every view shares this fragment as its listener; onClick tells them apart by view id.
		mIvQrCode.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		mIvInstall.setOnClickListener(this);
		// A saved image from the popup reaches onSave, which uploads it as the new avatar.
		mIconPopup.setOnSaveListener(this);
		mTvEdit.setOnClickListener(this);
		mTvFansNum.setOnClickListener(this);
		mTvAttentionNum.setOnClickListener(this);
		mTvFindNum.setOnClickListener(this);
		mTvFans.setOnClickListener(this);
		mTvAttention.setOnClickListener(this);
		mTvFind.setOnClickListener(this);
		mBtnCollect = (LinearLayout) findViewById(R.id.btn_collect);
		mIvShare = (ImageView) findViewById(R.id.iv_me_share);
		mBtnIntegral = (LinearLayout) findViewById(R.id.btn_intergral);
		mBtnSportMoney = (LinearLayout) findViewById(R.id.btn_sport_money);
		mBtnCollect.setOnClickListener(this);
		mBtnAttention.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mBtnIntegral.setOnClickListener(this);
		mBtnSportMoney.setOnClickListener(this);
		mBtnPlan.setOnClickListener(this);

		mRlFansContainer.setOnClickListener(this);
		mRlAttentionContainer.setOnClickListener(this);
		mRlFindContainer.setOnClickListener(this);
		mRlJoinContainer.setOnClickListener(this);
		mRlReleaseContainer.setOnClickListener(this);
		mRlClubContainer.setOnClickListener(this);
		mLlOrder.setOnClickListener(this);
		mTvToSetTagUserList.setOnClickListener(this);
		mExpressTag.setOnClickListener(this);
	}

	/**
	 * Fills the given container with a grid of mTexts entries, COUNT cells per row, with a divider
	 * line above the grid, after each row and after each cell.
	 */
	private void showProduct(LinearLayout convertView) {
		convertView.removeAllViews();
		int width = getBase().mScreenWidth;
		LinearLayout.LayoutParams paramsRl = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(paramsRl);
		int len = mTexts.length;
		// Cell height is a third of the screen width minus two line widths, e.g. 1080/3 - 2*2 =
		// 356px for 2px lines.
		int h = (width / COUNT) - (mLineWidth * (COUNT - 1));
		// *****************上分割线******************************************
		convertView.addView(horizontalLine(LinearLayout.LayoutParams.MATCH_PARENT));
		// Row count is len/COUNT rounded up: 9 labels give 3 rows, 10 labels give 4.
		for (int i = 0; i < (len / COUNT) + (len % COUNT > 0 ? 1 : 0); i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setWeightSum(COUNT);
			convertView.addView(layout);
			// *****************中间分割线******************************************
			convertView
					.addView(horizontalLine(i == (len / COUNT) ? (width / COUNT)
							* (len % COUNT) : LinearLayout.LayoutParams.MATCH_PARENT));
			for (int j = 0; j < COUNT; j++) {
				int pos = (i * COUNT) + j;
				// Leaves the whole method once the labels run out, so nothing is added after the
				// last cell.
				if (pos >= len)
					return;
				View view = getView(pos, null, null);
				view.setBackgroundResource(R.drawable.tv_click_white);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, h, 1);
				view.setLayoutParams(layoutParams);
				layout.addView(view);
				// *****************单个栏目widget******************************************
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, h);
				layout.setLayoutParams(params);
				if (pos < len) {
					layout.addView(verticalLine());
				}
			}
		}
	}

	/**
	 * Builds one grid cell: a null convertView inflates item_me and stores its ViewHolder in the
	 * view tag, otherwise the holder is read back from the tag. The click listener captures
	 * position and opens the screen mapped to that INDEX_* constant.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getActivity(), R.layout.item_me, null);
			convertView.setBackgroundResource(R.drawable.tv_click_white);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.item_iv_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mTexts[position]);
		holder.ivIcon.setImageResource(mImgIds[position]);
		// A new listener is set each call, so a reused view always opens the screen for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (position) {
				case INDEX_DATUM:
					// **************个人资料
					getBase().intent(DatumActivity.class);
					break;
				case INDEX_DB:
					// **************运动金
					getBase().intent(SportMoneyActivity.class);
					break;
				case INDEX_INTEGRAL:
					// **************积分中心
					getBase().intent(IntegralActivity.class);
					break;
				case INDEX_CLUB:
					// **************我的社团
					getBase().intent(ClubActivity.class);
					break;
				case INDEX_COLLECT:
					// **************运动收藏
					getBase().intentType(MeCollectdActivity.class, 0);
					break;
				case INDEX_UPLOAD:
					// **************关注馆
					getBase().intentType(MeCollectdActivity.class, 1);
					break;
				case INDEX_INSTALL:
					// **************常用设置
					getBase().intent(InstallActivity.class);
					break;
				case INDEX_ABOUT:
					// **************关于我们
					getBase().intent(AboutActivity.class);
					break;
				case INDEX_SIGN:
					getBase().intent(PlanActivity.class);
				default:
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends a UserSignIn request; on success it adds 10 to the cached user's score locally instead
	 * of re-fetching the user. Failures are ignored.
	 */
	private void signIn() {
		API<String> signInApi = new API<String>(getActivity()) {

			@Override
			public void success(String result) {
				// **************签到成功，积分加 10
				getBase().showText(R.string.toast_sign_success);
				int score = (Constants.CACHES.USER.getScore()+10);
				Constants.CACHES.USER.setScore(score);
			}

			@Override
			public void failure(HttpException e, String json) {

			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "UserSignIn");
		params.put("userId", Constants.CACHES.USER.getId());
		signInApi.request("api", params, String.class);
	}

	/**
	 * Divider of the given width (pixels or MATCH_PARENT) and mLineWidth tall.
	 */
	private View horizontalLine(int w) {
		View line = new View(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, mLineWidth);
		line.setLayoutParams(params);
		line.setBackgroundColor(mLineColor);
		return line;
	}

	/**
	 * Divider mLineWidth wide that fills the parent's height, placed between grid cells.
	 */
	private View verticalLine() {
		View line = new View(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mLineWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		line.setLayoutParams(params);
		line.setBackgroundColor(mLineColor);
		return line;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			// Stored before the popup opens so onActivityResult treats the picked image as an
			// avatar.
			mClickId = v.getId();

			mIconPopup.showAtLocation(v);
			break;
		case R.id.rl_fans_container:
		case R.id.tv_fans:
		case R.id.tv_fans_num:
			// Fans and following open the same list with the user's id, told apart by type 1 and
			// 0.
			getBase().intentType(FriendActivity.class,
					Constants.CACHES.USER.getId(), 1);
			break;
		case R.id.rl_attention_container:
		case R.id.tv_attention:
		case R.id.tv_attention_num:
			getBase().intentType(FriendActivity.class,
					Constants.CACHES.USER.getId(), 0);
			break;
		// The find container opens the collection screen, while its label and number open
		// MeFindActivity.
		case R.id.rl_find_container:
			getBase().intentType(MeCollectdActivity.class, 1);
			break;
		case R.id.tv_find:
		case R.id.tv_find_num:
			getBase().intentType(MeFindActivity.class, 1);
			break;
		case R.id.rl_release_container:
			// **************javaBean对象的传递......
			getBase().intentType(PlanActivity.class,
					JsonDecoder.objectToJson(Constants.CACHES.USER), 1);
			break;
		case R.id.rl_join_container:
			// ****************javaBean对象的传递......
			getBase().intentType(PlanActivity.class,
					JsonDecoder.objectToJson(Constants.CACHES.USER), 2);
			break;
		case R.id.rl_club_container:
			getBase().intentType(MyClubActivity.class, Constants.CACHES.USER.getId(), 2);
			break;
		case R.id.iv_spread_tag:
			switchTagExpress();
			break;
		case R.id.iv_me_install:
			getBase().intent(InstallActivity.class);
			break;
		case R.id.iv_me_share:
			GetUserShare(getBase());
			break;
		case R.id.iv_me_qrcode:
			((MainActivity) getActivity()).intent(QrCodeActivity.class);
			break;
		case R.id.tv_me_edit:
			// ***********跳转到编辑页面......
			getBase().intent(DatumActivity.class);
			break;
		case R.id.tv_to_settaguserlist:
			// ***********跳转到tag打标签页面......
			getBase().intentDataForResult(TagEvaluateUserListActivity.class,
					Constants.CACHES.USER.getId(), 8);
			break;
		case R.id.btn_intergral:
			getBase().intent(IntegralActivity.class);
			break;
		case R.id.btn_sport_money:
			getBase().intent(SportMoneyActivity.class);
			break;
		case R.id.btn_collect:
			// ********************我的收藏
			getBase().intentType(MeCollectdActivity.class, 0);
			break;
		case R.id.ll_order:
			// **********************我的订单
			getBase().intent(MeOrderActivity.class);
			break;
		case R.id.btn_me_plan:
			// ***************我的计划
			getBase().intentType(PlanActivity.class, 3);
			break;
		case R.id.btn_attention:
			getBase().intent(SportCateActivity.class);
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picture result carries a JSON list of file paths; the loop breaks after its first
		// pass, so only the first path is uploaded.
		if (requestCode == REQUSET_CODE.REQUSET_PICTURE && data != null) {
			String json = data.getStringExtra("picture");
			List<String> mImages = JsonDecoder.jsonToObject(json,
					new TypeToken<List<String>>() {
					}.getType());
			for (String fileName : mImages) {
				// **************用户上传头像......
				if (mClickId == R.id.iv_avatar) {
					uploadAvatar(getActivity(), fileName);
					File imgFile = new File(fileName);
					// The local file is shown at once through a file URI, before the server
					// responds; a successful upload then replaces it with the server URL.
					getBase().mImageLoader.displayImage(Uri.fromFile(imgFile).toString(), mIvAvatar, mOptions);
				} else {
					// **************用户背景图片......
					uploadHead(getActivity(), fileName);
				}
				break;
			}
		}
		// These checks are independent, so a single result can match more than one of them. Any OK
		// result goes to the popup's crop step, and any exception there is reported with the
		// no-SD-card toast.
		if (resultCode == Activity.RESULT_OK) {// 响应成功
			try {
				mIconPopup.getStartPhotoZoom(requestCode, data);
			} catch (Exception e) {
				getBase().showText(R.string.toast_no_sdcard);
				e.printStackTrace();
			}
		}
		// Clearing the flag and restoring wrap_content lets the next tag load measure the full
		// unfolded height; measured while folded, the content height would equal the two-row
		// height.
		if (requestCode == 8) {
			hasMesureTag = false;
			ViewGroup.LayoutParams tfLayout = mTagFlowLayout.getLayoutParams();
			tfLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mTagFlowLayout.setLayoutParams(tfLayout);
			getUserTag(getBase());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	static class ViewHolder {
		TextView tvName;
		ImageView ivIcon;
	}

	/**
	 * Shows a loading dialog, then sends an Edit on User with the image file Base64-encoded as
	 * avatar. The dialog is dismissed on success, on failure, or if encoding throws before any
	 * request is sent.
	 */
	private void uploadAvatar(Context context, String fileName) {
		getBase().showLoad(context);
		API<User> api1 = new API<User>(context) {
			@Override
			public void success(User user) {
				getBase().loadDismiss();
				// The server's user replaces the cached one and is persisted through updateCaches,
				// so other screens see the new avatar URL.
				Constants.CACHES.USER = user;
				getBase().mImageLoader.displayImage(user.getAvatar(),
						mIvAvatar, mOptions);
				getBase().updateCaches(Constants.CACHES.USER);
			}

			@Override
			public void failure(HttpException e, String json) {
				getBase().loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Edit");
		params.put("o", "User");
		params.put("userId", Constants.CACHES.USER.getId());
		try {
			String avatar = Utils.encodeBase64File(fileName);
			params.put("avatar", avatar);
			api1.request("api", params, User.class);
		} catch (Exception e) {
			e.printStackTrace();
			getBase().loadDismiss();
		}
	}

	/**
	 * Fetches the user's counters; success writes each into its text view, and on failure the old
	 * values stay.
	 */
	private void getUserDataCount(Context context) {
		API<UserDataCount> userDataCountApi = new API<UserDataCount>(context) {

			@Override
			public void success(UserDataCount data) {
				mTvFansNum.setText(String.valueOf(data.getFanscount()));
				mTvAttentionNum.setText(String.valueOf(data.getFollowcount()));
				mTvFindNum.setText(String.valueOf(data.getInvitationcount()));
				mTvReleaseCount.setText(getString(R.string.lable_frd_releasecount, String.valueOf(data.getActivepubcount())));
				mTvJoinCount.setText(getString(R.string.lable_frd_joincount, String.valueOf(data.getActivejoincount())));
				mTvClubCount.setText(getString(R.string.lable_frd_clubcount,String.valueOf(data.getClubcount())));
			}

			@Override
			public void failure(HttpException e, String json) {

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "UserTotalCount");
		params.put("user_id", Constants.CACHES.USER.getId());
		userDataCountApi.request("api", params,
				new TypeToken<UserDataCount>() {
				}.getType());
	}

	/**
	 * Same request as uploadAvatar but with a background field; on success it only refreshes the
	 * cached user and updates no view.
	 */
	private void uploadHead(Context context, String fileName) {
		getBase().showLoad(context);
		API<User> api1 = new API<User>(context) {
			@Override
			public void success(User user) {
				getBase().loadDismiss();
				Constants.CACHES.USER = user;
				getBase().updateCaches(Constants.CACHES.USER);
			}

			@Override
			public void failure(HttpException e, String json) {
				getBase().loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Edit");
		params.put("o", "User");
		params.put("userId", Constants.CACHES.USER.getId());
		try {
			String background = Utils.encodeBase64File(fileName);
			params.put("background", background);
			api1.request("api", params, User.class);
		} catch (Exception e) {
			e.printStackTrace();
			getBase().loadDismiss();
		}
	}

	/**
	 * Fetches share data and opens ShareActivity with it serialized to JSON; the loading dialog is
	 * dismissed either way.
	 */
	private void GetUserShare(Context context) {
		getBase().showLoad(context);
		API<MyShare> api1 = new API<MyShare>(context) {
			@Override
			public void success(MyShare myShare) {
				getBase().loadDismiss();
				// **************序列化传输......
				getBase().intentData(ShareActivity.class,
						JsonDecoder.objectToJson(myShare));
			}

			@Override
			public void failure(HttpException e, String json) {
				getBase().loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "GetUserShare");
		params.put("userId", Constants.CACHES.USER.getId());
		api1.request("api", params, MyShare.class);
	}

	@Override
	public void onSave(String fileName) {
		if (fileName != null && !fileName.isEmpty()) {
			uploadAvatar(getActivity(), fileName);
		}
	}

	/**
	 * Renders each UserTag as an item_tag view, showing a count badge only when the count is above
	 * 1 and colouring it by position.
	 */
	private class FriendTagAdapter extends TagAdapter<UserTag> {
		final LayoutInflater mInflater = LayoutInflater.from(getBase());

		public FriendTagAdapter(List<UserTag> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, UserTag t) {
			Drawable temDrawable = null;
			View mView = mInflater.inflate(R.layout.item_tag, mTagFlowLayout,
					false);
			TextView tv = (TextView) mView.findViewById(R.id.tv_tag);
			TextView tagCount = (TextView) mView.findViewById(R.id.tv_tagcount);
			tv.setText(t.getTagName());
			int tempCount = t.getCount();
			String count = String.valueOf(tempCount);
			if (tempCount > 1) {
				tagCount.setVisibility(View.VISIBLE);
				tagCount.setText(count);
				// Badge colours cycle through six drawables by position, e.g. position 7 gives 7 %
				// 6 = 1, which is blue.
				if (position % 6 == 0) {
					temDrawable = getBase().getResources().getDrawable(
							R.drawable.tag_circle_red);
				} else if (position % 6 == 1) {
					temDrawable = getBase().getResources().getDrawable(
							R.drawable.tag_circle_blue);
				} else if (position % 6 == 2) {
					temDrawable = getBase().getResources().getDrawable(
							R.drawable.tag_circle_orange);
				} else if (position % 6 == 3) {
					temDrawable = getBase().getResources().getDrawable(
							R.drawable.tag_circle_darkblue);
				} else if (position % 6 == 4) {
					temDrawable = getBase().getResources().getDrawable(
							R.drawable.tag_circle_yellow);
				} else if (position % 6 == 5) {
					temDrawable = getBase().getResources().getDrawable(
							R.drawable.tag_circle_purpred);
				}
				tagCount.setBackgroundDrawable(temDrawable);
				ViewGroup.LayoutParams mParams = tagCount.getLayoutParams();
				int height = mParams.height;

				// Three-digit counts get a badge 1.5 times as wide as it is tall, e.g. height 40
				// gives width 60; smaller counts keep the layout's width.
				if (tempCount > 99) {
					mParams.width = (height * 3) / 2;
				}
				tagCount.setLayoutParams(mParams);
			}

			// 最后一个标签绘制前测量一次标签区域高度
			if (position == getCount() - 1) {
				ViewTreeObserver vto = mView.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						mTagFlowLayout.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// The listener removes itself after its first run. This flag is what
						// limits the fold decision to one run per tag load.
						if (!hasMesureTag) {
							int tagDesity = getResources()
									.getDimensionPixelSize(
											R.dimen.sidebar_text_size);
							// The text-size dimension is added as an allowance for the spacing
							// between rows.
							mTempTagItemHeight = (mTagFlowLayout.getChildAt(0)
									.getMeasuredHeight() + tagDesity);
							mTempTagContentHeight = (mTagFlowLayout
									.getMeasuredHeight());
							// Folding starts when the content is taller than two rows, e.g. row
							// 50px and content 160px > 100px. tagExpress is set true first so
							// switchTagExpress collapses the area to two rows.
							if (mTempTagContentHeight > mTempTagItemHeight * 2) {
								// **************标签超过两行时显示折叠按钮并收起
								mExpressTag.setVisibility(View.VISIBLE);
								mExpressTag.setClickable(true);
								tagExpress = true;
								switchTagExpress();
							} else {
								mExpressTag.setVisibility(View.INVISIBLE);
								mExpressTag.setClickable(false);
								tagExpress = false;
							}
							hasMesureTag = true;
						}
						return true;
					}
				});
			}
			return mView;
		}
	}

	/**
	 * Requests the user's tags. Success totals their counts, hides the tag area and its divider
	 * when the list is empty, sorts by name length, and rebinds the adapter; failure leaves the
	 * current tags.
	 */
	private void getUserTag(Context context) {
		// ****************获取所有用户标签
		API<List<UserTag>> api = new API<List<UserTag>>(context) {

			@Override
			public void success(List<UserTag> data) {

				UserTag[] tags = new UserTag[data.size()];
				tagTotalCount = 0;
				for (int i = 0; i < tags.length; i++) {
					// Counts are summed, not tags counted: tags with counts 3, 1 and 2 give a
					// total of 6.
					tagTotalCount += data.get(i).getCount();
					tags[i] = data.get(i);
				}
				if (tags.length == 0) {
					mTagFlowLayout.setVisibility(View.GONE);
					mVTagLine.setVisibility(View.GONE);
				} else {
					mTagFlowLayout.setVisibility(View.VISIBLE);
					mVTagLine.setVisibility(View.VISIBLE);
				}

				// **********排序
				mUserTags = bubbleSortTag(tags);
				mTagAdapter.setDatas(mUserTags);
				mTagAdapter.notifyDataChanged();
				mTvTagTotalCount.setText("(" + tagTotalCount + ")");
			}

			@Override
			public void failure(HttpException e, String json) {
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "UserTagList");
		params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params, new TypeToken<List<UserTag>>() {
		}.getType());
	}

	/**
	 * From expanded it sets the height to two rows and shows the down arrow; from collapsed it
	 * restores the measured full height and shows the up arrow. Both values come from the
	 * measurement in FriendTagAdapter.
	 */
	private void switchTagExpress() {
		ViewGroup.LayoutParams tfLayout = mTagFlowLayout.getLayoutParams();

		if (tagExpress) {
			// **************当前为展开状态，收起为两行
			tempDrawable = getResources().getDrawable(R.drawable.iv_spread_down);

			tfLayout.height = mTempTagItemHeight * 2;
			tagExpress = false;
		} else {
			tempDrawable = getResources().getDrawable(R.drawable.iv_spread_up);
			tfLayout.height = mTempTagContentHeight;
			tagExpress = true;
		}
		mExpressTag.setImageDrawable(tempDrawable);
		mTagFlowLayout.setLayoutParams(tfLayout);
	}

	/**
	 * 使用冒泡排序将用户所有tag字体按长度排序
	 * 
	 * @param tempTags
	 *            用户Tag数组
	 */
	private List<UserTag> bubbleSortTag(final UserTag[] tempTags) {
		// Sorts in place by ascending getWordCountRegex of the tag name. Swapping only on a strict
		// less-than keeps tags of equal length in their original order, and a pass with no swap
		// ends the sort early.
		UserTag temp = new UserTag();
		boolean isSort;
		List<UserTag> tempUserTags = new ArrayList<UserTag>();
		// Each pass moves the longest remaining name to index i: lengths [4,2,3] become [2,3,4] in
		// the first pass, and the second pass makes no swap and breaks.
		for (int i = tempTags.length - 1; i > 0; i--) {
			isSort = false;
			for (int j = 0; j < i; j++) {
				if (com.torvaria.app.go.utils.Utils.getWordCountRegex(tempTags[j + 1].getTagName())
						< com.torvaria.app.go.utils.Utils.getWordCountRegex(tempTags[j].getTagName())) {
					// *******************进行交换
					temp = tempTags[j];

					tempTags[j] = tempTags[j + 1];
					tempTags[j + 1] = temp;
					isSort = true;
				}
			}
			if (!isSort)
				break;
		}

		// The sorted array is copied into a new list, which getUserTag stores as mUserTags.
		for (int i = 0; i < tempTags.length; i++) {
			tempUserTags.add(tempTags[i]);
		}
		return tempUserTags;
	}
}
