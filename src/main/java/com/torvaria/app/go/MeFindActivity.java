/*
 * Lists invitations for the cached current user in a pull-to-refresh list, 12 per page. When type
 * is 1 it loads the user's own invitations with the "List" command; for any other type it loads
 * the user's collection with "CollectionInvitationList". onRefresh and onGetMore share the mPage
 * counter and branch on type the same way. Each response reports its item count to mListView. It
 * then either replaces the adapter data (page 1) or appends to it (later pages).
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.MeFindAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.views.ContextMenuDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class MeFindActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RTPullListView mListView;
	/**
	 * One-based page number. onRefresh resets it to 1 and onGetMore increments it before
	 * requesting, so two load-mores after a refresh request pages 2 and 3.
	 */
	private int mPage = 1;
	private SharedPreferences mPreferences;
	private ContextMenuDialog mContextMenu;
	private RelativeLayout mRlPromptContainer; // 最外层布局
	private View mMessageHeadview;
	private IOSDialog mDialog;

	private MeFindAdapter meFindAdapter;

	public RelativeLayout errorItem;
	public TextView errorText;
	/**
	 * Read once in initViews from getIntentType. It picks the title, the adapter mode and which
	 * request onRefresh and onGetMore send.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_find);
	}

	public static final int RED = Color.rgb(0xF9, 0x3F, 0x25);
	public static final int GRAY = Color.rgb(0xB4, 0xB4, 0xB4);
	public static final int DELETE_ITEM_WIDTH = 60;
	public static final int EXIT_GROP_WIDTH = 100;
	public static final int DELETE_ITEM_TEXT_SIZE = 16;

	/**
	 * Static drawables built from the RED and GRAY colours above, for the delete and exit items.
	 */
	public static final ColorDrawable DELETE_ITEM_COLOR = new ColorDrawable(RED);
	public static final ColorDrawable EXIT_GROP_COLOR = new ColorDrawable(GRAY);

	public static final int INDEX_DELETE = 1;
	public static final int INDEX_EXIT = 0;

	@Override
	public void initViews() {
		// type must be set before the adapter is built, because MeFindAdapter receives it in its
		// constructor.
		type = getIntentType();
		mListView = (RTPullListView) findViewById(R.id.lv_find);
		mRlPromptContainer = (RelativeLayout) findViewById(R.id.rl_prompt_container);
		meFindAdapter = new MeFindAdapter(this, type);
		mContextMenu = new ContextMenuDialog(mContext);
		mDialog = new IOSDialog(mContext);

	}

	@Override
	public void initDatas() {
		// refreshTitle and setAdapter use type and the views that initViews created. onRefresh
		// then starts the first page-1 load.
		refreshTitle();
		mListView.setAdapter(meFindAdapter);
		onRefresh();
	}

	@Override
	protected void initListeners() {
		mListView.setOnRefreshListener(this);
		mListView.setOnGetMoreListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the success callback replace the adapter contents rather than
		// append to them.
		mPage = 1;
		if (type == 1) {
			getmeDatas(mContext, Constants.CACHES.USER.getId(), mPage);
		} else {
			getSquareDatas(mContext, Constants.CACHES.USER.getId(), 2, mPage);
		}

	}

	@Override
	public void onGetMore() {
		mPage++;
		if (type == 1) {
			getmeDatas(mContext, Constants.CACHES.USER.getId(), mPage);
		} else {
			getSquareDatas(mContext, Constants.CACHES.USER.getId(), 2, mPage);
		}
	}

	public void notifyDataSetChanged() {
		if (meFindAdapter != null)
			meFindAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 1 titles the screen "my discoveries" and every other value titles it "my collection".
	 * The title's compound drawables are cleared and the right image button is hidden.
	 */
	public void refreshTitle() {
		if (type == 1)
			setTitle("我的发现");
		else
			setTitle("我的收藏");
		getTvTitle().setCompoundDrawables(null, null, null, null);
		getIbRight().setVisibility(View.GONE);
		int titleBlueTextColor = getResources().getColor(R.color.background_title_text_color);
	}

	/**
	 * The request always sends type 2 and the fixed pageSize 12. The type argument passed in is
	 * not read.
	 */
	private void getSquareDatas(Context context, Object userId, int type, final int page) {

		showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context) {
			@Override
			public void success(List<Invitation> invitations) {
				loadDismiss();
				// On failure the list view receives 0 instead of the item count.
				mListView.sendHandle(invitations.size());
				// page is captured as final for the callback. Page 1 gives isMore false, so the
				// adapter's data is replaced. Page 2 or later gives true and appends. For example,
				// refresh sends page 1 with false and the next load-more sends page 2 with true.
				meFindAdapter.setDatas(invitations, page == 1 ? false : true);

				// Unlike getmeDatas, both callbacks here call notifyDataSetChanged explicitly
				// after updating the adapter.
				meFindAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mListView.sendHandle(0);
				if (page == 1) {
				}
				meFindAdapter.notifyDataSetChanged();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "CollectionInvitationList");
		params.put("page", page);
		params.put("pageSize", 12);
		params.put("type", 2);
		params.put("userId", userId);

		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}

	/**
	 * Requests page page of the user's own invitations: object "Invitation", pageSize 12.
	 */
	private void getmeDatas(Context context, Object userId, final int page) {

		showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context) {
			@Override
			public void success(List<Invitation> invitations) {
				loadDismiss();
				mListView.sendHandle(invitations.size());
				meFindAdapter.setDatas(invitations, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mListView.sendHandle(0);
				// On failure the adapter receives null, with the same replace/append flag a
				// success would have used.
				meFindAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "Invitation");
		params.put("page", page);
		params.put("pageSize", 12);
		params.put("userId", userId);

		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}
}
