package com.midalor.androidversion.utils;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;

import org.json.JSONArray;

/**
 * 上传指定数据：查询服务器库存前，先把本机未上传的销售单据传上去，使服务器库存是最新的
 */
public class UpSpecifyData {

	public static void upSaleData(final Activity context, final CrashApplication publicValues) {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtils.getIsInterNet1(publicValues)) {
					return;
				}
				JSONArray saleJsonArray = pubUtils.getSalesArray(context, 0, 0);
				if (saleJsonArray == null) {
					return;
				}
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				try {
					// 先判断服务器是否已有供应商默认仓库等信息
					if (!"OK".equals(pubUtils.isHaveVdrInfo(context, publicValues, db))) {
						return;
					}
					String rtn = httpConn.upDataToServer("SALES", saleJsonArray.toString(), publicValues.getSrvUrl());
					if ("OK".equals(rtn)) {
						db.delete("tmp_possale_m", null, null);
						db.delete("tmp_possale_d", null, null);
						db.delete("tmp_possale_pay", null, null);
						db.delete("tmp_possale_pay1", null, null);
					} else if (rtn != null) {
						// INSERR:...:失败单据id:总数:失败数，只保留失败的单据
						String[] back = rtn.split("\\:");
						if ("INSERR".equals(back[0]) && back.length > 2) {
							String ids = toIdList(back[2]);
							if (ids != null) {
								db.delete("tmp_possale_m", "_id not in (" + ids + ")", null);
								db.delete("tmp_possale_d", "id not in (" + ids + ")", null);
								db.delete("tmp_possale_pay", "id not in (" + ids + ")", null);
								db.delete("tmp_possale_pay1", "id not in (" + ids + ")", null);
							}
						}
					}
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		});
	}

	// 只接受数字id，如 " 12, ,7" 得到 "12,7"；有非数字时返回null
	private static String toIdList(String raw) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String part : raw.split(",")) {
				String v = part.trim();
				if (v.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(Long.parseLong(v));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return sb.toString();
	}
}
