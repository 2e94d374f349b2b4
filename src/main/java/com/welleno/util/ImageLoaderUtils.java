package com.welleno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 网络图片加载
 */
public class ImageLoaderUtils {

	/**
	 * Shows emptyRes for a blank url; otherwise shows loadingRes, downloads the image in the
	 * background and then shows it, or failRes when it cannot be loaded. The url is kept as the
	 * view's tag so a reused row does not get an older row's picture.
	 */
	public static void initImage(Context context, final String url, final ImageView imageView,
			int loadingRes, int emptyRes, final int failRes) {
		if (!StringUtils.isNotBlank(url)) {
			imageView.setTag(null);
			imageView.setImageResource(emptyRes);
			return;
		}
		imageView.setTag(url);
		imageView.setImageResource(loadingRes);
		new DownloadImgTask() {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (!url.equals(imageView.getTag())) {
					return;
				}
				if (result != null) {
					imageView.setImageBitmap(result);
				} else {
					imageView.setImageResource(failRes);
				}
			}
		}.execute(url);
	}
}
