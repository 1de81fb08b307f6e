/*
 * Shows one stock-move bill stored locally, lets the user upload it to the server, and reprints it
 * on a Bluetooth receipt printer. onCreate reads the bill id and type from the Intent, fills the
 * header from bill_waremove_m and the list from bill_waremove_d, and loads the printer address.
 * Upload first counts server rows whose memo equals the local bill number (QryBillThread →
 * handler_query), asks for confirmation only when none exist, then posts the JSON
 * (UpDataToServerThread → handler). Printing resolves the device on the UI thread, connects on a
 * pool thread, then builds and sends the receipt back on the UI thread. The static socket/stream,
 * the isConnection flag and the shared progress dialog pd tie these steps together.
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
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/***
 * 
 * 描述：调拨单据明细（带上传）或者移库单据明细（带上传）
 *
 */
public class BillDetailWareMove extends Activity
{
	private TextView titleTextView, billNoTextView, storeNameTextView,
			totalTextView;
	private Button reprintButton, upDataButton, backButton;
	/**
	 * Application-wide settings used here: server URL, paper width, receipt headers and footers,
	 * local store id, copy count and paper-feed flag.
	 */
	private CrashApplication publicValues;
	private SQLiteDatabase db;
	private Cursor wareCursor;
	private ListView wareListView;
	/**
	 * _id of the master row; a missing "billid" extra gives 0.
	 */
	private long currBillID;
	/**
	 * Written by the upload worker and read by handler on the main thread; only the exact value
	 * "OK" counts as success.
	 */
	private String upDataRtnString;
	/**
	 * Filled by upDataToServer before the worker starts; the worker only reads it.
	 */
	private JSONArray saleJsonArray;
	/**
	 * A single dialog field shared by the query and the upload; each handler cancels whichever
	 * dialog was created last.
	 */
	private ProgressDialog pd;
	/**
	 * qryBillString is re-read from the master row on every upload click and used both as the
	 * server query key and in the "already uploaded" toast.
	 */
	private String qryRtnString,  qryBillString;

	private BluetoothDevice bluetoothDevice = null;
	/**
	 * Static so the static disconnect can reach them; they are shared by every instance of this
	 * screen.
	 */
	private static OutputStream outputStream;
	private static BluetoothSocket bluetoothSocket;
	/**
	 * Becomes true only after the socket connected and its stream was obtained; send clears it
	 * when a write fails.
	 */
	private boolean isConnection = false;
	/**
	 * Loaded by LoadData in onCreate; SrhBTDevices reads btAdr, so LoadData must have run before
	 * any print.
	 */
	private String btName, btAdr;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Cleared when the reprint dialog opens and restored by either dialog button; the dialog is
	 * not cancelable, so one of them always runs.
	 */
	private boolean isClick = true;//避免双击

	// 5=车辆要货单 6=车辆退货单 51=异价调拨单
	int currBillType = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		// The custom title must be requested before the content view is set, and its layout can be
		// applied only after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.billdetail_move);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_onlyleft);

		// 添加Activity到堆栈
		MobileApplication.getInstance().addActivity(this);

