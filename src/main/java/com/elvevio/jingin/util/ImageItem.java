package com.elvevio.jingin.util;

import android.graphics.Bitmap;

public class ImageItem {
	/**
	 * imagePath is a file name under the external storage directory; bitmap is its thumbnail.
	 */
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
