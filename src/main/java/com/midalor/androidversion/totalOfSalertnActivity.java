/*
 * Sums point-of-sale detail lines over a date range into the temporary table tmp_waretotal, shows
 * them in a list, and can import them into tmp_waremove. On import the caller gets the imported
 * rows back as SaleOrderInfo objects and ware ids. At the end of onCreate both date fields are set
 * to today and possaleTowareTotal runs. That method shows a progress dialog and starts
 * PossaleTowareTotalThread on the pool; the thread clears and refills tmp_waretotal through
 * possaleToWaretotal, then messages handler, which rebinds the list on the main thread. Picking a
 * date (handle) or changing the date mode (choseDateType) repeats this cycle. The import button
 * reads tmp_waretotal on a pool thread and finishes the activity.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements CustomDatePicker.ResultHandler so the date pickers opened from the two date fields
 * report the chosen time through handle.
 */
public class totalOfSalertnActivity extends Activity implements CustomDatePicker.ResultHandler {

	private Button backButton, saveButton;
	protected CustomDatePicker customDatePicker1;
	private TextView titleTextView;
	private EditText startDateEditText, endDateEditText;
	/**
	 * 0 sends the picker result to the start field, 1 to the end field; each field's click
	 * listener sets it before opening its picker.
	 */
	private int dateMark = 0;// 标记时间
	/**
	 * Also decides how possaleToWaretotal compares idate: whole dates in mode 0, "yyyy-MM-dd
	 * HH:mm" strings in mode 1.
	 */
	private int dateType = 0;// 选择模式：0-只选日期；1-加上时间

	/**
	 * Opened in onCreate and released in onDestroy through DatabaseManager; used from the main
	 * thread and from pool threads alike.
	 */
	private SQLiteDatabase db;
	private ListView lvWareInfos;
	/**
	 * Backs the list adapter; handler replaces it after each aggregation and closes the previous
	 * one.
	 */
	private Cursor wareCursor;
	private String tag = "totalOfSalertn";
	private ProgressDialog pd;
	/**
	 * Reset to 0 each time a picker opens; handle reaggregates only while it is 0 and then sets it
	 * to 1, so one picker session triggers at most one reaggregation.
	 */
	private int excuteTimes = 0;
	/**
	 * Replaced in onCreate by the "mark" intent extra, which is null when the extra is absent;
	 * stored in every imported tmp_waremove row.
	 */
	private String mark = "0";
	private CrashApplication publicValues;
	/**
	 * saleOrders and wareIds are filled in step by addWaresToSales, one entry each per imported
	 * row, and both are cleared if the import throws.
	 */
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();

