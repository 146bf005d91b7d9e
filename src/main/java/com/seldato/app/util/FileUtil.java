/*
 * Reads and writes small text files, either at a full path on external storage or in the app's
 * private files directory. The write methods hand their work to a new thread or to the
 * single-thread writeExecutor, which then calls a synchronized static method. All three
 * synchronized writers share the class lock, so they never run at the same time. writeString and
 * writeFile encrypt non-empty text with Encryption before saving, and readString and readFile
 * decrypt and trim what they read, so each pair must be used together. writeStringToEnd stores
 * plain text.
 */
package com.seldato.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * 描述：文件操作公共类
 */
public class FileUtil {
	private static final String tag = FileUtil.class.getSimpleName();
	/**
	 * A single worker thread runs writeString tasks one at a time, in the order they were
	 * submitted.
	 */
	private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

	/**
	 * 
	 * 方法描述：判断存储卡是否可用
	 * 
	 */
	private static boolean sdcardAvailable() {
		boolean isAvailable = false;
		try {
			// Only the mounted state counts as available; otherwise every external-storage method
			// here skips its work.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				isAvailable = true;
			} else {
				LogUtil.i(tag, "SDCard无法正常使用...");
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return isAvailable;
	}

	/**
	 * 
	 * 方法描述：初始化文件夹、文件路径
	 * 
	 * @param fileName
	 *            文件名称
	 */
	private static boolean init(String fileName) {
		try {
			// Keeps everything up to and including the last slash: "/sdcard/app/data.txt" gives
			// the directory "/sdcard/app/", which is created together with any missing parents.
			String filePath = fileName.substring(0, fileName.lastIndexOf("/") + 1);
			File fileDir = new File(filePath);
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				fileDir.mkdirs();
			}
			File file = new File(fileName);
			// Creates an empty file if none exists, which lets readString open a file that was
			// never written instead of failing.
			if (!file.exists() && !file.isFile()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return false;
	}

	/**
	 * 
	 * 方法描述：写入文件（每次写入在尾部添加）
	 * 
	 * @param content
	 *            写入内容
	 * @param fileName
	 *            文件名称
	 */
	public static void writeStringToEnd(final String content, final String fileName) {
		// Each call starts its own thread. The lock in writeStringToEndSynchronized keeps each
		// append whole, but the order of appends from several calls is not fixed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writeStringToEndSynchronized(content, fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 
	 * 方法描述：写入文件（每次写入在尾部添加）
	 * 
	 * @param content
	 *            写入内容
	 * @param fileName
	 *            文件名称
	 */
	synchronized private static void writeStringToEndSynchronized(String content, String fileName) {
		try {
			content = content == null ? "" : content;
			if (sdcardAvailable()) {
				init(fileName);
				FileWriter writer = new FileWriter(new File(fileName), true);
				// Each entry is followed by two CRLF pairs, so appended entries are separated by a
				// blank line; this text is not encrypted.
				writer.write(content + "\r\n\r\n");
				writer.flush();
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 方法描述：写入文件(都是每次重新写入文件，即每次都清空文件内容)
	 * 
	 * @param content
	 *            写入内容
	 * @param fileName
	 *            文件名称
	 */
	public static void writeString(final String content, final String fileName) {
		writeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					writeStringSynchronized(content, fileName);
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
	}

	/**
	 * 
	 * 方法描述：写入文件(都是每次重新写入文件，即每次都清空文件内容)
	 * 
	 * @param content
	 *            写入内容
	 * @param fileName
	 *            文件名称
	 */
	synchronized private static void writeStringSynchronized(String content, String fileName) {
		try {
			content = content == null ? "" : content;
			if (sdcardAvailable()) {
				init(fileName);
				// Opening with append set to false truncates the file before the text is
				// encrypted. An empty string therefore leaves an empty file, and so does an
				// exception during encryption.
				FileWriter writer = new FileWriter(new File(fileName), false);
				content = (content == null || "".equals(content)) ? content : Encryption.encrypt(content, Encryption.getRealkey("YOUR_ENCRYPTION_KEY"));
				writer.write(content);
				writer.flush();
				writer.close();
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	/**
	 * 
	 * 方法描述：读取指定目录文件
	 * 
	 * @param fileName
	 *            文件名称
	 */
	public static String readString(String fileName) {
		// Returned as null when storage is not mounted or reading fails before the buffer is
		// built; an empty file gives "".
		String content = null;
		BufferedReader reader = null;
		try {
			if (sdcardAvailable()) {
				init(fileName);
				// Lines are joined without their line breaks, so the stored ciphertext is
				// decrypted as one continuous string.
				reader = new BufferedReader(new FileReader(new File(fileName)));
				StringBuffer buffer = new StringBuffer();
				String len = null;
				while ((len = reader.readLine()) != null) {
					buffer.append(len);
				}
				
				content=buffer.toString();
				if(content!=null&&!content.equals("")){
					content= Encryption.decrypt(content, Encryption.getRealkey("YOUR_ENCRYPTION_KEY"));
					content=content.trim();
				}
				
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		}
		return content;
	}

	/**
	 * 
	 * 方法描述：判断文件是否存在
	 * 
	 */
	public static boolean exists(String fileName) {
		boolean isExistsFile = false;
		try {
			File file = new File(fileName);
			// Directories return false; only an existing regular file counts.
			if (file.exists() && file.isFile()) {
				isExistsFile = true;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return isExistsFile;
	}

	/**
	 * 
	 * 方法描述：将下载的文件的_temp文件处理
	 * 
	 */
	@SuppressWarnings("unused")
	private static String rename(String filePath) {
		try {
			File obj = new File(filePath);
			if (obj.exists() && obj.isFile()) {
				LogUtil.i(tag, "修改前文件名称是：" + obj.getName());
				// 修改部分
				String newPath = filePath.replace("_temp", "");
				LogUtil.i(tag, "newPath=" + newPath);
				File newFile = new File(newPath);
				LogUtil.i(tag, "修改后文件名称是：" + newFile.getName());
				if (obj.renameTo(newFile)) {
					LogUtil.i(tag, "修改成功!");
					return newFile.getPath();
				} else {
					LogUtil.i(tag, "修改失败!");
				}
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return null;
	}

	/**
	 * writeFile:(文件写入操作)
	 * 
	 */
	public static void writeFile(final String fileName, final String writestr, final Context context) {
		try {
			// This thread only calls the four-argument writeFile, which starts a second thread to
			// do the write; MODE_PRIVATE replaces the file's contents.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						writeFile(fileName, writestr, context, Context.MODE_PRIVATE);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * writeFile:(文件写入操作-更新文件信息操作)
	 * 
	 */
	public static void writeFile(final String fileName, final String writestr, final Context context, final int mode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writeFileSynchronized(fileName, writestr, context, mode);
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		}).start();
	}

	synchronized private static void writeFileSynchronized(String fileName, String writestr, Context context, int mode) {
		try {
			// Null and empty strings skip encryption. The result goes to the app's private file,
			// and mode decides whether it replaces the contents or appends to them.
			writestr = (writestr == null || "".equals(writestr)) ? writestr : Encryption.encrypt(writestr, Encryption.getRealkey("YOUR_ENCRYPTION_KEY"));
			FileOutputStream fout = context.openFileOutput(fileName, mode);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	/**
	 * readFile:(文件读取操作)
	 * 
	 */
	public static String readFile(String fileName, Context context) {
		String res = "";
		FileInputStream fin = null;

		try {
			String filePath = context.getFilesDir().getPath();
			LogUtil.i(tag, "filePath=" + filePath);
			File file = new File(filePath + File.separator + fileName);
			// The existence check uses the same directory that openFileInput reads from, so a
			// missing file returns "" without opening a stream.
			if (file.exists() && file.isFile()) {
				fin = context.openFileInput(fileName);
				// The whole file is read into one buffer sized by available() and decoded as UTF-8
				// before decryption.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				if(res!=null&&!res.equals("")){
					res= Encryption.decrypt(res, Encryption.getRealkey("YOUR_ENCRYPTION_KEY"));
					res=res.trim();
				}
				fin.close();
			} else {
				LogUtil.i(tag, "不存在该文件!");
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
			// Any failure, including a decryption error, gives "" and never null.
			res = "";
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		}
		return res;
	}
}
