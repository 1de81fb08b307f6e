/*
 * Binds a list of SortModel entries to ListView rows. Each row shows a name plus linkman, phone
 * and address lines, and each of those three lines is hidden when its value is the empty string.
 * Rows are grouped under letter headers: getView asks getSectionForPosition for a row's section
 * code and getPositionForSection for the first row with that code, then shows the header only on
 * that first row. Tapping a row passes its position, coordinates, a customer and address text and
 * two phone values to CustomerListActivity.onLongItem. updateListView swaps the backing list and
 * triggers a rebind.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midalor.androidversion.CustomerListActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SortModel;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Public and replaceable through updateListView; every adapter method indexes whatever list is
	 * current.
	 */
	public List<SortModel> list = null;
	private Context mContext;
	private boolean isNeedCheck;// 是否需要选择状态

	public boolean isNeedCheck() {
		return isNeedCheck;
	}

	public void setNeedCheck(boolean isNeedCheck) {
		this.isNeedCheck = isNeedCheck;
	}

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		// Makes the attached ListView call getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size() == 0 ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		// Inflates and looks up the child views only when no recycled row is offered; the holder
		// is stored in the view's tag so later binds skip findViewById.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item1, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.tv_user_item_name);
			viewHolder.tvAddress = (TextView) view
					.findViewById(R.id.tv_user_item_address);
			viewHolder.tvLinkMan = (TextView) view
					.findViewById(R.id.tv_user_item_linkman);
			viewHolder.tvPhone = (TextView) view
					.findViewById(R.id.tv_user_item_phone);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.icon = (ImageView) view
					.findViewById(R.id.iv_user_item_icon);
			viewHolder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: for sort letters A, A, B, positions 0 and 2 show headers A and B, while
			// position 1 gets section 65, whose first row is 0, and so hides its header.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			// Hiding must be explicit because a recycled row may still show the header from its
			// previous position.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(mContent.getName());
		// Each optional line sets visibility in both branches for the same reason, so a reused row
		// never keeps a line shown or hidden by an earlier item.
		if (mContent.getLinkman().equals("")) {
			viewHolder.tvLinkMan.setVisibility(View.GONE);
		} else {
			viewHolder.tvLinkMan.setVisibility(View.VISIBLE);
			viewHolder.tvLinkMan.setText(mContent.getLinkman());
		}
		if (mContent.getPhone().equals("")) {
			viewHolder.tvPhone.setVisibility(View.GONE);
		} else {
			viewHolder.tvPhone.setVisibility(View.VISIBLE);
			viewHolder.tvPhone.setText(mContent.getPhone());
		}
		if (mContent.getAddress().equals("")) {
			viewHolder.tvAddress.setVisibility(View.GONE);
		} else {
			viewHolder.tvAddress.setVisibility(View.VISIBLE);
			viewHolder.tvAddress.setText(mContent.getAddress());
		}

		// A new listener is set on every bind so it captures this call's position and item rather
		// than those of the row that first used this view.
		viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomerListActivity.onLongItem(
						position,
						mContext,
						mContent.getLatitude(),
						mContent.getLongitude(),
						"客户：" + mContent.getName() + "\n地址："
								+ mContent.getAddress(), mContent.getPhone(),
						mContent.getLinkPhone());
			}

		});
		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvAddress;
		TextView tvPhone;
		TextView tvLinkMan;
		ImageView icon;
		LinearLayout ll_item;
	}

	public int getSectionForPosition(int position) {
		// Returns the code of the first character, e.g. sort letters starting with B give 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Scans from the top, so the earliest matching row wins; with no match it returns -1,
		// which no position equals.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public String getAlpha(String str) {
		// Example: " zhang" gives "Z" and "3rd" gives "#"; an empty or all-blank string makes
		// substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
