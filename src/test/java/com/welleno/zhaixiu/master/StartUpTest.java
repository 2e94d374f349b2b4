package com.welleno.zhaixiu.master;

import static com.welleno.zhaixiu.master.AppTestSupport.fresh;
import static com.welleno.zhaixiu.master.AppTestSupport.next;
import static com.welleno.zhaixiu.master.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.activity.LoginActivity;
import com.welleno.zhaixiu.master.activity.MasterOrderActivity;
import com.welleno.zhaixiu.master.activity.SplashActivity;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

import standin.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Before
	public void setUp() {
		fresh();
	}

	@Test
	public void splashWithoutLoginEndsOnLoginAndLoginListsWaitingOrders() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		MasterOrderActivity gate = next(splash, MasterOrderActivity.class);
		assertTrue(gate.isFinishing());
		final LoginActivity login = next(gate, LoginActivity.class);

		((EditText) login.findViewById(R.id.loginNameEdit)).setText("13800000001");
		login.findViewById(R.id.getCodeTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.lastCode("13800000001") != null;
			}
		});
		((EditText) login.findViewById(R.id.loginCodeEdit)).setText(StubServer.lastCode("13800000001"));
		login.findViewById(R.id.loginTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		MasterOrderActivity orders = next(login, MasterOrderActivity.class);
		assertTrue(login.isFinishing()); // back from the orders leaves the app
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		final GridView grid = ((PullToRefreshGridView) orders.findViewById(R.id.orderlv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		ListAdapter rows = grid.getAdapter();
		assertEquals(9, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			assertEquals(0, ((OrderInfo) rows.getItem(i)).getState());
		}
	}
}
