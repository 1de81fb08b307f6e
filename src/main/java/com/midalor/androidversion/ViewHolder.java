package com.midalor.androidversion;

import android.widget.TextView;

/**
 * SaleRtnWaresAdapter的列表项控件
 */
class ViewHolder {
	TextView tvWareName;
	TextView tvWarePrice;
	TextView tvWareNumber;
	TextView tvWareTotalMoney;
	TextView tvWareSpec;
	TextView tvWareMemo;
	TextView tvBarCode;
}
