/*
 * Shows one sales-order bill as a tabbed pager of detail fragments, prints it to a Bluetooth
 * printer, and checks the server before uploading it. onCreate reads the bill id, number and memo
 * from the Intent, then builds the action-bar tabs and a matching fragment list. Tab position and
 * page index are synced both ways, so the two must stay in the same order. Printing runs
 * SrhBTDevices, then connect on a pool thread, then sendBill and send back on the UI thread; these
 * share the static socket and stream and the isConnection flag. Upload first runs QryBillThread,
 * whose reply handler_query inspects, and only a count of zero or less leads to upDataToServer,
 * which reports back through handler.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.fragment.BillDetailChangeFragment;
import com.midalor.androidversion.fragment.BillDetailSpecailSaleFragment;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class BillDetailSaleOrderMultiOperActivity extends FragmentActivity {
	
	public static final int TAB_INDEX_TAB_1 = 0;
	public static final int TAB_INDEX_TAB_2 = 1;
	public static final int TAB_INDEX_TAB_3 = 2;

	public static final int TAB_COUNT = 3;
	
	private Button btnPrint, backButton, btnUpData;
	private TextView titleTextView, billNoTextView;
	
	private FragmentManager fm;
	private MOFragmentViewPageAdpter fmVpa;
	private ArrayList<Fragment> fragments;
	
	private ViewPager vp;
	private BillDetailSaleFragment saleDetailFragment;
	private BillDetailSpecailSaleFragment specialFragment;
	private BillDetailSaleRtnFragment salertnDetailFragment;
	private BillDetailRtnGoodsFragment rtngoodsDetailFragment;
	private BillDetailPaymentsFragment payMentFragment;
	private BillDetailChangeFragment changeFragment;
	
	/**
	 * Row _id of the bill in bill_possale_m, taken from the "billid" extra and 0 when that extra
	 * is absent; it drives the title query, printing and the upload payload.
	 */
	private long currBillID;
	private String qryBillString;
	private String currBillNo, memo, titleContextString, qryRtnString, upDataRtnString;

	private CrashApplication publicValues;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String btName, btAdr;
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * Static, so the static disconnect can reach the socket and stream; connect sets both and
	 * reuses them while isConnection is true.
	 */
	private static BluetoothSocket bluetoothSocket = null;
	private static OutputStream outputStream = null;
	/**
	 * Set true only after connect finishes, and cleared by send when a write fails; sendBill and
	 * its copy loop test it instead of connect's return value.
	 */
	private boolean isConnection = false;
	/**
	 * Built on the UI thread in upDataToServer and read later by UpDataToServerThread, so it must
	 * be assigned before that thread is queued.
	 */
	private JSONArray saleJsonArray;
	/**
	 * Shared by the query and upload flows; each flow creates a new dialog here, and its handler
	 * cancels whichever one was created last.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billdetail_multioper);
		
		MobileApplication.getInstance().addActivity(this);
		
		publicValues = (CrashApplication) this.getApplication();
		
		final Intent i = getIntent();
		currBillID = i.getLongExtra("billid", 0);
		currBillNo = i.getStringExtra("billno");
		memo = i.getStringExtra("memo");
		
		btnPrint = (Button) findViewById(R.id.mo_btnPrint);
		btnPrint.setTag(currBillID);
		btnPrint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BillDetailSaleOrderMultiOperActivity.this);
				builder.setTitle("提示!").setMessage("是否开始打印？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// PrnBill takes an Integer, so the long bill id is narrowed with an int
						// cast; a larger id would not survive this step.
						PrnBill((int) currBillID);	
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});
		
		btnUpData = (Button) findViewById(R.id.mo_btnUpData);
		btnUpData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Looks up the bill number for this _id in the local table; QryBillThread puts it
				// in the remote count query, and handler_query shows it in the "already uploaded"
				// toast.
				qryBillString = pubUtils.sltGetFieldAsString(getApplication(), "bill_possale_m", "billno", "_id=?",
					new String[]{""+currBillID});
				
				qryBillFromServer();
			}
		});
		
		
	 	// Every openDatabase in this class is paired with closeDatabase after the cursor closes,
	 	// as at the end of this block.
	 	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
	 	
	 	Cursor cur = db.query("bill_possale_m", null, "_id=?", new String[]{""+currBillID}, null, null, null, null);
 		// If no row matches, titleContextString stays null and string concatenation writes "null"
 		// into the title; if several rows match, the last one wins.
 		while (cur.moveToNext()) {
 			titleContextString = cur.getString(cur.getColumnIndex("customer_name")) + ","
 	 				 + cur.getString(cur.getColumnIndex("billno"));
 		}
 		
 		this.setTitle("配送订单单据查询" + "(" + titleContextString +")");
 		cur.close();
 		DatabaseManager.getInstance().closeDatabase();
	 
		setupTest1(); // 订货
		setupTest5(); // 特价
		setupTest2(); //退货
		setupTest6(); //换货
		// The same version test appears three times, for the tabs, the fragment creation and the
		// fragment list; all three must agree, or the number of tabs and pages will differ.
		if (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08")) {
			setupTest3(); //还货
			setupTest4(); //货抵费用
		}

		vp = (ViewPager) this.findViewById(R.id.mo_viewpager);
	
		// A single Bundle carrying only the memo is passed to every fragment.
		Bundle args = new Bundle();
		args.putString("memo", memo);
		saleDetailFragment = new BillDetailSaleFragment();
		saleDetailFragment.setArguments(args);
		
		specialFragment = new BillDetailSpecailSaleFragment();
		specialFragment.setArguments(args);
		
		salertnDetailFragment = new BillDetailSaleRtnFragment();
		salertnDetailFragment.setArguments(args);
		
		changeFragment = new BillDetailChangeFragment();
		changeFragment.setArguments(args);
		if (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08")) {
			rtngoodsDetailFragment = new BillDetailRtnGoodsFragment();
			rtngoodsDetailFragment.setArguments(args);
			
			payMentFragment = new BillDetailPaymentsFragment();
			payMentFragment.setArguments(args);
		}
		
		fragments = new ArrayList<Fragment>();
		fragments.add(saleDetailFragment);
		fragments.add(specialFragment);
		fragments.add(salertnDetailFragment);
		fragments.add(changeFragment);
		if (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08")) {
			fragments.add(rtngoodsDetailFragment);
			fragments.add(payMentFragment);
		}

		fm = getSupportFragmentManager();
		fmVpa = new MOFragmentViewPageAdpter(fm, fragments);
		

		this.vp.setAdapter(this.fmVpa);

		this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		this.getActionBar().setDisplayHomeAsUpEnabled(false);// 返回箭头
		getActionBar().setHomeButtonEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);

		this.getActionBar().setDisplayShowTitleEnabled(false); // 标题
		this.getActionBar().setDisplayShowCustomEnabled(true); // 表示定制显示方式

		LayoutParams lp_top = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarlayout = LayoutInflater.from(this).inflate(R.layout.title_onlyleft , null);
		// setDisplayOptions with a single flag replaces the whole option set, so only the custom
		// view stays enabled, whatever the setDisplay calls above set.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(actionbarlayout, lp_top);
		// The back button and title text live in the custom view just set on the action bar, so
		// they are looked up only after setCustomView.
		backButton =(Button)this.findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BillDetailSaleOrderMultiOperActivity.this.finish();
			}
		});
		titleTextView = (TextView) this.findViewById(R.id.header_text);
		titleTextView.setTextSize(16);
		titleTextView.setText("配送订单 " + currBillNo);
		
		// Paging selects the matching tab, and selecting a tab moves the pager; selecting the tab
		// that is already selected goes to onTabReselected, which does not move the pager, so the
		// two listeners do not loop.
		this.vp.setOnPageChangeListener(new TestPagerListener());
		
		// Loads the printer address before any print can start, so SrhBTDevices never reads a null
		// btAdr.
		LoadData();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	// A device without Bluetooth only gets a toast here; the rest of the screen still works,
    	// and SrhBTDevices repeats the check at print time.
    	if(mBluetoothAdapter==null){
    		Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
    	}	
		
	}

	@Override
	public void onStart() {		
		SharedPreferences preferences = getSharedPreferences("blooth", MODE_PRIVATE);
		// Prompts on each start while the adapter is off and the "blooth" preference is not false
		// (it defaults to true); choosing the ignore button stores false, which stops the prompt
		// on later starts.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() && preferences.getBoolean("blooth", true)) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示!")
					.setMessage("蓝牙未连接，是否连接")
					.setPositiveButton("连接", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							openBluetooth(BillDetailSaleOrderMultiOperActivity.this);
						}
					})
					.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int which) {
							SharedPreferences preferences = getSharedPreferences("blooth", MODE_PRIVATE);
							Editor editor = preferences.edit();
							editor.putBoolean("blooth", false).commit();
						}
					}).create().show();
		}
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes the shared socket only if this activity opened it through connect.
		if (isConnection) {
			disconnect();
		}
		
	}
	
	/**
	 * Each setupTest method adds one tab that uses the shared mTabListener; a tab's position comes
	 * from the order in which it is added, not from the number in the method name.
	 */
	@SuppressLint("NewApi")
	private void setupTest1() {
		Tab tab = this.getActionBar().newTab();
        tab.setContentDescription("");
        tab.setText("订货");
        tab.setTabListener(mTabListener);
        this.getActionBar().addTab(tab);
	}
	
	@SuppressLint("NewApi")
	private void setupTest5() {
		Tab tab = this.getActionBar().newTab();
        tab.setContentDescription("");
        tab.setText("特价");
        tab.setTabListener(mTabListener);
        this.getActionBar().addTab(tab);
	}
	
	@SuppressLint("NewApi")
	private void setupTest2() {
		Tab tab = this.getActionBar().newTab();
        tab.setContentDescription("退货");
        tab.setText("退货");
        tab.setTabListener(mTabListener);
        this.getActionBar().addTab(tab);
	}
	
	@SuppressLint("NewApi")
	private void setupTest3() {
		Tab tab = this.getActionBar().newTab();
        tab.setContentDescription("还货");
        tab.setText("还货");
        tab.setTabListener(mTabListener);
        this.getActionBar().addTab(tab);
	}
	
	@SuppressLint("NewApi")
	private void setupTest4() {
		Tab tab = this.getActionBar().newTab();
        tab.setContentDescription("付费用");
        tab.setText("货抵费用");
        tab.setTabListener(mTabListener);
        this.getActionBar().addTab(tab);
	}
	
	@SuppressLint("NewApi")
	private void setupTest6() {
		Tab tab = this.getActionBar().newTab();
        tab.setContentDescription("换货");
        tab.setText("换货");
        tab.setTabListener(mTabListener);
        this.getActionBar().addTab(tab);
	}
	
	/**
	 * Returns true only when an address is saved, an adapter exists and is enabled, and
	 * getRemoteDevice accepts the address; in that case bluetoothDevice is left ready for connect.
	 */
	private boolean SrhBTDevices(){
		// btAdr holds LoadData's default when no printer address has been saved.
		if ("".equals(btAdr.toString())) {
			Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
			return false;
		}
		//本适配器没打开时打开本适配器
		if (!mBluetoothAdapter.isEnabled()) {
			openBluetooth(this);
			try {
				// The address is still resolved here so that a malformed address is reported at
				// once, not only after Bluetooth comes up; getRemoteDevice throws
				// IllegalArgumentException for a malformed address.
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);	
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);	
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	public void openBluetooth(Activity activity) {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enableBtIntent, 1);
	}	
	
	/**
	 * Blocks while the socket connects, so PrnBill calls it from a pool thread, and every toast is
	 * posted through runOnUiThread. When already connected, it returns at once and reuses the
	 * static socket. On any failure it closes the socket, leaves isConnection false and returns
	 * false.
	 */
	public Boolean connect() {
		if (isConnection) {
			return true;
		}
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BillDetailSaleOrderMultiOperActivity.this, "正在连接设备...", Toast.LENGTH_LONG).show();
				}
			});
			bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
			// Discovery is cancelled before connecting because an active discovery scan slows
			// connection attempts.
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
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BillDetailSaleOrderMultiOperActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BillDetailSaleOrderMultiOperActivity.this, bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
			}
		});
		return true;
	}
	
	/**
	 * If closing the socket throws, the stream close is skipped. isConnection is not reset here,
	 * so callers that need it reset it themselves, as send does.
	 */
	public static void disconnect() {
		try {		
			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * sendBill is queued after connect whether or not the connection succeeded; it checks
	 * isConnection and either prints or shows the failure toast.
	 */
	private void PrnBill(final Integer billId) {
		
		if (!SrhBTDevices()) {
			return;
		}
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

	/**
	 * Builds the receipt text with the builder that matches the paper width, then sends it once
	 * per configured copy. A width other than "58mm" or "80mm" leaves billBody empty, so nothing
	 * is sent and no message is shown.
	 */
	private void sendBill(Integer billId) {
		if (isConnection) {
			String billBody = "";
		 
		 	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		 	
		 	Cursor cur = db.query("bill_possale_m", new String[] { "_id", "customerid", "customer_name", "storehouseid",
			 		"store_name", "buyer", "buyer_name", "operator", "operatorcode", "operatorname",
			 		"idate", "agio_money", "totalmoney","machineno", "addadvcharge", "cutadvcharge",  "memo" }, "_id=?",
			 		new String[] {String.valueOf(billId)}, null, null, null, null);

			// One row is expected for the id; if several matched, the last one's text would be
			// printed.
			while (cur.moveToNext()) {
				if (publicValues.getPaperWidth().equals("58mm")) {
					billBody = pubUtils.getPrnContext_58(billId, 
					 			cur.getString(cur.getColumnIndex("customer_name")),
					 			cur.getString(cur.getColumnIndex("store_name")),
					 			cur.getString(cur.getColumnIndex("buyer_name")),
					 			cur.getString(cur.getColumnIndex("machineno")),
					 			cur.getString(cur.getColumnIndex("idate")),
					 			cur.getDouble(cur.getColumnIndex("agio_money")),
					 			cur.getDouble(cur.getColumnIndex("totalmoney")), this,
					 			publicValues.getHeader1(), publicValues.getHeader2(),
					 			publicValues.getFooter1(), publicValues.getFooter2(),
					 			publicValues.getIsPrintBarcode(),
					 			publicValues.getPrintPriceMode(),
					 			false,
					 			publicValues.getIsPrintAvailableDays(),
					 			Integer.valueOf(cur.getString(cur.getColumnIndex("customerid"))),
				 				cur.getDouble(cur.getColumnIndex("addadvcharge")),
				 				cur.getDouble(cur.getColumnIndex("cutadvcharge")),
				 				true,
				 				cur.getString(cur.getColumnIndex("memo")),
								publicValues);
					
					// A centred trailer line is appended after the text from the builder; the 80mm
					// version below uses a wider row of asterisks.
					billBody += "\n***********配送订单***********";
				} else if (publicValues.getPaperWidth().equals("80mm")) {
					billBody = pubUtils.getPrnContext_80(billId, 
					 			cur.getString(cur.getColumnIndex("customer_name")),
					 			cur.getString(cur.getColumnIndex("store_name")),
					 			cur.getString(cur.getColumnIndex("buyer_name")),
					 			cur.getString(cur.getColumnIndex("machineno")),
					 			cur.getString(cur.getColumnIndex("idate")),
					 			cur.getDouble(cur.getColumnIndex("agio_money")),
					 			cur.getDouble(cur.getColumnIndex("totalmoney")), this,
					 			publicValues.getHeader1(), publicValues.getHeader2(),
					 			publicValues.getFooter1(), publicValues.getFooter2(),
					 			publicValues.getIsPrintBarcode(),
					 			publicValues.getPrintPriceMode(),
					 			false,
					 			publicValues.getIsPrintAvailableDays(),
					 			Integer.valueOf(cur.getString(cur.getColumnIndex("customerid"))),
				 				cur.getDouble(cur.getColumnIndex("addadvcharge")),
				 				cur.getDouble(cur.getColumnIndex("cutadvcharge")),
				 				true,
				 				cur.getString(cur.getColumnIndex("memo")),
								publicValues);
					
					billBody += "\n********************配送订单*********************";
				}
					 	
			}
			
			cur.close();
			DatabaseManager.getInstance().closeDatabase();

//打印
			if (!"".equals(billBody)) {
				// For example, with 2 copies send runs twice; if the first copy fails, send clears
				// isConnection and the loop stops before the second.
				for (int i = 0; i < publicValues.getBillCopiesInteger(); i++) {
					if (!isConnection) {
						break;
					}
					send(billBody);
				}
			}
			
		 	 
		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Encodes the text as GBK bytes and writes it, then optionally writes the paper-run bytes,
	 * then either the stamp image with its surrounding byte sequences or the bare line-feed
	 * sequence, and flushes once at the end. UnsupportedEncodingException is an IOException, so an
	 * encoding failure is handled the same way as a write failure: the connection is marked lost
	 * and closed.
	 */
	public void send(String content) {
		if (isConnection) {
			try {
				byte[] data = content.getBytes("gbk");
				outputStream.write(data, 0, data.length);
				
				if (publicValues.getIsRunPaper()) {
					// 打印完后，将纸张走到撕纸口位置
					byte[] dataRunPaper = { 0x1B, 0x40, 0x1D, 0x56, 0x42, 0 };
					outputStream.write(dataRunPaper, 0, dataRunPaper.length);
			 	 
				}
				// 判断是否设置了公司印章
			 	String companyChopPath = publicValues.getCompanyChopPath();
				 	
			 	// When a stamp path is set but the file does not exist, neither the image nor the
			 	// line-feed bytes are written.
			 	if (companyChopPath.length() > 0) {
			 		if (new File(companyChopPath).exists()) {
			 			Bitmap mBitmap = BitmapFactory.decodeFile(companyChopPath);

			 			// The decoded bitmap goes through compressBitmap and then draw2PxPoint to
			 			// produce the bytes sent to the printer.
			 			byte[] data2 = pubUtils.draw2PxPoint(pubUtils.compressBitmap(mBitmap));
			 			byte[] dataImageHeader = { 0x1B, 0x33, 0 };
			 			byte[] dataLineFeed = { 0x1B, 0x32, 10, 10, 10 };

			 			outputStream.write(dataImageHeader, 0, dataImageHeader.length);
			 			outputStream.write(data2, 0, data2.length);
			 			outputStream.write(dataLineFeed, 0, dataLineFeed.length);
			 		}
			 	} else {
			 		byte[] dataLineFeed = { 0x1B, 0x32, 10, 10, 10 };
					outputStream.write(dataLineFeed, 0, dataLineFeed.length);
				}
					 	
				outputStream.flush();
					 
			} catch (IOException e) {
				isConnection = false;
				disconnect();
				Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Both values default to an empty string when nothing has been saved in the "config"
	 * preferences.
	 */
	private void LoadData(){
		SharedPreferences shared = getSharedPreferences("config", MODE_PRIVATE);
		btName = shared.getString("bluetoothname", "");	
		btAdr = shared.getString("bluetoothaddress", "");
    }
	
	// ViewPager监听器
	public class TestPagerListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		/**
		 * Uses the page index as the tab index, so this relies on tabs and pages having the same
		 * count and order.
		 */
		public void onPageSelected(int position) {
			BillDetailSaleOrderMultiOperActivity.this.getActionBar().selectTab(
					BillDetailSaleOrderMultiOperActivity.this.getActionBar().getTabAt(position));
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Because this is a field initializer, it is set when the activity is constructed, before
	 * onCreate calls the setupTest methods that attach it.
	 */
	private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		private static final String TAG = "TabListener";

		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			Log.d(TAG, "onTabSelected()");
			// The tabs exist before vp is assigned, so this check skips the pager for any
			// selection made before then.
			if (BillDetailSaleOrderMultiOperActivity.this.vp != null) {
				BillDetailSaleOrderMultiOperActivity.this.vp.setCurrentItem(tab.getPosition());
			}
		}

		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			Log.d(TAG, "onTabUnselected()");
		}

		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			Log.d(TAG, "onTabReselected");
		}

	};
	
	/**
	 * Serves the fragments from a list built by the activity, and getItemPosition always returns
	 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
	 */
	public class MOFragmentViewPageAdpter extends FragmentPagerAdapter {

		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public MOFragmentViewPageAdpter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		/**
		 * Removes the old fragments from the manager and runs the removal immediately before
		 * swapping the list, so the pager cannot reuse stale fragments.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
					
				ft.commit();
				fm.executePendingTransactions();
			}

			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int postion) {
			// Hands back the fragment created in onCreate; nothing new is built here.
			return fragments.get(postion);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there. Message 0 comes from
	 * UpDataToServerThread; the dialog always closes, but a toast appears only when the reply is
	 * exactly "OK", so "ERRO" or any other reply gives no message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.cancel();
				if ("OK".equals(upDataRtnString))
					Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Message 0 carries the server's count as text: for example "1" parses to 1 and shows the
	 * already-uploaded toast, while "0", or text that cannot be parsed (treated as 0), asks for
	 * confirmation and then calls upDataToServer. Messages 1 and 2 correspond to the ERR_CONN and
	 * ERR_GETRST replies.
	 */
	Handler handler_query = new Handler() {
		public void handleMessage(Message msg) {
			Integer rtnInt = 0;
			switch (msg.what) {
			case 0:
				pd.cancel();
				
				try {
					rtnInt = pubUtils.getInt(qryRtnString);
				} catch (Exception e) {
					rtnInt = 0;
				}
				
				if (rtnInt <= 0) {
					AlertDialog alert = new AlertDialog.Builder(BillDetailSaleOrderMultiOperActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
					alert.setTitle("询问");
					alert.setMessage("确定要上传本单据吗？");
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							upDataToServer();
						}
					});

					alert.show();
				} else {
					Toast.makeText(getApplicationContext(), "此单据(" + qryBillString + ")已上传!", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！",Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！",Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void upDataToServer() {
		
		saleJsonArray = pubUtils.getSalesArray(this, 1, (int) currBillID);
	
		// A null array means nothing is shown and no upload thread is started.
		if (saleJsonArray != null) {
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			pd.show();	
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());	
		}
	}

	/**
	 * Runs on the pool and checks isHaveVdrInfo with a database opened only for that check; it
	 * posts to the server only when that check returns "OK", otherwise it records "ERRO". It
	 * always sends message 0 so the dialog is closed.
	 */
	class UpDataToServerThread implements Runnable {

		@Override
		public void run() {
			String jsonstr = saleJsonArray.toString();

			// The message is taken from handler so that the reply reaches that handler's
			// handleMessage.
			Message msg = handler.obtainMessage();
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String vdrverifystr = pubUtils.isHaveVdrInfo(BillDetailSaleOrderMultiOperActivity.this, publicValues, db);

			DatabaseManager.getInstance().closeDatabase();
			if (vdrverifystr.equals("OK")) {
				upDataRtnString = httpConn.upDataToServer("SALES", jsonstr, publicValues.getSrvUrl());
			} else
				upDataRtnString = "ERRO";
			
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
	private void qryBillFromServer() {
		// The dialog is shown before the thread starts; handler_query cancels it in every branch.
		pd = new ProgressDialog(this);
		pd.setTitle("查询数据");
		pd.setMessage("正在从服务器上查询数据，请稍候...");
		pd.show();	
		ThreadPoolManager.getInstance().execute(new QryBillThread());	
	}
	
	class QryBillThread implements Runnable {

		@Override
		public void run() {
			Message msg = handler_query.obtainMessage();
			// 单引号转义，避免单号拼入SQL时破坏语句
			String billNo = (qryBillString == null) ? null : qryBillString.replace("'", "''");
			// Counts server rows with this bill number and returns the count as text. A null
			// qryBillString turns into the literal text null inside the quotes.
			qryRtnString = httpConn.getHttpString("getFieldAsString",
					"select to_char(nvl(count(*),0)) from bill_possale_m where billno='"+ billNo + "'", publicValues.getSrvUrl());
			
			// Only the two error strings map to messages 1 and 2; any other reply, including an
			// empty one, is treated as a count under message 0.
			if ("ERR_CONN".equals(qryRtnString)) {
				msg.what = 1;
			} else if ("ERR_GETRST".equals(qryRtnString)) {
				msg.what = 2;
			} else {
				msg.what = 0;	
			}
			
			handler_query.sendMessage(msg);
		}
	}
	

}
