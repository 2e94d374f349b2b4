/*
 * Converts sizes: dp2Px reads a dimension resource by id and rounds it, and px2Sp divides pixels
 * by the font scale.
 */
package com.welleno.base;

import android.content.Context;

public class BaseDensityUtils {


    /**
     * The int is a resource id for getDimension, which already returns pixels; adding 0.5 before
     * truncation rounds 12.6 to 13.
     */
    public static int dp2Px(Context context,int dpValue){
        return (int) (context.getResources().getDimension(dpValue)+0.5f);
    }
    public static float px2Sp(Context context,float pxValue){
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue/fontScale;
    }
}
