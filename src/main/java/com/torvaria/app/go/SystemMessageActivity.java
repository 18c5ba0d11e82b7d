/*
 * Shows the current user's system messages in a pull-to-refresh list, ten per page, and lets the
 * user clear them all. The base class hooks build the views, reset the unread system count, load
 * page 1 and register listeners. A pull resets mPage to 1 and a load-more increments it, and both
 * go through getSysDatas. getSysDatas fetches one page and hands it to the adapter with a flag
 * that is false only for page 1. The right title button opens a confirm dialog, and its positive
 * choice sends a delete request that reloads page 1 when it succeeds.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.SystemMessageAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.SystemDynamic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class SystemMessageActivity extends BaseActivity implements RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, View.OnClickListener {

	private BaseActivity mContext;
	private SystemMessageAdapter systemMessageAdapter;
	private RTPullListView mListView;
	private int mPage;
	private IOSDialog iosDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
	}

	@Override
	protected void initViews() {
		mContext = this;
		getTvTitle().setText("系统消息");
		systemMessageAdapter = new SystemMessageAdapter(mContext,1);
		mListView = (RTPullListView) findViewById(R.id.lv_message);
		iosDialog = new IOSDialog(mContext);
	}

	@Override
	protected void initDatas() {
		/************* 动态提示消失 ***************/
		MainActivity mainAc = new MainActivity();
		// The system count is zeroed on the counter object, and the inherited CleanDynCount clears
		// it again under the key "syscount", before any data is requested.
		mainAc.mDynCount.setSyscount(0);
		CleanDynCount(mContext, "syscount");
		/*********************************************/
		getBtnRight().setText("清空");
		mListView.setAdapter(systemMessageAdapter);
		systemMessageAdapter.notifyDataSetChanged();
		// Starting at page 1 means the first load passes false as the adapter flag.
		mPage = 1;
		getSysDatas(mContext,mPage);
	}

	@Override
	protected void initListeners() {
		mListView.setOnRefreshListener(this);
		mListView.setOnGetMoreListener(this);
		getBtnRight().setOnClickListener(this);
	}
	@Override
	public void onRefresh() {
		mPage = 1;
		getSysDatas(mContext,mPage);
	}
	
	@Override
	public void onGetMore() {
		// Example: after pages 1 and 2 have loaded, mPage is 2, so this call requests page 3 and
		// its rows reach the adapter with the flag true.
		mPage++;
		getSysDatas(mContext,mPage);
	}
	
	/**
	 * Sends command List on object DynSys for the cached user with a fixed pageSize of 10. page is
	 * final so both callbacks can compare it with 1 to choose the adapter flag.
	 */
	private void getSysDatas(Context context, final int page) {
		mContext.showLoad(context);
		API<List<SystemDynamic>> api = new API<List<SystemDynamic>>(context) {
			@Override
			public void success(List<SystemDynamic> datas) {
				mContext.loadDismiss();
				// The list view is handed the number of rows received, and the failure path hands
				// it 0.
				mListView.sendHandle(datas.size());
				systemMessageAdapter.setDatas(datas, page == 1 ? false : true);
				
			}
			@Override
			public void failure(HttpException e, String message) {
				mContext.loadDismiss();
				mListView.sendHandle(0);
				// On failure null is passed as the data, with the same page-1 flag rule as
				// success.
				systemMessageAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "DynSys");
		params.put("user_id", Constants.CACHES.USER.getId());
		params.put("page", page);
		params.put("pageSize", 10);
		api.request("api", params, new TypeToken<List<SystemDynamic>>() {}.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right: // 清空
			// The prompt asks the user to confirm clearing the system messages; only the positive
			// button triggers the delete.
			iosDialog.setMessage("确认清空系统消息吗？");
			iosDialog.setPositiveButton(getString(R.string.lable_sure),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							delDynsys(mContext);
						}
			});
			iosDialog.setNegativeButton(getString(R.string.lable_cancel),null);
			iosDialog.show();
			break;
		}
	}
	
	/**
	 * Sends DeleteDynsys for the cached user and expects a plain string reply. On success the
	 * reply text is shown and the list reloads from page 1, while on failure only the error
	 * message is shown.
	 */
	private void delDynsys(Context context){
		showLoad(context);
		API<String> api = new API<String>(context) {
			@Override
			public void success(String datas) {
				loadDismiss();
				showText(datas);
				mPage = 1;
				getSysDatas(mContext,mPage);
			}

			@Override
			public void failure(HttpException e, String message) {
				loadDismiss();
				showText(message);
			}
		};
		Map<String, Object> mparams = new HashMap<String, Object>();
		mparams.put("command", "DeleteDynsys");
		mparams.put("userId", Constants.CACHES.USER.getId());
		api.request("api", mparams, String.class);
	}

}
