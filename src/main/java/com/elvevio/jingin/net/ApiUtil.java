package com.elvevio.jingin.net;

import com.elvevio.jingin.context.JYBoxApplication;

public class ApiUtil {

	public static String url() {
		return "http://" + JYBoxApplication.getInstance().getServiceAddress();
	}
}
