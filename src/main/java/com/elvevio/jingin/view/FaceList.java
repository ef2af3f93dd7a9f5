/*
 * Lazily created process-wide list of face entries; each entry is a map whose "name" key
 * getFaceName reads as a String.
 */
package com.elvevio.jingin.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public class FaceList {
	private ArrayList<Map<String, Object>> list;
	private Context mContext;
	private static FaceList faceList;
	
	private FaceList(Context context){
		this.mContext = context;
		list = new ArrayList<Map<String, Object>>();
	}
	/**
	 * Not synchronized; the first caller's context is kept and any later context is ignored.
	 */
	public static FaceList getInstance(Context ctx) {
		if (faceList == null) {
			faceList = new FaceList(ctx);
		}
		return faceList;
	}
	public void addFace(Map<String, Object> map){
		list.add(map);
	}
	public String getFaceName(int position){
		String name = "";
		// A position outside 0..size-1 throws IndexOutOfBoundsException; a null entry gives an
		// empty name, and an entry without a "name" key gives null.
		if(list.get(position) != null){
			name = (String) list.get(position).get("name");
		}
		return name;
	}
	public int getSize(){
		return list.size();
	}
	public Map<String, Object> getObj(int position){
		return  list.get(position);
	}
}
