package com.elvevio.jingin.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Shows the placeholder while Universal Image Loader fetches, caches and shows the picture. */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, int loader, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loader)
				.showImageForEmptyUri(loader).showImageOnFail(loader).cacheInMemory(true).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
