package com.elvevio.jingin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Bimp {
	/**
	 * Photos chosen for the current sign-in, shared by the screens that take them.
	 */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Divisor (at least 1) that brings oldWidth x oldHeight within maxWidth x maxHeight.
	 */
	public static int reckonThumbnail(int oldWidth, int oldHeight, int maxWidth, int maxHeight) {
		int w = (oldWidth + maxWidth - 1) / maxWidth;
		int h = (oldHeight + maxHeight - 1) / maxHeight;
		return Math.max(1, Math.max(w, h));
	}

	/**
	 * A new bitmap of width x height drawn from bmp; bmp itself is left to the caller.
	 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bmp, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
