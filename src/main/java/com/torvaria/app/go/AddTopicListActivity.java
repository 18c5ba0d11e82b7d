/*
 * Lets the user build a '#'-separated topic string in an EditText, by typing or by tapping rows of
 * a paged topic list fetched from the server. The string is returned to the caller under the
 * result extra "Topic". The topics field mirrors the EditText through textWatcher, and a row tap
 * toggles that topic's name in it. On confirm, more than three topics open a dialog that offers
 * returning only the first three, and a topic over the word limit blocks returning.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.TopicAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Topic;
import com.torvaria.app.go.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class AddTopicListActivity extends BaseActivity implements
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private RTPullListView mTopicList;
	/**
	 * Page last requested; onRefresh resets it to 1, and onGetMore advances it before each
	 * request.
	 */
	private int mpage = 1;// 当前页码
	private EditText mTvTopic;
	private TopicAdapter topicAdapter;
	private String topics = "";// 保存TOPIC
	/**
	 * Rebuilt on every confirm as "#name#\n" for each of the first three topics.
	 */
	private String temptopic="";// 保存前三个话题
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Copies the whole text into topics and moves the cursor to the end after every
			// change, including setText calls made by this class.
			topics = mTvTopic.getText().toString();
			mTvTopic.setSelection(topics.length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingAble = false;
		setContentView(R.layout.activity_topic_list);
	}

	@Override
	protected void initViews() {
		mTopicList = (RTPullListView) findViewById(R.id.lv_topic);
		mTvTopic = (EditText) findViewById(R.id.tv_topic);

	}

	@Override
	protected void initDatas() {
		// An empty intent string becomes "#", so the field starts with a separator ready for the
		// first topic; topics takes the same value.
		String json = getIntentData().toString();
		Resources res = getResources();
		setTitle(res.getString(R.string.title_add_hot_topic));
		getBtnRight().setText(res.getString(R.string.btn_sure));
		topicAdapter = new TopicAdapter(this);
		mTopicList.setAdapter(topicAdapter);
		// Loads page 1 of the topic list as soon as the data is set up.
		onRefresh();
		
		if (json==null||json.isEmpty()) {
			json += "#";
		
			
		} 
		topics += json;
		mTvTopic.setText(json);
		mTvTopic.setSelection(json.length());
	}

	@Override
	public void onResume() {
		super.onResume();
		showKeyboard();
	}

	@Override
	protected void initListeners() {
		mTopicList.setOnRefreshListener(this);
		mTopicList.setOnGetMoreListener(this);
		mTopicList.setOnItemClickListener(this);
		getBtnRight().setOnClickListener(this);
		mTvTopic.addTextChangedListener(textWatcher);
	}

	@Override
	public void onRefresh() {
		mpage = 1;
		getTopicList(this, mpage);

	}

	@Override
	public void onGetMore() {
		mpage++;
		getTopicList(this, mpage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one to index the adapter, so position 1 maps to
		// item 0.
		Topic topic = topicAdapter.getItem(position - 1);
		Log.i("test", topics.contains(topic.getName()) + "  " + topic.getName());
		// Toggles by plain substring. With topics "#run", tapping "run" removes it and leaves "#".
		// Tapping another name appends it with no separator added.
		if (topics.contains(topic.getName())) {
			topics = topics.replace(topic.getName().toString(), "");
			Log.i("test", topics);
		} else {
			topics += topic.getName();
		}

		mTvTopic.setText(topics);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:

			temptopic = "";
			// Counts the non-empty pieces between '#' in j. Only the first three are checked and
			// collected; any scoring over 20 by Utils.getWordCountRegex stops the loop with flage
			// false. For "#a#b#c#d", the pieces are "", "a", "b", "c", "d", so j is 4 and
			// temptopic is "#a#\n#b#\n#c#\n".
			String[] joins = mTvTopic.getText().toString().split("#");
			int i = 0;
			int j = 0;
			boolean flage=true;
			for (i = 0; i < joins.length; i++) {
				if (joins[i] != null&&!joins[i].isEmpty()) {
					j++;
					if(j <= 3){
					if(Utils.getWordCountRegex(joins[i])>20){
						flage=false;
						break;
					}else{
					String temp = "#" + joins[i] + "#\n";
					temptopic += temp;}
					}
				}
			}
			// j can exceed 3 only if no overlong topic stopped the loop, since that stop happens
			// while j is at most 3. The btn_sure button, set as the negative button, returns
			// temptopic without newlines, e.g. "#a##b##c#". The other button only closes the
			// dialog.
			if (j > 3) {
				IOSDialog mDialog = new IOSDialog(this);
				mDialog.setMessage("最多添加三个话题:\n"+temptopic);
				mDialog.setPositiveButton(R.string.btn_cancel, null);
				mDialog.setNegativeButton(R.string.btn_sure,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra("Topic", temptopic.replace("\n", ""));
									setResult(RESULT_OK, intent);
									finish();
							}
						});
				mDialog.show();
				
			}else if(flage){
				Intent intent = new Intent();
				intent.putExtra("Topic", mTvTopic.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
		    }else{
		    	showText("话题长度不能超过10个汉字");
		    }
			break;

		default:
			break;
		}

	}
	// --------------------------逻辑处理------------------------------------

	/**
	 * 获取TopicList
	 * 
	 */
	private void getTopicList(Context context, final int page) {
		// Passes the received list to the adapter with isMore false for page 1 and true for later
		// pages, then tells the list how many items arrived.
		API<List<Topic>> api = new API<List<Topic>>(context) {
			public void success(List<Topic> topicList) {
				boolean isMore;
				if (page == 1) {
					isMore = false;
				} else {
					isMore = true;
				}
				topicAdapter.setDatas(topicList, isMore);
				mTopicList.sendHandle(topicList.size());
			}

			@Override
			public void failure(HttpException exception, String message) {
				// On failure, the adapter gets null data only when a network is available, and the
				// list is always told that 0 items arrived.
				AddTopicListActivity.this.loadDismiss();

				if (net.quanotec.app.base.utils.Utils.isNetworkAvailable(AddTopicListActivity.this.mContext)) {

					boolean isMore;
					if (page == 1) {
						isMore = false;
					} else {
						isMore = true;
					}
					topicAdapter.setDatas(null, isMore);
				}
				mTopicList.sendHandle(0);
			}
		};
		// Request parameters for the "api" endpoint; the reply is parsed into List<Topic> through
		// the TypeToken type.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "TopicList");
		params.put("page", page);
		params.put("pageSize", mTopicList.getPageSize());
		api.request("api", params, new TypeToken<List<Topic>>() {
		}.getType());
	}

}
