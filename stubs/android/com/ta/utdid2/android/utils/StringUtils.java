// Stand-in for the UTDID SDK's StringUtils.
package com.ta.utdid2.android.utils;

/**
 * True for null or zero-length text; whitespace counts as content.
 */
public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
