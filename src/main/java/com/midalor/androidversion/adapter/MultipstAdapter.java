/*
 * Binds Multispst entries to the same item_wares_includestock row layout used for single wares,
 * showing each entry's name, its sale limit and whether any has been sold. getView reuses recycled
 * rows through a ViewHolder tag, and rows with a nonzero sold number get the check_on image plus
 * their sold package number. Number parsing and formatting go through pubUtils helpers.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;

public class MultipstAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Multispst> list;

	public MultipstAdapter(Context context, ArrayList<Multispst> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wares_includestock, null);
			holder = new ViewHolder();
			holder.wareNameTextView = (TextView) convertView
					.findViewById(R.id.tvWareName);
			holder.wareSpecTextView = (TextView) convertView
					.findViewById(R.id.tvWareSpec);
			holder.wareIDTextView = (TextView) convertView
					.findViewById(R.id.tvWareID);
			holder.packgeneNumTextView = (TextView) convertView
					.findViewById(R.id.tvWarePackgeneNum);
			holder.saleNumTextView = (TextView) convertView
					.findViewById(R.id.tvSaleNum);
			holder.checkedImageView = (ImageView) convertView
					.findViewById(R.id.ivChecked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.wareNameTextView.setText(list.get(position).getName());
		// A sale limit that pubUtils.getdouble reads as 0 shows "无限制"; any other limit shows the
		// value passed through pubUtils.subZeroAndDot followed by "组".
		holder.packgeneNumTextView.setText(pubUtils.getdouble(list.get(position).getSaleLimitNum())==0?"无限制":pubUtils.subZeroAndDot((list.get(position).getSaleLimitNum()))+"组");
		// The spec view is cleared each time, so a recycled row never shows spec text from an
		// earlier item.
		holder.wareSpecTextView.setText("");

		// The check mark follows the sold number as read by pubUtils.getInt, while the text shown
		// beside it comes from getSaledPacNum.
		if (pubUtils.getInt(list.get(position).getSaledNum())==0) {
			holder.checkedImageView.setImageResource(R.drawable.check_off);
			holder.saleNumTextView.setText("");
		} else {
			holder.saleNumTextView.setText(list.get(position).getSaledPacNum());
			holder.checkedImageView.setImageResource(R.drawable.check_on);
		}
		return convertView;

	}

	class ViewHolder {
		private TextView wareNameTextView;
		private TextView wareSpecTextView;
		private TextView wareIDTextView;
		private TextView packgeneNumTextView;
		private TextView saleNumTextView;
		private ImageView checkedImageView;
	}

}
