package com.midalor.androidversion.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.adapter.ChoseMoveWareProductAdapter;
import com.midalor.androidversion.adapter.ChoseProductAdapter;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that reopens a ware line from tmp_waremove or tmp_possale for editing, lets the user pick
 * a production date batch, and prints move bills to a Bluetooth printer.
 */
public class RepeatMoveFromStockActivity extends Activity {
	
	private int billType;
	private String ctmIDString;
	private String ctmNameString;
	
	private CrashApplication publicValues;
	private SQLiteDatabase db;
	
	private String currWareStockNum = "0";
	
	private String tableNameString;
	
	/**
	 * tableNameString is compared against these two names to pick a branch, while the queries use
	 * the same names as literals, so both must change together.
	 */
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";

	
	/* 蓝牙数据传输 */
	private boolean netState = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String btAdr;
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * Static, so the socket and stream are shared by every instance of this activity and survive
	 * its recreation.
	 */
	private static BluetoothSocket bluetoothSocket;
	private static OutputStream outputStream;
	private boolean isConnection = false;
	
	/**
	 * Zero or less skips production date picking entirely and goes straight to
	 * getWareInfosFromSrv.
	 */
	private int avalibledays = 0;
	
	private String productdate = "";
	private String smlStore = "0";
	
	private String id;
	private int inStorehouseID;
	private int outStorehouseID;
	private String inStoreName = "";
	private String outStoreName = "";
	
	private boolean choseProductdate = false;

