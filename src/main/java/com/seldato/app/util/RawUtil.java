/*
 * Reads raw resources by name as UTF-8 text and pulls single settings out of the JSON resource
 * f_config. read resolves the name to a raw resource id at run time and decodes the bytes with
 * StreamUtil. Each getter re-reads and re-parses the whole resource, then extracts one key with
 * JsonUtil.paresJSON. Read or parse failures are logged and leave the getters returning "".
 */
package com.seldato.app.util;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

public class RawUtil {

    private final static String tag = RawUtil.class.getSimpleName();

    /**
     * getIdentifier returns 0 for an unknown name, which makes openRawResource throw, so a missing
     * resource yields "". If reading fails inside StreamUtil, the result is null instead.
     */
    public static String read(String fileName, Context context) {
        InputStream inputStream;
        byte[] data;
        String dataStr = "";
        try {
            int resId = context.getApplicationContext().getResources()
                    .getIdentifier(fileName, "raw", context.getPackageName());
            inputStream = context.getResources().openRawResource(resId);
            StreamUtil streamUtil = new StreamUtil();
            data = streamUtil.readInputStream(inputStream);
            dataStr = streamUtil.byteToString(data);
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return dataStr;
    }

    /**
     * Parses f_config afresh on every call, with no caching. A missing file or invalid JSON gives
     * ""; the three getters below follow the same pattern for their own keys.
     */
    public static String getChannelId(Context context) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject(read("f_config", context));
            result = JsonUtil.paresJSON(resultJson, "channelId");
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return result;
    }

    public static String getBaidu_appKey(Context context) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject(read("f_config", context));
            result = JsonUtil.paresJSON(resultJson, "baidu_appKey");
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return result;
    }

    public static String getBaidu_appChannel(Context context) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject(read("f_config", context));
            result = JsonUtil.paresJSON(resultJson, "baidu_appChannel");
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return result;
    }

    public static String getShareUrl(Context context) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject(read("f_config", context));
            result = JsonUtil.paresJSON(resultJson, "shareUrl");
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return result;
    }

}
