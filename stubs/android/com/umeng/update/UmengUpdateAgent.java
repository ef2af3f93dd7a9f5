// Stand-in for the Umeng update SDK's UmengUpdateAgent: checks for no update.
package com.umeng.update;

import android.content.Context;

/**
 * Empty body; the real agent asks its server for a newer version.
 */
public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
