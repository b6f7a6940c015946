/*
 * Shows one image full screen: the path from the INTENT_ICON_URL extra is appended to the server
 * base address, the loaded bitmap becomes the view's background, and any touch closes the screen.
 */
package com.velneza.businesscard.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.common.Settings;

public class IconZoomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_zoom_layout);
		
		ImageView icon = (ImageView) findViewById(R.id.icon);
		CacheImageLoader mMyImageLoader = new CacheImageLoader(this);
		mMyImageLoader.loadImage("http://cards.example/" + getIntent().getStringExtra("INTENT_ICON_URL"), icon, new ImageLoader.OnLoadListener() {

			@Override
			public void onLoad(Bitmap bitmap, View targetView) {
				targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// Sets the minimum width to the display width so the image spans the screen.
				targetView.setMinimumWidth(Settings.DISPLAY_WIDTH);
			}
		});
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event, including the first press, closes the screen.
		finish();
		return super.onTouchEvent(event);
	}
	
	
}