	/**
	 * When true, the imported barcode is picked from wareinfo by pack level instead of copied from
	 * tmp_waretotal.
	 */
	private boolean isFstBar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.billquery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) this.getApplication();
		isFstBar = pubUtils.getPermission(this.getApplicationContext(), "148",
				publicValues);

		this.findViewById(R.id.ll).setVisibility(View.GONE);

		this.mark = this.getIntent().getStringExtra("mark");

		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalOfSalertnActivity.this.finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("销售退货汇总");
		titleTextView.setClickable(true);
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choseDateType();
			}
		});

		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setText("导入");
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreadPoolManager.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Import only happens when tmp_waretotal has rows; otherwise a toast is
						// posted back to the UI thread.
						if (pubUtils.sltGetFieldAsInteger(
								totalOfSalertnActivity.this, "tmp_waretotal",
								"ifnull(count(*),0)", null, null) > 0) {
							// Refuses to import when tmp_waremove already holds rows, so
							// aggregated rows are never added on top of existing ones.
							if (pubUtils.sltGetFieldAsInteger(
									totalOfSalertnActivity.this,
									"tmp_waremove", "ifnull(count(*),0)", null, null) > 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {									
										Toast.makeText(
												totalOfSalertnActivity.this,
												"退货申请已包含商品，不能导入！",
												Toast.LENGTH_SHORT).show();
									}
								});
								
								return;
							}
							
							// All inserts share one transaction. If any step throws, the catch
							// clears the result lists and endTransaction rolls back without
							// setTransactionSuccessful, but the activity still finishes with the
							// now-empty lists.
							db.beginTransaction();
							Cursor cursor=null;
							try {
								cursor = db.query("tmp_waretotal", null, null,
										null, null, null, "_id", null);
								while (cursor.moveToNext()) {
									double fstPackgene=cursor.getDouble(cursor
											.getColumnIndex("fstpackgene"));
									double normalsmlsale=cursor.getDouble(cursor
											.getColumnIndex("normalsmlsale"));								
									// The first-pack price is the unit price when the pack factor
									// is 1 or not positive; otherwise it is unit price times
									// factor, rounded to 2 places. Example: 2.5 with factor 12
									// gives 30.0.
									double fstsale =(fstPackgene <=0 || fstPackgene == 1)? normalsmlsale
											: pubUtils.round(normalsmlsale*fstPackgene,2);
									// Line total is unit price times small-unit count, rounded to
									// 2 places. Example: 2.5 × 7 gives 17.5.
									double totalsale= pubUtils.round(cursor
													.getDouble(cursor
															.getColumnIndex("normalsmlsale"))
													* cursor.getDouble(cursor
															.getColumnIndex("smlnumber")), 2);
									ContentValues values = new ContentValues();
									values.put("out_storeid",
											publicValues.getLocalStoreID());
									values.put("out_storename",
											publicValues.getLocalStoreName());
									values.put("in_storeid",
											publicValues.getStnStoreID1());
									values.put("in_storename",
											publicValues.getStnStoreName1());
									values.put("buyer",
											publicValues.getBuyerID());
									values.put("buyername",
											publicValues.getBuyerName());
									values.put("flowno",
											publicValues.getFlowNo());
									values.put("machineno",
											publicValues.getTerminalNo());
									values.put(
											"wareid",
											cursor.getInt(cursor
													.getColumnIndex("wareid")));
									values.put("warecode", cursor.getString(cursor
											.getColumnIndex("warecode")));
									
								
									// fstnumber holds dot-separated pack counts. A positive first
									// part selects fstibarcode, else a positive second part
									// selects sndibarcode, else sglibarcode. An empty result falls
									// back to ibarcode; for example "2.0.3" uses fstibarcode.
									if(isFstBar){
										int wareid= cursor.getInt(cursor
											.getColumnIndex("wareid"));	
										String warebarcode=pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode","id = "+wareid, null);
										
										String [] fstNumbers=cursor.getString(cursor
												.getColumnIndex("fstnumber")).split("\\.");
										if(pubUtils.getInt(fstNumbers[0])>0){
											String firbarcode=pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode","id = "+ wareid, null);
											values.put("warebarcode",TextUtils.isEmpty(firbarcode)?warebarcode:firbarcode);
										}else if(pubUtils.getInt(fstNumbers[1])>0){
											String secbarcode=pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode","id = "+ wareid, null);
											values.put("warebarcode",TextUtils.isEmpty(secbarcode)?warebarcode:secbarcode);
										}else{
											String lastbarcode=pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode","id = "+ wareid, null);
											values.put("warebarcode",TextUtils.isEmpty(lastbarcode)?warebarcode:lastbarcode);
										}
									}else{
										values.put("warebarcode", cursor.getString(cursor
												.getColumnIndex("warebarcode")));
									}
									
									values.put("warename", cursor.getString(cursor
											.getColumnIndex("warename")));
									values.put("wareunit", cursor.getString(cursor
											.getColumnIndex("wareunit")));
									values.put("warespec", cursor.getString(cursor
											.getColumnIndex("warespec")));
									values.put("fstpackgene", cursor.getDouble(cursor
											.getColumnIndex("fstpackgene")));
									values.put("sndpackgene", cursor.getDouble(cursor
											.getColumnIndex("sndpackgene")));
						
									values.put("fstsale", fstsale);								
									values.put("smlsale", normalsmlsale);
									
									values.put("fstnumber", cursor.getString(cursor
											.getColumnIndex("fstnumber")));
								
									// 计量单位数量
									values.put("smlnumber", cursor.getDouble(cursor
											.getColumnIndex("smlnumber")));
									values.put("totalsale", totalsale);
									// 大包装数：
									values.put("descnum", cursor.getString(cursor
											.getColumnIndex("descnum")));
									values.put("fstunit", cursor.getString(cursor
											.getColumnIndex("fstunit")));
									values.put("sndunit", cursor.getString(cursor
											.getColumnIndex("sndunit")));
									values.put("mark", mark);
									values.put("productdate", cursor.getString(cursor
											.getColumnIndex("productdate")));
										values.put("memo", "");
									// smlbatchprice is added after the insert, so it reaches only
									// the SaleOrderInfo built from these values, not the
									// tmp_waremove row.
									db.insert("tmp_waremove", null, values);
									values.put("smlbatchprice", normalsmlsale);
									addWaresToSales(values);
								}
								db.setTransactionSuccessful();
							}catch(Exception ex){
								saleOrders.clear();
								wareIds.clear();
							}finally {
								db.endTransaction();
								if(cursor !=null){
									cursor.close();
								}
							}
							// The result intent carries rtnvalue 1 with the ids and orders, and is
							// returned with RESULT_CANCELED; finish is called from the pool
							// thread.
							Intent intent = new Intent();
							intent.putExtra("rtnvalue", 1);
							intent.putStringArrayListExtra("ids", wareIds);

							intent.putParcelableArrayListExtra("saleorders",
									saleOrders);
							totalOfSalertnActivity.this
									.setResult(Activity.RESULT_CANCELED, intent);
							totalOfSalertnActivity.this.finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Toast.makeText(
											totalOfSalertnActivity.this,
											"无可导入商品", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		});

		// Opened before possaleTowareTotal is called at the end of onCreate, because that
		// background work queries db.
		db = DatabaseManager.getInstance().openDatabase();
		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		lvWareInfos = (ListView) findViewById(R.id.lv_Bills);

		// 初始化时间的开始时间与结束时间
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int dayofmonth = now.get(Calendar.DAY_OF_MONTH);

		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		startDateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateMark = 0;
				// The picker allows times from 2000-01-01 00:00 up to now and opens on the field's
				// current text; the format string must be yyyy-MM-dd HH:mm.
				customDatePicker1 = new CustomDatePicker(
						totalOfSalertnActivity.this,
						totalOfSalertnActivity.this, "2000-01-01 00:00",
						pubUtils.getCurrTime("yyyy-MM-dd HH:mm")); // 初始化日期格式请用：yyyy-MM-dd
																	// HH:mm，否则不能正常运行
				if (dateType == 0) {
					customDatePicker1.showSpecificTime(false); // 不显示时和分
				} else {
					customDatePicker1.showSpecificTime(true); // 显示时和分
				}
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1
						.show(startDateEditText.getText().toString());
				excuteTimes = 0;
			}
		});
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		endDateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes the picker result in handle to the end field.
				dateMark = 1;
				customDatePicker1 = new CustomDatePicker(
						totalOfSalertnActivity.this,
						totalOfSalertnActivity.this, "2000-01-01 00:00",
						pubUtils.getCurrTime("yyyy-MM-dd HH:mm")); // 初始化日期格式请用：yyyy-MM-dd
																	// HH:mm，否则不能正常运行
				if (dateType == 0) {
					customDatePicker1.showSpecificTime(false); // 不显示时和分
				} else {
					customDatePicker1.showSpecificTime(true); // 显示时和分
				}
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1.show(endDateEditText.getText().toString());
				excuteTimes = 0;
			}
		});

		// Both fields start at today, so the first aggregation covers only the current day.
		startDateEditText.setText(pubUtils.getDateString(year, month,
				dayofmonth));
		endDateEditText.setText(pubUtils.getDateString(year, month, dayofmonth));
		possaleTowareTotal();
	}

	// 是否带时间段选择
	private void choseDateType() {
		// Pre-checks the item that matches the current mode.
		final boolean[] chooseDateType = { dateType == 0 ? true : false,
				dateType == 1 ? true : false };
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择:")
				.setMultiChoiceItems(new String[] { "只显示日期", "显示时间" },
						chooseDateType, new DialogInterface.OnMultiChoiceClickListener() {
							@SuppressLint("SetTextI18n")
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								switch (which) {
								case 0:
									// Leaving time mode keeps only the text before the first
									// space, turning each field back into a plain date.
									if (dateType != 0) {
										dateType = 0;
										// 截取日期与时间的分割部分
										startDateEditText
												.setText(startDateEditText
														.getText().toString()
														.split(" ")[0]);
										endDateEditText.setText(endDateEditText
												.getText().toString()
												.split(" ")[0]);
									}
									dialog.cancel();
									possaleTowareTotal();
									break;
								case 1:
									// Entering time mode widens the range from 00:00 on the start
									// day to the current clock time on the end day. In both
									// branches the dialog closes and data is reaggregated even if
									// the mode did not change.
									if (dateType == 0) {
										dateType = 1;
										// 给日期配置默认的开始与结束时间
										startDateEditText
												.setText(startDateEditText
														.getText().toString()
														+ " 00:00");
										endDateEditText.setText(endDateEditText
												.getText().toString()
												+ " "
												+ pubUtils.getCurrTime("HH:mm"));
									}
									dialog.cancel();
									possaleTowareTotal();
									break;
								}
							}
						}).create().show();
	}

	/**
	 * Builds one SaleOrderInfo from an imported row, with bill type "6", zero or empty customer,
	 * cost and color, and gift "0.0.0". packageNum and descNum both take descnum; storeNum and
	 * smlNumber both take smlnumber. Store id and name come from the application's first station
	 * store.
	 */
	protected void addWaresToSales(ContentValues values) {
		SaleOrderInfo info = new SaleOrderInfo();
		info.setBillType("6");
		info.setWareName(values.getAsString("warename"));
		info.setWareId(values.getAsString("wareid"));
		info.setWareCode(values.getAsString("warecode"));
		info.setWareBarCode(values.getAsString("warebarcode"));
		info.setWareSpec(values.getAsString("warespec"));
		info.setPackageNum(values.getAsString("descnum"));
		info.setStoreNum(values.getAsString("smlnumber"));
		info.setFstSale(values.getAsString("fstsale"));
		info.setFstPackgene(values.getAsString("fstpackgene"));
		info.setSndPackgene(values.getAsString("sndpackgene"));
		info.setSmlSale(values.getAsString("smlsale"));
		info.setCustomerId("0");
		info.setCustomerName("");
		info.setWareUnit(values.getAsString("wareunit"));
		info.setFstUnit(values.getAsString("fstunit"));
		info.setSndUnit(values.getAsString("sndunit"));
		info.setNormalSmalSale(values.getAsString("smlbatchprice"));
		info.setFstNumber(values.getAsString("fstnumber"));
		info.setTotalSale(values.getAsString("totalsale"));
		info.setDescNum(values.getAsString("descnum"));
		info.setSmlNumber(values.getAsString("smlnumber"));
		info.setGiftNum("0.0.0");
		info.setStoreHouseId(publicValues.getStnStoreID1() + "");
		info.setStoreName(publicValues.getStnStoreName1());
		info.setProductdate(values.getAsString("productdate"));
		info.setCostId("0");
		info.setCostName("");
		info.setColorCode("0");
		info.setColorName("");
		info.setMemo("");
		saleOrders.add(info);
		wareIds.add(values.getAsString("wareid"));
	}

	@Override
	protected void onDestroy() {
		if ((wareCursor != null) && (!wareCursor.isClosed()))
			wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}

	/**
	 * Sums smlnumber from tabled for master rows of tablem that are in range, have billstate other
	 * than '02' and master billtype 0, keeping only detail billtypes 1, 12, 13, 551, 553 and 661.
	 * Grouping by productdate and wareid yields one row per ware and production date. Each row is
	 * recomputed and inserted into tmp_waretotal.
	 */
	private void possaleToWaretotal(String startDate, String endDate,
			int billtype, String tablem, String tabled) {
		Cursor cs = db.rawQuery(
				"select wareid,warecode,warename,fstunit,sndunit,wareunit,warespec,warebarcode,fstpackgene,sndpackgene,smlsale,sum(smlnumber),productdate from '"
						+ tabled
						+ "' where id in (select _id from '"
						+ tablem
						+ (this.dateType == 0 ? "' where substr(idate,1,10)>= ?"
								: "' where idate >= ?")
						+ (this.dateType == 0 ? " and substr(idate,1,10)<= ?"
								: " and idate <= ?")
						+ " and billstate<>'02'" + " and billtype = " + 0
						+ ") and billtype in(" + 1 + "," + 12 + "," + 13 + ","
						+ 551 + "," + 553 + "," + 661
						+ ") group by productdate,wareid order by wareid",
				new String[] { startDate, endDate });
		while (cs.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("wareid", cs.getInt(0));
			cv.put("warecode", TextUtils.isEmpty(cs.getString(1)) ? "" : cs
					.getString(1));
			cv.put("warename", cs.getString(2));
			cv.put("fstunit", cs.getString(3));
			cv.put("sndunit", cs.getString(4));
			cv.put("wareunit", cs.getString(5));
			cv.put("warespec", cs.getString(6));
			cv.put("warebarcode", cs.getString(7));
			cv.put("fstpackgene", cs.getDouble(8));
			cv.put("sndpackgene", cs.getDouble(9));

			double fstpackgene = cs.getDouble(8), sndpackgene = cs.getDouble(9), smlsale = cs
					.getDouble(10), smlnumber = cs.getDouble(11);
			String fstunit = cs.getString(3), sndunit = cs.getString(4), wareunit = cs
					.getString(5);
			// SmlToFst splits the summed small-unit count into pack levels using both pack
			// factors, and FstNumChanToDescNum renders that split with the unit names for display.
			String fstnumber = pubUtils.SmlToFst(smlnumber, fstpackgene,
					sndpackgene);
			String rtnnum = pubUtils.FstNumChanToDescNum(fstnumber, fstunit,
					sndunit, wareunit);// 重新计算大中小包装
			// Same rounding as at import time, for example 7 × 2.5 = 17.5.
			double totalsale = pubUtils.round((smlnumber * smlsale), 2);
			// Stored as normalsmlsale because the list and the import read that column name.
			cv.put("normalsmlsale", cs.getDouble(cs.getColumnIndex("smlsale")));// 基本单价
			cv.put("smlnumber", cs.getDouble(11));
			cv.put("productdate", cs.getString(12));
			cv.put("descnum", rtnnum);
			cv.put("fstnumber", fstnumber);// 重新计算后的数量
			cv.put("totalsale", totalsale);// 重新计算后的金额
			this.db.insert("tmp_waretotal", null, cv);
		}
		cs.close();
	}

	private void possaleTowareTotal() {
		// The dialog is shown on the main thread before the work is queued; handler dismisses it
		// when the worker reports completion.
		pd = new ProgressDialog(this);
		pd.setTitle("汇总数据");
		pd.setMessage("正在汇总数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new PossaleTowareTotalThread());
	}

	class PossaleTowareTotalThread implements Runnable {
		@Override
		public void run() {
			Message m = handler.obtainMessage();
			// Clears and refills tmp_waretotal on a pool thread without a transaction. It reads
			// the date fields' text from that thread.
			db.delete("tmp_waretotal", null, null);
			totalOfSalertnActivity.this.possaleToWaretotal(startDateEditText
					.getText().toString(), endDateEditText.getText().toString(),
					1, "bill_possale_m", "bill_possale_d");
			// what 0 is the only message code handler acts on.
			m.what = 0;
			handler.sendMessage(m);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pd.cancel();
				// The new cursor is bound to a fresh adapter before the old one is closed, so the
				// list is never left on a closed cursor.
				Cursor oldCursor = wareCursor;
				wareCursor = db.query("tmp_waretotal", null, null, null, null,
						null, null, null);
				lvWareInfos
						.setAdapter(new SimpleCursorAdapter(
								totalOfSalertnActivity.this,
								R.layout.listview_framesale,
								wareCursor,
								new String[] { "warename", "warespec",
										"productdate", "normalsmlsale",
										"descnum", "totalsale" },
								new int[] { R.id.tvWareName, R.id.tvWareSpec,
										R.id.tvWareMemo, R.id.tvWarePrice,
										R.id.tvWareNumber, R.id.tvWareTotalMoney },
								0));
				if (oldCursor != null && !oldCursor.isClosed())
					oldCursor.close();
			}
		}
	};

	@Override
	public void handle(String time) {
		if (dateMark == 0) {// 开始时间
			if (dateType == 0) {
				startDateEditText.setText(time.split(" ")[0]);
			} else {
				startDateEditText.setText(time);
			}
		} else {// 结束时间
			if (dateType == 0) {
				endDateEditText.setText(time.split(" ")[0]);
			} else {
				endDateEditText.setText(time);
			}
		}
		// Reaggregates once per picker opening, using the updated field text.
		if (excuteTimes == 0) {
			possaleTowareTotal();
			excuteTimes += 1;
		}
	}
}
