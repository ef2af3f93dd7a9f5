/*
 * Shows the image named by the "imgpath" extra with Universal Image Loader and closes on any
 * touch. The display options cache the image in memory and on disk. They show the launcher icon
 * when the path is empty or loading fails.
 */
package com.elvevio.jingin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.galsalia.SDK.framework.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvevio.jingin.R;
import com.elvevio.jingin.tools.LXLog;

public class ImgeShowActivity extends BaseActivity {
	private ImageLoader loader;
	private String newimgpath;
	private ImageView im_ch;
	private Bitmap bitmap;

	private DisplayImageOptions options;

	private String tempImgPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.img_change);
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		// 获取intent传过来的值
		Intent intent = getIntent();
		// If the extra is absent, newimgpath stays null and the loader shows the empty-URI image.
		if (getIntent() != null) {
			newimgpath = intent.getStringExtra("imgpath");
			LXLog.i("info", "iiiiimg====>>" + newimgpath);
		}
		im_ch = (ImageView) findViewById(R.id.im_ch);
		loader.displayImage(newimgpath, im_ch, options);
	}

	/**
	 * 点击屏幕任意位置关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch event closes the screen; returning true marks it consumed.
		finish();
		return true;
	}
}
