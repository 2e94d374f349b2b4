package com.welleno.zhaixiu.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.welleno.network.AsyncHttpClientUtil;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

import standin.server.StubServer;

/** What the tests share: the server stand-in, waiting on the main looper, following started screens. */
public final class AppTestSupport {
	static {
		StubServer.start();
	}

	private AppTestSupport() {
	}

	/** Puts the server stand-in back to its seed state and forgets the stored login. */
	public static void fresh() {
		StubServer.reset();
		MyApp.getInstance().saveUserInfo(null);
	}

	/** Logs a seeded master in on the server stand-in and stores it as LoginActivity does. */
	public static Master login(String phone) throws Exception {
		post("getCode", "phone=" + phone);
		JSONObject answer = JSON.parseObject(post("login", "phone=" + phone + "&authCode=" + StubServer.lastCode(phone)));
		Master master = answer.getObject("master", Master.class);
		MyApp.getInstance().saveUserInfo(master);
		return master;
	}

	/** A form POST to the server stand-in, for setting up what a test starts from. */
	public static String post(String call, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.url") + call).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = in.next();
		in.close();
		return body;
	}

	/** Runs the main looper until the condition holds; loopj and Volley answer on it. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the latest toast says text. */
	public static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until a list's request, which must have started, has come back. */
	public static void waitUntilLoaded(final PullToRefreshGridView list) {
		assertTrue("no request", list.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
	}

	/** Takes the next screen that {@code from} started, checks its class and brings it up. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0) {
				texts.add(text.toString());
			} else if (hint != null && hint.length() > 0) {
				texts.add(hint.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(visibleTexts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** Scrolls a pull-to-refresh list to its top (or end) and drags it down (or up) there, as a finger does. */
	public static void pull(PullToRefreshGridView list, boolean up) {
		GridView grid = list.getRefreshableView();
		grid.setSelection(up ? grid.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f, dy = up ? -300 : 300;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { y, y + dy / 10, y + dy, y + dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/*
	 * Host fix, not the app's: the app's one loopj client runs its requests with one shared
	 * HttpContext, and the host's org.apache.http (httpclient 4.5, standing in for Android's)
	 * reads the connection back from that context in RequestProxyAuthentication. When requests
	 * overlap (the order tabs load together) one may read another's released connection and fail
	 * with "Connection has been shut down". Android's own library does not read it there, and the
	 * host has no proxy, so the interceptor is dropped.
	 */
	static {
		try {
			Field client = AsyncHttpClientUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			((AbstractHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient())
					.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
