/*
 * Base activity that gives subclasses a reusable toast, a loading dialog, a standard dialog and
 * fragment switching. The toast is built in onCreate, and each dialog is built on its first show
 * and then reused, so a new message replaces the one already on screen. Every public showFragment
 * overload opens a transaction, may set animations on it, and hands it to the private
 * showFragment. That method works out tags, finds or creates the target, hides or removes the
 * current fragment, and commits. onKeyDown gives a registered key listener the first chance at
 * each key press.
 */
package com.galsalia.SDK.framework;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity{
	
	private LoaddingDialog dialog_loadding;
	private StandardDialog dialog;
	/**
	 * One Toast is made in onCreate and reused for every message, so toastMessage only works after
	 * onCreate has run.
	 */
	private Toast toast;
	
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}
	
	/**
	 * show toast 
	 * @param msg message
	 * @param time show time (long, short)
	 */
	public void toastMessage(final String msg, final int time){
		// The Handler is bound to the looper of the calling thread, so the toast update runs on a
		// later pass of that thread's message loop rather than inline.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				toast.setText(msg);
				toast.setDuration(time);
				toast.show();
			}
		});
	}
	
	/**
	 * show loadding dialog
	 * @param text
	 * @param cancel
	 * @param outTouchCancel
	 * @param l
	 */
	public void showLoadding(String text, boolean cancel, boolean outTouchCancel, DialogInterface.OnCancelListener l){
		// The dialog is created on first use and kept; later calls only change its text, cancel
		// flags and listener.
		if(dialog_loadding == null)
			dialog_loadding = new LoaddingDialog(this);
		// The outside-touch flag comes before the cancel flag here to match the parameter order of
		// LoaddingDialog.show.
		dialog_loadding.show(text, outTouchCancel, cancel, l);
	}
	
	/**
	 * dissmiss loadding dialog
	 */
	public void dissmissLoadding(){
		if(dialog_loadding != null)
			dialog_loadding.dismiss();
	}
	
	/**
	 * show standard dialog
	 * @param title
	 * @param msg
	 * @param btn1
	 * @param btn2
	 * @param cancel
	 * @param outTouchCancel
	 * @param btn1_listener
	 * @param btn2_listener
	 * @param cancel_listener
	 */
	public void showStandardDialog(String title,String msg,String btn1,String btn2,boolean cancel,boolean outTouchCancel,
			View.OnClickListener btn1_listener,View.OnClickListener btn2_listener,DialogInterface.OnCancelListener cancel_listener){
		// A single StandardDialog is kept per activity, so a second call reconfigures the dialog
		// already shown instead of stacking a new one.
		if(dialog == null)
			dialog = new StandardDialog(this);
		dialog.show(title, msg, btn1, btn2, cancel, outTouchCancel, btn1_listener, btn2_listener, cancel_listener);
	}
	
	/**
	 * dissmiss standard dialog
	 */
	public void dissmissStandardDialog(){
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * show fragment and add to fragment manager
	 * @param res_view_id
	 * @param fragment
	 */
	public void showFragment(int res_view_id,Class<? extends Fragment> fragment, boolean isBack){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// With no source fragment, the delegate only adds or shows the target and leaves every
		// other fragment as it is.
		showFragment(fm, ft, res_view_id, null, fragment, null, null, false, isBack, null);
	}
	
	/**
	 * show fragment and add to fragment manager
	 * @param res_view_id
	 * @param fragment
	 * @param isBack
	 * @param bundle
	 */
	public void showFragment(int res_view_id,Class<? extends Fragment> fragment,boolean isBack, Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		showFragment(fm, ft, res_view_id, null, fragment, null, null, false, isBack, bundle);
	}
	
	public void showFragment(int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment, boolean isHide,
			boolean isBack, Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		showFragment(fm, ft, res_view_id, from_fragment, to_fragment, null, null, isHide, isBack, bundle);
	}
	
	public void showFragment(int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment,
			int from_anim, int to_anim, boolean isHide, boolean isBack, Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Custom animations apply to the operations added after this call, so they must be set
		// before the delegate adds its hide, show or add steps.
		ft.setCustomAnimations(from_anim, to_anim);
		showFragment(fm, ft, res_view_id, from_fragment, to_fragment, null, null, isHide, isBack, bundle);
	}
	
	public void showFragment(int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment,
			String from_tag, String to_tag, boolean isHide, boolean isBack, Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		showFragment(fm, ft, res_view_id, from_fragment, to_fragment, from_tag, to_tag, isHide, isBack, bundle);
	}
	
	public void showFragment(int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment,
			String from_tag, String to_tag,
			int from_anim, int to_anim, 
			boolean isHide, boolean isBack, Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(from_anim, to_anim);
		showFragment(fm, ft, res_view_id, from_fragment, to_fragment, from_tag, to_tag, isHide, isBack, bundle);
	}
	
	public void showFragment(int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment,
			int from_anim, int to_anim, 
			int back_from_anim, int back_to_anim,
			boolean isHide, Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The last two animations play when the entry is popped, which is why these overloads
		// always pass true for isBack.
		ft.setCustomAnimations(from_anim, to_anim, back_from_anim, back_to_anim);
		showFragment(fm, ft, res_view_id, from_fragment, to_fragment, null, null, isHide, true, bundle);
	}
	
	public void showFragment(int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment,
			String from_tag, String to_tag,
			int from_anim, int to_anim, 
			int back_from_anim, int back_to_anim,
			boolean isHide, 
			Bundle bundle){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(from_anim, to_anim, back_from_anim, back_to_anim);
		showFragment(fm, ft, res_view_id, from_fragment, to_fragment, from_tag, to_tag, isHide, true, bundle);
	}
	
	private void showFragment(FragmentManager fm,FragmentTransaction ft,int res_view_id,Class<? extends Fragment> from_fragment, Class<? extends Fragment> to_fragment,
			String from_tag, String to_tag,
			boolean isHide, boolean isBack, Bundle bundle){
		
		// The bundle is used only when a new instance is created; a fragment found by tag keeps
		// the arguments it already has.
		if(bundle==null)
			bundle = new Bundle();

		// Tags are the class name plus the trimmed suffix. For example, class com.x.Home with
		// suffix " 2 " gives "com.x.Home2", so one class can live under several tags as separate
		// instances.
		String from_t = "";
		if(from_tag != null)
			from_t = from_fragment.getName()+from_tag.trim();
		else if(from_fragment != null)
			from_t = from_fragment.getName();
		
		String to_t;
		if(to_tag != null)
			to_t = to_fragment.getName()+to_tag.trim();
		else
			to_t = to_fragment.getName();
		
		Fragment from = fm.findFragmentByTag(from_t);
		Fragment to = fm.findFragmentByTag(to_t);
		// Fragment.instantiate builds the class through its no-argument constructor and sets the
		// bundle as its arguments.
		if(to == null) to = Fragment.instantiate(BaseActivity.this, to_fragment.getName(), bundle);
		
		// Hiding keeps the old fragment in the manager with its views, so it can be shown again.
		// The else branch detaches and removes it, so a later switch back creates a fresh
		// instance.
		if(isHide && from!=null){
			ft.hide(from);
			// A target that is already added is only shown. Otherwise it is added under the
			// derived tag, so later lookups by the same class and suffix find it.
			if(to.isAdded())
				ft.show(to);
			else
				ft.add(res_view_id, to, to_t);
		}else{
			if(from != null){
				ft.detach(from);
				ft.remove(from);
			}
			if(to.isAdded())
				ft.show(to);
			else
				ft.add(res_view_id, to, to_t);
		}
		// The back stack entry lets popBackStack or the back key undo the whole transaction, hide
		// or removal included.
		if(isBack){
			ft.addToBackStack(null);
		}
		// commit schedules the transaction to run later on the main thread, so the fragments are
		// not yet in place when this method returns.
		ft.commit();
	}
	
	/**
	 * get fragment added to manager by tag
	 * @param tag
	 * @return null:no fragment was found with this tag
	 */
	public Fragment getFragmet(String tag){
		// The tag must be the full tag that showFragment derived, meaning the class name plus the
		// trimmed suffix, not the suffix alone.
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}
	
	/**
	 * deduct a item fragment from back stack
	 */
	public void goBack(){
		// This pops one entry, and only transactions committed with isBack true were put on the
		// stack.
		getSupportFragmentManager().popBackStack();
	}
	
	private View.OnKeyListener on_key_l;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener gets a null view. Returning true consumes the key, so the activity's
		// default handling, such as back, is skipped.
		if(on_key_l != null && on_key_l.onKey(null, keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only one listener is held; passing null restores the default key handling.
	 */
	public void setOnKeyDown(View.OnKeyListener l){
		this.on_key_l = l;
	}
}
