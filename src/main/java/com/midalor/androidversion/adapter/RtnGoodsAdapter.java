package com.midalor.androidversion.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;

/**
 * 弹出列表的适配器（退货原因、同组商品）：游标的前三列依次显示为名称、规格、数量，
 * 第四列为id，由调用方在点击时读取。游标没有_id列，所以不用CursorAdapter。
 */
public class RtnGoodsAdapter extends BaseAdapter {
	private Context context;
	private Cursor cursor;

	public RtnGoodsAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public int getCount() {
		return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rtngoods, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvRtnGoodsName);
			holder.tvSpec = (TextView) convertView.findViewById(R.id.tvRtnGoodsSpec);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvRtnGoodsNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		cursor.moveToPosition(position);
		setText(holder.tvName, cursor.getString(0));
		setText(holder.tvSpec, cursor.getString(1));
		setText(holder.tvNum, cursor.getString(2));
		return convertView;
	}

	// 空值的列不占位置
	private void setText(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private static class ViewHolder {
		TextView tvName, tvSpec, tvNum;
	}
}
