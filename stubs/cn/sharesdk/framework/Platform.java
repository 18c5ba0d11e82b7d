// Stand-in for ShareSDK's Platform: a place to share to, and the content shared there (only its
// text is kept).
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {

		private String text;

		public void setShareType(int shareType) {
		}

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
		}
	}
}
