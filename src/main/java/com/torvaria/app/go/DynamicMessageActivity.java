package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.DynamicMessageAdapter;
import com.torvaria.app.go.adapter.FansMessageAdapter;
import com.torvaria.app.go.adapter.praiseMessageAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.CommentDynamic;
import com.torvaria.app.go.entitys.FansDynamic;
import com.torvaria.app.go.entitys.PraiseDynamic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * Three message lists (comments, praise, new fans) share one pull list. The static type decides
 * which adapter and request are used.
 */
public class DynamicMessageActivity extends BaseActivity implements View.OnClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {

	private RelativeLayout mCommentLayout;
	private RelativeLayout mPraiseLayout;
	private RelativeLayout mFansLayout;
	private RTPullListView mListView;
	private ImageView mIvcomment;
	private ImageView mIvpraise;
	private ImageView mIvfans;
	private ImageView mImgNewComment;
	private ImageView mImgNewPraise;
	private ImageView mImgNewFans;
	private TextView mNewComment;
	private TextView mNewPraise;
	private TextView mNewFans;
	/**
	 * mytxts and myimgs are parallel lists. Index 0 is comments, 1 is praise and 2 is fans, which
	 * matches the changtitle arguments in onClick.
	 */
	private List<TextView> mytxts = new ArrayList<TextView>();
	private List<ImageView> myimgs = new ArrayList<ImageView>();
	private BaseActivity mContext;
	private DynamicMessageAdapter dynamicMessageAdapter;
	private praiseMessageAdapter praiseMessageAdapter;
	private FansMessageAdapter fansMessageAdapter;
	/**
	 * Static, so the value outlives this activity instance. 1 is comments, 2 is praise and 3 is
	 * fans. Any other value makes onRefresh, onGetMore and onResume do nothing.
	 */
	private static int type = 1;
	private int mPage = 1;
	private MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_message);
	}

	@Override
	protected void initViews() {
		mContext = this;
		getTvTitle().setText("新的动态");
		dynamicMessageAdapter = new DynamicMessageAdapter(mContext, type);
		praiseMessageAdapter = new praiseMessageAdapter(mContext, type);
		fansMessageAdapter = new FansMessageAdapter(mContext, type);

		mCommentLayout = (RelativeLayout) findViewById(R.id.contain_new_comment);
		mPraiseLayout = (RelativeLayout) findViewById(R.id.contain_new_praise);
		mFansLayout = (RelativeLayout) findViewById(R.id.contain_new_fans);
		mNewComment = (TextView) findViewById(R.id.tv_new_comment);
		mNewPraise = (TextView) findViewById(R.id.tv_new_praise);
		mNewFans = (TextView) findViewById(R.id.tv_new_fans);
		mImgNewComment = (ImageView) findViewById(R.id.img_new_comment);
		mImgNewPraise = (ImageView) findViewById(R.id.img_new_praise);
		mImgNewFans = (ImageView) findViewById(R.id.img_new_fans);
		mListView = (RTPullListView) findViewById(R.id.lv_message_dynamicmess);
		mIvfans = (ImageView) findViewById(R.id.iv_have_fans);
		mIvcomment = (ImageView) findViewById(R.id.iv_have_comment);
		mIvpraise = (ImageView) findViewById(R.id.iv_have_praise);
		mainActivity = new MainActivity();

		// Each unread badge is shown only for a count above zero. Zero or negative leaves the
		// badge at its layout default.
		int ccount = MainActivity.mDynCount.getCommentcount();
		int pcount = MainActivity.mDynCount.getPraisecount();
		int fcount = MainActivity.mDynCount.getFriendcount();
		if (ccount > 0) {
			mIvcomment.setVisibility(View.VISIBLE);
		}
		if (pcount > 0) {
			mIvpraise.setVisibility(View.VISIBLE);
		}
		if (fcount > 0) {
			mIvfans.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initDatas() {
		// The add order fixes the indices that changtitle uses, so keep comments, praise, fans in
		// this order in both lists.
		mytxts.add(mNewComment);
		mytxts.add(mNewPraise);
		mytxts.add(mNewFans);
		myimgs.add(mImgNewComment);
		myimgs.add(mImgNewPraise);
		myimgs.add(mImgNewFans);
		mListView.setAdapter(dynamicMessageAdapter);
		dynamicMessageAdapter.notifyDataSetChanged();
		// The comment list is the one opened first, so its unread count is cleared in memory and
		// through CleanDynCount.
		MainActivity.mDynCount.setCommentcount(0);
		CleanDynCount(mContext, "commentcount");
	}

	@Override
	protected void initListeners() {
		mCommentLayout.setOnClickListener(this);
		mPraiseLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnGetMoreListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.contain_new_comment:
			changtitle(0);
			// type must be set before onRefresh, because onRefresh picks the request from type.
			type = 1;
			mListView.setAdapter(dynamicMessageAdapter);
			dynamicMessageAdapter.notifyDataSetChanged(); // 通知响应数据发生了变化
			onRefresh();
			CleanDynCount(mContext, "commentcount");
			MainActivity.mDynCount.setCommentcount(0);
			break;
		case R.id.contain_new_praise:
			changtitle(1);
			type = 2;
			onRefresh();
			mListView.setAdapter(praiseMessageAdapter);
			praiseMessageAdapter.notifyDataSetChanged();
			CleanDynCount(mContext, "praisecount");
			MainActivity.mDynCount.setPraisecount(0);
			break;
		case R.id.contain_new_fans:
			changtitle(2);
			type = 3;
			onRefresh();
			mListView.setAdapter(fansMessageAdapter);
			fansMessageAdapter.notifyDataSetChanged();
			CleanDynCount(mContext, "friendcount");
			MainActivity.mDynCount.setFriendcount(0);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the result callbacks pass false as the second setDatas
		// argument.
		mPage = 1;
		if (type == 1) {
			getCommentDatas(mContext, mPage);
		} else if (type == 2) {
			getPraiseDatas(mContext, mPage);
		} else if (type == 3) {
			getFansDatas(mContext, mPage);
		}
	}

	@Override
	public void onGetMore() {
		// mPage is not rolled back when a request fails, so the next get-more asks for the page
		// after the failed one.
		mPage++;
		if (type == 1) {
			getCommentDatas(mContext, mPage);
		} else if (type == 2) {
			getPraiseDatas(mContext, mPage);
		} else if (type == 3) {
			getFansDatas(mContext, mPage);
		}
	}

	/**
	 * This re-requests the current mPage for the current type. It does not reset to page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (type == 1) {
			getCommentDatas(mContext, mPage);
		} else if (type == 2) {
			getPraiseDatas(mContext, mPage);
		} else if (type == 3) {
			getFansDatas(mContext, mPage);
		}
	}

	/** 评论动态信息 */
	private void getCommentDatas(Context context, final int page) {
		mContext.showLoad(context);
		API<List<CommentDynamic>> api = new API<List<CommentDynamic>>(context) {
			@Override
			public void success(List<CommentDynamic> dynList) {
				mContext.loadDismiss();
				// The list view gets the row count of this page. Failure passes 0.
				mListView.sendHandle(dynList.size());
				// The second argument is false only for page 1 and true for every later page.
				dynamicMessageAdapter.setDatas(dynList, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException error, String msg) {
				mContext.loadDismiss();
				mListView.sendHandle(0);
				// On failure the adapter gets null, with the same page flag as on success.
				dynamicMessageAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "DynComment");
		// Requires Constants.CACHES.USER to be set, because it is read here without a null check.
		params.put("user_id", Constants.CACHES.USER.getId());
		params.put("page", page);
		// Fixed at 10 rows per request for all three lists.
		params.put("pageSize", 10);
		api.request("api", params, new TypeToken<List<CommentDynamic>>() {
		}.getType());

	}

	/** 点赞动态信息 */
	private void getPraiseDatas(Context context, final int page) {
		mContext.showLoad(context);
		API<List<PraiseDynamic>> api = new API<List<PraiseDynamic>>(context) {
			@Override
			public void success(List<PraiseDynamic> dynList) {
				mContext.loadDismiss();
				Log.i("lyx", "getPraiseDatas--dismiss");
				mListView.sendHandle(dynList.size());
				praiseMessageAdapter.setDatas(dynList, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException error, String msg) {
				mContext.loadDismiss();
				mListView.sendHandle(0);
				praiseMessageAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "DynAssist");
		params.put("user_id", Constants.CACHES.USER.getId());
		params.put("page", page);
		params.put("pageSize", 10);
		api.request("api", params, new TypeToken<List<PraiseDynamic>>() {
		}.getType());

	}

	/** 关注动态信息 */
	private void getFansDatas(Context context, final int page) {
		mContext.showLoad(context);
		API<List<FansDynamic>> api = new API<List<FansDynamic>>(context) {
			@Override
			public void success(List<FansDynamic> dynList) {
				mContext.loadDismiss();
				mListView.sendHandle(dynList.size());
				fansMessageAdapter.setDatas(dynList, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException error, String msg) {
				mContext.loadDismiss();
				mListView.sendHandle(0);
				fansMessageAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "DynInterest");
		params.put("user_id", Constants.CACHES.USER.getId());
		params.put("page", page);
		params.put("pageSize", 10);
		api.request("api", params, new TypeToken<List<FansDynamic>>() {
		}.getType());
	}

	/**
	 * Only the indicator image at index is made visible. INVISIBLE keeps the others' layout space.
	 * An index outside 0..2 hides all three. The loop bound comes from mytxts but it indexes
	 * myimgs, so both lists must stay the same length.
	 */
	public void changtitle(int index) {
		for (int i = 0; i < mytxts.size(); i++) {
			if (i == index) {
				myimgs.get(i).setVisibility(View.VISIBLE);
			} else {
				myimgs.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
}
