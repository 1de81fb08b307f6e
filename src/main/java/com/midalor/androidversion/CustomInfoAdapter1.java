/*
 * Binds a list of customer records, each a string map, to list rows showing name, address and
 * contact, plus an owner label, a distance from a reference position and a days-since-visit label,
 * as set by the constructor flags. The reference coordinates, day threshold and date flag are
 * fixed at construction and read by every getView call. The backing list is read by position, so
 * it must not change size without notifying the adapter. Rows are recycled via convertView, so
 * each branch of the location block sets the icon, text and colour again.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomInfoAdapter1 extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> list;
    /**
     * Reference position that row distances are measured from; 0 in either field is treated as
     * unknown, and the distance text is then left blank.
     */
    double Latitude;
    double longtitude;
    /**
     * Day threshold for the owner label: 0 hides the label, otherwise a record whose TIME exceeds
     * it is shown as public.
     */
    int ref = 0;
    boolean isShowDate = false;

    public CustomInfoAdapter1(Context context, ArrayList<HashMap<String, String>> list, double Latitude, double longtitude, boolean isShowDate, int ref) {
        this.context = context;
        this.list = list;
        this.Latitude = Latitude;
        this.longtitude = longtitude;
        this.isShowDate = isShowDate;
        this.ref = ref;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the record.
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();
        View view;
        // A recycled row is reused as is; inflating with a null parent ignores the root layout
        // params of item_customers.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_customers, null);
        } else {
            view = convertView;
        }
        holder.tvCtmAddress = (TextView) view.findViewById(R.id.tvCtmAddress);
        holder.tvCtmName = (TextView) view.findViewById(R.id.tvCtmName);
        holder.tvift = (TextView) view.findViewById(R.id.tvift);
        holder.iv_isLoc = (ImageView) view.findViewById(R.id.iv_isLoc);
        holder.tvCtmContactway = (TextView) view.findViewById(R.id.tvCtmContactway);
        holder.tvLong = (TextView) view.findViewById(R.id.tv_long);

        holder.tvCtmAddress.setText((list.get(position)).get("ADDRESS"));
        holder.tvCtmName.setText((list.get(position)).get("NAME"));
        holder.tvCtmContactway.setText((list.get(position)).get("CONTACTWAY"));
        holder.tv_datenum = (TextView) view.findViewById(R.id.tv_datenum);
        holder.tv_datenum.setTextColor(context.getResources().getColor(R.color.TextColor02));

        String longitude = (list.get(position)).get("LONGITUDE");
        String latitude = (list.get(position)).get("LATITUDE");

        String time = (list.get(position)).get("TIME");
        String CtmSalesmanID =  (list.get(position)).get("SALESMAN");
        String sales = "";
        if (CtmSalesmanID != null && !CtmSalesmanID.equals("")) {
            // Resolves the salesman id to a name through pubUtils from the peopleinfo table; a
            // null or empty id leaves sales empty.
            sales = pubUtils.sltGetFieldAsString(context, "peopleinfo", "name", "id=?", new String[]{CtmSalesmanID});

        }
        // A null, empty or non-numeric TIME leaves idays at 0, which never exceeds a positive ref.
        int idays = 0;
        try {
            idays = Integer.parseInt(time);
        } catch (Exception e) {
        }
        if (ref == 0) {
            holder.tvift.setVisibility(View.GONE);
        } else {
            // Example with ref 30: TIME "45" gives the public label; TIME "10" with a resolved
            // name X gives "X的私户". An empty or "0" name also gives the public label.
            if (idays > ref || sales.equals("") || sales.equals("0")) {
                holder.tvift.setText("公户");
            } else {
                holder.tvift.setText(sales + "的" + "私户");
            }
        }



        if (latitude != null && longitude != null) {
            // Coordinates containing letters count as unlocated, which is checked before any
            // numeric parsing.
            Pattern pat = Pattern.compile(".*[a-zA-z]+.*");//判断坐标是否是字母型
            Matcher mat = pat.matcher(longitude);
            Matcher matlatitude = pat.matcher(latitude);
            if (mat.matches() || matlatitude.matches()) {
                holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding1);
                holder.tvLong.setText("未定位");
                holder.tvLong.setTextColor(context.getResources().getColor(R.color.TextColor02));
            } else {
                //有定位
                if (!longitude.equals("") && !latitude.equals("") && pubUtils.getdouble(longitude) != 0 && pubUtils.getdouble(latitude) != 0) {
                    // The record has non-empty, non-zero coordinates; a distance is computed only
                    // if the reference position is non-zero too.
                    if (Latitude != 0 && longtitude != 0) {
                        //计算距离
                        holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding);
                        // LatLng takes latitude first; DistanceUtil returns the distance in
                        // metres.
                        double dis = DistanceUtil.getDistance(new LatLng(pubUtils.getdouble(latitude), pubUtils.getdouble(longitude)), new LatLng(Latitude, longtitude));
                        // Under 1000 the value is shown in metres; otherwise it is divided by 1000
                        // and shown in kilometres, so 2640 becomes 2.64 before being rounded to 0
                        // places through pubUtils.
                        if (dis < 1000) {
                            holder.tvLong.setText(pubUtils.convertsToInt(pubUtils.round(dis, 0)) + "米");
                        } else {
                            holder.tvLong.setText(pubUtils.convertsToInt(pubUtils.round(dis / 1000, 0)) + "千米");
                        }
                        holder.tvLong.setTextColor(Color.rgb(42, 176, 242));
                    } else {
                        //当前位置未知，不显示距离
                        holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding);
                        holder.tvLong.setText("");
                        holder.tvLong.setTextColor(Color.rgb(42, 176, 242));
                    }
                } else {
                    //未定位
                    holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding1);
                    holder.tvLong.setText("未定位");
                    holder.tvLong.setTextColor(context.getResources().getColor(R.color.TextColor02));
                }
            }
        } else {
            //未定位
            holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding1);
            holder.tvLong.setText("未定位");
            holder.tvLong.setTextColor(context.getResources().getColor(R.color.TextColor02));
        }

        // Null, empty or "-1" TIME shows the not-visited text, "0" shows nothing, and any other
        // value n shows "n天未拜访". When isShowDate is false this label keeps its layout or recycled
        // text.
        if (isShowDate) {
            //显示未拜访天数
            if (time == null) {
                holder.tv_datenum.setText("未拜访");
            } else if (TextUtils.isEmpty(time)) {
                holder.tv_datenum.setText("未拜访");
            } else if (time.equals("0")) {
                holder.tv_datenum.setText("");
            } else if (time.equals("-1")) {
                holder.tv_datenum.setText("未拜访");
            } else holder.tv_datenum.setText(time + "天未拜访");
        }
        return view;
    }

    /**
     * Holds the row's view references; getView builds a fresh one on each call without storing it
     * on the view, so every lookup runs again for each row.
     */
    class ViewHolder {
        ImageView iv_isLoc;
        TextView tvCtmAddress;
        //商户联系方式
        TextView tvCtmContactway;
        TextView tvCtmID;
        TextView tvCtmName;
        TextView tvLong;
        TextView tv_datenum;
        TextView tvift;
    }
}
