/*
 * Shows one repair order to the logged-in master and lets them accept it, transfer it, call the
 * customer, take offline payment, and edit the visit address, arrival time, service type and fee
 * items. onCreate runs initView, bindEvent and fillData in that order. The header comes from the
 * order passed in the intent, while getServerData fetches the full order and putData redraws the
 * rest, choosing from the order's state which buttons and edits are live. Confirmations and
 * editors are separate activities started for a result, and onActivityResult routes each request
 * code to the matching server call or view update. The intent order supplies ids for requests and
 * the server copy supplies state, while serviceType, the fee list and the static updoortxt are
 * shared by all these steps.
 */
package com.welleno.zhaixiu.master.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;
import com.widget.time.WheelView;
import com.welleno.base.BaseActivity;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.DensityUtil;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.StringUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.adapter.ChargeDetailAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.ChargeDetail;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.OrderInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MasterOrderDetailActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * dutytime shows either the as-soon-as-possible label "尽快" or a time picked in chooseTime;
	 * goAccept refuses to accept while the label is shown.
	 */
	private TextView updooraddrtv, dutytime, otherRequest, orderAddr,
			eveFinishtv, orderUserNametv, userPhonetv, orderTimetv,
			serviceyTypetv, addFeeItem;
	private RelativeLayout transferOrder, call, goAccept, updoorAddrRe,
			serviceTypeRe, chooseChargeDetail, action_bar, payoffline;
	private ListView4ScrollView chargeDetaillv;
	private ChargeDetailAdapter chargeAdapter;
	private CircleImageView headImg;
	private MyYQProgressDialog mYQdialog;
	private Master loginMaster;
	private LinearLayout orderProgress;
	/**
	 * -1 means no service type is known yet, and transfer, accept and adding fee items are all
	 * refused in that case. It is set from the server in putData or from a popup item's tag in
	 * onClick.
	 */
	private int serviceType = -1;
	/**
	 * orderInfo comes from the intent and supplies the order id, phone and header fields.
	 * severOrderInfo is the server's copy, set only after a successful getServerData, and its
	 * state decides what is enabled.
	 */
	private OrderInfo orderInfo, severOrderInfo;
	private View vServiceType;
	private LinearLayout popContent;
	private PopupWindow serviceTypePop;
	private TextView zhongdian, all, shuidian, jiufang, guandao;
	/**
	 * Static, so it outlives this instance; initView, fillData and putData write it, onResume
	 * reads it, and onDestroy clears it.
	 */
	public static String updoortxt;
	/**
	 * Replaced by the server's list in putData; addFeeStandard and delFeeStandard then change this
	 * same list and hand it back to the adapter.
	 */
	private List<ChargeDetail> chargeDetaillist = new ArrayList<ChargeDetail>();

	/**
	 * Request codes for the activities started from onClick; each is matched in onActivityResult.
	 */
	public final static int REQUEST_CODE_TRANSFER = 1;
	public final static int REQUEST_CODE_ACCEPT = 2;
	public final static int REQUEST_CODE_CALL = 3;
	public final static int REQUEST_CODE_EDITADDR = 4;
	public final static int REQUEST_CODE_FEE = 5;
	public final static int REQUEST_CODE_DEL_FEEITEM = 6;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts, so a cancelled confirmation dialog or editor changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TRANSFER:
				transferOrderfun(orderInfo.getId());
				break;
			case REQUEST_CODE_ACCEPT:
				doSend();
				break;
			case REQUEST_CODE_CALL:
				// ACTION_CALL places the call directly instead of opening the dialer; the
				// DiyAlertDialog confirmation started from onClick runs first.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + orderInfo.getUserPhone()));
				startActivity(intent);
				break;
			case REQUEST_CODE_EDITADDR:
				updooraddrtv.setText(data.getStringExtra("address"));
				break;
			case REQUEST_CODE_FEE:
				// Each new fee item is sent with a quantity of one appended: a priceStr of "30"
				// becomes the spec "30 数量:1". A missing extra becomes "null 数量:1" by Java string
				// concatenation.
				String tempPriceStr = data.getStringExtra("priceStr")+" 数量:1";
				addFeeStandard(data.getStringExtra("name"),tempPriceStr);
				break;
			case REQUEST_CODE_DEL_FEEITEM:
				// The position defaults to 0 when the extra is absent, and delFeeStandard uses it
				// directly as an index into chargeDetaillist.
				delFeeStandard(
						data.getIntExtra("position", 0));
				break;
			}
		}
	}
	/**
	 * Passed to ChargeDetailAdapter when it is built; putData resets it to false and sets it true
	 * only for states 0 and 1.
	 */
	private boolean canDel = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView; updoortxt is cleared because it is static and
		// would otherwise keep this order's address.
		unregisterReceiver(broadcastReceiver);
		updoortxt = null;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Restores the address after EditInfoActivity or another screen returns. Until the server
		// detail arrives, this is the address from the intent order, then the server's.
		updooraddrtv.setText(updoortxt);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens and pans the window instead of
		// resizing it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_master_order_detail);
		// initView must come first: it reads the intent order and the login user that fillData and
		// getServerData need. bindEvent wires only the four action buttons, and the editable rows
		// are wired later by putData according to state.
		initView();
		bindEvent();
		fillData();
	}

	private void initView() {
		chargeDetaillv = (ListView4ScrollView) findViewById(R.id.chargeDetaillv);
		headImg = (CircleImageView) findViewById(R.id.headImg);
		transferOrder = (RelativeLayout) findViewById(R.id.transferOrder);
		payoffline = (RelativeLayout) findViewById(R.id.payoffline);
		goAccept = (RelativeLayout) findViewById(R.id.goAccept);
		call = (RelativeLayout) findViewById(R.id.call);
		// The order passed in under "order"; every later step reads it, starting with the address
		// a few lines below.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("order");
		orderUserNametv = (TextView) findViewById(R.id.orderUserNametv);
		userPhonetv = (TextView) findViewById(R.id.userPhonetv);
		orderTimetv = (TextView) findViewById(R.id.orderTimetv);
		orderAddr = (TextView) findViewById(R.id.orderAddr);
		updooraddrtv = (TextView) findViewById(R.id.updooraddrtv);
		dutytime = (TextView) findViewById(R.id.dutytime);
		otherRequest = (TextView) findViewById(R.id.otherRequest);
		eveFinishtv = (TextView) findViewById(R.id.eveFinishtv);
		serviceyTypetv = (TextView) findViewById(R.id.serviceyTypetv);
		orderProgress = (LinearLayout) findViewById(R.id.orderProgress);
		updoorAddrRe = (RelativeLayout) findViewById(R.id.updoorAddrRe);
		chooseChargeDetail = (RelativeLayout) findViewById(R.id.chooseChargeDetail);
		addFeeItem = (TextView) findViewById(R.id.addFeeItem);
		// The logged-in master whose id and token pair go with each server request.
		loginMaster = MyApp.getInstance().readLoginUser();
		updoortxt = orderInfo.getConfirmAddr();
		// Listens on the same action this activity broadcasts after transfer or accept; onReceive
		// acts only on the has_offlinepayed extra.
		IntentFilter filter = new IntentFilter(
				"broadcast_order");
		registerReceiver(broadcastReceiver, filter);
		action_bar = (RelativeLayout) findViewById(R.id.action_bar);// 弹出效果
		serviceTypeRe = (RelativeLayout) findViewById(R.id.serviceTypeRe);
	}

	private void bindEvent() {
		payoffline.setOnClickListener(this);
		transferOrder.setOnClickListener(this);
		goAccept.setOnClickListener(this);
		call.setOnClickListener(this);

	}

	/**
	 * Makes the arrival time, service type and address rows editable; putData calls it only for
	 * states 0 and 1.
	 */
	private void acceptBindEvent() {
		dutytime.setOnClickListener(this);
		serviceTypeRe.setOnClickListener(this);
		updoorAddrRe.setOnClickListener(this);
	}

	/**
	 * Enables adding fee items; putData calls it together with acceptBindEvent.
	 */
	private void payBeforeBind() {
		addFeeItem.setOnClickListener(this);
	}

	/**
	 * Used for finished or cancelled orders (states 2, 3, 4) so the fee list can no longer be
	 * extended, nor the address, time and service type edited after a reload.
	 */
	private void bandEvent() {
		addFeeItem.setClickable(false);
		dutytime.setClickable(false);
		serviceTypeRe.setClickable(false);
		updoorAddrRe.setClickable(false);
	}

	/**
	 * The detail request starts first and runs asynchronously, so the header below is filled from
	 * the intent order while it is in flight.
	 */
	private void fillData() {
		getServerData();
		// The image address is the server's image base, then the user's picture name, then a fixed
		// suffix; the same drawable is given for all three fallback arguments.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL
				+ orderInfo.getUserPic() + "@200w_200h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(MasterOrderDetailActivity.this, imageUrl,
				headImg, R.drawable.person_tx_icon_03,
				R.drawable.person_tx_icon_03, R.drawable.person_tx_icon_03);
		orderUserNametv.setText(orderInfo.getUserName());
		userPhonetv.setText(orderInfo.getUserPhone());
		orderTimetv.setText(orderInfo.getOrderTimeStr());
		orderAddr.setText(orderInfo.getOrderAddr());
		updoortxt = orderInfo.getConfirmAddr();
	}

	/**
	 * Redraws everything that depends on the server copy, so it runs after each successful
	 * getServerData, including reloads triggered by the broadcast.
	 */
	private void putData() {
		// Kept in updoortxt too, so onResume and the address editor show the server's address.
		updoortxt = severOrderInfo.getConfirmAddr();
		updooraddrtv.setText(updoortxt);
		otherRequest.setText(severOrderInfo.getConfirmRemark());

		// When the duty time equals the order time, the time is shown as the as-soon-as-possible
		// label. goAccept then refuses until a concrete time is picked.
		if (severOrderInfo.getDutyTimeStr().equals(
				severOrderInfo.getOrderTimeStr())) {
			dutytime.setText("尽快");
		} else {
			dutytime.setText(severOrderInfo.getDutyTimeStr());
		}
		serviceType = severOrderInfo.getServiceType();
		serviceyTypetv.setText(severOrderInfo.getServiceTypeStr());

		// Cleared first so a reload does not repeat the track rows. Each entry gets a row with a
		// 20×40 dp icon, a 10 dp right margin and orange 15 sp text.
		orderProgress.removeAllViews();
		for (String trackItem : severOrderInfo.getTrack()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(this);
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 20),
					DensityUtil.dip2px(this, 40));
			imglp.setMargins(0, 0, DensityUtil.dip2px(this, 10), 0);
			img.setLayoutParams(imglp);
			TextView text = new TextView(this);
			text.setTextColor(getResources().getColor(R.color.orange));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setText(trackItem);

			img.setImageResource(R.drawable.follow_order_icon);
			layout.addView(img);
			layout.addView(text, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			orderProgress.addView(layout, lp);
		}
		// Every action view and canDel is reset before the state checks, so after a reload only
		// the current state's buttons remain. States 2, 3 and 4 show a message and lock editing,
		// state 0 shows accept and transfer, state 1 shows offline payment, and any other state
		// shows none of them.
		goAccept.setVisibility(View.GONE);
		transferOrder.setVisibility(View.GONE);
		eveFinishtv.setVisibility(View.GONE);
		payoffline.setVisibility(View.GONE);
		canDel = false;
		
		if (severOrderInfo.getState() == 2) {
			eveFinishtv.setText("订单等待用户评价中");
			eveFinishtv.setVisibility(View.VISIBLE);
			bandEvent();
		}
		if (severOrderInfo.getState() == 4) {
			eveFinishtv.setText("订单已被取消");
			eveFinishtv.setVisibility(View.VISIBLE);
			bandEvent();
		}
		if (severOrderInfo.getState() == 3) {
			eveFinishtv.setText("订单已完成评价");
			eveFinishtv.setVisibility(View.VISIBLE);
			bandEvent();
		}
		if (severOrderInfo.getState() == 0) {
			// 待接单状态
			goAccept.setVisibility(View.VISIBLE);
			transferOrder.setVisibility(View.VISIBLE);
			acceptBindEvent();
			canDel = true;
			payBeforeBind();
		}
		if (severOrderInfo.getState() == 1) {
			// 已接单状态
			payoffline.setVisibility(View.VISIBLE);
			acceptBindEvent();
			canDel = true;
			payBeforeBind();
		}
		// A new adapter is built on the server's list with the canDel just decided, so the delete
		// option follows the current state.
		chargeDetaillist = severOrderInfo.getStand();
		
		chargeAdapter = new ChargeDetailAdapter(this,
				chargeDetaillist, canDel);
		chargeDetaillv.setAdapter(chargeAdapter);
	}

	/**
	 * Reloads the order when a broadcast on "broadcast_order" carries has_offlinepayed set to
	 * true. The has_transfered and has_accepted broadcasts sent from this class are ignored here.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasOfflinePayed = intent.getBooleanExtra(
					"has_offlinepayed", false);
			if (hasOfflinePayed) {
				getServerData();
			}
		}
	};

	/**
	 * Posts the transfer with the order id and the chosen serviceType. On success it broadcasts
	 * has_transfered with the order id and closes the screen; a refusal shows the server's info
	 * text. Both onFailure overloads, for a text or a JSON error body, dismiss the dialog and show
	 * the same network toast.
	 */
	private void transferOrderfun(final int orderId) {
		RequestParams params = new RequestParams();
		params.put("masterId", loginMaster.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id", orderId);
		params.put("serviceType", serviceType);
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();

		ManGoHttpClient.post(Constants.ServerURL.tran, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						// The response is parsed again with fastjson to read the "success" flag
						// and the "info" message.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());

						if (!result.getBoolean("success")) {
							Toast.makeText(MasterOrderDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MasterOrderDetailActivity.this,
									"转单成功！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									"broadcast_order");
							intent.putExtra("has_transfered", true);
							intent.putExtra("orderId", orderId);
							sendBroadcast(intent);
							finish();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"转单失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"转单失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Handles both this activity's buttons and the service-type items in the popup built by
	 * showServiceChoose.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all:
		case R.id.zhongdian:
		case R.id.shuidian:
		case R.id.guandao:
		case R.id.jiufang:
			// Each popup item's tag holds its numeric service type; a tag that is not an integer
			// makes parseInt throw.
			serviceType = Integer.parseInt(v.getTag().toString());
			String serviceTypeStr = "" + ((TextView) v).getText();
			serviceyTypetv.setText(serviceTypeStr);
			serviceTypePop.dismiss();
			break;
		case R.id.call:
			startActivityForResult(
					new Intent(this, DiyAlertDialog.class)
							.putExtra("titleIsCancel", true)
							.putExtra("msg", orderInfo.getUserPhone())
							.putExtra("cancel", true).putExtra("sureStr", "呼叫"),
					REQUEST_CODE_CALL);
			break;
		case R.id.serviceTypeRe:
			showServiceChoose();
			break;
		case R.id.updoorAddrRe:
			// Sends the order id and the address now shown; the edited address comes back as the
			// "address" extra under REQUEST_CODE_EDITADDR.
			startActivityForResult(
					new Intent(this, EditInfoActivity.class)
							.putExtra("orderId", orderInfo.getId())
							.putExtra("addr", updooraddrtv.getText())
							.putExtra("editType", 13),
					REQUEST_CODE_EDITADDR);
			break;
		case R.id.dutytime:
			chooseTime();
			break;
		case R.id.addFeeItem:
			// Fee items depend on the service type: the chooser gets the type and the matching
			// entry of MyApp's category map keyed by serviceType.
			if (serviceType == -1) {
				Toast.makeText(this, "选择完服务类型后才可选择收费明细哦~",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, FeeItemChooseActivity.class);
				intent.putExtra("type", serviceType);
				intent.putExtra("item", MyApp
						.getInstance().getCateMap().get(serviceType));
				startActivityForResult(intent,
						REQUEST_CODE_FEE);
			}
			break;
		case R.id.payoffline:
			// Started without waiting for a result; this screen reloads only when a
			// has_offlinepayed broadcast arrives.
			Intent intent = new Intent(this, PayOfflineActivity.class);
			intent.putExtra("orderInfo", orderInfo);
			startActivity(intent);
			break;
		case R.id.transferOrder:
			if (serviceType == -1) {
				Toast.makeText(this, "选择完服务类型后才可转单哦~", Toast.LENGTH_SHORT)
						.show();
			} else {
				startActivityForResult(
						new Intent(this, DiyAlertDialog.class)
								.putExtra("titleIsCancel", true)
								.putExtra("msg", "是否确定转单？")
								.putExtra("cancel", true),
						REQUEST_CODE_TRANSFER);
			}
			break;
		case R.id.goAccept:
			// Acceptance needs both a service type and a concrete arrival time, not the
			// as-soon-as-possible label.
			if (serviceType == -1) {
				Toast.makeText(this, "选择完服务类型后才可接单哦~", Toast.LENGTH_SHORT)
						.show();
			} else if ((dutytime.getText() + "").equals("尽快")) {
				Toast.makeText(this, "请选择具体到岗时间才可接单哦~", Toast.LENGTH_SHORT)
						.show();
			} else {
				startActivityForResult(
						new Intent(this, DiyAlertDialog.class)
								.putExtra("titleIsCancel", true)
								.putExtra("msg", "是否确定接单？")
								.putExtra("cancel", true),
						REQUEST_CODE_ACCEPT);
			}
			break;

		}
	}

	/**
	 * The popup and its views are built on the first call only and reused after that. The "all"
	 * item is hidden, and a tap on the root view outside the content dismisses it.
	 */
	private void showServiceChoose() {
		if (serviceTypePop == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vServiceType = mLayoutInflater.inflate(R.layout.pop_maintaintype,
					null);
			serviceTypePop = new PopupWindow(vServiceType,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			popContent = (LinearLayout) vServiceType
					.findViewById(R.id.popContent);
			zhongdian = (TextView) vServiceType.findViewById(R.id.zhongdian);
			all = (TextView) vServiceType.findViewById(R.id.all);
			shuidian = (TextView) vServiceType.findViewById(R.id.shuidian);
			jiufang = (TextView) vServiceType.findViewById(R.id.jiufang);
			guandao = (TextView) vServiceType.findViewById(R.id.guandao);
			all.setVisibility(View.GONE);
			zhongdian.setOnClickListener(this);
			shuidian.setOnClickListener(this);
			jiufang.setOnClickListener(this);
			guandao.setOnClickListener(this);
		}

		serviceTypePop.setFocusable(true);
		serviceTypePop.setBackgroundDrawable(new BitmapDrawable());
		serviceTypePop.showAtLocation(action_bar, Gravity.FILL, 0, 0);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_open);
		// The open animation is reset to 500 ms and attached to the content on each show.
		animation.setDuration(500);
		popContent.setAnimation(animation);
		vServiceType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceTypePop.dismiss();
			}
		});
		serviceTypePop.setAnimationStyle(R.style.xunleiDialogAnimation);
	}

	/**
	 * Sends the address, arrival time and remark exactly as displayed, with the chosen
	 * serviceType. It returns early when isNullInfo returns true for the address.
	 */
	private void doSend() {
		String updoorAddrStr = "" + updooraddrtv.getText();
		String dutyTimeStr = "" + dutytime.getText();
		String confirmRemarkStr = "" + otherRequest.getText();
		if (isNullInfo(updoorAddrStr, "上门地址不能为空哦~"))
			return;

		RequestParams params = new RequestParams();
		params.put("masterId", loginMaster.getId());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id", orderInfo.getId());
		params.put("confirmAddr", updoorAddrStr);
		params.put("dutyTimeStr", dutyTimeStr);
		params.put("confirmRemark", confirmRemarkStr);
		params.put("serviceType", serviceType);
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.confirm, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());

						if (!result.getBoolean("success")) {
							Toast.makeText(MasterOrderDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MasterOrderDetailActivity.this,
									"接单成功！", Toast.LENGTH_SHORT).show();
							// These visibility changes precede finish(), which closes the screen
							// once the has_accepted broadcast is sent.
							goAccept.setVisibility(View.GONE);
							transferOrder.setVisibility(View.GONE);
							payoffline.setVisibility(View.VISIBLE);
							Intent intent = new Intent(
									"broadcast_order");
							intent.putExtra("has_accepted", true);
							intent.putExtra("orderId", orderInfo.getId());
							sendBroadcast(intent);
							finish();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"接单失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"接单失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Saves one fee item on the server. On success the returned chargeStandId becomes the id of a
	 * new ChargeDetail, which is appended to the local list without reloading the order.
	 */
	private void addFeeStandard(final String name, final String priceStr) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("spec", priceStr);
		params.put("orderId", orderInfo.getId());
		params.put("masterId", loginMaster.getId());
		params.put("token", loginMaster.getToken());
		params.put("tokenId", loginMaster.getTokenId());

		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.newOrderDetail, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());

						if (!result.getBoolean("success")) {
							Toast.makeText(MasterOrderDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MasterOrderDetailActivity.this,
									"添加收费明细成功！", Toast.LENGTH_SHORT).show();
							int id = result.getIntValue("chargeStandId");
							
							chargeDetaillist
									.add(new ChargeDetail(id,name, orderInfo.getId(),priceStr));
							chargeAdapter.setData(chargeDetaillist);
							chargeAdapter.notifyDataSetChanged();

						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"添加收费明细失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"添加收费明细失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * The row's id and order id are read before the request and the same position is removed on
	 * success. The position must still be a valid index into chargeDetaillist at both points;
	 * otherwise get or remove throws.
	 */
	private void delFeeStandard(final int position) {
		int id = chargeDetaillist.get(position).getId();
		int orderId = chargeDetaillist.get(position).getOrderId();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("orderId", orderId);
		params.put("masterId", loginMaster.getId());
		params.put("token", loginMaster.getToken());
		params.put("tokenId", loginMaster.getTokenId());

		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.delOrderDetail, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());

						if (!result.getBoolean("success")) {
							Toast.makeText(MasterOrderDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MasterOrderDetailActivity.this,
									"删除收费明细成功！", Toast.LENGTH_SHORT).show();
							chargeDetaillist.remove(position);
							chargeAdapter.setData(chargeDetaillist);
							chargeAdapter.notifyDataSetChanged();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"删除收费明细失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"删除收费明细失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/** 选择时间 **/
	public void chooseTime() {
		View timepickerview = LayoutInflater
				.from(MasterOrderDetailActivity.this).inflate(
						R.layout.timepicker, null);
		WheelView wv_year = (WheelView) timepickerview.findViewById(R.id.year);
		wv_year.setVisibility(View.GONE);
		ScreenInfo screenInfo = new ScreenInfo(MasterOrderDetailActivity.this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.setHasSelectTime(true);
		wheelMain.initDateTimePicker(nowYear, month, day, hour, min);
		new AlertDialog.Builder(MasterOrderDetailActivity.this)
				.setTitle("请选择到岗时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button writes the picked time; cancel leaves the
						// previous text, including the as-soon-as-possible label.
						dutytime.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Returning false leaves the default editor action handling in place; no view in this class is
	 * given this listener.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Loads the full order from the server; type is sent as 1. A failure or a refusal only shows a
	 * toast and keeps whatever is already on screen.
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("token", loginMaster.getToken());
		params.put("tokenId", loginMaster.getTokenId());
		params.put("id", orderInfo.getId());
		params.put("type", 1);

		// A new progress dialog is created and stored in the shared mYQdialog field on each call,
		// as in the other requests.
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.getOrderDetail, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mYQdialog.dismiss();
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						Log.i("json", response.toString());
						// A refusal (an expired login, say) carries no order; its text is shown.
						if (!result.getBoolean("success")) {
							Toast.makeText(MasterOrderDetailActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT).show();
							return;
						}
						// The "orderDetail" object is mapped into an OrderInfo and passed to
						// putData, which redraws the screen from it.
						severOrderInfo = result.getObject("orderDetail",
								OrderInfo.class);
						putData();

					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"获取订单详情失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(MasterOrderDetailActivity.this,
								"获取订单详情失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
