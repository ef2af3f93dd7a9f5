package com.elvevio.jingin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A person's head picture.
 */
public class HeaderView extends ImageView {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
