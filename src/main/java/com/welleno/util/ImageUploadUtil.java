package com.welleno.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、选图的工具
 */
public class ImageUploadUtil {

	/** Folder for camera photos. */
	public static final String CAMERA_SAVEDIR = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";

	/** A file name from the current time, e.g. IMG_20240101_120000.jpg. */
	public static String createImageName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	/** The file name in dir; dir is created when missing. */
	public static File createImageFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	/** Camera intent that writes the photo to file. */
	public static Intent intentImageCapture(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** Gallery intent for picking one image. */
	public static Intent intentChooseImg() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
}
