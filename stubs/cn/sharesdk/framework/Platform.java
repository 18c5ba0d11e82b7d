// Stand-in for ShareSDK's Platform: a place to share to, and the content shared there.
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {

		private int shareType;
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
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
	}
}
