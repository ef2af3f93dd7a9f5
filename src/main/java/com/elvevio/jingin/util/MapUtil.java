/*
 * Maps a distance to a zoom level, giving smaller levels for larger distances. Values whose
 * Double.toString form is in scientific notation are treated as out of range.
 */
package com.elvevio.jingin.util;

import java.util.regex.Pattern;

public class MapUtil {
	/**
	 * 利用正则表达式判断数值的字符串形式是否为科学计数法
	 */
	public static boolean isENum(double value){
		String valueStr = String.valueOf(value);
		String regx = "^((-?\\d+.?\\d*)[Ee]{1}(-?\\d+))$";
		Pattern pattern = Pattern.compile(regx);
		return pattern.matcher(valueStr).matches();
	}
	
	/**
	 * 8000 gives 15; beyond 4000000, and from 10000000 up (printed as "1.0E7"), 3.
	 */
	public static int getZoomLevel(double distance){
		int z = 3;
		// Double.toString switches to E notation below 0.001 as well as from 10000000 up, so
		// 0.0005 prints as "5.0E-4" and also gets 3.
		if(MapUtil.isENum(distance)){
			//科学计数法表示的距离
			z = 3;
		}else if(distance <= 500.0){
			//小于500米
			z = 20;
		}else if(distance>4000000){
			//不在范围内
			z = 3;
		}else if(distance>500.0 && distance<=10000){
			//500米到10千米
			z = 15;
		}else if(distance>10000 && distance<=100000.0){
			//10千米到100千米
			z = 12;
		}else if(distance>100000.0 && distance<=500000.0){
			//100千米到500千米
			z = 9;
		}else if(distance>500000.0 && distance<=4000000){
			//500千米到4000千米
			z = 6;
		}else{
			// Reached only when every comparison above is false, as for NaN.
			z = 12;
		}
		return z;
	}
}
