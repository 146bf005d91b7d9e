/*
 * Collects device, SIM, network and screen facts as short strings. Most getters wrap a single
 * TelephonyManager, WifiManager, ConnectivityManager, Build or PackageManager read in a try block
 * that logs any error and returns a fallback; the fallback is "", "0", "2" or null depending on
 * the method. getUname and getMobile build MD5 digests from the model, MAC address and IMEI
 * getters, so their values depend on what those getters return on a given device. The network
 * getters encode the connection class with the NETWORK_CLASS constants, and the screen getters
 * read the default display's metrics through an Activity.
 */
package com.seldato.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;

public class PhoneInfoUtil {

    private final static String tag = PhoneInfoUtil.class.getSimpleName();

    /**
     * String codes returned by getNet: "0" for no connection or an unrecognized type, "1" for 2G,
     * "2" for 3G, "3" for 4G (LTE only) and "4" for Wi-Fi.
     */
    public final static String NETWORK_CLASS_UNKNOWN = "0";

    public final static String NETWORK_CLASS_2_G = "1";

    public final static String NETWORK_CLASS_3_G = "2";

    public final static String NETWORK_CLASS_4_G = "3";

    public final static String NETWORK_CLASS_WIFI = "4";

    /**
     * Maps the SIM operator code (MCC plus MNC) to "1" for 46000 or 46002, "2" for 46001 and "3"
     * for 46003. Any other code, an empty code or a failed read gives "0".
     */
    public static String getOper(Context context) {
        String mOperator = "0";
        try {
            TelephonyManager iPhoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String iNumeric = iPhoneManager.getSimOperator();
            if (iNumeric.length() > 0) {
                if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
                    // 中国移动
                    mOperator = "1";
                } else if (iNumeric.equals("46001")) {
                    // 中国联通
                    mOperator = "2";
                } else if (iNumeric.equals("46003")) {
                    // 中国电信
                    mOperator = "3";
                } else {
                    mOperator = "0";
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return mOperator;
    }

    /**
     * Returns the line number the SIM reports, with null turned into "". Failures also leave "".
     */
    public static String getPhone(Context context) {
        String phone = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phone = tm.getLine1Number();
            if (phone == null) {
                phone = "";
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return phone;
    }

    /**
     * Hashes model + MAC + IMEI joined with no separator. A null MAC or IMEI is concatenated as
     * the text "null", so the digest still comes out.
     */
    public static String getUname(Context context) {
        String uname = "";
        try {
            String unameTemp = PhoneInfoUtil.getPhoneType()
                    + PhoneInfoUtil.getMacAddress(context)
                    + PhoneInfoUtil.getImei(context);
            uname = EncoderUtil.encodeByMD5(unameTemp);
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return uname;
    }

    public static String getPhoneType() {
        String phoneType = "";
        try {
            phoneType = android.os.Build.MODEL;
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return phoneType;
    }

    public static String getVersionSDK() {
        String android = "";
        try {
            android = Build.VERSION.RELEASE;
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return android;
    }

    /**
     * Returns "1" only when the SIM state equals SIM_STATE_READY. Every other state, and any
     * exception, gives "2". The initial SIM_STATE value is overwritten before it is compared.
     */
    public static String getSimStatus(Context context) {
        try {
            int SIM_STATE = TelephonyManager.SIM_STATE_READY;
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            SIM_STATE = tm.getSimState();
            if (TelephonyManager.SIM_STATE_READY == SIM_STATE) {
                return "1";
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return "2";
    }

    /**
     * Returns whatever WifiInfo reports, which may be null; it returns "" only if the lookup
     * throws.
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return mac;
    }

    /**
     * Returns getDeviceId() as it comes; it returns "" only when the call throws.
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return imei;
    }

    /**
     * Unlike getUname, this leaves out the model and puts an underscore between MAC and IMEI, so
     * the two digests are built from different input strings.
     */
    public static String getMobile(Context context) {
        String mobile = "";
        try {
            String mobileTemp = PhoneInfoUtil.getMacAddress(context) + "_"
                    + PhoneInfoUtil.getImei(context);
            mobile = EncoderUtil.encodeByMD5(mobileTemp);
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return mobile;
    }

    /**
     * Returns one of the NETWORK_CLASS codes. The mobile network is checked first, so while it is
     * connected or connecting it is classified by radio subtype even if Wi-Fi is also up. Wi-Fi
     * gives "4" only when mobile is neither. An exception before any assignment leaves "0".
     */
    public static String getNet(Context context) {
        String netWork = "0";
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State gprs = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wifi = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();

            if (gprs == NetworkInfo.State.CONNECTED
                    || gprs == NetworkInfo.State.CONNECTING) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // The subtype is read from the active network, not from the mobile entry tested
                // above.
                int subType = info.getSubtype();

                // Groups radio types by generation, for example EDGE gives "1", HSPA gives "2" and
                // LTE gives "3". Any type not listed here falls to "0".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netWork = NETWORK_CLASS_2_G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netWork = NETWORK_CLASS_3_G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netWork = NETWORK_CLASS_4_G;
                        break;
                    default:
                        netWork = NETWORK_CLASS_UNKNOWN;
                }
            } else if (wifi == NetworkInfo.State.CONNECTED
                    || wifi == NetworkInfo.State.CONNECTING) {
                netWork = NETWORK_CLASS_WIFI;
            } else {
                netWork = NETWORK_CLASS_UNKNOWN;
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return netWork;
    }

    /**
     * Applies the same connected-or-connecting test as getNet but does no classification. Unlike
     * getNet it has no try block, so any exception reaches the caller.
     */
    public static boolean checkNetworkState(Context context) {
        boolean flag = false;
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State gprs = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();

        if (gprs == NetworkInfo.State.CONNECTED
                || gprs == NetworkInfo.State.CONNECTING) {
            flag = true;
        } else if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Formats the pixel size as width*height; a 1080 by 1920 metric gives "1080*1920".
     */
    public static String getDisplay(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int nowWidth = dm.widthPixels;
        int nowHeigth = dm.heightPixels;

        return nowWidth + "*" + nowHeigth;
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int nowWidth = dm.widthPixels;
        return nowWidth;
    }

    public static int getDisplayHeigth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int nowHeigth = dm.heightPixels;
        return nowHeigth;
    }

    /**
     * Unlike the other telephony getters, this starts from null, so a failed call returns null
     * rather than "".
     */
    public static String getImsi(Context context) {
        String imsi = null;
        try {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telManager.getSubscriberId();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
        return imsi;
    }

    /**
     * Joins the labels of non-system apps with commas, so labels A and B give "A,B". Any failure
     * returns "" rather than a partial list.
     */
    public static String getApplist(Context context) {
        String name = "";
        try {
            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);

                // 过滤掉系统自带软件
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    name = name
                            + ","
                            + packageInfo.applicationInfo.loadLabel(
                            context.getPackageManager()).toString();
                }
            }
            LogUtil.i(tag, "name1=" + name);
            // Each label is added with a leading comma, so the string starts as ",A,B" and the
            // first character is cut. An empty result stays "".
            if (name.length() > 0)
                name = name.substring(1);
            LogUtil.i(tag, "name2=" + name);
        } catch (Exception e) {
            LogUtil.e(tag, e);
            name = "";
        }
        return name;
    }

}
