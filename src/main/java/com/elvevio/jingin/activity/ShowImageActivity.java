/*
 * Shows one bitmap from the shared Bimp.tempSelectBitmap selection full screen and lets the user
 * delete it. The imageId extra defaults to 0 and is used both to fetch the bitmap and to remove
 * it, so it must still point at the same entry when delete is pressed. Result code 1 tells the
 * caller that the shared selection changed.
 */
package com.elvevio.jingin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elvevio.jingin.R;
import com.elvevio.jingin.util.Bimp;

public class ShowImageActivity extends Activity {
	private int imageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image);
		imageId = getIntent().getIntExtra("imageId", 0);
		ImageView image = (ImageView) findViewById(R.id.show_image_view);
		image.setImageBitmap(Bimp.tempSelectBitmap.get(imageId).getBitmap());
		findViewById(R.id.show_image_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.show_image_delete).setOnClickListener(new View.OnClickListener() {// 删除
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.remove(imageId);
				setResult(1);
				finish();
			}
		});
	}
}
