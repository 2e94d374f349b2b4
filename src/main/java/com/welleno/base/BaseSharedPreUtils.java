/*
 * Static wrapper around one SharedPreferences file named by BaseConstant.SHARE_MENU, opened lazily
 * and cached. Every read and write calls checkPreferences first, so callers never have to call
 * init, though init may run earlier with any context. The typed put methods box their value and
 * pass it to putValue, which picks the editor method by runtime type and commits synchronously.
 */
package com.welleno.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences数据存储工具类
 *  Boolean getBoolean(String key, boolean defValue)
 *  float getFloat(String key, float defValue)
 *  int getInt(String key, int defValue)
 *  long getLong(String key, long defValue)
 *  String getString(String key, String defValue)
 */
public class BaseSharedPreUtils {
    /**
     * Cached once; later init calls ignore their context argument.
     */
    private static SharedPreferences preferences;

    /**
     * 确保SharedPreferences已初始化
     */
    private static synchronized void checkPreferences() {
        // Uses the application as context, so it relies on BaseApplication.onCreate having run;
        // getInstance throws otherwise.
        BaseSharedPreUtils.init(BaseApplication.getInstance());
    }

    /**
     * 获取SharedPreferences对象
     * @param context
     * @return
     */
    public static  synchronized SharedPreferences init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    BaseConstant.SHARE_MENU, Context.MODE_PRIVATE);
        }
        return preferences;
    }


    /**
     * 添加元素
     * @param key
     * @param value
     */
    public static void putValue(String key, Object value) {
        checkPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // The branch follows the runtime type. A boxed Double or any other non-String object
        // reaches the last branch and throws ClassCastException, and null reaches it too and is
        // passed on as a null string.
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, (String) value);
        // commit writes synchronously on the calling thread; its success flag is not used here.
        editor.commit();
    }


    public static void putString(String key,String value){
        BaseSharedPreUtils.putValue(key,value);
    }

    public static void putInt(String key,int value){
        BaseSharedPreUtils.putValue(key,value);
    }

    public static void putLong(String key,long value){
        BaseSharedPreUtils.putValue(key,value);
    }
    public static void putFloat(String key,float value){
        BaseSharedPreUtils.putValue(key,value);
    }

    public static void putBoolean(String key,boolean value){
        BaseSharedPreUtils.putValue(key,value);
    }

    public static String getString(String key,String defValue){
        checkPreferences();
        return preferences.getString(key,defValue);
    }

    /**
     * A missing key returns an empty string.
     */
    public static String getString(String key){
        checkPreferences();
        return preferences.getString(key,"");
    }

    /**
     * A key written under another type throws ClassCastException, as getInt does on a key written
     * by putString.
     */
    public static int getInt(String key,int defValue){
        checkPreferences();
        return preferences.getInt(key,defValue);
    }

    public static int getInt(String key){
        checkPreferences();
        // A missing key returns 0, the same as a stored 0; use contains to tell them apart.
        return preferences.getInt(key,0);
    }

    public static long getLong(String key,long defValue){
        checkPreferences();
        return preferences.getLong(key,defValue);
    }

    public static long getLong(String key){
        checkPreferences();
        return preferences.getLong(key,0);
    }

    public static float getFloat(String key,float defValue){
        checkPreferences();
        return preferences.getFloat(key,defValue);
    }

    public static float getFloat(String key){
        checkPreferences();
        return preferences.getFloat(key,0);
    }

    public static boolean getBoolean(String key,boolean defValue){
        checkPreferences();
        return preferences.getBoolean(key,defValue);
    }

    public static boolean getBoolean(String key){
        checkPreferences();
        // A missing key returns false.
        return preferences.getBoolean(key,false);
    }

 

    /**
     * True for a key stored under any type.
     */
    public static boolean contains(String key){
        checkPreferences();
        return preferences.contains(key);
    }
}
