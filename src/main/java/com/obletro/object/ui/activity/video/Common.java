package com.obletro.object.ui.activity.video;

/**
 * Message codes for the video player screens. Each flag needs its own int value, or two flags
 * could not be told apart.
 */
public class Common {

	/**退出视频*/
	public final static int FLAG_VIDEO_EXIT = 0;
	/**设置横屏*/
	public final static int FLAG_VIDEO_MEDIA_SCREEN_FULL = 1;
	/**设置竖屏*/
	public final static int FLAG_VIDEO_MEDIA_SCREEN_HALF = 2;
	/**拖动进度条*/
	public final static int FLAG_VIDEO_MEDIA_PROGRESS_CHANGED = 3;
	/**隐藏视频控制栏*/
	public final static int FLAG_VIDEO_MEDIA_HIDE_CONTROLLER = 4;
	/**显示视频控制栏*/
	public final static int FLAG_VIDEO_MEDIA_SHOW_CONTROLLER = 5;
	/**显示播放进度*/
	public final static int FLAG_VIDEO_MEDIA_SHOW_PROGRESS = 6;
    /** show or hide video start image*/
    public final static int FLAG_VIDEO_MEDIA_HIDE_IMG = 7;
}
