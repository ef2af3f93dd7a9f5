/*
 * Splits a URL's query into an ordered map of decoded keys and values. The query is everything
 * after the first '?', or the whole string when there is none, split on '&'. Keys and values are
 * decoded as UTF-8 form data, so '+' becomes a space.
 */
package com.elvevio.jingin.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLUtil {
	
	public static void main(String[] args) {
		String url="sms:10086?body=%E5%BC%A0%E4%B8%89%E9%82%80%E8%AF%B7%E6%82%A8%E5%8A%A0%E5%85%A5%E7%A4%BA%E4%BE%8B%E9%9B%86%E5%9B%A2,%E8%AF%B7%E7%82%B9%E5%87%BB%E9%93%BE%E6%8E%A5[http://www.invite.example/invite.htm?code=ABC123]%E5%AE%8C%E6%88%90%E6%B3%A8%E5%86%8C%EF%BC%8C%E8%AF%A5%E9%93%BE%E6%8E%A524%E5%B0%8F%E6%97%B6%E5%86%85%E6%9C%89%E6%95%88%E3%80%82[%E7%BB%8F%E8%90%A5%E7%AE%A1%E5%AE%B6]";
		try {
			Map map=splitQuery(url);
			String body= (String) map.get("body");
			System.out.println(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Map splitQuery(String url) throws UnsupportedEncodingException { 
		Map query_pairs = new LinkedHashMap(); 
		int beginIndex=0;
		if(url.indexOf("?")==-1)
		{
			 beginIndex=0;
		}else
		{
			beginIndex=url.indexOf("?")+1;
		}
		String[] pairs = url.substring(beginIndex).split("&"); 
		for (String pair : pairs) { 
			// Only the first '=' splits, so "a=b=c" gives key a with value "b=c". A repeated key
			// keeps its first position in the LinkedHashMap but takes the last value.
			int idx = pair.indexOf("="); 
			// 跳过没有"="的片段
			if (idx == -1) {
				continue;
			}
			// URLDecoder throws IllegalArgumentException on a '%' that is not followed by two hex
			// digits.
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8")); 
		}
		return query_pairs; 
	}
}
