/*
 * Process-wide static list of GoodNews, shared by reference, with no synchronization.
 */
package com.elvevio.jingin.util;

import com.elvevio.jingin.model.GoodNews;

import java.util.ArrayList;
import java.util.List;

public class GoodNewsContext {
	public static List<GoodNews> goodNewsList = new ArrayList<GoodNews>();
}
