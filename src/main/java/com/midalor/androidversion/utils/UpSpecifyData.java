package com.midalor.androidversion.utils;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 上传指定数据：查询服务器库存前，先把本机未上传的销售单据传上去，使服务器库存是最新的
 */
public class UpSpecifyData {

	public static void upSaleData(final Activity context, final CrashApplication publicValues) {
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

	/**
	 * 按上传销售单据的应答清理待上传队列：OK全部删除；INSERR:...:失败单据id:总数:失败数，只保留失败的单据。
	 * 应答无法识别时队列不动，返回false
	 */
	public static boolean clearUploadedSales(SQLiteDatabase db, String rtn) {
		String m = null, d = null;
		String[] ids = null;
		if (!"OK".equals(rtn)) {
			String[] back = rtn.split("\\:");
			if (!"INSERR".equals(back[0]) || back.length <= 2) {
				return false;
			}
			ArrayList<String> args = new ArrayList<String>();
			String in = pubUtils.inArgs(back[2], args);
			ids = args.toArray(new String[0]);
			m = "_id not in (" + in + ")";
			d = "id not in (" + in + ")";
		}
		db.delete("tmp_possale_m", m, ids);
		db.delete("tmp_possale_d", d, ids);
		db.delete("tmp_possale_pay", d, ids);
		db.delete("tmp_possale_pay1", d, ids);
		return true;
	}
}
