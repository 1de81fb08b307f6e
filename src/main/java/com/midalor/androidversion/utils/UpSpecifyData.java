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
					if (rtn != null) {
						clearUploadedSales(db, rtn);
					}
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		});
	}

	/**
	 * 按上传销售单据的应答清理待上传队列：OK全部删除；INSERR:...:失败单据id:总数:失败数，只保留失败的单据。
	 * 应答无法识别时队列不动，返回false
	 */
	public static boolean clearUploadedSales(SQLiteDatabase db, String rtn) {
		String m = null, d = null;
		if (!"OK".equals(rtn)) {
			String[] back = rtn.split("\\:");
			String ids = "INSERR".equals(back[0]) && back.length > 2 ? toIdList(back[2]) : null;
			if (ids == null) {
				return false;
			}
			m = "_id not in (" + ids + ")";
			d = "id not in (" + ids + ")";
		}
		db.delete("tmp_possale_m", m, null);
		db.delete("tmp_possale_d", d, null);
		db.delete("tmp_possale_pay", d, null);
		db.delete("tmp_possale_pay1", d, null);
		return true;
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
