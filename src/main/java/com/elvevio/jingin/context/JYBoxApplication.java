/*
 * Holds process-wide setup: the image loader, the server address, the key code and the logged-in
 * user. getInstance returns null until onCreate runs. getUserInfo returns null until setUserInfo
 * is called, so screens that read the user must open after login.
 */
package com.elvevio.jingin.context;

import android.app.Application;

import com.elvevio.jingin.R;
import com.elvevio.jingin.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class JYBoxApplication extends Application {

	private static JYBoxApplication instance;

	private UserInfo userInfo;

	public static JYBoxApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The ImageLoader singleton must be initialised here before any screen calls displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public String getServiceAddress() {
		return getString(R.string.service_address);
	}

	public String getKeyCode() {
		return getString(R.string.key_code);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
