/*
 * Preference names; SHARE_MENU is the file BaseSharedPreUtils opens.
 */
package com.welleno.base;

public interface BaseConstant {
    String SHARE_MENU = "menu";             //sp键值对存储
    String IS_WIFI_DOWNLOAD = "iswifidownload";
}
