/*
 * Shows the chat tab: a header list with two fixed entries (system and dynamic messages) above a
 * swipeable list of chat conversations. The header entries are rebuilt from the "data"
 * SharedPreferences and the counters held by MainActivity, while conversations come from
 * GoApplication and share one list object with the adapter. Tapping a conversation opens a
 * one-to-one, club or activity chat, using cached entities first and falling back to an
 * asynchronous lookup. Long press and swipe both lead to deleteMessage or exitGrop. initView must
 * run before initDatas and initListener, since both use the views and adapters it creates.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.DynamicMessageActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.NearbyActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SystemMessageActivity;
import com.torvaria.app.go.adapter.MessageAdapter;
import com.torvaria.app.go.adapter.MessageTopAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.db.InviteMessgeDao;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.TopMessage;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.ContextMenuDialog;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.UnitConvertUtil;
import net.quanotec.app.base.views.IOSDialog;

/**
 * 消息的Fragment
 *
 */
public class MessageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener,
		SwipeMenuListView.OnMenuItemClickListener {

	/**
	 * Backing list handed to mFriendAdapter; refresh clears and refills this same instance so the
	 * adapter sees the new rows without being rebuilt.
	 */
	private List<EMConversation> mConversationList = new ArrayList<EMConversation>();

	private ListView mLvtopMessage;

	private SwipeMenuListView mLvFriend;

	private MessageAdapter mFriendAdapter;

	private ContextMenuDialog mContextMenu;

	private RelativeLayout mRlPromptContainer;

	public RelativeLayout errorItem;
	public TextView errorText;

	private MessageTopAdapter mMessageTopAdapter;
	private List<TopMessage> mTopMessages = new ArrayList<TopMessage>();
	public static String SYSTEM_USERNAME = "go10000000000";
	public static final String ACTION_NEW_MESSAGE = "NEW_MESSAGE";

	private ImageButton btn_message_liaotain;
	private TopMessage t1, t2;
	/**
	 * Swipe menu sizes are in dp and go through dip2px in mCreator; text size is passed
	 * unconverted.
	 */
	public static final int DELETE_ITEM_WIDTH = 60;
	public static final int DELETE_ITEM_TEXT_SIZE = 16;
	public static final int EXIT_GROP_WIDTH = 100;
	public static final int RED = Color.rgb(249, 63, 37);
	public static final int GRAY = Color.rgb(180, 180, 180);
	public static final ColorDrawable DELETE_ITEM_COLOR = new ColorDrawable(
			RED);
	public static final ColorDrawable EXIT_GROP_COLOR = new ColorDrawable(GRAY);
	/**
	 * These indices match the order in which mCreator adds items: the exit item first, the delete
	 * item second.
	 */
	public static final int INDEX_EXIT = 0;
	public static final int INDEX_DELETE = 1;

	/**
	 * sysnum holds the clamped system count; dynamicnum holds the unclamped dynamic total.
	 */
	private int sysnum, dynamicnum;
	private SharedPreferences mPreferences;
	private String mSysLast, mSysDynamic;
	/**
	 * 是否被Hidden
	 */
	private boolean isHidden;
	private MainActivity mainActivity;
	private IOSDialog mDialog;
	private List<String> tag = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	private View mMessageHeadview;

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		// Inflated with no parent because initDatas adds it as a header row of mLvFriend, so the
		// top-message list scrolls with the conversations.
		mMessageHeadview = View.inflate(getActivity(),
				R.layout.view_message_top, null);
		mLvtopMessage = (ListView) mMessageHeadview
				.findViewById(R.id.lv_message_top);
		mLvFriend = (SwipeMenuListView) findViewById(R.id.lv_message);
		mRlPromptContainer = (RelativeLayout) findViewById(R.id.rl_prompt_container);
		// The adapter is given mConversationList itself, which is why refresh mutates that list
		// instead of replacing it.
		mFriendAdapter = new MessageAdapter(getBase(), 1, mConversationList);
		mContextMenu = new ContextMenuDialog(getActivity());
		mDialog = new IOSDialog(getActivity());
		errorItem = (RelativeLayout) getView().findViewById(
				R.id.rl_error_item);
		errorText = (TextView) errorItem
				.findViewById(R.id.tv_connect_errormsg);
		btn_message_liaotain = ((ImageButton) findViewById(R.id.btn_message_liaotain));
		// The prompt stays visible until a refresh with a non-null adapter completes and hides it.
		mRlPromptContainer.setVisibility(View.VISIBLE);
		// Read by adddata for the last system and dynamic message texts and times.
		mPreferences = getActivity()
				.getSharedPreferences("data", Context.MODE_APPEND);
		// The cast assumes the fragment is hosted by MainActivity; adddata reads its mDynCount
		// through this field.
		mainActivity = (MainActivity) getActivity();
		mMessageTopAdapter = new MessageTopAdapter(getBase(), mTopMessages);

	}

	@Override
	public void initDatas() {
		// The header must be added before setAdapter, which refresh later calls again on the same
		// list.
		mLvFriend.addHeaderView(mMessageHeadview);
		mLvFriend.setAdapter(mFriendAdapter);
		mLvFriend.setMenuCreator(mCreator);
		refresh();
	}

	/**
	 * Rebuilds the two header entries from scratch: tid 1 for system messages, tid 2 for dynamic
	 * ones. Badge numbers are capped at 99. For example, 40 friend + 50 praise + 20 comment gives
	 * dynamicnum 110 and a shown count of 99, and a system count of 150 also shows 99. If no text
	 * is stored, a fixed placeholder is used; if no time is stored, the time is empty.
	 */
	public void adddata() {
		mTopMessages.clear();
		mSysLast = mPreferences.getString("lastsysmeassage", "暂时没有新的消息~~");

		mSysDynamic = mPreferences.getString("lastdynamicmeassage", "暂时没有新的消息~~");

		String lastdynamictime = mPreferences.getString("lastdynamictime", "");

		String lastsystime = mPreferences.getString("lastsystime", "");
		sysnum = mainActivity.mDynCount.getSyscount() > 99 ? 99 : mainActivity.mDynCount
				.getSyscount();

		dynamicnum = mainActivity.mDynCount.getFriendcount()
				+ mainActivity.mDynCount.getPraisecount()
				+ mainActivity.mDynCount.getCommentcount();
		int shownDynamicnum = dynamicnum > 99 ? 99 : dynamicnum;
		t1 = new TopMessage(1, "系统消息", mSysLast, sysnum, lastsystime);
		t2 = new TopMessage(2, "动态消息", mSysDynamic, shownDynamicnum, lastdynamictime);
		mTopMessages.add(t1);
		mTopMessages.add(t2);
		// The adapter is re-set on every call, so the header list always binds to the freshly
		// cleared and refilled mTopMessages.
		mLvtopMessage.setAdapter(mMessageTopAdapter);
		mMessageTopAdapter.notifyDataSetChanged();
		Utils.getTotalHeightofListView(mLvtopMessage, 0);
	}

	@Override
	public void initListener() {
		mLvFriend.setOnItemClickListener(this);
		mLvFriend.setOnItemLongClickListener(this);
		mContextMenu.setOnClickListener(this);
		mLvFriend.setOnMenuItemClickListener(this);
		btn_message_liaotain.setOnClickListener(this);
		// The position here is relative to the inner header list. tid 1 opens system messages;
		// tids 2, 3 and 4 all open dynamic messages, although adddata only creates tids 1 and 2.
		mLvtopMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mTopMessages.get(position).getTid() == 1) {
					getBase().intent(SystemMessageActivity.class);
				}
				if (mTopMessages.get(position).getTid() == 2)
					getBase().intent(DynamicMessageActivity.class);

				if (mTopMessages.get(position).getTid() == 3)
					getBase().intent(DynamicMessageActivity.class);

				if (mTopMessages.get(position).getTid() == 4)
					getBase().intent(DynamicMessageActivity.class);
			}

		});

	}

	/**
	 * 未被隐藏且无账号冲突时刷新
	 */
	public void onRefresh() {
		// Skips the reload while the tab is hidden or while MainActivity reports an account
		// conflict.
		if (!isHidden && !((MainActivity) getActivity()).isConflict) {
			refresh();
		}
	}

	/**
	 * Refreshes the header entries first, then reloads the recent-chat conversations into the
	 * shared list. Any exception is printed and swallowed. If it happens after clear, the list
	 * stays empty or partly filled and the prompt stays visible.
	 */
	@Override
	public void refresh() {
		try {
			adddata();
			mConversationList.clear();
			List<EMConversation> conversations = GoApplication.getInstance()
					.loadConversationsWithRecentChat(false, null);

			for (EMConversation e : conversations) {
				// Called once per conversation user name; the returned value is discarded here.
				GoApplication.getInstance().isClub(e.getUserName());
			}
			mConversationList.addAll(conversations);
			// 刷新 listview
			if (mFriendAdapter != null) {
				mFriendAdapter.notifyDataSetChanged();
				mLvFriend.setAdapter(mFriendAdapter);
				Utils.getTotalHeightofListView(mLvtopMessage, 0);
				mRlPromptContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyDataSetChanged() {
		if (mFriendAdapter != null) {
			mFriendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		String yourseltx = getResources().getString(R.string.Cant_chat_with_yourself);

		// getItemAtPosition goes through the outer list, so header rows are accounted for in the
		// position.
		final EMConversation conversation = (EMConversation) parent.getItemAtPosition(position);
		final String username = conversation.getUserName();

		if (username.equals(GoApplication.getInstance().getUserName())) {
			getBase().showText(yourseltx);

		} else {
			// 判断是否群组id
			boolean isGroup = conversation.isGroup();
			// The SDK's group flag is overridden: any user name containing "go" is treated as
			// one-to-one, and anything else as a group. For example, "go123" opens a private chat,
			// while a numeric group id opens a club or activity chat.
			isGroup = username.contains("go") ? false : true;
			if (isGroup) {
				boolean isclub = GoApplication.getInstance().isClub(username);
				if (isclub) {

					// A cached club opens the chat at once. The lookup below still runs, but its
					// callback acts only when the cache missed, so the chat is not opened twice.
					final Club club = Constants.CACHES.CLUB_MAP.get(username);
					if (club != null) {
						getBase()
								.intentGroupChat(club.getGroupId(), club,
										Constants.TYPE.TYPE_GROUP_CLUB);
					}

					GoApplication.getInstance().getClubByEasemobGroupId(
							username, new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {

									if (club == null) {
										// what 0 carries the fetched Club and opens its chat; 1004
										// and 1034 show a notice and delete the stale
										// conversation; other codes are ignored.
										switch (msg.what) {
										case 0:
											Club club = (Club) msg.obj;
											getBase().intentGroupChat(
													club.getGroupId(), club,
													Constants.TYPE.TYPE_GROUP_CLUB);
											break;
										case 1004:
										case 1034:
											String txt = getResources()
													.getString(
															R.string.the_current_group);
											getBase().showText(txt);

											deleteMessage(conversation);
											break;
										default:
											break;
										}
									}

									return false;
								}
							});
				} else {

					// Same cache-then-lookup pattern as for clubs. Here the codes that drop the
					// conversation are 1004 and 1024.
					final Active active = Constants.CACHES.ACTIVE_MAP
							.get(username);
					if (active != null) {
						getBase()
								.intentGroupChat(active.getGroupId(), active,
										Constants.TYPE.TYPE_GROUP_ACTIVE);
					}

					GoApplication.getInstance().getActiveByEasemobGroupId(
							username, new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {

									if (active == null) {
										switch (msg.what) {
										case 0:
											Active active = (Active) msg.obj;
											getBase().intentGroupChat(
													active.getGroupId(),
													active,
													Constants.TYPE.TYPE_GROUP_ACTIVE);

											break;
										case 1004:
										case 1024:
											String txt = getResources()
													.getString(
															R.string.the_current_group);
											getBase().showText(txt);
											deleteMessage(conversation);
											break;
										default:
											break;
										}
									}
									return false;
								}
							});
				}

			} else {

				// A cached user opens the chat at once. On a cache miss, what 0 opens the chat
				// with the fetched user, and 1001 or 1004 silently delete the conversation.
				final User user = Constants.CACHES.USER_MAP.get(username);
				if (user != null) {
					getBase().intentChat(user.getUsername(), user);
				}

				GoApplication.getInstance().getUserByEasemobUsername(username,
						new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {

								if (user == null) {
									switch (msg.what) {
									case 0:
										User user = (User) msg.obj;
										getBase().intentChat(user.getUsername(),
												user);
										break;
									case 1001:
									case 1004:
										deleteMessage(conversation);
										break;
									default:
										break;
									}
								}

								return false;
							}
						});

			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so that onRefresh and onResume skip reloading while hidden; becoming visible
		// forces a reload.
		isHidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Sets up the shared title bar of the host activity for this tab. Only the right button stays
	 * in use, relabelled as contacts, with transparent background, no icons and zero margins.
	 */
	@Override
	public void refreshTitle() {
		getBase().setTitle(R.string.btn_chat);
		getBase().getTvTitle().setCompoundDrawables(null, null, null, null);
		getBase().getIbLeft().setVisibility(View.GONE);
		getBase().getIbRight().setVisibility(View.GONE);
		getBase().getBtnLeft().setVisibility(View.GONE);
		getBase().getBtnRight().setText(R.string.btn_linkman);
		getBase().getBtnRight().setCompoundDrawables(null, null, null, null);
		int green = getResources().getColor(R.color.background_title_text_color);
		getBase().getBtnRight().setTextColor(green);
		getBase().getBtnRight().setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getBase()
				.getBtnRight().getLayoutParams();
		params.setMargins(0, 0, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adddata runs first so the header reflects MainActivity's current counters even when the
		// conflict check blocks refresh. It runs again before GetDynCount is requested for the
		// logged-in user.
		adddata();
		if (!isHidden && !((MainActivity) getActivity()).isConflict) {
			refresh();
		}
		if (Constants.CACHES.USER != null) {
			adddata();
			((MainActivity) getActivity()).GetDynCount(getActivity(),
					Constants.CACHES.USER.getId());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A conflict takes priority; the account-removed flag is saved only when there is no
		// conflict.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

	/**
	 * Shared by the new-chat button and the context-menu buttons. The menu is dismissed after
	 * every click, including the new-chat button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_message_liaotain:
			getBase().intent(NearbyActivity.class);
			break;

		case R.id.btn_delete_message:
			deleteMessage(mContextMenu.getEMConversation());
			break;
		case R.id.btn_exit_group:
			exitGrop(mContextMenu.getEMConversation());
			break;
		}
		mContextMenu.dismiss();
	}

	/**
	 * Both branches show the same dialog. The negative button, labelled as confirm, calls
	 * cancelActiveChat, and the positive "cancel" button only closes the dialog. The handler
	 * deletes the conversation whatever message it receives; the branches differ only in whether
	 * the adapter is notified before or after that deletion.
	 */
	private void cancelActive(final Active active,
			final EMConversation conversation) {
		final BaseActivity activity = getBase();
		if (active.getUserId() == Constants.CACHES.USER.getId()) {// 创建者
			mDialog.setMessage(R.string.toast_cancel_chat_active);
			mDialog.setNegativeButton(R.string.btn_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.cancelActiveChat(getActivity(),
									active.getGroupId(),
									Constants.CACHES.USER.getId(),
									new Handler(new Handler.Callback() {
										@Override
										public boolean handleMessage(
												android.os.Message msg) {
											mFriendAdapter.notifyDataSetChanged();

											deleteMessage(conversation);
											return false;
										}
									}));
						}
					});
			mDialog.setPositiveButton(R.string.btn_cancel, null);
			mDialog.show();

		} else {
			mDialog.setMessage(R.string.toast_cancel_chat_active);
			mDialog.setNegativeButton(R.string.btn_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.cancelActiveChat(getActivity(),
									active.getGroupId(),
									Constants.CACHES.USER.getId(),
									new Handler(new Handler.Callback() {
										@Override
										public boolean handleMessage(
												android.os.Message msg) {
											deleteMessage(conversation);
											mFriendAdapter.notifyDataSetChanged();
											return false;
										}
									}));
						}
					});
			mDialog.setPositiveButton(R.string.btn_cancel, null);
			mDialog.show();

		}
	}

	// 退群
	// 该方法是关于退出活动的
	public void exitGrop(EMConversation conversation) {
		String username = conversation.getUserName();
		final Active active = Constants.CACHES.ACTIVE_MAP.get(username);
		if (active != null) {
			cancelActive(active, conversation);
			refresh();
		}
	}

	/**
	 * 删除会话信息
	 * 
	 * @param tobeDeleteCons
	 */
	public void deleteMessage(EMConversation tobeDeleteCons) {
		if (tobeDeleteCons == null) {
			return;
		}
		// 删除此会话在SDK中的全部信息
		EMChatManager.getInstance().deleteConversation(
				tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
		// 获取邀请信息管理类
		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
		inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());

		mFriendAdapter.remove(tobeDeleteCons);
		mFriendAdapter.notifyDataSetChanged();
		// 更新消息未读数
		((MainActivity) getActivity()).updateUnreadLabel();
		mMessageTopAdapter.notifyDataSetChanged();
		refresh();
	}

	/**
	 * Stores the conversation on the context menu so that onClick can act on it. Returning true
	 * consumes the press, so onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		EMConversation conversation = (EMConversation) parent
				.getItemAtPosition(position);
		mContextMenu.setEMConversation(conversation);
		mContextMenu.show();
		return true;
	}

	/**
	 * Builds the same two items for every row: a 100 dp gray exit item at index 0 and a 60 dp red
	 * delete item at index 1.
	 */
	private SwipeMenuCreator mCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem exitGrop = new SwipeMenuItem(getActivity());
			exitGrop.setBackground(EXIT_GROP_COLOR);
			int width = UnitConvertUtil.dip2px(getBase(), EXIT_GROP_WIDTH);
			exitGrop.setWidth(width);
			exitGrop.setTitleColor(Color.WHITE);
			exitGrop.setTitle(R.string.btn_split_exit_group);
			exitGrop.setTitleSize(DELETE_ITEM_TEXT_SIZE);
			menu.addMenuItem(exitGrop);

			SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
			deleteItem.setBackground(DELETE_ITEM_COLOR);
			width = UnitConvertUtil.dip2px(getBase(), DELETE_ITEM_WIDTH);
			deleteItem.setWidth(width);
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setTitle(R.string.btn_delete);
			deleteItem.setTitleSize(DELETE_ITEM_TEXT_SIZE);
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * One-to-one chats and club groups are forced to delete even if the exit item was tapped. Only
	 * non-club groups reach exitGrop.
	 */
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {

		EMConversation conversation = mFriendAdapter.getItem(position);
		// 单聊和俱乐部群聊只能删除
		if (!conversation.isGroup()
				|| GoApplication.getInstance().isClub(conversation.getUserName())) {
			index = INDEX_DELETE;
		}
		switch (index) {
		case INDEX_EXIT:
			if (conversation != null) {
				exitGrop(conversation);
			}
			break;
		case INDEX_DELETE:
			if (conversation != null) {
				deleteMessage(conversation);
			}
			break;
		}
	}

}
