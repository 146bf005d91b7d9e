/*
 * Application class that sets up process-wide state on start. That state is a static self
 * reference, a private preferences file, a cache directory, the image loader, FinalDb, a play list
 * built from stored MusicModle rows, ShareSDK, and a language flag read from preferences. Screens
 * reach it through getInstance, which returns null until onCreate has run.
 */
package com.obletro.object.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;

import com.lantenia.app.R;
import com.obletro.object.db.FinalDb;
import com.obletro.object.model.MusicModle;
import com.obletro.object.util.LogUtils;
import com.obletro.object.util.SharedPrefUtils;
import com.seldato.app.MyApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChildrenZoneAppliction extends MyApplication {

	private static ChildrenZoneAppliction instance;

	public static Context applicationContext;

	public SharedPreferences mPrefs;

	private String cacheDirPath;

	public FinalDb finalDb;

	public ImageLoader imageLoaderInstance;

	private DisplayImageOptions options;

	private List<MusicModle> list;

	private Boolean yuyan;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned first so getInstance and applicationContext work for the
		// helpers called later in this method.
		applicationContext = this;
		instance = this;
		mPrefs = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
		// 创建缓存路径
		initCacheDirPath();

		// imageloder初始化
		initImageLoader();
		options = getDisplayImageOptions();

		list = new ArrayList<MusicModle>();

		// Rows are fetched with a null condition; only those whose isPalyList is true go into the
		// shared list.
		List<MusicModle> musicModles = getFinalDb().findAllByWhere(
				MusicModle.class, null);

		if (musicModles != null && musicModles.size() > 0) {
			for (int i = 0; i < musicModles.size(); i++) {
				MusicModle musicModle = musicModles.get(i);
				if (musicModle.isPalyList()) {
					list.add(musicModle);
				}
			}

		}
		LogUtils.e(String.valueOf(musicModles));

		ShareSDK.initSDK(this);
		
		// Runs last so yuyan is non-null before any activity, fragment or adapter unboxes it.
		getYuYan();
	}

	public void getYuYan() {
		String src = SharedPrefUtils.getString(this, "YUYAN");
		// Only the exact string "true" sets the flag; a missing value or anything else gives
		// false.
		if ("true".equals(src)) {
			yuyan = true;
		} else {
			yuyan = false;
		}
	}

	public static synchronized ChildrenZoneAppliction getInstance() {
		return instance;
	}

	public void initImageLoader() {
		// Memory decodes go up to 480x800, on 5 threads at priority 3 (NORM_PRIORITY 5 minus 2).
		// The LRU memory cache holds 2 MiB (2,097,152 bytes), and the disk cache 50 MiB or 100
		// files named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(3 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100) // 缓存一百张图片
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs() // Remove for release app
				.build();
		imageLoaderInstance = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this must run before any image is displayed.
		imageLoaderInstance.init(config);
	}

	public DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			// RGB_565 stores 2 bytes per pixel, so a 480x800 bitmap takes 768,000 bytes instead of
			// 1,536,000 with ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.video_default_icon)
					.showImageForEmptyUri(R.drawable.video_default_icon)
					.showImageOnFail(R.drawable.video_default_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options;
	}

	public FinalDb getFinalDb() {
		if (finalDb == null) {
			finalDb = FinalDb.create(this, true);
		}
		return finalDb;
	}

	public String getCacheDirPath() {
		return cacheDirPath;
	}

	private void initCacheDirPath() {
		File tmp = null;
		// With external storage mounted, the cache lives in a folder under its root, otherwise in
		// the app's internal cache directory; mkdir creates only that last folder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			tmp = new File(Environment.getExternalStorageDirectory()
					+ LOCALPATH);
			if (!tmp.exists()) {
				tmp.mkdir();
			}
		} else {
			tmp = getApplicationContext().getCacheDir();
		}
		cacheDirPath = tmp.getAbsolutePath();
	}

	/**
	 * An instance field is initialized at construction, so this is already set when onCreate calls
	 * initCacheDirPath.
	 */
	private final String LOCALPATH = "/ElinkApp";

	public List<MusicModle> getList() {
		return list;
	}

	public void setList(List<MusicModle> list) {
		this.list = list;
	}

	public void setYuyan(Boolean yuyan) {
		this.yuyan = yuyan;
	}
	
	public Boolean getYuyan() {
		return yuyan;
	}
}
