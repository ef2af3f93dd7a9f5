/*
 * Static helpers for an Android app: building and creating cache and wallpaper folders on external
 * storage, copying and recompressing image files, showing or hiding the soft keyboard, checking
 * network and running services, unit conversion, simple string checks and reading device and
 * package data. The directory constants are built once when the class loads, and the path helpers
 * and image routines all write under them. Callers that create files should run initDir, or one of
 * the path helpers, first so that the target folder exists. Other methods work on their own, each
 * taking a Context or a plain value.
 */
package com.elvevio.jingin.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class Utils {
	
	/**
	 * Joins the fixed prefix with whatever getDeviceId returns, so the name is only as stable as
	 * that id.
	 */
	public static String getDbName(Context context){
		return "YOUGOU_DB_" + getDeviceId(context);
	}


	/**
	 * Every other directory constant is built from this root, and each ends with a slash so that
	 * file names can be appended directly.
	 */
	public static final String DIR_ROOT = Environment.getExternalStorageDirectory() + "/shjy" + ".jingin" + "/";
	public static final String DIR_CACHE = DIR_ROOT + "cache" + "/";
	public static final String DIR_CACHE_IMAGE = DIR_ROOT + "cache" + "/" + "image" + "/";
	public static final String DIR_CACHE_AUDIO = DIR_ROOT + "cache" + "/" + "recorder" + "/";
	public static final String DIR_CACHE_AUDIO_SERVICE = DIR_ROOT + "cache" + "/" + "recorder" + "/" + "service" + "/";
	public static final String DIR_WALLPAPER = DIR_ROOT +  "wallpaper" + "/";
	public static final String DIR_CACHE_UPBILL = DIR_ROOT + "cache" + "/" + "upbill" + "/";

	/**
	 * mkdirs also creates any missing parents, so the order of these checks does not matter, and
	 * folders that already exist are left alone.
	 */
	public static void initDir() {
		File f = new File(DIR_ROOT);
		if (!f.exists()) {
			f.mkdirs();
		}
		File f2 = new File(DIR_CACHE);
		if (!f2.exists()) {
			f2.mkdirs();
		}
		File f3 = new File(DIR_CACHE_IMAGE);
		if (!f3.exists()) {
			f3.mkdirs();
		}

		File f5 = new File(DIR_CACHE_AUDIO);
		if (!f5.exists()) {
			f5.mkdirs();
		}

		File f6 = new File(DIR_CACHE_UPBILL);
		if(!f6.exists()) {
			f6.mkdirs();
		}

		File f4 = new File(DIR_WALLPAPER);
		if (!f4.exists()) {
			f4.mkdirs();
		}
		File f7 = new File(DIR_CACHE_AUDIO_SERVICE);
		if (!f7.exists()) {
			f7.mkdirs();
		}



	}
	public static String createCarouselImgPath(String imgUrl) {
		// The argument is appended as is, so a value containing '/' points into a subfolder that
		// this method does not create.
		String pathName = DIR_CACHE_IMAGE + imgUrl + ".jpg";
		File f = new File(DIR_CACHE_IMAGE);
		if (!f.exists()) {
			f.mkdirs();
		}
		return pathName;
	}
	
	public static String createImgPath(String imgUrl) {
		String pathName = DIR_CACHE_IMAGE + imgUrl + ".jpg";
		File f = new File(DIR_CACHE_IMAGE);
		if (!f.exists()) {
			f.mkdirs();
		}
		return pathName;
	}
	
	
	public static String createWallpaperImgPath() {
		// A random UUID gives a new file name on each call, so earlier wallpapers are not
		// overwritten.
		String pathName = DIR_WALLPAPER + File.separator + UUID.randomUUID().toString() + ".jpg";
		File f = new File(DIR_WALLPAPER);
		if(!f.exists()) {
			f.mkdirs();
		}
		return pathName;
	}
	
	public static void hideSoftKeybord(Context context) { 
		// The context must be an Activity or this cast throws ClassCastException; when nothing has
		// focus, the method does nothing.
		View view = ((Activity)context).getCurrentFocus(); 
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(view !=null  &&  imm != null) { 
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		} 
	} 
	
	public static void showSoftKeybord(Context context , View mEditText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}
	
	public static void showSoftKeybrodTwo(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling hides the keyboard if it is already showing, unlike showSoftKeybord, which only
		// shows it for the given view.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	public static void copyFile(File fromFile, File toFile) throws IOException {
		BufferedInputStream bufIn = null;
		BufferedOutputStream bufOut = null;
		try {
			bufIn = new BufferedInputStream(new FileInputStream(fromFile));
			// FileOutputStream truncates an existing target, so toFile is replaced rather than
			// appended to.
			bufOut = new BufferedOutputStream((new FileOutputStream(toFile)));
			byte[] b = new byte[1024 * 5];
			int i = 0;
			// Data is copied in 5 KiB chunks until read returns -1; both streams are closed in
			// finally even when a write fails.
			while ((i = bufIn.read(b)) != -1) {
				bufOut.write(b, 0, i);
			}
			bufOut.flush();
		} finally {
			if (bufIn != null) {
				bufIn.close();
			}
			if (bufOut != null) {
				bufOut.close();
			}
		}
	}
	
	/**
	 * 是否存在可用的网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean netWorkAvailable(Context context) {
		try {
			ConnectivityManager nw = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no network, and the
			// NullPointerException that follows is caught below, so offline gives false.
			return nw.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean serviceIsWorked(Context context , String serviceClassName){
		ActivityManager myManager =  (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, and each is matched by its fully
		// qualified class name.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if(runningService.get(i).service.getClassName().toString().equals(serviceClassName)){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 根据Uri地址获取到路径地址
	 * 
	 * @param uri
	 * @return
	 */
	public static String getPhotoPathByUri(Activity context, Uri uri) {
		String result = null;
		if (uri != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Takes the file path from the DATA column of the first row; a null uri skips the
			// query and returns null.
			Cursor cursor = context.managedQuery(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		}
		return result;
	}
	
	/**
	 * 打开短信窗口发短信
	 * 
	 * @param phoneNum
	 * @param context
	 */
	public static void sendMsg(Activity context, String msg, String phoneNum) {
		if (phoneNum == null) {
			phoneNum = "";
		}
		// A null number becomes an empty string, so the SMS screen still opens with the body
		// filled in but no recipient.
		Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+phoneNum));
		it.putExtra("sms_body", msg);
		context.startActivity(it);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.0 gives
		// 20.5, which becomes 20.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 25 px at density 2.0 gives 12.5 + 0.5 = 13 dp.
        return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 判断手机号是否合法
	 */
	public static boolean isPhoneNumber(String phone){
        // Accepts exactly 11 digits starting with 13, 15, 17 or 18, so "13000000000" matches while
        // a 12-digit or 14-prefixed string does not; a null phone throws.
        String regex = "^(13|15|17|18)[0-9]{9}$";
        return phone.matches(regex); 
	}
	
	public static String getDeviceId(Context context){
		TelephonyManager tm= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = tm.getDeviceId();
		if(ret == null || ret.equals("") || ret.equals("0")){
			ret = "" + System.currentTimeMillis();
		}
		return tm.getDeviceId();
	}
	
	public static long Download(Context ctx, String url) {
		String  file_name = "123";
		DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The notification shows while downloading and stays after completion, and the download
		// may run over both Wi-Fi and mobile data.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setShowRunningNotification(false);
		request.setVisibleInDownloadsUi(false);
		// The file always lands in the image cache under the same fixed name, so each call targets
		// one file.
		request.setDestinationUri(Uri.fromFile(new File(Utils.DIR_CACHE_IMAGE, file_name)));
		// The returned id is the handle DownloadManager uses to query or cancel this download
		// later.
		return manager.enqueue(request);
	}

	
	
	/**
	 * 将原有的图片压缩 返回新的图片路径
	 * @param pathName
	 */
	public String smallPic(String pathName){
		BitmapFactory.Options options=new BitmapFactory.Options();  
		options.inDither = false;  
		options.inPurgeable = true;  
		options.inTempStorage = new byte[128 * 1024];  
		options.inInputShareable = true;  
	    
	    // Only the last path segment is kept, and the compressed copy is saved under that name in
	    // the image cache folder.
	    String tempFileName = pathName.substring(pathName.lastIndexOf("/") + 1);
	    FileInputStream fileInputStream=null;   
	    Bitmap pic=null;    
	    File picFile = new File(pathName);   
	    try{   
	        fileInputStream=new FileInputStream(picFile);   
	    }
	    catch(Exception e){   
	        e.printStackTrace();   
	    }   
	    if(fileInputStream!=null){   
	        try{   
	            pic=BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(),null,options);   
	        	
	        }
	        catch(Exception e){   
	            e.printStackTrace();   
	        }
	        finally {
	        	 if(fileInputStream!=null){   
	                 try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}   
	              }   
			}
	    }
	    if(pic==null){
	    	return pathName;
	    }
	    
	    byte[] b2;
	    // JPEG quality depends on the source size: under 1 MiB gives 70, above 1 up to 2 MiB gives
	    // 50, above 2 up to 3 MiB gives 30, and anything else, including exactly 1 MiB or above 3
	    // MiB, gives 20; for example, a 1.5 MiB file is written at quality 50.
	    if(picFile.length() > 2 * 1024 * 1024 && picFile.length() <= 3 * 1024 * 1024){
	    	b2 = BitmapToBytes(pic , 30);
	    }else if(picFile.length() > 1 * 1024 * 1024 && picFile.length() <= 2 * 1024 * 1024){
	    	b2 = BitmapToBytes(pic , 50);
	    }else if(picFile.length() < 1 * 1024 * 1024){
	    	b2 = BitmapToBytes(pic , 70);
	    }else{
	    	b2 = BitmapToBytes(pic , 20);
	    }
	    System.gc();    
	    
	    String  filePath = Utils.DIR_CACHE_IMAGE;
	    File dirFile = new File(filePath);    
	    if(!dirFile.exists()){   
	        dirFile.mkdirs();    
	    }    
	    File mPicFile = new File(filePath + tempFileName);   
	    try {   
	        FileOutputStream fos = new FileOutputStream(mPicFile);   
	        BufferedOutputStream bos = new BufferedOutputStream(fos);    
	        bos.write(b2);    
	        bos.close();   
	        fos.close();
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    }   
	    
	    // Returns the new path only if the output file exists; a write error falls through to the
	    // original path.
	    if(mPicFile.exists()){
	    	return filePath + tempFileName;
	    }
	    
	    return pathName;   
	}   
	
	
	public static byte[] BitmapToBytes(Bitmap bm , int quality){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		// Quality is the JPEG setting from 0 to 100; the whole encoded image is held in memory.
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);   
		return baos.toByteArray();
	}

	public static boolean isNullOrEmpty(String Str) {
		// The literal text "null" also counts as empty, which covers values that were turned into
		// strings from null.
		if (Str == null || Str.equals("") || Str.equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否有网络
	 *
	 * @param context
	 * @return true 表示网络可用
	 */
	public static boolean verifyNetwork(Context context) {
		boolean network_is_available = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null) {
			// Unlike netWorkAvailable, this requires the active network to be connected, not
			// merely available.
			if (info.isConnected()) {
				network_is_available = true;
			}
		}
		return network_is_available;
	}

	/**
	 * 获取App当前版本名称
	 *
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for basic package info only; versionName comes from the app's own
			// manifest.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName.trim();
	}

	/**
	 * 按屏幕密度(以 160dpi 为基准)换算尺寸
	 * @param p 基准尺寸
	 * @param dm 屏幕的 DisplayMetrics
	 */ 
	public static int getDPI(int p, DisplayMetrics dm) {
		// Scales against the 160 dpi baseline with integer division: 48 at 320 dpi gives 48 * 320
		// / 160 = 96, and fractions are dropped.
		return (p * dm.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
	}


}
