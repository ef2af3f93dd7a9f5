/*
 * Wraps one Dialog that shows a line of text from the loadding layout. The dialog and its text
 * view are set up once in the constructor. Each show call then resets the text, cancel flags and
 * cancel listener before displaying it.
 */
package com.galsalia.SDK.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galsalia.SDK.R;

public class LoaddingDialog{

	private Dialog dialog_loading;
	private TextView tv_name;
	public LoaddingDialog(Context context){
		dialog_loading = new Dialog(context,1);
		dialog_loading.getWindow().setBackgroundDrawableResource(R.color.dialog_bg_color);
		dialog_loading.setContentView(R.layout.loadding);
		tv_name = (TextView) dialog_loading.findViewById(R.id.loadding_text);
		dialog_loading.setCanceledOnTouchOutside(false);
		dialog_loading.setCancelable(true);
		// This dismissing listener is only the default until the first show call, which replaces
		// it with the caller's listener.
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog_loading.dismiss();
			}
		});
	}
	
	public Dialog getDialog(){
		return dialog_loading;
	}
	
	public void show(String text, boolean caceldOnTouchOutside, boolean cancelable, DialogInterface.OnCancelListener l){
		// A dialog that is already showing is dismissed first, so it is shown again with the new
		// text and flags.
		if(dialog_loading.isShowing())
			dialog_loading.dismiss();
		tv_name.setText(text);
		dialog_loading.setCanceledOnTouchOutside(caceldOnTouchOutside);
		dialog_loading.setCancelable(cancelable);
		dialog_loading.setOnCancelListener(l);
		dialog_loading.show();
	}
	
	public void dismiss(){
		dialog_loading.dismiss();
	}
}
