/*
 * Hosts a four-tab screen where a RadioGroup of four buttons switches fragments inside one frame,
 * and it may also start GeoService with attendance times taken from the launching Intent. onCreate
 * must call init before viewCheck, because viewCheck colours and checks the buttons that init
 * looks up. viewCheck picks the first fragment from the "type" extra and then registers the
 * listener that handles later tab taps. Every switch goes through changeFragment, which never
 * removes a fragment: each one stays added but hidden, and mContent tracks the one on show.
 */
package com.elvevio.jingin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvevio.jingin.fragment.FragmentCheck;
import com.elvevio.jingin.fragment.FragmentManer;
import com.elvevio.jingin.fragment.FragmentMessage;
import com.elvevio.jingin.fragment.FragmentUser;
import com.elvevio.jingin.service.GeoService;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class JingMainActivity extends FragmentActivity  {

	private RadioGroup  rg ;
	
	/**
	 * Tab fragments, each null until its tab first opens; once made, it is kept and reused, so its
	 * state survives switching to another tab.
	 */
	private FragmentMessage mFragmentMessage;
	private FragmentCheck mFragmentCheck;
	
	private FragmentManer mFragmentManager;
	private FragmentUser mFragmentUser;
	
	/**
	 * Attendance window and orientation values read from the launch extras; the activity only logs
	 * them and forwards them unchanged to GeoService.
	 */
	private String attendanceStartHour=null;
	private String attendanceStartMinute=null;
	private String attendanceEndHour=null;
	private String attendanceEndMinute=null;
	private String orientationTime=null;
	/**
	 * The "type" extra read in onCreate; viewCheck uses it to choose the opening tab.
	 */
	private String type = null;
	
	/**
	 * The fragment currently on show; changeFragment hides it at the start of each switch and then
	 * sets it to the target.
	 */
	private Fragment mContent = new FragmentMessage();
    
	private RadioButton mMainButton;
	private RadioButton mKaoButton;
	private RadioButton mJingButton;
	private RadioButton mMyButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew below, so none are restored from a saved state.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jingin_layout);
		type = getIntent().getStringExtra("type");
		
		// init must run before viewCheck, which reads the button fields that init fills.
		init();
        viewCheck();
        
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		attendanceStartHour=bundle.getString("attendanceStartHour");
		attendanceStartMinute=bundle.getString("attendanceStartMinute");
		attendanceEndHour=bundle.getString("attendanceEndHour");
		attendanceEndMinute=bundle.getString("attendanceEndMinute");
		orientationTime=bundle.getString("orientationTime");
		LXLog.i("info", "attendanceStartHour2====>>"+attendanceStartHour);
		LXLog.i("info", "attendanceStartMinute2====>>"+attendanceStartMinute);
		LXLog.i("info", "attendanceEndHour2====>>"+attendanceEndHour);
		LXLog.i("info", "attendanceEndMinute2====>>"+attendanceEndMinute);
		LXLog.i("info", "attendanceEndMinute2====>>"+attendanceEndMinute);
		LXLog.i("info", "orientationTime2====>>"+orientationTime);
		// Bundle.getBoolean returns false when the key is absent, so the service starts only when
		// the launcher explicitly set this flag to true.
		boolean autoOrientation=bundle.getBoolean("autoOrientation");
		
		if(autoOrientation)
		{
			// The service receives the same five strings the activity got, under the same keys.
			Intent in = new Intent(JingMainActivity.this,GeoService.class);
			in.putExtra("attendanceStartHour", attendanceStartHour);
			in.putExtra("attendanceStartMinute", attendanceStartMinute);
			in.putExtra("attendanceEndHour", attendanceEndHour);
			in.putExtra("attendanceEndMinute", attendanceEndMinute);	
			in.putExtra("orientationTime", orientationTime);
			startService(in);	
		}
		
		UmengUpdateAgent.update(this);//友盟更新
		
		LXLog.i("info", "hjwwww====>>"+type);
	}
	
	/**
	 * Looks up the radio group and its four buttons; the listener maps in_main_main, in_main_kao,
	 * in_main_jing and in_main_user to the message, check, FragmentManer and user fragments.
	 */
	private void init() {
		rg = (RadioGroup) findViewById(R.id.jing_main_group);
		mMainButton = (RadioButton) findViewById(R.id.in_main_main);
		mKaoButton = (RadioButton) findViewById(R.id.in_main_kao);
		mJingButton = (RadioButton) findViewById(R.id.in_main_jing);
		mMyButton = (RadioButton) findViewById(R.id.in_main_user);
	}

	/**
	 * Picks the opening tab from type. When Utils.isNullOrEmpty(type) holds, the message tab
	 * opens; "01" and "03" open the user tab; "02" and "04" open the message tab. Any other value
	 * opens no fragment.
	 */
	private void viewCheck(){
		if(Utils.isNullOrEmpty(type)){
			// viewCheck runs once from onCreate while every fragment field is still null, so this
			// colour block always runs; the null test only guards against making the fragment
			// twice.
			if(mFragmentMessage==null){
				mFragmentMessage = new FragmentMessage();
				mMainButton.setTextColor(getResources().getColor(R.color.orangered));
				mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
				mJingButton.setTextColor(getResources().getColor(R.color.gray02));
				mMyButton.setTextColor(getResources().getColor(R.color.gray02));
			}
			changeFragment(mFragmentMessage);		
		}
		
		else if(type.equals("01")){
			LXLog.i("info", "baaaaaa====>>");
			if(mFragmentUser==null){
				mFragmentUser = new FragmentUser();
				mMainButton.setTextColor(getResources().getColor(R.color.gray02));
				mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
				mJingButton.setTextColor(getResources().getColor(R.color.gray02));
				mMyButton.setTextColor(getResources().getColor(R.color.orangered));
				mMyButton.setChecked(true);
			}
			changeFragment(mFragmentUser);
		}
		else if(type.equals("02")){
			if(mFragmentMessage==null){
				mFragmentMessage = new FragmentMessage();
				mMainButton.setTextColor(getResources().getColor(R.color.orangered));
				mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
				mJingButton.setTextColor(getResources().getColor(R.color.gray02));
				mMyButton.setTextColor(getResources().getColor(R.color.gray02));
				mMainButton.setChecked(true);

			}
			changeFragment(mFragmentMessage);
		}
		
		else if(type.equals("03")){
			LXLog.i("info", "baaaaaa====>>");
			if(mFragmentUser==null){
				mFragmentUser = new FragmentUser();
				mMainButton.setTextColor(getResources().getColor(R.color.gray02));
				mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
				mJingButton.setTextColor(getResources().getColor(R.color.gray02));
				mMyButton.setTextColor(getResources().getColor(R.color.orangered));
				mMyButton.setChecked(true);
			}
			changeFragment(mFragmentUser);
		}
		else if(type.equals("04")){
			if(mFragmentMessage==null){
				mFragmentMessage = new FragmentMessage();
				mMainButton.setTextColor(getResources().getColor(R.color.orangered));
				mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
				mJingButton.setTextColor(getResources().getColor(R.color.gray02));
				mMyButton.setTextColor(getResources().getColor(R.color.gray02));
				mMainButton.setChecked(true);

			}
			changeFragment(mFragmentMessage);
		}
        
		// Registered after the opening selection, so the setChecked calls above do not reach it
		// and the first fragment is shown only once; for a type such as "05" no branch runs, but
		// tapping a tab still works.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case paints the chosen tab orangered and the other three gray02, then
				// creates its fragment on first use and reuses it afterwards.
				switch (checkedId) {
				case R.id.in_main_main:
					mMainButton.setTextColor(getResources().getColor(R.color.orangered));
					mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
					mJingButton.setTextColor(getResources().getColor(R.color.gray02));
					mMyButton.setTextColor(getResources().getColor(R.color.gray02));
					if (mFragmentMessage == null) {
						mFragmentMessage = new FragmentMessage();
					}
					changeFragment(mFragmentMessage);
					break;
				case R.id.in_main_kao:
					mMainButton.setTextColor(getResources().getColor(R.color.gray02));
					mKaoButton.setTextColor(getResources().getColor(R.color.orangered));
					mJingButton.setTextColor(getResources().getColor(R.color.gray02));
					mMyButton.setTextColor(getResources().getColor(R.color.gray02));
					if (mFragmentCheck == null) {
						mFragmentCheck = new FragmentCheck();
					}
					changeFragment(mFragmentCheck);
					break;
				case R.id.in_main_jing:
					mMainButton.setTextColor(getResources().getColor(R.color.gray02));
					mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
					mJingButton.setTextColor(getResources().getColor(R.color.orangered));
					mMyButton.setTextColor(getResources().getColor(R.color.gray02));
					if (mFragmentManager == null) {
						mFragmentManager = new FragmentManer();
					}
					changeFragment(mFragmentManager);
					break;
				case R.id.in_main_user:
					mMainButton.setTextColor(getResources().getColor(R.color.gray02));
					mKaoButton.setTextColor(getResources().getColor(R.color.gray02));
					mJingButton.setTextColor(getResources().getColor(R.color.gray02));
					mMyButton.setTextColor(getResources().getColor(R.color.orangered));
					if (mFragmentUser == null) {
						mFragmentUser = new FragmentUser();
					}
					changeFragment(mFragmentUser);
					break;
				default:
					break;
				}
			}
		});
		
	}

	/**
	 * Hides the current fragment and shows the target one, adding it first if needed.
	 * @param targetFragment
	 */
	private void changeFragment(Fragment targetFragment){		
	    // The transaction commits asynchronously, yet mContent is set straight away, so the next
	    // switch hides this target even if it is not yet attached.
	    FragmentManager manager = getSupportFragmentManager();			
	    FragmentTransaction transaction = manager.beginTransaction();
		// isAdded decides between add and show: a new fragment must first be placed in
		// activity_amin_frame, while adding an already added fragment again would throw.
		if (!targetFragment.isAdded()) {
			transaction.hide(mContent).add(R.id.activity_amin_frame, targetFragment).commit();
		} else {
			transaction.hide(mContent).show(targetFragment).commit();
		}
		mContent= targetFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity outright instead of stepping through earlier tabs; the event
		// is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void onResume() {
		super.onResume();
		// Reports this screen to the Umeng analytics agent; the MobclickAgent.onPause call in
		// onPause is its pair.
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
