/*
 * Lists UserTagDetail entries in a pull-to-refresh list of twelve rows per page. Each row shows a
 * tag name and its creation time, and tapping it opens the dynamic page of the user who created
 * the tag. initDatas sets the page size, parses a user id from the intent data and loads page 1
 * through onRefresh. Refresh and load-more set mPage and call getEvaluteUserDatas, which reads the
 * page size back from the list view. The inner adapter reuses UserAdapter's rows and ViewHolder
 * and reshapes them for tags. Closing the screen by back or finish sets RESULT_OK.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.UserAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserTagDetail;
import com.torvaria.app.go.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class TagEvaluateUserListActivity extends BaseActivity
implements AdapterView.OnItemClickListener,RTPullListView.OnRefreshListener,RTPullListView.OnGetMoreListener, View.OnClickListener {

	private RTPullListView mLvTagEvaluateUserList;
	private TagEvaluateUserAdapter mTagEvaluateUserAdapter;
	private int mPage;

	private TextView mTvLimitedPeople;
	private TextView mTvApplyMumber;
	private Button mBtnAort;
	private boolean isSelf;

	private boolean timeout;
	private int mUserId;
	private int status;
	
	/**
	 * Returning false lets each message fall through to the Handler's own handleMessage after this
	 * callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				break;
			case 9:
				break;
			case 10:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clubapply_admin);
	}

	@Override
	protected void initViews() {
		mLvTagEvaluateUserList = (RTPullListView) findViewById(R.id.lv_apply_admin);
		mTagEvaluateUserAdapter = new TagEvaluateUserAdapter(mContext);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_me_Evaluateusers);
		// The size set here is read back as pageSize in getEvaluteUserDatas, so it must be set
		// before the first request made by onRefresh below.
		mLvTagEvaluateUserList.setPageSize(12);
		mLvTagEvaluateUserList.setAdapter(mTagEvaluateUserAdapter);
		// The intent data must be non-null and its string form a decimal integer, or
		// Integer.valueOf throws NumberFormatException before any data loads.
		mUserId = Integer.valueOf(getIntentData().toString());
		mLvTagEvaluateUserList.clickToRefresh();
		// Calling onRefresh directly loads page 1 without waiting for a user pull.
		onRefresh();
	}

	@Override
	protected void initListeners() {
		mLvTagEvaluateUserList.setOnItemClickListener(this);
		mLvTagEvaluateUserList.setOnRefreshListener(this);
		mLvTagEvaluateUserList.setOnGetMoreListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getEvaluteUserDatas(null, mUserId, mPage);
	}

	@Override
	public void onGetMore() {
		mPage++;
		getEvaluteUserDatas(null, mUserId, mPage);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
		}
	}

	/**
	 * Requests UserTagDetailList for the given page, using the list's page size and the cached
	 * user's id. page is final so both callbacks can pass the adapter a flag that is false only
	 * for page 1.
	 */
	public void getEvaluteUserDatas(Context context, int userId, final int page) {
		showLoad(context);
		API<List<UserTagDetail>> api = new API<List<UserTagDetail>>(context) {
			@Override
			public void success(List<UserTagDetail> datas) {
				loadDismiss();
				// The adapter is updated before the list view is told how many rows arrived, and
				// failure reports 0 rows with null data.
				mTagEvaluateUserAdapter.setData(datas, page == 1 ? false : true);
				mLvTagEvaluateUserList.sendHandle(datas.size());
		
			}
			@Override
			public void failure(HttpException e, String message) {
				loadDismiss();
				mTagEvaluateUserAdapter.setData(null, page == 1 ? false : true);
				mLvTagEvaluateUserList.sendHandle(0);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "UserTagDetailList");
		params.put("page", page);
		params.put("pageSize", mLvTagEvaluateUserList.getPageSize());
		params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params,
				new TypeToken<List<UserTagDetail>>() {
				}.getType());
	}
	
	/**
	 * Adapts the base user rows to tag entries by hiding the distance and sex views and filling
	 * the time and tag name fields.
	 */
	public class TagEvaluateUserAdapter extends UserAdapter<UserTagDetail>{

		public TagEvaluateUserAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast below assumes super.getView stored a ViewHolder as the row's tag.
			View view = super.getView(position, convertView, parent);
			final ViewHolder holder = (ViewHolder) view.getTag();
			// The tag name view is looked up on every bind, including recycled rows.
			holder.tvTagName = (TextView) view.findViewById(R.id.tv_tag_name);
			holder.tvDistance.setVisibility(View.GONE);
			final UserTagDetail userTagDetail = (UserTagDetail) getItem(position);
			holder.ivsex.setVisibility(View.GONE);
			// The content line always shows the fixed hint_tag string, not data from the entry.
			holder.tvContent.setText(getResources()
					.getString(R.string.hint_tag));
			holder.tvTime.setVisibility(View.VISIBLE);
			// The creation date is formatted as month, day, hour and minute with Utils.getDate.
			holder.tvTime.setText(Utils.getDate(mContext, userTagDetail.getCreateDate(),"MM月dd日 HH:mm"));
			holder.tvTagName.setVisibility(View.VISIBLE);
			holder.tvTagName.setText(userTagDetail.getTagName());
			// The avatar and the whole row react the same way: they fetch the creating user by id,
			// then open FriendDynamicActivity with that User serialised to JSON and the argument
			// 1.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getUserById(mContext, userTagDetail.getCreateUser(), new MRunnable<User>() {
						
						@Override
						public void run(User data) {
							intent(FriendDynamicActivity.class,
									JsonDecoder.objectToJson(data),1);
						}
					});
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getUserById(mContext, userTagDetail.getCreateUser(), new MRunnable<User>() {
						
						@Override
						public void run(User data) {
							intent(FriendDynamicActivity.class,
									JsonDecoder.objectToJson(data),1);
						}
					});
				}
			});
			return view;
		}
	}
	
	@Override
	protected void applySuccess(Context context, int activityId, int userId, int status){
		int mCount = mTagEvaluateUserAdapter.getCount();
		super.applySuccess(context, activityId, userId, status);
	}
	
	@Override
    public void onBackPressed() {
        // Back calls finish directly, so the result set in finish is applied here too.
        finish();
    }
	
	@Override
	public void finish() {
		// The caller gets RESULT_OK however this screen closes.
		setResult(RESULT_OK);
		super.finish();
	}

	
}
