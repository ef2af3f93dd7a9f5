// Stand-in for the Baidu Map SDK's MyLocationConfiguration (only its LocationMode type is named).
package com.baidu.mapapi.map;

/**
 * Its LocationMode enum has no constants, so no mode can be chosen.
 */
public class MyLocationConfiguration {
	public enum LocationMode {
	}
}
