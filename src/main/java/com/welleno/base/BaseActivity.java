/*
 * Base screen for the app's activities. On creation it makes itself the application's current
 * activity, lifts the main-thread StrictMode checks, keeps the soft keyboard hidden and, when a
 * logged-in master is stored, starts periodic location updates. A successful fix that differs from
 * the last known point is reverse-geocoded through a Volley GET. The first point of interest in
 * the reply is posted to the server's edit-address endpoint, and on success the stored master gets
 * the new address and coordinates. It also holds shared click handlers, login checks, screen-size
 * helpers, a star-rating handler and blank or non-positive input checks.
 */
package com.welleno.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.welleno.network.BaseNetworkUtils;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.activity.EditInfoActivity;
import com.welleno.zhaixiu.master.activity.LoginActivity;
import com.welleno.zhaixiu.master.activity.MasterMyActivity;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

import java.math.BigDecimal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里新增了一些常用功能，看个人喜好进行使用，可以选择关掉
 *
 */
public class BaseActivity extends FragmentActivity implements TencentLocationListener {  
	/**
	 * Volley queue created in getMyLocation and used only for geocoding requests; onDestroy stops
	 * it.
	 */
	public RequestQueue _Queue;
	private TencentLocationManager mLocationManager;
	/**
	 * Login read once at creation; doSend sends its token fields and, on success, writes the new
	 * address back into this same object before saving it.
	 */
	private Master loginMaster;
	/**
	 * Last coordinates acted on: it starts from the master's stored lat/lng and is replaced only
	 * by a successful fix that differs, so repeated identical fixes send no request.
	 */
	private LatLng mLocation;
	

	/** 
	 * 1.所有的Activity继承BaseActivity---隐藏软键盘
	 */  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		 // The enter animation pair is set before the window is created.
		 overridePendingTransition(R.anim.begin_come,
				 R.anim.begin_gone);
		 
		 
		super.onCreate(savedInstanceState);  
		// This must run for BaseApplication to forward connectivity events to this screen's
		// onConnect and onDisconnect.
		BaseApplication.getInstance().setCurrentActivity(this);
	    if (Build.VERSION.SDK_INT > 9) {
	        // permitAll lifts every StrictMode thread check, so disk and network calls on the main
	        // thread are not flagged.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }  
	    //首次启动输入法，编辑焦点不进入输入框   
	    getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	    // Runs last in onCreate, so the queue and the location manager exist before any later
	    // lifecycle method uses them.
	    getMyLocation();
	}  
  

	
	private void getMyLocation() {
		// The queue and the manager are created even without a login, so onDestroy can stop and
		// remove them unconditionally.
		_Queue = Volley.newRequestQueue(this);
		mLocationManager = TencentLocationManager.getInstance(this);
        mLocationManager.setCoordinateType(1);
        
        loginMaster = MyApp.getInstance().readLoginUser();
        // Without a stored login no updates are requested for this listener, so onLocationChanged
        // is not reached and mLocation stays null.
        if (loginMaster != null) {
        	// Lat and lng are stored as strings; parseDouble turns "31.23" into 31.23 and throws
        	// if either is null or not numeric.
        	mLocation = new LatLng(Double.parseDouble(loginMaster.getLat()),Double.parseDouble(loginMaster.getLng()));
        	TencentLocationRequest request = TencentLocationRequest.create();
            // The update interval is the string constant Constants.addrupdTime parsed as an int,
            // so a non-numeric value throws here.
            request.setInterval(Integer.parseInt(Constants.addrupdTime));
            mLocationManager.requestLocationUpdates(request,this);
        }
	}

	/** Location updates, the geocoding queue and the current-activity slot go with this screen. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationManager.removeUpdates(this);
		_Queue.stop();
		// The slot is cleared only if it still points here, because a newer screen may already
		// have replaced it in its own onCreate.
		if (BaseApplication.getInstance().getCurrentActivity() == this) {
			BaseApplication.getInstance().setCurrentActivity(null);
		}
	}

	@Override
    protected void onPause() {
		// The exit animation pair is applied on every pause, not only when the screen finishes.
		overridePendingTransition(R.anim.finish_come,
				R.anim.finish_gone);
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the analytics library can time this
        // page.
        MobclickAgent.onPause(this);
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
		MobclickAgent.onResume(this);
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
	
	  // Formatting happens only when arguments are given, so a message containing % with no
	  // arguments passes through unchanged.
	  if (formatArgs != null && formatArgs.length > 0) {
	
	    msg = String.format(msg, formatArgs);
	
	  }
	
	}

	/**
	 * Defaults the duration to LENGTH_LONG and delegates to the (int, String, Object...) overload.
	 */
	protected void toast(String msg, Object... formatArgs) {
	
	  toast(Toast.LENGTH_LONG, msg, formatArgs);
	
	}

