package com.obletro.object.widget;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract only to block instantiation. Every member is static.
 */
public abstract class DataTools {
    /**
     * Quotient of division, auto plus one.
     * <p/>
     * if a / b have remainder, quotient add one.
     *
     * @param dividend
     * @param divisor
     * @return
     */
    public static int bigQuotient(int dividend, int divisor) {
        // Ceiling division for a non-negative dividend and positive divisor. For example, 7,3
        // gives 3 and 6,3 gives 2. A divisor of 0 throws ArithmeticException.
        int quotient = dividend / divisor;
        int remainder = dividend % divisor;
        if (remainder != 0) {
            quotient++;
        }
        return quotient;
    }

    /**
     * 四舍五入方法
     *
     * @param value        需要四舍五入的数值
     * @param newScale     保留的小数位数
     * @param roundingMode ROUND_UP           远离零方向舍入
     *                     ROUND_DOWN         向零方向舍入(截尾)
     *                     ROUND_CEILING      如果结果是正数，1入；如果是负数，1舍
     *                     ROUND_FLOOR        如果结果是正数，1舍；如果是负数，1入
     *                     ROUND_HALF_UP      四舍五入
     *                     ROUND_HALF_DOWN    五舍六入
     *                     ROUND_HALF_EVEN    银行家舍入
     *                     ROUND_UNNECESSARY  断言请求操作具有精确的结果，因此不需要舍入
     * @return 返回指定的数值
     */
    public static double round(double value, int newScale, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value. So 2.675 rounded HALF_UP to 2
        // places gives 2.67, because the stored value is slightly below 2.675.
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(newScale, roundingMode).doubleValue();
    }

    /**
     * 利用正则表达式判断字符串是否是数字
     *
     * @return true: is a string of numbers
     */
    public static boolean isNumeric(String str) {
        // matches() requires the whole string to be digits. "*" also accepts the empty string, so
        // "" returns true. Signs and decimal points return false, and null throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static int parseInt(String data, int radix, int defValue) {
        int retValue;
        try {
            // Null, empty, out-of-range or badly formed input, and an invalid radix, all yield
            // defValue.
            retValue = Integer.parseInt(data, radix);
        } catch (NumberFormatException e) {
            retValue = defValue;
        }

        return retValue;
    }

    /**
     * 转换字符串成为float类型,当转换异常时返回defValue
     *
     * @param data
     * @return
     */
    public static float parseFloat(String data, float defValue) {
        float retValue;
        try {
            retValue = Float.parseFloat(data);
        } catch (NumberFormatException e) {
            retValue = defValue;
        }
        return retValue;
    }

    /**
     * 转换字符串成为Double类型,当转换异常时返回defValue
     *
     * @param data
     * @return
     */
    public static double parseDouble(String data, double defValue) {
        double retValue;
        try {
            retValue = Double.parseDouble(data);
        } catch (NumberFormatException e) {
            retValue = defValue;
        }
        return retValue;
    }

    /**
     * 保留Float数据的小数点位数
     * <p/>
     * Math.round(float) 的返回值是 Int 型，这样在计算过程中精度就会丢失。
     * <p/>
     * <pre>
     * float cur1 = 1.1998f;
     * float cur2 = 4.8876f;
     * Log.i(TAG, "float:" + (int)cur1 + "-->cur:" + keepDecimal(cur1, 1));
     * Log.i(TAG, "float:" + (int)cur2 + "-->cur:" + keepDecimal(cur2, 1));
     * I/ActivityHealthUser( 2212): float:1-->cur:1.2
     * I/ActivityHealthUser( 2212): float:4-->cur:4.9
     * </pre>
     *
     * @param value
     * @param bit   小数点保留的位数
     * @return
     */
    public static float keepDecimal(float value, int bit) {
        float keepDecimal;
        // bit 0 truncates toward zero rather than rounding, so 1.9f gives 1.
        float tBit = bit == 0 ? 0 : (float) Math.pow(10, bit);
        if (tBit == 0) {
            keepDecimal = (int) value;
        } else {
            // Example: 4.8876f with bit 1 becomes 48.876, rounds to 49, then gives 4.9. value *
            // 10^bit must fit in an int, or Math.round saturates.
            keepDecimal = Math.round(value * tBit) / tBit;
        }
        return keepDecimal;
    }

    /**
     * 保留double数据的小数点位数
     *
     * @param value
     * @param bit   小数点保留的位数
     * @return
     */
    public static double keepDecimal(double value, int bit) {
        BigDecimal b = new BigDecimal(value);
        // Rounds the exact binary value of the double HALF_UP to bit decimal places.
        double keepDecimal = b.setScale(bit, BigDecimal.ROUND_HALF_UP).doubleValue();
        return keepDecimal;
    }

    /**
     * 清除原有字符串的所有的非数字字符。
     * <p/>
     * [^0-9.] : 表示不匹配 0-9 和 .的表达式
     *
     * @param data
     * @return
     */
    public static String getNumFromString(String data) {
        String regEx = "[^0-9.]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(data);
        // Keeps only digits and dots. A minus sign is lost ("-1.5kg" gives "1.5"), and repeated
        // dots stay ("1.2.3").
        String newData = matcher.replaceAll("").trim();
        return newData;
    }

    /**
     * URLEncoder静态方法可以完成指定的URLEncoder编码转换。
     */
    public static String strToUTF_8(String original) {
        String utf_8 = null;
        try {
            // Form encoding: a space becomes "+". The result is null only if UTF-8 is reported as
            // unsupported.
            utf_8 = URLEncoder.encode(original, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf_8;
    }
}
