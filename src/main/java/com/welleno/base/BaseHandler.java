/*
 * Lazily creates one shared Handler bound to the looper of the thread that makes the first
 * getIMHandler call; the context argument is not used.
 */
package com.welleno.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BaseHandler extends Handler {
    private static BaseHandler baseHandler;
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BaseHandler getIMHandler(Context context) {
        if (baseHandler == null)
            baseHandler = new BaseHandler();
        return baseHandler;
    }

    private BaseHandler() {
    }
}
