/*
 * Builds a per-item total of retail sale bill lines within a chosen date range, shows it in a
 * list, and lets the user import it as sale orders for the calling screen. Each summary run shows
 * a progress dialog and clears tmp_waretotal on a pool thread. It then merges matching
 * bill_possale_d rows into that table by ware id and messages the main-thread handler, which
 * requeries the table into the list. Tapping the title switches between date-only and
 * date-and-time ranges, and the date fields open a picker whose callback reruns the summary. The
 * right header button copies every tmp_waretotal row into tmp_waremove, turns each into a
 * SaleOrderInfo, and returns them through setResult before finishing.
 */
package com.midalor.androidversion;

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

public class TotalOfSaleActivity extends Activity  implements CustomDatePicker.ResultHandler {	
	/**
	 * Recreated on every tap of a date field; the picker reports its choice back through handle().
	 */
	protected CustomDatePicker customDatePicker1;
	private Button backButton ,saveButton;
	/**
	 * Opened through DatabaseManager in onCreate and released in onDestroy; used by both the UI
	 * thread and the summary worker.
	 */
	private SQLiteDatabase db;
	private ListView lvWareInfos;
	private EditText startDateEditText,endDateEditText;
	private CrashApplication publicValues; 
	private TextView titleTextView;
	/**
	 * Cursor behind the list adapter; it is replaced after each summary and closed when replaced
	 * or when the activity is destroyed.
	 */
	private Cursor wareCursor;
	/**
	 * 0 while the start-date picker is open, 1 for the end date; handle() writes the picked text
	 * into the field it names.
	 */
	private int dateMark = 0;
	/**
	 * 0 means ranges are plain dates and the query compares only the first 10 characters of idate;
	 * 1 means date plus HH:mm compared against the whole idate.
	 */
	private int dateType = 0;
	private String tag = "totalOfSalertn";
	/**
	 * Reset to 0 each time a picker opens, so handle() reruns the summary at most once per
	 * opening.
	 */
	private int excuteTimes = 0;
	/**
	 * Filled together by addWaresToSales during import, one entry per ware in the same order, and
	 * returned in the result intent.
	 */
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();
	/**
	 * Taken from the launching intent; the ids fall back to application values, but the names stay
	 * null when their extras are absent. Every imported row gets all four.
	 */
	private int inStorehouseID,outStorehouseID;
	private String inStoreName = "";
	private String outStoreName = "";
	private String mark = "0";
	/**
	 * Outcome of the permission check in onCreate; when true, import picks each ware's barcode by
	 * package level instead of copying the summary's barcode.
	 */
	private boolean isFstBar = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout is
		// set only after it.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.billquery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication)getApplication();
		
		isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);
		findViewById(R.id.ll).setVisibility(View.GONE);
		backButton = (Button)findViewById(R.id.header_left_tv);

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView)findViewById(R.id.header_text);
		Intent intent = getIntent();
		// Missing extras fall back to the application's local store id for the in store and its
		// move-in store id for the out store.
		this.inStorehouseID = intent.getIntExtra("instoreid", publicValues.getLocalStoreID());
		this.inStoreName = intent.getStringExtra("instorename");
		this.outStorehouseID = intent.getIntExtra("outstoreid", publicValues.getMoveInStoreID1());
		this.outStoreName = intent.getStringExtra("outstorename");
		this.mark = intent.getStringExtra("mark");
		titleTextView.setText("销售出库汇总");
		titleTextView.setClickable(true);	
		titleTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choseDateType();
				
			}
		});
		saveButton = (Button)findViewById(R.id.header_right_tv);
		saveButton.setText("导入");
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Import proceeds only when the summary has rows and tmp_waremove is still empty;
				// otherwise a toast explains why nothing happens.
				if (pubUtils.sltGetFieldAsInteger(TotalOfSaleActivity.this, "tmp_waretotal", "ifnull(count(*),0)", null, null) > 0) {
					if (pubUtils.sltGetFieldAsInteger(TotalOfSaleActivity.this, "tmp_waremove", "ifnull(count(*),0)", null, null) <= 0){
						double fstUnitPackage; //一级包装规格
					    double fstUnitSale; //一级包装单价
						
						// Rows are read in _id order, so tmp_waremove rows and saleOrders follow
						// the order in which the summary inserted them.
						Cursor waretotalCursor = db.query("tmp_waretotal", null,null, null, null,null, "_id", null);
						while(waretotalCursor.moveToNext()){
							fstUnitPackage = waretotalCursor.getDouble(waretotalCursor.getColumnIndex("fstpackgene"));
							fstUnitSale = waretotalCursor.getDouble(waretotalCursor.getColumnIndex("normalsmlsale"));
							// A package factor above 0 and other than 1 makes the first-level
							// price factor times small-unit price, rounded to 2 places, e.g. 12 ×
							// 1.50 = 18.00. Otherwise it stays the small-unit price.
							if(fstUnitPackage>0&&fstUnitPackage!=1.0){
								fstUnitSale = pubUtils.round(fstUnitPackage*fstUnitSale, 2);
							}
							
							// The line total always uses the small-unit price times the small
							// quantity, e.g. 1.50 × 10 = 15.00, whatever the first-level price
							// works out to.
							double totalSale=pubUtils.round(waretotalCursor.getDouble(waretotalCursor.getColumnIndex("normalsmlsale"))*
			  	        			 waretotalCursor.getDouble(waretotalCursor.getColumnIndex("smlnumber")),2);
							
							ContentValues values = new ContentValues();
							values.put("out_storeid", outStorehouseID);
							values.put("out_storename", outStoreName);
							values.put("in_storeid", inStorehouseID);
							values.put("in_storename", inStoreName);
							values.put("buyer", publicValues.getBuyerID());
							values.put("buyername", publicValues.getBuyerName());
							values.put("flowno", publicValues.getFlowNo());
							values.put("machineno", publicValues.getTerminalNo());
							values.put("wareid", waretotalCursor.getInt(waretotalCursor.getColumnIndex("wareid")));
							values.put("warecode", waretotalCursor.getString(waretotalCursor.getColumnIndex("warecode")));
	
							// The fstnumber text is split on dots, and the first part above zero
							// picks the barcode level. For example "0.3.5" gives 0, 3, 5 and so
							// the second-level barcode. When the chosen level's barcode is empty,
							// ibarcode is used instead.
							if(isFstBar){
								int wareId = waretotalCursor.getInt(waretotalCursor.getColumnIndex("wareid"));
								String sglibarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + wareId, null);
								String wareNum = waretotalCursor.getString(waretotalCursor.getColumnIndex("fstnumber"));
								String[] wareNumArray = wareNum.split("\\.");
								if(pubUtils.getInt(wareNumArray[0])>0){
									String fstibarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareId,
										null);
									if(TextUtils.isEmpty(fstibarcode)) {
										fstibarcode = sglibarcode;
									}
									values.put("warebarcode",fstibarcode);
								}else if(pubUtils.getInt(wareNumArray[1])>0){
									String sndibarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareId,
											null);
									if(TextUtils.isEmpty(sndibarcode)) {
										sndibarcode = sglibarcode;
									}
										
									values.put("warebarcode",sndibarcode);
								}else {
									String sglibarcode1 = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareId,
											null);
									if(TextUtils.isEmpty(sglibarcode1)) {
										sglibarcode1 = sglibarcode;
									}
									values.put("warebarcode",sglibarcode1);
								}
							}else {
								// Without the permission the barcode is the one the summary copied
								// from the first bill line of that ware.
								values.put("warebarcode", waretotalCursor.getString(waretotalCursor.getColumnIndex("warebarcode")));
	
							}
							values.put("warename", waretotalCursor.getString(waretotalCursor.getColumnIndex("warename")));
							values.put("wareunit", waretotalCursor.getString(waretotalCursor.getColumnIndex("wareunit")));
							values.put("warespec", waretotalCursor.getString(waretotalCursor.getColumnIndex("warespec")));
							values.put("fstpackgene", waretotalCursor.getDouble(waretotalCursor.getColumnIndex("fstpackgene")));
							values.put("sndpackgene", waretotalCursor.getDouble(waretotalCursor.getColumnIndex("sndpackgene")));
							values.put("fstsale", fstUnitSale);
							values.put("smlsale", waretotalCursor.getDouble(waretotalCursor.getColumnIndex("normalsmlsale")));
							values.put("fstnumber", waretotalCursor.getString(waretotalCursor.getColumnIndex("fstnumber")));
							values.put("smlnumber", waretotalCursor.getDouble(waretotalCursor.getColumnIndex("smlnumber")));
							values.put("totalsale", totalSale);	
							
							values.put("descnum", waretotalCursor.getString(waretotalCursor.getColumnIndex("descnum")));
							values.put("fstunit", waretotalCursor.getString(waretotalCursor.getColumnIndex("fstunit")));
							values.put("sndunit", waretotalCursor.getString(waretotalCursor.getColumnIndex("sndunit")));
							values.put("mark", mark);
							// The same values then feed addWaresToSales, so each sale order
							// mirrors the row just inserted.
							db.insert("tmp_waremove", null, values);
							
							addWaresToSales(values);
						}
						waretotalCursor.close();
						
						// The caller gets rtnvalue 1 plus the ids and orders; the result code
						// passed is 0.
						Intent intent = new Intent();
						intent.putExtra("rtnvalue", 1);
						intent.putStringArrayListExtra("ids", wareIds);
						intent.putParcelableArrayListExtra("saleorders", saleOrders);
						setResult(0, intent);
						finish();
					} else {
						Toast.makeText(TotalOfSaleActivity.this, "要货申请已包含商品，不能导入！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TotalOfSaleActivity.this, "无可导入商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opened after the listeners are attached; those only touch db when clicked, and the first
		// summary at the end of onCreate runs after this line.
		db = DatabaseManager.getInstance().openDatabase();
		
		startDateEditText = (EditText)findViewById(R.id.etStartDate);
		endDateEditText = (EditText)findViewById(R.id.etEndDate);
		lvWareInfos = (ListView)findViewById(R.id.lv_Bills);
	
		// Today's date fills both fields, so the first summary covers only today.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); 
		int month = c.get(Calendar.MONTH); 
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		startDateEditText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					dateMark= 0;
					String currDateString = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
					// The picker allows times from the fixed lower bound up to now and opens at
					// the field's current text.
					customDatePicker1 = new CustomDatePicker(TotalOfSaleActivity.this, TotalOfSaleActivity.this, "2000-01-01 00:00", currDateString);
					if(dateType == 0) 
						customDatePicker1.showSpecificTime(false); // 不显示时和分 
					else
						customDatePicker1.showSpecificTime(true);
					customDatePicker1.setIsLoop(false); // 不允许循环滚动

					customDatePicker1.show(startDateEditText.getText().toString());
					excuteTimes = 0;
			}
			
		});
		
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		endDateEditText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					dateMark= 1;
					String currDateString = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
					customDatePicker1 = new CustomDatePicker(TotalOfSaleActivity.this, TotalOfSaleActivity.this, "2000-01-01 00:00", currDateString);
					if(dateType == 0) 
						customDatePicker1.showSpecificTime(false); // 不显示时和分 
					else
						customDatePicker1.showSpecificTime(true);
					customDatePicker1.setIsLoop(false); // 不允许循环滚动
					customDatePicker1.show(endDateEditText.getText().toString());	
					excuteTimes = 0;
			}
			
		});
		
		startDateEditText.setText(pubUtils.getDateString(year,month,day));
		endDateEditText.setText(pubUtils.getDateString(year,month,day));
		possaleTowareTotal();
	}

	/**
	 * Offers date-only or date-and-time mode. Any tap closes the dialog and reruns the summary,
	 * even when the mode does not change.
	 */
	private void choseDateType() {
		boolean checkedItems[] = { dateType == 0 ? true : false, dateType == 1 ? true : false };
		
		new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("请选择:")
				.setMultiChoiceItems(new String[] { "只显示日期", "显示时间" },checkedItems,
						  new DialogInterface.OnMultiChoiceClickListener() {
							  public void onClick(DialogInterface dialog, int which, boolean isChecked)
							  {
								  switch (which) {
										case 0:
											if (dateType != 0) {
												dateType = 0;
										
												// Keeping the text before the first space drops the
												// time part from both fields.
												startDateEditText.setText(startDateEditText.getText().toString().split(" ")[0]);
												endDateEditText.setText(endDateEditText.getText().toString().split(" ")[0]);
											}
											
											dialog.cancel();
											possaleTowareTotal();
											
											break;
										case 1:
											if (dateType == 0) {
												dateType = 1;
												
												// The start gets midnight and the end gets the
												// current clock time, so the range runs from the
												// start day's beginning to now on the end day.
												startDateEditText.setText(startDateEditText.getText().toString() + " 00:00");
												endDateEditText.setText(endDateEditText.getText().toString() 
													+ " " + pubUtils.getCurrTime("HH:mm"));
											}
											
											dialog.cancel();
											possaleTowareTotal();
											
											break;
									}
							  }
						  }).create().show();
	}
	
	/**
	 * Copies one imported row into a SaleOrderInfo. ContentValues.getAsString turns numbers into
	 * their toString form, so a double 18 becomes "18.0".
	 */
	protected void addWaresToSales(ContentValues values) {
		SaleOrderInfo saleOrderInfo = new SaleOrderInfo();  
		saleOrderInfo.setBillType("6");
		saleOrderInfo.setWareName(values.getAsString("warename"));  
		saleOrderInfo.setWareId(values.getAsString("wareid")); 
		saleOrderInfo.setWareCode(values.getAsString("warecode"));  
		saleOrderInfo.setWareBarCode(values.getAsString("warebarcode"));
		saleOrderInfo.setWareSpec(values.getAsString("warespec"));
		saleOrderInfo.setPackageNum(values.getAsString("descnum"));
		saleOrderInfo.setStoreNum(values.getAsString("smlnumber"));
		
		saleOrderInfo.setFstSale(values.getAsString("fstsale")); 
		saleOrderInfo.setFstPackgene(values.getAsString("fstpackgene"));  
		saleOrderInfo.setSndPackgene(values.getAsString("sndpackgene")); 
		saleOrderInfo.setSmlSale(values.getAsString("smlsale")); 
		saleOrderInfo.setCustomerId("0");
		saleOrderInfo.setCustomerName("");
		saleOrderInfo.setWareUnit(values.getAsString("wareunit"));
		saleOrderInfo.setFstUnit(values.getAsString("fstunit"));
		saleOrderInfo.setSndUnit(values.getAsString("sndunit"));
		saleOrderInfo.setNormalSmalSale(values.getAsString("smlsale"));
		saleOrderInfo.setFstNumber(values.getAsString("fstnumber"));
		saleOrderInfo.setTotalSale(values.getAsString("totalsale"));
		saleOrderInfo.setDescNum(values.getAsString("descnum"));
		saleOrderInfo.setSmlNumber(values.getAsString("smlnumber"));
		// Gift, customer, cost and color fields get fixed empty or zero values rather than
		// anything from the row.
		saleOrderInfo.setGiftNum("0.0.0");
		// The store comes from the application's move-in store, not from the in or out store ids
		// passed in the intent.
		saleOrderInfo.setStoreHouseId(publicValues.getMoveInStoreID1()+"");
		saleOrderInfo.setStoreName(publicValues.getMoveInStoreName1());
		saleOrderInfo.setCostId("0");
		saleOrderInfo.setCostName("");
		saleOrderInfo.setColorCode("0");
		saleOrderInfo.setColorName("");

		// Both lists grow together so index i in wareIds matches index i in saleOrders.
		saleOrders.add(saleOrderInfo);
		wareIds.add(values.getAsString("wareid"));
	}
	
	@Override
	protected void onDestroy() {
		if (wareCursor != null && !wareCursor.isClosed()) {
	    	wareCursor.close();
	    }
		// Matches the openDatabase call in onCreate.
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}
	
	/**
	 * Merges sale detail lines into tmp_waretotal, one row per ware id. The query keeps detail
	 * rows whose id is among the _id values of main bills in the date range, with billstate not
	 * '02' and billtype bound to "0". Their own billtype must be one of eight values: type plus
	 * the seven listed codes. The bounds are inclusive, and the mode is read from dateType, not
	 * from the arguments.
	 */
	private void possaleToWaretotal(String startDate,String endDate,int type, String mainTbl,String detailTbl) {
	      Cursor salesCursor = db.query(detailTbl, null, " id in " + "(select _id from "+ mainTbl
				        + (dateType == 0 ? " where substr(idate,1,10)>= ? and substr(idate,1,10)<= ? " : " where idate >= ? and idate <= ?") 
				        + " and billstate<>'02' and billtype = ?) and billtype in(?,?,?,?,?,?,?,?) "	,
	      							new String[] { startDate, endDate,"0",type + "",
	      							"21",
	      							"22",
	      							"2",
	      							"552",
	      							"554",
	      							"662",
	      							"42"},
	      							null, null, "_id", null); 
		  // For each detail line, a ware already in the summary is updated in place; otherwise a
		  // new summary row is inserted.
		  while (salesCursor.moveToNext()) {
		      if(pubUtils.sltGetFieldAsInteger
		        		(this,"tmp_waretotal","ifnull(count(*),0)","wareid=?",new String[]{salesCursor.getInt(salesCursor.getColumnIndex("wareid"))+""})>0){
		    	// The stored quantity plus this line's quantity, rounded to 4 places, e.g. 6 + 4 =
		    	// 10.
		    	double smlnumber=pubUtils.round(pubUtils.sltGetFieldAsDouble
		        	(this,"tmp_waretotal","smlnumber","wareid=?",new String[]{salesCursor.getInt(salesCursor.getColumnIndex("wareid"))+""})+
		    	     salesCursor.getDouble(salesCursor.getColumnIndex("smlnumber")),4);
		    	
		    	double fstpackgene = salesCursor.getDouble(salesCursor.getColumnIndex("fstpackgene"));
				double sndpackgene = salesCursor.getDouble(salesCursor.getColumnIndex("sndpackgene"));
				double smlnormalsale = salesCursor.getDouble(salesCursor.getColumnIndex("smlsale"));
				String fstunit = salesCursor.getString(salesCursor.getColumnIndex("fstunit")).toString();
				String sndunit = salesCursor.getString(salesCursor.getColumnIndex("sndunit")).toString();
		        String wareunit = salesCursor.getString(salesCursor.getColumnIndex("wareunit")).toString();
		        
				// The package and unit texts are rebuilt from the merged small quantity, using
				// this line's package factors and unit names.
				String fstnumber=pubUtils.SmlToFst(
						smlnumber,
						fstpackgene,
						sndpackgene);
				String descnum=pubUtils.FstNumChanToDescNum(fstnumber,
						fstunit,
						sndunit,
						wareunit);
		        
		        // The total uses the merged quantity times this line's price, and normalsmlsale is
		        // overwritten too. The last line read sets the price for the whole quantity, e.g.
		        // 10 × 2.50 = 25.00.
		        double totalsale = pubUtils.round(smlnumber * smlnormalsale,2);
		        ContentValues contentValues = new ContentValues();
		        contentValues.put("smlnumber", smlnumber);
		        contentValues.put("fstNumber", fstnumber);
		        contentValues.put("descNum", descnum);
		        contentValues.put("totalsale",totalsale);
		        contentValues.put("normalsmlsale",smlnormalsale);
		        db.update("tmp_waretotal", contentValues,"wareid=?", new String[]{salesCursor.getInt(salesCursor.getColumnIndex("wareid"))+""});
		      } else {
		    	  
		    	  // The first line for a ware is copied as is, with a null or empty ware code
		    	  // stored as "".
		    	  ContentValues contentValues = new ContentValues();
			      contentValues.put("wareid", salesCursor.getInt(salesCursor.getColumnIndex("wareid")));
			      contentValues.put("warecode", TextUtils.isEmpty(salesCursor.getString(salesCursor.getColumnIndex("warecode"))) ? "" : salesCursor.getString(salesCursor.getColumnIndex("warecode")));
			      contentValues.put("warename", salesCursor.getString(salesCursor.getColumnIndex("warename")));
			      contentValues.put("fstunit", salesCursor.getString(salesCursor.getColumnIndex("fstunit")));
			      contentValues.put("sndunit", salesCursor.getString(salesCursor.getColumnIndex("sndunit")));
			      contentValues.put("wareunit", salesCursor.getString(salesCursor.getColumnIndex("wareunit")));
			      contentValues.put("warespec", salesCursor.getString(salesCursor.getColumnIndex("warespec")));
			      contentValues.put("warebarcode", salesCursor.getString(salesCursor.getColumnIndex("warebarcode")));
			      contentValues.put("fstpackgene", salesCursor.getDouble(salesCursor.getColumnIndex("fstpackgene")));
			      contentValues.put("sndpackgene", salesCursor.getDouble(salesCursor.getColumnIndex("sndpackgene")));
			      contentValues.put("normalsmlsale", salesCursor.getDouble(salesCursor.getColumnIndex("smlsale")));
			      contentValues.put("smlnumber", salesCursor.getDouble(salesCursor.getColumnIndex("smlnumber")));
				  contentValues.put("descnum", salesCursor.getString(salesCursor.getColumnIndex("descnum")));
				  contentValues.put("fstnumber", salesCursor.getString(salesCursor.getColumnIndex("fstnumber")));
			      double totalsale =  pubUtils.round(salesCursor.getDouble(salesCursor.getColumnIndex("smlsale")) * salesCursor.getDouble(salesCursor.getColumnIndex("smlnumber")),2);
			      contentValues.put("totalsale", totalsale);
			      db.insert("tmp_waretotal", null, contentValues);
			     
		      }
		  }
		  
		  salesCursor.close();
	}
	
	/**
	 * Shows the progress dialog on the UI thread before the work moves to the pool; the handler
	 * cancels it when the worker finishes.
	 */
	private void possaleTowareTotal() {
		pd = new ProgressDialog(this);
		pd.setTitle("汇总数据");
		pd.setMessage("正在汇总数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new PossaleTowareTotalThread());
	}
	
	private ProgressDialog pd ;
	
	class PossaleTowareTotalThread implements Runnable {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// Clearing first makes each run rebuild the summary from nothing, so a rerun replaces
			// the old totals instead of adding to them.
			db.delete("tmp_waretotal", null, null);
			
			//导入零售商品
			possaleToWaretotal(startDateEditText.getText().toString(),endDateEditText.getText().toString(),0,"bill_possale_m","bill_possale_d");
			
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0: 
				pd.cancel();
				// The old cursor stays open until the new adapter is set, so the list never shows
				// a closed cursor.
				Cursor oldCursor = wareCursor;
				wareCursor = db.query("tmp_waretotal", null, null, null, null, null, null, null);
				lvWareInfos.setAdapter(new SimpleCursorAdapter(TotalOfSaleActivity.this, R.layout.listview_framesale, wareCursor,
					new String[] { "warename", "warespec", "normalsmlsale", "descnum", "totalsale" },
					new int[] { R.id.tvWareName, R.id.tvWareSpec,R.id.tvWarePrice,R.id.tvWareNumber, R.id.tvWareTotalMoney }, 0));
				if (oldCursor != null && !oldCursor.isClosed()) {
					oldCursor.close();
				}
				break;
		  }
		}

	};

	/**
	 * Picker callback: writes the picked text into the field named by dateMark, keeping only the
	 * date part in date-only mode, then reruns the summary.
	 */
	@Override
	public void handle(String text) {
		if (dateMark == 0) {
			if (dateType == 0)
				startDateEditText.setText(text.split(" ")[0]);
			else
				startDateEditText.setText(text);
		} else {
			if (dateType == 0)
				endDateEditText.setText(text.split(" ")[0]);
			else
				endDateEditText.setText(text);
		}
		//去掉选择时间后的多余操作
		if( excuteTimes==0 ){
			// The increment blocks further reruns until a date field is tapped again and resets
			// the counter.
			possaleTowareTotal();
			excuteTimes++;
		}
	}
}
