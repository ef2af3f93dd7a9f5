// Stand-in for the Baidu Map SDK's Marker: a placed marker, drawn nowhere.
package com.baidu.mapapi.map;

/**
 * Holds no position or icon; MarkerOptions drops both.
 */
public final class Marker extends Overlay {
}