		publicValues = (CrashApplication) getApplication();
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.header_text);
		// 从Intent里取单据主表编号
		Intent intent = getIntent();
		currBillID = intent.getLongExtra("billid", 0);
		currBillType = intent.getIntExtra("billtype", 0);

		// Types not listed keep the title defined by the layout.
		if (currBillType == 5)
			titleTextView.setText("车辆要货明细");
		else if(currBillType == 6)
			titleTextView.setText("车辆退货明细");
		else if (currBillType == 51 || currBillType == 6)
			titleTextView.setText("异价调拨明细");


		billNoTextView = (TextView) findViewById(R.id.tvBillNo);
		storeNameTextView = (TextView) findViewById(R.id.tvStoreName);
		totalTextView = (TextView) findViewById(R.id.tvTotal);

		reprintButton = (Button) findViewById(R.id.btnReprintBill);
		reprintButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (isClick)
				{
					isClick = false;
					AlertDialog alertDialog = new AlertDialog.Builder(
							BillDetailWareMove.this)
							.setTitle("温馨提示!")
							.setMessage("是否重新打印小票?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											isClick = true;
											// Printing starts only after confirmation; the long id
											// is cast to int for the print path.
											PrnWareMoveBill((int) currBillID);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											isClick = true;
										}
									})
							.setCancelable(false).create();
					alertDialog.show();
				}
			}
		});

		// 上传到服务器
		upDataButton = (Button) findViewById(R.id.btnUpData);
		upDataButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The bill number is read fresh at click time, because the server check matches on
				// it.
				qryBillString = pubUtils.sltGetFieldAsString(getApplication(), "bill_waremove_m","billno", "_id=?", new String[] { "" + currBillID });
				qryBillFromServer();
			}
		});

		// 填充商品数据列表
		wareListView = (ListView) findViewById(R.id.lvWares);

		// Paired with closeDatabase in onDestroy; db stays open for the whole life of the screen
		// and is also used by printing and upload.
		db = DatabaseManager.getInstance().openDatabase();
		Cursor cur = db.query("bill_waremove_m", null, "_id=?",	new String[] { "" + currBillID }, null, null, "_id", null);
		if (cur != null)
		{
			cur.moveToFirst();
			billNoTextView.setText(cur.getString(cur.getColumnIndex("billno")));
			// Header shows source store then target store on one line.
			String hidBillInfo = "移出库房：" + cur.getString(cur.getColumnIndex("out_storename"))
						+ "    移入库房：" + cur.getString(cur.getColumnIndex("in_storename"));

			storeNameTextView.setText(hidBillInfo);
			double totalMoney = cur.getDouble(cur.getColumnIndex("totalmoney"));
			// 四舍五入
			totalMoney = pubUtils.round(totalMoney, 2);
			totalTextView.setText("" + totalMoney);
		}
		cur.close();

		// Detail rows link to the master through column "id" and are sorted by _id; the cursor is
		// kept in a field so onDestroy can close it.
		wareCursor = db.query("bill_waremove_d", null, "id=?",new String[] { "" + currBillID }, null, null, "_id", null);
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		while (wareCursor.moveToNext())
		{
			HashMap<String, String> map = new HashMap<String, String>();

			// 把billtype加入
			map.put("billtype", "" + currBillType);

			// The "" + prefix turns a null column into the text "null"; memo, barcode and
			// production date are stored as-is and may be null.
			map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
			map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
			map.put("smlsale","" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
			map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
			map.put("totalsale","" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
			map.put("memo", wareCursor.getString(wareCursor.getColumnIndex("memo")));
			map.put("warebarcode", wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
			map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));

			listData.add(map);
		}
		SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getApplicationContext(), listData);
		wareListView.setAdapter(adapter);

		// Must run before any print, since SrhBTDevices dereferences btAdr.
		LoadData();

		// 初始化蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 如果本机不支持蓝牙，该对象将取值为null
		if (mBluetoothAdapter == null)
		{
			// Only a warning; the print path checks the adapter again and refuses to print.
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On every start, if Bluetooth exists but is off, offers to turn it on unless the user once
	 * chose to ignore; the "blooth" preference defaults to true.
	 */
	public void onStart()
	{
		// 判断蓝牙是否开启,如果还未开启,则询问是否开启蓝牙
		SharedPreferences sp = getSharedPreferences("blooth", MODE_PRIVATE);
		if (mBluetoothAdapter != null && !(mBluetoothAdapter.isEnabled()) && (sp.getBoolean("blooth", true)))
		{
			new AlertDialog.Builder(BillDetailWareMove.this)
					.setTitle("温馨提示!")
					.setMessage("蓝牙未连接，是否连接")
					.setPositiveButton("连接",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,	int which)
								{
									openBluetooth(BillDetailWareMove.this);
								}
							})
					.setNegativeButton("忽略",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,	int which)
								{
									SharedPreferences sp = getSharedPreferences("blooth", MODE_PRIVATE);
									Editor Spe = sp.edit();
									// Storing false stops this prompt on all later starts.
									Spe.putBoolean("blooth", false);
									Spe.commit();
								}
							}).create().show();
		}
		super.onStart();
	}

	/**
	 * Cursor is closed before the shared database is released; the printer link is closed only if
	 * it was opened.
	 */
	protected void onDestroy()
	{
		// 关闭Cursor
		this.wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		if (this.isConnection)
			disconnect();

		super.onDestroy();
	}

	/**
	 * Created on the main thread, so its messages run there and can touch dialogs and toasts.
	 * Codes come from QryBillThread: 0 reply received, 1 connection error, 2 result error.
	 */
	Handler handler_query = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				pd.cancel();

				// A reply that cannot be parsed counts as 0, so it is treated as not uploaded: "0"
				// or "abc" asks for confirmation, "2" shows the already-uploaded toast.
				Integer qryCount = 0;
				try
				{
					qryCount = pubUtils.getInt(qryRtnString);
				} catch (Exception e)
				{
					qryCount = 0;
				}
				
				if (qryCount <= 0)
				{
					// 询问是否确定上传
					AlertDialog alertDialog = new AlertDialog.Builder(BillDetailWareMove.this, AlertDialog.THEME_HOLO_LIGHT).create();
					alertDialog.setTitle("询问");
					alertDialog.setMessage("确定要上传本单据吗？");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,	int which)
								{
								}
							});

					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,	int which)
								{
									// 上传到服务器
									upDataToServer();
								}
							});
					alertDialog.show();
				} else
					Toast.makeText(getApplicationContext(),	"此单据(" + qryBillString + ")已上传!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(),	"获取接口数据失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(),	"获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Receives only code 0 from UpDataToServerThread; every reason for failure arrives as a
	 * non-"OK" string.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				pd.cancel();

				if ("OK".equals(upDataRtnString))
					Toast.makeText(getApplicationContext(),
							"上传成功！", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(),
							"上传失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 上传到服务器
	private void upDataToServer()
	{
		// If no JSON can be built, nothing happens: no dialog and no worker.
		saleJsonArray = pubUtils.getSalesArray(this, 1, (int) currBillID);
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
	 * Runs the server count off the main thread; single quotes in the bill number are doubled, so
	 * O'1 is sent as 'O''1'. to_char(nvl(count(*),0)) makes the server return the count as text.
	 */
	class QryBillThread implements Runnable
	{
		public void run()
		{
			// 查询条件，单引号转义后拼入
			String billWhere = "select to_char(nvl(count(*),0)) from bill_waremove_m where memo='" + String.valueOf(qryBillString).replace("'", "''") + "'";
			// Message is taken before the blocking HTTP call and sent once the reply is
			// classified.
			Message msg = handler_query.obtainMessage();
			qryRtnString = httpConn.getHttpString("getFieldAsString", billWhere, publicValues.getSrvUrl());
			if ("ERR_CONN".equals(qryRtnString))
				msg.what = 1;
			else if ("ERR_GETRST".equals(qryRtnString))
				msg.what = 2;
			else
				msg.what = 0;

			handler_query.sendMessage(msg);
		}
	};

	// 从服务器查询
	private void qryBillFromServer()
	{
		// The dialog is shown before the worker starts so handler_query always has one to cancel.
		pd = new ProgressDialog(this);
		pd.setTitle("查询数据");
		pd.setMessage("正在从服务器上查询数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new QryBillThread());
	}

	class UpDataToServerThread implements Runnable
	{
		public void run()
		{
			// The JSON array is turned into text on the worker before any network checks.
			String strOfMain = saleJsonArray.toString();
			// 向服务器插入数据
			Message msg = handler.obtainMessage();

			// 检查是否有供应商信息
			String rtnInfo = pubUtils.isHaveVdrInfo(BillDetailWareMove.this, publicValues, db);
			// Upload runs only when the vendor check returns "OK", the network is connected and a
			// ping succeeds; any other case stores "ERRO".
			if (rtnInfo.equals("OK"))
			{
				if (NetworkUtils.isConnected())
				{
					if (NetworkUtils.isAvailableByPing())
						upDataRtnString = httpConn.upDataToServer("MOVES", strOfMain, publicValues.getSrvUrl());
					else
						upDataRtnString = "ERRO";
				} else
					upDataRtnString = "ERRO";
			}
			// 没有供应商信息时，上传失败
			else
				upDataRtnString = "ERRO";

			// Always code 0; handler decides success from upDataRtnString.
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	// -- 蓝牙打印机 --
	private boolean SrhBTDevices()// 取得蓝牙打印机
	{
		if ("".equals(btAdr.toString()))
		{
			Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (mBluetoothAdapter == null)
		{
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
			return false;
		} else if (mBluetoothAdapter.isEnabled() == true)
		{
			try
			{
				// getRemoteDevice rejects a malformed address with an exception, reported here as
				// an address error.
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT)
						.show();
				return false;

			}
			return true;
		} else
		// 蓝牙处于不可用情况,先打开蓝牙
		{
			// 开启蓝牙
			openBluetooth(this);
			// 开启蓝牙是异步的，未开启前不连接
			if (!mBluetoothAdapter.isEnabled())
				return false;
			try
			{
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			return true;
		}

	}

	// 打开蓝牙
	public void openBluetooth(Activity ctx)
	{
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		ctx.startActivityForResult(enableBtIntent, 1);
	}

	// 连接蓝牙
	public Boolean connect()
	{
		if (isConnection == false)
		{
			try
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(BillDetailWareMove.this, "正在连接设备...", Toast.LENGTH_LONG).show();
					}
				});
				bluetoothSocket = bluetoothDevice
						.createRfcommSocketToServiceRecord(declare.uuid);
				if (mBluetoothAdapter.isDiscovering())
				{
					// Discovery is cancelled before connecting because an active scan slows RFCOMM
					// connections.
					mBluetoothAdapter.cancelDiscovery();
				}
				bluetoothSocket.connect();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
			} catch (Exception e)
			{
				e.printStackTrace();
				// On failure the socket is closed and isConnection stays false; sendWareMoveBill
				// checks that flag rather than this return value.
				if (bluetoothSocket != null)
				{
					try
					{
						bluetoothSocket.close();
					} catch (IOException e2)
					{
						e2.printStackTrace();
					}
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(BillDetailWareMove.this, "连接失败！", android.widget.Toast.LENGTH_SHORT)
								.show();
					}
				});
				return false;
			}
		} else
			return true;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(BillDetailWareMove.this, bluetoothDevice.getName() + "连接成功！",
						android.widget.Toast.LENGTH_SHORT).show();
			}
		});
		return true;
	}

	// 断开蓝牙连接
	public static void disconnect()
	{
		try
		{
			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 打印移库单
	private void PrnWareMoveBill(final Integer billid)
	{
		// 连接蓝牙打印机
		if (SrhBTDevices() == false)
			return;
		// 连接会阻塞，在线程中连接，连接后回到界面线程打印
		ThreadPoolManager.getInstance().execute(new Runnable()
		{
			public void run()
			{
				connect();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						sendWareMoveBill(billid);
					}
				});
			}
		});
	}

	/**
	 * Builds the receipt from the master row with the 58mm or 80mm formatter; any other paper
	 * width leaves the buffer empty and nothing prints.
	 */
	private void sendWareMoveBill(Integer billid)
	{
		if (isConnection)
		{
			Cursor cur = db.query("bill_waremove_m", new String[]//查询主表的信息
							{"_id", "out_storeid", "out_storename","in_storeid", "in_storename", "buyer",
							"buyername", "operator","operatorcode","operatorname",
							"idate", "totalmoney","machineno" }, "_id=?",new String[] { String.valueOf(billid) }, null, null, null, null);

			String prnBuffer = "";
			while (cur.moveToNext())
			{
				if (publicValues.getPaperWidth().equals("58mm"))
				{
					String hidInSName = cur.getString(cur.getColumnIndex("in_storename"));
					String hidOutSName = cur.getString(cur.getColumnIndex("out_storename"));
					String hidPowerName = cur.getString(cur.getColumnIndex("buyername"));// 经手人
					String hidMachineNo = cur.getString(cur.getColumnIndex("machineno"));
					String hidIDate = cur.getString(cur.getColumnIndex("idate"));
					Integer intstoreid = publicValues.getLocalStoreID();
					Integer billstatus = -1;
					double bphidTotal = cur.getDouble(cur.getColumnIndex("totalmoney"));
					// Sign of the printed total: -1 when goods leave the local store, 1 otherwise.
					// A 150.0 total prints as -150.0 for an outgoing move and 150.0 for an
					// incoming one.
					if (cur.getInt(cur.getColumnIndex("out_storeid")) != publicValues.getLocalStoreID())
					{
						billstatus = 1;
					}
					prnBuffer = pubUtils.moveGoods_getPrnContext_58
							(billid, hidInSName, hidOutSName, hidPowerName, hidMachineNo, hidIDate, 
									intstoreid, bphidTotal * billstatus, BillDetailWareMove.this,
									publicValues.getHeader1(),publicValues.getHeader2(),
									publicValues.getFooter1(),publicValues.getFooter2(), 
									publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(),
									0, true, publicValues, currBillType);
				} else if (publicValues.getPaperWidth().equals("80mm"))
				{
					String hidInSName = cur.getString(cur.getColumnIndex("in_storename"));
					String hidOutSName = cur.getString(cur.getColumnIndex("out_storename"));
					String hidPowerName = cur.getString(cur.getColumnIndex("buyername"));// 经手人
					String hidMachineNo = cur.getString(cur.getColumnIndex("machineno"));
					String hidIDate = cur.getString(cur.getColumnIndex("idate"));
					Integer intstoreid = publicValues.getLocalStoreID();
					Integer billstatus = -1;
					double bphidTotal = cur.getDouble(cur.getColumnIndex("totalmoney"));
					if (cur.getInt(cur.getColumnIndex("out_storeid")) != publicValues.getLocalStoreID())
					{
						billstatus = 1;
					}
					prnBuffer = pubUtils.moveGoods_getPrnContext_80(
							billid, hidInSName, hidOutSName, hidPowerName, hidMachineNo, 
							hidIDate, intstoreid, bphidTotal * billstatus,BillDetailWareMove.this,
							publicValues.getHeader1(), publicValues.getHeader2(),
							publicValues.getFooter1(),publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(),
							0, true, publicValues, currBillType);
				}
			}
			cur.close();

			// Prints the configured number of copies; the loop stops early once a failed send
			// clears isConnection.
			if (!"".equals(prnBuffer))
			{
				// 根据单据联数打印
				for (int i = 0; i < publicValues.getBillCopiesInteger() && isConnection; i++)
				{
					send(prnBuffer);
				}
			}

		} else
			Toast.makeText(BillDetailWareMove.this, "连接蓝牙打印机失败",android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发送打印数据到蓝牙打印机
	 */
	public void send(String msg)
	{

		if (isConnection)
		{
			try
			{
				// Text is encoded as GBK for the printer.
				byte[] op = msg.getBytes("gbk");
				outputStream.write(op, 0, op.length);

				// 打印完自动走纸
				if (publicValues.getIsRunPaper())
				{
					// When paper feed is enabled, a fixed six-byte command follows each copy.
					byte[] send = new byte[6];
					send[0] = 0x1b;
					send[1] = 0x40;
					send[2] = 0x1D; // 后面是0x56时为切纸指令
					send[3] = 0x56;
					send[4] = 0x42;
					send[5] = 0x00;
					outputStream.write(send, 0, send.length);
				}

				// Flushed once per copy, after both the text and the optional command.
				outputStream.flush();
			} catch (IOException e)
			{
				// A failed write drops the link so the next print reconnects.
				isConnection = false;
				disconnect();
				Toast.makeText(this, "发送不成功！", android.widget.Toast.LENGTH_SHORT)
						.show();
			}
		} else
		{
			Toast.makeText(this, "设备未连接，请重新连接！",
					android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	// 读取蓝牙打印机配置
	private void LoadData()
	{

		// Reads the saved printer from the "config" file; missing keys give "", which SrhBTDevices
		// reports as no printer set.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		btName = sp.getString("bluetoothname", "");
		btAdr = sp.getString("bluetoothaddress", "");
	}
}
