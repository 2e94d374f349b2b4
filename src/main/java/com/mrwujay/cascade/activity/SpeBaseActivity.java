/*
 * Builds a two-pane picker from a JSON asset: onCreate parses city.json with fastjson, the left
 * list shows the parsed entries and a tap fills the right list with that entry's nested cities. A
 * city tap either returns the name through setResult or goes to doSend, which posts it with the
 * logged-in master's credentials and, when the server reports success, stores it in that master
 * before closing.
 */
package com.mrwujay.cascade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.adapter.ChooseCityAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.City;
import com.welleno.zhaixiu.master.pojo.Master;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择：省份列表，点省份出该省城市。extra type 1 把城市名以 mCurrentCityName 返回；
 * type 0 把城市名作为籍贯提交服务器。extra city 为当前值，在城市列表里时预先选中。
 */
public class SpeBaseActivity extends BaseActivity {
	private ListView provinceLv, cityLv;
	private ChooseCityAdapter provinceAdapter, cityAdapter;
	/**
	 * Parsed once in onCreate; each entry carries its own nested city list, so a province tap
	 * needs no further loading.
	 */
	private List<City> provinces;
	private int type;
	private String currentCity;
	private MyYQProgressDialog mYQdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecity);
		// A missing type extra yields 0, so callers that pass nothing get the server-submitting
		// path.
		type = getIntent().getIntExtra("type", 0);
		CharSequence city = getIntent().getCharSequenceExtra("city");
		// A null extra becomes an empty string so the equals check in the province handler never
		// compares against null.
		currentCity = city == null ? "" : city.toString();
		// If the asset cannot be read, readAsset returns "[]" and the province list simply starts
		// empty.
		provinces = JSON.parseArray(readAsset("city.json"), City.class);

		provinceLv = (ListView) findViewById(R.id.id_province);
		cityLv = (ListView) findViewById(R.id.id_city);
		provinceAdapter = new ChooseCityAdapter(this, provinces);
		cityAdapter = new ChooseCityAdapter(this, new ArrayList<City>());
		provinceLv.setAdapter(provinceAdapter);
		cityLv.setAdapter(cityAdapter);

		provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				provinceAdapter.setSeclection(position);
				provinceAdapter.notifyDataSetChanged();
				List<City> cities = provinces.get(position).getCityList();
				// Stays -1 when the current value is not among this province's cities; the first
				// exact, case-sensitive name match wins.
				int selected = -1;
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).getName().equals(currentCity)) {
						selected = i;
						break;
					}
				}
				cityAdapter.setData(cities);
				cityAdapter.setSeclection(selected);
				cityAdapter.notifyDataSetChanged();
			}
		});
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter.setSeclection(position);
				cityAdapter.notifyDataSetChanged();
				String name = cityAdapter.getItem(position).getName();
				// Only type 1 returns the name to the caller; every other type, including the
				// default 0, submits it to the server instead.
				if (type == 1) {
					setResult(RESULT_OK, new Intent().putExtra("mCurrentCityName", name));
					finish();
				} else {
					doSend(name);
				}
			}
		});
	}

	private String readAsset(String fileName) {
		try {
			InputStream in = getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "[]";
		}
	}

	/** 提交籍贯，成功后存入登录师傅并关闭 */
	private void doSend(final String jiguan) {
		// The login master is read once and kept final so the success callback updates that same
		// object before saving it.
		final Master loginMaster = MyApp.getInstance().readLoginUser();
		RequestParams params = new RequestParams();
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id", loginMaster.getId());
		params.put("jiguan", jiguan);
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.editJiguan, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				mYQdialog.dismiss();
				// Round-trips the org.json response through its string form to read it with
				// fastjson; a false success flag toasts the server's info text and leaves the
				// picker open for another pick.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(SpeBaseActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
					return;
				}
				loginMaster.setJiguan(jiguan);
				MyApp.getInstance().saveUserInfo(loginMaster);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mYQdialog.dismiss();
				Toast.makeText(SpeBaseActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mYQdialog.dismiss();
				Toast.makeText(SpeBaseActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
