/*
 * Gives subclasses a fixed startup sequence: onCreate runs requestWindowFeature, sets the layout
 * from getLayoutID, runs TitleLayout, stores context, then calls initViews, getDataAndsetData and
 * initLisener in that order. Subclasses fill in those six hooks. The class also offers toast
 * shortcuts that use context, text readers for input fields, and findViewById wrappers that cast
 * to a given widget type.
 */
package com.midalor.androidversion.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midalor.androidversion.ToastUtil;

public abstract class BaseActivity extends Activity{
	/**
	 * Set to this inside onCreate only after TitleLayout, so it is still null during
	 * requestWindowFeature, getLayoutID and TitleLayout; toast0 and toast1 depend on it.
	 */
	public Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Runs before setContentView, the only point at which Android accepts window feature
			// requests.
			requestWindowFeature();
			setContentView(getLayoutID());
			TitleLayout();
			context = this;
			// Views are initialised after the layout exists so the ByID helpers can find them;
			// data is loaded next and listeners are attached last.
			initViews();
			getDataAndsetData();
			initLisener();
	}
	/**
	 * ID
	 * @return view ID of layout
	 */
	public abstract int getLayoutID();
	/**
	 * 是否有标题
	 */
	public abstract void requestWindowFeature();
	/**
	 * 初始化自定义标题布局
	 */
	public abstract void TitleLayout();
	/**
	 * View初始化
	 */
	public abstract void initViews();
	/**
	 * 获取数据并设置
	 */
	public abstract void getDataAndsetData();
	/**
	 * 监听事件
	 */
	public abstract void initLisener();
	
	/**
	 * 短Toast
	 */
	public void toast0(String text){
		ToastUtil.showShort(context, text);
	}
	/**
	 * 长Toast
	 */
	public void toast1(String text){
		ToastUtil.showLong(context, text);
	}
	/**
	 * 获取文本框文字
	 */
	public String getEdtText(EditText edts){
		// Returns the field's text with surrounding whitespace trimmed; getTvText below returns
		// its text untrimmed.
		return edts.getText().toString()==null?"":edts.getText().toString().trim();
	}
	public String getTvText(TextView edts){
		return edts.getText().toString()==null?"":edts.getText().toString();
	}
	/**
	 * 通过ID获取Button
	 */
	public Button btnByID(int btnID){
		// Each ByID helper casts findViewById's result, so an id of another widget type throws
		// ClassCastException and an id absent from the layout gives null.
		return (Button)findViewById(btnID);
	}
	/**
	 * 通过ID获取EditText
	 */
	public EditText edtByID(int edtID){
		return (EditText)findViewById(edtID);
	}
	/**
	 * 通过ID获取Spinner
	 */
	public Spinner spinnerByID(int spinnerID){
		return (Spinner)findViewById(spinnerID);
	}
	/**
	 * 通过ID获取TextView
	 */
	public TextView tvByID(int tvID){
		return (TextView)findViewById(tvID);
	}
	/**
	 * 通过ID获取LinearLayout
	 */
	public LinearLayout llByID(int llID){
		return (LinearLayout)findViewById(llID);
	}
	/**
	 * 通过ID获取GirdView
	 */
	public GridView gvByID(int gvID){
		return (GridView)findViewById(gvID);
	}
	/**
	 * 通过ID获取ListView
	 */
	public ListView lvByID(int gvID){
		return (ListView)findViewById(gvID);
	}
}
