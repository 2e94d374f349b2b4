/*
 * Wraps View.postOnAnimation, which runs the Runnable on the next animation frame, from API 16.
 */
package com.welleno.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 单独封装 API 16 起才有的 View.postOnAnimation() 调用
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }
}
