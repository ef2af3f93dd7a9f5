/*
 * Holds one static map from string keys to Handlers, shared process-wide.
 */
package com.elvevio.jingin.context;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class AppContext {

	public static Map<String, Handler> handlerMap = new HashMap<String, Handler>();
}
