/*
 * Writes streamed data into directories under the external storage root, which is captured once
 * when a FileUtils is built. saveFile first makes the directory with createFile and then copies
 * the input into a new file in 4 KB chunks. It closes its own output but leaves the input stream
 * open for the caller to close.
 */
package com.obletro.object.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	
    private String SDPATH;
    
    /**
     * Copy buffer size in bytes, 4 * 1024 = 4096.
     */
    private int FILESIZE = 4 * 1024;
    
    public FileUtils() {
    	//得到当前外部存储设备的目录( /SDCARD )
    	SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public String getSDPAHT(){
    	return SDPATH;
    }
    
    /**
     * 在SD卡上创建目录
     * @param dirName
     * @return
     */
	public File createFile(String dirName) {
		File dir = new File(SDPATH, dirName);
		// mkdir makes only the last path level and its result is ignored, so an existing directory
		// is simply reused.
		dir.mkdir();
		return dir;
	}
	
	/**
	 * 判断文件是否存在
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName){
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
    
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
    public File saveFile(String dirName, String fileName, InputStream input) {
    	// The result is null when the canonical path fails, or when opening or writing the file
    	// fails.
    	File file = null;
    	OutputStream output = null;
		File dir = createFile(dirName);
		try {
			// The canonical path resolves any ".." in dirName, and getCanonicalPath can throw
			// IOException, which lands in the catch below.
			file = new File(dir.getCanonicalPath(), fileName);
            output = new FileOutputStream(file);
            
            byte buffer [] = new byte[FILESIZE];
            
            int len;
            // read returns -1 at end of stream and may fill less than the buffer, so only len
            // bytes are written; for example, 5000 bytes arrive as 4096 and then 904.
            while((len = input.read(buffer)) != -1){
            	output.write(buffer, 0, len);
            }
            output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			// output stays null when the FileOutputStream could not be opened, so there is nothing
			// to close then.
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
    }
}