	/**
	 * 获取商品的各种信息
	 */
	private void getWareInfos(String _id) {
		Intent it = new Intent();
		it.setClass(getApplicationContext(),
				EditRepeatWareActivity.class);
		Cursor c;
		// Any table name other than tmp_waremove falls into the tmp_possale branch.
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {

			c = db.query("tmp_waremove", null, " _id=?",
					new String[] { _id }, null, null, null, null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					// Only the first matching row fills the extras; later rows with the same _id
					// are ignored in this branch.
					if (c.isFirst()) {
						// 销售明细数据准备
						it.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));//条码id 
						it.putExtra("warecode",c.getString(c.getColumnIndex("warecode")));//商品code
						it.putExtra("warebarcode",c.getString(c.getColumnIndex("warebarcode")));//商品条码
						it.putExtra("warename",c.getString(c.getColumnIndex("warename")));//商品名称
						it.putExtra("warespec",c.getString(c.getColumnIndex("warespec")));//商品规格
						it.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));//一级包装转换为最小包转换比例
						it.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));//二级包装转换为最小包转换比例
						it.putExtra("normalsmlsale", 0);
						it.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));//一级包装出库售价
						it.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));//最小包装出货售价
						it.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));//一级包装数量
						it.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));//实际金额
						it.putExtra("detailmemo", "");
						it.putExtra("chosebillno", "");
						it.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));//最小包装单位
						it.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));//一级包装单位
						it.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));//二级包装单位
						it.putExtra("billtype", billType);//业务类型
						it.putExtra("ctmid", "0");//用户ID
						it.putExtra("ctmname", "");//用户名称
						it.putExtra("productdate", c.getString(c.getColumnIndex("productdate")));//生产日期
						
						// An empty or null stock count is sent as "0" so the editor always gets a
						// value.
						it.putExtra("stocknum", TextUtils.isEmpty(c.getString(c.getColumnIndex("fststocknum")))?"0":c.getString(c.getColumnIndex("fststocknum")));
						// Move lines carry no gift, so the gift quantity is the same "0.0.0" zero
						// form used in the sale branch.
						it.putExtra("giftfstnumber", "0.0.0");//赠送商品一级包装数量
						it.putExtra("giftproductdate", "");//赠送商品生产日期
						
						it.putExtra("smlstore", smlStore);
						
						it.putExtra("outstoreid", outStorehouseID);
						it.putExtra("outstorename", outStoreName);
						it.putExtra("instoreid", inStorehouseID);
						it.putExtra("instorename", inStoreName);

						
						
						it.putExtra("isNew", false);
						it.putExtra("_id", _id);
					}
				}

				// The editor opens only when the row exists; with no row nothing happens and the
				// cursor is still closed below.
				startActivity(it);
			}
		} else {
			
			c = db.query("tmp_possale", null, " _id = ?",
					new String[] { _id }, null, null, null, null);

			if (c.getCount() > 0) {
				String giftProductdate_ = "";
				String fstNumber_ = "";
				String productDate_ = "";
				while (c.moveToNext()) {
					if (c.isFirst()) {
						
						// 销售明细数据准备
						it.putExtra("billtype", billType);
						it.putExtra("wareids", c.getString(c.getColumnIndex("swwareids")));
						
						it.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));//条码id 
						it.putExtra("warecode",c.getString(c.getColumnIndex("warecode")));//商品code
						it.putExtra("warebarcode",c.getString(c.getColumnIndex("warebarcode")));//商品条码
						it.putExtra("warename",c.getString(c.getColumnIndex("warename")));//商品名称
						it.putExtra("warespec",c.getString(c.getColumnIndex("warespec")));//商品规格
						it.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));//一级包装转换为最小包转换比例
						it.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));//二级包装转换为最小包转换比例
						it.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));
						it.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));//一级包装出货售价
						it.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));//最小包装出货售价
						// A first row marked 1 is a gift line. Its quantity moves to the gift
						// fields and the main quantity becomes "0.0.0".
						if (c.getDouble(c.getColumnIndex("mark")) == 1){
							// 首行为赠送商品
							it.putExtra("fstnumber", "0.0.0");//一级包装数量
							fstNumber_ = c.getString(c.getColumnIndex("fstnumber"));
							giftProductdate_=c.getString(c.getColumnIndex("productdate"));
						}else{
							it.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));//一级包装数量
							productDate_=c.getString(c.getColumnIndex("productdate"));
						}
						it.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));//实际金额
						it.putExtra("detailmemo", "");
						it.putExtra("chosebillno", "");
						it.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));//最小包装单位
						it.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));//一级包装单位
						it.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));//二级包装单位
						
						
						it.putExtra("ctmid", ctmIDString);//用户ID
						it.putExtra("ctmname", ctmNameString);//用户名称
						it.putExtra("stocknum", c.getString(c.getColumnIndex("fststocknum")));
					} else {
						// Each later row overwrites the gift date and quantity, so with several
						// extra rows only the last one is passed on.
						giftProductdate_ = c.getString(c.getColumnIndex("productdate"));
						fstNumber_ = c.getString(c.getColumnIndex("fstnumber"));
					}

				}
				// No gift row leaves the quantity empty, which is replaced with the zero form.
				if(fstNumber_.equals("")){
					fstNumber_="0.0.0";
				}
				//赠送商品有关信息
				it.putExtra("productdate", productDate_);//生产日期
				it.putExtra("giftproduct", giftProductdate_ );//赠送商品生产日期
				it.putExtra("giftfstnumber", fstNumber_);//赠送商品一级包装数量
				
				it.putExtra("smlstore", smlStore);
				
				it.putExtra("isNew", false);
				it.putExtra("_id", _id);

				startActivity(it);
			}
		}

		c.close();

	}
	/**
	 * Sets productdate, smlStore and currWareStockNum for the chosen batch. Every path ends in
	 * getWareInfosFromSrv, either at once or after a pick in the popup list. Bill type 6 reads
	 * batches locally and bill type 5 reads them from the server.
	 */
	private void getWareInfos(final String wareid,final String productdate,final View v){
		if (avalibledays > 0) {
			if (choseProductdate && billType == 6) {
				
				Cursor cursor = db.rawQuery(pubUtils.sltGetChosedWareSql(wareid), null);
				
				// Several batches need a user choice. One batch is taken directly and none resets
				// stock to zero.
				if (cursor.getCount() > 1) {
					StringBuffer sb = new StringBuffer();
					ArrayList<String> sqlArgs = new ArrayList<String>();
					while (cursor.moveToNext()) {
						String dateStr = cursor
								.getString(cursor.getColumnIndex("productdate"));
						if (cursor.isFirst()) {
							sb.append("?");
						} else {
							sb.append(",");
							sb.append("?");
						}
						// Null dates are bound as "" so each placeholder has an argument.
						sqlArgs.add(TextUtils.isEmpty(dateStr) ? "" : dateStr);
					}
					// wareid must be added last because its placeholder follows the IN list in the
					// SQL below.
					sqlArgs.add(wareid);
					// Sums small-unit quantities already on this ware and store pair whose date is
					// outside the listed batches or empty. For batches A and B the SQL reads "not
					// in(?,?)" with arguments [A, B, wareid].
					String str = "select ifnull(sum(case " + "when productdate not in("
					        + sb + ") then smlnumber " + "when productdate = '' then smlnumber "
					        + "else 0 end),0) from " + tableNameString + " where "
					        + "wareid = ? and "
					        + "out_storeid = " + outStorehouseID + " and "
					        + "in_storeid = " + inStorehouseID + " group by wareid";
					
					// Stays 0 when no row matches, since group by then returns no row.
					double smlnum = 0;
					Cursor snumC = db.rawQuery(str, sqlArgs.toArray(new String[sqlArgs.size()]));
					if (snumC.moveToFirst()) {
						smlnum = snumC.getDouble(0);
					}
					snumC.close();
					
					View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
					popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
					ListView lt = (ListView)popView.findViewById(R.id.id_tree);
					
					// The cursor stays open for the adapter and is closed only in the click
					// handler below.
					lt.setAdapter(new ChoseMoveWareProductAdapter(getApplicationContext(), cursor, db, smlnum));
					// The popup is as wide as the tapped view and is focusable, so a touch outside
					// it dismisses it.
					final PopupWindow pw = new PopupWindow(popView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 0xff)));
					pw.showAsDropDown(v);
					lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
						        int position, long id) {
							pw.dismiss();
							cursor.moveToPosition(position);
							// Column 0 is the production date; null or empty means an undated
							// batch, stored as "".
							if (cursor.getString(0) == null || cursor.getString(0).equals("")) {
								currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
								// Stored as the text of a double, for example 12 becomes "12.0".
								smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
								RepeatMoveFromStockActivity.this.productdate = "";
								cursor.close();
							} else {
								currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
								smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
								RepeatMoveFromStockActivity.this.productdate = cursor.getString(0);
								cursor.close();
							}
							
							getWareInfosFromSrv();
						}
					});
				} else if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					if (cursor.getString(0) == null || cursor.getString(0).equals("")) {
						currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
						smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
						RepeatMoveFromStockActivity.this.productdate = "";
						cursor.close();
					} else {
						currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
						smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
						RepeatMoveFromStockActivity.this.productdate = cursor.getString(0);
						cursor.close();
					}
					getWareInfosFromSrv();
				} else if (cursor.getCount() == 0) {
					currWareStockNum = "0";
					smlStore = "0";
					RepeatMoveFromStockActivity.this.productdate = "";
					cursor.close();
					getWareInfosFromSrv();
				}
				
			} else if (choseProductdate && billType == 5) {
				ArrayList data = httpConn.getTableInfos(
						null,
						pubUtils.getChoseProductSql(outStorehouseID, wareid), 
						"PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl());
				
				// With no batch from the server, productdate keeps whatever value it already had.
				if (data == null || data.size() == 0) {
					getWareInfosFromSrv();
				} else if (data.size() == 1) {
					RepeatMoveFromStockActivity.this.productdate = (String) ((HashMap) data.get(0)).get("PRODUCTDATE");
					getWareInfosFromSrv();
				} else if (data.size()>1) {
					View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
					popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
					ListView lt = (ListView)popView.findViewById(R.id.id_tree);
					
					lt.setAdapter(new ChoseProductAdapter(getApplicationContext(), data));
					final PopupWindow pw = new PopupWindow(popView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 0xff)));
					pw.showAsDropDown(v);
					lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, 
								int position, long id) {
							pw.dismiss();
							RepeatMoveFromStockActivity.this.productdate = (String) ((HashMap) data.get(position)).get("PRODUCTDATE");
							getWareInfosFromSrv();
						}
					});
				}
			} else {
				getWareInfosFromSrv();
			}
		} else {
			getWareInfosFromSrv();
		}
	}
	/**
	 * Returns true only when a printer socket is connected. An empty address fails before
	 * Bluetooth is touched.
	 */
	private boolean SrhBTDevices() {
		boolean OD = false;
		if ("".equals(btAdr)) {
			Toast.makeText(RepeatMoveFromStockActivity.this, "还没有设定蓝牙打印机！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (mBluetoothAdapter.isEnabled()) {// 蓝牙已开启
				try {
					// getRemoteDevice rejects a malformed address with an exception, which is
					// reported as a wrong printer address.
					bluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(btAdr);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RepeatMoveFromStockActivity.this,
							"蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
					return false;
				}

				OD = connect();
			} else {
				// The enable request is asynchronous, so the lookup and connect below run without
				// waiting for the user's answer.
				openBluetooth(this);// 开启蓝牙系统提示框
				try {
					bluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(btAdr);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RepeatMoveFromStockActivity.this,
							"蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
					return false;
				}

				OD = connect();
			}
		}
		return OD;
	}
	public void openBluetooth(Activity context) {
		Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		context.startActivityForResult(enabler, 1);
	}

	public Boolean connect() {
		// An existing connection is reused and reported as success without a new socket.
		if (!isConnection) {
			try {
				Toast.makeText(this, "正在连接设备...", Toast.LENGTH_LONG).show();
				// 判断是否在搜索,如果在搜索，就取消搜索
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				bluetoothSocket = bluetoothDevice
						.createRfcommSocketToServiceRecord(declare.uuid);
				bluetoothSocket.connect();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "连接失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			Toast.makeText(this,
					bluetoothDevice.getName() + "连接成功！",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return true;
	}

	public static void disconnect() {
		try {
			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the move bill with this _id, which selects at most one row. Nothing is sent unless
	 * already connected.
	 */
	private void PrnWareMoveBill(Integer id) {
		if (isConnection) {
			Cursor c = db.query("bill_waremove_m", new String[] { "_id",
					"out_storeid", "out_storename", "in_storeid",
					"in_storename", "buyer", "buyername", "operator",
					"operatorcode", "operatorname", "idate", "totalmoney",
					"machineno" }, "_id=?", new String[] { String.valueOf(id) },
					null, null, null, null);
			String strPrn = "";
			while (c.moveToNext()) {
				// 调出本库时金额为负
				if (publicValues.getPaperWidth().equals("58mm")) {
					strPrn = pubUtils.moveGoods_getPrnContext_58(
							id, c.getString(c
									.getColumnIndex("in_storename")), c
									.getString(c
											.getColumnIndex("out_storename")), c
									.getString(c.getColumnIndex("buyername")),
							c.getString(c.getColumnIndex("machineno")),
							c.getString(c.getColumnIndex("idate")),
							publicValues.getLocalStoreID(), (c
									.getInt(c
											.getColumnIndex("out_storeid"))
									!= publicValues.getLocalStoreID().intValue() ? 1 : -1)
									* c.getDouble(c
											.getColumnIndex("totalmoney")),
							RepeatMoveFromStockActivity.this,
							publicValues.getHeader1(),
							publicValues.getHeader2(),
							publicValues.getFooter1(),
							publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(),
							publicValues.getPrintPriceMode(),
									Integer.valueOf(ctmIDString),
							false, publicValues, billType);
				} else if (publicValues.getPaperWidth().equals("80mm")) {
					strPrn = pubUtils.moveGoods_getPrnContext_80(
							id, c.getString(c
									.getColumnIndex("in_storename")), c
									.getString(c
											.getColumnIndex("out_storename")), c
									.getString(c.getColumnIndex("buyername")),
							c.getString(c.getColumnIndex("machineno")),
							c.getString(c.getColumnIndex("idate")),
							publicValues.getLocalStoreID(), (c
									.getInt(c
											.getColumnIndex("out_storeid"))
									!= publicValues.getLocalStoreID().intValue() ? 1 : -1)
									* c.getDouble(c
											.getColumnIndex("totalmoney")),
							RepeatMoveFromStockActivity.this,
							publicValues.getHeader1(),
							publicValues.getHeader2(),
							publicValues.getFooter1(),
							publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(),
							publicValues.getPrintPriceMode(),
									Integer.valueOf(ctmIDString),
							false, publicValues, billType);
				}
			}
			c.close();
			if (!"".equals(strPrn)) {
				send(strPrn);
			}
		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Sends text to the connected printer. Failures only show a toast, and isConnection is left as
	 * it was.
	 */
	public void send(String content) {
		if (isConnection) {
			try {
				byte[] sendData = null;
				byte[] byteLineSpac = { 0x1B, 0x33, 0x00 };
				byte[] byteFeed = { 0x1B, 0x32, 0x0A, 0x0A, 0x0A };
				byte[] byteCutPaper = { 0x1B, 0x40, 0x1D, 0x56, 0x42, 0x00 };// 切纸命令
				// The printer receives GBK bytes, so the Chinese text must be encoded this way.
				sendData = content.getBytes("gbk");
				outputStream.write(sendData, 0, sendData.length);
				if(publicValues.getIsRunPaper()){
					// The cut command goes right after the text, before any stamp image.
					outputStream.write(byteCutPaper, 0, byteCutPaper.length);
				}
				
				// Only sale bills get the company stamp. An empty path prints just a feed, and a
				// path to a missing file adds nothing.
				if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {//单据打印，打印印章
					
					String companyChopPath = publicValues.getCompanyChopPath();//根据系统参数里的印章路径判断
					if (companyChopPath.length() >0) {
						File companyChopFile= new File(companyChopPath);
						if (companyChopFile.exists()) {//存在印章图片路径，则打印图片
							Bitmap companyChopBmp = BitmapFactory.decodeFile(companyChopPath);
							companyChopBmp=pubUtils.compressBitmap(companyChopBmp);
							byte[] companyChopBmpByte = pubUtils.draw2PxPoint(companyChopBmp);
							
							outputStream.write(byteLineSpac, 0, byteLineSpac.length);
							outputStream.write(companyChopBmpByte, 0, companyChopBmpByte.length);
							outputStream.write(byteFeed, 0, byteFeed.length);
						}
					}else {
						outputStream.write(byteFeed, 0, byteFeed.length);
					}
				}

				outputStream.flush();
			} catch (IOException e) {
				Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs on a pool thread because the ping blocks. netState becomes true only when connected and
	 * the ping succeeds, and it is set later, so a read right after this call sees the old value.
	 */
	public void getNetState() {
		ThreadPoolManager tp = ThreadPoolManager.getInstance();
		tp.execute(new Runnable() {
			public void run() {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {
						netState = true;
					} else {
						netState = false;
					}
				} else {
					netState = false;
				}
			}
		});
	}
		
}
