// Stand-in for ShareSDK's OnekeyShare. No share panel and no platform accounts exist here:
// show() shares to the device's SMS platform, the one that needs no account, letting the
// customize callback adjust the text for it, opens the device's SMS composer with that text
// and reports the share as completed.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.text.ShortMessage;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;

	private String text;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setViewToShare(View viewToShare) {
	}

	public void setSilent(boolean silent) {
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
		params.setText(text);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body",
				params.getText()));
		if (callback != null) {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
