/*
 * Offers small string helpers: picking the characters at odd indices, reversing a string, and
 * checking a whole string against a regex.
 */
package com.seldato.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private static final String tag = StringUtil.class.getSimpleName();

    /**
     * Collects the characters at indices 1, 3, 5 and so on: "abcdef" gives "bdf" and "abcde" gives
     * "bd". A null input is caught and returns null.
     */
    public static String getEvenStr(String str) {
        String evenStr = null;
        try {
            evenStr = new String();
            int temp = str.length();
            if (temp % 2 == 0) {
                for (int i = 1; i <= temp - 1; i += 2) {
                    evenStr += str.charAt(i);
                }
            } else {
                for (int i = 1; i <= temp - 2; i += 2) {
                    evenStr += str.charAt(i);
                }
            }

        } catch (Exception e) {
            LogUtil.e(tag, e);
            evenStr = null;
        }
        return evenStr;
    }

    /**
     * Builds the reverse one character at a time, so "abc" gives "cba". A null input returns null.
     */
    public static String getInvertedStr(String str) {
        String evenStr = null;
        try {
            evenStr = new String();
            int temp = str.length();
            for (int i = 0; i < temp; i++) {
                evenStr += str.charAt(temp - 1 - i);
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
            evenStr = null;
        }
        return evenStr;
    }

    /**
     * matches() requires the whole input to fit, so "[0-9]+" accepts "123" but not "a123". The
     * pattern is compiled on every call, and an invalid regex throws to the caller.
     */
    public static boolean validInput(String inputData, String regStr) {
        Pattern nicknameP = Pattern.compile(regStr);
        Matcher nicknameM = nicknameP.matcher(inputData);
        return nicknameM.matches();
    }

}
