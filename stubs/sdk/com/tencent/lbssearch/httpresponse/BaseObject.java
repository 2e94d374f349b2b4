// Stand-in for the Tencent search SDK: an answer of the map web service; status 0 is success.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
	public int status;
}
