/*
 * Reads and writes fields of the current user in shared preferences through SharedPrefUtils,
 * always using the application context of the ChildrenZoneAppliction singleton, so that singleton
 * must exist before any call. Each getter returns null when its key was never stored. The key
 * constants come from SharedPrefUtils, so renaming one there changes which stored value these
 * methods see.
 */
package com.obletro.object.util;

import com.obletro.object.base.ChildrenZoneAppliction;

/**
 * 保存UserId等值
 */
public class CommonDataUtils {
    public static String getCurrentUserId(){
        // Returns null until updateCurrentUserId or another writer has stored this key.
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERID);
    }

    public static String getTokenId(){
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.TOKENID);
    }

    public static String getGroupId(){
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.GROUPID);
    }

    /**
     * Goes through updateString, which uses apply: a getter called right after sees the new value,
     * while the disk write finishes in the background.
     */
    public static void updateCurrentUserId(String userid){
        SharedPrefUtils.updateString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERID, userid);
    }

    public static void updateCurrentUserAvatar(String url){
        SharedPrefUtils.updateString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERAVATAR, url);

    }
    public static String getCurrentUserAvatar(){
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERAVATAR);
    }

    public static String getCurrentUserName(){
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERNAME);
    }
    public static String getCurrentUserAge(){
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERAGE);
    }
    public static String getCurrentUserHeight(){
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERHEIGHT);
    }
    public static String getCurrentUserSex() {
        return SharedPrefUtils.getString(ChildrenZoneAppliction.getInstance().getApplicationContext(), SharedPrefUtils.CURRENT_USERSEX);
    }
}
