/*
 * Resolves the avatar file on external storage and decodes an image URI into a Bitmap, returning
 * null instead of throwing when that fails.
 */
package com.seldato.app.headerimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.seldato.app.util.LogUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 头像图片：本地头像文件的位置与读取
 */
public class Downloadimg {
	private static final String tag = Downloadimg.class.getSimpleName();

	/**
	 * 头像文件（拍照与裁剪都写到这里），位于外部存储，相机与图库程序才能写入；目录不存在时创建
	 */
	public static File getHeaderPath(Context context) {
		// The directory is created on each call if it is missing; the returned file itself may not
		// exist yet.
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "lxAppMarket");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "header.jpg");
	}

	/**
	 * 读取uri所指的图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			// A file URI pointing at a missing file returns null quietly, without logging; other
			// URIs go straight to the content resolver.
			if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
				return null;
			}
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode; the stream is closed in finally
			// either way.
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtil.e(tag, e);
			bitmap = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
		return bitmap;
	}
}
