/*
 * Lists customer debt totals, one row per map, showing a 1-based row number and the customer's
 * name, overdue unpaid amount, not-yet-due unpaid amount, total unpaid amount and advance charge.
 * Rows are recycled through a ViewHolder kept in the view tag, and a null list gives a count of
 * zero.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerDebtAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public CustomerDebtAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ctmdebt, null);
			holder.tvCtmName = (TextView) convertView
					.findViewById(R.id.tvWareName);
			holder.tvOverDebt = (TextView) convertView
					.findViewById(R.id.tvSaleNum);
			holder.tvNoDebt = (TextView) convertView
					.findViewById(R.id.tvSalertnNum);
			holder.tvDebt = (TextView) convertView
					.findViewById(R.id.tvNetsalesMoney);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvAdv = (TextView) convertView.findViewById(R.id.tvAdv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position starts at 0, so the first row is numbered 1.
		holder.tvNum.setText((position + 1) + "");
		HashMap<String, Object> data = list.get(position);
		// Each key read here must be present with a non-null value, because toString is called on
		// it directly.
		holder.tvCtmName.setText(data.get("CUSTOMERNAME").toString());
		// When pubUtils.getdouble of the amount text returns 0.0 the cell is left blank; otherwise
		// the original text is shown unchanged. The advance charge follows the same rule, while
		// NOPAYMONEY is always shown as it is.
		holder.tvOverDebt
				.setText(pubUtils.getdouble(data.get("OVERDUE_NOPAYMONEY").toString()) == 0.0 ? "" : data
						.get("OVERDUE_NOPAYMONEY").toString());
		holder.tvNoDebt
				.setText(pubUtils.getdouble(data.get("NODUE_NOPAYMONEY").toString()) == 0.0 ? "" : data.get(
						"NODUE_NOPAYMONEY").toString());
		holder.tvDebt.setText(data.get("NOPAYMONEY").toString());
		holder.tvAdv
				.setText(pubUtils.getdouble(data.get("ADVCHARGE").toString()) == 0.0 ? "" : data.get("ADVCHARGE")
						.toString());

		return convertView;
	}

	class ViewHolder {
		TextView tvCtmName;
		TextView tvOverDebt;
		TextView tvNoDebt;
		TextView tvDebt;
		TextView tvNum;
		TextView tvAdv;
	}
}
