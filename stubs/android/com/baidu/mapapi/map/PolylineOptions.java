// Stand-in for the Baidu Map SDK's PolylineOptions.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * width, color and points are ignored; addOverlay gets a bare Polyline.
 */
public final class PolylineOptions extends OverlayOptions {

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline();
	}
}
