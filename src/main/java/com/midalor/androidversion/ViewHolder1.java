package com.midalor.androidversion;

import android.widget.TextView;

/**
 * SaleRtnWaresAdapter1的列表项控件
 */
class ViewHolder1 {
	TextView tvWareName;
	TextView tvWarePrice;
	TextView tvWareNumber;
	TextView tvWareTotalMoney;
	TextView tvWareSpec;
}
