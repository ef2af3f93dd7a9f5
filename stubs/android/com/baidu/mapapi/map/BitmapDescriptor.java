// Stand-in for the Baidu Map SDK's BitmapDescriptor: names a drawable resource, draws nothing.
package com.baidu.mapapi.map;

/**
 * Carries no data, so the resource id given to the factory is lost.
 */
public final class BitmapDescriptor {
}
