/*
 * Shows pictures full screen: it reads picture names and a start index from the launching Intent,
 * pages through them with a ViewPager, and closes when the close image is tapped. The nested
 * adapter creates one PhotoView per page and loads it through ImageLoaderUtils. The URL is made of
 * the image server base, the picture name and a resize suffix built from getVmWidth. The adapter
 * removes the view when the pager destroys the page.
 */
package com.welleno.photoview.sample;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welleno.base.BaseActivity;
import com.welleno.photoview.PhotoView;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;

/**
 * Simple example of using PhotoView with a ViewPager
 */
public class ViewPagerActivity extends BaseActivity {

    private ViewPager mViewPager;
    private ImageView finishbigphoto;
    private String[] pics;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);

        mViewPager = (ViewPager) findViewById(R.id.viewPagerBig);

        finishbigphoto=(ImageView) findViewById(R.id.finishbigphoto);

        // The picArray extra must be present; without it pics is null and the adapter's getCount
        // throws NullPointerException.
        pics=getIntent().getStringArrayExtra("picArray");
        // Defaults to the first page when no position extra is given.
        position=getIntent().getIntExtra("position", 0);

        mViewPager.setAdapter(new SamplePagerAdapter(this, pics,getVmWidth()));

        mViewPager.setCurrentItem(position);

        finishbigphoto.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	ViewPagerActivity.this.finish();
            }
        });
    }

    static class SamplePagerAdapter extends PagerAdapter {

		/** 上下文信息内容 */
		private Context context;
		private String[] pics;
		private int vmWidth;

        public SamplePagerAdapter(Context context, String[] pics,int vmWidth) {
            this.context = context;
            this.pics=pics;
            this.vmWidth=vmWidth;
        }

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageLoaderUtils.initImage(context, Constants.ServerURL.IMG_ACCESS_URL+pics[position]+"@"+vmWidth+"w_1e_1c_75Q.jpg", photoView, R.drawable.no_picture, R.drawable.no_picture, R.drawable.no_picture);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

    }

}
