// Stand-in for the Baidu Map SDK's Polyline: a placed line, drawn nowhere.
package com.baidu.mapapi.map;

/**
 * Holds no points, width or colour.
 */
public final class Polyline extends Overlay {
}
