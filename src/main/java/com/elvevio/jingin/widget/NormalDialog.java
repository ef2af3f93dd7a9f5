package com.elvevio.jingin.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal loading indicator; the dialog is made on first show, so the constructor may run before
 * setContentView.
 */
public class NormalDialog {
	private Context mContext;
	private ProgressDialog mDialog;

	public NormalDialog(Context context) {
		mContext = context;
	}

	public void showLoadingDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("加载中...");
			mDialog.setCanceledOnTouchOutside(false);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
