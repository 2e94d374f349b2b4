/*
 * Tests the order detail screen, opened either by tapping a row in the order lists or directly
 * from an intent that carries the server's copy of an order. The tests check that the screen shows
 * the server's copy, offers only the buttons that suit the order's state, and sends the chosen
 * service type, duty time and address on accept. They also cover transfer, calling, charge items
 * and offline payment, and check how the lists and the server change afterwards. List, row and
 * confirm-dialog helpers come from OrderListTest. setUp logs in before each test, and server()
 * reads orders with that session so each action can be checked against the server's state.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.login;
import static com.welleno.zhaixiu.master.AppTestSupport.post;
import static com.welleno.zhaixiu.master.AppTestSupport.visibleTexts;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static com.welleno.zhaixiu.master.AppTestSupport.waitForToast;
import static com.welleno.zhaixiu.master.OrderListTest.confirm;
import static com.welleno.zhaixiu.master.OrderListTest.drag;
import static com.welleno.zhaixiu.master.OrderListTest.ids;
import static com.welleno.zhaixiu.master.OrderListTest.openOrders;
import static com.welleno.zhaixiu.master.OrderListTest.rowView;
import static com.welleno.zhaixiu.master.OrderListTest.rows;
import static com.welleno.zhaixiu.master.OrderListTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.activity.EditInfoActivity;
import com.welleno.zhaixiu.master.activity.FeeItemChooseActivity;
import com.welleno.zhaixiu.master.activity.MasterOrderActivity;
import com.welleno.zhaixiu.master.activity.MasterOrderDetailActivity;
import com.welleno.zhaixiu.master.activity.PayOfflineActivity;
import com.welleno.zhaixiu.master.activity.SplashActivity;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	/**
	 * Holds the logged-in master; its tokenId and token sign every direct server request. The
	 * first test replaces its token.
	 */
	private Master master;

	@Before
	public void setUp() throws Exception {
		fresh();
		master = login("13800000001");
	}

	/** The server stand-in's copy of an order, as the master's session reads it. */
	private JSONObject server(int id) throws Exception {
		// Returns the whole reply: callers read "orderDetail", or "info" once the order is gone.
		return JSON.parseObject(post("getOrderDetail", session() + "&id=" + id));
	}

	private String session() {
		return "tokenId=" + master.getTokenId() + "&token=" + master.getToken();
	}

	/** Taps an order's row in a list and brings up the detail screen that the tap starts, loaded. */
	private ActivityController<MasterOrderDetailActivity> tapRow(MasterOrderActivity orders, PullToRefreshGridView list, int id) {
		GridView grid = list.getRefreshableView();
		// Searches for the row with this id. If the id is absent, get() throws
		// IndexOutOfBoundsException once pos passes the end.
		int pos = 0;
		while (rows(list).get(pos).getId() != id)
			pos++;
		// Selecting the row and idling the main looper gets the row laid out. getChildAt counts
		// only visible children, so the position is taken relative to the first visible one.
		grid.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
		return loaded(shadowOf(orders).getNextStartedActivity());
	}

	/** Starts the detail screen as the lists do, with the server's copy of the order. */
	private MasterOrderDetailActivity openDetail(int id) throws Exception {
		// The order is passed under "order", the extra that tapRow's intents also feed to the
		// screen.
		OrderInfo order = server(id).getObject("orderDetail", OrderInfo.class);
		return loaded(new Intent(RuntimeEnvironment.getApplication(), MasterOrderDetailActivity.class).putExtra("order", order)).get();
	}

	/** Brings up the detail screen for this intent and waits for the server's copy. */
	private ActivityController<MasterOrderDetailActivity> loaded(Intent intent) {
		assertEquals(MasterOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MasterOrderDetailActivity> c = Robolectric.buildActivity(MasterOrderDetailActivity.class, intent).setup();
		// dutytime stays empty until the server's copy is shown, so non-empty text marks the end
		// of the load.
		final TextView track = (TextView) c.get().findViewById(R.id.dutytime);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return track.getText().length() > 0;
			}
		});
		return c;
	}

	/** The texts of the bottom bar: the buttons (or status) the order's state allows. */
	private static List<String> buttons(Activity a) {
		// The parent of eveFinishtv is the bottom bar. visibleTexts leaves out hidden buttons, so
		// only the buttons the state allows are listed.
		return visibleTexts((View) a.findViewById(R.id.eveFinishtv).getParent());
	}

	private static List<String> texts(Activity a, int id) {
		return visibleTexts(a.findViewById(id));
	}

	@Test
	public void detailShowsTheServerCopyAndOnlyTheButtonsOfItsState() throws Exception {
		MasterOrderActivity orders = openOrders();
		PullToRefreshGridView waiting = tab(orders, 0);
		// Adds a charge item to order 1001 on the server before the tap, so the detail lists it
		// with a delete button.
		post("newOrderDetail", session() + "&orderId=1001&name=%E6%A3%80%E4%BF%AE&spec=30");
		MasterOrderDetailActivity d = tapRow(orders, waiting, 1001).get();
		assertEquals("北京市朝阳区建国路88号SOHO现代城3号楼1201", texts(d, R.id.updooraddrtv).get(0));
		assertEquals("[厨房水龙头一直滴水]", texts(d, R.id.otherRequest).toString());
		assertEquals("[尽快]", texts(d, R.id.dutytime).toString());
		assertEquals("[水电维修]", texts(d, R.id.serviceyTypetv).toString());
		assertEquals("[2026-12-17 09:20 用户下单，等待师傅确认]", texts(d, R.id.orderProgress).toString());
		assertEquals("[检修, 30, 删除]", texts(d, R.id.chargeDetaillv).toString());
		// A waiting order offers transfer and accept.
		assertEquals("[转单, 接单]", buttons(d).toString());

		// A row older than the server's copy: after a return to the screen the server's address stays.
		OrderInfo stale = server(1001).getObject("orderDetail", OrderInfo.class);
		stale.setConfirmAddr("旧地址");
		ActivityController<MasterOrderDetailActivity> c = loaded(new Intent(RuntimeEnvironment.getApplication(), MasterOrderDetailActivity.class).putExtra("order", stale));
		// A pause and resume must not bring back the old address carried in the intent.
		c.pause().resume();
		assertEquals("[北京市朝阳区建国路88号SOHO现代城3号楼1201]", texts(c.get(), R.id.updooraddrtv).toString());

		// Accepted order 1014 shows its chosen duty time and offers only offline payment.
		MasterOrderDetailActivity accepted = openDetail(1014);
		assertEquals("[2026-12-18 10:00]", texts(accepted, R.id.dutytime).toString());
		assertEquals("[线下支付]", buttons(accepted).toString());

		String[] ends = { "订单等待用户评价中", "订单已完成评价", "订单已被取消" };
		int[] ids = { 1018, 1021, 1024 };
		// Orders 1018, 1021 and 1024 each show a single status line. Fee adding is not clickable
		// and their items have no delete button.
		for (int i = 0; i < ids.length; i++) {
			MasterOrderDetailActivity done = openDetail(ids[i]);
			assertEquals("[" + ends[i] + "]", buttons(done).toString());
			assertFalse(done.findViewById(R.id.addFeeItem).isClickable());
			assertFalse(texts(done, R.id.chargeDetaillv).contains("删除"));
		}

		master.setToken("expired"); // a refusal shows its text and keeps the screen
		MyApp.getInstance().saveUserInfo(master);
		// This intent names no component, since the screen is built directly. Idling runs what
		// remains on the main looper after the refusal toast.
		Robolectric.buildActivity(MasterOrderDetailActivity.class, new Intent().putExtra("order", stale)).setup();
		waitForToast("登录已失效，请重新登录");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceTypeDutyTimeAndDoorAddressAreWhatAcceptSendsAndTheListsShowItAccepted() throws Exception {
		MasterOrderActivity orders = openOrders();
		PullToRefreshGridView all = tab(orders, 2);
		ActivityController<MasterOrderDetailActivity> c = tapRow(orders, all, 1006);
		MasterOrderDetailActivity d = c.get();
		// Order 1006 has no service type yet, so accept, transfer and fee adding are each refused
		// with their own toast and start nothing.
		assertEquals("[未选择]", texts(d, R.id.serviceyTypetv).toString());
		d.findViewById(R.id.goAccept).performClick();
		assertEquals("选择完服务类型后才可接单哦~", getTextOfLatestToast());
		d.findViewById(R.id.transferOrder).performClick();
		assertEquals("选择完服务类型后才可转单哦~", getTextOfLatestToast());
		d.findViewById(R.id.addFeeItem).performClick();
		assertEquals("选择完服务类型后才可选择收费明细哦~", getTextOfLatestToast());
		assertEquals(null, shadowOf(d).getNextStartedActivity());

		// The popup lists four service types. Choosing the pipe-clearing entry closes it, and
		// after acceptance the server stores that choice as serviceType 2.
		d.findViewById(R.id.serviceTypeRe).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("[水电维修, 旧房改造, 管道疏通, 钟点工]", visibleTexts(pop.getContentView()).toString());
		pop.getContentView().findViewById(R.id.guandao).performClick();
		assertFalse(pop.isShowing());
		assertEquals("[管道疏通]", texts(d, R.id.serviceyTypetv).toString());
		d.findViewById(R.id.goAccept).performClick();
		// With a type chosen, accept still needs a specific duty time.
		assertEquals("请选择具体到岗时间才可接单哦~", getTextOfLatestToast());

		// The time is read before the picker opens, so the check below passes whether or not the
		// hour rolls over during the test.
		Calendar before = Calendar.getInstance();
		d.findViewById(R.id.dutytime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View hour = picker.findViewById(R.id.hour);
		// The picker hides its year column.
		assertEquals(View.GONE, picker.findViewById(R.id.year).getVisibility());
		// A fifth of the hour wheel's height is taken as one row. A drag of 2.2 rows up settles
		// two rows on, which is two hours later.
		drag(hour, -2.2f * hour.getHeight() / 5); // two rows up: two hours later
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = texts(d, R.id.dutytime).get(0);
		assertTrue(time, time.startsWith(twoHoursOn(before)) || time.startsWith(twoHoursOn(Calendar.getInstance())));

		d.findViewById(R.id.updoorAddrRe).performClick();
		Intent edit = shadowOf(d).getNextStartedActivity();
		// The address row opens the editor with editType 13, prefilled with the order's current
		// address.
		assertEquals(13, edit.getIntExtra("editType", 0));
		EditInfoActivity editor = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();
		EditText content = (EditText) editor.findViewById(R.id.eidtContent);
		assertEquals("北京市东城区东长安街甲1号院3号楼201", content.getText().toString());
		content.setText("东直门内大街5号院2号楼1101 物业登记后上楼");
		editor.findViewById(R.id.saveInfo).performClick();
		assertTrue(editor.isFinishing());
		// The editor's result is not delivered here; resuming the detail screen is what makes it
		// show the saved address.
		c.pause().resume();
		assertEquals("[东直门内大街5号院2号楼1101 物业登记后上楼]", texts(d, R.id.updooraddrtv).toString());

		d.findViewById(R.id.goAccept).performClick();
		// After confirmation the server holds state 1, serviceType 2, the picked time and the new
		// address exactly as shown.
		confirm(d, "是否确定接单？");
		waitForToast("接单成功！");
		assertTrue(d.isFinishing());
		JSONObject o = server(1006).getJSONObject("orderDetail");
		assertEquals(1, o.getIntValue("state"));
		assertEquals(2, o.getIntValue("serviceType"));
		assertEquals(time, o.getString("dutyTimeStr"));
		assertEquals("东直门内大街5号院2号楼1101 物业登记后上楼", o.getString("confirmAddr"));

		// Idling lets the lists update. The row in the all tab shows it confirmed, the confirmed
		// tab lists it first, and the waiting tab no longer has it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已确认", rows(all).get(5).getStateStr());
		assertTrue(visibleTexts(rowView(all, 5)).contains("已确认"));
		PullToRefreshGridView sure = tab(orders, 1);
		assertEquals(1006, rows(sure).get(0).getId().intValue());
		assertFalse(ids(rows(tab(orders, 0))).contains(1006));
	}

	/** "yyyy-MM-dd HH:" of today, two hours on. */
	private static String twoHoursOn(Calendar c) {
		// For example, at 22:40 on a given day the hour becomes (22 + 2) % 24 = 0, so the text is
		// that day's date followed by " 00:"; the date does not move forward.
		return String.format(Locale.US, "%tY-%<tm-%<td %02d:", c, (c.get(Calendar.HOUR_OF_DAY) + 2) % 24);
	}

	@Test
	public void transferFromTheDetailAsksThenTheOrderLeavesTheMaster() throws Exception {
		MasterOrderActivity orders = openOrders();
		PullToRefreshGridView waiting = tab(orders, 0);
		MasterOrderDetailActivity d = tapRow(orders, waiting, 1002).get();
		d.findViewById(R.id.transferOrder).performClick();
		// Transfer asks first. Afterwards the screen closes, the order leaves the waiting list,
		// and the server answers that it no longer exists.
		confirm(d, "是否确定转单？");
		waitForToast("转单成功！");
		assertTrue(d.isFinishing());
		assertFalse(ids(rows(waiting)).contains(1002));
		assertEquals("订单不存在", server(1002).getString("info"));
	}

	@Test
	public void callAsksThenDialsTheUser() throws Exception {
		MasterOrderDetailActivity d = openDetail(1003);
		d.findViewById(R.id.call).performClick();
		// The confirm dialog shows the user's number with a call button label. Confirming starts
		// ACTION_CALL on the tel: form of that number.
		assertEquals("呼叫", confirm(d, "13900001003").getStringExtra("sureStr"));
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900001003", dial.getDataString());
	}

	@Test
	public void chargeItemsAreAddedFromTheCatalogueChangedAndDeleted() throws Exception {
		// SplashActivity loads the service catalogue into MyApp. The chooser reads it, so the test
		// waits for all four categories.
		Robolectric.buildActivity(SplashActivity.class).setup(); // it keeps the service catalogue
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyApp.getInstance().getCateMap().size() == 4;
			}
		});
		MasterOrderDetailActivity d = openDetail(1014);
		d.findViewById(R.id.addFeeItem).performClick();
		Intent asked = shadowOf(d).getNextStartedActivity();
		assertEquals(FeeItemChooseActivity.class.getName(), asked.getComponent().getClassName());
		FeeItemChooseActivity fee = Robolectric.buildActivity(FeeItemChooseActivity.class, asked).setup().get();
		// The chooser is titled with the order's service type. Its left list holds that type's
		// subcategories, and the right side describes the first subcategory.
		assertEquals("[水电维修]", texts(fee, R.id.action_bar_text).toString());
		assertEquals("[水路维修, 电路维修]", texts(fee, R.id.typeleftlist).toString());
		assertEquals("上门检测免费，材料费另计", texts(fee, R.id.chargeLa).get(0));
		ListView left = (ListView) fee.findViewById(R.id.typeleftlist);
		// Choosing the second subcategory switches the right side to its groups and items.
		left.performItemClick(left.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[持证电工上门，材料费另计, 开关插座, 更换开关, 20元/个, 更换插座, 25元/个, 灯具, 安装吸顶灯, 60元/盏, 更换灯管, 15元/根, 线路, 线路检修, 100元/次, 更换空气开关, 40元/个]",
				texts(fee, R.id.chargeLa).toString());
		ExpandableListView right = (ExpandableListView) fee.findViewById(R.id.ExpandableListView01);
		// Group 1, child 1 is turned into a flat position, because item clicks on an
		// ExpandableListView count group headers and expanded children together.
		int flat = right.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)); // 灯具 / 更换灯管
		right.performItemClick(right.getChildAt(flat), flat, 1);
		assertTrue(fee.isFinishing());
		// The chooser's result code and intent are handed to the detail screen, as a finished
		// chooser would return them.
		shadowOf(d).receiveResult(asked, shadowOf(fee).getResultCode(), shadowOf(fee).getResultIntent());
		waitForToast("添加收费明细成功！");
		// The socket item already on the order shows quantity 2, and the new item starts at 1. The
		// server keeps them as one string, with each "name spec 数量:n" joined by %zshl%.
		assertEquals("[更换插座, 25元/个 数量:2, 删除, 更换灯管, 15元/根 数量:1, 删除]", texts(d, R.id.chargeDetaillv).toString());
		assertEquals("更换插座 25元/个 数量:2%zshl%更换灯管 15元/根 数量:1", server(1014).getJSONObject("orderDetail").getString("chargeDetail"));

		ListView items = (ListView) d.findViewById(R.id.chargeDetaillv);
		View row = items.getChildAt(1);
		EditText spec = (EditText) row.findViewById(R.id.specAndNum);
		spec.setText("15元/根 数量:4");
		// Editing a row's spec reveals its save button. The delete button clears the text but
		// leaves save visible, and saving empty text is refused.
		assertTrue(row.findViewById(R.id.saveRe).isShown());
		row.findViewById(R.id.deleteRe).performClick(); // clears the text; save stays
		row.findViewById(R.id.saveRe).performClick();
		waitForToast("规格数量不能为空");
		spec.setText("15元/根 数量:4");
		row.findViewById(R.id.saveRe).performClick();
		waitForToast("修改收费明细成功！");
		// A successful save hides the save button again.
		assertFalse(row.findViewById(R.id.saveRe).isShown());

		// Deleting the first item after confirmation leaves only the edited item, quantity 4, on
		// the screen and on the server.
		items.getChildAt(0).findViewById(R.id.delItem).performClick();
		confirm(d, "确定要删除该收费明细记录？");
		waitForToast("删除收费明细成功！");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[更换灯管, 15元/根 数量:4, 删除]", texts(d, R.id.chargeDetaillv).toString());
		assertEquals("更换灯管 15元/根 数量:4", server(1014).getJSONObject("orderDetail").getString("chargeDetail"));
	}

	@Test
	public void offlinePaymentRefusesBadAmountsAndBareOrdersThenTheOrderAwaitsReview() throws Exception {
		MasterOrderActivity orders = openOrders();
		PullToRefreshGridView all = tab(orders, 2);
		// Removes the order's charge item on the server, so the order has none when the detail
		// opens.
		int item = server(1014).getJSONObject("orderDetail").getJSONArray("stand").getJSONObject(0).getIntValue("id");
		post("delOrderDetail", session() + "&orderId=1014&id=" + item);
		final MasterOrderDetailActivity d = tapRow(orders, all, 1014).get();
		d.findViewById(R.id.payoffline).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(PayOfflineActivity.class.getName(), started.getComponent().getClassName());
		final PayOfflineActivity pay = Robolectric.buildActivity(PayOfflineActivity.class, started).setup().get();
		EditText amount = (EditText) pay.findViewById(R.id.paymoneyEt);
		// An empty amount and "0.00" are refused at once. 150 reaches the server and is refused
		// because the order has no charge items, so nothing is started.
		pay.findViewById(R.id.sureTv).performClick();
		assertEquals("金额不能为空哦~", getTextOfLatestToast());
		amount.setText("0.00");
		pay.findViewById(R.id.sureTv).performClick();
		assertEquals("金额不能为0哦~", getTextOfLatestToast());
		amount.setText("150");
		pay.findViewById(R.id.sureTv).performClick();
		waitForToast("该订单没有收费明细，请联系师傅将收费明细填充完整");
		assertEquals(null, shadowOf(pay).getNextStartedActivity());

		// Adds an item priced 150, so the next submit gets as far as the confirm screen.
		post("newOrderDetail", session() + "&orderId=1014&name=%E7%96%8F%E9%80%9A&spec=150");
		pay.findViewById(R.id.sureTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		confirm(pay, "确定对方已支付了？");
		waitForToast("线下支付成功！");
		assertTrue(pay.isFinishing());
		// The detail screen is neither resumed nor rebuilt, yet its bar turns to the
		// awaiting-review status once payment succeeds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return buttons(d).contains("订单等待用户评价中");
			}
		});
		assertEquals("[订单等待用户评价中]", buttons(d).toString());
		// Duty time, service type and address can no longer be changed.
		for (int id : new int[] { R.id.dutytime, R.id.serviceTypeRe, R.id.updoorAddrRe })
			assertFalse(d.findViewById(id).isClickable());
		assertEquals("[疏通, 150]", texts(d, R.id.chargeDetaillv).toString());
		List<String> track = texts(d, R.id.orderProgress);
		// The track's newest line records the 150 as 150.00. The server holds state 2, and after
		// idling the all tab's row shows the awaiting-review status.
		assertTrue(track.get(track.size() - 1).endsWith("用户已线下支付150.00元，等待用户评价"));
		assertEquals(2, server(1014).getJSONObject("orderDetail").getIntValue("state"));
		shadowOf(Looper.getMainLooper()).idle();
		int pos = ids(rows(all)).indexOf(1014);
		assertTrue(visibleTexts(rowView(all, pos)).contains("待评价"));
	}
}
