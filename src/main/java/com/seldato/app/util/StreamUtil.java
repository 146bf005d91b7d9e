/*
 * Reads a whole InputStream into a byte array and decodes bytes as UTF-8 text, and both methods
 * return null instead of throwing on failure.
 */
package com.seldato.app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtil {

    private static final String tag = StreamUtil.class.getSimpleName();

    /**
     * 获取文件流
     */
    public byte[] readInputStream(InputStream inputStream) throws Exception {
        byte[] datas = null;
        try {
            // Copies in 1024-byte chunks until read returns -1, then closes the caller's stream,
            // so callers must not reuse it afterwards. Despite the throws clause, errors are
            // logged and return null.
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inputStream.close();
            datas = outStream.toByteArray();
        } catch (Exception e) {
            LogUtil.e(tag, e);
            datas = null;
        }
        return datas;
    }

    public String byteToString(byte[] data) {
        String dataStr = null;
        try {
            dataStr = new String(data, "UTF-8");
        } catch (Exception e) {
            LogUtil.e(tag, e);
            dataStr = null;
        }
        return dataStr;
    }

}
