/*
 * Shows a bare screen on the SDK BaseActivity, with the title bar removed and no content view set.
 */
package com.elvevio.jingin.activity;

import android.os.Bundle;
import android.view.Window;

import com.galsalia.SDK.framework.BaseActivity;

public class TripSignList2Activity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
