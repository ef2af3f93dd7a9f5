// Stand-in for the Baidu Map SDK's Overlay: something placed on the map.
package com.baidu.mapapi.map;

/**
 * Carries no data; only the subclass type tells overlays apart.
 */
public abstract class Overlay {
}
