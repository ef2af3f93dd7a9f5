// Stand-in for the Baidu Map SDK's Polyline: a placed line, drawn nowhere.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class Polyline extends Overlay {
	private final List<LatLng> points;
	private final int color;
	private final int width;

	Polyline(List<LatLng> points, int color, int width) {
		this.points = points;
		this.color = color;
		this.width = width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}
}
