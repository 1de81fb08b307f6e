/*
 * Binds MultiWare entries to the money_report_item layout, showing each one's name, pnumber and
 * stock pnum in three text views. getView reuses recycled rows through a ViewHolder tag, and
 * entries whose isChosed value is 8 get a bracketed marker before the name.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.MultiWare;

import java.util.ArrayList;

public class MultWareAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MultiWare> wares;

	public MultWareAdapter(Context context, ArrayList<MultiWare> wares) {
		this.context = context;
		this.wares = wares;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows empty instead of failing.
		return wares == null ? 0 : wares.size();
	}

	@Override
	public Object getItem(int position) {

		return wares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.money_report_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_money_report_item_shpname);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_money_report_item_shpnum);
			holder.tvStock = (TextView) convertView
					.findViewById(R.id.tv_money_report_item_totalsale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is set on both branches so a recycled row never keeps the marker from an
		// earlier item.
		if(wares.get(position).getIsChosed()==8) {
			holder.tvName.setText("[\u0461]"+wares.get(position).getName());
		}else {
			holder.tvName.setText(wares.get(position).getName());
		}
		holder.tvNum.setText(wares.get(position).getPnumber());
		// The stock pnum goes into the view that the layout identifies as the total sale field.
		holder.tvStock.setText(wares.get(position).getStockPnum());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvNum;
		TextView tvStock;
	}

}
