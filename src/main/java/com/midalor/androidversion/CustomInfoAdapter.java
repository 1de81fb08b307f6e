/*
 * Binds a list of ShopInfos customers to item_customers rows, showing the name, address, contact,
 * a distance label and, when enabled, the days since the last visit. ref is a day threshold: when
 * it is non-zero, each row is labelled as a public or private account from its daynum and the
 * salesman's name looked up in peopleinfo. isShowDate turns the visit label on. The list is held
 * by reference, and a null list counts as empty.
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

import com.midalor.androidversion.entity.ShopInfos;

import java.util.ArrayList;

public class CustomInfoAdapter extends BaseAdapter {

	Context context;
	double Latitude;
	double longtitude;
	ArrayList<ShopInfos> list;
	boolean isShowDate = false;
	/**
	 * Zero hides the account label; any other value is compared against the parsed daynum.
	 */
	int ref = 0;

	public CustomInfoAdapter(Context context, ArrayList<ShopInfos> list,
			double latitude, double longtitude, boolean isShowDate, int ref) {
		super();
		this.context = context;
		this.list = list;
		Latitude = latitude;
		this.longtitude = longtitude;
		this.isShowDate = isShowDate;
		this.ref = ref;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customers, null);
			holder.tvCtmAddress = (TextView) convertView
					.findViewById(R.id.tvCtmAddress);
			holder.tvCtmName = (TextView) convertView
					.findViewById(R.id.tvCtmName);
			holder.tvCtmContactway = (TextView) convertView
					.findViewById(R.id.tvCtmContactway);
			holder.tvLong = (TextView) convertView.findViewById(R.id.tv_long);
			holder.tv_datenum = (TextView) convertView
					.findViewById(R.id.tv_datenum);
			holder.iv_isLoc = (ImageView) convertView
					.findViewById(R.id.iv_isLoc);
			holder.tvift = (TextView) convertView.findViewById(R.id.tvift);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		holder.tvCtmAddress.setText(list.get(position).getAddress());
		holder.tvCtmName.setText(list.get(position).getName());
		// Reset on every bind because recycled rows reuse the same view.
		holder.tv_datenum.setTextColor(context.getResources().getColor(R.color.TextColor02));
		// 判断是公户还是私户
		String status = list.get(position).getDaynum();
		String salesmanId = String.valueOf(list.get(position).getSalesman());
		String salesmanName = "";
		// Looks up the salesman's name from peopleinfo by id for every row, even when ref is zero
		// and the label stays hidden.
		if (!salesmanId.equals("")) {
			// 派隶业务员
			salesmanName = pubUtils.sltGetFieldAsString(context, "peopleinfo",
					"name", "id=?", new String[] { salesmanId });
		}
		int intStatus = 0;
		// A missing or non-numeric daynum becomes 0, which never exceeds a positive ref, so such
		// rows fall through to the salesman checks.
		try {
			intStatus = Integer.parseInt(status);
		} catch (Exception e) {
			intStatus = 0;
		}
		if (ref == 0) {
			// 默认不显示
			holder.tvift.setVisibility(View.GONE);
		} else {
			// Example with ref 30: daynum "45" gives 公户. Daynum "10" gives 公户 if no name was found
			// or the name equals "0"; otherwise it gives the name followed by 的私户.
			if (intStatus > ref) {
				holder.tvift.setText("公户");
			} else if (salesmanName.equals("")) {
				holder.tvift.setText("公户");
			} else if (salesmanName.equals("0")) {
				holder.tvift.setText("公户");
			} else {
				holder.tvift.setText(salesmanName + "的私户");
			}
		}

		// The phone number is appended after the contact name only when pubUtils.isMobile or
		// isPhone accepts it. Otherwise, or when it is null, only the name is shown.
		if (list.get(position).getLinkman_phone() != null) {
			if (list.get(position).getLinkman_phone() != null) {
				if (pubUtils.isMobile(list.get(position).getLinkman_phone())
						|| pubUtils.isPhone((list.get(position)
								.getLinkman_phone()))) {
					holder.tvCtmContactway.setText(list.get(position)
							.getLinkman()
							+ " "
							+ list.get(position).getLinkman_phone());
				} else {
					holder.tvCtmContactway.setText(list.get(position)
							.getLinkman());
				}

			}
		} else {
			holder.tvCtmContactway.setText(list.get(position).getLinkman());
		}
		// A latitude of exactly 0 is treated as not located, giving a grey label and the alternate
		// pin icon.
		if (list.get(position).getLatitude() == 0) {
			holder.tvLong.setText("未定位");
			holder.tvLong.setTextColor(context.getResources().getColor(R.color.TextColor02));
			holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding1);
		} else {
			holder.tvLong.setTextColor(Color.rgb(42, 176, 242));
			holder.iv_isLoc.setImageResource(R.drawable.icon_gcoding);
			double distance = list.get(position).getDistance();
			// Distances under 1000 are shown with 米. Larger ones are divided by 1000 before
			// rounding and shown with 千米; for example, 3000 becomes 3.
			if (distance < 1000) {
				distance = pubUtils.round(distance, 0);
				holder.tvLong.setText(pubUtils.convertsToInt(distance) + "米");
			} else {
				distance = pubUtils.round(distance / 1000, 0);
				holder.tvLong.setText(pubUtils.convertsToInt(distance) + "千米");
			}
		}
		if (isShowDate) {
			// An empty daynum and a value of -1 both show 未拜访, 0 shows nothing, and any other
			// value n shows n followed by 天未拜访.
			if (TextUtils.isEmpty(status)) {
				holder.tv_datenum.setText("未拜访");
			} else {
				if (pubUtils.getInt(status) == 0) {
					holder.tv_datenum.setText("");
				} else if (pubUtils.getInt(status) == -1) {
					holder.tv_datenum.setText("未拜访");
				} else {
					holder.tv_datenum.setText(status + "天未拜访");
				}
			}
		}
		return convertView;
	}

	class ViewHolder1 {
		TextView tvCtmAddress;
		TextView tvCtmName;
		TextView tvCtmContactway;
		TextView tvLong;
		TextView tv_datenum;
		ImageView iv_isLoc;
		TextView tvift;
	}

}
