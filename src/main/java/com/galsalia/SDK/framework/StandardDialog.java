/*
 * Reusable dialog with a title, a message and up to two buttons, whose views are looked up once in
 * the constructor. show stores the caller's listeners in fields, fills in the views, sets the
 * cancel behaviour and displays the dialog. Each button dismisses the dialog before it calls the
 * stored listener.
 */
package com.galsalia.SDK.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsalia.SDK.R;

public class StandardDialog {
	
	private Dialog dialog;
	
	private View v_title;
	private TextView tv_title,tv_msg;
	private Button btn_btn1,btn_btn2;
	
	private View.OnClickListener btn1_listener;
	private View.OnClickListener btn2_listener;
	private DialogInterface.OnCancelListener cancel_listener;
	
	public StandardDialog(Context context){
		dialog = new Dialog(context, 1);
		dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg_color);
		dialog.setContentView(R.layout.dialog_standard);
		v_title = dialog.findViewById(R.id.dialog_standard_title_v);
		tv_title = (TextView) dialog.findViewById(R.id.dialog_standard_title);
		tv_msg = (TextView) dialog.findViewById(R.id.dialog_standard_msg);
		btn_btn1 = (Button) dialog.findViewById(R.id.dialog_standard_btn1);
		btn_btn2 = (Button) dialog.findViewById(R.id.dialog_standard_btn2);
	}
	
	public void show(String title,String msg,String btn1,String btn2,
			boolean cancel,boolean outTouchCancel,
			View.OnClickListener btn1_listener,View.OnClickListener btn2_listener,DialogInterface.OnCancelListener cancel_listener){
		
		// The click handlers read these fields when a click happens, so the listeners from the
		// latest show call are the ones that run.
		this.btn1_listener = btn1_listener;
		this.btn2_listener = btn2_listener;
		this.cancel_listener = cancel_listener;
		
		// A null or empty title hides the whole title area, not just the text.
		if(title!=null && !title.equals("")){
			tv_title.setText(title);
			v_title.setVisibility(View.VISIBLE);
		}else
			v_title.setVisibility(View.GONE);
		
		// A null message leaves the previous message text in place.
		if(msg!=null)
			tv_msg.setText(msg);
		
		// An empty first label leaves that button's visibility and earlier handler unchanged.
		// Unlike the second button, it is never hidden.
		if(btn1!=null && !btn1.equals("")){
			btn_btn1.setText(btn1);
			btn_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, so a listener that calls
					// show again on this object leaves the dialog open with its new content.
					dialog.dismiss();
					if(StandardDialog.this.btn1_listener!=null)
						StandardDialog.this.btn1_listener.onClick(v);
				}
			});
		}
		
		if(btn2!=null && !btn2.equals("")){
			btn_btn2.setText(btn2);
			btn_btn2.setVisibility(View.VISIBLE);
			btn_btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(StandardDialog.this.btn2_listener!=null)
						StandardDialog.this.btn2_listener.onClick(v);
				}
			});
		}else
			btn_btn2.setVisibility(View.GONE);
		
		dialog.setCanceledOnTouchOutside(outTouchCancel);
		dialog.setCancelable(cancel);
		// The cancel listener fires only when the dialog is cancelled by back or an outside touch,
		// not when a button dismisses it.
		dialog.setOnCancelListener(cancel_listener);
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}
