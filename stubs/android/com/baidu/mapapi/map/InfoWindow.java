// Stand-in for the Baidu Map SDK's InfoWindow: a view shown at a point, drawn nowhere.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps only the view; position and yOffset are dropped.
 */
public class InfoWindow {
	private final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
