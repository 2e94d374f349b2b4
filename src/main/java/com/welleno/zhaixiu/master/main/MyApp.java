package com.welleno.zhaixiu.master.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.welleno.base.BaseApplication;
import com.welleno.base.BaseSharedPreUtils;
import com.welleno.network.BaseNetworkStateReceiver;
import com.welleno.util.StringUtils;
import com.welleno.util.Use;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.pojo.CategoryDto;
import com.welleno.zhaixiu.master.pojo.Master;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用：登录师傅、收费类别、星级与图片处理
 */
public class MyApp extends BaseApplication {

	private static final String KEY_LOGIN_USER = "loginMaster";
	/** Longest side of a camera photo after paizhaocreateImagefile. */
	private static final int PHOTO_MAX_SIDE = 800;

	private static MyApp instance;
	/** Service type (0..3) to its fee categories, filled by SplashActivity. */
	private Map<Integer, CategoryDto> cateMap = new HashMap<Integer, CategoryDto>();
	private List<Activity> activityList = new ArrayList<Activity>();

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		BaseNetworkStateReceiver.registerNetworkStateReceiver(this);
	}

	/**
	 * 读取已登录的师傅，未登录时为 null
	 */
	public Master readLoginUser() {
		String json = BaseSharedPreUtils.getString(KEY_LOGIN_USER);
		if (!StringUtils.isNotBlank(json)) {
			return null;
		}
		return JSON.parseObject(json, Master.class);
	}

	/**
	 * 保存已登录的师傅，null 即退出登录
	 */
	public void saveUserInfo(Master master) {
		BaseSharedPreUtils.putString(KEY_LOGIN_USER, master == null ? "" : JSON.toJSONString(master));
	}

	public String getVesion() {
		return Use.getVersionName(this);
	}

	public Map<Integer, CategoryDto> getCateMap() {
		return cateMap;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Lights the first score stars and greys the rest. Each child of starLa is a RelativeLayout
	 * whose first child is the star image (as BaseActivity.changeStar reads it).
	 */
	public void lightStar(int score, LinearLayout starLa) {
		for (int i = 0; i < starLa.getChildCount(); i++) {
			View child = starLa.getChildAt(i);
			if (child instanceof ViewGroup) {
				child = ((ViewGroup) child).getChildAt(0);
			}
			if (child instanceof ImageView) {
				((ImageView) child).setImageResource(i < score ? R.drawable.star_light : R.drawable.star_gray);
			}
		}
	}

	/**
	 * 认证标志：isOfficial 为 1 时显示
	 */
	public void setV(int isOfficial, ImageView officialImg) {
		officialImg.setVisibility(isOfficial == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Scales a camera photo down in place so its longer side is at most PHOTO_MAX_SIDE, as JPEG.
	 * The file is left as it is when it cannot be decoded.
	 */
	public void paizhaocreateImagefile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return;
		}
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, PHOTO_MAX_SIDE * 2, PHOTO_MAX_SIDE * 2);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		if (bitmap == null) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min(1f, (float) PHOTO_MAX_SIDE / Math.max(w, h));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		writeJpeg(bitmap, file);
		bitmap.recycle();
	}

	/**
	 * Decodes a picked image no larger than maxW x maxH into a new file in the cache folder.
	 * Returns null when the image cannot be read or written.
	 */
	public File createimagefile(Uri uri, int maxW, int maxH) {
		if (uri == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(uri, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxW, maxH);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = decode(uri, opts);
		if (bitmap == null) {
			return null;
		}
		File file = new File(getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
		boolean ok = writeJpeg(bitmap, file);
		bitmap.recycle();
		return ok ? file : null;
	}

	/** The smallest power of two that brings w x h within maxW x maxH. */
	private static int sampleSize(int w, int h, int maxW, int maxH) {
		int size = 1;
		while ((maxW > 0 && w / size > maxW) || (maxH > 0 && h / size > maxH)) {
			size *= 2;
		}
		return size;
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static boolean writeJpeg(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
