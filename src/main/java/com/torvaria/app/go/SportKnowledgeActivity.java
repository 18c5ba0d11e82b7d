/*
 * Shows a pull-to-refresh list of sport tips loaded page by page from the server. `onRefresh` and
 * `onGetMore` both call `getSportTipsList` with type 2, page size 10 and recommend 0, differing
 * only in the page. Page numbers start at 1, page 1 replaces the adapter's rows, and later pages
 * append to them.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.SportKnowledAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Invitation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class SportKnowledgeActivity extends BaseActivity implements RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener
{
	private SportKnowledAdapter sportKnowledAdapter;
	
	private RTPullListView mListView;

	/**
	 * Set to this activity in `initViews`, and used as the context for the adapter and for every
	 * request.
	 */
	private BaseActivity mContext;

	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_knowledge);
	}

	@Override
	protected void initViews()
	{
		setTitle("运动知识");
		mContext = this;
		sportKnowledAdapter = new SportKnowledAdapter(mContext, 1);
		mListView = (RTPullListView) findViewById(R.id.lv_sportknow);
	}

	@Override
	protected void initDatas()
	{
		onRefresh();
		mListView.setAdapter(sportKnowledAdapter);
		sportKnowledAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners()
	{
		mListView.setOnRefreshListener(this);
		mListView.setOnGetMoreListener(this);
	}

	@Override
	public void onRefresh()
	{
		// Pages here are one-based, so a refresh asks for page 1.
		mPage = 1;
		getSportTipsList(mContext, 2, mPage, 10, 0);
	}

	@Override
	public void onGetMore()
	{
		mPage++;
		getSportTipsList(mContext, 2, mPage, 10, 0);
	}

	private void getSportTipsList(Context context, int type, final int page, int pagesize, int recommend)
	{
		showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context)
		{
			@Override
			public void success(List<Invitation> data)
			{
				loadDismiss();
				// The number of rows received is reported to the list view before they are handed
				// to the adapter.
				mListView.sendHandle(data.size());
				sportKnowledAdapter.setDatas(data, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException e, String msg)
			{
				loadDismiss();
				mListView.sendHandle(0);
				// On failure the list gets zero rows and the adapter gets null, with the same
				// replace/append flag a successful load would use.
				sportKnowledAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "SportTipsList");
		params.put("type", type);
		params.put("page", page);
		params.put("pageSize", pagesize);
		params.put("recommend", recommend);
		api.request("api", params, new TypeToken<List<Invitation>>()
		{
		}.getType());
	}
}
