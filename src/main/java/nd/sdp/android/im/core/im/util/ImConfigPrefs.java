/*
 * Stores and reads string and long settings in a private SharedPreferences file kept per current
 * user. Every call looks the file up again through getPreferences. An empty or null key is
 * ignored: saves do nothing, getString returns "", getLong returns 0 and getLongWithDefault
 * returns def. Saves use commit, which writes synchronously on the calling thread.
 */
package nd.sdp.android.im.core.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import nd.sdp.android.im.core.SdkContext;

/**
 * SharedPreferences的操作wrapper
 */
public class ImConfigPrefs {

    public static void saveString(String key,String value){
        if (!TextUtils.isEmpty(key)) {
            getPreferences().edit().putString(key, value).commit();
        }
    }

    public static void saveLong(String key,long value){
        if (!TextUtils.isEmpty(key)) {
            getPreferences().edit().putLong(key, value).commit();
        }
    }

    public static String getString(String key){
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getPreferences().getString(key, "");
    }

    public static long getLong(String key){
        if (!TextUtils.isEmpty(key)){
            return getPreferences().getLong(key, 0);
        }
        return 0;
    }

    public static long getLongWithDefault(String key, long def){
        if (!TextUtils.isEmpty(key)){
            return getPreferences().getLong(key, def);
        }
        return def;
    }

    /**
     * 获取Preferences的实例
     * @return
     */
    private static SharedPreferences getPreferences(){

        String uri = SdkContext.getUidString();
        // The file name is "im_sdk_config_" plus the current uid string, read on every call, so
        // after a user switch the next call already uses that user's file.
        SharedPreferences preferences = SdkContext.getAppContext().getSharedPreferences("im_sdk_config_"+uri, Context.MODE_PRIVATE);
        return preferences;
    }
}
