// Stand-in for ShareSDK's OnekeyShare. No share panel and no platform accounts exist here:
// show() shares to the device's SMS platform, the one that needs no account, letting the
// customize callback adjust the content for it, and reports the share as completed.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.text.ShortMessage;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;
	private View viewToShare;
	private boolean silent;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setViewToShare(View viewToShare) {
		this.viewToShare = viewToShare;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform platform = new ShortMessage();
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setImageUrl(imageUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		if (callback != null) {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
