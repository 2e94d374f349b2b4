/*
 * Drives the splash, update and login screens against StubServer and checks what each one shows
 * and which screen it opens next. Each test sets up server or app state first, such as a logged-in
 * user, a newer released version, a maintenance text or a down server, then builds a screen with
 * Robolectric. Server replies and toasts are awaited with waitFor and waitForToast, and fixed
 * pauses are stepped on the main looper. Screen changes are followed by reading the shadow's
 * started intents and building the target with next() or buildActivity. NetProbe records the
 * connectivity callbacks that a BaseActivity receives.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.login;
import static com.welleno.zhaixiu.master.AppTestSupport.next;
import static com.welleno.zhaixiu.master.AppTestSupport.post;
import static com.welleno.zhaixiu.master.AppTestSupport.visibleTexts;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static com.welleno.zhaixiu.master.AppTestSupport.waitForToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.welleno.base.BaseActivity;
import com.welleno.network.BaseNetworkUtils;
import com.welleno.zhaixiu.master.activity.DiyAlertDialog;
import com.welleno.zhaixiu.master.activity.LoginActivity;
import com.welleno.zhaixiu.master.activity.MasterOrderActivity;
import com.welleno.zhaixiu.master.activity.SplashActivity;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;

import standin.server.StubServer;

/** Splash, the update prompt, login's checks and refusals, double back, network changes. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	@Before
	public void setUp() {
		// fresh() runs before each test, so tests that never log in start with no saved user, as
		// the wrong-code test asserts at its end.
		fresh();
	}

	@Test
	public void splashKeepsStartUpDataAndOpensOrdersAfterItsPause() throws Exception {
		login("13800000001");
		// The start-up data is expected to replace this value, so reading 60000 afterwards shows
		// that the data arrived.
		Constants.addrupdTime = "1";
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits until four categories have loaded, keyed 0 to 3 in the order of names.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyApp.getInstance().getCateMap().size() == 4;
			}
		});
		assertEquals("60000", Constants.addrupdTime);
		String[] names = { "水电维修", "旧房改造", "管道疏通", "钟点工" };
		for (int key = 0; key < 4; key++) {
			assertEquals(names[key], MyApp.getInstance().getCateMap().get(key).getName());
		}
		// Nothing opens before the 1500 ms pause has run.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(splash.isFinishing());
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		// With an unchanged version the extra is false. The default of true is passed so that a
		// missing extra would fail the check.
		assertFalse(intent.getBooleanExtra("updateVersion", true));
		MasterOrderActivity orders = next(splash, MasterOrderActivity.class);
		assertFalse(orders.isFinishing());
		assertNull("same version: no prompt", shadowOf(orders).getNextStartedActivity());
	}

	@Test
	public void splashShowsARefusalOrAFailedRequestAndStays() throws Exception {
		StubServer.maintenance("系统维护中");
		// A maintenance text is shown as a toast and the splash stays. After clearing it, taking
		// the server down gives the failure text instead.
		splashToast("系统维护中");
		StubServer.maintenance(null);
		StubServer.down(true);
		splashToast("初始化数据失败");
	}

	private void splashToast(String text) {
		// Waits for the toast, then steps past the 1500 ms pause to check that the splash neither
		// finished nor opened anything.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForToast(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void newVersionAsksAndConfirmOpensTheDownloadPage() throws Exception {
		login("13800000001");
		StubServer.releaseAppVersion("1.1");
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll steps the looper by 1500 ms, so the splash's pause can run out at
				// whatever point its data arrives.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		MasterOrderActivity orders = next(splash, MasterOrderActivity.class);
		// Once version 1.1 is released, the order screen asks straight away through
		// DiyAlertDialog.
		Intent ask = shadowOf(orders).getNextStartedActivity();
		assertEquals(DiyAlertDialog.class.getName(), ask.getComponent().getClassName());

		DiyAlertDialog no = Robolectric.buildActivity(DiyAlertDialog.class, ask).setup().get();
		assertEquals(Arrays.asList("发现新版本，是否更新？", "取消", "确定"), visibleTexts(no.getWindow().getDecorView()));
		// Cancel finishes the dialog. Passing its result back to the order screen must open
		// nothing.
		no.findViewById(R.id.btn_cancel).performClick();
		assertTrue(no.isFinishing());
		shadowOf(orders).receiveResult(ask, shadowOf(no).getResultCode(), shadowOf(no).getResultIntent());
		assertNull(shadowOf(orders).getNextStartedActivity());

		DiyAlertDialog yes = Robolectric.buildActivity(DiyAlertDialog.class, ask).setup().get();
		yes.findViewById(R.id.btn_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
		// Confirm returns RESULT_OK, and the order screen then opens the download address with
		// ACTION_VIEW.
		shadowOf(orders).receiveResult(ask, Activity.RESULT_OK, shadowOf(yes).getResultIntent());
		Intent open = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://app-download.example/master", open.getDataString());
	}

	@Test
	public void getCodeRefusesBadPhonesThenSendsAndCountsDown() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.loginNameEdit);
		TextView getCode = (TextView) login.findViewById(R.id.getCodeTv);
		// An empty phone, a ten-digit number and a number not starting with 1 are each refused
		// with a toast, and the button stays enabled.
		getCode.performClick();
		assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
		for (String bad : new String[] { "1380000000", "23800000001" }) {
			phone.setText(bad);
			ShadowToast.reset();
			getCode.performClick();
			assertEquals(bad, "手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(getCode.isEnabled());

		phone.setText("13800000001");
		getCode.performClick();
		// Waits until the server has recorded a code and the progress dialog has closed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.lastCode("13800000001") != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertFalse(getCode.isEnabled());
		// While the countdown runs, the button is disabled and shows the seconds left.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("重新发送 \\d+s"));
		// After 60 s the countdown is over and the button is back to its first text and enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());

		phone.setText("13900000009");
		getCode.performClick();
		// A number that is not registered gets the server's refusal text as a toast.
		waitForToast("该手机号未注册为师傅，请联系客服");
	}

	@Test
	public void logInRefusesBlankFieldsAndShowsTheServersTextForAWrongCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.loginNameEdit);
		EditText code = (EditText) login.findViewById(R.id.loginCodeEdit);
		login.findViewById(R.id.loginTv).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		// A code made only of spaces counts as blank.
		code.setText("   ");
		login.findViewById(R.id.loginTv).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		post("getCode", "phone=13800000001");
		// Chooses a code different from the one sent, so it is wrong whatever the server
		// generated.
		code.setText("000000".equals(StubServer.lastCode("13800000001")) ? "111111" : "000000");
		login.findViewById(R.id.loginTv).performClick();
		waitForToast("验证码错误，请重新获取");
		// A refused login opens no screen and saves no user.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(MyApp.getInstance().readLoginUser());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int pid = android.os.Process.myPid();
		// Killed processes are cleared before and after the test, so the pid check sees only this
		// test's presses.
		ShadowProcess.clearKilledProcesses();
		login.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// Two full seconds after the first press the exit window has closed, so the next press
		// warns again instead of exiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		ShadowToast.reset();
		login.onBackPressed();
		assertEquals("a press after 2 s warns again", "再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(pid));
		// A press 1900 ms after the second one falls inside its two-second window and kills the
		// process.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		login.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(pid));
		ShadowProcess.clearKilledProcesses();
	}

	/** A screen that notes what the application passes on. */
	public static class NetProbe extends BaseActivity {
		/**
		 * Holds the NetType name for each connect and "off" for each disconnect, in the order they
		 * arrive.
		 */
		final List<String> heard = new ArrayList<String>();

		@Override
		public void onConnect(BaseNetworkUtils.NetType netType) {
			heard.add(netType.name());
		}

		@Override
		public void onDisconnect() {
			heard.add("off");
		}
	}

	@Test
	public void connectivityBroadcastsReachTheCurrentScreen() {
		NetProbe probe = Robolectric.buildActivity(NetProbe.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The states are wifi down, then wifi up, then mobile up. After each broadcast the looper
		// is idled so the receiver runs before the next state is set.
		int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE };
		for (int i = 0; i < 3; i++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, types[i], 0, true,
					i == 0 ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Mobile is reported under the NetType name CMNET.
		assertEquals(Arrays.asList("off", "wifi", "CMNET"), probe.heard);
	}
}
