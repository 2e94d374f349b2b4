// Stand-in for the Tencent search SDK: asks the map web service (system property map.api.url)
// through loopj and parses its answer with fastjson; callbacks arrive on the caller's looper.
package com.tencent.lbssearch;

import org.apache.http.Header;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;

public class TencentSearch {
	private final AsyncHttpClient client = new AsyncHttpClient();

	public TencentSearch(Context context) {
		// SearchParam encodes the query itself
		client.setURLEncodingEnabled(false);
	}

	public void search(SearchParam param, final HttpResponseListener listener) {
		String url = System.getProperty("map.api.url", "http://apis.map.qq.com/ws/") + "place/v1/search?" + param.toQuery();
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SearchResultObject result = null;
				try {
					result = JSON.parseObject(responseString, SearchResultObject.class);
				} catch (JSONException e) {
				}
				if (result != null && result.status == 0) {
					listener.onSuccess(statusCode, headers, result);
				} else {
					listener.onFailure(statusCode, headers, responseString, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.onFailure(statusCode, headers, responseString == null ? String.valueOf(throwable) : responseString, throwable);
			}
		});
	}
}
