/*
 * Static path to lxAppMarket/home.txt on external storage, computed once when the class loads.
 */
package com.seldato.app.entity;

import android.os.Environment;

import java.io.File;

/**
 * * @功能描述 :文件目录类
 * 
 */
public class FilePath {
	public static String hone = Environment.getExternalStorageDirectory()
			+ File.separator + "lxAppMarket" + File.separator + "home.txt";

}
