/*
 * Supplies a grid of square photo thumbnails, each with a date label, from a list of PhotoInfo
 * entries. Tapping a cell toggles its selection in the hosting StorePhotoActivity's state
 * collection and in this adapter's own lists, then updates the activity's save button with the
 * count. A long press opens PhotoZoomActivity on that photo. The context must be a
 * StorePhotoActivity, because the listeners cast it.
 */
package com.midalor.androidversion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.androidversion.entity.PhotoInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	private Context context= null;
	public ArrayList<PhotoInfo> pathlist = null;
	private  int width;
	private int screenWidth;
	
	
	/**
	 * 已经选择的图片
	 */
	
	public ArrayList<String> seles = new ArrayList<>();			//选择过的图片集合
	public ArrayList<String> checkseles = new ArrayList<>();	//记录选中图片的位置
	
	
	public PhotoAdapter(Context context,ArrayList<PhotoInfo> pathlist)
	{
		this.pathlist = pathlist;
		this.context = context;
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = manager.getDefaultDisplay().getWidth();
		// One third of the screen width, used for both sides of each thumbnail; on a
		// 1080-pixel-wide screen each cell is 360 by 360.
		width = manager.getDefaultDisplay().getWidth() / 3;
	}
	@Override
	public int getCount() {
		// A null list is shown as an empty grid.
		return pathlist == null ? 0 :  pathlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = View.inflate(context,R.layout.photo_item, null);
			holder = new Viewholder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.check = (ImageView) convertView.findViewById(R.id.cb_photocheck);
			holder.data  = (TextView) convertView.findViewById(R.id.tv_data);
			
			// Forces the image view to a square of the computed width, so it matches the size
			// Picasso resizes to below.
			LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) holder.img.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			holder.img.setLayoutParams(layoutParams);
			
			convertView.setTag(holder);

		}else
			holder = (Viewholder) convertView.getTag();
		final PhotoInfo photoInfo = pathlist.get(position);
		
		holder.data.setVisibility(View.VISIBLE);
		holder.data.setText(TimeUtils.getWeiBoTime1(photoInfo.getData()));

		
		Picasso.with(context) .load(new File(photoInfo.getPath())).resize(width,width).centerCrop().into(holder.img);
		// Recycled views may still carry the previous row's overlay and check mark, so both are
		// cleared here and set again below only if this path is selected.
		holder.img.setColorFilter(null);
		holder.check.setVisibility(View.GONE);
		
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity's shared state collection, not this adapter's lists, decides
				// whether the cell counts as selected.
				if(((StorePhotoActivity) context).state.contains(photoInfo.getPath()))//如果选中过 取消选中
				{
					((StorePhotoActivity) context).state.remove(photoInfo.getPath());
					photoInfo.setSeleType(false);
					holder.check.setVisibility(View.GONE);
					seles.remove(photoInfo.getPath());
					// Positions are stored as strings, so this removes the matching string such as
					// "3" rather than the element at index 3.
					checkseles.remove(""+position);
					holder.img.setColorFilter(null);
				}else
				{
					((StorePhotoActivity) context).state.add(photoInfo.getPath());
					photoInfo.setSeleType(true);
					holder.check.setVisibility(View.VISIBLE);
					seles.add(photoInfo.getPath());
					checkseles.add(""+position);
					holder.img.setColorFilter(Color.parseColor("#77000000"));
				}
				Log.d("midalor",((StorePhotoActivity) context).state.toString());
				// Redraws every cell so the overlays match the updated selection.
				PhotoAdapter.this.notifyDataSetChanged();
				
				((StorePhotoActivity) context).saveButton.setText(seles.size() == 0 ? "保存" : "保存("+seles.size()+")");
			}
		});
		
		
		// Passes the tapped path, the full list and its index so the viewer can step to
		// neighbouring photos; returning true consumes the long press so the tap handler does not
		// also fire.
		holder.img.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((StorePhotoActivity) context).startActivity(new Intent(context,PhotoZoomActivity.class).putExtra("photo_path",photoInfo.getPath()).putParcelableArrayListExtra("pathlist", pathlist).putExtra("position", position));
				return true;
			}
		});
		
		/**
		 * 解决重叠的问题
		 */
		if(((StorePhotoActivity) context).state.contains(photoInfo.getPath()))
		{
			// Reapplies the dimming overlay and check mark for selected paths after the reset
			// above.
			holder.img.setColorFilter(Color.parseColor("#77000000"));
			holder.check.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	Viewholder holder = null;
	
	class Viewholder
	{
		ImageView img;
		ImageView check;
		TextView data;
	}
}
