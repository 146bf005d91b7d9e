/*
 * Download button states as internal names, with display strings in the nested Text class paired
 * to them by field name.
 */
package com.seldato.app.entity;

/**
 * * @功能描述 : 按钮下载状态类
 * 
 */
public class States {
	/** 下载状态 */
	public static final String download = "download";
	/** 正在下载状态 */
	public static final String downloading = "downloading";
	/** 安装状态 */
	public static final String install = "install";
	/** 打开状态 */
	public static final String open = "open";
	/** 暂停状态 */
	public static final String pause = "pause";
	/** 升级状态 */
	public static final String update = "update";

	/**
	 * Text.downloading is the literal "0%", a starting percentage, while the other entries are
	 * Unicode-escaped words.
	 */
	public static final class Text {
		/** 下载 */
		public static final String download = "\u4E0B\u8F7D";
		/** 正在下载 */
		public static final String downloading = "0%";
		/** 安装 */
		public static final String install = "\u5B89\u88C5";
		/** 打开 */
		public static final String open = "\u6253\u5F00";
		/** 暂停 */
		public static final String pause = "\u7EE7\u7EED";
		/** 升级 */
		public static final String update = "\u5347\u7EA7";
	}
}
