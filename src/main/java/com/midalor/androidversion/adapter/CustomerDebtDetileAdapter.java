/*
 * Lists the bills behind a customer's debt, one row per map. Each row shows a 1-based row number,
 * the bill number, the bill amount, the paid, deducted, due and not-yet-due unpaid amounts, a memo
 * and an abstract. getView inflates item_customer_debt_detile only when there is no view to
 * recycle and keeps its cells in a ViewHolder in the view tag. A null list gives a count of zero.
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

public class CustomerDebtDetileAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public CustomerDebtDetileAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list == null)
			return 0;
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
					R.layout.item_customer_debt_detile, null);
			holder.tvBillNo = (TextView) convertView.findViewById(R.id.tv_billno);
			holder.tvBillMoney = (TextView) convertView.findViewById(R.id.tv_billmoney);
			holder.tvPaidMoney = (TextView) convertView.findViewById(R.id.tv_paid_money);
			// tvAgioMOney is the cell that shows the DEDUCTMONEY value.
			holder.tvAgioMOney = (TextView) convertView.findViewById(R.id.tv_agio_money);
			holder.tvDueMoney = (TextView) convertView.findViewById(R.id.tv_due_money);
			holder.tvNoDueMoney = (TextView) convertView.findViewById(R.id.tv_nodue_money);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvMemo = (TextView) convertView.findViewById(R.id.tvMemo);
			holder.tvAbstract = (TextView) convertView.findViewById(R.id.tvAbsTract);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every key read below must hold a non-null value, because toString is called on each one
		// directly.
		HashMap<String, Object> data = list.get(position);
		holder.tvBillNo.setText(data.get("BILLNO").toString());
		holder.tvBillMoney.setText(data.get("BILLMONEY").toString());
		// The four amount cells share one rule: when pubUtils.getdouble of the text returns 0.0
		// the cell is blank, otherwise the original text is shown, so a zero amount leaves a gap
		// rather than a 0. BILLNO and BILLMONEY are always shown.
		holder.tvPaidMoney
				.setText(
						pubUtils.getdouble(
										data.get("PAIDMONEY").toString())== 0.0 ? "": data.get("PAIDMONEY").toString());
		holder.tvAgioMOney.setText(pubUtils.getdouble(
						data.get("DEDUCTMONEY").toString())== 0.0 ? "" : data.get("DEDUCTMONEY").toString());
		holder.tvDueMoney.setText(pubUtils.getdouble(
						data.get("DUE_NOPAYMONEY").toString())== 0.0 ? "" : data.get("DUE_NOPAYMONEY").toString());
		holder.tvNoDueMoney.setText(pubUtils.getdouble(
						data.get("NODUE_NOPAYMONEY").toString())== 0.0 ? "" : data.get("NODUE_NOPAYMONEY").toString());
		// Numbering adds 1 to the zero-based position, so the third row shows 3.
		holder.tvNum.setText((position + 1) + "");
		holder.tvMemo.setText(data.get("MEMO").toString());
		holder.tvAbstract.setText(data.get("ABSTRACT").toString());

		return convertView;
	}

	class ViewHolder {
		TextView tvBillNo;
		TextView tvBillMoney;
		TextView tvPaidMoney;
		TextView tvAgioMOney;
		TextView tvDueMoney;
		TextView tvNoDueMoney;
		TextView tvNum;
		TextView tvMemo;
		TextView tvAbstract;
	}
}
