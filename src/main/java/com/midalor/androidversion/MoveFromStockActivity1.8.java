package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.adapter.MoveFromStockAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;

public class MoveFromStockActivity1 extends Activity {
	private CrashApplication publicValues;
	private SQLiteDatabase db;

	private TextView tv_stnStoreName;
	private EditText srhWaresEditText;
	private TextView recCntTextView;
	private TextView totalMoneyTextView;

	private Cursor wareCursor;

	private String tableNameString;

	private DrawerLayout dlHad;
	private ListView lvWares;
	private EditText billMemoEditText;
	private TextView queryBuilderTextView;

	private int currPosition = 0;
	private ArrayList<WareInfos> wareInfos = null;

	/**
	 * Marker values for currWareKindID: the chosen-wares view and the scan-result view.
	 */
	private String SCHOSEDWARES = "-99";
	private String SSCANCODE = "-98";
	private String currWareKindID = "0";

	private String sScanResult = "";

	private int billType;

	private int getDataStyle;

	private int inStorehouseID, outStorehouseID;
    private boolean code = false;
	private String inStoreName = "", outStoreName = "";

	private MoveFromStockAdapter madapter = null;
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();
	private MoveFromStockAdapter1 madapter1 = null;

	private int myPos = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat from a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (billType == 9)
				closeWindow1();
			else
				closeWindow();
		}
		// Returning true consumes every key, not only back.
		return true;
	}
	@Override
	protected void onDestroy() {

		// The cursor is closed before the shared database is released.
		if (wareCursor != null && (!wareCursor.isClosed())) {
			wareCursor.close();
		}

		DatabaseManager.getInstance().closeDatabase();

		if (isConnection)
			MoveFromStockActivity1.disconnect();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		// The current data mode is kept in the application object so it survives leaving this
		// screen.
		publicValues.setGetDataMode(getDataStyle);
	}

	@Override
	public void onResume() {
		updaBubble();
		if (dlHad.isDrawerOpen(Gravity.RIGHT))
			openChosedWares1();

		// The chosen-wares and scan-result views are skipped here because they are not kind
		// listings.
		if (!(currWareKindID.equals(SCHOSEDWARES) || currWareKindID
				.equals(SSCANCODE))) {
			if (publicValues.getEditWareType() == 0) {
				if (madapter != null)
					madapter.notifyDataSetChanged();
			} else {
				if (madapter1 != null)
					madapter1.notifyDataSetChanged();

			}
		}
		MobclickAgent.onResume(this);

		// ifnull turns the sum of an empty table into 0 instead of null.
		double curtotalSale = pubUtils.sltGetFieldAsDouble(this,
				tableNameString, "ifnull(sum(totalsale),0)", null, null);
		int curReccnt = pubUtils.sltGetFieldAsInteger(this, tableNameString,
				"ifnull(count(*),0)", null, null);

		recCntTextView.setText(String.valueOf(curReccnt));
		totalMoneyTextView.setText(String.valueOf(pubUtils.round(curtotalSale,
				2)));


		clearCurrFoucs();
		super.onResume();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no Intent is ignored whatever its code.
		if (data != null) {
			switch (requestCode) {
			case 999:
				updataCurrView(0);

				break;
			case 8888:
				saleOrders = data.getParcelableArrayListExtra("saleorders");

				break;
			case 12:// 拍照得到条形码
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					srhWaresEditText.setText(bundle.getString("result"));
					sScanResult = bundle.getString("result");
					queryBuilderTextView.setText("条码="
							+ bundle.getString("result"));
					currWareKindID = SSCANCODE;
					SrhWareOrKinds();
				}
				break;

			case 13:
				srhWaresEditText.setText("");
				queryBuilderTextView.setText("已选商品");
				currWareKindID = SCHOSEDWARES;
				saleOrders = data.getParcelableArrayListExtra("saleorders");
				wareIds = data.getStringArrayListExtra("ids");

				break;
			case 15:
				srhWaresEditText.setText("");
				queryBuilderTextView.setText("已选商品");
				currWareKindID = SCHOSEDWARES;
				saleOrders = data.getParcelableArrayListExtra("saleorders");
				wareIds = data.getStringArrayListExtra("ids");

				break;
			case 11:// 选择库房
				if (resultCode == 0) {
					// storeinfo is "id,name"; without a comma, index 1 throws.
					String strStoreIDAndName = data.getStringExtra("storeinfo")
							.split("\\,")[1];

					// Only bill type 5 reloads the main data after a store is chosen; type 6 just
					// records it.
					if (billType == 5) {
						outStorehouseID = Integer.valueOf(data.getStringExtra(
								"storeinfo").split("\\,")[0]);
						outStoreName = strStoreIDAndName;
						tv_stnStoreName.setText("要货库房：" + strStoreIDAndName);

						publicValues
								.setMoveInStoreID1(outStorehouseID);
						publicValues
								.setMoveInStoreName1(outStoreName);
						downLoadMainData();
					} else if (billType == 6) {
						inStorehouseID = Integer.valueOf(data.getStringExtra(
								"storeinfo").split("\\,")[0]);
						inStoreName = strStoreIDAndName;
						tv_stnStoreName.setText("退货库房：" + strStoreIDAndName);
						publicValues.setStnStoreID1(inStorehouseID);
						publicValues.setStnStoreName1(inStoreName);
					}
				}
				break;

			// 蓝牙开关
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					// The adapter is fetched again once the user has turned Bluetooth on.
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				} else {
					Toast.makeText(this, R.string.bt_not_enabled_leaving,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 连接蓝牙
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					String address = "";
					if (data.getExtras().getString(
							BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null) {
						address = data.getExtras().getString(
								BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
					}
					String name = "";
					if (data.getExtras().getString(
							BTDeviceListActivity.EXTRA_DEVICE_NAME) != null) {
						name = data.getExtras().getString(
								BTDeviceListActivity.EXTRA_DEVICE_NAME);
					}
					btName = name;
					btAdr = address;
					// A missing address stays empty, which is not a valid Bluetooth address, so
					// getRemoteDevice would throw.
					bluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(address);
					connect();
				}
				break;
			case 14:
				srhWaresEditText.setText("");
				queryBuilderTextView.setText("已选商品");
				currWareKindID = SCHOSEDWARES;
				break;
			case 8:
				updataCurrView(1);

				break;
			}
		}
	}

	private void updataCurrView(int isOnlyUpdateCurrView) {
		if (isOnlyUpdateCurrView == 1) {
			// Only mode 1 looks the current ware up again; mode 0, and a ware not found in
			// wareIds, reuse the previous myPos.
			int currid = wareInfos.get(currPosition).getWareId();
			int exitIndex = wareIds.indexOf((currid + ""));
			if (exitIndex >= 0) {
				// This walks wareIds but indexes saleOrders, so the two lists must stay the same
				// length and in the same order.
				for (int i = 0; i < wareIds.size(); i++) {
					int exitid = pubUtils.getInt(saleOrders.get(i).getWareId());
					if (currid == exitid) {
						myPos = i;
						break;
					}
				}
			}
		}

		// -1 means no chosen ware is selected, and then nothing is refreshed.
		if (myPos != -1) {

			Cursor c = null;

			try {
				if (billType == 9)

					c = db.rawQuery(
							"select fstsale,smlsale,fstnumber,descnum,smlnumber,totalsale,billtype,DetailMemo,productdate,swwareids from tmp_possale where wareid = "
									+ saleOrders.get(myPos).getWareId()
									+ " and "
									+ (billType == 0 ? " billtype in (0,21)"
											: (billType == 1 ? " billtype in (1,12)"
													: " billtype = " + billType))
									+ " order by smlsale desc", null);
				else

					c = db.rawQuery(
							"select fstsale,smlsale,fstnumber,descnum,smlnumber,totalsale,memo,productdate from tmp_waremove where wareid = "
									+ saleOrders.get(myPos).getWareId()
									+ " order by smlsale desc", null);

				// Rows come ordered by smlsale descending, so the first row is the priced sale
				// line and any later row is the gift line.
				if (c.getCount() > 0) {
					String dproductdate = "";
					String productdate = "";
					while (c.moveToNext()) {
						if (c.isFirst()) {
							saleOrders.get(myPos).setFstSale(c.getString(0));
							saleOrders.get(myPos).setSmlSale(
									c.getString(1));

							saleOrders.get(myPos).setFstNumber(c.getString(2));
							saleOrders.get(myPos).setDescNum(c.getString(3));
							saleOrders.get(myPos)
									.setSmlNumber(c.getString(4));
							saleOrders.get(myPos).setTotalSale(c.getString(5));
							if (billType == 9) {
								saleOrders.get(myPos).setWareids(
										c.getString(9));
								saleOrders.get(myPos).setBillType(
										c.getString(6));
								saleOrders.get(myPos).setMemo(c.getString(7));

								// A first row with smlsale 0 means the ware has only a gift line,
								// so its quantities go to the gift fields and the sale quantity is
								// zeroed.
								if (pubUtils.getdouble(c.getString(1)) == 0) {

									saleOrders.get(myPos)
											.setFstNumber(
													"0" + "." + "0" + "."
															+ "0");
									saleOrders.get(myPos).setDescNum("");
									saleOrders.get(myPos).setSmlNumber(
											"0");

									saleOrders.get(myPos).setGiftNum(
											c.getString(2));
									saleOrders.get(myPos).setGiftNumDesc(
											c.getString(3));

									saleOrders.get(myPos).setSmlGiftNum(
											c.getString(4));
									productdate = c.getString(8);
									dproductdate = "";
								} else {
									dproductdate = c.getString(8);
									saleOrders
											.get(myPos)
											.setGiftNum(
													"0" + "." + "0" + "."
															+ "0");
									saleOrders.get(myPos).setGiftNumDesc("");
									saleOrders.get(myPos).setSmlGiftNum(
											"0");
								}

							} else {
								dproductdate = c.getString(7);
								saleOrders.get(myPos).setMemo(c.getString(6));
								saleOrders.get(myPos).setProductdate(c.getString(7));

							}

						} else {
							productdate = c.getString(8);
							saleOrders.get(myPos).setGiftNum(c.getString(2));
							saleOrders.get(myPos).setGiftNumDesc(
									c.getString(3));
							saleOrders.get(myPos)
									.setSmlGiftNum(c.getString(4));

							saleOrders.get(myPos).setMemo(c.getString(7));
						}
					}

					saleOrders.get(myPos).setProductdate(dproductdate);
					saleOrders.get(myPos).setGiftproduct(productdate);
				} else {

					// No rows left means the ware was removed from the bill, so it is dropped from
					// both lists to keep them aligned.
					wareIds.remove(saleOrders.get(myPos).getWareId());
					saleOrders.remove(myPos);
				}
				updaBubble();

				if (publicValues.getEditWareType() == 0) {
					if (isOnlyUpdateCurrView == 0)
						madapter.notifyDataSetChanged();
					else
						madapter.updataView(currPosition, lvWares, wareIds);
				} else {
					if (isOnlyUpdateCurrView == 0)
						madapter1.notifyDataSetChanged();
					else
						madapter1.updataView(currPosition, lvWares, false,
								saleOrders, wareIds);

				}
			} catch (Exception e) {
				// Errors are only logged; the finally block still closes the cursor.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	private void appeCurrStockNum() {

		ContentValues cv = null;

		ArrayList<HashMap<String, String>> servListGoods = null;
		int index = 0;
		int isgetdatasucess = 1;
		String divWareIds = "";
		// isgetdatasucess is 0 when there is no network or the ping fails, so no server list is
		// fetched.
		if (NetworkUtils.isConnected()) {
			if (NetworkUtils.isAvailableByPing()) {
				servListGoods = httpConn.getTableInfos(
						"getTableContexts",
						pubUtils.getChoseWareSql2(divWareIds,
								publicValues.getLocalStoreID() + ""),
						"ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM",
						publicValues.getSrvUrl());
			} else {
				servListGoods = null;
				isgetdatasucess = 0;
			}
		} else {
			servListGoods = null;
			isgetdatasucess = 0;
		}

		Cursor wareCursor = null;
		// With code set, negative stock is included; otherwise only positive stock is copied.
		if(code)
			wareCursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid)",null,"stock_num <> 0",null,null,null,"code",null);
		else
			wareCursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid)",null,"stock_num > 0",null,null,null,"code",null);
		if (servListGoods != null ) {
			if(servListGoods.size() != wareCursor.getCount())
			{
				ToastUtil.showShort(this, "本地库存与服务端库存不同");
			}
			else if(wareCursor.getCount() > 0 && isgetdatasucess != 0)
				ToastUtil.showShort(this, "本地库存与服务端库存不同");
		}
		else
		{
			if (isgetdatasucess == 0) {
				ToastUtil.showShort(this, "获取服务端数据失败");
			}
		}
		// Each local row is written to tmp_waremove and also added to the sale list.
		while (wareCursor.moveToNext()) {

			double FstPackGene = wareCursor.getDouble(wareCursor
					.getColumnIndex("fstpackgene"));

			double SndPackGene = wareCursor.getDouble(wareCursor
					.getColumnIndex("sndpackgene"));

			double smlBatchPrice = wareCursor.getDouble(wareCursor
					.getColumnIndex("smlbatchprice"));
			String fstUnit = wareCursor.getString(wareCursor
					.getColumnIndex("fstunit"));

			String sndUnit = wareCursor.getString(wareCursor
					.getColumnIndex("sndunit"));

			String smallUnit = wareCursor.getString(wareCursor
					.getColumnIndex("smallunit"));

			double fstSale = 0;
			// A first pack gene of 0 or less, or of 1, uses the unit price as it stands; otherwise
			// it is scaled, e.g. 2.5 × 12 = 30.0.
			fstSale = (float) (FstPackGene <= 0 || FstPackGene == 1 ? smlBatchPrice
					: pubUtils.round(smlBatchPrice * FstPackGene, 2));

			double smlSale = wareCursor.getDouble(wareCursor
					.getColumnIndex("smlbatchprice"));

			// Rounded to 2 places, e.g. 7 units × 2.5 = 17.5.
			double totalSale = pubUtils.round(
					wareCursor.getDouble(wareCursor.getColumnIndex("stock_num"))
							* smlSale, 2);

			double smlNumber = wareCursor.getDouble(wareCursor
					.getColumnIndex("stock_num"));

			// Server rows are paired with local rows by position, so this comparison holds only if
			// both lists come back in the same order.
			if (servListGoods != null  && index < servListGoods.size()) {
				String dsmlnum = servListGoods
						.get(index).get("REMAINSTOCKNUM");
				if (pubUtils.compareTo(pubUtils.getdouble(dsmlnum),
						smlNumber) != 0) {
					ToastUtil.showShort(
							this,
							servListGoods.get(index).get("NAME")
									+ "本地库存与服务端库存不符"
									+ servListGoods
											.get(index)
											.get("PACKGENE_NUM"));

				}
			}

			index++;
			String fstNumber = pubUtils.SmlToFst(smlNumber, FstPackGene,
					SndPackGene);

			String descNum = pubUtils.FstNumChanToDescNum(fstNumber, fstUnit,
					sndUnit, smallUnit);
			cv = new ContentValues();
			cv.put("out_storeid", publicValues.getLocalStoreID());
			cv.put("out_storename", publicValues.getLocalStoreName());

			cv.put("in_storeid", inStorehouseID);
			cv.put("in_storename", inStoreName);
			cv.put("buyer", publicValues.getBuyerID());
			cv.put("buyername", publicValues.getBuyerName());
			cv.put("flowno", publicValues.getFlowNo());
			cv.put("machineno", publicValues.getTerminalNo());// 机器号

			cv.put("wareid", wareCursor.getInt(wareCursor.getColumnIndex("id")));
			cv.put("warecode",
					wareCursor.getString(wareCursor.getColumnIndex("code")));
			cv.put("warebarcode",
					wareCursor.getString(wareCursor.getColumnIndex("ibarcode")));
			cv.put("warename",
					wareCursor.getString(wareCursor.getColumnIndex("name")));
			cv.put("wareunit",
					wareCursor.getString(wareCursor.getColumnIndex("smallunit")));
			cv.put("warespec",
					wareCursor.getString(wareCursor.getColumnIndex("basicspec")));

			cv.put("productdate",
					wareCursor.getString(wareCursor.getColumnIndex("pro")));

			cv.put("fstpackgene",
					wareCursor.getDouble(wareCursor.getColumnIndex("fstpackgene")));

			cv.put("sndpackgene",
					wareCursor.getDouble(wareCursor.getColumnIndex("sndpackgene")));

			cv.put("fstsale", fstSale);
			cv.put("smlsale", smlBatchPrice);

			cv.put("fstnumber", fstNumber);
			cv.put("smlnumber", smlNumber);
			cv.put("totalsale", totalSale);

			cv.put("descnum", descNum);

			cv.put("fstunit", fstUnit);
			cv.put("sndunit", sndUnit);
			cv.put("mark", "0");
			// The stock columns hold the same quantities as the bill, the first as its descriptive
			// text.
			cv.put("fststocknum", descNum);
			cv.put("smlstocknum", smlNumber);

			cv.put("memo", billMemoEditText.getText().toString());
			db.insert("tmp_waremove", null, cv);

			// smlbatchprice is added only after the insert, so the tmp_waremove row does not carry
			// it.
			cv.put("smlbatchprice",
					wareCursor.getString(wareCursor.getColumnIndex("smlbatchprice")));
			// cv1 is the same object as cv, not a copy.
			ContentValues cv1 = cv;
			addWaresToSales(cv1);
		}
		wareCursor.close();

		// After copying the stock, the list switches to the chosen-wares view.
		srhWaresEditText.setText("");
		queryBuilderTextView.setText("已选商品");
		currWareKindID = SCHOSEDWARES;
		openChosedWares();
		updaBubble();
	}

	private void LoadData() {

		SharedPreferences preferences = getSharedPreferences("config", 0);
		// Empty strings stand for no saved printer.
		btName = preferences.getString("bluetoothname", "");
		btAdr = preferences.getString("bluetoothaddress", "");

	}

	@Override
	public void onStart() {

		SharedPreferences preferences = getSharedPreferences("blooth", 0);
		if (!mBluetoothAdapter.isEnabled()) {
			// The prompt shows only while Bluetooth is off and the "blooth" flag is still true
			// (default true).
			if (preferences.getBoolean("blooth", true)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog dialog = builder
						.setTitle("温馨提示!")
						.setMessage("蓝牙未连接，是否连接")
						.setPositiveButton("连接",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										openBluetooth(MoveFromStockActivity1.this);

									}
								})
						.setNegativeButton("忽略",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Choosing ignore clears the flag, so the prompt never
										// appears again.
										getSharedPreferences("blooth", 0).edit()
												.putBoolean("blooth", false)
												.commit();

									}
								}).create();
				dialog.show();
			}
		}
		super.onStart();
	}

	private BluetoothAdapter mBluetoothAdapter = null;
	private String btName;
	private String btAdr;

	private BluetoothDevice bluetoothDevice = null;
	private boolean isConnection = false;

}
