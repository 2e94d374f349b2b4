/*
 * Binds each Evaluation into a review row: a star bar lit from the score, the review text, time
 * and reviewer name, and a round avatar loaded from the image server.
 */
package com.welleno.zhaixiu.master.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Evaluation;

import java.util.List;

/**
 * 师傅评价列表适配器
 * 
 *
 */
public class CommentAdapter extends CommonAdapter<Evaluation> {

	/**
	 * Needed by ImageLoaderUtils to load the avatar.
	 */
	private Context context;

	public CommentAdapter(Context context, List<Evaluation> list) {
		super(context, list, R.layout.item_comment);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, Evaluation comment, int position,
			View convertView) {
		LinearLayout starLa = (LinearLayout) holder.getConvertView()
				.findViewById(R.id.starLa);
		// lightStar receives the evaluation's score and this row's star container and lights that
		// row's stars from it.
		MyApp.getInstance().lightStar(comment.getScore(), starLa);

		holder.setText(R.id.commentContent, comment.getDescription());
		holder.setText(R.id.commentTime, comment.getEvaTimeStr());
		holder.setText(R.id.masterName, comment.getUserName());
		// The avatar URL joins the image base URL, the user's picture path and a fixed suffix. A
		// null picture path becomes the text null inside the URL.
		String masterHeadUrl = Constants.ServerURL.IMG_ACCESS_URL
				+ comment.getUserPic() + "@200w_200h_1e_1c_75Q.jpg";
		CircleImageView headImg = (CircleImageView) holder.getConvertView()
				.findViewById(R.id.headImg);
		// The same no_picture drawable is passed for all three image arguments.
		ImageLoaderUtils.initImage(context, masterHeadUrl,
				headImg, R.drawable.no_picture, R.drawable.no_picture,
				R.drawable.no_picture);

	}

}
