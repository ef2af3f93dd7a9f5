/*
 * Looks up a shared title bar's title text and its left and right buttons inside a given ViewGroup
 * by fixed ids, and hands them out unchanged so callers set text and click handlers themselves.
 */
package com.galsalia.SDK.widget;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsalia.SDK.R;

/**
 * 共用标题
 */
public class HeadView {
	
	private ViewGroup mViewGroup;
	private TextView tv_title;
	private Button btn_left,btn_right;
	
	public HeadView(ViewGroup viewGroup){
		mViewGroup=viewGroup;
		tv_title = (TextView) mViewGroup.findViewById(R.id.head_view_title);
		btn_left = (Button) mViewGroup.findViewById(R.id.head_view_left);
		btn_right = (Button) mViewGroup.findViewById(R.id.head_view_right);
	}
	
	public TextView getTitleView(){return tv_title;}
	public Button getBtnLeft(){return btn_left;}
	public Button getBtnRight(){return btn_right;}

}
