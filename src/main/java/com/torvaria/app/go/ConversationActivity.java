/*
 * Feedback screen. The title bar's right button sends the typed text to the server, and the screen
 * closes on success. Empty text is rejected with a toast and no request is made.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.utils.exception.HttpException;

/**
 * 问题反馈：填写内容后提交到服务器
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
	}

	@Override
	protected void initViews() {
		mEtContent = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_feedback);
		getBtnRight().setText(R.string.btn_submit);
	}

	@Override
	protected void initListeners() {
		getBtnRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// getText's result is checked only for emptiness here. Any non-empty string goes to the
		// server.
		String content = getText(mEtContent);
		if (content.isEmpty()) {
			showText(R.string.toast_input_feedback);
			return;
		}
		// The loading dialog is dismissed in both callbacks, so it never stays open after a
		// response.
		showLoad(mContext);
		API<String> api = new API<String>(mContext) {
			@Override
			public void success(String data) {
				loadDismiss();
				showText(R.string.toast_feedback_success);
				// The screen closes only on success. On failure the typed text stays, so it can be
				// sent again.
				finish();
			}

			@Override
			public void failure(HttpException e, String msg) {
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", Constants.KEY.FEED_BANCK);
		// userId is added only when a cached user exists, so feedback can be sent without a login.
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		params.put("content", content);
		api.request("api", params, String.class);
	}
}
