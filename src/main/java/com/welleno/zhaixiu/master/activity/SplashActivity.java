/*
 * Loads startup data from the server, stores it in shared places, then opens the order screen
 * after 1.5 seconds. On success, it compares the server's android version with the app's, saves
 * one parameter value into Constants.addrupdTime, and fills the app-wide category map by category
 * name. goMain passes the update flag to MasterOrderActivity and closes the splash. On failure, or
 * when success is false, only a toast is shown and the app stays on the splash screen.
 */
package com.welleno.zhaixiu.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.base.BaseActivity;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.CategoryDto;
import com.welleno.zhaixiu.master.pojo.ParamConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Set when the server reports a non-blank version that differs from the installed one. It is
	 * passed on as the updateVersion extra.
	 */
	private boolean updateVersion;
	private List<CategoryDto> feelist = new ArrayList<CategoryDto>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_first);
		initDatas();
	}
	/*
	 * 初始化数据
	 */
	private void initDatas() {
		ManGoHttpClient.post(Constants.ServerURL.masterInit,
				null, new JsonHttpResponseHandler() { 
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						if (result.getBoolean("success")) {
							// 是否升级
							String newVersion=result.getString("androidVersion");
							String oldVersion=MyApp.getInstance().getVesion();
							// A blank or missing server version never asks for an update. Any
							// difference in the string does, not only a higher version.
							if (StringUtils.isNotBlank(newVersion) && !oldVersion.equals(newVersion)) {
								updateVersion = true;
							}
							// 存放地址更新时间
							List<ParamConfig> params = com.alibaba.fastjson.JSONObject.parseArray(
									result.getString("paramsConfigList"),
									ParamConfig.class);
							// Takes the third entry by position, so the list must hold at least
							// three items.
							Constants.addrupdTime = params.get(2).getValue();
                            
							//存放收费明细类别表
							feelist = com.alibaba.fastjson.JSONObject.parseArray(result.getString("categoryList"), CategoryDto.class);
							// Each matched name fills one fixed key from 0 to 3 in the category
							// map. Unmatched names are skipped, and a repeated name overwrites the
							// earlier entry.
							for (CategoryDto item : feelist) {
								if (item.getName().equals("水电维修")) {
									MyApp.getInstance().getCateMap().put(0, item);
								}
								if(item.getName().equals("管道疏通")){
									MyApp.getInstance().getCateMap().put(2, item);
								}
								if(item.getName().equals("旧房改造")){
									MyApp.getInstance().getCateMap().put(1, item);
								}
								if(item.getName().equals("钟点工")){
									MyApp.getInstance().getCateMap().put(3, item);
								}
							}
							
							//延迟1.5s
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Skipped when the user has left the splash meanwhile.
									if (!isFinishing())
										goMain();
								}
							}, 1500);
						} else {
							Toast.makeText(getApplicationContext(),
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(getApplicationContext(), "初始化数据失败", 
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(getApplicationContext(), "初始化数据失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

				});
	}

	private void goMain() {
		Intent intent = new Intent(this, MasterOrderActivity.class);
		intent.putExtra("updateVersion", updateVersion);
		startActivity(intent);
		finish();
	}

}
