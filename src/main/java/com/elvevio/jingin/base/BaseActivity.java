/*
 * Base for the app's activities: it removes the window title before subclasses set their content,
 * and keeps one lazily created ProgressDialog that subclasses open and close.
 */
package com.elvevio.jingin.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Activity的基类
 */
public class BaseActivity extends FragmentActivity {
	private ProgressDialog progressBar = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 
     * 描述：[关闭等待提示框]
     */
    protected void closeProgressDialog() {
		if (null != progressBar) {
			progressBar.dismiss();
		}
	}
    /**
     * 
     * 描述：[打开等待提示框]
     */
    protected void showProgressDialog(String msg) {
    	// The dialog is built once and reused, so later calls only replace the message and show it
    	// again.
    	if(null == progressBar ) {
			progressBar = new ProgressDialog(this);
			progressBar.setMessage(msg);
			progressBar.setCanceledOnTouchOutside(false);
		}
		progressBar.setMessage(msg);
		progressBar.show();
	}

}
