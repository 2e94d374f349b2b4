/*
 * Robolectric tests for the screens reached from MasterMyActivity's rows: comments, feedback,
 * about and service promise. Each test starts from fresh() and logs a seeded master in by phone.
 * It then opens its screen through from(), which clicks the row and follows the started intent.
 * Shown data is compared with what StubServer returns to direct posts. rows() renders each list
 * row through the adapter, and stars() reads the lit stars as a string of 1s and 0s, so both sides
 * meet as plain strings.
 */
package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.login;
import static com.welleno.zhaixiu.master.AppTestSupport.next;
import static com.welleno.zhaixiu.master.AppTestSupport.post;
import static com.welleno.zhaixiu.master.AppTestSupport.pull;
import static com.welleno.zhaixiu.master.AppTestSupport.visibleTexts;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static com.welleno.zhaixiu.master.AppTestSupport.waitForToast;
import static com.welleno.zhaixiu.master.AppTestSupport.waitUntilLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.activity.AboutActivity;
import com.welleno.zhaixiu.master.activity.AdviseActivity;
import com.welleno.zhaixiu.master.activity.CommentActivity;
import com.welleno.zhaixiu.master.activity.MasterMyActivity;
import com.welleno.zhaixiu.master.activity.ServicePromiseActivity;
import com.welleno.zhaixiu.master.pojo.Evaluation;
import com.welleno.zhaixiu.master.pojo.Master;

import standin.server.StubServer;

