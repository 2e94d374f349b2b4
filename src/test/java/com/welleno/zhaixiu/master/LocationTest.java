/*
 * Robolectric tests of the map address screen and of the background location that logged-in
 * screens run. Positions enter through Robolectric's LocationManager in fix(), which returns only
 * after the Tencent location SDK has passed the position on to a listener registered after the
 * screens' own. Results are read three ways: the labels and map centre on screen, the master
 * stored by MyApp, and the server's copy through a fresh login in addressOnServer. Whether a
 * screen started an address lookup is read from its Volley queue's sequence number.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.mrwujay.cascade.activity.SpeBaseActivity;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.welleno.zhaixiu.master.activity.ChooseAddressMapActivity;
import com.welleno.zhaixiu.master.activity.LoginActivity;
import com.welleno.zhaixiu.master.activity.MasterMyActivity;
import com.welleno.zhaixiu.master.activity.MasterPersonalActivity;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

import standin.server.StubServer;

/** The service address on the map screen and the background location of every screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/**
	 * The seeded master's phone, used for every login here.
	 */
	private static final String PHONE = "13800000001";
	/** Fix times; each fix is a minute after the last, so no request's interval drops it. */
	private long clock = SystemClock.elapsedRealtimeNanos();

	@Before
	public void setUp() {
		// Resets the server and forgets the stored login before each test.
		fresh();
	}

	@Test
	public void mapFirstFixFillsTheAddressDragAndSearchPickAndConfirmSaves() throws Exception {
		// Only the local copy loses its address; the server keeps the seeded one.
		withoutAddress();
		ActivityController<MasterPersonalActivity> personal = Robolectric.buildActivity(MasterPersonalActivity.class).setup();
		personal.get().findViewById(R.id.goAddresMap).performClick();
		final ChooseAddressMapActivity map = next(personal.get(), ChooseAddressMapActivity.class);
		MapView view = (MapView) map.findViewById(R.id.mapviewOverlay1);

		// at the stored point, so the personal screen's own background location sends nothing
		fix(39.90474, 116.47033); // a plain fix: the location SDK names the place itself
		// With no stored address, the first position fills the screen's labels and centres the map
		// there.
		assertEquals("[SOHO现代城, 北京市朝阳区建国路88号]", labels(map));
		assertCentre(39.90474, 116.47033, view);

		drag(view, 0, 0, 200, 100); // the map follows the finger: the centre moves up and left
		// The lookup for the new centre answers later, so the labels are waited for.
		waitFor(labelsAre(map, "[国贸商城, 北京市朝阳区建国门外大街1号]"));
		// Kept to show below that picking a search result moves the centre away from it.
		LatLng dragged = view.getMap().getMapCenter();

		map.findViewById(R.id.chooseCity).performClick();
		Intent cityPick = shadowOf(map).peekNextStartedActivity();
		// The map screen passes type 1 to the city picker.
		assertEquals(1, cityPick.getIntExtra("type", -1));
		SpeBaseActivity picker = next(map, SpeBaseActivity.class);
		shadowOf((ListView) picker.findViewById(R.id.id_province)).performItemClick(1); // 上海
		shadowOf((ListView) picker.findViewById(R.id.id_city)).performItemClick(0);
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver activity results by itself; this hands the picker's result
		// code and data to the map screen.
		shadowOf(map).receiveResult(cityPick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("上海", ((TextView) map.findViewById(R.id.cityTv)).getText().toString());

		((EditText) map.findViewById(R.id.inputArea)).setText("公园");
		final ListView list = (ListView) map.findViewById(R.id.listview);
		// Typing into the search box hides the map at once while results load into the list.
		assertEquals(View.GONE, view.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		// Creates the list's row views so visibleTexts can read them.
		shadowOf(list).populateItems();
		assertEquals("[世纪公园, 上海市浦东新区锦绣路1001号, 中山公园, 上海市长宁区长宁路780号]", visibleTexts(list).toString());
		// Picking the second result shows the map again, with that place's labels and centre.
		shadowOf(list).performItemClick(1);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("[中山公园, 上海市长宁区长宁路780号]", labels(map));
		assertCentre(31.2218, 121.4172, view);
		assertFalse(dragged.getLatitude() == view.getMap().getMapCenter().getLatitude());

		map.findViewById(R.id.sure).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.isFinishing();
			}
		});
		// Confirming writes the pick to the server and to the stored master, with the latitude
		// kept as "31.2218".
		assertEquals("中山公园 上海市长宁区长宁路780号 31.2218 121.4172", addressOnServer());
		assertEquals("上海市长宁区长宁路780号", stored().getAddress());
		assertEquals("31.2218", stored().getLat());
		// Going through pause and resume makes the personal screen show the stored address again.
		personal.pause().resume();
		assertEquals("上海市长宁区长宁路780号", ((TextView) personal.get().findViewById(R.id.addressDetailtv)).getText().toString());
	}

	@Test
	public void aStoredAddressWinsOverTheFirstFixEvenAfterThePauseBeforeIt() throws Exception {
		login(PHONE);
		ActivityController<ChooseAddressMapActivity> screen = Robolectric.buildActivity(ChooseAddressMapActivity.class).setup();
		screen.pause().resume(); // e.g. the city picker was opened and closed before any fix came
		// A position far from the stored point arrives after the pause and resume, yet the stored
		// address still sets the labels and centre.
		fix(39.9135, 116.4105);
		assertEquals("[SOHO现代城, 北京市朝阳区建国路88号]", labels(screen.get()));
		assertCentre(39.90474, 116.47033, (MapView) screen.get().findViewById(R.id.mapviewOverlay1));

		RequestQueue lookups = screen.get()._Queue; // getSequenceNumber counts its own call, hence + 1
		int before = lookups.getSequenceNumber();
		drag((MapView) screen.get().findViewById(R.id.mapviewOverlay1), 10, 10, 10, 10); // a tap, not a drag
		// Only the read's own count is added, so the tap started no request.
		assertEquals("a tap starts no address lookup", before + 1, lookups.getSequenceNumber());
	}

	@Test
	public void aRefusedAddressShowsTheServersTextAndKeepsTheMap() throws Exception {
		withoutAddress();
		ChooseAddressMapActivity map = Robolectric.buildActivity(ChooseAddressMapActivity.class).setup().get();
		StubServer.down(true); // the fix cannot be named
		fix(39.9135, 116.4105);
		StubServer.down(false);
		// The lookup failed while the server was down, so both labels stay empty.
		assertEquals("[, ]", labels(map));
		map.findViewById(R.id.sure).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "地址不能为空".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(map.isFinishing());
		// The refused confirm left the server's seeded address, whose latitude is written with six
		// decimals.
		assertEquals("SOHO现代城 北京市朝阳区建国路88号 39.904740 116.470330", addressOnServer());
	}

	@Test
	public void aBackgroundFixThatDiffersIsSavedAndAnEqualOneSendsNothing() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup(); // nobody logged in: no updates asked for
		// Without a login, the login screen asks the GPS provider for nothing.
		assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		login(PHONE);
		ActivityController<MasterMyActivity> myScreen = Robolectric.buildActivity(MasterMyActivity.class).setup();
		MasterMyActivity my = myScreen.get();
		int before = my._Queue.getSequenceNumber(); // counts its own call too
		fix(39.90474, 116.47033); // where the stored master already is
		// A position equal to the stored one starts no lookup.
		assertEquals("an equal fix starts no address lookup", before + 1, my._Queue.getSequenceNumber());

		fix(39.9032, 116.3978); // by 天安门广场
		// A differing position is named and saved in the background, and the title reaches the
		// stored master once that is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "天安门广场".equals(stored().getTitle());
			}
		});
		assertEquals("北京市东城区东长安街", stored().getAddress());
		assertEquals("39.9032", stored().getLat());
		assertEquals("天安门广场 北京市东城区东长安街 39.9032 116.3978", addressOnServer());

		// Destroying the screen must also stop its location updates, which the next count checks.
		myScreen.pause().stop().destroy();
		before = my._Queue.getSequenceNumber();
		fix(39.9087, 116.3975);
		assertEquals("a closed screen hears no more fixes", before + 1, my._Queue.getSequenceNumber());
	}

	/** A plain GPS fix; returns once the location SDK has handed it on to every screen that listens. */
	private void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		clock += TimeUnit.MINUTES.toNanos(1);
		fix.setElapsedRealtimeNanos(clock);
		// the SDK hands fixes on in order, so a listener asking last hears of this one last
		final List<TencentLocation> heard = new ArrayList<TencentLocation>();
		TencentLocationListener last = new TencentLocationListener() {
			public void onLocationChanged(TencentLocation location, int error, String reason) {
				heard.add(location);
			}

			public void onStatusUpdate(String name, int status, String desc) {
			}
		};
		TencentLocationManager sdk = TencentLocationManager.getInstance(RuntimeEnvironment.getApplication());
		sdk.requestLocationUpdates(TencentLocationRequest.create(), last);
		// Feeds the position to Robolectric's LocationManager, from which the SDK picks it up.
		locations().simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
		// Removing the listener keeps each call's own listener from hearing later positions.
		sdk.removeUpdates(last);
	}

	private static org.robolectric.shadows.ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private static void drag(View map, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// Only DOWN and UP are sent, with no MOVE between; equal start and end points count as a
		// tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static String labels(Activity map) {
		return "[" + ((TextView) map.findViewById(R.id.addressTitleTe)).getText() + ", "
				+ ((TextView) map.findViewById(R.id.addressDetailTe)).getText() + "]";
	}

	private static Callable<Boolean> labelsAre(final Activity map, final String labels) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return labels.equals(labels(map));
			}
		};
	}

	private static void assertCentre(double lat, double lng, MapView view) {
		// A 1e-9 tolerance asks for the exact centre, not a nearby point.
		assertEquals(lat, view.getMap().getMapCenter().getLatitude(), 1e-9);
		assertEquals(lng, view.getMap().getMapCenter().getLongitude(), 1e-9);
	}

	/** A logged-in master whose stored service address is not set yet. */
	private static void withoutAddress() throws Exception {
		Master master = login(PHONE);
		// Clears both address and title and saves the master again, so only the stored copy loses
		// them.
		master.setAddress(null);
		master.setTitle(null);
		MyApp.getInstance().saveUserInfo(master);
	}

	private static Master stored() {
		return MyApp.getInstance().readLoginUser();
	}

	/** The service address the server stand-in holds now, as a fresh login answers it. */
	private static String addressOnServer() throws Exception {
		// getCode comes first so that lastCode has a code for the login.
		post("getCode", "phone=" + PHONE);
		JSONObject m = JSON.parseObject(post("login", "phone=" + PHONE + "&authCode=" + StubServer.lastCode(PHONE))).getJSONObject("master");
		// lat and lng are read as the server returns them, so its number format shows in the
		// string.
		return m.getString("title") + " " + m.getString("address") + " " + m.getString("lat") + " " + m.getString("lng");
	}
}
