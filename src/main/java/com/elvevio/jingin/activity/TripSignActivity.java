/*
 * Lets a user submit an out-of-office sign-in: it shows the address passed in the launching
 * intent, collects a customer name, a visit note and camera photos, and posts them to the server.
 * Photos live in the shared static list Bimp.tempSelectBitmap, which PhotoGridAdapter renders,
 * onActivityResult appends to after the camera returns, and toJson re-reads from disk and encodes
 * as Base64 JSON at submit time. A successful post clears that list, shows the seal image and,
 * after a delay, finishes with result 1 through the handler field. hasSigned blocks a second
 * submit, and the displayed time comes from a separate GET in getCurrentDate.
 */
package com.elvevio.jingin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.base.BaseActivity;
import com.elvevio.jingin.context.ActivityManager;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.AppAttachMent;
import com.elvevio.jingin.model.OutSignInfo;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.util.Bimp;
import com.elvevio.jingin.util.DateUtil;
import com.elvevio.jingin.util.HttpAsyncUtil;
import com.elvevio.jingin.util.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSignActivity extends BaseActivity{
	public static final String TAG=TripSignActivity.class.getSimpleName();
	
	private TextView addressText;// 地址
	private OutSignInfo outSignInfo;// 签到参数
	private EditText customerNameText;// 客户名称 
	private EditText visitExplainText;// 拜访说明
	private TextView curTimeText;// 当前日期 
	private JYBoxApplication jyBoxApplication;
	
	/**
	 * Public so the inner adapter's delete listener and the network callbacks can refresh the grid
	 * after they change the shared photo list.
	 */
	public PhotoGridAdapter adapter;// 九宫格的适配器
	/**
	 * Request codes that onActivityResult uses to tell a camera return from a return of the image
	 * viewer.
	 */
	private final static int TAKE_PICTURE=1;
	private final static int DEL_PICTURE=2;
	
	 /* 延迟1秒 */
    private long delayMillis = 1000;
    private ProgressDialog progressBar = null;
    /**
     * Set to true only after the server answers status 1 and never reset, so later taps on the
     * sign button only show a toast.
     */
    private boolean hasSigned=false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outSignInfo=new OutSignInfo();
		jyBoxApplication = (JYBoxApplication) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trip_sign);
		
		addressText=(TextView)findViewById(R.id.trip_sign_address);
		// The serialized extra replaces the instance created above; the null fallback keeps the
		// later getters and setters on outSignInfo from failing when the screen is opened without
		// the extra.
		outSignInfo = (OutSignInfo)getIntent().getSerializableExtra("outSignInfo");
		if (outSignInfo == null){
			outSignInfo = new OutSignInfo();
		}
		String address = outSignInfo.getAddress();
		addressText.setText(address);
		
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.activity_out_sign, null);
        layout.setOnTouchListener  (new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                return true;
			}
		});
        
		GridView noScrollgridview = (GridView)findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoGridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		// The grid reads the static photo list directly, so photos left in that list by an earlier
		// screen show up here straight away.
		adapter.notifyDataSetChanged();
		Log.e(TAG,"图片数量："+Bimp.tempSelectBitmap.size());
		
		ImageButton backBtn=(ImageButton)this.findViewById(R.id.trip_back);
        
		backBtn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				TripSignActivity.this.finish();				
			}		
		});
		
		String serviceAddress = jyBoxApplication.getServiceAddress();
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String url = "http://" + serviceAddress + "/mobile/appRedirect.htm" + "?account=" + userInfo.getAccount() + "&mobile="
				+ userInfo.getMobile() + "&password=" + userInfo.getPassword();
		
		// Giving this text view focus at start-up takes focus away from the two edit fields when
		// the screen opens.
		TextView textView = (TextView) findViewById(R.id.text_line);
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		textView.requestFocus();
		textView.requestFocusFromTouch();
		// --- 客户名称
		customerNameText = (EditText) findViewById(R.id.outsign_text_customerName);
		customerNameText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				//输入的字符不能超过20个字
				if (s.length() > 20){
					Toast.makeText(TripSignActivity.this, "最多输入20字", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// --- 拜访说明
		visitExplainText = (EditText) findViewById(R.id.outsign_text_visitExplain);
		visitExplainText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 100){
					Toast.makeText(TripSignActivity.this, "最多输入100字", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 签到
		TextView outSignBtn = (TextView) findViewById(R.id.out_sign_btn);
		LXLog.i("info", "choose====>>"+String.valueOf(hasSigned));
		outSignBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The typed values are copied into outSignInfo here, because sign() reads them
				 // from that object and not from the fields.
				 String customerName = customerNameText.getText().toString();
				 String visitExplain = visitExplainText.getText().toString();
				 List<ImageItem> imageItemList= Bimp.tempSelectBitmap;
				 outSignInfo.setCustomerName(customerName);
				 outSignInfo.setVisitExplain(visitExplain);
				 // Guard against double submission; hasSigned turns true only inside the success
				 // callback, so taps made while a request is still running are not blocked.
				 if(hasSigned){
					 Toast.makeText(TripSignActivity.this, "您已经签到了", Toast.LENGTH_SHORT).show();
				 }else{
					 showProgressDialog("正在提交数据...");
					 sign(outSignInfo);		
				 }
			}
			
		});
		
		curTimeText = (TextView) findViewById(R.id.sign_cur_time);
		// Asynchronous; the time label stays as laid out until the server replies.
		getCurrentDate();
		// Registers this screen with the app-wide ActivityManager.
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * 获取出差服务器当前系统时间
	 */
	private void getCurrentDate() {
		final JYBoxApplication box=(JYBoxApplication)this.getApplication();
		String serviceAddress = box.getServiceAddress();
		String keyCode=box.getKeyCode();
		
		String url = "http://" + serviceAddress + "/app/getCurrTime.htm";
		RequestParams param=new RequestParams();
		// The server key from the application object is the only request parameter.
		param.put("keyCode", keyCode);//服务器keyCode
		HttpAsyncUtil.get(url, param, new JsonHttpResponseHandler(){
			public void onSuccess(int arg0, org.apache.http.Header[] arg1,JSONObject response) {
				try {
				    Toast errortoast;
				    String msgInfo;
					int status=response.getInt("status");
					// Status 1 means success: a value in "yyyy-MM-dd HH:mm:ss" form is parsed and
					// shown as just hours and minutes; any other status shows the server's msg
					// text in a centred toast.
					if(status==1){
						JSONObject jsonObject = response.getJSONObject("data");
            			String date = jsonObject.getString("currTime");			   
					    Date dateObj = DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");
					    String curTime = DateUtil.formate(dateObj, "HH:mm");					   
					   curTimeText.setText(curTime);
				
					}else{
						msgInfo=response.getString("msg");
							errortoast=Toast.makeText(TripSignActivity.this.getApplicationContext(), msgInfo, Toast.LENGTH_LONG);
							errortoast.setGravity(Gravity.CENTER, 0, 0);
							errortoast.show();						
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the time label keeps its previous
					// text.
					LXLog.e("error", "xxx====>>"+e);
				}				
			}
		});		
	}
	
	/**
	 * On each finger-down, if an EditText holds focus and the touch's raw coordinates fall outside
	 * that field's global visible rectangle, focus is cleared; the event is always passed on to
	 * the normal dispatch afterwards.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (v != null &&  v instanceof EditText) {
	            Rect outRect = new Rect();
	            v.getGlobalVisibleRect(outRect);
	            int x=(int)event.getRawX();
	            int y=(int)event.getRawY();
	            if(!outRect.contains(x, y)) {
	                v.clearFocus();
	            }
	        }
	    }
	    return super.dispatchTouchEvent(event);
	}
	
	// 点击屏幕，选择客户和拜访说明输入栏自动隐藏软键盘
	// 当点击客户名称输入框或拜访说明输入框区域之外时，隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Reached only for touches that no child view consumed, so tapping an empty area hides the
		// soft keyboard for both input fields.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(customerNameText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(visitExplainText.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void showProgressDialog(){
		// The dialog is created once and reused; touching outside it does not dismiss it.
		if(progressBar == null){
			progressBar = new ProgressDialog(this);
			progressBar.setCanceledOnTouchOutside(false);
		}
		progressBar.show();
	}
	
	private void seal(){
		// Shows the seal image to mark a completed sign-in.
		ImageView seal=(ImageView)findViewById(R.id.trip_sign_seal);
		seal.setVisibility(View.VISIBLE);
	}
	private void sign(OutSignInfo outSignInfo){
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String signUrl = "http://" + serviceAddress + "/app/outsign/sign.htm";
		final RequestParams params = new RequestParams();
		// Reads the same shared list the grid displays, so the photos sent are exactly those
		// visible at submit time.
		List<ImageItem> imageItemList= Bimp.tempSelectBitmap;
		// Runs synchronously on the calling thread: every photo file is decoded, scaled and
		// Base64-encoded before the request starts.
		String attachMentStr = toJson(imageItemList);
		params.put("attachMentstr", attachMentStr);
		params.put("personId", userInfo.getPersonId().toString());
		params.put("customerName", outSignInfo.getCustomerName());
		params.put("visitExplain", outSignInfo.getVisitExplain());
		params.put("latitude", String.valueOf(outSignInfo.getLatitude()));
		params.put("longitude", String.valueOf(outSignInfo.getLongitude()));
		params.put("address", outSignInfo.getAddress());
		
		// Callbacks arrive on the main thread, so they can touch views directly.
		HttpAsyncUtil.post(signUrl, params, new JsonHttpResponseHandler(){
			public void onSuccess(int arg0, org.apache.http.Header[] arg1, JSONObject response) {
				try {
					int status = response.getInt("status");
					String error = response.optString("msg");
					 // Closed before the status is checked, so the dialog goes away for both
					 // success and server-side failure replies.
					 closeProgressDialog();// 关闭进度条
					if (status == 1) {	
						hasSigned = true;
						customerNameText.setText("");
        				visitExplainText.setText("");
        				// Clearing the static list drops the grid to just the add cell and keeps
        				// the photos from reappearing on the next sign-in screen.
        				if(Bimp.tempSelectBitmap !=null){
        					Bimp.tempSelectBitmap.clear();
        				}
        				adapter.notifyDataSetChanged();
        				seal();
						// Posts message 17 to handler after delayMillis (1000 ms), so the seal
						// stays visible for a second before the screen closes.
						handler.sendEmptyMessageDelayed(17, delayMillis);
					} else {
						Toast toast=Toast.makeText(getApplicationContext(), "签到失败,"+error, Toast.LENGTH_SHORT);
						 toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			// Both failure overloads behave the same; the library calls one or the other depending
			// on whether the error body could be parsed as JSON.
			public void onFailure(int arg0, org.apache.http.Header[] arg1, Throwable arg2, JSONObject arg3) {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "签到失败,网络异常", Toast.LENGTH_SHORT).show();
			}
			public void onFailure(int arg0, org.apache.http.Header[] arg1, String arg2, Throwable arg3) {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "签到失败,网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
		
	Handler signResultHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			 closeProgressDialog();
			 if(msg.what == 1){
				 customerNameText.setText("");
				 visitExplainText.setText("");
				 if(Bimp.tempSelectBitmap != null){
					 Bimp.tempSelectBitmap.clear();
				 }
				 adapter.notifyDataSetChanged();
				 seal();
				 setResult(1);
				 TripSignActivity.this.finish();
			 }else{
				 String error = (String)msg.obj;
				 Toast toast=Toast.makeText(getApplicationContext(), "签到失败,"+error, Toast.LENGTH_SHORT);
				 toast.show();
			 }
		};
	};
	
	/**
	 * Receives the delayed message 17 from sign(), confirms with a toast and finishes with result
	 * code 1 so the launching screen can tell that a sign-in happened.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				Toast.makeText(TripSignActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				setResult(1);
				TripSignActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter{
		private LayoutInflater inflater; // 视图容器
		/**
		 * Only stored and returned; getView never reads it.
		 */
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;
		
		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}


		public PhotoGridAdapter(Context context){

			inflater = LayoutInflater.from(context);
		}
		/**
		 * One cell per photo plus a trailing add cell, capped at 3: with 2 photos there are 3
		 * cells (two photos and the add cell); with 3 photos there are also 3 cells and no add
		 * cell.
		 */
		public int getCount() {
			return (Bimp.tempSelectBitmap.size() == 3)? 3:Bimp.tempSelectBitmap.size() + 1;
		}
		
		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled cells keep their ImageView in a ViewHolder tag, so the lookup by id runs
			// only when a cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else {
				
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView imageView=holder.image;
			// The position one past the last photo is the add cell, whose tap opens the camera.
			if(position ==Bimp.tempSelectBitmap.size()){
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo));
				imageView.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						photo();
					}
				});
				if(position == 3){
					holder.image.setVisibility(View.GONE);
				}
				View deleteBtn = convertView.findViewById(R.id.image_delete_btn);
				// Hidden explicitly because a recycled photo cell may arrive with its delete
				// button visible.
				deleteBtn.setVisibility(View.GONE);
			}else{
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				final ImageItem imageItem =Bimp.tempSelectBitmap.get(position);
				imageView.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(TripSignActivity.this,ShowImageActivity.class);
						Bundle mBundle=new Bundle();
						// The viewer gets the photo's index and its stored path; when it returns
						// through DEL_PICTURE with result 1, the grid is refreshed.
						mBundle.putInt("imageId", position);
						mBundle.putString("imagePath", imageItem.getImagePath());
						intent.putExtras(mBundle);
						startActivityForResult(intent, DEL_PICTURE);
					}
				});
				View deleteBtn = convertView.findViewById(R.id.image_delete_btn);
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the position captured when the cell was bound;
						// notifyDataSetChanged rebinds every cell, so the remaining cells get
						// fresh positions.
						Bimp.tempSelectBitmap.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}	
			return convertView;
		}
		
		
		public class ViewHolder {
			public ImageView image;
		}
		
		
	}

	
	/**拍照相关代码*/
	
	public void photo(){
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size image to temp.jpg at the external storage root,
			// which is the fixed path onActivityResult reads back.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			
		} catch (Exception e) {
			// Any failure to start the camera is only logged, and no photo is added.
			Log.e(TAG,e.getMessage());
		}
	}
	
	/**
	 * An empty list yields the JSON text "[]", so a sign-in without photos still sends the
	 * attachment parameter.
	 */
	private String toJson(List<ImageItem> imageItemList){
		List<AppAttachMent> list = new ArrayList<AppAttachMent>();
		for (ImageItem imageItem : imageItemList) {
			String imagePath = imageItem.getImagePath();
			// imagePath is stored relative to the external storage root, so the same prefix used
			// when the file was saved is added back here.
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+imagePath);
			// Items whose file is gone or cannot be decoded are skipped, so the JSON can hold
			// fewer entries than the grid shows.
			if (bitmap == null) {// 图片已删除或无法解码
				continue;
			}
			int thumbnail = Bimp.reckonThumbnail(bitmap.getWidth(), bitmap.getHeight(), 250, 300);
			// Both sides are divided by the same factor from reckonThumbnail (bounded by 250 by
			// 300): a factor of 4 on a 2000 by 1600 image gives a 500 by 400 target.
			Bitmap bitMap = Bimp.PicZoom(bitmap, bitmap.getWidth()/thumbnail, bitmap.getHeight()/thumbnail);
			String base64Str = Base64.encodeToString(bitmap2Bytes(bitMap), Base64.DEFAULT);
			// Both bitmaps are released once the Base64 text exists; neither may be used after
			// this.
			bitmap.recycle();
			bitMap.recycle();
			AppAttachMent appAttachMent = new AppAttachMent();
			appAttachMent.setData(base64Str);
			// Every attachment carries the same fixed file name and size, whatever the image.
			appAttachMent.setFileName("test.jpg");
			appAttachMent.setFileSize(10.00d);
			list.add(appAttachMent);
		}
		Gson gson = new GsonBuilder().create();
		return gson.toJson(list);
	}
	
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// A photo is taken in only when the camera reported RESULT_OK and fewer than 9 photos
			// are held.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				String tempPath = Environment.getExternalStorageDirectory()+"/temp.jpg";
				Log.e(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA:"+ tempPath);
				Bitmap camorabitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/temp.jpg");
				if(camorabitmap != null){
					// The in-memory preview is scaled toward 500 by 600, while toJson later
					// re-decodes the saved file with a smaller 250 by 300 bound for upload.
					int thumbnail = Bimp.reckonThumbnail(camorabitmap.getWidth(), camorabitmap.getHeight(), 500, 600);
					Bitmap bitMap = Bimp.PicZoom(camorabitmap, camorabitmap.getWidth()/thumbnail, camorabitmap.getHeight()/thumbnail);
					camorabitmap.recycle();
					// The file is renamed to the current Unix time in seconds, so the next capture
					// into temp.jpg does not overwrite this photo.
					String timestamp = Integer.toString((int)(System.currentTimeMillis() / 1000L));
					File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
					File saveFile = new File(Environment.getExternalStorageDirectory(),timestamp + ".jpg");	
					tempFile.renameTo(saveFile);
					
					String filePath=timestamp+".jpg";
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(filePath);
					takePhoto.setBitmap(bitMap);
					Bimp.tempSelectBitmap.add(takePhoto);
					adapter.notifyDataSetChanged();
				}
			}
			
			break;
		case DEL_PICTURE:
			// The image viewer returns result code 1 when it changed the photo list, so only then
			// is the grid redrawn.
			if(resultCode == 1){
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

}