/** Comments, feedback, about and service promise, each opened from the "my" screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentFeedbackTest {
	@Before
	public void setUp() {
		// Resets the server data and drops the stored login, so no test depends on another's
		// state.
		fresh();
	}

	@Test
	public void commentsShowTheMastersHeaderAndPageEvaluationsWithStars() throws Exception {
		Master master = login("13800000001");
		CommentActivity comments = from(MasterMyActivity.class, R.id.myComment, CommentActivity.class);
		View screen = comments.getWindow().getDecorView();
		// The seeded master's score of 4 must light four of the five stars.
		assertEquals(4, master.getEva());
		assertEquals("11110", stars(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.officialImg).getVisibility());
		assertEquals("张建国", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		assertEquals("14", ((TextView) screen.findViewById(R.id.commentNum)).getText().toString());

		PullToRefreshGridView list = (PullToRefreshGridView) comments.findViewById(R.id.commentlistview);
		// Asks for 100 rows at once, more than the master has, so the whole list serves as the
		// expected order.
		List<String> all = serverRows(master);
		assertEquals(14, all.size());
		// Nothing is shown straight after start; rows come only once the main looper runs.
		assertEquals(0, rows(list).size());
		// Moves the main looper's clock a second ahead so posted work due in that time runs and
		// the first request can go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitForRows(list, 9);
		// The first page holds the first 9 of the 14 rows, in server order.
		assertEquals(all.subList(0, 9), rows(list));

		StubServer.down(true); // a failed page ends its refresh and is asked for again
		pull(list, true);
		waitForToast("获取评论失败，请检查网络");
		// A failed page keeps the 9 rows already shown.
		waitForRows(list, 9);
		StubServer.down(false);
		pull(list, true);
		// The retried page brings the remaining 5, so all 14 show in server order.
		waitUntilLoaded(list);
		assertEquals(all, rows(list));
		pull(list, true); // all came: no request
		assertFalse(list.isRefreshing());
		assertEquals(14, rows(list).size());
	}

	@Test
	public void anUnofficialMasterWithFewEvaluationsGetsNoBadgeAndOnePage() throws Exception {
		// This seeded master has only 2 evaluations, fewer than a page, so pulling up afterwards
		// starts no request.
		Master master = login("13800000002");
		CommentActivity comments = from(MasterMyActivity.class, R.id.myComment, CommentActivity.class);
		assertEquals(View.GONE, comments.findViewById(R.id.officialImg).getVisibility());
		PullToRefreshGridView list = (PullToRefreshGridView) comments.findViewById(R.id.commentlistview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitForRows(list, 2);
		assertEquals(serverRows(master), rows(list));
		pull(list, true);
		assertFalse(list.isRefreshing());
		assertEquals(2, rows(list).size());
	}

	@Test
	public void feedbackRefusesEmptyContentShowsTheServersRefusalAndSendsTheRest() throws Exception {
		login("13800000001");
		AdviseActivity advise = from(MasterMyActivity.class, R.id.goadvise, AdviseActivity.class);
		advise.findViewById(R.id.sendFed).performClick();
		assertEquals("内容不能为空哦~", ShadowToast.getTextOfLatestToast());
		// An empty submission sends nothing, so the server still holds no suggestions.
		assertEquals("[]", StubServer.holds("suggestions"));

		((EditText) advise.findViewById(R.id.content)).setText("希望派单时能提前一天通知");
		((EditText) advise.findViewById(R.id.contact)).setText("13800000001");
		StubServer.reset(); // the server forgets the session
		send(advise, "登录已失效，请重新登录");
		// After the refusal the screen stays open for another try.
		assertFalse(advise.isFinishing());

		// Logging in again gives the server a session once more, and the feedback screen is opened
		// anew for it.
		login("13800000001");
		advise = from(MasterMyActivity.class, R.id.goadvise, AdviseActivity.class);
		((EditText) advise.findViewById(R.id.content)).setText("希望派单时能提前一天通知");
		((EditText) advise.findViewById(R.id.contact)).setText("13800000001");
		send(advise, "反馈成功！谢谢您的反馈！");
		assertTrue(advise.isFinishing());
		JSONObject held = JSON.parseArray(StubServer.holds("suggestions")).getJSONObject(0);
		// Joins the held suggestion's referId, content and contact with spaces so one assert
		// checks all three.
		assertEquals("1 希望派单时能提前一天通知 13800000001", held.get("referId") + " " + held.get("content") + " " + held.get("contact"));
	}

	@Test
	public void aboutShowsTheVersionAndServicePromiseItsText() throws Exception {
		login("13800000001");
		AboutActivity about = from(MasterMyActivity.class, R.id.aboutZhaixiu, AboutActivity.class);
		assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("师傅端 v1.0"));
		assertTrue(about.findViewById(R.id.logo).isShown());
		ServicePromiseActivity promise = from(MasterMyActivity.class, R.id.servicePromise, ServicePromiseActivity.class);
		List<String> texts = visibleTexts(promise.getWindow().getDecorView());
		// The failure message lists every text found; the promise text must be the last shown
		// text.
		assertTrue(texts.toString(), texts.contains("服务承诺") && texts.get(texts.size() - 1).startsWith("1. 按约定时间准时上门"));
	}

	/** Opens a screen the way the app does: the row with this id on the starting screen. */
	private static <T extends Activity> T from(Class<? extends Activity> start, int row, Class<T> cls) {
		// setup() takes the starting screen through to resumed before its row is clicked.
		Activity screen = Robolectric.buildActivity(start).setup().get();
		screen.findViewById(row).performClick();
		return next(screen, cls);
	}

	private static void send(AdviseActivity advise, String toast) {
		// Clears earlier toasts so the wait below ends only on the toast from this click.
		ShadowToast.reset();
		advise.findViewById(R.id.sendFed).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the first page's rows; the request may already have come back. */
	private static void waitForRows(final PullToRefreshGridView list, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: after a failed pull the count is already 9 while the
				// request still runs, and a finished refresh alone can be seen before any rows
				// arrive.
				return !list.isRefreshing() && rows(list).size() == count;
			}
		});
	}

	/** Each shown evaluation as "user score text time", the score read off its lit stars. */
	private static List<String> rows(PullToRefreshGridView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getRefreshableView().getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row anew, so rows off screen are
			// read as well.
			View row = list.getRefreshableView().getAdapter().getView(i, null, list.getRefreshableView());
			rows.add(text(row, R.id.masterName) + " " + stars(row) + " " + text(row, R.id.commentContent) + " " + text(row, R.id.commentTime));
		}
		return rows;
	}

	private static List<String> serverRows(Master master) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Evaluation e : JSON.parseObject(post("getComments", "masterId=" + master.getId() + "&startIndex=0&pageSize=100"))
				.getJSONArray("evaList").toJavaList(Evaluation.class)) {
			// Score 3 gives "111" + "00" = "11100"; a score outside 0 to 5 would make substring
			// throw.
			rows.add(e.getUserName() + " " + "11111".substring(0, e.getScore()) + "00000".substring(e.getScore()) + " "
					+ e.getDescription() + " " + e.getEvaTimeStr());
		}
		return rows;
	}

	/** The star row under root as 1 for a lit star and 0 for a grey one. */
	private static String stars(View root) {
		ViewGroup starLa = (ViewGroup) root.findViewById(R.id.starLa);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < starLa.getChildCount(); i++) {
			// Each star is the first child of a group inside starLa.
			ImageView star = (ImageView) ((ViewGroup) starLa.getChildAt(i)).getChildAt(0);
			int res = shadowOf(star.getDrawable()).getCreatedFromResId();
			// Any other drawable gives "?", so an unexpected image fails the compare visibly.
			s.append(res == R.drawable.star_light ? "1" : res == R.drawable.star_gray ? "0" : "?");
		}
		return s.toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
