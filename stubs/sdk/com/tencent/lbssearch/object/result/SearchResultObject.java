// Stand-in for the Tencent search SDK: the places a place search found, filled by fastjson.
package com.tencent.lbssearch.object.result;

import java.util.List;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class SearchResultObject extends BaseObject {
	public List<SearchResultData> data;

	public static class SearchResultData {
		public String title;
		public String address;
		public Location location;
	}

	public static class Location {
		public double lat;
		public double lng;
	}
}
