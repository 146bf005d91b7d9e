/*
 * Stand-in for the ShareSDK social-sharing framework (not served by any registry): a sharing
 * target as seen by ShareContentCustomizeCallback, and the parameters it may adjust.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public static final int SHARE_MUSIC = 5;

	/** The platform's name, e.g. "WechatMoments". */
	public abstract String getName();

	public static class ShareParams {
		private int shareType;
		private String musicUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setMusicUrl(String musicUrl) {
			this.musicUrl = musicUrl;
		}
	}
}
