/*
 * Shows the logged-in master's name, phone, avatar and official badge, with rows that each open
 * another screen. The user data is read in onResume, not onCreate, so changes made on a screen
 * opened from here show up on return. The open animation is applied in onCreate, and the close
 * animation in both onPause and finish.
 */
package com.welleno.zhaixiu.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.base.BaseActivity;
import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Master;

/**
 * 我的
 *
 */
public class MasterMyActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout myOrder;
	private LinearLayout myBalance;
	private LinearLayout aboutZhaixiu;
	private LinearLayout servicePromise;
	private LinearLayout goadvise;
	private RelativeLayout headerRe;
	private LinearLayout myComment;//评论
	private Master loginUser;
	private TextView myName;
	private CircleImageView headIv;
	private TextView myAccount;
	private ImageView officialImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opening from zero into activity_open sets how this screen slides in.
		overridePendingTransition(R.anim.activity_open, 0);
		setContentView(R.layout.activity_master_my);
		initView();
		bindView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		fillData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPause also runs when this screen starts another activity, so that transition also gets
		// the close animation.
		overridePendingTransition(0, R.anim.activity_close);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}
	
	private void initView() {
		myComment = (LinearLayout) findViewById(R.id.myComment);
		myOrder = (LinearLayout) findViewById(R.id.myOrder);
		myBalance = (LinearLayout) findViewById(R.id.myBalance);
		aboutZhaixiu = (LinearLayout) findViewById(R.id.aboutZhaixiu);
		servicePromise = (LinearLayout) findViewById(R.id.servicePromise);
		goadvise = (LinearLayout) findViewById(R.id.goadvise);
		headerRe = (RelativeLayout) findViewById(R.id.headerRe);
		myName = (TextView) findViewById(R.id.myName);
		myAccount = (TextView) findViewById(R.id.myAccount);
		headIv = (CircleImageView) findViewById(R.id.headIv);
		officialImg = (ImageView) findViewById(R.id.officialImg);
	}

	private void bindView() {
		myComment.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		myBalance.setOnClickListener(this);
		aboutZhaixiu.setOnClickListener(this);
		servicePromise.setOnClickListener(this);
		goadvise.setOnClickListener(this);
		headerRe.setOnClickListener(this);
	}
private void fillData() {
	// The user is re-read on each resume, so name, phone, avatar and badge reflect the latest
	// saved Master.
	loginUser = MyApp.getInstance().readLoginUser();
	myName.setText(loginUser.getName());
	myAccount.setText(loginUser.getPhone());
	// The avatar URL is the image base URL plus the user's pic value and a fixed suffix.
	String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + loginUser.getPic()
			+ "@200w_200h_1e_1c_75Q.jpg";
	// The same drawable is passed for all three fallback image arguments.
	ImageLoaderUtils.initImage(this, imageUrl, headIv,
			R.drawable.master_tx_icon_03,
			R.drawable.master_tx_icon_03,
			R.drawable.master_tx_icon_03);
	// The badge view and the user's isOfficial value are handed to MyApp.setV, which updates
	// officialImg.
	MyApp.getInstance().setV(loginUser.getIsOfficial(), officialImg);
}
	
	@Override
	public void onClick(View v) {
		// Each row starts its screen with a plain Intent, and no result is expected back.
		switch (v.getId()) {
		case R.id.headerRe:// 头像
			startActivity(new Intent(this, MasterPersonalActivity.class));
			break;
		case R.id.myOrder: // 订单管理
			startActivity(new Intent(this, MasterOrderActivity.class));
			break;
		case R.id.servicePromise: // 服务保障
			startActivity(new Intent(this,ServicePromiseActivity.class));
			break;
		case R.id.myBalance: // 我的余额
			startActivity(new Intent(this, MyBalanceActivity.class));
			break;
		case R.id.aboutZhaixiu: // 关于
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.myComment: // 评价
			startActivity(new Intent(this, CommentActivity.class));
			break;
		case R.id.goadvise: // 意见反馈
			startActivity(new Intent(this, AdviseActivity.class));
			break;
		default:
			break;
		}
	}

}
