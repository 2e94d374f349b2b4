package com.welleno.network;

/**
 * 应用的网络请求入口，与 AsyncHttpClientUtil 相同
 */
public class ManGoHttpClient extends AsyncHttpClientUtil {
}
