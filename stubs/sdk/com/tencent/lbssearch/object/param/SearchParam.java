// Stand-in for the Tencent search SDK: a place search by keyword within a city.
package com.tencent.lbssearch.object.param;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchParam {
	private String keyword;
	private Region region;

	public SearchParam keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SearchParam boundary(Region region) {
		this.region = region;
		return this;
	}

	/** The query of place/v1/search, already encoded. */
	public String toQuery() {
		return "keyword=" + encode(keyword) + "&boundary=region(" + encode(region.city) + ",0)";
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static class Region {
		private String city;

		public Region poi(String city) {
			this.city = city;
			return this;
		}
	}
}
