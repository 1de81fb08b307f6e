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
import android.text.TextUtils;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RepeatMoveFromStockActivity2 extends Activity {

	private CrashApplication publicValues;
	private SQLiteDatabase db;

	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	private int billType;
	private String tableNameString;

	private String ctmIDString;
	private String ctmNameString;

	private boolean netState = false;

	// 打印机
	private static OutputStream outputStream; // 输出流
	// 蓝牙功能所用
	private String btAdr;// 蓝牙设备的物理地址
	private BluetoothAdapter mBluetoothAdapter = null;
	private static BluetoothSocket bluetoothSocket;
	private BluetoothDevice bluetoothDevice = null;
	private boolean isConnection = false;// 是否连接上蓝牙设备

	private int inStorehouseID;// 调入仓库
	private int outStorehouseID;// 调出仓库
	private String smlStore = "0";
	private String inStoreName = "";
	private String outStoreName = "";

	/**
	 * 编辑商品
	 * 
	 * @param uuid
	 */
	private void getWareInfos(String uuid) {
		Intent i = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
		Cursor cursor;
		// The edit screen is loaded from the row with this _id. Move bills keep one row per _id,
		// so only the first row is read; sale rows are handled below.
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
			cursor = db.query("tmp_waremove", null, " _id=?", new String[]{uuid}, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				i.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
				i.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
				i.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
				i.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
				i.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
				i.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
				i.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
				i.putExtra("normalsmlsale", 0);
				i.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
				i.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
				i.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
				i.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));
				i.putExtra("detailmemo", cursor.getString(cursor.getColumnIndex("memo")));
				i.putExtra("chosebillno", "");
				i.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
				i.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
				i.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
				i.putExtra("billtype", billType);
				i.putExtra("ctmid", "0");
				i.putExtra("ctmname", "");

				i.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));

				// A missing or empty stock number is sent as "0" so the editor always gets a
				// value.
				i.putExtra("stocknum", TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fststocknum"))) ? "0" : cursor.getString(cursor.getColumnIndex("fststocknum")));
				i.putExtra("giftfstnumber", "0.0.0");
				i.putExtra("smlstore", smlStore);
				i.putExtra("outstoreid", outStorehouseID);
				i.putExtra("outstorename", outStoreName);
				i.putExtra("instoreid", inStorehouseID);
				i.putExtra("instorename", inStoreName);
				i.putExtra("isNew", false);
				i.putExtra("_id", uuid);
				i.putExtra("isgift", cursor.getInt(cursor.getColumnIndex("isgift")) == 1);
				startActivity(i);
			}
		} else {
			cursor = db.query("tmp_possale", null, " _id=?", new String[]{uuid}, null, null, null, null);
			if (cursor.getCount() > 0) {
				String gift = "";
				// A sale line can have several rows under the same _id. The first row fills every
				// field, and any later row only supplies the gift quantity.
				while (cursor.moveToNext()) {
					if (cursor.isFirst()) {
						i.putExtra("billtype", billType);
						i.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
						i.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
						i.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
						i.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
						i.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
						i.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
						i.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
						i.putExtra("normalsmlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("normalsmlsale")), 4));
						i.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
						i.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
						i.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));
						// When the first row is itself the gift row, its quantity goes to the gift
						// extra and the normal quantity becomes "0.0.0".
						if (cursor.getDouble(cursor.getColumnIndex("mark")) == 1) {// 赠品
							i.putExtra("fstnumber", "0.0.0");
							gift = cursor.getString(cursor.getColumnIndex("fstnumber"));
						} else {
							i.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
						}
						i.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));
						i.putExtra("detailmemo", "");
						i.putExtra("chosebillno", "");
						i.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
						i.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
						i.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
						i.putExtra("ctmid", ctmIDString);
						i.putExtra("ctmname", ctmNameString);
						i.putExtra("stocknum", cursor.getString(cursor.getColumnIndex("fststocknum")));
					} else {
						gift = cursor.getString(cursor.getColumnIndex("fstnumber"));
					}
				}
				// With no gift row, the gift quantity defaults to "0.0.0", the same zero form used
				// for fstnumber.
				i.putExtra("giftfstnumber", gift.equals("") ? "0.0.0" : gift);
				i.putExtra("smlstore", smlStore);
				i.putExtra("isNew", false);
				i.putExtra("_id", uuid);
				startActivity(i);
			}
		}
		// The cursor is closed on every path, including when no row matched and nothing was
		// started.
		cursor.close();
	}

	/*
	 * 搜索蓝牙设备
	 */
	private boolean SrhBTDevices() {
		// An empty printer address stops here with a message, before the Bluetooth adapter is
		// touched.
		if ("".equals(btAdr.toString())) {
			Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
			return false;
		}

		// 检查蓝牙是否开启
		if (!mBluetoothAdapter.isEnabled()) {
			// Request user to turn on Bluetooth
			openBluetooth(this);// 申请开启蓝牙（异步操作）
			try {
				// getRemoteDevice throws on a malformed address, so a bad stored address is
				// reported here and never reaches connect.
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception err) {
				err.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			return connect();
		} else {
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception err) {
				err.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return connect();
	}

	/**
	 * 申请开启蓝牙
	 *
	 * @param activity
	 */
	public void openBluetooth(Activity activity) {
		// 弹出对话框提示用户是否打开
		Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Request code 1 is used for the enable dialog's result.
		activity.startActivityForResult(enabler, 1);

	}// openBluetooth()

	/**
	 * 连接蓝牙设备
	 *
	 * @return
	 */
	public Boolean connect() {
		// An open connection is reused. isConnection is set only after the socket connects and its
		// output stream is obtained, so a failed attempt leaves it false.
		if (isConnection) {
			return true;
		}
		try {
			Toast.makeText(this, "正在连接设备...", Toast.LENGTH_LONG).show();
			bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
			bluetoothSocket.connect();
			// 获得输出流
			outputStream = bluetoothSocket.getOutputStream();
			isConnection = true;

			if (mBluetoothAdapter.isDiscovering())
				mBluetoothAdapter.isDiscovering();
		} catch (Exception err) {
			err.printStackTrace();
			Toast.makeText(this, "连接失败！", Toast.LENGTH_SHORT).show();
			return false;
		}
		Toast.makeText(this, bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * 断开蓝牙设备
	 */
	public static void disconnect() {

		// The socket and stream are static, so this closes the connection shared by every
		// instance. isConnection is not reset here.
		try {

			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * 连接蓝牙&打印正式单据&退货单据
	 * 
	 * @param billId 单据id
	 */
	private void PrnSaleOrderBill(Integer billId) {
		// This connects first if needed. Printing goes on only when the connection succeeded.
		if (!SrhBTDevices()) {
			return; // 蓝牙连接失败
		}

		if (isConnection) {
			// ** 取出主表相关字段 **//
			Cursor cursor = db.query("bill_possale_m",
					new String[]{"_id", "customerid", "customer_name", "storehouseid", "store_name", "buyer", "buyer_name", "operator", "operatorcode",
							"operatorname", "idate", "agio_money", "totalmoney", "machineno", "addadvcharge", "cutadvcharge", //
							"memo"},
					"_id=?", new String[]{String.valueOf(billId)}, null, null, null, null);

			String content = "";
			// The bill is looked up by _id, so at most one content string is built. Paper widths
			// other than 58mm and 80mm leave content empty, and nothing is sent.
			while (cursor.moveToNext()) {
				pubUtils.sltGetFieldAsDouble(getApplicationContext(), "ctm_prepayment_remainder", "sum(advcharge)", //
						"wareid = 0 and customerid =?", //
						new String[]{"" + ctmIDString});
				if (publicValues.getPaperWidth().equals("58mm")) {// 58mm打印纸打印//
					content = pubUtils.getPrnContext_58(billId, cursor.getString(cursor.getColumnIndex("customer_name")),
							cursor.getString(cursor.getColumnIndex("store_name")), cursor.getString(cursor.getColumnIndex("buyer_name")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")),
							cursor.getDouble(cursor.getColumnIndex("agio_money")), cursor.getDouble(cursor.getColumnIndex("totalmoney")), this,
							publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), false, publicValues.getIsPrintAvailableDays(),
							Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))), cursor.getDouble(cursor.getColumnIndex("addadvcharge")),
							cursor.getDouble(cursor.getColumnIndex("cutadvcharge")), false,
							cursor.getString(cursor.getColumnIndex("memo")), publicValues);
				} else if (publicValues.getPaperWidth().equals("80mm")) {// 80mm打印纸打印//
					content = pubUtils.getPrnContext_80(billId, cursor.getString(cursor.getColumnIndex("customer_name")),
							cursor.getString(cursor.getColumnIndex("store_name")), cursor.getString(cursor.getColumnIndex("buyer_name")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")),
							cursor.getDouble(cursor.getColumnIndex("agio_money")), cursor.getDouble(cursor.getColumnIndex("totalmoney")), this,
							publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), false, publicValues.getIsPrintAvailableDays(),
							Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))), cursor.getDouble(cursor.getColumnIndex("addadvcharge")),
							cursor.getDouble(cursor.getColumnIndex("cutadvcharge")), false,
							cursor.getString(cursor.getColumnIndex("memo")), publicValues);
				}
			}
			cursor.close();

			if (!"".equals(content)) {
				send(content);
			}

		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打印调拨单
	 * 
	 * @param billId 单据表序号
	 */
	private void PrnWareMoveBill(Integer billId) {
		// Unlike the sale printout, this does not try to connect. The printer must already be
		// connected.
		if (isConnection) {
			Cursor cursor = db.query("bill_waremove_m", new String[]{"_id", "out_storeid", "out_storename", "in_storeid", "in_storename",
							"buyer", "buyername", "operator", "operatorcode", "operatorname", "idate", "totalmoney", "machineno"},
					"_id=?", new String[]{String.valueOf(billId)}, null, null, null, null);
			String content = "";
			while (cursor.moveToNext()) {
				// 调出仓库为本地仓库时金额取负
				if (publicValues.getPaperWidth().equals("58mm")) {// 58mm打印纸打印//
					content = pubUtils.moveGoods_getPrnContext_58(billId, cursor.getString(cursor.getColumnIndex("in_storename")),
							cursor.getString(cursor.getColumnIndex("out_storename")), cursor.getString(cursor.getColumnIndex("buyername")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")), publicValues.getLocalStoreID(),
							(cursor.getInt(cursor.getColumnIndex("out_storeid")) == publicValues.getLocalStoreID() ? -1 : 1)
									* cursor.getDouble(cursor.getColumnIndex("totalmoney")),
							this, publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), Integer.valueOf(ctmIDString), false, publicValues, billType);
				} else if (publicValues.getPaperWidth().equals("80mm")) {// 80mm打印纸打印//
					content = pubUtils.moveGoods_getPrnContext_80(billId, cursor.getString(cursor.getColumnIndex("in_storename")),
							cursor.getString(cursor.getColumnIndex("out_storename")), cursor.getString(cursor.getColumnIndex("buyername")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")), publicValues.getLocalStoreID(),
							(cursor.getInt(cursor.getColumnIndex("out_storeid")) == publicValues.getLocalStoreID() ? -1 : 1)
									* cursor.getDouble(cursor.getColumnIndex("totalmoney")),
							this, publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), Integer.valueOf(ctmIDString), false, publicValues, billType);
				}
			}
			cursor.close();
			if (!"".equals(content)) {
				send(content);
			}
		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送打印单据信息
	 *
	 * @param msg
	 */
	public void send(String msg) {
		if (isConnection) {
			try {
				// The text is encoded as GBK so the printer receives Chinese characters in the
				// encoding it prints.
				byte[] b = msg.getBytes("gbk");// 打印中文
				outputStream.write(b, 0, b.length);
				// Initialising and cutting happen right after the bill text, before any seal
				// image.
				if (publicValues.getIsRunPaper()) {
					// 初始化打印机并切纸
					byte[] b_page = {0x1b, 0x40, 0x1D, 0x56, 66, 0x00};
					outputStream.write(b_page, 0, b_page.length);
				}
				// Only sale bills get the company seal or the closing line feed. Move bills end
				// after the text.
				if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
					// 打印印章//
					String chopPath = publicValues.getCompanyChopPath();// 企业印章路径//
					// With a path set but no file at that path, nothing extra is written, not even
					// the closing line feed.
					if (chopPath.length() > 0) {
						if (new File(chopPath).exists()) {
							Bitmap chopPicture = BitmapFactory.decodeFile(chopPath);
							chopPicture = pubUtils.compressBitmap(chopPicture);// 压缩印章图片
							byte[] byteArray = pubUtils.draw2PxPoint(chopPicture);// 转为打印机点阵数据//
							// Line spacing is set to zero so the rows of the seal image print
							// without gaps. It must be restored afterwards, or the text that
							// follows keeps the zero spacing.
							byte[] bytes_enter_small = {0x1b, 0x33, 0x00};// 行间距设为0
							byte[] bytes_enter_big = {0x1b, 0x32, 10, 10, 10};// 恢复默认行间距并换行
							outputStream.write(bytes_enter_small, 0, bytes_enter_small.length);
							outputStream.write(byteArray, 0, byteArray.length);
							outputStream.write(bytes_enter_big, 0, bytes_enter_big.length);// 换行
						}
					} else {
						byte[] bytes_enter_big = {0x1b, 0x32, 10, 10, 10};// 恢复默认行间距并换行
						outputStream.write(bytes_enter_big, 0, bytes_enter_big.length);// 换行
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

	/* 获取网络连接状态 */
	public void getNetState() {
		// The check runs on a pool thread, so netState changes later. Code that reads it right
		// after this call may still see the old value.
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				//返回 true:网络已连接
				boolean isNetworkConnected = NetworkUtils.isConnected();
				// The ping runs only when a connection is reported. No connection, or a failed
				// ping, both set netState to false.
				if (isNetworkConnected) {
					//返回 true:网络可用
					boolean isNetworkAvailable = NetworkUtils.isAvailableByPing();
					if (isNetworkAvailable) {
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
