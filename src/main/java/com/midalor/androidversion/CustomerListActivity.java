package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.adapter.SortAdapter;
import com.midalor.androidversion.entity.SortModel;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 客户通讯录：本地客户按首字母（取助记码，没有时取名称）分组排序；点一行可拨打电话或导航到客户。
 */
public class CustomerListActivity extends Activity {
	private ListView lvCustomers;
	private SortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_customer_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.header_text)).setText("客户通讯录");
		((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvCustomers = (ListView) findViewById(R.id.lvCustomers);
		adapter = new SortAdapter(this, loadCustomers());
		lvCustomers.setAdapter(adapter);
	}

	/** 读取本地客户并排序，# 组排在最后 */
	private List<SortModel> loadCustomers() {
		List<SortModel> list = new ArrayList<SortModel>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select name,linkman,phone,linkman_phone,address,latitude,longitude,searchnames"
					+ " from vdr_ctm_info where id>=10 and isvdr_ctm='1' order by upper(searchnames),name", null);
			while (c.moveToNext()) {
				SortModel m = new SortModel();
				m.setName(notNull(c.getString(0)));
				m.setLinkman(notNull(c.getString(1)));
				m.setPhone(notNull(c.getString(2)));
				m.setLinkPhone(notNull(c.getString(3)));
				m.setAddress(notNull(c.getString(4)));
				m.setLatitude(notNull(c.getString(5)));
				m.setLongitude(notNull(c.getString(6)));
				String key = notNull(c.getString(7)).trim();
				if (key.length() == 0) {
					key = m.getName().trim();
				}
				m.setSortLetters(key.length() == 0 ? "#" : letterOf(key));
				list.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		Collections.sort(list, new Comparator<SortModel>() {
			@Override
			public int compare(SortModel a, SortModel b) {
				if (a.getSortLetters().equals(b.getSortLetters())) {
					return 0;
				}
				if (a.getSortLetters().equals("#")) {
					return 1;
				}
				if (b.getSortLetters().equals("#")) {
					return -1;
				}
				return a.getSortLetters().compareTo(b.getSortLetters());
			}
		});
		return list;
	}

	/** 首字符为字母时取其大写，否则为 # */
	private static String letterOf(String key) {
		String first = key.substring(0, 1).toUpperCase();
		return first.matches("[A-Z]") ? first : "#";
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 点客户行：拨打客户电话、联系人电话，或从当前位置导航到客户（客户已定位时）。
	 */
	public static void onLongItem(int position, final Context context, final String latitude, final String longitude,
								  String info, final String phone, final String linkPhone) {
		final List<String> items = new ArrayList<String>();
		if (!TextUtils.isEmpty(phone)) {
			items.add("拨打电话：" + phone);
		}
		if (!TextUtils.isEmpty(linkPhone)) {
			items.add("拨打联系人电话：" + linkPhone);
		}
		final double zdw = pubUtils.getdouble(latitude);
		final double zdz = pubUtils.getdouble(longitude);
		if (zdw >= 1 && zdz >= 1) {
			items.add("导航到客户");
		}
		items.add("取消");
		new AlertDialog.Builder(context).setTitle(info)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String item = items.get(which);
						if (item.startsWith("拨打电话")) {
							dial(context, phone);
						} else if (item.startsWith("拨打联系人电话")) {
							dial(context, linkPhone);
						} else if (item.equals("导航到客户")) {
							CrashApplication app = (CrashApplication) context.getApplicationContext();
							if (app.getLatiTude() < 1 || app.getLongiTude() < 1) {
								ToastUtil.showShort(context, "未获取到当前位置");
								return;
							}
							context.startActivity(new Intent(context, BNDemoMainActivity.class)
									.putExtra("qdw", (double) app.getLatiTude()).putExtra("qdz", (double) app.getLongiTude())
									.putExtra("zdw", zdw).putExtra("zdz", zdz));
						}
					}
				}).create().show();
	}

	private static void dial(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
