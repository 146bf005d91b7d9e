/*
 * A File filter for listFiles. A directory whose list() returns null, as it does on an I/O error,
 * is rejected the same way as an empty one.
 */
package com.obletro.object.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 只列出可读不为空的目录
 * 
 * 
 */
public class ScanMusicFilterFile implements FileFilter {
	  @Override
	  public boolean accept(File pathname) {  
	   return pathname.isDirectory() && pathname.canRead()
	     && pathname.list() != null && pathname.list().length > 0;  
	  }
}
