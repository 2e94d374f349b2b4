/*
 * Drives the balance, withdraw and recharge screens under Robolectric and checks what their views
 * show against what StubServer holds. Each screen is built from the intent the previous screen
 * started, so every step also checks which screen a tap opens. The helpers open the balance screen
 * from the "my" screen and wait for its first page, bring a screen back to the front through its
 * controller, and edit withdraw rows through the editor screen. Balance rows from the list and
 * from the server are both turned into "type money time" strings so that the two can be compared
 * directly.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.login;
import static com.welleno.zhaixiu.master.AppTestSupport.next;
import static com.welleno.zhaixiu.master.AppTestSupport.post;
import static com.welleno.zhaixiu.master.AppTestSupport.pull;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static com.welleno.zhaixiu.master.AppTestSupport.waitForToast;
import static com.welleno.zhaixiu.master.AppTestSupport.waitUntilLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.standin.pay.Payment;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.activity.EditInfoActivity;
import com.welleno.zhaixiu.master.activity.MasterMyActivity;
import com.welleno.zhaixiu.master.activity.MyBalanceActivity;
import com.welleno.zhaixiu.master.activity.PayFailureActivity;
import com.welleno.zhaixiu.master.activity.PaySuccessActivity;
import com.welleno.zhaixiu.master.activity.RechargeActivity;
import com.welleno.zhaixiu.master.activity.WithdrawActivity;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.adapter.BalanceAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.pojo.Balance;
import com.welleno.zhaixiu.master.pojo.Master;

import standin.server.StubServer;

/** Balance, withdrawal and recharge, run from the balance screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * Runs before every test, so each test starts from fresh() with no withdraw values and no
	 * recharge flag left behind by an earlier test.
	 */
	@Before
	public void setUp() {
		fresh();
		// The withdraw screen and the balance screen hand values on through statics that outlive a test.
		WithdrawActivity.moneyStr = WithdrawActivity.bankStr = WithdrawActivity.openBankStr = null;
		WithdrawActivity.nameStr = WithdrawActivity.accountStr = null;
		Constants.IS_RECHARGED = false;
	}

	@Test
	public void balanceShowsMoneyPagesUpAndDownAndColoursRowsByType() throws Exception {
		// serverRows asks for up to 100 rows in one page, so the test knows the full history no
		// matter how the screen pages it.
		Master master = login("13800000001");
		MyBalanceActivity balance = openBalance().get();
		PullToRefreshGridView list = (PullToRefreshGridView) balance.findViewById(R.id.acountLv);
		List<String> all = serverRows(master);
		assertEquals(12, all.size());
		assertEquals("520", text(balance, R.id.mybalancetv));
		// The screen's first page holds the first 9 of the 12 server rows, in the server's order.
		assertEquals(all.subList(0, 9), rows(list));

		StubServer.down(true); // a failed page ends its refresh and is asked for again
		pull(list, true);
		waitForToast("获取余额明细失败，请检查网络");
		// A failed page must still end the refresh, otherwise the list would be stuck spinning.
		assertFalse(list.isRefreshing());
		StubServer.down(false);
		// Once the server is back, the same pull-up fetches the page after the first, so the list
		// grows from 9 rows to all 12.
		pull(list, true);
		waitUntilLoaded(list);
		assertEquals(all, rows(list));
		BalanceAdapter adapter = (BalanceAdapter) list.getRefreshableView().getAdapter();
		// Money in withdrawal and platform-fee rows is drawn in deepzise and every other type in
		// orange. The type is the assertion message, so a failing row names its own type.
		for (int i = 0; i < adapter.getCount(); i++) {
			String type = adapter.getItem(i).getTypeStr();
			int colour = ((TextView) adapter.getView(i, null, list.getRefreshableView()).findViewById(R.id.havemoneyTv))
					.getCurrentTextColor();
			boolean out = type.equals("提现") || type.equals("平台服务费");
			assertEquals(type, balance.getResources().getColor(out ? R.color.deepzise : R.color.orange), colour);
		}

		pull(list, true); // the last page came: no request, the list stays
		assertFalse(list.isRefreshing());
		// No page is fetched after the last one, so the row count stays at 12.
		assertEquals(12, rows(list).size());

		// A pull-down reloads from the first page, so the list drops back to the first 9 rows
		// instead of keeping all 12.
		pull(list, false);
		waitUntilLoaded(list);
		assertEquals(all.subList(0, 9), rows(list));
	}

	@Test
	public void withdrawFollowsTheBalanceTheScreenFetched() throws Exception {
		Master master = login("13800000002");
		// Withdraws 216 directly on the server before the screen opens, so the balance the screen
		// fetches is lower than it was at login.
		post("withdraw", session(master) + "&money=216&bank=a&bankOpen=b&name=c&account=d");
		login("13800000002");
		MyBalanceActivity balance = openBalance().get();
		// The tap is judged against the fetched balance: it shows the not-enough toast and starts
		// no screen.
		balance.findViewById(R.id.withdrawTv).performClick();
		assertEquals("您的余额不足，无法提现，赶紧充值哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(balance).getNextStartedActivity());

		Master recharged = login("13800000001"); // stored with nothing, 520 on the server now
		// The stored copy is set to zero and saved, so a check against the stored money would
		// refuse, while the fetched 520 lets the withdraw screen start.
		recharged.setMoney(BigDecimal.ZERO);
		MyApp.getInstance().saveUserInfo(recharged);
		balance = openBalance().get();
		balance.findViewById(R.id.withdrawTv).performClick();
		assertEquals(WithdrawActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawRowsComeBackFilledEmptyFieldsAreRefusedInOrderAndTheServerDecides() throws Exception {
		login("13800000001");
		ActivityController<MyBalanceActivity> balanceScreen = openBalance();
		balanceScreen.get().findViewById(R.id.withdrawTv).performClick();
		// The withdraw screen is built from the intent the balance screen's tap started.
		ActivityController<WithdrawActivity> screen = open(balanceScreen.get(), WithdrawActivity.class);
		WithdrawActivity withdraw = screen.get();
		assertEquals("张建国", text(withdraw, R.id.nametv));

		// Tag "8" is the amount row. It opens empty, and after saving 9999 it shows the amount
		// while the name row keeps its value.
		assertEquals("", edit(screen, "8", "9999"));
		assertEquals("9999", text(withdraw, R.id.moneyTv));
		assertEquals("张建国", text(withdraw, R.id.nametv));

		// Fields are refused in a fixed order: bank, account name, account number, opening bank,
		// then the balance. Each submit below fills only the field the previous toast named.
		submit(withdraw, "提现银行不能为空哦~");
		withdraw.findViewById(R.id.goChooseBankRe).performClick();
		// The bank chooser is started for a result with request code 0.
		assertEquals(0, shadowOf(withdraw).peekNextStartedActivityForResult().requestCode);
		EditInfoActivity banks = next(withdraw, EditInfoActivity.class);
		assertEquals("选择银行", text(banks, R.id.action_bar_text));
		ListView bankList = (ListView) banks.findViewById(R.id.chooselv);
		assertEquals(5, bankList.getCount());
		// Choosing the third of the five banks finishes the chooser. back() only pauses and
		// resumes the withdraw screen, yet the chosen bank shows and the amount typed earlier is
		// still there.
		bankList.performItemClick(bankList.getAdapter().getView(2, null, bankList), 2, 2);
		assertTrue(banks.isFinishing());
		back(screen);
		assertEquals("中国建设银行", text(withdraw, R.id.banktv));
		assertEquals("9999", text(withdraw, R.id.moneyTv));

		// edit() returns the text the editor opened with, which proves the name row came
		// prefilled.
		assertEquals("张建国", edit(screen, "10", ""));
		submit(withdraw, "银行户名不能为空哦~");
		edit(screen, "10", "张建国");
		submit(withdraw, "银行账号不能为空哦~");
		edit(screen, "11", "6222000011112222");
		submit(withdraw, "开户行不能为空哦~");
		edit(screen, "12", "朝阳支行");
		// With every field filled, 9999 exceeds the balance. The toast quotes the 520.00 that can
		// be withdrawn, and the screen stays open.
		submit(withdraw, "余额不足，当前可提现520.00元");
		assertFalse(withdraw.isFinishing());

		// Clearing the amount brings back its own toast, which is checked only after all the other
		// fields pass.
		assertEquals("9999", edit(screen, "8", ""));
		submit(withdraw, "提现金额不能为空哦~");
		edit(screen, "8", "100");
		// 100 is accepted and finishes the screen. The server's newest balance row holds -100 with
		// the bank details that were typed; stripTrailingZeros makes -100.00 read as -100.
		submit(withdraw, "提交成功！我们将尽快处理！");
		assertTrue(withdraw.isFinishing());
		JSONArray held = JSON.parseArray(StubServer.holds("balances"));
		JSONObject row = held.getJSONObject(held.size() - 1);
		assertEquals("-100 中国建设银行 朝阳支行 张建国 6222000011112222", row.getBigDecimal("money").stripTrailingZeros().toPlainString()
				+ " " + row.get("bank") + " " + row.get("bankOpen") + " " + row.get("name") + " " + row.get("account"));

		// The withdraw screen is destroyed before the balance screen resumes, as happens when it
		// closes.
		screen.pause().stop().destroy();
		back(balanceScreen);
		PullToRefreshGridView list = (PullToRefreshGridView) balanceScreen.get().findViewById(R.id.acountLv);
		pull(list, false);
		waitUntilLoaded(list);
		// After reloading the first page, the balance reads 520 - 100 = 420 and the newest row is
		// the withdrawal.
		assertEquals("420", text(balanceScreen.get(), R.id.mybalancetv));
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("提现 -100.00 "));
	}

	@Test
	public void rechargeRefusesEmptyAndZeroAndNamesTheChosenChannelOnFailureAndSuccess() throws Exception {
		Master master = login("13800000001");
		ActivityController<MyBalanceActivity> balanceScreen = openBalance();
		MyBalanceActivity balance = balanceScreen.get();
		PullToRefreshGridView list = (PullToRefreshGridView) balance.findViewById(R.id.acountLv);
		pull(list, true); // a later page is shown; the reload after paying starts from the first again
		waitUntilLoaded(list);
		balance.findViewById(R.id.goChongzhi).performClick();
		ActivityController<RechargeActivity> form = open(balance, RechargeActivity.class);
		RechargeActivity recharge = form.get();
		// An empty amount and "0" are each refused with their own toast, and neither starts a
		// screen.
		recharge.findViewById(R.id.rechargeNow).performClick();
		assertEquals("金额不能为空哦~", ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.paymoneyEt)).setText("0");
		recharge.findViewById(R.id.rechargeNow).performClick();
		assertEquals("金额不能为0哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recharge).getNextStartedActivity());

		recharge.findViewById(R.id.wechatpayRe).performClick();
		// The chosen channel gets pay_gx_icon_03 and the other channel gets pay_gx_icon2_03.
		assertEquals(R.drawable.pay_gx_icon_03, mark(recharge, R.id.wechatpayimg));
		assertEquals(R.drawable.pay_gx_icon2_03, mark(recharge, R.id.alipayimg));
		((EditText) recharge.findViewById(R.id.paymoneyEt)).setText("50");
		// With the default Payment, paying 50 through the first channel ends on the failure
		// screen, which names that channel.
		recharge.findViewById(R.id.rechargeNow).performClick();
		PayFailureActivity failure = next(recharge, PayFailureActivity.class);
		assertTrue(text(failure, R.id.alreadyTx), text(failure, R.id.alreadyTx).startsWith("您通过 微信 支付失败"));
		failure.findViewById(R.id.repay).performClick(); // 继续支付: back on the filled form
		assertTrue(failure.isFinishing());
		assertFalse(recharge.isFinishing());
		back(form);
		// The form comes back still filled with 50.
		assertEquals("50", text(recharge, R.id.paymoneyEt));

		// Payment.instance is replaced with one that records the channel and amount and reports
		// success. The finally block restores the original even if an assertion fails, so later
		// tests get the real one.
		Payment original = Payment.instance;
		final List<String> asked = new ArrayList<String>();
		Payment.instance = new Payment() {
			@Override
			public boolean pay(Activity activity, int payType, String money) {
				asked.add(payType + " " + money);
				return true;
			}
		};
		PaySuccessActivity success;
		try {
			recharge.findViewById(R.id.alipayRe).performClick();
			assertEquals(R.drawable.pay_gx_icon_03, mark(recharge, R.id.alipayimg));
			recharge.findViewById(R.id.rechargeNow).performClick();
			// The second channel is passed as payType 1, and the amount goes through as typed,
			// "50".
			assertEquals("[1 50]", asked.toString());
			assertTrue(recharge.isFinishing());
			success = next(recharge, PaySuccessActivity.class);
		} finally {
			Payment.instance = original;
		}
		assertTrue(text(success, R.id.alreadyTx), text(success, R.id.alreadyTx).startsWith("您已通过 支付宝 成功充值"));
		// The balance changes on the server meanwhile; the success screen's button makes the list reload.
		post("withdraw", session(master) + "&money=20&bank=a&bankOpen=b&name=c&account=d");
		success.findViewById(R.id.backIV).performClick();
		assertTrue(success.isFinishing());
		back(balanceScreen);
		final MyBalanceActivity shown = balance;
		// Waits for the reload: 520 - 20 = 500. The list then holds the 9 rows of the first page
		// again instead of the 12 loaded earlier, with the 20 withdrawal as the newest row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "500".equals(text(shown, R.id.mybalancetv));
			}
		});
		assertEquals(9, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("提现 -20.00 "));
	}

	/** Opens the balance screen from the "my" screen as a user does and waits for its first page. */
	private static ActivityController<MyBalanceActivity> openBalance() {
		// setup() takes the "my" screen through create, start and resume before its balance row is
		// tapped.
		MasterMyActivity my = Robolectric.buildActivity(MasterMyActivity.class).setup().get();
		my.findViewById(R.id.myBalance).performClick();
		ActivityController<MyBalanceActivity> screen = open(my, MyBalanceActivity.class);
		final PullToRefreshGridView list = (PullToRefreshGridView) screen.get().findViewById(R.id.acountLv);
		// A row count above zero means the first page has arrived, so callers can read rows at
		// once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getAdapter().getCount() > 0;
			}
		});
		return screen;
	}

	/** Like next(), but keeps the controller so the screen can be paused and resumed as when a screen above it closes. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent. The class check comes first, so a wrong
		// target fails here rather than in setup().
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Brings a screen back to the front, as when the screen above it closes. */
	private static void back(ActivityController<?> screen) {
		// restart() between stop and resume runs the path of a screen that returns, not of one
		// that is first created.
		screen.pause().stop().restart().resume();
	}

	/** Taps the withdraw row with this tag, types value into its editor, saves and comes back; answers what the editor opened with. */
	private static String edit(ActivityController<WithdrawActivity> screen, String tag, String value) {
		WithdrawActivity withdraw = screen.get();
		// Rows are found by their tag through the decor view. Callers use tags "8" to "12".
		withdraw.getWindow().getDecorView().findViewWithTag(tag).performClick();
		EditInfoActivity editor = next(withdraw, EditInfoActivity.class);
		// The editor shows either a single-line or a multi-line field; the visibility of
		// singleLine decides which field and which delete button apply.
		boolean single = editor.findViewById(R.id.singleLine).getVisibility() == View.VISIBLE;
		EditText field = (EditText) editor.findViewById(single ? R.id.editContentSingle : R.id.eidtContent);
		String before = field.getText().toString();
		// The text is cleared before the append, so value replaces the old text instead of being
		// added to it.
		editor.findViewById(single ? R.id.deleteinput : R.id.deletecontent).performClick();
		field.append(value);
		editor.findViewById(R.id.saveInfo).performClick();
		assertTrue(editor.isFinishing());
		// Resuming the withdraw screen is what lets it show the saved value.
		back(screen);
		return before;
	}

	private static void submit(WithdrawActivity withdraw, final String toast) {
		// Clearing old toasts lets the wait see only the toast this submit causes, which may come
		// after a server reply.
		ShadowToast.reset();
		withdraw.findViewById(R.id.submittv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static List<String> rows(PullToRefreshGridView list) {
		BalanceAdapter adapter = (BalanceAdapter) list.getRefreshableView().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is rendered fresh with a null convertView, so the texts come from the
			// adapter's current data.
			View row = adapter.getView(i, null, list.getRefreshableView());
			rows.add(text(row, R.id.withdraworincomeTv) + " " + text(row, R.id.havemoneyTv) + " " + text(row, R.id.timeTv));
		}
		return rows;
	}

	private static List<String> serverRows(Master master) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Balance b : JSON.parseObject(post("balance", session(master) + "&id=" + master.getId() + "&startIndex=0&pageSize=100"))
				.getJSONArray("balanceList").toJavaList(Balance.class)) {
			// Same "type money time" form as rows(), so the server's list and the screen's list
			// compare directly.
			rows.add(b.getTypeStr() + " " + b.getMoneyStr() + " " + b.getUpdatetimeStr());
		}
		return rows;
	}

	private static String session(Master master) {
		return "tokenId=" + master.getTokenId() + "&token=" + master.getToken();
	}

	private static int mark(Activity screen, int id) {
		// Returns the drawable resource the image was created from, which tells the selected mark
		// from the unselected one.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
