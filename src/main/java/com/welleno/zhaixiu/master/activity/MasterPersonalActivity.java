/*
 * Shows the logged-in master's profile, read from the app's stored user, and lets the master
 * switch order-taking on or off, change or preview the avatar, open the address map and
 * native-place chooser, and log out. onResume reloads loginMaster and fills the views. Taps go
 * through the one onClick switch. The avatar change runs in order: chooseUploadImg picks camera or
 * gallery, onActivityResult turns the result into imageFile, doSendTread uploads it on a worker
 * thread, and savePic records the returned name. After a successful server reply, the changed
 * master is saved back through MyApp.
 */
package com.welleno.zhaixiu.master.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mrwujay.cascade.activity.SpeBaseActivity;
import com.welleno.base.BaseActivity;
import com.welleno.custom.CircleImageView;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.photoview.sample.ViewPagerActivity;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ImageUploadUtil;
import com.welleno.util.StringUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.AreaInfo;
import com.welleno.zhaixiu.master.pojo.Master;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Registered in bindView as the click listener for seven views, so every tap on this screen lands
 * in one onClick switch keyed by view id.
 */
public class MasterPersonalActivity extends BaseActivity implements View.OnClickListener {

	private ImageView quiteIv, isReceiver;
	private RelativeLayout goAddresMap, chooseJiguan;
	private CircleImageView headIv;
	private TextView phone, name, sextv, agetv, addressDetailtv, jiguantv, goodattv, servicescopetv, descriptiontv;
	private LinearLayout doubleBtn;
	/**
	 * True while the switch shows the "on" icon, and doSend then sends workState 0.
	 * showStoredWorkState resets it from the stored master.
	 */
	private boolean isReceiverOrder = true;
	/**
	 * True while the avatar sits in its resting place. Each tap on headIv flips it and picks the
	 * opposite animation.
	 */
	private boolean isChangeHead = true;
	/**
	 * Null until the first onResume. fillData runs only when MyApp returned a master.
	 */
	private Master loginMaster;
	private ObjectAnimator anim;
	private RelativeLayout uploadPic, previewPic;
	/**
	 * One dialog field shared by doSend, doSendTread and savePic. Each call stores a new dialog
	 * here, so a later dismiss closes whichever dialog was created last.
	 */
	private MyYQProgressDialog mYQdialog;
	private Uri imageUri;
	private AreaInfo areaInfo;
	private File imageFile;// 创建一个文件，用来存储拍照后的照片
	/**
	 * Filled from the upload reply's saveName on the worker thread, then read on the UI thread by
	 * the header reload and by savePic.
	 */
	private String saveFileName = "";// 返回的文件名字
	/**
	 * Kept apart from codes 1 (camera) and 2 (gallery), which onActivityResult also switches on.
	 */
	public static final int REQUEST_CODE_LOGOUT = 4;// 退出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_master_info);
		initView();
		// Must follow initView, because the listeners are set on the fields that initView fills.
		bindView();
	}

	private void initView() {
		quiteIv = (ImageView) findViewById(R.id.quiteIv);
		isReceiver = (ImageView) findViewById(R.id.isReceiver);
		goAddresMap = (RelativeLayout) findViewById(R.id.goAddresMap);
		chooseJiguan = (RelativeLayout) findViewById(R.id.chooseJiguan);
		headIv = (CircleImageView) findViewById(R.id.headIv);
		phone = (TextView) findViewById(R.id.phone);
		name = (TextView) findViewById(R.id.name);
		sextv = (TextView) findViewById(R.id.sextv);
		agetv = (TextView) findViewById(R.id.agetv);
		addressDetailtv = (TextView) findViewById(R.id.addressDetailtv);
		jiguantv = (TextView) findViewById(R.id.jiguantv);
		goodattv = (TextView) findViewById(R.id.goodattv);
		servicescopetv = (TextView) findViewById(R.id.servicescopetv);
		descriptiontv = (TextView) findViewById(R.id.descriptiontv);
		doubleBtn = (LinearLayout) findViewById(R.id.doubleBtn);
		uploadPic = (RelativeLayout) findViewById(R.id.uploadPic);
		previewPic = (RelativeLayout) findViewById(R.id.previewPic);
		// Starts hidden. The first tap on headIv fades it in beside the avatar.
		doubleBtn.setVisibility(View.GONE);
	}

	private void bindView() {
		quiteIv.setOnClickListener(this);
		isReceiver.setOnClickListener(this);
		goAddresMap.setOnClickListener(this);
		headIv.setOnClickListener(this);
		uploadPic.setOnClickListener(this);
		previewPic.setOnClickListener(this);
		chooseJiguan.setOnClickListener(this);
	}

	/**
	 * 数据填充UI
	 */
	private void fillData() {
		phone.setText(loginMaster.getPhone());
		name.setText(loginMaster.getName());
		// A sex value of 0 shows the first label, and any other value shows the second.
		sextv.setText(loginMaster.getSex() == 0 ? "男":"女");
		// Appending "" turns the int into a string. An int passed to setText would be taken as a
		// string resource id.
		agetv.setText(loginMaster.getAge()+"");
		addressDetailtv.setText(loginMaster.getAddress());
		jiguantv.setText(loginMaster.getJiguan());
		goodattv.setText(loginMaster.getStrength());
		servicescopetv.setText(loginMaster.getService());
		descriptiontv.setText(loginMaster.getDescription());
		showStoredWorkState();
		// Built from the image base URL, the stored pic name and a fixed suffix, the same pattern
		// doSendTread uses for a newly uploaded picture.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + loginMaster.getPic() + "@200w_200h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(this, imageUrl, headIv, R.drawable.master_tx_icon_03, R.drawable.master_tx_icon_03, R.drawable.master_tx_icon_03);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so data saved while this screen was hidden shows when it
		// returns.
		loginMaster = MyApp.getInstance().readLoginUser();
		if(loginMaster != null){
			fillData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("ShowToast") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headIv:
			if (isChangeHead) {
				isChangeHead = !isChangeHead;
				// Moves the avatar left by a quarter and the buttons right by a sixth of
				// getVmWidth(). If it returns 1080, headIv moves to -270 and doubleBtn to +180,
				// both over 300 ms.
				ObjectAnimator.ofFloat(headIv, "translationX", -(getVmWidth() / 4)).setDuration(300).start();
				ObjectAnimator.ofFloat(doubleBtn, "translationX", getVmWidth() / 6).setDuration(300).start();
				ObjectAnimator.ofFloat(doubleBtn, "alpha", 0, 1).setDuration(300).start();
				// Made visible at once, so the alpha animation from 0 to 1 can be seen.
				doubleBtn.setVisibility(View.VISIBLE);
			} else {
				isChangeHead = !isChangeHead;
				ObjectAnimator.ofFloat(headIv, "translationX", 0).setDuration(300).start();
				ObjectAnimator.ofFloat(doubleBtn, "translationX", 0).setDuration(300).start();
				// Fades the buttons out. The listener sets GONE only in onAnimationEnd, so they
				// stay visible while fading.
				ObjectAnimator anim = ObjectAnimator.ofFloat(doubleBtn, "alpha", 1, 0);
				anim.setDuration(300).start();
				anim.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						doubleBtn.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			}
			break;
		case R.id.uploadPic://点击拍照上传图片
			chooseUploadImg();
			break;
		case R.id.previewPic://预览头像
			// The stored pic string is split on commas into picArray. A single name gives a
			// one-element array.
			if(StringUtils.isNotBlank(loginMaster.getPic())){
				Intent intent = new Intent(MasterPersonalActivity.this, ViewPagerActivity.class);
				intent.putExtra("picArray", loginMaster.getPic().split(","));
				startActivity(intent);
			}else{
				Toast.makeText(this, "请先上传头像哦~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.goAddresMap://进入地图设置地址
			// This intent variable is declared in the switch's shared scope, and the chooseJiguan
			// case below reuses it.
			Intent intent = new Intent(MasterPersonalActivity.this, ChooseAddressMapActivity.class);
			startActivity(intent);
			break;
		case R.id.chooseJiguan://选择籍贯
			intent = new Intent(MasterPersonalActivity.this, SpeBaseActivity.class);
			// Hands the current native place to the chooser as "city", with type 0.
			intent.putExtra("city", loginMaster.getJiguan()).putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.isReceiver://修改是否接单状态
			// Swaps the icon and flag before the request. doSend sends the new flag, and its
			// handlers either confirm the change or restore the stored state.
			if (isReceiverOrder) {
				isReceiver.setImageResource(R.drawable.master_off_icon_07);
			} else {
				isReceiver.setImageResource(R.drawable.master_on_icon_07);
			}
			isReceiverOrder = !isReceiverOrder;
			doSend();
			break;
		case R.id.quiteIv:
			// Only asks for confirmation. The logout itself runs in onActivityResult when this
			// request returns RESULT_OK.
			startActivityForResult(new Intent(this, DiyAlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", "确定退出登录？").putExtra("cancel", true), REQUEST_CODE_LOGOUT);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the switch as the stored master has it. An isWorking value of 1 shows the "off" icon;
	 * any other value shows the "on" icon. The same mapping is used when a toggle request succeeds,
	 * and the switch's flag follows it.
	 */
	private void showStoredWorkState() {
		// An isWorking of 1 gives false and the "off" icon. 0, or any value other than 1, gives
		// true and the "on" icon.
		isReceiverOrder = loginMaster.getIsWorking() != 1;
		isReceiver.setImageResource(isReceiverOrder ? R.drawable.master_on_icon_07 : R.drawable.master_off_icon_07);
	}

	/**
	 * 发起修改接单状态请求
	 */
	private void doSend() {
		RequestParams params = new RequestParams();
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id",loginMaster.getId());
		// Maps the flag the same way as isWorking: an "on" switch sends 0 and an "off" switch
		// sends 1.
		params.put("workState",isReceiverOrder ? 0 : 1);
		mYQdialog = MyYQProgressDialog.createDialog(MasterPersonalActivity.this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.modifyWorking, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				mYQdialog.dismiss();
				// The loopj JSON reply is parsed again into a fastjson object to read success and
				// info.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(MasterPersonalActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
					// A refused change puts the switch back to the stored state.
					showStoredWorkState();
				} else {
					// On success the stored isWorking is flipped, not copied from the sent
					// workState, and the icon follows the new value before the master is
					// persisted.
					if(loginMaster.getIsWorking() == 1){
						isReceiver.setImageResource(R.drawable.master_on_icon_07);
						loginMaster.setIsWorking(0);
					}else{
						isReceiver.setImageResource(R.drawable.master_off_icon_07);
						loginMaster.setIsWorking(1);
					}
					MyApp.getInstance().saveUserInfo(loginMaster);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads act the same way. One receives a text body and the other
				// a JSON body. Each closes the dialog, shows a toast and restores the switch from
				// the stored master.
				mYQdialog.dismiss();
				Toast.makeText(MasterPersonalActivity.this, "修改失败" , Toast.LENGTH_SHORT).show();
				showStoredWorkState();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mYQdialog.dismiss();
				Toast.makeText(MasterPersonalActivity.this, "修改失败" , Toast.LENGTH_SHORT).show();
				showStoredWorkState();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 选择拍照上传图片？选择相册
	 */
	public void chooseUploadImg() {
		// Index 0 opens the camera and 1 the gallery. Index 2 falls to default and only closes the
		// list.
		CharSequence[] items = { "拍照上传", "选择图片", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传图片").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 拍照
					// The target file is created before the camera starts, so the capture intent
					// has a path to write to. onActivityResult later reads the same field for
					// request code 1.
					imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR, ImageUploadUtil.createImageName());
					startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), 1);
					break;
				case 1:// 选择相册
					startActivityForResult(ImageUploadUtil.intentChooseImg(), 2);
					break;
				default:
					break;
				}
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for all three request codes, so a cancelled
		// pick uploads nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照
				// The camera path hands the captured file to the MyApp helper before the null
				// check and the upload.
				MyApp.getInstance().paizhaocreateImagefile(imageFile);
				if (imageFile == null) {
					Toast.makeText(MasterPersonalActivity.this, "imageFile为空1", Toast.LENGTH_SHORT).show();
				} else {
					doSendTread();
				}
				break;
			case 2:// 选择相册
				imageUri = data.getData();
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				// The gallery path passes the picked Uri and the screen's pixel size to MyApp to
				// build a file. A null result shows a toast and skips the upload.
				imageFile = MyApp.getInstance().createimagefile(imageUri, metric.widthPixels, metric.heightPixels);
				if (imageFile == null) {
					Toast.makeText(MasterPersonalActivity.this, "imageFile为空2", Toast.LENGTH_SHORT).show();
				} else {
					doSendTread();
				}
				break;
			case REQUEST_CODE_LOGOUT:
				// Saving null clears the stored user, then the login screen is opened.
				MyApp.getInstance().saveUserInfo(null);
				Intent intent = new Intent(MasterPersonalActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Uploads imageFile as a multipart POST on a new thread, because the blocking HttpClient call
	 * can't run on the UI thread. Toasts and view updates go back through runOnUiThread. On a 200
	 * reply it chains into savePic.
	 */
	public void doSendTread() {
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();
		new Thread(new Runnable() {
			@SuppressLint("ShowToast") @Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					// Upload address
					String url = Constants.ServerURL.uploadFile;
					HttpPost httppost = new HttpPost(url);
					httppost.addHeader("charset", "UTF-8");

					MultipartEntity reqEntity = new MultipartEntity();

					// Attach the image only if it exists
					if (imageFile.exists()) {
						FileBody fileBody = new FileBody(imageFile);
						reqEntity.addPart("file", fileBody);
					}
					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					// A 413 reply gets its own toast. It is also not 200, so the else branch below
					// closes the dialog.
					if (statusCode == 413) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MasterPersonalActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (statusCode == 200) {
						StringBuilder builder = new StringBuilder();
						// Reads the whole body line by line. The lines are joined without
						// separators, and the JSON parse ignores the lost line breaks.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
							builder.append(s);
						}
						final JSONObject jsonObject = new JSONObject(builder.toString());
						// org.json's getString throws if saveName is absent, which drops into the
						// catch block and its failure toast.
						saveFileName = jsonObject.getString("saveName");
						// Closed before savePic is posted, which puts its own dialog in mYQdialog.
						mYQdialog.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + saveFileName + "@200w_200h_1e_1c_75Q.jpg";
								ImageLoaderUtils.initImage(MasterPersonalActivity.this, imageUrl, headIv, R.drawable.person_tx_icon_03, R.drawable.person_tx_icon_03,
										R.drawable.person_tx_icon_03);
								// Runs on the UI thread after the header shows the new picture,
								// because savePic creates a dialog and starts an async request.
								savePic();
							}
						});
					} else {
						// A non-200 reply closes the upload dialog; only 413 has its own toast.
						mYQdialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mYQdialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MasterPersonalActivity.this, "更改头像失败", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Every path shuts down this thread's own client.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * 更改保存头像
	 */
	private void savePic() {
		// Records the uploaded name against this master. The stored pic changes only when the
		// reply reports success, so a failure leaves the saved master unchanged while the header
		// already shows the new picture.
		RequestParams params = new RequestParams();
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id",loginMaster.getId());
		params.put("pic",saveFileName);//新的头像图片地址
		mYQdialog = MyYQProgressDialog.createDialog(MasterPersonalActivity.this);
		mYQdialog.show();
		ManGoHttpClient.post(Constants.ServerURL.editPic, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				mYQdialog.dismiss();
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(MasterPersonalActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					// Updating and saving the master lets fillData and the preview use the new
					// name the next time they read it.
					loginMaster.setPic(saveFileName);
					MyApp.getInstance().saveUserInfo(loginMaster);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mYQdialog.dismiss();
				Toast.makeText(MasterPersonalActivity.this, "更改头像失败" , Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mYQdialog.dismiss();
				Toast.makeText(MasterPersonalActivity.this, "更改头像失败" , Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
