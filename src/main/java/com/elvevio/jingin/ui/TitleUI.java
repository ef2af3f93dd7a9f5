/*
 * Custom title bar that, when inflated from XML, reads a title and a text size from the Title_bar
 * styleable attributes and builds three children in a horizontal row: a back arrow that finishes
 * the hosting Activity, a title that takes the leftover width, and a right-hand text. The order of
 * addView calls fixes their left-to-right positions. Only the two-argument constructor builds
 * anything, so a bar created from code with a Context alone stays empty.
 */
package com.elvevio.jingin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevio.jingin.R;

public class TitleUI extends LinearLayout {

	private String title;

	private float titleTextSize;

	private LayoutParams titleParams;

	private LayoutParams rightParams;

	private LayoutParams leftParams;

	public TitleUI(Context context) {
		super(context);
	}

	public TitleUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray bar = context.obtainStyledAttributes(attrs,
				R.styleable.Title_bar);
		init(context, bar);
	}

	private void init(Context context, TypedArray bar) {
		this.title = bar.getString(R.styleable.Title_bar_title);
		// Attributes are read by index: 0 is the title, 1 the text size, defaulting to 15 sp.
		this.titleTextSize = bar.getDimension(R.styleable.Title_bar_titleTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		// Recycling must come after both reads, and the TypedArray must not be touched afterwards.
		bar.recycle();
		// 模拟安卓带箭头的title
		ImageView backBtn = new ImageView(context);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		backBtn.setImageResource(R.drawable.arrow);
		leftParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		leftParams.gravity = Gravity.CENTER;
		// LayoutParams margins are raw pixels, not dp.
		leftParams.leftMargin = 10;
		addView(backBtn, leftParams);
		TextView textView = new TextView(context);
		textView.setText(title);
		// getDimension already returns pixels, so the size is set in PX; the 15 sp default becomes
		// 30 px at a scaled density of 2.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		// Width 0 with weight 1 lets the title absorb whatever space the two side views leave.
		titleParams = new LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		titleParams.gravity = Gravity.CENTER;
		titleParams.weight = 1;
		addView(textView, titleParams);

		// 右侧按钮
		rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rightParams.gravity = Gravity.CENTER;
		rightParams.rightMargin = 10;
		TextView rightBtn = new TextView(context);
		rightBtn.setText("dfdfd");
		addView(rightBtn, rightParams);

	}

}
