// Stand-in for the Baidu Map SDK's PolylineOptions.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {
	private int width;
	private int color;
	private List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(points, color, width);
	}
}
