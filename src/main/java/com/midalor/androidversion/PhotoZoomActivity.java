/*
 * Shows one photo file full screen in a zoomable PhotoView, taking its path from the "photo_path"
 * extra; tapping the photo closes the screen. When the intent also carries a "pathlist" list and a
 * "position", the previous and next handlers step through that list by index.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.midalor.androidversion.entity.PhotoInfo;
import com.midalor.androidversion.view.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PhotoZoomActivity extends Activity {

	private PhotoView photoView = null;
	
	private ArrayList<PhotoInfo> pathlist = null;
	private int position = 0;
	private int size = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	      		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	      //透明导航栏
	      		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	      }
		setContentView(R.layout.activity_photo_zoom);
		
		Intent intent = getIntent();
		String path = intent.getStringExtra("photo_path");
		try
		{
			pathlist = intent.getParcelableArrayListExtra("pathlist");
			position = intent.getIntExtra("position", 0);
			// Without a "pathlist" extra the list is null and this throws, so the catch hides both
			// step buttons and pathlist stays null, which makes both handlers do nothing.
			size =pathlist.size();
		}catch (Exception e)
		{
			findViewById(R.id.btnUp).setVisibility(View.GONE);
			findViewById(R.id.btnDown).setVisibility(View.GONE);
		}
		
		
		photoView = (PhotoView) findViewById(R.id.pt_zoomphoto);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoView.enable();
		Picasso.with(this).load(new File(path)).into(photoView);
		
		photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhotoZoomActivity.this.finish();
			}
		});
	}
	
	
	public void look_up(View view)
	{
		if(pathlist != null)
		{
			if(position > 0)
			{
				// Decrements before loading, so from position 2 it shows index 1 and keeps 1 as
				// the new position.
				Picasso.with(this).load(new File(pathlist.get(--position).getPath())).into(photoView);
			}else
			{
				ToastUtil.showShort(getApplicationContext(), "前边没有了");
			}
		}
	}
	
	public void look_down(View view)
	{
		if(pathlist != null)
		{
			// Stops at the last index; with five photos, position 4 shows the end-of-list message
			// instead.
			if(position < size-1)
			{
				Picasso.with(this).load(new File(pathlist.get(++position).getPath())).into(photoView);
			}else
			{
				ToastUtil.showShort(getApplicationContext(), "后边没有了");
			}
		}
	}

}
