/*
 * Shows the logged-in master's orders as four tabbed pages in a ViewPager, and handles order
 * transfers and an optional app-update prompt. onCreate sends the user to the login screen and
 * finishes if no one is logged in. Otherwise it loads the logged-in master, builds the pager, and
 * may open the update dialog for a result. onActivityResult handles the replies from screens it
 * launched: a transfer posts the order to the server using the master's credentials, and an
 * accepted update opens a download page. A "finish" broadcast received while the activity is alive
 * closes it.
 */
package com.welleno.zhaixiu.master.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.fragment.OrderAllFragment;
import com.welleno.zhaixiu.master.fragment.OrderCancelFragment;
import com.welleno.zhaixiu.master.fragment.OrderSureFragment;
import com.welleno.zhaixiu.master.fragment.OrderWaitSureFragment;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class MasterOrderActivity extends BaseActivity {
    PagerSlidingTabStrip indicatorTabStrip;
    ViewPager viewPager;
    /**
     * Both request codes are switched on in onActivityResult, so they must stay distinct from each
     * other.
     */
    private static final int REQUEST_CODE_UPDATEAPP = 0;
    private MyReceiver myReceviver;
    @Override
    protected  void onResume() {
        super.onResume();
        // The receiver is registered on the first resume and kept until onDestroy, so another
        // screen sending the "finish" broadcast can close this activity.
        if (myReceviver == null) {
            myReceviver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("finish");
            registerReceiver(myReceviver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate finishes early for a missing login, onDestroy can run without onResume
        // ever registering the receiver. The null check keeps unregisterReceiver from being handed
        // a receiver that was never registered.
        if (myReceviver != null) {
            unregisterReceiver(myReceviver);
        }
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, so this check repeats the filter.
            if ("finish".equals(intent.getAction())) {
                finish();
            }
        }
    }

    public static final int REQUEST_CODE_TRANSFER = 1;



    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled dialog or screen does nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRANSFER:
                    // When an extra is missing, both values fall back to -1 and are sent to the
                    // server unchanged.
                    int orderId = data.getIntExtra("referId", -1);
                    int serviceType = data.getIntExtra("serviceType", -1);
                    transferOrderfun(orderId, serviceType);
                    break;
                case REQUEST_CODE_UPDATEAPP:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://app-download.example/master");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Sends the transfer request asynchronously, showing a progress dialog until a callback ends
     * it. On success it shows the server's outcome as a toast; on failure it shows a network-error
     * toast.
     */
    private void transferOrderfun(final int orderId, int serviceType) {

        RequestParams params = new RequestParams();
        params.put("masterId",loginMaster.getId());
        params.put("tokenId",loginMaster.getTokenId());
        params.put("token",loginMaster.getToken());
        params.put("id",orderId);
        params.put("serviceType",serviceType);


        // A new dialog is made for each request and stored in the field that all three callbacks
        // dismiss.
        mYQdialog = MyYQProgressDialog.createDialog(this);
        mYQdialog.show();

        ManGoHttpClient.post(Constants.ServerURL.tran, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The dialog is dismissed before the body is read, so it closes whether the server
                // accepts or rejects the transfer.
                mYQdialog.dismiss();

                // The org.json response is reparsed with fastjson so its "success" flag and "info"
                // message can be read.
                com.alibaba.fastjson.JSONObject jsonO = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // When "success" is false, the server's "info" text is shown and no broadcast is
                // sent.
                if (!jsonO.getBoolean("success")) {
                    Toast.makeText(MasterOrderActivity.this, jsonO.getString ("info"), Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Toast.makeText(MasterOrderActivity.this, "转单成功！", Toast.LENGTH_SHORT).show();

                    //通知订单列表该订单已转单
                    Intent intent = new Intent("broadcast_order");
                    // The receiver can tell which order was transferred from orderId, the value
                    // captured when the request was sent.
                    intent.putExtra("has_transfered", true);
                    intent.putExtra("orderId",orderId);
                    sendBroadcast(intent);
                }
            }
            // The two onFailure overloads cover non-JSON and JSON error bodies, and both get the
            // same handling.
            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                mYQdialog.dismiss();
                Toast.makeText(MasterOrderActivity.this, "转单失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                mYQdialog.dismiss();
                Toast.makeText(MasterOrderActivity.this, "转单失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Array order must match the positions in getItem, where 0 is waiting for confirmation and 3
     * is cancelled. The tab count also comes from this array's length.
     */
    String[] titles = { "待确认", "已确认", "全部", "已取消" };
    MasterOrderAdapter masterOrderAdapter;
    /**
     * Fragments are cached by pager position and created on first request.
     */
    HashMap<Integer, Fragment> orderFragments;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in user, nothing is inflated and the fields stay unset.
        if (!hasLoginUser()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_master_order);
            initView();
            fillData();
            bindEvent();
        }
    }

    private void initView() {
        indicatorTabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicatorTabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // loginMaster is read once here and used later by transferOrderfun for the request
        // credentials.
        loginMaster=MyApp.getInstance().readLoginUser();

        // When the launching intent has no "updateVersion" extra, the flag defaults to false and
        // the update prompt is skipped.
        updateVersion=getIntent().getBooleanExtra("updateVersion", false);
    }


    private void bindEvent() {

    }

    private void fillData() {
        masterOrderAdapter = new MasterOrderAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(masterOrderAdapter);
        indicatorTabStrip.setViewPager(viewPager);


        // The prompt's reply comes back under REQUEST_CODE_UPDATEAPP, where RESULT_OK starts the
        // download view.
        if (updateVersion) {
            startActivityForResult(new Intent(this, DiyAlertDialog.class).putExtra(
                    "titleIsCancel", true).putExtra("msg", "发现新版本，是否更新？")
                    .putExtra("cancel", true), REQUEST_CODE_UPDATEAPP);
            // The flag is cleared so that a later call to fillData does not show the prompt again.
            updateVersion=false;
        }

    }

    class MasterOrderAdapter extends FragmentStatePagerAdapter {
        MasterOrderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The map is created lazily on the adapter's first request.
            if (orderFragments == null) {
                orderFragments = new HashMap<Integer, Fragment>();
            }
            // FragmentStatePagerAdapter may call getItem again after destroying a page. Because of
            // the cache, that call returns the same fragment instance instead of a new one.
            // Positions run from 0 to getCount() - 1, which is 3, so the default branch is not
            // reached by the pager.
            if (orderFragments.get(position) == null) {
                switch (position) {
                    case 0:

                        orderFragments.put(position, new OrderWaitSureFragment());
                        break;
                    case 1:

                        orderFragments.put(position, new OrderSureFragment());
                        break;
                    case 2:

                        orderFragments.put(position, new OrderAllFragment());
                        break;
                    case 3:

                        orderFragments.put(position, new OrderCancelFragment());
                        break;

                    default:
                        break;
                }

            }
            return orderFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes titles directly, matching the range getCount reports.
            return titles[position];
        }
    }

    /**
     * Shared between transferOrderfun and its response callbacks.
     */
    private MyYQProgressDialog mYQdialog;
    private Master loginMaster;
    /**
     * Set from the launching intent in initView, then read and reset in fillData.
     */
    private boolean updateVersion;



}