	protected void toast(int duration, int resId, Object... formatArgs) {
	  // getString applies the arguments, and the call resolves to the (int, String, Object...)
	  // overload with no arguments left, so nothing is formatted twice.
	  toast(duration, getResources().getString(resId, formatArgs));
	
	}

	/**
	 * Defaults the duration to LENGTH_LONG and delegates to the (int, int, Object...) overload.
	 */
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
	 * BaseApplication calls this on the current activity when connectivity is lost; it is empty
	 * here so subclasses can override it.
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
	 * Opens the profile screen when a login is stored; otherwise hasLoginUser has already shown
	 * the not-logged-in toast and the login screen opens.
	 */
	public void goMy(View v) {
		if (hasLoginUser()) {
			startActivity(new Intent(this,MasterMyActivity.class));
		}else {
			startActivity(new Intent(this,LoginActivity.class));
		}
	}

	/**
	 * 检查是否已登录，未登录时提示
	 */
	public boolean hasLoginUser(Master loginMaster) {
		// Checks only the object passed in, not the stored login, and shows a short toast when it
		// is null.
		boolean flag = false;
		if (loginMaster == null) {
			Toast.makeText(getApplicationContext(), "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		return flag;
	}
	
	public boolean hasLoginUser() {
		boolean flag = false;
		// Reads the stored login on every call instead of using the loginMaster field, so a login
		// made after this screen was created is seen.
		Master loginMaster = MyApp.getInstance().readLoginUser();
		if (loginMaster == null) {
			Toast.makeText(getApplicationContext(), "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		return flag;
	}
	
	public int getVmWidth() {
		// Metrics are read fresh on each call, so the value follows the current orientation.
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		return metric.widthPixels;  // 屏幕宽度（像素）
	}
	
	public int getVmHeight() {
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		return metric.heightPixels;    // 屏幕高度（像素）
	}
	
/**
 * Star-rating click handler. v must be a RelativeLayout whose parent holds only RelativeLayouts,
 * each with an ImageView as its first child. Every star up to and including the clicked one lights
 * and the rest turn gray; clicking index 2 of 5 lights 0–2 and grays 3–4.
 */
public void changeStar(View v) {
		
		// 响应父控件点击事件，已达到作用于兄弟控件（作用）
		ViewGroup lineLayout = (ViewGroup) v.getParent();
		RelativeLayout thisre = (RelativeLayout) v;
		int indexThis = lineLayout.indexOfChild(thisre);// 获取自身的角标
		int count = lineLayout.getChildCount();
		
		for (int i = 0; i < count; i ++) {
			RelativeLayout currentRelativeLayout = (RelativeLayout) lineLayout.getChildAt(i);
			ImageView imgView = (ImageView) currentRelativeLayout.getChildAt(0);
			if ( i > indexThis) {
				imgView.setImageResource(R.drawable.star_gray);
			}else {
				imgView.setImageResource(R.drawable.star_light);
			}
		}
	}

/**
 * The view's tag must hold an integer such as "3", passed to EditInfoActivity as the editType
 * extra; an untagged view does nothing, and a non-numeric tag throws NumberFormatException.
 */
public void goEdit(View v) {
	if (v.getTag() != null) {
		int editType = Integer.parseInt(v.getTag().toString());
		Intent intent = new Intent(this,EditInfoActivity.class);
		intent.putExtra("editType", editType);
		startActivity(intent);
	}
}

/**
 * Returns true and shows infos when content is blank by StringUtils.isNotBlank, so callers stop on
 * true.
 */
public boolean isNullInfo(String content,String infos) {
	boolean flag = false;
	if (!StringUtils.isNotBlank(content)) {
		Toast.makeText(this, infos, Toast.LENGTH_SHORT).show();
		flag = true;
	}
	return flag;
}

/**
 * Returns true and shows infos when content is zero or negative, since compareTo < 1 means -1 or
 * 0: "0.00" and "-5" give true, "0.01" gives false. A null or non-decimal string such as "abc"
 * throws.
 */
public boolean isZeroInfo(String content,String infos) {
	boolean flag = true;
	if (new BigDecimal(content).compareTo(BigDecimal.ZERO)< 1) {
		Toast.makeText(this, infos, Toast.LENGTH_SHORT).show();
	}else {
		flag = false;
	}
	return flag;
}
	/**
	 * Acts only on successful fixes whose coordinates differ exactly from mLocation; any change,
	 * however small, starts a geocode request and then an address upload.
	 */
	@Override
	public void onLocationChanged(TencentLocation arg0, int arg1, String arg2) {
		if (arg1 == TencentLocation.ERROR_OK) {
			if ((mLocation.getLatitude() != arg0.getLatitude()) || (mLocation.getLongitude() != arg0.getLongitude())) { 
				mLocation = new LatLng(arg0.getLatitude(), arg0.getLongitude());
				getJson(mLocation);
			}
		}
		
	}

	private void getJson(final LatLng ll) {
		// The URL puts latitude before longitude and asks the geocoder to include nearby points of
		// interest.
		String url = Constants.MAP_API_URL + "geocoder/v1/?location=" + ll.getLatitude() + "," + ll.getLongitude()+"&key=YOUR_TENCENT_MAP_KEY&get_poi=1";
		// The error listener is null, so a failed geocode request ends without calling doSend or
		// showing a toast.
		JsonObjectRequest rq = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The reply is turned back into text and parsed again; only status "0" proceeds,
				// and the first entry of result.pois supplies address and title.
				String json = response.toString();
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject jObject = new JSONObject(json);
						String status = jObject.getString("status");
						String result = jObject.getString("result");
						if ("0".equals(status)) {
							JSONObject jresult = new JSONObject(result);
							String pois = jresult.getString("pois");
							JSONArray joArray = new JSONArray(pois);
							// An empty pois array sends nothing.
							if (joArray.length() > 0) {
								JSONObject jObject1 = joArray.getJSONObject(0);
								String address = jObject1.getString("address");
								String title = jObject1.getString("title");
								doSend(ll.getLatitude(),ll.getLongitude(),address,title);
							}
						}
					} catch (JSONException e) {
						// A missing field ends handling here, with nothing sent and no toast
						// shown.
						e.printStackTrace();
					} 
				}
			}
		}, null);
		
