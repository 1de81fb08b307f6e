package com.midalor.androidversion.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.widget.EditText;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Picks wares for a bill and uploads the chosen list. Lookups and uploads run off the UI thread
 * and report back through handler and handler1.
 */
public class RepeatMoveFromStockActivity2 extends Activity {

	private CrashApplication publicValues;// 获取的全局变量
	private SQLiteDatabase db;// 定义数据库

	private int inStorehouseID; // 收货仓库
	private int outStorehouseID; // 发货仓库
	private String tableNameString;// 上传服务器表的名称

	private int billType;

	private EditText srhWaresEditText; // 搜索框

	private String ctmIDString; // 企业客户
	private JSONArray getGoodsJsonArray; // 获取挑选商品

	private String upDataRtnString = "";
	// 查询结果返回对象
	private ArrayList<HashMap<String, String>> wareInfos = null; // 商品资料信息
	private ArrayList<HashMap<String, String>> kindInfos = null; // 商品分类信息
	/**
	 * SSCANCODE and SSRHWARES are negative so that, placed in currWareKindID, they select the scan
	 * or search branch rather than a kind id.
	 */
	private String SSCANCODE = "-98"; // 扫描
	private String SSRHWARES = "-97"; // 搜商品
	private String KINDMARK = "kind"; // 商品分类列表
	private String WAREMARK = "ware"; // 商品资料列表
	private String currWareKindID = "0"; // 当前商品分类编号
	/**
	 * Tells the result reader whether wareInfos holds kind rows or ware rows.
	 */
	private String rtnType = KINDMARK; // 当前返回结果类型,默认从商品分类开始
	private String TMP_POSSALE_TABLENAME = "tmp_possale"; // 服务器销售
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove"; // 调拨

	private String sScanResult = ""; // 扫描结果
	private boolean splitMark = false;// 单据商品拆分控制
	// 搜商品线程

	class SrhWareOrKindThread implements Runnable {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// 判断当前商品类别

			int currStoreID; // 当前仓库
			if (billType == 5 || billType == 51) {
				currStoreID = inStorehouseID;
			} else {
				currStoreID = outStorehouseID;
			}

			// "0" is the root. It lists the kinds whose parentid is 1 into kindInfos and replies
			// with what 0.
			if (currWareKindID.equals("0")) {
				kindInfos = pubUtils
						.sltGetTableInfos(
								RepeatMoveFromStockActivity2.this,
								"kindinfo",
								new String[] { "id", "code", "name" },
								"parentid=?",
								new String[] { "1" },
								null,
								null,
								"code",
								null);
				msg.what = 0;
			}

			else if (currWareKindID.equals(SSRHWARES)) {
				rtnType = WAREMARK;
				// Quotes are doubled so the typed text stays inside the SQL literal, e.g. O'Neil
				// becomes O''Neil. Names match anywhere, but barcodes only match when they end
				// with the text. When splitting, the OR is wrapped in parentheses so the exclusion
				// applies to both alternatives.
				String selectString = "where (searchnames like '%"
						+ srhWaresEditText.getText().toString().trim().replace("'", "''")
						+ "%' and length(Name)>0)  or id in "
						+ "(select wareid from barcodeinfo where barcode like '%"
						+ srhWaresEditText.getText().toString().trim().replace("'", "''") + "')";
				// 指定单据类型且需要拆分时,排除组合拆分商品
				if ((billType == 5 || billType == 6 || billType == 61 || billType == 51)
						&& splitMark)
					selectString = "where ((searchnames like '%"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "%' and length(Name)>0)  or id in "
							+ "(select wareid from barcodeinfo where barcode like '%"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "')) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
				// 获取符合条件的商品列表
				wareInfos = pubUtils
						.sltGetTableInfos(
								RepeatMoveFromStockActivity2.this,

								pubUtils.sltGetChoseWareSql1(
										selectString, ctmIDString),
								new String[] { "ID", "CODE", "NAME",
										"BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM",
										"MAINSTOCKNUM", "UPDATETIME",
										"MAINNUMBER", "AVAILABLEDAYS" },
								null, null, null, null, "CODE", null);
				msg.what = 101;
			}

