package com.obletro.object.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadHelper {
	
	private URL url = null;
	
	/**
	 * 根据url，获取字符串内容
	 * @param urlStr  请求的url
	 * @return 只有一行的字符串
	 */
	public String downLoad(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while( (line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (null != buffer) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 根据url，下载文件
	 * @param urlStr 请求路径
	 * @param fileName 生成的文件名
	 * @return -1（下载失败），1（文件已存在），0（下载成功）
	 */
	public int downFile(String urlStr, String path, String fileName) {
		int status = -1;
		FileUtils fileUtils = new FileUtils();
		if (fileUtils.isFileExist(path + fileName)) {
			status = 1;
		} else {
			// A null stream means the URL or connection failed, which leaves the status at -1.
			InputStream input = getInputStream(urlStr);
			if (null != input) {
				// Written under a temporary name of this thread's own, so that an interrupted download
				// is not taken as a finished file and two downloads of one file do not meet.
				File saveFile = fileUtils.saveFile(path, fileName + "." + Thread.currentThread().getId() + ".tmp", input);
				if(null != saveFile){
					if(null != input){
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (saveFile.renameTo(new File(saveFile.getParent(), fileName))) {
						status = 0;
					}
				}
			}
		}
		
		return status;
	}
	
	/**
	 * 根据url下载一个输入流
	 * @param urlStr
	 * @return
	 */
	public InputStream getInputStream(String urlStr) {
		InputStream inStream = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			inStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inStream;
	}
}
