/*
 * Shows one locally stored sale bill, picked by the "billid" extra, with its header from
 * bill_possale_m and its line items from bill_possale_d in a list, and lets the user upload the
 * bill or print it on a Bluetooth printer. Upload takes two steps: a pool thread asks the server
 * how many bills share this bill number, and handler_query handles the reply on the UI thread. A
 * count of zero or less, or a reply that cannot be parsed, leads to a confirm dialog and then to a
 * second pool-thread upload whose result goes to handler. Printing resolves the saved printer
 * address, connects an RFCOMM socket on a pool thread, then builds and writes the receipt on the
 * UI thread. The database opened in onCreate stays open for later print queries and is released in
 * onDestroy, along with any live printer connection.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.BluetoothUtil;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class BillDetailSaleOrder extends Activity{
	private Button backButton;
	private Button upDataButton;
	private Button btnPrint;
	/**
	 * Raw reply written by the upload thread and read by handler after message 0 arrives; only the
	 * exact value "OK" produces the success toast.
	 */
	private String upDataRtnString;
	private ListView wareListView;
	private TextView billNoTextView;
	
	private TextView tvMemo;
	private TextView customerNameTextView;
	private TextView totalTextView;
	private TextView titleTextView;
	/**
	 * Detail-row cursor that stays open for the activity's lifetime and is closed in onDestroy.
	 */
	private Cursor wareCursor;
	/**
	 * Shared by the query and the upload; each start creates a new dialog, and the matching
	 * handler cancels whichever dialog was created last.
	 */
	private ProgressDialog pd;
	private CrashApplication publicValues;
	/**
	 * Built on the UI thread by upDataToServer before the upload thread starts, and read by that
	 * thread.
	 */
	private JSONArray saleJsonArray;
	private long currBillID;
	private SQLiteDatabase db;
	
	private String btName;// 蓝牙名称
	private String btAdr;// 蓝牙地址
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * The socket and stream are static so the static disconnect can reach them, which means every
	 * instance of this activity shares them.
	 */
	private static BluetoothSocket bluetoothSocket;
	private static OutputStream outputStream;
	/**
	 * Becomes true only after connect succeeds; send clears it when a write fails, and onDestroy
	 * disconnects only while it is set.
	 */
	private boolean isConnection = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	
	private String qryRtnString;
	/**
	 * Bill number of the current bill, read each time the upload button is pressed and used both
	 * in the server query and in the "already uploaded" toast.
	 */
	private String qryBillString;// 要查询的单据号
   
	/**
	 * Runs on the UI thread; message 0 from UpDataToServerThread closes the progress dialog, and
	 * any reply other than "OK" closes it without a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				pd.cancel();
				if ("OK".equals(upDataRtnString)){
					Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				}
	             break; 
			} 
		};
	};
	/**
	 * Receives QryBillThread results: 0 means the server answered, 1 means no network, 2 means the
	 * server fetch failed.
	 */
	Handler handler_query = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				pd.cancel();	
				Integer intBillNos = 0;
				
				try{
					// The reply is the number of server bills with this number; for example "0"
					// opens the upload confirm dialog and "1" shows the already-uploaded toast,
					// while a parse failure falls back to 0.
					intBillNos=pubUtils.getInt(qryRtnString);
				} catch (Exception ex) {	
					intBillNos = 0;
				}	
				
				if (intBillNos  <= 0 )
				{
					AlertDialog alertDialog = new AlertDialog.Builder(BillDetailSaleOrder.this,
							AlertDialog.THEME_HOLO_LIGHT).create();
					alertDialog.setTitle("询问");
					alertDialog.setMessage("确定要上传本单据吗？");
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE ,"取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					});
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE ,"确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							upDataToServer();
						}
					});
					alertDialog.show();	
				} else
				{
					Toast.makeText(getApplicationContext(), "此单据(" + qryBillString +")已上传!", Toast.LENGTH_SHORT).show();
				}
	             break; 
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
				break; 
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break; 
			} 
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.billdetail_saleorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);
		
		publicValues = (CrashApplication)getApplication();
		backButton = (Button)findViewById(R.id.header_left_tv);
		
		 tvMemo=(TextView)findViewById(R.id.tvMemo);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView)findViewById(R.id.header_text);
		Intent intent = getIntent();
		currBillID = intent.getLongExtra("billid", 0);
		intent.getStringExtra("memo");
	try {
		// Shows only the memo text before the first "^^^" separator, so "note^^^extra" shows
		// "note"; if the extra is absent the exception is caught and the view is left empty.
		tvMemo.setText(intent.getStringExtra("memo").split("\\^\\^\\^")[0]);
	} catch (Exception e) {
		tvMemo.setText("");
	}
		btnPrint = (Button) findViewById(R.id.mo_btnPrint);
		// Stores the bill ID on the button as its tag; the click handler below reads currBillID
		// directly.
		btnPrint.setTag(currBillID);

		btnPrint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 检测是否开通蓝牙打印,然后调用打印函数
				if (BluetoothUtil.isBlueTooth(BillDetailSaleOrder.this)) {
					// Narrows the long bill ID to int for the print path.
					PrnBill((int) currBillID);
				}
			}
		});
		
		//适应预收和配送
		int billtype=intent.getIntExtra("billtype",0);
		// Types 8 and 9 get their own titles; any other value keeps the title already in the
		// layout.
		if (billtype==8) {
			titleTextView.setText("配送订单明细");
		}else if (billtype==9) {
			titleTextView.setText("预收单明细");
		}
	
		
		billNoTextView = (TextView)findViewById(R.id.tvBillNo);
		customerNameTextView = (TextView)findViewById(R.id.tvCustomerName);
		totalTextView = (TextView)findViewById(R.id.tvTotal);
		upDataButton = (Button)findViewById(R.id.btnUpData);
		upDataButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				//上传数据
				qryBillString = pubUtils.sltGetFieldAsString(getApplication(), "bill_possale_m", "billno", 
						"_id=?",new String[]{"" + currBillID});
				//查询服务器是否有此单据号
				qryBillFromServer();			
			}
		});
		wareListView = (ListView)findViewById(R.id.lvWares);
		db = DatabaseManager.getInstance().openDatabase();
		//查询单据头
		Cursor cursor = db.query("bill_possale_m", null, "_id=?", new String[]{"" + currBillID}, null, null, "_id", null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			billNoTextView.setText(cursor.getString(cursor.getColumnIndex("billno")));
			customerNameTextView.setText(cursor.getString(cursor.getColumnIndex("customer_name")));
			totalTextView.setText(String.valueOf(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalmoney")),2)));
		}
		cursor.close();
		
		// Detail rows point to their header through the id column and are read in _id order, so
		// the list keeps the order of entry.
		wareCursor = db.query("bill_possale_d", null, "id=?", new String[]{"" + currBillID}, null, null, "_id", null);
		ArrayList<SaleOrderInfo> arrayList = new ArrayList<SaleOrderInfo>();
		while(wareCursor.moveToNext()) {
			SaleOrderInfo saleOrderInfo = new SaleOrderInfo();
			saleOrderInfo.setWareName(wareCursor.getString(wareCursor.getColumnIndex("warename")));
			saleOrderInfo.setWareSpec(wareCursor.getString(wareCursor.getColumnIndex("warespec")));
			saleOrderInfo.setSmlSale(wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
			saleOrderInfo.setDescNum(wareCursor.getString(wareCursor.getColumnIndex("descnum")));
			saleOrderInfo.setTotalSale(wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
			saleOrderInfo.setMemo(wareCursor.getString(wareCursor.getColumnIndex("Memo")));
			arrayList.add(saleOrderInfo);
		}
		
		BillDetailSaleOrderAdapter billDetailSaleOrderAdapter = new BillDetailSaleOrderAdapter(this, arrayList);
		wareListView.setAdapter(billDetailSaleOrderAdapter);


		// Loads the saved printer name and address before any print attempt, because SrhBTDevices
		// needs btAdr.
		LoadData();
		// 检测是否开通蓝牙设备
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();		
		}
	}

	@Override
	public void onStart() {
		// The "blooth" flag defaults to true; choosing ignore stores false, so the enable prompt
		// no longer appears on later starts.
		SharedPreferences prefs = getSharedPreferences("blooth", MODE_PRIVATE);
		// 检测设备是否开启蓝牙
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == false) {
			if (prefs.getBoolean("blooth", true)) {
				new android.app.AlertDialog.Builder(BillDetailSaleOrder.this)
						.setTitle("温馨提示!").setMessage("蓝牙未连接，是否连接")
						.setPositiveButton("连接", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,int arg1) {
										openBluetooth(BillDetailSaleOrder.this);
									}
								})
						.setNegativeButton("忽略",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										getSharedPreferences("blooth",Activity.MODE_PRIVATE).edit().putBoolean("blooth", false).commit();
									}
								}).create().show();
				
			}
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Closes the detail cursor and releases the database handle, then drops the printer
		// connection only if one is live.
		wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		if (isConnection) {
			disconnect();
		}
		super.onDestroy();
	}

	private void upDataToServer(){
		//上传数据到服务器到服务器(上传时本地不删除数据，只提示结果即可)
		saleJsonArray = pubUtils.getSalesArray(this,1,(int)currBillID);
		if (saleJsonArray != null)
		{
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			pd.show();	
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
		}		
	}
	
	/**
	 * 搜索
	 */
	private boolean SrhBTDevices() {
		// Returns true only when a printer address is saved, the adapter exists and is on, and the
		// address resolves to a device; all other cases show a toast and return false.
		if (btAdr.toString().equals("")) {
			Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
			return false;
		} else if (mBluetoothAdapter.isEnabled()) {
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;

		} else {
			// Enabling Bluetooth goes through an asynchronous system prompt, so this branch
			// returns false even when the address resolves, and the user prints again later.
			openBluetooth(this);
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	public void openBluetooth(Activity _activity) {
		// Starts the system enable-Bluetooth prompt with request code 1 and returns before the
		// user answers.
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		_activity.startActivityForResult(intent, 1);
		return;
	}

	/**
	 * 连接
	 */
	public Boolean connect() {
		// Runs on a pool thread, so every toast goes through runOnUiThread; when already connected
		// it returns true at once, and on failure it closes the partly opened socket and returns
		// false with isConnection still false.
		if (!isConnection) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BillDetailSaleOrder.this, "正在连接设备...", Toast.LENGTH_LONG).show();
					}
				});
				bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
				// Any running discovery is stopped before the blocking connect, since Android
				// discovery slows down connection attempts.
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				bluetoothSocket.connect();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BillDetailSaleOrder.this, "连接失败！", Toast.LENGTH_SHORT).show();
					}
				});
				return false;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BillDetailSaleOrder.this, bluetoothDevice.getName() + "连接成功！",Toast.LENGTH_SHORT).show();
				}
			});
		}
		return true;
	}

	/**
	 * 断开连接
	 */
	public static void disconnect() {
		// Works on the shared static socket and stream; an IOException while closing the socket
		// skips closing the stream.
		try {
			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void PrnBill(final Integer billId) {
		// Stops when no device was resolved; otherwise the blocking connect runs on a pool thread,
		// and sendBill then runs on the UI thread whether or not the connect succeeded, checking
		// isConnection itself.
		if (SrhBTDevices() == false)
			return;
		// 连接会阻塞，在线程中连接，连接后回到界面线程打印
		ThreadPoolManager.getInstance().execute(new Runnable() {
			public void run() {
				connect();
				runOnUiThread(new Runnable() {
					public void run() {
						sendBill(billId);
					}
				});
			}
		});
	}

	private void sendBill(Integer billId) {
		String prnText = "";

		if (isConnection == true)
		{
			// Reads the header columns the receipt formatter needs, by bill ID.
			Cursor cursor = db.query("bill_possale_m", 
					new String[]{"_id","customerid","customer_name","storehouseid","store_name","buyer","buyer_name","operator","operatorcode",
					"operatorname","idate","agio_money","totalmoney","machineno","addadvcharge","cutadvcharge","memo"},
					"_id=?", new String[]{String.valueOf(billId)}, null, null, null, null);
			
			while(cursor.moveToNext()) {
				// Only the paper widths "58mm" and "80mm" produce text; any other setting leaves
				// prnText empty, so nothing is sent.
				if (publicValues.getPaperWidth().equals("58mm")) {
					prnText = pubUtils.getPrnContext_58(billId,cursor.getString(cursor.getColumnIndex("customer_name")),
							cursor.getString(cursor.getColumnIndex("store_name")),cursor.getString(cursor.getColumnIndex("buyer_name")),
							cursor.getString(cursor.getColumnIndex("machineno")),cursor.getString(cursor.getColumnIndex("idate")),
							cursor.getDouble(cursor.getColumnIndex("agio_money")),cursor.getDouble(cursor.getColumnIndex("totalmoney")),
							this,
							publicValues.getHeader1(),
							publicValues.getHeader2(),
							publicValues.getFooter1(),
							publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(),
							publicValues.getPrintPriceMode(),
							false,
							publicValues.getIsPrintAvailableDays(),
							Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))),
							cursor.getDouble(cursor.getColumnIndex("addadvcharge")),
							cursor.getDouble(cursor.getColumnIndex("cutadvcharge")),
							true,
							cursor.getString(cursor.getColumnIndex("memo")),publicValues);
					} else if (publicValues.getPaperWidth().equals("80mm")) {
					prnText = pubUtils.getPrnContext_80(billId,cursor.getString(cursor.getColumnIndex("customer_name")),
							cursor.getString(cursor.getColumnIndex("store_name")),cursor.getString(cursor.getColumnIndex("buyer_name")),
							cursor.getString(cursor.getColumnIndex("machineno")),cursor.getString(cursor.getColumnIndex("idate")),
							cursor.getDouble(cursor.getColumnIndex("agio_money")),cursor.getDouble(cursor.getColumnIndex("totalmoney")),
							this,
							publicValues.getHeader1(),
							publicValues.getHeader2(),
							publicValues.getFooter1(),
							publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(),
							publicValues.getPrintPriceMode(),
							false,
							publicValues.getIsPrintAvailableDays(),
							Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))),
							cursor.getDouble(cursor.getColumnIndex("addadvcharge")),
							cursor.getDouble(cursor.getColumnIndex("cutadvcharge")),
							true,
							cursor.getString(cursor.getColumnIndex("memo")),publicValues);
					}
			}
			cursor.close();
			
			// An empty prnText, from no matching row or an unknown width, skips sending.
			if (!"".equals(prnText)){
				//发送数据
				for (int i = 0; i < publicValues.getBillCopiesInteger(); i++) {
					send(prnText);
				}
			}
				
		}else{
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 发送数据给打印机
	 * 
	 * @param msg
	 *            发送的数据
	 */
	public void send(String msg) {
		if (isConnection) {
			try {
				// The text is encoded as GBK before being written to the printer stream.
				byte[] data = msg.getBytes("gbk");
				outputStream.write(data, 0, data.length);

				//发送切纸指令
				if (publicValues.getIsRunPaper()) 
				{
					byte [] cmd = new byte[6];
					cmd[0] = 0x1B; //ESC
					cmd[1] = 0x40; //@
					cmd[2] = 0x1d; //GS
					cmd[3] = 0x56; //V
					cmd[4] = 0x42; //B
					cmd[5] = 0x0; 
					outputStream.write(cmd, 0, cmd.length);
				}
				//加入电子签名
				String companyChopPath = publicValues.getCompanyChopPath();
				// With a non-empty path to an existing file, the image is decoded and turned into
				// printer bytes by pubUtils, written after a spacing command and followed by the
				// feed block; a non-empty path to a missing file writes neither the image nor the
				// feed block.
				if (companyChopPath.length()> 0){
					File cFile = new File(companyChopPath); 
					if (cFile.exists())
					{
						Bitmap blogoBmp = BitmapFactory.decodeFile(companyChopPath);									
						byte[] signStr = pubUtils.draw2PxPoint(pubUtils.compressBitmap(blogoBmp));
						byte[] sBuffer = new byte[]{ 0x1B, 0x33, 0x00 };  
						outputStream.write(sBuffer, 0, sBuffer.length);  

						outputStream.write(signStr, 0, signStr.length);
						//打印完电子签名再走2纸
						byte [] twoStep = new byte[]{
								0x1B, 0x32, 0x0A,  0x0A, 0x0A
								};
						outputStream.write(twoStep, 0, twoStep.length);
					}					
				}else
				{
					//发送走纸2
					byte [] twoStep = new byte[]{
							0x1B, 0x32, 0x0A,  0x0A, 0x0A
							};
					outputStream.write(twoStep, 0, twoStep.length);
				}				
				// Pushes all buffered bytes for this copy to the socket.
				outputStream.flush();
			} catch (IOException e) {
				// A write failure marks the connection down and closes it, so the next print
				// reconnects.
				isConnection = false;
				disconnect();
				Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		} else {

			Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
		}
	}	
	
	
	//+++++++++++++++++选择打印机++++++++++++++++
	private void LoadData() {
		// Reads the saved printer from the "config" preferences; when none is saved both values
		// are empty strings, which SrhBTDevices treats as no printer set.
		SharedPreferences pre = getSharedPreferences("config", MODE_PRIVATE);
		btName = pre.getString("bluetoothname", "");
		btAdr = pre.getString("bluetoothaddress", "");

	}
	
	//+++++++查询单据+++++
	private void qryBillFromServer() {
		// Each query creates a fresh progress dialog, which handler_query cancels when the result
		// arrives.
		pd = new ProgressDialog(this);
		pd.setTitle("查询数据");
		pd.setMessage("正在从服务器上查询数据，请稍候...");
		pd.show();	
		ThreadPoolManager.getInstance().execute(new QryBillThread());
	}	
	class QryBillThread implements Runnable{
		public void run() {
			//先查询服务器是否有此号(单引号转义后拼入查询)
			String billNo = qryBillString == null ? null : qryBillString.replace("'", "''");
			// The server returns the count as text through to_char, with nvl turning a null count
			// into 0.
			String cmd ="select to_char(nvl(count(*),0)) from bill_possale_m where billno='" + billNo + "'";
			Message msg = handler_query.obtainMessage();
			if (NetworkUtils.getIsInterNet())
			{
				// Stores the server reply for handler_query to read after the message arrives.
				qryRtnString = httpConn.getHttpString("getFieldAsString",cmd, publicValues.getSrvUrl());	
			}else
			{
				qryRtnString = "ERR_CONN";
			}			
			if (qryRtnString == "ERR_CONN")
			{				
				msg.what = 1;
			}else if (qryRtnString == "ERR_GETRST") {
				msg.what = 2;
			} else 
			{				
				msg.what = 0;
			}
			handler_query.sendMessage(msg);
		}
	}
	// 提交数据(单据数据)
	class UpDataToServerThread implements Runnable{
		public void run() {
			String upDateJsonString = saleJsonArray.toString();
			Message msg = handler.obtainMessage();//获取Message
			if (NetworkUtils.getIsInterNet()) 
			{
				// The upload is sent only when pubUtils.isHaveVdrInfo returns "OK"; otherwise, as
				// with no network, the reply becomes "ERRO" and handler shows no toast.
				String isHaveVdrInfo = pubUtils.isHaveVdrInfo(BillDetailSaleOrder.this, publicValues,db);
				if (isHaveVdrInfo.equals("OK"))
				{
					upDataRtnString = httpConn.upDataToServer("SALES", upDateJsonString, publicValues.getSrvUrl());	
				}else
				{
					upDataRtnString = "ERRO";
				}				
			}else
			{
				upDataRtnString = "ERRO";
			}						
			// Message 0 is sent in every case, so the progress dialog always closes.
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
