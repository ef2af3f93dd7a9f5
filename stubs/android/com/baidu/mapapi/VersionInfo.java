// Stand-in for the Baidu Map SDK's VersionInfo.
package com.baidu.mapapi;

/**
 * Returns a fixed text, not the SDK's version description.
 */
public class VersionInfo {
	public static String getVersionDesc() {
		return "baidumapapi stand-in";
	}
}
