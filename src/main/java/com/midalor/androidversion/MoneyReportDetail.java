package com.midalor.androidversion;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 销售日报的商品明细：MoneyReport传来当日单据的_id列表(ids)，按商品汇总销售和退货的数量、金额
 */
public class MoneyReportDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.money_report_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);

		((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String idate = getIntent().getStringExtra("idate");
		((TextView) findViewById(R.id.header_text)).setText(idate + " 商品明细");

		ArrayList<String> ids = getIntent().getStringArrayListExtra("ids");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		double total = 0;
		if (ids != null && ids.size() > 0) {
			StringBuilder in = new StringBuilder();
			String[] args = new String[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				in.append(i == 0 ? "?" : ",?");
				args[i] = ids.get(i);
			}
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor c = null;
			try {
				// 销售(0,21,22,23,9)和退货(1,12,13)分别按商品汇总
				c = db.rawQuery("select warename,sum(smlnumber),sum(totalsale),fstpackgene,sndpackgene,fstunit,sndunit,wareunit,"
						+ "case when billtype in (1,12,13) then 1 else 0 end as rtn from bill_possale_d where id in (" + in
						+ ") and billtype in (0,21,22,23,9,1,12,13) group by wareid,rtn order by rtn,warename", args);
				while (c.moveToNext()) {
					boolean rtn = c.getInt(8) == 1;
					double money = pubUtils.round(c.getDouble(2), 2);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("name", (rtn ? "[退]" : "") + c.getString(0));
					item.put("num", pubUtils.getDesNum(Math.abs(c.getDouble(1)), c.getDouble(3), c.getDouble(4),
							c.getString(5), c.getString(6), c.getString(7), 0));
					item.put("money", "" + money);
					list.add(item);
					total += rtn ? -money : money;
				}
			} finally {
				if (c != null) {
					c.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		((TextView) findViewById(R.id.tvDetailTotal)).setText("合计：" + pubUtils.round(total, 2));
		ListView lv = (ListView) findViewById(R.id.lvMoneyReportDetail);
		lv.setAdapter(new SimpleAdapter(this, list, R.layout.money_report_item,
				new String[]{"name", "num", "money"},
				new int[]{R.id.tv_money_report_item_shpname, R.id.tv_money_report_item_shpnum,
						R.id.tv_money_report_item_totalsale}));
	}
}
