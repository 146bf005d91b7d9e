/*
 * Hands out the app-wide Universal-Image-Loader instance, initialising it lazily with the
 * library's default configuration, and builds display options that show one placeholder resource
 * while loading, for an empty address and on failure.
 */
package com.seldato.app.imgCache;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obletro.object.base.ChildrenZoneAppliction;

/**
 * 
 * 描述：网络图片加载(Universal-Image-Loader), 图标与大图各一套显示参数
 */
public class ImgCache {

	/**
	 * 返回已初始化的 ImageLoader; 应用类没初始化时用应用的 Context 按默认配置初始化
	 */
	public static synchronized ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The synchronized method plus this check means init runs once even when several threads
		// ask first, and later calls return the same instance.
		if (!imageLoader.isInited()) {
			Context context = ChildrenZoneAppliction.getInstance().getApplicationContext();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return imageLoader;
	}

	/**
	 * 图标: 加载中、地址为空、加载失败都显示 resId, 内存与磁盘缓存
	 */
	public static DisplayImageOptions getDisplayImageOptions4Icon(int resId) {
		return getDisplayImageOptions(resId, true);
	}

	/**
	 * 大图(截图、轮播图): 同上, 但不进内存缓存, 省内存
	 */
	public static DisplayImageOptions getDisplayImageOptions4BigImage(int resId) {
		return getDisplayImageOptions(resId, false);
	}

	private static DisplayImageOptions getDisplayImageOptions(int resId, boolean cacheInMemory) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 清除内存和磁盘里的图片缓存
	 */
	public static void clearImageCache() {
		ImageLoader imageLoader = getImageLoader();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}
}
