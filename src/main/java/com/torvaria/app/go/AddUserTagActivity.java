/*
 * Lets the signed-in user pick one tag for another user, or type a custom one, and post it to the
 * server. initViews must run before initDatas, which uses the right button and flow layout it
 * finds. initDatas reads the target user id, attaches an empty AddTagAdapter and requests the tag
 * list, whose callback sorts the tags and fills the adapter. Tag clicks and selections update
 * mUserTempTag and mPolition, which the adapter reads to highlight one tag. A custom tag typed in
 * the bottom bar is added at the front and selected, and the confirm button sends mUserTempTag
 * with the AddUserTag command.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.adapter.ExpressionAdapter;
import com.torvaria.app.go.easemob.go.adapter.ExpressionPagerAdapter;
import com.torvaria.app.go.easemob.go.utils.SmileUtils;
import com.torvaria.app.go.easemob.go.widget.ExpandGridView;
import com.torvaria.app.go.easemob.go.widget.PasteEditText;
import com.torvaria.app.go.entitys.Tag;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.flowlayout.FlowLayout;
import com.torvaria.app.go.views.flowlayout.TagAdapter;
import com.torvaria.app.go.views.flowlayout.TagFlowLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quanotec.utils.exception.HttpException;

/**
 * 为用户添加标签
 * 
 */
