/*
 * Shows local photos as square grid cells a third of the screen wide and lets the user toggle
 * selection by tapping and open a zoom view by long pressing. The context must be a
 * PictureBrowseActivity, because the click handlers cast it to reach that activity's shared state
 * collection of selected paths and its delete and upload buttons. Each tap adds or removes a path
 * there, updates the photo's flag and the local seles list, relabels both buttons with the count,
 * and redraws the grid. On each bind, getView reads the activity's state to decide whether a cell
 * is highlighted.
 */
package com.midalor.androidversion.adapter;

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

import com.midalor.androidversion.PhotoZoomActivity;
import com.midalor.androidversion.PictureBrowseActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.TimeUtils;
import com.midalor.androidversion.entity.PhotoInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class PhotoTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, held by reference and passed whole to PhotoZoomActivity as a parcelable
     * list extra, so its elements must be Parcelable.
     */
    public ArrayList<PhotoInfo> pathlist;
    /**
     * Paths selected through this adapter, added on select and removed on deselect in step with
     * the activity's state.
     */
    public ArrayList<String> seles = new ArrayList<String>();
    private int screenWidth;
    /**
     * Holder of the row most recently bound, reassigned on every getView call; the click handlers
     * read this field.
     */
    Viewholder holder;
    private int width;

    public PhotoTypeAdapter(Context context, ArrayList<PhotoInfo> arrayList) {
        this.pathlist = arrayList;
        this.context = context;
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        // One third of the display width in pixels, e.g. 1080 gives 360, used both as the square
        // cell size and as Picasso's resize target so the decoded bitmap matches the cell.
        width = wm.getDefaultDisplay().getWidth() / 3;
    }

    /**
     * A null list is treated as empty rather than failing.
     */
    public int getCount() {
        return pathlist == null ? 0 : pathlist.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder in its tag, so inflating and sizing happen
        // only for new rows.
        if (convertView == null) {
            //加载布局
            convertView = View.inflate(context, R.layout.photo_item, null);
            holder = new Viewholder();

            //初始化控件
            holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.check = (ImageView) convertView.findViewById(R.id.cb_photocheck);
            holder.data = (TextView) convertView.findViewById(R.id.tv_data);
            //设置图片的宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.img.getLayoutParams();

            // Width and height are set equal so every cell is square.
            params.height = params.width = width;
            holder.img.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        final PhotoInfo photoInfo = pathlist.get(position);

        // A recycled row may still show another photo's state, so the date, image, overlay and
        // check mark are all reset here before the selection check further down.
        holder.data.setVisibility(View.VISIBLE);
        holder.data.setText(TimeUtils.getWeiBoTime1(photoInfo.getData()));
        // Picasso loads straight from the file path, and centerCrop fills the square without
        // distortion.
        RequestCreator creator = Picasso.with(context).load(new File(photoInfo.getPath()));
        creator.resize(width, width).centerCrop().into(holder.img);
        holder.img.setColorFilter(null);
        holder.check.setVisibility(View.GONE);

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership of the path in the activity's state decides the toggle: present means
                // deselect, absent means select.
                if (((PictureBrowseActivity) context).state.contains(photoInfo.getPath())) {
                    ((PictureBrowseActivity) context).state.remove(photoInfo.getPath());
                    photoInfo.setSeleType(false);
                    holder.check.setVisibility(View.GONE);
                    seles.remove(photoInfo.getPath());
                    holder.img.setColorFilter(null);
                } else {
                    ((PictureBrowseActivity) context).state.add(photoInfo.getPath());
                    photoInfo.setSeleType(true);
                    holder.check.setVisibility(View.VISIBLE);
                    // A translucent dark overlay marks the selected photo.
                    holder.img.setColorFilter(Color.parseColor("#77000000"));
                    seles.add(photoInfo.getPath());
                }
                // After logging the selection, both button labels show the count, e.g. three
                // selected paths give "删除(3)" and "上传(3)", and zero gives the bare labels.
                Log.d("midalor", ((PictureBrowseActivity) context).state.toString());
                ((PictureBrowseActivity) context).bt_delete.setText(((PictureBrowseActivity) context).state.size() == 0 ? "删除" : "删除(" + ((PictureBrowseActivity) context).state.size() + ")");
                ((PictureBrowseActivity) context).bt_sc.setText(((PictureBrowseActivity) context).state.size() == 0 ? "上传" : "上传(" + ((PictureBrowseActivity) context).state.size() + ")");
                // Redraws every visible row so each one re-runs the highlight check against the
                // activity's state.
                notifyDataSetChanged();
            }
        });
        // Long press opens the zoom screen with the tapped path, the full list and the row
        // position.
        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((PictureBrowseActivity) context).startActivity(new Intent(context, PhotoZoomActivity.class)
                        .putExtra("photo_path", photoInfo.getPath()).putParcelableArrayListExtra("pathlist", pathlist)
                        .putExtra("position", position));
                // The long press is reported as consumed, so no click follows on release.
                return true;
            }
        });
        // Highlight comes from the activity's state, not from the recycled view, so selection
        // survives scrolling.
        if (((PictureBrowseActivity) context).state.contains(photoInfo.getPath())) {
            holder.img.setColorFilter(Color.parseColor("#77000000"));
            holder.check.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class Viewholder {
        ImageView img;
        TextView data;
        ImageView check;
    }
}