			else if (currWareKindID.equals(SSCANCODE)) {
				rtnType = WAREMARK;
				// This is an exact match. ibarcode is compared with sScanResult, while the barcode
				// table is compared with the search box text.
				String selectString = "where ibarcode='"
						+ String.valueOf(sScanResult).replace("'", "''")
						+ "' or id in (select wareid from barcodeinfo where barcode='"
						+ srhWaresEditText.getText().toString().trim().replace("'", "''") + "')";
				// 指定单据类型且需要拆分时,排除组合拆分商品
				if ((billType == 5 || billType == 6 || billType == 61 || billType == 51)
						&& splitMark)
					selectString = "where (ibarcode='"
							+ String.valueOf(sScanResult).replace("'", "''")
							+ "' or id in (select wareid from barcodeinfo where barcode='"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "')) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
				wareInfos = pubUtils
						.sltGetTableInfos(
								RepeatMoveFromStockActivity2.this,

								pubUtils.sltGetChoseWareSql1(
										selectString, ctmIDString),
								new String[] { "ID", "CODE", "NAME",
										"BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM",
										"MAINSTOCKNUM", "UPDATETIME",
										"MAINNUMBER", "AVAILABLEDAYS" },
								null, null, null, null, "CODE", null);
				msg.what = 101;
			} else {
				// 选择了一个商品分类,首先判断是否存在下级分类
				if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this,
						"kindinfo", "ifnull(count(*),0)", "parentid=?",
						new String[] { currWareKindID }) > 0) {
					// Kinds that have children list those children instead of wares. They still go
					// into wareInfos with what 101, and rtnType marks them as kinds.
					rtnType = KINDMARK;

					wareInfos = pubUtils
							.sltGetTableInfos(
									RepeatMoveFromStockActivity2.this,
									"kindinfo",
									new String[] { "ID", "CODE", "NAME" },
									"parentid=?",
									new String[] { currWareKindID },
									null, null, "code", null);
				} else {
					rtnType = WAREMARK;
					String selectString = "where kind="
							+ currWareKindID;
					// 指定单据类型且需要拆分时,排除组合拆分商品
					if ((billType == 5 || billType == 6 || billType == 61 || billType == 51)
							&& splitMark)
						selectString = "where kind="
								+ currWareKindID
								+ " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";

					wareInfos = pubUtils
							.sltGetTableInfos(
									RepeatMoveFromStockActivity2.this,

									pubUtils.sltGetChoseWareSql1(
											selectString, ctmIDString),
									new String[] { "ID", "CODE", "NAME",
											"BASICSPEC", "IBARCODE",
											"PACKGENE_NUM", "REMAINSTOCKNUM",
											"MAINSTOCKNUM", "UPDATETIME",
											"MAINNUMBER", "AVAILABLEDAYS" },
									null, null, null, null, "CODE", null);
				}
				msg.what = 101;
			}
			// Exactly one message is sent per run: what 0 for the root kind list, and 101 for
			// everything else.
			handler.sendMessage(msg);
		}
	}

	// 线程上传数据
	class UpDataToServerThread implements Runnable {
		@Override
		public void run() {
			// 获取待上传的数据
			String uptString = getGoodsJsonArray.toString();
			Message msg = handler1.obtainMessage();
			// Bill types 51 and 61 post to DP_MOVES, all others to MOVES. No connection, or a
			// failed ping, yields "ERRO". Any other table name leaves upDataRtnString unchanged,
			// but what 0 is still sent.
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {

						if (billType == 51 || billType == 61)
							upDataRtnString = httpConn.upDataToServer(
									"DP_MOVES", uptString, publicValues.getSrvUrl());
						else
							upDataRtnString = httpConn.upDataToServer(
									"MOVES", uptString, publicValues.getSrvUrl());
					} else
						upDataRtnString = "ERRO";
				} else
					upDataRtnString = "ERRO";
			} else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {

						// Sales are posted only when isHaveVdrInfo returns "OK".
						if (pubUtils.isHaveVdrInfo(RepeatMoveFromStockActivity2.this,
								publicValues, db).equals("OK")) {

							upDataRtnString = httpConn.upDataToServer(
									"SALES", uptString, publicValues.getSrvUrl());
						} else
							upDataRtnString = "ERRO";
					} else
						upDataRtnString = "ERRO";
				} else
					upDataRtnString = "ERRO";
			}

			msg.what = 0;
			handler1.sendMessage(msg);
		}
	}

}