public class AddUserTagActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Holds this activity so the anonymous API callback and the inner adapter can reach it for
	 * requests and resources.
	 */
	private BaseActivity mActivity;
	private AddTagAdapter mAddTagAdapter;
	private TagFlowLayout mTagFlowLayout;

	/**
	 * Emoji resource names ee_1 to ee_35, split across the two grid pages of the emoji pager.
	 */
	private List<String> mReslist;
	/**
	 * Null until the tag list loads or a custom tag is added; shared by the adapter, the tag click
	 * listener and addTempTag.
	 */
	private List<Tag> mTags;
	private int mTagUserId;
	private Drawable mDrawable;
	/**
	 * Index of the highlighted tag, with -1 meaning none; AddTagAdapter.getView compares each
	 * position against it.
	 */
	private int mPolition = -1;
	/**
	 * Tag name sent on confirm; it stays empty until a tag is clicked or a custom tag is added.
	 */
	private String mUserTempTag = "";

	private ViewPager mExpressionViewpager;
	private PasteEditText mEtContent;
	private View mContainerMore;
	private LinearLayout mEmojiIconContainer;
	private ImageView mIvEmoticonsNormal;
	private ImageView mIvEmoticonsChecked;
	private RelativeLayout mBtnComment;
	private Button mBtnSend;
	private Button mRightButton;
	private View mNavBar;
	private View mChatBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtag);
	}

	@Override
	protected void initViews() {
		mActivity = this;
		mRightButton = getBtnRight();
		mTagFlowLayout = (TagFlowLayout) findViewById(R.id.fl_tag_container);

		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnComment = (RelativeLayout)findViewById(R.id.btn_comment);
		
		mEtContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		mIvEmoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		mIvEmoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		mEmojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		mExpressionViewpager = (ViewPager) findViewById(R.id.vPager);

		findViewById(R.id.btn_more).setVisibility(View.GONE);
		findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
		// 35 names: page 1 shows the first 20 and page 2 the remaining 15, each page ending with a
		// delete key.
		mReslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		mExpressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		mContainerMore = findViewById(R.id.more);
		mNavBar = findViewById(R.id.nav_bar);
		mChatBar = findViewById(R.id.bar_bottom);
	}

	@Override
	protected void initDatas() {
		setTitle("选择标签");

		mTagUserId = Integer.valueOf(getIntentData());
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText("确定");

		// mTags is still null here, so the adapter starts with no data until getHotTagList's
		// callback supplies the sorted list.
		mAddTagAdapter = new AddTagAdapter(mTags);
		mTagFlowLayout.setAdapter(mAddTagAdapter);
		mTagFlowLayout.setMaxSelectCount(1);

		mBtnSend.setVisibility(View.VISIBLE);
		// Send stays disabled until onTextChanged sees non-empty text.
		mBtnSend.setEnabled(false);

		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);

		getHotTagList(this);
	}

	@Override
	protected void initListeners() {
		mRightButton.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
		mEtContent.setOnClickListener(this);
		mEtContent.addTextChangedListener(this);
		mContainerMore.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mIvEmoticonsNormal.setOnClickListener(this);
		mIvEmoticonsChecked.setOnClickListener(this);

		mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Records the clicked tag's name as the one to submit.
				mUserTempTag = mTags.get(position).getName();
				return true;
			}
		});

		mTagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			@Override
			public void onSelected(Set<Integer> selectPosSet) {
				// At most one tag can be selected, so the loop simply copies that single index
				// into mPolition. It then redraws so getView recolours the tags.
				for (Integer i : selectPosSet) {
					mPolition = i;
				}
				mAddTagAdapter.notifyDataChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			// The comment bar opens only for a logged-in user; it swaps out the nav bar and brings
			// up the keyboard.
			if (isLogin()) {
				mNavBar.setVisibility(View.GONE);
				mChatBar.setVisibility(View.VISIBLE);
				mEtContent.requestFocus();
				showKeyboard();
			}
			break;
		case R.id.btn_right:
			addTagsToUser();
			break;
		// Tapping the text field closes the emoji panel and restores the unchecked emoji icon.
		case R.id.et_sendmessage:
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mEmojiIconContainer.setVisibility(View.GONE);
			mContainerMore.setVisibility(View.GONE);
			break;
		// Hides the keyboard so the emoji panel takes its place.
		case R.id.iv_emoticons_normal:
			mContainerMore.setVisibility(View.VISIBLE);
			mIvEmoticonsNormal.setVisibility(View.INVISIBLE);
			mIvEmoticonsChecked.setVisibility(View.VISIBLE);
			mEmojiIconContainer.setVisibility(View.VISIBLE);
			hideKeyboard();
			break;
		case R.id.iv_emoticons_checked:
			mContainerMore.setVisibility(View.GONE);
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mEmojiIconContainer.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			addTempTag();
			break;
		}
	}

	/**
	 * 多级界面返回键处理
	 */
	public void onBackPressed() {
		// With the comment bar open, back only closes the bar instead of leaving the screen.
		if (mChatBar.getVisibility() == View.VISIBLE) {
			initCommentBar();
		} else {
			finish();
		}
	}

	private void initCommentBar() {
		mChatBar.setVisibility(View.GONE);
		mNavBar.setVisibility(View.VISIBLE);
		// Clearing the text fires onTextChanged with empty text, which disables send again.
		mEtContent.setText(null);

		mContainerMore.setVisibility(View.GONE);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
	}

	private void addTagsToUser() {
		// On success the caller receives RESULT_OK and the screen closes. Every failure shows the
		// same once-a-day message, whatever its cause.
		API<String> api = new API<String>(mActivity) {
			@Override
			public void success(String result) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void failure(HttpException e, String s) {
				showText("每天只能评价一次！");
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "AddUserTag");
		params.put("name", mUserTempTag);
		params.put("userId", mTagUserId);
		params.put("createUserId", Constants.CACHES.USER.getId());
		api.request("api", params, new TypeToken<String>() {
		}.getType());
	}

	// 获取热门标签列表
	private void getHotTagList(Context context) {
		API<List<Tag>> api = new API<List<Tag>>(context) {
			@Override
			public void success(List<Tag> tags) {
				// Copies the list into an array so bubbleSortTag can sort it in place; the sorted
				// list becomes mTags.
				Tag[] tempTags = new Tag[tags.size()];
				for (int i = 0; i < tags.size(); i++) {
					tempTags[i] = tags.get(i);
				}
				mTags = bubbleSortTag(tempTags);
				mAddTagAdapter.setDatas(mTags);
				mAddTagAdapter.notifyDataChanged();
			}

			@Override
			public void failure(HttpException e, String s) {
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "TagList");
		api.request("api", params, new TypeToken<List<Tag>>() {
		}.getType());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Send is enabled only while the field holds at least one character.
		if (!TextUtils.isEmpty(s)) {
			mBtnSend.setEnabled(true);
		} else {
			mBtnSend.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void addTempTag() {
		String content = getText(mEtContent);
		// The count from Utils.getWordCountRegex must be at most 20. Otherwise a toast is shown
		// and neither the tags nor the bar change.
		if (Utils.getWordCountRegex(content) <= 20) {
			hideKeyboard();
			Tag tempTag = new Tag();
			tempTag.setName(content);
			// 标签列表未加载成功时也能添加自定义标签
			if (mTags == null) {
				mTags = new ArrayList<Tag>();
			}
			// Inserting at index 0 and setting mPolition to 0 highlights the new tag and makes it
			// the name to send. The previously highlighted index is dropped.
			mTags.add(0, tempTag);
			mPolition = 0;
			mUserTempTag = content;

			mAddTagAdapter.setDatas(mTags);
			mAddTagAdapter.notifyDataChanged();

			// Runs after content has been captured, because it clears the text field.
			initCommentBar();
			mEtContent.setHint("");
		} else {
			showText("标签只能有10个汉字哟！");
		}
	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// Page 1 takes names 0 to 19 and page 2 takes the rest; any other page number gets only
		// the delete key. mReslist must already hold at least 20 names or subList throws.
		if (i == 1) {
			list.addAll(mReslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(mReslist.subList(20, mReslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.torvaria.app.go.easemob.go.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEtContent.append(SmileUtils.getSmiledText(mContext, (String) field.get(null)));
					} else { // 删除文字或者表情
						// Looks only at the text before the cursor. If the substring from the last
						// "[" up to the cursor is a SmileUtils key, the whole code is removed.
						// Otherwise one character is removed: for "ab" with the cursor at 2, no
						// "[" is found and "b" is deleted.
						if (!TextUtils.isEmpty(mEtContent.getText())) {
							int selectionStart = mEtContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEtContent.getText().toString().substring(0, selectionStart);
								int i = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = body.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString())) {
										mEtContent.getEditableText().delete(i, selectionStart);
									} else {
										mEtContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									mEtContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	/**
	 * 生成表情资源名称列表
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	/**
	 * Inflates one view per tag each time it is asked, colouring the tag at mPolition as selected.
	 */
	private class AddTagAdapter extends TagAdapter<Tag> {
		final LayoutInflater mInflater = LayoutInflater.from(mContext);

		public AddTagAdapter(List<Tag> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, Tag hotTag) {
			final View mView = mInflater.inflate(R.layout.item_tag, mTagFlowLayout, false);
			TextView tag = (TextView) mView.findViewById(R.id.tv_tag);

			tag.setText(hotTag.getName());

			int tempRbg, tempRtext;
			// Green background with white text for the selected position and the plain style for
			// the rest; -1 matches no position.
			if (mPolition == position) {
				tempRbg = R.drawable.tag_bg_green;
				tempRtext = R.color.color_ff;
			} else {
				tempRbg = R.drawable.tag_bg;
				tempRtext = R.color.text_color_tag;
			}
			// mDrawable is overwritten on every call and only passed straight to the view.
			mDrawable = mActivity.getResources().getDrawable(tempRbg);
			tag.setTextColor(mActivity.getResources().getColor(tempRtext));
			mView.setBackgroundDrawable(mDrawable);

			return mView;
		}
	}

	// 气泡排序
	private List<Tag> bubbleSortTag(Tag[] tags) {
		int i, j;
		Tag temp = new Tag();
		List<Tag> tempUserTags = new ArrayList<Tag>();
		for (i = tags.length - 1; i > 0; i--) {
			boolean isSort = false;
			for (j = 0; j < i; j++) {
				if (Utils.getWordCountRegex(tags[j + 1].getName()) < Utils.getWordCountRegex(tags[j].getName())) {
					temp = tags[j];
					tags[j] = tags[j + 1];
					tags[j + 1] = temp;
					isSort = true;
				}
			}
			if (!isSort)
				break;
		}
		for (i = 0; i < tags.length; i++) {
			tempUserTags.add(tags[i]);
		}
		return tempUserTags;
	}
}
