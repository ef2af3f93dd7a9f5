/*
 * Empty LinearLayout subclass; without an AttributeSet constructor it cannot be inflated from XML.
 */
package com.elvevio.jingin.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class GoodNewsView extends LinearLayout {

	public GoodNewsView(Context context) {
		super(context);
	}

	
}
