/*
 * Base for map screens built on the map SDK's MapActivity. It repeats BaseActivity's setup without
 * location tracking, analytics or the current-activity slot: enter and exit animations, a
 * permissive main-thread StrictMode policy, a keyboard hidden on start, and the same toast,
 * login-check, back and screen-size helpers. Since it is not a BaseActivity, BaseApplication does
 * not forward network events to it.
 */
package com.welleno.base;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.welleno.network.BaseNetworkUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

/**
 * 这里新增了一些常用功能，看个人喜好进行使用，可以选择关掉
 *
 */
public class MyMapActivity extends MapActivity {  

	/** 
	 * 1.隐藏软键盘
	 */  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		 // The enter animation pair is set before super.onCreate.
		 overridePendingTransition(R.anim.begin_come,
				 R.anim.begin_gone);
		 
		 
		super.onCreate(savedInstanceState);  
	    if (Build.VERSION.SDK_INT > 9) {
	        // Lifts every StrictMode check on the calling main thread, and the policy stays in
	        // place after this screen closes.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }  
	    //首次启动输入法，编辑焦点不进入输入框   
	    getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	}  
  

	

	@Override
    protected void onPause() {
		// The exit animation pair is applied on every pause.
		overridePendingTransition(R.anim.finish_come,
				R.anim.finish_gone);
        super.onPause();
    }

	@Override  
	public void finish() {
		overridePendingTransition(R.anim.finish_come,
				R.anim.finish_gone);
	    super.finish();  
	}  
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 2.Activity的Toast封装，打印简单信息
	 *
	 * @param duration
	 * @param msg
	 * @param formatArgs
	 */
	protected void toast(int duration, String msg, Object... formatArgs) {
	
	  // Arguments are formatted only when present; otherwise msg is used as given.
	  if (formatArgs != null && formatArgs.length > 0) {
	
	    msg = String.format(msg, formatArgs);
	
	  }
	
	}

	protected void toast(String msg, Object... formatArgs) {
	
	  // Defaults the duration to LENGTH_LONG.
	  toast(Toast.LENGTH_LONG, msg, formatArgs);
	
	}

	protected void toast(int duration, int resId, Object... formatArgs) {
	  // getString applies the arguments, and the call resolves to the (int, String, Object...)
	  // overload with none left to apply.
	  toast(duration, getResources().getString(resId, formatArgs));
	
	}

	protected void toast(int resId, Object... formatArgs) {
	  toast(Toast.LENGTH_LONG, resId, formatArgs);
	
	}

	/**
	 * 3.监听网络的变化
	 * @param netType
	 */
	public void onConnect(BaseNetworkUtils.NetType netType) {
		
	}
	
	/**
	 * Not called by BaseApplication, which forwards only to BaseActivity instances.
	 */
	public void onDisconnect() {
		
	}
	
	
	/**
	 * The (View) signature fits a layout onClick attribute; finish() plays the exit animation.
	 */
	public void back(View view) {
		finish();
	}
	
	

	/**
	 * 检查是否已登录，未登录时提示
	 */
	public boolean hasLoginUser(Master loginMaster) {
		boolean flag = false;
		// Checks only the object passed in, not the stored login.
		if (loginMaster == null) {
			Toast.makeText(getApplicationContext(), "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		return flag;
	}
	
	public boolean hasLoginUser() {
		boolean flag = false;
		// Reads the stored login fresh on each call.
		Master loginMaster = MyApp.getInstance().readLoginUser();
		if (loginMaster == null) {
			Toast.makeText(getApplicationContext(), "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		return flag;
	}
	
	public int getVmWidth() {
		// Width in pixels of the default display at the time of the call.
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		return metric.widthPixels;  // 屏幕宽度（像素）
	}
	
	public int getVmHeight() {
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		return metric.heightPixels;    // 屏幕高度（像素）
	}
}
