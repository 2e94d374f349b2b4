/*
 * Exercises the shared helper code under Robolectric, with each test calling public methods the
 * way a screen would and asserting on the visible result. Most tests build a LoginActivity through
 * screen() and use it only as a real Activity context. Work that finishes on other threads, such
 * as network calls and image downloads, is awaited by polling with waitFor until a flag set in a
 * callback, or a record in StubServer, turns up. Timed UI work is stepped with idle instead, which
 * moves the paused main looper's clock forward. Drawing is checked by drawing a view into
 * Recorder, which turns each draw call into a string so the expected output can be compared as a
 * list.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseDensityUtils;
import com.welleno.base.BaseHandler;
import com.welleno.base.BasePopupUtils;
import com.welleno.base.BaseSharedPreUtils;
import com.welleno.custom.CustomLinearlayout;
import com.welleno.custom.CustomRadiusReLayout;
import com.welleno.custom.CustomRelativelayout;
import com.welleno.dialog.MyGifProgressDialog;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.AsyncHttpClientUtil;
import com.welleno.util.DateUtils;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.Use;
import com.welleno.zhaixiu.master.activity.LoginActivity;
import com.welleno.zhaixiu.master.adapter.MasterAdapter;
import com.welleno.zhaixiu.master.constant.Constants;

import standin.server.StubServer;

/** The shared code's public calls, each as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
	@Before
	public void setUp() {
		// Every test starts from fresh(). Later tests rely on this: objectsSavedLocallyReadBack
		// expects no saved history.dat, and sharedPreferencesKeepEachType expects the key "none"
		// to be absent.
		fresh();
	}

	private static LoginActivity screen() {
		// setup() takes the activity through create, start and resume so that its layout and views
		// exist before a test reads them.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void idle(long ms) {
		// Runs every main-looper task that falls due within the next ms milliseconds. Tests call
		// it in steps (1500 then 1600) to check a state before and after a deadline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int res(ImageView v) {
		// Reads the resource id that the shadow recorded when the view's current drawable was
		// made. A bitmap decoded from a download has no such id, so the image test checks for
		// BitmapDrawable in that case.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void net(int type, boolean up) {
		// Registers one network type in the shadow ConnectivityManager as connected or
		// disconnected. The first test marks mobile and wifi both down so that the app sees no
		// network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(null, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Notes what a view draws, whatever the graphics mode. */
	static class Recorder extends Canvas {
		final List<String> drawn = new ArrayList<String>();

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			drawn.add(String.format("line %.0f,%.0f-%.0f,%.0f %08x w%.0f", x0, y0, x1, y1, p.getColor(), p.getStrokeWidth()));
		}

		@Override
		public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
			// Rounded rectangles also record the x radius and the paint style, so a fill and a
			// stroke with the same bounds stay distinct.
			drawn.add(String.format("round %.0f,%.0f-%.0f,%.0f r%.0f %08x %s", r.left, r.top, r.right, r.bottom, rx, p.getColor(), p.getStyle()));
		}

		@Override
		public void drawArc(RectF r, float start, float sweep, boolean center, Paint p) {
			// Only the sweep is kept, cast to int, so the spinner test compares the arc angles
			// alone.
			drawn.add("arc " + (int) sweep);
		}
	}

	private static List<String> draw(View v) {
		// A fixed 100 x 50 px box at the origin fixes the expected coordinates. For example, a 4
		// px right border is centred at 100 - 4/2 = 98.
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 100, 50);
		Recorder canvas = new Recorder();
		v.draw(canvas);
		return canvas.drawn;
	}

	@Test
	public void getWithoutANetworkFailsAtOnceAndPostGoesOutAlways() {
		// With both types down, the get is expected to fail through onFailure without a request,
		// while the post is expected to reach the server anyway.
		net(ConnectivityManager.TYPE_MOBILE, false);
		net(ConnectivityManager.TYPE_WIFI, false);
		// Index 0 is set by the get's failure callback and index 1 by the post's finish. Arrays
		// let the anonymous handlers write to them.
		final boolean[] done = new boolean[2];
		AsyncHttpClientUtil.get(Constants.ServerURL.getCode, new RequestParams("phone", "13800000001"), new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				done[0] = true;
			}
		});
		AsyncHttpClientUtil.post(Constants.ServerURL.getCode, new RequestParams("phone", "13800000002"), new JsonHttpResponseHandler() {
			public void onFinish() {
				done[1] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] && done[1];
			}
		});
		// The two requests use different phone numbers, so the server's records show which one got
		// through.
		assertNotNull(StubServer.lastCode("13800000002"));
		assertNull(StubServer.lastCode("13800000001"));

		// Bringing up wifi alone is enough for the same get to be sent this time.
		net(ConnectivityManager.TYPE_WIFI, true);
		AsyncHttpClientUtil.get(Constants.ServerURL.getCode, new RequestParams("phone", "13800000001"), new JsonHttpResponseHandler());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.lastCode("13800000001") != null;
			}
		});
	}

	@Test
	public void imageLoaderDownloadsThroughDownloadImgTask() throws Exception {
		final String[] saved = new String[1];
		// Uploads a bundled png first, so that a real image exists at IMG_ACCESS_URL plus the
		// saveName the server returns.
		RequestParams upload = new RequestParams();
		upload.put("file", new File("src/main/res/drawable/star_light.png"));
		AsyncHttpClientUtil.post(Constants.ServerURL.uploadFile, upload, new JsonHttpResponseHandler() {
			public void onSuccess(int status, Header[] h, org.json.JSONObject answer) {
				saved[0] = answer.optString("saveName");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved[0] != null;
			}
		});
		Activity a = screen();
		final ImageView shown = new ImageView(a), missing = new ImageView(a), blank = new ImageView(a);
		// As the assertions show, the three ids are the image shown while loading, the one for a
		// blank URL, and the one set when the load fails.
		ImageLoaderUtils.initImage(a, Constants.ServerURL.IMG_ACCESS_URL + saved[0], shown, R.drawable.no_picture, R.drawable.person_tx_icon_03, R.drawable.star_gray);
		// The loading image is in place as soon as the call returns, before any download finishes.
		assertEquals(R.drawable.no_picture, res(shown));
		// Binding port 0 and closing the socket gives a local port with no listener, so the
		// request to it is refused and the load fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		ImageLoaderUtils.initImage(a, "http://127.0.0.1:" + closed.getLocalPort() + "/none.jpg", missing, R.drawable.no_picture, R.drawable.person_tx_icon_03, R.drawable.star_gray);
		// A lone space counts as blank: the blank-URL image is set at once, with no request made.
		ImageLoaderUtils.initImage(a, " ", blank, R.drawable.no_picture, R.drawable.person_tx_icon_03, R.drawable.star_gray);
		assertEquals(R.drawable.person_tx_icon_03, res(blank));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() instanceof BitmapDrawable && res(missing) == R.drawable.star_gray;
			}
		});
		// The width is compared with the uploaded png, which shows that the bitmap came from the
		// download rather than from a resource.
		assertEquals(48, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void priceStringsPadOrCutTheDecimalsAndSayPendingForNoPrice() {
		// Extra decimals are cut, not rounded: 12.345 at 2 gives 12.34 and 8.15 at 1 gives 8.1.
		// Missing decimals are padded with zeros, and 0 decimals drops the point.
		assertEquals("12.50元/平方米", Use.getPriceDoubleString("12.5", 2));
		assertEquals("12.34元/平方米", Use.getPriceDoubleString("12.345", 2));
		assertEquals("12元/平方米", Use.getPriceDoubleString("12.5", 0));
		assertEquals("30.000元/平方米", Use.getPriceDoubleString("30", 3));
		assertEquals("50.00元/个", Use.getPriceDoubleStringWithUnit("50", 2, "元/个"));
		assertEquals("8.1元/次", Use.getPriceDoubleStringWithUnit("8.15", 1, "元/次"));
		// Null, non-numeric, zero and negative inputs all give the same no-price text, with or
		// without a unit.
		for (String none : new String[] { null, "abc", "0", "-3" }) {
			assertEquals("待定", Use.getPriceDoubleString(none, 2));
			assertEquals("待定", Use.getPriceDoubleStringWithUnit(none, 2, "元/个"));
		}
	}

	@Test
	public void lengthLimitCountsChineseAsTwo() {
		EditText text = new EditText(screen());
		text.setText("师傅张建国abc");
		// Five Chinese characters count two each and three Latin letters one each: 5 * 2 + 3 = 13.
		assertEquals(13, Use.getStringCount(text));
		// The limit is counted in two-unit characters, so 5 allows 10 units. Ten units of Chinese
		// are kept, "abc" is dropped, and the cursor moves to the end of the kept text.
		Use.limitString(text, 5);
		assertEquals("师傅张建国", text.getText().toString());
		assertEquals(5, text.getSelectionStart());
		text.setText("abcdefghijkl");
		Use.limitString(text, 5);
		// With Latin text the same limit keeps 10 letters, one unit each.
		assertEquals("abcdefghij", text.getText().toString());
		text.setText("师傅ab");
		// "师傅ab" is 2 * 2 + 2 = 6 units, below 10, so it stays as it is. A limit of 0 is expected
		// to leave the text untouched too.
		Use.limitString(text, 5);
		Use.limitString(text, 0);
		assertEquals("师傅ab", text.getText().toString());
	}

	@Test
	public void drawerToastShowsOnTopReplacesAndGoes() {
		Activity a = screen();
		// The toast is a view added to the activity's content frame, so the test finds it by child
		// index and checks its presence by child count.
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		int before = content.getChildCount();
		Use.showToast(a, "保存成功");
		LinearLayout bar = (LinearLayout) content.getChildAt(before);
		assertEquals("保存成功", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals(a.getResources().getColor(R.color.app_bg_toast_right), ((ColorDrawable) bar.getBackground()).getColor());
		// A second toast while one is showing replaces it. There is still one extra child, now
		// with the new text and the error colour.
		Use.showErrorToast(a, "保存失败");
		assertEquals(before + 1, content.getChildCount());
		bar = (LinearLayout) content.getChildAt(before);
		assertEquals("保存失败", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals(a.getResources().getColor(R.color.app_bg_toast_error), ((ColorDrawable) bar.getBackground()).getColor());
		// The toast is still present after 1500 ms and gone once 3100 ms have passed in total.
		idle(1500);
		assertEquals(before + 1, content.getChildCount());
		idle(1600);
		assertEquals(before, content.getChildCount());
	}

	@Test
	public void objectsSavedLocallyReadBack() {
		Context c = RuntimeEnvironment.getApplication();
		// Before any save, reading gives null.
		assertNull(Use.getObjectFromLocal(c, "history.dat"));
		Use.saveObjectToLocal(c, new ArrayList<String>(Arrays.asList("水电维修", "钟点工")), "history.dat");
		// A second save to the same name replaces the first list rather than adding to it.
		Use.saveObjectToLocal(c, new ArrayList<String>(Arrays.asList("管道疏通")), "history.dat");
		assertEquals(Arrays.asList("管道疏通"), Use.getObjectFromLocal(c, "history.dat"));
		// Saving null leaves the earlier stored list readable.
		Use.saveObjectToLocal(c, null, "history.dat");
		assertEquals(Arrays.asList("管道疏通"), Use.getObjectFromLocal(c, "history.dat"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void otherUseHelpers() throws Exception {
		Activity a = screen();
		// The arguments are (low, value, high): 15 clamps to 10 and -3 clamps to 0.
		assertEquals(10, Use.getMiddle(0, 15, 10));
		assertEquals(0, Use.getMiddle(0, -3, 10));
		// At hdpi the density is 1.5. 5 dp * 1.5 = 7.5, expected as 8, and 8 px / 1.5 ≈ 5.33,
		// expected as 5.
		assertEquals(8, Use.dip2px(a, 5));
		assertEquals(5, Use.px2dip(a, 8));
		// The value returned here is read back by getStrTime as month-day and hour:minute. Text
		// that is not a date gives 0.
		double seconds = Use.changeToDouble("2024-03-01 08:30:00");
		assertEquals("03-01 08:30", Use.getStrTime(seconds));
		assertEquals(0.0, Use.changeToDouble("昨天"), 0);
		// Returns the delimited part with its delimiters, then the rest joined. If the closing
		// delimiter is missing, the result is null.
		assertArrayEquals(new String[] { "<ab>", "xy" }, Use.separateString("x<ab>y", "<", ">"));
		assertNull(Use.separateString("x<ab", "<", ">"));
		// Counts the separators: "a,b,c" has two commas.
		assertEquals(2, Use.getSignTimes("a,b,c", ","));
		assertEquals("无", Use.getNotNullDefString("", "无"));
		assertEquals("1", Use.getJsonValue(new org.json.JSONObject("{\"a\":1}"), "a"));
		assertTrue(Use.checkEmail("master@welleno.com"));
		assertEquals(-1, Use.getTimer("昨天"));
		assertFalse(Use.hasChineseCharacters("Master"));
		assertTrue(Use.hasChineseCharacters("张师傅"));
		assertFalse(Use.checkEmail("master@welleno"));
		// The dates are built back from today, so 3 days and 30 years are expected whenever the
		// test runs.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		assertEquals(3, Use.getTimeToNowDays(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
		day.add(Calendar.YEAR, -30);
		assertEquals(30, Use.getAge(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime())));
		// clearCache is expected to delete files in the cache directory and report true.
		assertTrue(new File(a.getCacheDir(), "old.jpg").createNewFile());
		assertTrue(Use.clearCache(a));
		assertFalse(new File(a.getCacheDir(), "old.jpg").exists());
		View button = new View(a);
		// Clicks are disabled at once and are expected to be enabled again within 1000 ms.
		Use.setDelayClick(button);
		assertFalse(button.isClickable());
		idle(1000);
		assertTrue(button.isClickable());
	}

	@Test
	public void dateUtilsFormatAndConvert() {
		long now = System.currentTimeMillis(), min = 60000L, hour = 60 * min, day = 24 * hour;
		// Each offset gets 500 ms more so the elapsed time is past the value being named. Elapsed
		// times are named coarsely: 50 minutes shows as one hour, 30 hours as yesterday, 65 days
		// as two months and 400 days as one year.
		long[] ago = { 30000, 10 * min, 50 * min, 3 * hour, 30 * hour, 5 * day, 65 * day, 400 * day };
		String[] said = { "30秒前", "10分钟前", "1小时前", "3小时前", "昨天", "5天前", "2月前", "1年前" };
		for (int i = 0; i < ago.length; i++) {
			assertEquals(said[i], DateUtils.format(new Date(now - ago[i] - 500)));
		}
		// A date from today or one or two days back shows a day word, a space and the time. A date
		// four days back shows the full date and time.
		String[] days = { "今天 ", "昨天 ", "前天 " };
		for (int i = 0; i < 3; i++) {
			Date d = new Date(now - i * day - hour);
			assertEquals(days[i] + DateUtils.DateToString(d, "HH:mm:ss"), DateUtils.formatDate(d));
		}
		Date old = new Date(now - 4 * day);
		assertEquals(DateUtils.DateToString(old, DateUtils.formatStr_yyyyMMddHHmmss), DateUtils.formatDate(old));

		// 2024-02-29 is a real leap day and parses. Text that is not a date gives null.
		Date d = DateUtils.StringToDate("2024-02-29 08:30");
		assertEquals("2024年02月29日 08:30", DateUtils.DateToString(d, DateUtils.formatStr_yyyy年MM月dd日HHmm));
		assertNull(DateUtils.StringToDate("明天"));
		// Adding two days to 2024-02-28 passes the leap day and lands on 1 March.
		assertEquals("2024-03-01", DateUtils.DateToDefaultString(DateUtils.stringToTimestampAddDays("2024-02-28", "yyyy-MM-dd", 2)));
		assertEquals("星期四", DateUtils.getWeekOfDate(d));
		// The last day of the month containing 10 April is 30 April.
		assertEquals("2024-04-30", DateUtils.DateToDefaultString(DateUtils.getLastDayOfMonth(DateUtils.StringToDate("2024-04-10", "yyyy-MM-dd"))));
		// getSomeDate(n) is expected to match the default-format date n days before now.
		assertEquals(DateUtils.DateToDefaultString(new Date(now - 2 * day)), DateUtils.getSomeDate(2));
	}

	@Test
	public void sharedPreferencesKeepEachType() {
		BaseSharedPreUtils.putValue("count", 3);
		BaseSharedPreUtils.putLong("since", 1700000000000L);
		BaseSharedPreUtils.putFloat("rate", 4.5f);
		BaseSharedPreUtils.putBoolean("working", true);
		BaseSharedPreUtils.putString("city", "北京");
		assertEquals(3, BaseSharedPreUtils.getInt("count"));
		assertEquals(1700000000000L, BaseSharedPreUtils.getLong("since"));
		assertEquals(4.5f, BaseSharedPreUtils.getFloat("rate"), 0);
		assertTrue(BaseSharedPreUtils.getBoolean("working"));
		assertEquals("北京", BaseSharedPreUtils.getString("city"));
		// A missing string reads as "" unless a default is given. A missing boolean reads false,
		// and contains reports the key absent.
		assertEquals("", BaseSharedPreUtils.getString("none"));
		assertEquals("上海", BaseSharedPreUtils.getString("none", "上海"));
		assertFalse(BaseSharedPreUtils.getBoolean("none"));
		assertFalse(BaseSharedPreUtils.contains("none"));
		assertTrue(BaseSharedPreUtils.contains("working"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void popupDensityAndHandlerHelpers() {
		Activity a = screen();
		View anchor = a.findViewById(R.id.loginTv);
		PopupWindow popup = BasePopupUtils.createPopupWindow(new TextView(a), 200, 100);
		popup.showAsDropDown(anchor);
		// The popup is expected to be focusable and outside-touchable with a transparent
		// background, which is what lets a touch outside it reach it.
		assertTrue(popup.isShowing() && popup.isFocusable() && popup.isOutsideTouchable());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) popup.getBackground()).getColor());
		popup.dismiss();

		// 72 is the platform dimension scaled by the hdpi density of 1.5.
		assertEquals(72, BaseDensityUtils.dp2Px(a, android.R.dimen.app_icon_size));
		RuntimeEnvironment.setFontScale(1.3f);
		// With font scale 1.3 the scaled density is 1.5 * 1.3 = 1.95, so 39 px / 1.95 = 20 sp.
		assertEquals(20f, BaseDensityUtils.px2Sp(RuntimeEnvironment.getApplication(), 39f), 0.01f);

		BaseHandler handler = BaseHandler.getIMHandler(a);
		// The handler is shared: a later call, even with null, gets the same instance.
		assertSame(handler, BaseHandler.getIMHandler(null));
		final boolean[] ran = new boolean[1];
		handler.postDelayed(new Runnable() {
			public void run() {
				ran[0] = true;
			}
		}, 500);
		// A queued message must not delay or cancel the runnable posted with a delay.
		handler.sendMessage(Use.getNewMessage(1, "x"));
		// The runnable falls due at 500 ms. 499 ms is not enough, and one more millisecond runs
		// it.
		idle(499);
		assertFalse(ran[0]);
		idle(1);
		assertTrue(ran[0]);
	}

	@Test
	public void progressDialogsShowCentredAndTheWheelSpins() {
		Activity a = screen();
		MyGifProgressDialog gif = MyGifProgressDialog.createDialog(a);
		gif.show();
		assertTrue(gif.isShowing());
		assertEquals(Gravity.CENTER, gif.getWindow().getAttributes().gravity);
		gif.dismiss();
		assertFalse(gif.isShowing());

		MyYQProgressDialog yq = MyYQProgressDialog.createDialog(a);
		yq.show();
		assertSame(yq, ShadowDialog.getLatestDialog());
		assertEquals(Gravity.CENTER, yq.getWindow().getAttributes().gravity);
		// The focus change goes to the dialog before the wheel is drawn. Drawing is then expected
		// to record a full 360-degree arc followed by a 60-degree one.
		yq.onWindowFocusChanged(true);
		View wheel = yq.findViewById(R.id.pw_spinner);
		assertEquals(Arrays.asList("arc 360", "arc 60"), draw(wheel));
		yq.dismiss();
		assertFalse(yq.isShowing());
	}

	@Test
	public void borderLayoutsDrawTheirBorders() {
		Activity a = screen();
		AttributeSet all = Robolectric.buildAttributeSet().addAttribute(R.attr.borderSize, "4px").addAttribute(R.attr.borderColor, "#ff0000").build();
		AttributeSet sides = Robolectric.buildAttributeSet().addAttribute(R.attr.leftBorderSize, "2px").addAttribute(R.attr.leftBorderColor, "#0000ff")
				.addAttribute(R.attr.bottomBorderSize, "6px").addAttribute(R.attr.bottomBorderColor, "#00ff00").build();
		// A 4 px border is drawn along the stroke's centre, 4/2 = 2 px in from each edge. That
		// gives x = 2 and 98 for the sides and y = 2 and 48 for the top and bottom, each line
		// spanning the full box.
		List<String> uniform = Arrays.asList("line 2,0-2,50 ffff0000 w4", "line 98,0-98,50 ffff0000 w4", "line 0,2-100,2 ffff0000 w4",
				"line 0,48-100,48 ffff0000 w4");
		// Per-side attributes draw only the sides that are named: the left at x = 2/2 = 1, and the
		// bottom at y = 50 - 6/2 = 47.
		List<String> perSide = Arrays.asList("line 1,0-1,50 ff0000ff w2", "line 0,47-100,47 ff00ff00 w6");
		assertEquals(uniform, draw(new CustomLinearlayout(a, all)));
		assertEquals(uniform, draw(new CustomRelativelayout(a, all)));
		assertEquals(perSide, draw(new CustomLinearlayout(a, sides)));
		assertEquals(perSide, draw(new CustomRelativelayout(a, sides)));
		List<String> blue = new ArrayList<String>();
		for (String line : uniform)
			blue.add(line.replace("ffff0000", "ff0000ff"));
		CustomLinearlayout made = new CustomLinearlayout(a); // made in code, then given a border
		made.setBorderSize(4);
		made.setBorderColor(0xff0000ff);
		// Setting a border must also turn drawing on, because a ViewGroup skips its own drawing by
		// default.
		assertFalse(made.willNotDraw());
		assertEquals(blue, draw(made));
		CustomRelativelayout recoloured = new CustomRelativelayout(a, all);
		// Changing only the colour keeps the 4 px size read from the attributes.
		recoloured.setBorderColor(0xff0000ff);
		assertEquals(0xff0000ff, recoloured.getBorderColor());
		assertEquals(blue, draw(recoloured));

		AttributeSet ring = Robolectric.buildAttributeSet().addAttribute(R.attr.borderSize, "2px").addAttribute(R.attr.borderColor, "#ff0000")
				.addAttribute(R.attr.innerBgColor, "#ffffff").addAttribute(R.attr.radiuSize, "8px").addAttribute(R.attr.isSolid, "false").build();
		// With a 2 px border the shape is inset by 2/2 = 1 px. It is first filled with the inner
		// colour, then stroked with the border colour, both at radius 8.
		assertEquals(Arrays.asList("round 1,1-99,49 r8 ffffffff FILL", "round 1,1-99,49 r8 ffff0000 STROKE"), draw(new CustomRadiusReLayout(a, ring)));
		AttributeSet solid = Robolectric.buildAttributeSet().addAttribute(R.attr.borderColor, "#ff0000").build();
		// With only a colour given, one filled shape covers the whole box at radius 7.
		assertEquals(Arrays.asList("round 0,0-100,50 r7 ffff0000 FILL"), draw(new CustomRadiusReLayout(a, solid)));
	}

	@Test
	public void starsLightThroughMasterAdapterAndChangeStar() {
		LoginActivity a = screen();
		MasterAdapter adapter = new MasterAdapter(a, Arrays.<Object> asList("张建国", "李志强"));
		assertEquals(2, adapter.getCount());
		// Row 1 is expected to start with three of its five stars lit.
		ViewGroup stars = (ViewGroup) adapter.getView(1, null, new LinearLayout(a)).findViewById(R.id.starLa);
		assertEquals("11100", lit(stars));
		// Tapping a star lights it and every star before it and greys the rest: index 1 gives two
		// lit, index 4 gives all five.
		a.changeStar(stars.getChildAt(1));
		assertEquals("11000", lit(stars));
		a.changeStar(stars.getChildAt(4));
		assertEquals("11111", lit(stars));
	}

	/**
	 * Builds one character per star slot from the first child image: 1 if lit, 0 if grey, ? for
	 * anything else.
	 */
	private static String lit(ViewGroup stars) {
		String s = "";
		for (int i = 0; i < stars.getChildCount(); i++) {
			int r = res((ImageView) ((ViewGroup) stars.getChildAt(i)).getChildAt(0));
			s += r == R.drawable.star_light ? "1" : r == R.drawable.star_gray ? "0" : "?";
		}
		return s;
	}

	@Test
	public void blankAndZeroChecksWarn() {
		LoginActivity a = screen();
		// Null or whitespace-only text is treated as missing and shows the message as a toast.
		// Text that is present returns false.
		assertTrue(a.isNullInfo(null, "金额不能为空哦~"));
		assertTrue(a.isNullInfo("  ", "提现银行不能为空哦~"));
		assertEquals("提现银行不能为空哦~", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isNullInfo("12", "不该出现"));
		// Zero, negatives and zero written with decimals all count as zero. The toast is reset
		// each time, so each case has to show its own message.
		for (String zero : new String[] { "0", "-3", "0.00" }) {
			ShadowToast.reset();
			assertTrue(zero, a.isZeroInfo(zero, "金额不能为0哦~"));
			assertEquals("金额不能为0哦~", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// A positive fraction passes, and no toast appears.
		assertFalse(a.isZeroInfo("0.5", "不该出现"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
