/*
 * Downloads a list of server tables into the local SQLite database in pages of 1000 rows while a
 * horizontal progress dialog tracks the steps. dataSync copies the caller's activity, app state
 * and handler into static fields, builds the dialog and posts one shared runnable. The runnable
 * does one step per run and reposts itself on the caller's handler. The steps are: each table in
 * turn, then loading settings from normalparasetup into the app state, then a stock update, then a
 * final step that saves the download time and either finishes the activity or sends message 999. A
 * failed table cancels the dialog and resets the step, so nothing more is posted.
 */
package com.midalor.androidversion.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSyncUtil {

	/**
	 * Application state read for the server URL, store id and operator code, and written with the
	 * loaded settings and vehicle lines.
	 */
	public static CrashApplication publicValues = null;
	/**
	 * Used for the dialog, toasts and preferences; it is finished at the end when isfinish is set.
	 */
	public static Activity context = null;
	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first uses
	 * this class. Only the first step is posted here; later steps go through handler.
	 */
	private static Handler dataSyncHandler = new Handler();
	/**
	 * When true, the last step finishes the activity instead of sending message 999 to handler.
	 */
	private static boolean isfinish = false;
	private static boolean isshow = false;
	private static ProgressDialog dataSyncDialog;
	/**
	 * Caller-supplied handler: every step after the first is posted to it, and it receives message
	 * 999 on success.
	 */
	private static Handler handler;

	/**
	 * Stores the arguments in static fields that the running chain reads. The dialog maximum is
	 * DOWNFILENAMES.length + 1. With 10 names, table steps 0-8 raise progress to 9, the settings
	 * step raises it to 10 and the stock step to 11.
	 */
	public static void dataSync(Activity context, CrashApplication pb, Handler handler, boolean isFinish, boolean isShow) {
		DataSyncUtil.context = context;
		isfinish = isFinish;
		isshow = isShow;
		publicValues = pb;
		dataSyncDialog = null;
		DataSyncUtil.handler = handler;

		// Read once per sync; a nonzero id narrows the customer tables to that one customer.
		ctmId = SaveCtmData.getCtmId(context);
		dataSyncDialog = new ProgressDialog(DataSyncUtil.context, 5);
		if (isshow) {
			dataSyncDialog.setMessage("参数改变需数据同步，请稍等...");
		}
		dataSyncDialog.setProgress(0);
		dataSyncDialog.setTitle("正在下载" + declare.DOWNFILENAMES1[0] + "...");
		dataSyncDialog.setMax(declare.DOWNFILENAMES.length + 1);
		// Theme 5 and style 1 are the ProgressDialog constants for the device-default light theme
		// and the horizontal bar.
		dataSyncDialog.setProgressStyle(1);
		dataSyncDialog.show();
		// Not cancelable, so only the runnable can close it: on failure or in the final step.
		dataSyncDialog.setCancelable(false);
		dataSyncHandler.post(dataSyncRunnable1);
	}

	/**
	 * Replaces only the last match: the lookahead rejects any match that has another match after
	 * it, and (?s) lets the dot cross newlines. For example, replaceLast("a,b,a", "a", "x") gives
	 * "a,b,x". regex is a pattern, so special characters in it act as regex syntax.
	 */
	public static String replaceLast(String text, String regex, String replacement) {
		return text.replaceFirst("(?s)" + regex + "(?!.*?" + regex + ")", replacement);
	}

	/**
	 * Zero means all customers.
	 */
	private static int ctmId = 0;

	/**
	 * A single shared instance, so step and downsucessedBoolean persist across runs and across
	 * syncs. They are reset only on failure or in the final step.
	 */
	static Runnable dataSyncRunnable1 = new Runnable() {
		int step = 0;
		Boolean downsucessedBoolean = true;

		@Override
		public void run() {
			// Runs once per sync, before the first table is fetched.
			if (this.step == 0) {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				pubUtils.isHaveVdrInfo(DataSyncUtil.context, DataSyncUtil.publicValues, db);
				DatabaseManager.getInstance().closeDatabase();
			}
			// Only indexes 0 to length-2 are downloaded; the last index serves as the settings
			// step.
			if (this.step < declare.DOWNFILENAMES.length - 1) {
				String tablenameString = declare.DOWNFILENAMES[this.step];
				String fieldnames = "";
				// WARESTOCKNUM is not a local table and its query has fixed columns, so fieldnames
				// stays empty.
				if (!tablenameString.toUpperCase(Locale.US).equals("WARESTOCKNUM")) {
					fieldnames = pubUtils.sltGetFieldNames(context, tablenameString);
				}
				// Set when a page brings fewer than 1000 rows, so the page loop ends after storing
				// that page.
				Boolean isforreturn = false;
				// Page m selects rownum in (m*1000, (m+1)*1000]; for example, m=2 gives rows 2001
				// to 3000. At most 1000 pages are fetched, so the loop stops after one million
				// rows even if the last page was full.
				for (int m = 0; m < 1000; m++) {
					String jsonString = "";
					if (tablenameString.toUpperCase(Locale.US).equals("WARESTOCKNUM")) {
						// Sums stock per ware at the local store and drops zero totals. It orders
						// by wareid so the rownum windows follow a fixed order.
						jsonString = httpConn.getHttpString("getTableContexts", "select wareid,stocknum from\n" + "(select wareid,stocknum,rownum as rn from\n" + "(select wareid,sum(stock_num) as stocknum from warebatchtime\n" + "where storehouseid=" + DataSyncUtil.publicValues.getLocalStoreID() + "\n" + "group by wareid\n" + "having nvl(sum(stock_num),0)<>0\n" + "order by wareid))\n" + "where rn>" + (m * 1000) + " and rn<=" + ((m + 1) * 1000),
								DataSyncUtil.publicValues.getSrvUrl());
					} else {
						String sql = "";
						switch (tablenameString.toUpperCase(Locale.US)) {
							case "WAREPRICESYSTEM":
							case "CUSTOMER_PRICE":
							case "CUSTOMER_WARE":
							case "CUSTOMER_WARE_TRACE":
							case "CUSTOMTYPES":
								// The outer select keeps the plain column names, while this inner
								// copy may rewrite columns under the same alias.
								String fieldnames2 = fieldnames;
								if (tablenameString.toUpperCase(Locale.US).equals("CUSTOMER_WARE")) {
									// String.replace changes every occurrence in the list. This
									// turns both dates into text: the start gets the start of its
									// day and the end gets a late time of day.
									fieldnames2 = fieldnames2.replace("so_startdate", "to_char(so_startdate,'yyyy-mm-dd')||' 00:00:00' as so_startdate");
									fieldnames2 = fieldnames2.replace("so_enddate", "to_char(so_enddate,'yyyy-mm-dd')||' 23:59:99' as so_enddate");
								}
								switch (tablenameString.toUpperCase(Locale.US)) {
									case "CUSTOMER_PRICE":
									case "CUSTOMER_WARE":
									case "CUSTOMER_WARE_TRACE":
										// With ctmId 0 all customers' rows are fetched; otherwise
										// only that customer's rows.
										if (ctmId == 0) {
											sql = "select " + fieldnames + " from (select " + fieldnames2 + ",rownum as rn FROM " + tablenameString + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
										} else {
											sql = "select " + fieldnames + " from (select " + fieldnames2 + ",rownum as rn FROM " + tablenameString + " where customerid = " + ctmId + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
										}
										break;
									case "WAREPRICESYSTEM":
										sql = "select " + fieldnames + " from (select " + fieldnames2 + ",rownum as rn FROM " + tablenameString + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
										break;
									default:
										sql = "select " + fieldnames + " from (select " + fieldnames2 + ",rownum as rn FROM " + tablenameString + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
										break;
								}
								break;
							case "CTM_PREPAYMENT_REMAINDER":
								if (ctmId == 0) {
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " ORDER BY customerid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								} else {
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where customerid = " + ctmId + " ORDER BY customerid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								}
								break;
							case "VEHICLELINE":
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where Code<>'X' and UseState<>'02' ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "CTM_WARESTOCK":
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + "  ORDER BY id) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "PRICESYSTEM":
								// The outer select returns four fixed columns, while the inner one
								// uses the local column list; id 4 is excluded.
								sql = "select  ID,CODE,NAME,PARENTID  from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where Code<>'X' and UseState<>'02' and id <> 4 ORDER BY ID) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "STOREHOUSEINFO":
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where Code<>'X' and UseState<>'02'  ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "CUSTOMER_COSTS":
								if (ctmId == 0) {
									// Characters 3 to 10 of billno are compared as a yyyymmdd
									// date, so only bills from the last six months are fetched.
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where substr(billno,3,8) between to_char(add_months(sysdate,-6),'yyyymmdd') and to_char(sysdate,'yyyymmdd') order by billno) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								} else {
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where customerid = " + ctmId + " and substr(billno,3,8) between to_char(add_months(sysdate,-6),'yyyymmdd') and to_char(sysdate,'yyyymmdd') order by billno) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								}
								break;
							case "CUSTOMER_ALLBILL":
								if (ctmId == 0) {
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where usestate<>'06'  ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								} else {
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where usestate<>'06' and customerid = " + ctmId + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								}
								break;
							case "WAREPRESENT_DPDGRADE":
								// The inner select turns the start and end dates into text with
								// the time of day.
								sql = "select " + fieldnames + " from (select BILLID,BILLNO," + "to_char(STARTDATE,'YYYY-MM-DD HH24:MI:SS') as STARTDATE," + "to_char(ENDDATE,'YYYY-MM-DD HH24:MI:SS') as ENDDATE," + "CUSTOMERID,CTM_SHOPCODE,PRESENTTYPE,PAIDCOST_MODE,REFERENCETYPE,SWAREIDS,MAXNUM_WAREIDS,rownum as rn FROM " + tablenameString + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "AREAINFO":
								sql = "select  ID,CODE,NAME,PARENTID  from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where Code<>'X' and UseState<>'02' ORDER BY ID) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "VDR_CTM_INFO":
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where usestate<>'02' and isdowntopos = '0' and isvdr_ctm = '1'  ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "VDRCTM_LENDBACK_NUM_V_SUM":
								// This query has no rownum window, so each page requests the whole
								// view.
								sql = "select " + fieldnames + " from " + tablenameString;
								break;
							case "WAREINFO":
								// Adds each ware's earliest production date among batches in stock
								// at the local store. The (+) outer join keeps wares that have no
								// such batch, and wares whose usestate is '02' are dropped.
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM (select wareinfo.*,wbt.productdate as productdate " + "from wareinfo," + "(select wareid,min(to_char(productdate,'yyyy-mm-dd')) as productdate from warebatchtime " + " where LENGTH(TO_CHAR(productdate,'YYYY-MM-DD'))>0 " + "and stock_num >0 " + "and storehouseid = " + DataSyncUtil.publicValues.getLocalStoreID()
										+ " group by wareid) wbt " + " where wareinfo.id=wbt.WAREID(+)) where usestate<>'02'  ORDER BY code) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "WAREBATCHTIME":
								// Stock totals for the local store only, grouped per ware, bill
								// and production date, with no row window.
								sql = "select wareid,productdate,billno,sum(stock_num) stock_num from warebatchtime where storehouseid = " + DataSyncUtil.publicValues.getLocalStoreID() + " group by wareid,billno,productdate";
								break;
							case "POSUSERS":
							case "WARE_COMBINATIONSPLIT":
							case "NORMALPARASETUP":
							case "WARE_MULTIPST":
							case "BILL_PRESENT_D":
							case "ENTERPRISEINFO":
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
							case "CUSTOMER_VEHICLELINE":
								// The vehicle lines come from the latest POSUSERS download below,
								// so this filter sees fresh values only when POSUSERS comes
								// earlier in the list. If the lines are empty or check 904 passes,
								// all rows are fetched. Otherwise only rows whose line lies in the
								// connect-by subtree under the user's lines are fetched.
								if (DataSyncUtil.publicValues.getVehicleLines().equals("")) {
									sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " ORDER BY rowid) where  rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								} else {
									if (pubUtils.isGetData(context, DataSyncUtil.publicValues, 904)) {
										sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " ORDER BY rowid) where  rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
									} else {
										sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where vehicleline = any (select id from vehicleline start with id in( " + DataSyncUtil.publicValues.getVehicleLines() + " )connect by prior id = parentid )" + " ORDER BY rowid) where  rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);

									}

								}
								break;
							default:
								// Other tables drop rows whose usestate is '02'.
								sql = "select " + fieldnames + " from (select " + fieldnames + ",rownum as rn FROM " + tablenameString + " where usestate<>'02'  ORDER BY rowid) where rn>" + (m * 1000) + " AND rn<=" + ((m + 1) * 1000);
								break;
						}
						// Only for ware_multipst: the replacement text turns both date columns
						// into text and adds one day to so_enddate.
						if (tablenameString.toLowerCase().equals("ware_multipst")) {
							sql = downloadData.replaceLast(sql, "so_startdate", "to_char(so_startdate,'yyyy-mm-dd hh24:mi:ss') as so_startdate");
							sql = downloadData.replaceLast(sql, "so_enddate", "to_char(so_enddate + 1 ,'yyyy-mm-dd hh24:mi:ss') as so_enddate");
							Log.d("download", sql);
						}
						jsonString = httpConn.getHttpString("getTableContexts", sql, DataSyncUtil.publicValues.getSrvUrl());
					}
					// A connection or result error stops this table before the database is opened;
					// the toast shows the step index and the table name.
					if (jsonString.equals("ERR_CONN") || jsonString.equals("ERR_GETRST")) {
						this.downsucessedBoolean = false;
						dataSyncDialog.cancel();
						Toast.makeText(context, "数据下载失败(" + this.step + ")，表名(" + tablenameString + ")", Toast.LENGTH_SHORT).show();
						break;
					}
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					// The clearing below shares this transaction with the inserts, so a failure on
					// the first page rolls back the delete as well. Pages committed before a
					// failure on a later page stay.
					db.beginTransaction();
					// Only the first page clears old data; later pages append to it.
					if (m == 0) {
						if (tablenameString.toUpperCase(Locale.US).equals("WARESTOCKNUM")) {
							ContentValues cv = new ContentValues();
							cv.put("stocknum", 0);
							// Every ware's stock is set to zero first, so wares missing from the
							// result end at zero.
							db.update("wareinfo", cv, null, null);
						} else {
							// With a selected customer, only that customer's rows are deleted,
							// matching the filtered queries; other tables are emptied.
							if ((DataSyncUtil.ctmId != 0) && (tablenameString.toUpperCase(Locale.US).equals("CUSTOMER_PRICE") || tablenameString.toUpperCase(Locale.US).equals("CUSTOMER_WARE_TRACE") ||
									tablenameString.toUpperCase(Locale.US).equals("CUSTOMER_WARE") || tablenameString.toUpperCase(Locale.US).equals("CTM_PREPAYMENT_REMAINDER") ||
									tablenameString.toUpperCase(Locale.US).equals("CUSTOMER_COSTS") || tablenameString.toUpperCase(Locale.US).equals("CUSTOMER_ALLBILL"))) {
								db.delete(tablenameString, "customerid = " + ctmId, null);
							} else {
								db.delete(tablenameString, null, null);
							}
						}
					}
					try {
						JSONObject object = new JSONObject(jsonString);
						JSONArray array = object.getJSONArray("ds");
						int datacount = array.length();
						// A short page is the last one: 2345 rows give pages of 1000, 1000 and
						// 345, and the third ends the loop. Exactly 1000 rows give a full page and
						// then an empty one, which ends it.
						if (datacount < 1000) {
							isforreturn = true;
						}
						String[] fileds;
						// JSON keys are upper case, so each local column is looked up in upper
						// case; the first column serves as nullColumnHack.
						fileds = fieldnames.split("\\,");
						String nullColumnHack = fileds[0];
						for (int j = 0; j < datacount; j++) {
							ContentValues cv;
							switch (tablenameString.toUpperCase(Locale.US)) {
								case "CTM_WARESTOCK":
									cv = new ContentValues();
									for (String filed : fileds) {
										cv.put(filed, array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)));
										cv.put("stocknum", array.optJSONObject(j).optString("STOCKNUM"));
									}
									db.insert(tablenameString, nullColumnHack, cv);
									break;
								case "VDR_CTM_INFO":
									cv = new ContentValues();
									for (String filed : fileds) {
										if (filed.toLowerCase(Locale.US).equals("lastvisitdate")) {
											// lastvisitdate passes through pubUtils.getDateString
											// before it is stored.
											cv.put(filed, pubUtils.getDateString(array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)), null));
										} else {
											cv.put(filed, array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)));
										}
									}
									db.insert(tablenameString, nullColumnHack, cv);
									break;
								case "WAREBATCHTIME":
									cv = new ContentValues();
									for (String filed : fileds) {
										if (filed.toLowerCase(Locale.US).equals("productdate")) {
											// productdate passes through pubUtils.getDateDString
											// before it is stored.
											cv.put(filed, pubUtils.getDateDString(array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)), null));
										} else {
											cv.put(filed, array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)));
										}
									}
									db.insert(tablenameString, nullColumnHack, cv);
									break;
								case "WARESTOCKNUM":
									cv = new ContentValues();
									cv.put("stocknum", array.optJSONObject(j).optString("STOCKNUM"));
									// Updates existing wareinfo rows by id; a ware with no local
									// row matches nothing and is skipped.
									db.update("wareinfo", cv, "id=?", new String[]{array.optJSONObject(j).optString("WAREID")});
									break;
								case "WARE_MULTIPST":
									cv = new ContentValues();
									for (String filed : fileds) {
										cv.put(filed, array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)));
									}
									db.insert(tablenameString, nullColumnHack, cv);
									break;
								default:
									cv = new ContentValues();
									for (String filed : fileds) {
										if (tablenameString.toUpperCase(Locale.US).equals("WAREINFO") && (filed.toLowerCase(Locale.US).equals("smallpurchase") || filed.toLowerCase(Locale.US).equals("fstpurchase"))) {
											// For WAREINFO, smallpurchase and fstpurchase are
											// stored as 0 instead of the server values.
											cv.put(filed, 0);
										} else {
											cv.put(filed, array.optJSONObject(j).optString(filed.toUpperCase(Locale.US)));
										}
									}
									db.insert(tablenameString, nullColumnHack, cv);
									break;
							}
						}
						// Success is marked before the vehicle-line query, so an error in that
						// query still commits the page while the catch flags the table as failed.
						db.setTransactionSuccessful();
						if (tablenameString.toUpperCase(Locale.US).equals("POSUSERS")) { // 获取经营线
							// Reads the operator's lines from the rows just inserted and joins
							// them with commas, for example "3,7".
							Cursor cursor = db.rawQuery("select vehiclelines from posusers where userid = (select id from PeopleInfo where code = ?)", new String[]{DataSyncUtil.publicValues.getOperatorCode()});
							StringBuffer vehiclelines = new StringBuffer("");
							while (cursor.moveToNext()) {
								if (cursor.isFirst()) {
									vehiclelines.append(cursor.getString(0));
								} else {
									vehiclelines.append(",");
									vehiclelines.append(cursor.getString(0));
								}
							}
							cursor.close();
							DataSyncUtil.publicValues.setVehicleLines(vehiclelines.toString());
						}
					} catch (Exception e) {
						// 获取出错的调用程序
						StringWriter sw = new StringWriter();
						// The stack trace, followed by each cause, goes to a timestamped text file
						// at the root of external storage.
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						Throwable ex = e.getCause();
						while (ex != null) {
							ex.printStackTrace(pw);
							ex = ex.getCause();
						}
						String strTrace = sw.toString();
						pw.close();
						FileOutputStream fos = null;
						try {
							long timestamp = System.currentTimeMillis();
							String fileName = Environment.getExternalStorageDirectory() + "/downfiles-" + timestamp;
							fileName += ".txt";
							fos = new FileOutputStream(fileName);
							fos.write(strTrace.getBytes());
							fos.flush();
							fos.close();
						} catch (Exception e1) {
							Log.e("download", "write trace file failed", e1);
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e2) {
									Log.e("download", "close trace file failed", e2);
								}
							}
						}
						e.printStackTrace();
						Toast.makeText(context, "表(" + tablenameString + ")同步失败！", Toast.LENGTH_SHORT).show();
						this.downsucessedBoolean = false;
						dataSyncDialog.cancel();
					} finally {
						// Runs on every path, so the transaction always ends and the database
						// opened for this page is released.
						db.endTransaction();
						DatabaseManager.getInstance().closeDatabase();
					}
					// Stops paging after the last page or after a failure.
					if (isforreturn || !this.downsucessedBoolean) {
						break;
					}
				}
				// On success, advance the step and post the next run after 100 ms on the caller's
				// handler. DOWNFILENAMES1 must have an entry at the new step.
				if (downsucessedBoolean) {
					this.step += 1;
					dataSyncDialog.setProgress(step);
					dataSyncDialog.setTitle("正在下载" + declare.DOWNFILENAMES1[step].toLowerCase() + "...");
					handler.postDelayed(DataSyncUtil.dataSyncRunnable1, 100);
				} else {
					// Nothing is posted here, so the chain stops; the reset lets the next dataSync
					// start again from the first table.
					this.step = 0;
					downsucessedBoolean = true;
				}
			} else if (this.step == declare.DOWNFILENAMES.length - 1) {
				DataSyncUtil.publicValues.setIsModiPrice(pubUtils.isGetData(context, DataSyncUtil.publicValues, 890));

				String paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='612'", null);
				// For these codes, "0" means on and any other value, including empty, means off.
				DataSyncUtil.publicValues.setIsSeeStock(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='614'", null);
				DataSyncUtil.publicValues.setIsSeeSelfStock(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='158'", null);
				DataSyncUtil.publicValues.setRepeatAddWare(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='161'", null);
				DataSyncUtil.publicValues.setIsPrintGiftMoney(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='154'", null);
				DataSyncUtil.publicValues.setIsPrintCollect(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='150'", null);
				DataSyncUtil.publicValues.setIsGetServerDate(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='162'", null);
				DataSyncUtil.publicValues.setSaleRtnStoreIsRtn(paravalue.equals("0") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='164'", null);
				// Here an empty value also counts as on.
				DataSyncUtil.publicValues.setIsSaleOrder(paravalue.equals("0") || paravalue.equals("") ? true : false);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='XXA'", null);
				DataSyncUtil.publicValues.setProgVer(paravalue);

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='031'", null);
				DataSyncUtil.publicValues.setAppendCtmPriceSys(pubUtils.getInt(paravalue));

				paravalue = pubUtils.sltGetFieldAsString(context, "normalparasetup", "paravalue", "code ='131'", null);
				// Maps "1" to "3", "0" to "2" and any other value to "1".
				switch (paravalue) {
					case "1":
						DataSyncUtil.publicValues.setShowStyle("3");
						break;
					case "0":
						DataSyncUtil.publicValues.setShowStyle("2");
						break;
					default:
						DataSyncUtil.publicValues.setShowStyle("1");
						break;
				}

				// Negated: passing check 905 turns gift adding off.
				DataSyncUtil.publicValues.setIsAddGift(!pubUtils.isGetData(context, DataSyncUtil.publicValues, 905));
				DataSyncUtil.publicValues.setIsAddRtnProduct(pubUtils.isGetData(context, DataSyncUtil.publicValues, 907));

				// A failure here only shows a toast; the sync continues.
				if (!pubUtils.downSaleOrders(DataSyncUtil.context, DataSyncUtil.publicValues)) {
					ToastUtil.showShort(context, "获取配送订单失败");
				}
				this.step += 1;
				dataSyncDialog.setProgress(step);
				dataSyncDialog.setTitle("正在更新库存...");
				handler.postDelayed(DataSyncUtil.dataSyncRunnable1, 100);

				// Called after the next step has already been queued.
				httpConn.getSySTime(DataSyncUtil.publicValues);
			} else if (this.step == declare.DOWNFILENAMES.length) {
				// Stock update step for the local store.
				pubUtils.updataWareStock(context, true, DataSyncUtil.publicValues.getLocalStoreID());
				this.step += 1;
				dataSyncDialog.setProgress(step);
				dataSyncDialog.setTitle("下载完成");
				handler.postDelayed(DataSyncUtil.dataSyncRunnable1, 100);
			} else {
				// Reset first, so the next sync starts from the first table.
				this.step = 0;
				if (downsucessedBoolean) {
					SharedPreferences config = DataSyncUtil.context.getSharedPreferences("config", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = config.edit();
					// Saves the finish time as lastdowntime in the "config" preferences; commit
					// writes synchronously.
					editor.putString("lastdowntime", pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss").toString().trim());
					editor.commit();
					dataSyncDialog.cancel();
					Toast.makeText(context, "数据下载完成", Toast.LENGTH_SHORT).show();
					if (isfinish) {
						DataSyncUtil.context.finish();
					} else {
						handler.sendEmptyMessage(999);
					}
				}
				// Cleared here so that a new sync starts with the success flag set.
				downsucessedBoolean = true;
			}
		}
	};

	public static void ctmDataSync() {

	}
}
