/*
 * Drives the master's order screen under Robolectric and checks what each tab loads, how pull
 * gestures page and reload, how a row's transfer works and how the screen's broadcast receivers
 * come and go. Tests log in through the shared support helpers, open MasterOrderActivity, select
 * tabs through the indicator strip and read the loaded OrderInfo rows straight from the grid
 * adapter. Pulls are simulated with raw MotionEvents, then the test waits until the grid stops
 * refreshing, so assertions see a settled list. StubServer.down makes answers fail, and dialogs
 * started by the screen are built from the started intent, confirmed and their result fed back.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.login;
import static com.welleno.zhaixiu.master.AppTestSupport.post;
import static com.welleno.zhaixiu.master.AppTestSupport.visibleTexts;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static com.welleno.zhaixiu.master.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.activity.DiyAlertDialog;
import com.welleno.zhaixiu.master.activity.MasterOrderActivity;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

import standin.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	/**
	 * Every test starts from the shared fresh() helper; none of the tests below reset anything
	 * themselves.
	 */
	@Before
	public void setUp() {
		fresh();
	}

	/** Opens the order screen as the app does after login and lets the first tabs load. */
	static MasterOrderActivity openOrders() {
		// setup() takes the screen through create, start and resume; idling the main looper over
		// one second of clock time lets posted and delayed work run so the first tabs finish their
		// load.
		MasterOrderActivity orders = Robolectric.buildActivity(MasterOrderActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return orders;
	}

	/** Taps a tab of the strip and returns that page's grid once it has loaded. */
	static PullToRefreshGridView tab(MasterOrderActivity orders, int index) {
		ViewGroup strip = (ViewGroup) orders.findViewById(R.id.indicatorTabStrip);
		// Clicking the strip child at index selects that page; the second of idling lets the pager
		// make the fragment and start its load.
		strip.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		ViewPager pager = (ViewPager) orders.findViewById(R.id.viewPager);
		// instantiateItem on a FragmentStatePagerAdapter hands back the fragment the pager already
		// holds for that position, so this reaches the page on screen rather than a second copy.
		Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, index);
		final PullToRefreshGridView list = (PullToRefreshGridView) page.getView().findViewById(R.id.orderlv);
		// Returning only after the grid has stopped refreshing means callers read rows of a
		// finished answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		return list;
	}

	static List<OrderInfo> rows(PullToRefreshGridView list) {
		GridView grid = list.getRefreshableView();
		List<OrderInfo> rows = new ArrayList<OrderInfo>();
		// Items come from the adapter, not from child views, so rows scrolled out of sight are
		// counted too.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			rows.add((OrderInfo) grid.getAdapter().getItem(i));
		}
		return rows;
	}

	/** A finger drag of dy pixels over a view (down > 0, up < 0). */
	static void drag(View v, float dy) {
		// The gesture is one DOWN at half the view's height, four MOVEs 20 ms apart, each a
		// quarter further, and an UP at 100 ms; for dy -300 the finger sits 75, 150, 225 and 300
		// pixels above the start.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Scrolls to a row, pulls the list by dy and waits for the answer. */
	static void pull(final PullToRefreshGridView list, int row, float dy) {
		// The row is scrolled into view first so the drag starts at the grid's edge: the tests
		// pass the last loaded row for a pull up and row 0 for a pull down.
		rowView(list, row);
		drag(list, dy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
	}

	@Test
	public void tabsLoadTheirOrdersPullUpPagesUntilAShortPageAndPullDownStartsAgain() throws Exception {
		login("13800000001");
		MasterOrderActivity orders = openOrders();
		assertEquals("[待确认, 已确认, 全部, 已取消]", visibleTexts(orders.findViewById(R.id.indicatorTabStrip)).toString());

		PullToRefreshGridView all = tab(orders, 2);
		// The first page holds 9 rows, starting at order 1001.
		assertEquals(9, rows(all).size());
		assertEquals(1001, rows(all).get(0).getId().intValue());
		pull(all, 8, -300);
		// Each pull up at the last row appends one page: 9, then 18, then 26 once a page of only 8
		// comes back.
		assertEquals(18, rows(all).size());
		pull(all, 17, -300);
		assertEquals(26, rows(all).size()); // 8 on the short page
		assertEquals(1023, rows(all).get(25).getId().intValue());
		// The toast count is kept so the next pull can show that no request, and so no answer
		// toast, followed a short page.
		int toasts = ShadowToast.shownToastCount();
		pull(all, 25, -300); // after a short page nothing more is asked
		assertEquals(26, rows(all).size());
		assertEquals(toasts, ShadowToast.shownToastCount());

		pull(all, 0, 300);
		// A pull down replaces the paged rows with the first page of 9 again.
		assertEquals(9, rows(all).size());

		// Tab indices follow the strip order checked above: 0 pending confirmation, 1 confirmed, 2
		// all, 3 cancelled; each filtered tab holds only rows of its own state.
		List<OrderInfo> sure = rows(tab(orders, 1));
		assertEquals(4, sure.size());
		for (OrderInfo o : sure)
			assertEquals("已确认", o.getStateStr());
		List<OrderInfo> cancelled = rows(tab(orders, 3));
		assertEquals(3, cancelled.size());
		for (OrderInfo o : cancelled)
			assertEquals(4, o.getState());
	}

	@Test
	public void anEmptyAnswerSaysThereIsNoMore() throws Exception {
		// This second account has no cancelled orders, so the cancelled tab loads nothing and the
		// no-more-data toast is the last one shown.
		login("13800000002");
		MasterOrderActivity orders = openOrders();
		assertTrue(rows(tab(orders, 3)).isEmpty());
		assertEquals("木有数据了~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transferFromTheListAsksThenTheRowLeavesTheListeningLists() throws Exception {
		Master master = login("13800000001");
		// The token pair from the login is sent with the direct server posts below, as the app's
		// own requests would be.
		String session = "tokenId=" + master.getTokenId() + "&token=" + master.getToken();
		MasterOrderActivity orders = openOrders();
		PullToRefreshGridView all = tab(orders, 2);
		View first = all.getRefreshableView().getChildAt(0);
		// The first row's visible texts in order: contact name, phone, state text, time, address
		// and the transfer button.
		assertEquals("[王女士, 13900001001, 待确认, 2026-12-17 09:20, 北京市朝阳区建国路88号SOHO现代城3号楼1201, 转单]",
				visibleTexts(first).toString());
		int accepted = 0;
		// Finds the first loaded row whose state is 1; that row must not show a transfer button.
		while (rows(all).get(accepted).getState() != 1)
			accepted++;
		assertFalse(rowView(all, accepted).findViewById(R.id.goTransferOrder).isShown());
		// The view is looked up again because scrolling to the other row may have reused the
		// earlier child view.
		first = rowView(all, 0);

		// Accepted elsewhere meanwhile: the server refuses and the row stays.
		post("confirm", session + "&id=1001&confirmAddr=x&dutyTimeStr=2026-12-18%2010:00&serviceType=0");
		first.findViewById(R.id.goTransferOrder).performClick();
		Intent asked = confirm(orders, "确定要转单吗？");
		// The dialog intent carries the order id as referId and the service type, which the result
		// handed back to the screen relies on.
		assertEquals(1001, asked.getIntExtra("referId", 0));
		assertEquals(0, asked.getIntExtra("serviceType", -1));
		waitForToast("只有待确认的订单才能转单");
		assertEquals(1001, rows(all).get(0).getId().intValue());

		assertEquals(1002, rows(all).get(1).getId().intValue());
		rowView(all, 1).findViewById(R.id.goTransferOrder).performClick();
		assertEquals(1002, confirm(orders, "确定要转单吗？").getIntExtra("referId", 0));
		waitForToast("转单成功！");
		assertFalse(ids(rows(all)).contains(1002));
		// The pending tab's 9 first-page rows less 1002 leave 8; it is not reloaded, so its
		// remaining rows stay as they were loaded.
		List<Integer> waiting = ids(rows(tab(orders, 0))); // rebuilt from its own rows, not reloaded
		assertEquals(8, waiting.size());
		assertFalse(waiting.contains(1002));
		// A detail request for 1002 now reports that the order does not exist.
		assertTrue(post("getOrderDetail", session + "&id=1002").contains("订单不存在"));
	}

	@Test
	public void aPullUpThatFailsIsAskedForAgainByTheNextOne() throws Exception {
		Master master = login("13800000001");
		MasterOrderActivity orders = openOrders();
		PullToRefreshGridView waiting = tab(orders, 0);
		pullUpFailingFirst(waiting, 13);
		// The first 6 pending orders are confirmed on the server, so the confirmed tab's reload
		// below sees a longer list.
		for (int id : ids(rows(waiting)).subList(0, 6))
			post("confirm", "tokenId=" + master.getTokenId() + "&token=" + master.getToken() + "&id=" + id
					+ "&confirmAddr=x&dutyTimeStr=2026-12-18%2010:00&serviceType=0");
		PullToRefreshGridView sure = tab(orders, 1);
		// The confirmed tab was loaded before those confirmations, so a pull down is needed before
		// its first page can hold 9 rows.
		pull(sure, 0, 300);
		pullUpFailingFirst(sure, 10);
		pullUpFailingFirst(tab(orders, 2), 18);
	}

	/** Pulls up while the server is out, then again once it is back: the list goes on where it stopped. */
	private static void pullUpFailingFirst(PullToRefreshGridView list, int rows) {
		// Both pulls run at row 8, the last of the 9-row first page; the failed one must leave the
		// list at 9 rows.
		assertEquals(9, rows(list).size());
		StubServer.down(true);
		pull(list, 8, -300);
		StubServer.down(false);
		assertEquals(9, rows(list).size());
		pull(list, 8, -300);
		assertEquals(rows, rows(list).size());
		// Comparing the count of distinct ids with the row count shows that the retried page was
		// not appended twice.
		assertEquals(rows, new HashSet<Integer>(ids(rows(list))).size());
	}

	@Test
	public void theScreenAndItsTabsListenOnceAndStopWhenItCloses() throws Exception {
		login("13800000001");
		ActivityController<MasterOrderActivity> c = Robolectric.buildActivity(MasterOrderActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Pausing and resuming twice must not add receivers: the screen still holds one for finish
		// and its pages two for broadcast_order.
		c.pause().resume().pause().resume();
		assertEquals(1, listeners("finish"));
		assertEquals(2, listeners("broadcast_order")); // the two tabs the pager has made
		c.pause().stop().destroy();
		assertEquals(0, listeners("finish"));
		assertEquals(0, listeners("broadcast_order"));
	}

	private static int listeners(String action) {
		// Counts receivers registered with the application whose filter matches an intent of that
		// action.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	@Test
	public void listRequestsThatFailAfterTheirTabOrScreenWentAreDropped() throws Exception {
		login("13800000001");
		ActivityController<MasterOrderActivity> c = Robolectric.buildActivity(MasterOrderActivity.class).setup();
		final List<PullToRefreshGridView> lists = new ArrayList<PullToRefreshGridView>();
		for (int i = 0; i < 4; i++)
			lists.add(tab(c.get(), i)); // the pager drops the first two tabs on the way
		StubServer.down(true);
		// With the server failing, every list, including those of pages the pager has already
		// dropped, starts a refresh before the screen is destroyed.
		for (PullToRefreshGridView list : lists)
			list.setRefreshing(true);
		c.pause().stop().destroy();
		// Passes only once every list has left the refreshing state after its failed request, even
		// though its page or screen is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (PullToRefreshGridView list : lists)
					if (list.isRefreshing())
						return false;
				return true;
			}
		});
	}

	/** The shown view of a row, scrolled to. */
	static View rowView(PullToRefreshGridView list, int pos) {
		GridView grid = list.getRefreshableView();
		grid.setSelection(pos);
		// Idling lets the grid lay out at the new selection before its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		// A GridView holds children only for visible rows, so the child index is the position less
		// the first visible position.
		return grid.getChildAt(pos - grid.getFirstVisiblePosition());
	}

	/** Brings up the DiyAlertDialog that {@code from} started, checks its message, confirms it and hands the answer back. */
	static Intent confirm(Activity from, String msg) {
		// getNextStartedActivity takes the intent off the started list, so each call sees the next
		// start only once.
		Intent asked = shadowOf(from).getNextStartedActivity();
		assertEquals(DiyAlertDialog.class.getName(), asked.getComponent().getClassName());
		// The dialog is built from that same intent so it gets the extras the screen put in,
		// including the message it shows.
		DiyAlertDialog dialog = Robolectric.buildActivity(DiyAlertDialog.class, asked).setup().get();
		assertEquals(msg, ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		assertTrue(dialog.isFinishing());
		// receiveResult delivers the dialog's result code and intent to the starting screen's
		// onActivityResult, standing in for the real return from the dialog.
		shadowOf(from).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return asked;
	}

	static List<Integer> ids(List<OrderInfo> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (OrderInfo o : rows)
			ids.add(o.getId());
		return ids;
	}
}
