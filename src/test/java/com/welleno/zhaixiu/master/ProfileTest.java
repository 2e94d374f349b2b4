/*
 * Walks the master's own pages under Robolectric: the my page, the personal screen and the screens
 * it starts for field edits, the order-taking switch, the avatar upload and preview, the native
 * place picker and logging out. Screens are built from the intent the previous screen started
 * through the support helper next(), and results go back with receiveResult, so each flow runs
 * screen to screen. Most changes are checked three ways: what StubServer returns on a fresh login,
 * what MyApp stores as the login user and what the screen shows. StubServer.down makes requests
 * fail to check refusals and rollbacks.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mrwujay.cascade.activity.SpeBaseActivity;
import com.welleno.photoview.PhotoView;
import com.welleno.photoview.sample.ViewPagerActivity;
import com.welleno.zhaixiu.master.activity.AboutActivity;
import com.welleno.zhaixiu.master.activity.AdviseActivity;
import com.welleno.zhaixiu.master.activity.CommentActivity;
import com.welleno.zhaixiu.master.activity.DiyAlertDialog;
import com.welleno.zhaixiu.master.activity.EditInfoActivity;
import com.welleno.zhaixiu.master.activity.LoginActivity;
import com.welleno.zhaixiu.master.activity.MasterMyActivity;
import com.welleno.zhaixiu.master.activity.MasterOrderActivity;
import com.welleno.zhaixiu.master.activity.MasterPersonalActivity;
import com.welleno.zhaixiu.master.activity.MyBalanceActivity;
import com.welleno.zhaixiu.master.activity.ServicePromiseActivity;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

import standin.server.StubServer;

/** The "my" page and the personal info screen: edits, taking orders, log out, avatar, native place. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The account each test logs in with, and the one onServer logs in again to read the server's
	 * record.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() {
		fresh();
	}

	@Test
	public void myPageShowsTheMasterAndEachRowOpensItsScreen() throws Exception {
		login(PHONE);
		MasterOrderActivity orders = Robolectric.buildActivity(MasterOrderActivity.class).setup().get();
		clickText(orders, "我的");
		// Tapping the my button on the order screen must start MasterMyActivity, which next()
		// returns built from that intent.
		MasterMyActivity my = next(orders, MasterMyActivity.class);
		List<String> texts = visibleTexts(my.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("张建国") && texts.contains(PHONE));
		assertEquals(View.VISIBLE, my.findViewById(R.id.officialImg).getVisibility());
		final ImageView head = (ImageView) my.findViewById(R.id.headIv);
		// The avatar is done loading once it shows a bitmap 64 pixels wide.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() instanceof BitmapDrawable && shown(head).getWidth() == 64; // the seeded picture
			}
		});

		// The two arrays pair up by index: the row at rows[i] must start screens[i], so both need
		// the same length and order.
		int[] rows = { R.id.headerRe, R.id.myOrder, R.id.myBalance, R.id.myComment, R.id.servicePromise, R.id.goadvise, R.id.aboutZhaixiu };
		Class<?>[] screens = { MasterPersonalActivity.class, MasterOrderActivity.class, MyBalanceActivity.class, CommentActivity.class,
				ServicePromiseActivity.class, AdviseActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes each intent off the list, so every pass sees only the
			// start its own click caused.
			assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logOutAsksClearsTheMasterAndTheMyButtonThenOpensLogin() throws Exception {
		login(PHONE);
		MasterOrderActivity orders = Robolectric.buildActivity(MasterOrderActivity.class).setup().get();
		// The order screen is built first so it is still around after logout and its my button can
		// be tried below.
		MasterPersonalActivity personal = Robolectric.buildActivity(MasterPersonalActivity.class).setup().get();
		personal.findViewById(R.id.quiteIv).performClick();
		// peek keeps the intent on the list for next() to take while keeping it for the
		// receiveResult calls below.
		Intent ask = shadowOf(personal).peekNextStartedActivity();
		DiyAlertDialog dialog = next(personal, DiyAlertDialog.class);
		assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("确定退出登录？"));

		// A cancelled answer must leave the stored master in place and start nothing.
		shadowOf(personal).receiveResult(ask, Activity.RESULT_CANCELED, null); // 取消
		assertEquals(PHONE, stored().getPhone());
		assertNull(shadowOf(personal).getNextStartedActivity());

		dialog.findViewById(R.id.btn_sure).performClick();
		// The confirmed answer clears the stored login user and starts the login screen.
		shadowOf(personal).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertNull(stored());
		next(personal, LoginActivity.class);

		// With no stored master the order screen's my button starts login instead, with the
		// not-logged-in toast.
		clickText(orders, "我的"); // the order screen left behind now has nobody to show
		next(orders, LoginActivity.class);
		assertEquals("您还未登陆，请先登录...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsAreSavedOnTheServerStoredAndShownOnReturn() throws Exception {
		login(PHONE);
		ActivityController<MasterPersonalActivity> screen = Robolectric.buildActivity(MasterPersonalActivity.class).setup();
		MasterPersonalActivity personal = screen.get();
		// Each edit holds the row's tag on the personal screen, the field name in the master's
		// JSON and the value typed.
		String[][] edits = { { "1", "name", "王师傅" }, { "3", "age", "50" }, { "5", "strength", "铺地砖" }, { "6", "service", "海淀区" },
				{ "7", "description", "干活细致" } };
		for (String[] e : edits) {
			personal.getWindow().getDecorView().findViewWithTag(e[0]).performClick();
			final EditInfoActivity edit = next(personal, EditInfoActivity.class);
			// Tags 1 and 3 edit in the single-line box; the other fields use the multi-line one.
			int box = e[0].equals("1") || e[0].equals("3") ? R.id.editContentSingle : R.id.eidtContent;
			((EditText) edit.findViewById(box)).setText(e[2]);
			edit.findViewById(R.id.saveInfo).performClick();
			finished(edit);
			assertEquals(e[1], e[2], onServer(PHONE).getString(e[1]));
			// The stored master is turned into JSON so the same field name reads it as it reads
			// the server's record.
			assertEquals(e[1], e[2], JSON.parseObject(JSON.toJSONString(stored())).getString(e[1]));
		}
		personal.getWindow().getDecorView().findViewWithTag("2").performClick();
		EditInfoActivity sex = next(personal, EditInfoActivity.class);
		// Tag 2 is a choice list rather than a text box: tapping item 1 saves at once, and the
		// server and the stored master then hold sex 1.
		shadowOf((ListView) sex.findViewById(R.id.chooselv)).performItemClick(1); // 女, saved on the tap
		finished(sex);
		assertEquals(1, onServer(PHONE).getIntValue("sex"));
		assertEquals(1, stored().getSex());
		// The address editor is opened directly with editType 4; besides the address, the server's
		// record then holds the title value checked below.
		EditInfoActivity address = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("editType", 4)).setup().get();
		((EditText) address.findViewById(R.id.eidtContent)).setText("北京市朝阳区建国路89号");
		address.findViewById(R.id.saveInfo).performClick();
		finished(address);
		assertEquals("北京市朝阳区建国路89号", onServer(PHONE).getString("address"));
		assertEquals("SOHO现代城", onServer(PHONE).getString("title"));
		assertEquals("北京市朝阳区建国路89号", stored().getAddress());

		// Pausing and resuming lets the personal screen show the stored master again; sex 1
		// appears as the female label.
		screen.pause().resume();
		List<String> texts = visibleTexts(personal.getWindow().getDecorView());
		for (String shown : new String[] { PHONE, "王师傅", "50", "铺地砖", "海淀区", "干活细致", "女", "北京市朝阳区建国路89号" }) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
	}

	@Test
	public void aRefusedEditShowsTheServersTextAndKeepsTheScreen() throws Exception {
		login(PHONE);
		// Each refusal holds the editType, the input and the server's toast: an empty name and an
		// age of 0 are refused.
		String[][] refusals = { { "1", "", "姓名不能为空" }, { "3", "0", "年龄有误" } };
		for (String[] r : refusals) {
			EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class,
					new Intent().putExtra("editType", Integer.parseInt(r[0]))).setup().get();
			((EditText) edit.findViewById(R.id.editContentSingle)).setText(r[1]);
			edit.findViewById(R.id.saveInfo).performClick();
			waitForToast(r[2]);
			assertFalse(edit.isFinishing());
		}
		// Neither refused edit reached the stored master, which keeps the name and age from login.
		assertEquals("张建国", stored().getName());
		assertEquals(42, stored().getAge());

		Master expired = stored();
		// Storing a token the server no longer knows makes the next save fail with the
		// login-expired toast while the editor stays open.
		expired.setToken("old");
		MyApp.getInstance().saveUserInfo(expired);
		EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("editType", 1)).setup().get();
		edit.findViewById(R.id.saveInfo).performClick();
		waitForToast("登录已失效，请重新登录");
		assertFalse(edit.isFinishing());
	}

	@Test
	public void takingOrdersFollowsTheServerAlsoWhenTheScreenOpensWithItOff() throws Exception {
		login(PHONE);
		MasterPersonalActivity personal = Robolectric.buildActivity(MasterPersonalActivity.class).setup().get();
		// The switch starts on the on icon; after toggling to working state 1 it shows the off
		// icon.
		assertEquals(R.drawable.master_on_icon_07, icon(personal));
		toggle(personal, 1);
		assertEquals(R.drawable.master_off_icon_07, icon(personal));
		// With the server failing, the tap answers with the change-failed toast and the icon goes
		// back to off.
		StubServer.down(true); // a failed change puts the switch back
		personal.findViewById(R.id.isReceiver).performClick();
		waitForToast("修改失败");
		assertEquals(R.drawable.master_off_icon_07, icon(personal));
		StubServer.down(false);

		// A screen opened while the stored master holds state 1 must show the off icon and toggle
		// back to 0 and the on icon.
		personal = Robolectric.buildActivity(MasterPersonalActivity.class).setup().get(); // opened again, off
		assertEquals(R.drawable.master_off_icon_07, icon(personal));
		toggle(personal, 0);
		assertEquals(R.drawable.master_on_icon_07, icon(personal));
	}

	@Test
	public void avatarFromCameraAndGalleryIsUploadedSavedShownAndPreviewed() throws Exception {
		Master master = login(PHONE);
		// Clearing the stored picture makes the preview button refuse with its upload-first toast
		// and start nothing.
		master.setPic(null);
		MyApp.getInstance().saveUserInfo(master);
		MasterPersonalActivity personal = Robolectric.buildActivity(MasterPersonalActivity.class).setup().get();
		personal.findViewById(R.id.headIv).performClick();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.doubleBtn).getVisibility());
		personal.findViewById(R.id.previewPic).performClick();
		assertEquals("请先上传头像哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(personal).getNextStartedActivity());

		StubServer.down(true); // an upload the server refuses closes its dialog
		// Choosing the camera returns the capture intent; the test writes a JPEG where
		// EXTRA_OUTPUT points, as a camera would, before handing back RESULT_OK.
		Intent refused = choose(personal, 0);
		jpeg(new File(((Uri) refused.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		shadowOf(personal).receiveResult(refused, Activity.RESULT_OK, null);
		// The latest dialog is the upload's; the failed upload must still close it.
		final Dialog uploading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !uploading.isShowing();
			}
		});
		StubServer.down(false);

		Intent camera = choose(personal, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
		// The 40-pixel width tells that the avatar now shows the camera picture.
		String first = uploaded(personal, null, 40);

		Intent gallery = choose(personal, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(personal.getCacheDir(), "picked.jpg");
		jpeg(picked, 50, 20);
		// The gallery answer carries the picked file as its data Uri; its width of 50 separates it
		// from the camera picture.
		shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String second = uploaded(personal, first, 50);

		personal.findViewById(R.id.previewPic).performClick();
		Intent view = shadowOf(personal).peekNextStartedActivity();
		// The preview is started with only the latest picture.
		assertArrayEquals(new String[] { second }, view.getStringArrayExtra("picArray"));
		ViewPagerActivity viewer = next(personal, ViewPagerActivity.class);
		// The viewer's pager holds the PhotoView as its first child; it is ready once it shows the
		// 50-pixel bitmap.
		final PhotoView photo = (PhotoView) ((ViewGroup) viewer.findViewById(R.id.viewPagerBig)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() instanceof BitmapDrawable && shown(photo).getWidth() == 50;
			}
		});
		float before = scale(photo);
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at one point, each lifted after 10 ms, make a double tap.
		for (int i = 0; i < 2; i++) {
			photo.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 20, 20, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 10, MotionEvent.ACTION_UP, 20, 20, 0));
		}
		// Half a second of looper time lets the zoom finish; the horizontal scale must end at 2.5
		// times the fitted one, so a fitted 0.8 becomes 2.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(2.5f * before, scale(photo), 0.01f);
	}

	@Test
	public void nativePlaceIsPickedByProvinceThenCitySavedAndShown() throws Exception {
		login(PHONE);
		ActivityController<MasterPersonalActivity> screen = Robolectric.buildActivity(MasterPersonalActivity.class).setup();
		screen.get().findViewById(R.id.chooseJiguan).performClick();
		Intent intent = shadowOf(screen.get()).peekNextStartedActivity();
		// The picker is started with type 0 and the master's current native place.
		assertEquals(0, intent.getIntExtra("type", -1));
		assertEquals("河北保定", intent.getStringExtra("city"));
		final SpeBaseActivity picker = next(screen.get(), SpeBaseActivity.class);
		ListView cities = (ListView) picker.findViewById(R.id.id_city);
		// Province item 6 is picked; populateItems lays out the city list so its rows have views
		// whose texts can be read.
		shadowOf((ListView) picker.findViewById(R.id.id_province)).performItemClick(6); // 山东
		shadowOf(cities).populateItems();
		assertEquals("[济南, 青岛, 烟台]", visibleTexts(cities).toString());
		shadowOf(cities).performItemClick(1);
		finished(picker);
		assertEquals("青岛", onServer(PHONE).getString("jiguan"));
		assertEquals("青岛", stored().getJiguan());
		// After pausing and resuming, the native place label shows the stored city.
		screen.pause().resume();
		assertEquals("青岛", ((TextView) screen.get().findViewById(R.id.jiguantv)).getText().toString());
	}

	/** Taps the switch and waits until the server holds workState, then checks the stored master. */
	private static void toggle(MasterPersonalActivity personal, final int workState) throws Exception {
		personal.findViewById(R.id.isReceiver).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the stored state is no longer 1 - workState: toggling to 1
				// waits while it is still 0.
				return stored().getIsWorking() != 1 - workState;
			}
		});
		assertEquals(workState, onServer(PHONE).getIntValue("isWorking"));
		assertEquals(workState, stored().getIsWorking());
	}

	/** Opens the avatar buttons' upload dialog, picks an item and returns the screen it started. */
	private static Intent choose(MasterPersonalActivity personal, int item) {
		personal.findViewById(R.id.uploadPic).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog items are camera, gallery and cancel in that order, so item 0 takes a photo
		// and item 1 picks a file.
		assertEquals("[拍照上传, 选择图片, 取消]", Arrays.toString(dialog.getItems()));
		dialog.clickOnItem(item);
		return shadowOf(personal).getNextStartedActivity();
	}

	/** Waits until a new picture is saved; checks server, stored master and the avatar's width. */
	private static String uploaded(MasterPersonalActivity personal, final String before, int width) throws Exception {
		// With before null the wait ends on the first non-null stored pic; otherwise it waits for
		// a pic that differs from before.
		final String old = before == null ? "" : before;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stored().getPic() != null && !stored().getPic().equals(old);
			}
		});
		String pic = stored().getPic();
		// The server must hold the same picture address the app stored.
		assertEquals(pic, onServer(PHONE).getString("pic"));
		final ImageView head = (ImageView) personal.findViewById(R.id.headIv);
		final int w = width;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() instanceof BitmapDrawable && shown(head).getWidth() == w;
			}
		});
		return pic;
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int icon(MasterPersonalActivity personal) {
		// getCreatedFromResId gives the resource the switch's drawable was made from, compared
		// against the on and off icons.
		return shadowOf(((ImageView) personal.findViewById(R.id.isReceiver)).getDrawable()).getCreatedFromResId();
	}

	private static float scale(ImageView view) {
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		// MSCALE_X is the horizontal scale of the view's 3x3 image matrix.
		return m[Matrix.MSCALE_X];
	}

	private static void jpeg(File file, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A blank w by h bitmap saved as a JPEG of quality 90; only its width is checked later, to
		// tell which file the avatar shows.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static void clickText(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, so labels alone
		// are skipped by the click-listener check below.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		// Fails the test when no matching view takes clicks.
		throw new AssertionError("no button " + text);
	}

	private static void finished(final Activity screen) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Saving and picking screens close themselves once the server has accepted the
				// change, so finishing marks that the save is done.
				return screen.isFinishing();
			}
		});
	}

	private static Master stored() {
		// Reads the login user as MyApp keeps it; after log out this is null.
		return MyApp.getInstance().readLoginUser();
	}

	/** What the server stand-in holds for the master now, as a fresh login answers it. */
	private static JSONObject onServer(String phone) throws Exception {
		post("getCode", "phone=" + phone);
		// The server is read by logging in again: a code is requested, then login is posted with
		// the code StubServer last issued for that phone, and the answer's master object is
		// returned.
		return JSON.parseObject(post("login", "phone=" + phone + "&authCode=" + StubServer.lastCode(phone))).getJSONObject("master");
	}
}