		_Queue.add(rq);
		_Queue.start();
	
	}
	
	@Override
	public void onStatusUpdate(String arg0, int arg1, String arg2) {
		
	}
	
	/**
	 * Posts the geocoded point together with the login's tokenId, token and id; loginMaster is
	 * non-null here because updates are only requested when a login exists.
	 */
	private void doSend(final double lat,final double lng, final String addressDetail,final String title) {
		RequestParams params = new RequestParams();
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id",  loginMaster.getId());
		params.put("address", addressDetail);
		params.put("title", title);
		params.put("lat", lat);
		params.put("lng", lng);
		
		ManGoHttpClient.post(Constants.ServerURL.editAddress, params, new JsonHttpResponseHandler(){
			@Override
			 public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The reply is parsed again with fastjson. When success is false the server's info
				// text is shown; when it is true the title, address and coordinates are copied
				// into loginMaster and saved.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				boolean success = result.getBoolean("success");
				if (!success) {
					Toast.makeText(BaseActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				}else {
					loginMaster.setTitle(title);
					loginMaster.setAddress(addressDetail);
					// Coordinates go back as strings, the form getMyLocation parses.
					loginMaster.setLat(String.valueOf(lat));
					loginMaster.setLng(String.valueOf(lng));
					MyApp.getInstance().saveUserInfo(loginMaster);
				}
			}
			 
			// Both failure overloads show the same toast, one for a plain-text error body and one
			// for a JSON error body.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(BaseActivity.this, "更新地址失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(BaseActivity.this, "更新地址失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}
}
