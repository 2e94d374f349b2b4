/*
 * Keeps the single application instance and registers a network observer when the application
 * starts. Connect and disconnect events are recorded in a flag and relayed to the current
 * BaseActivity.
 */
package com.welleno.base;

import android.app.Application;

import com.welleno.network.BaseNetChangeObserver;
import com.welleno.network.BaseNetworkStateReceiver;
import com.welleno.network.BaseNetworkUtils;

/**
 * application 中注入广播,判断网络、当前页
 *
 */
public class BaseApplication extends Application {
    private BaseNetChangeObserver netChangeObserver;
    private boolean networkAvailable;
    private BaseActivity currentActivity;
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Each observer callback runs its superclass first, then forwards to this application's
        // handler of the same name.
        netChangeObserver = new BaseNetChangeObserver() {
            @Override
            public void onConnect(BaseNetworkUtils.NetType type) {
                super.onConnect(type);
                BaseApplication.this.onConnect(type);
            }

            @Override
            public void onDisconnect() {
                super.onDisconnect();
                BaseApplication.this.onDisconnect();
            }
        };
        // 注册网络
        BaseNetworkStateReceiver.registerObserver(netChangeObserver);
    }

    public void onConnect(BaseNetworkUtils.NetType type) {
        networkAvailable = true;
        // With no current activity the event only updates the flag.
        if (null != currentActivity) {
            currentActivity.onConnect(type);
        }
    }

    public void onDisconnect() {
        networkAvailable = false;
        if (null != currentActivity) {
            currentActivity.onDisconnect();
        }
    }

    public static BaseApplication getInstance() {
        // Throws when onCreate has not yet run in this process.
        if (instance == null) {
            throw new RuntimeException("BaseApplication cannot registered!");
        }
        return instance;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Set by each BaseActivity in onCreate, so it holds the most recently created activity, not
     * necessarily the visible one; that activity clears it when it is destroyed.
     */
    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
