/*
 * Runs a two-tab borrowing bill screen for one customer, whose id and name arrive in the launching
 * intent. Items are counted in tmp_possale while the screen is open. Saving turns those rows into
 * a stored bill and queues a Bluetooth print of it on the thread pool. It then uploads pending
 * sales on the same pool, and the handler applies the server reply on the main thread. The worker
 * and handler share upDataRtnString and saleJsonArray. The printing path shares the static socket
 * and stream with disconnect. onCreate must run first, because onStart reads billMemoEditText and
 * mBluetoothAdapter.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.NoPreloadViewPager;
import com.midalor.androidversion.R;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.fragment.FragmentDebitIn;
import com.midalor.androidversion.fragment.FragmentRtnDebitIn;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class BorrowActivity extends FragmentActivity {
	/**
	 * Kept so saving can call notifyDataSetChanged; because getItemPosition returns POSITION_NONE,
	 * that call makes the pager rebuild both pages.
	 */
	private MOFragmentViewPageAdpter fmVpa;
	private FragmentManager fm;
	private FragmentDebitIn debitFragment;			//借入
	private FragmentRtnDebitIn rtndebitInFragment;	//还借入
	private ArrayList<Fragment> fragments;
	private CrashApplication publicValues;
	private SQLiteDatabase db;
	private NoPreloadViewPager vp;
	private Button backButton;
	private TextView titleTextView;
	private Button saveButton;
	private EditText billMemoEditText;
	/**
	 * Written by UpDataToServerThread on a pool thread and read by the handler after message 0
	 * arrives; it holds "OK", "ERRO" or the raw reply from httpConn.
	 */
	private String upDataRtnString = "";
	/**
	 * Set in upDataToServer before the upload task is submitted, so the task always reads the
	 * array built for that save.
	 */
	private JSONArray saleJsonArray;
	private ProgressDialog pd;
	/**
	 * Static reference to the latest instance, assigned in onCreate.
	 */
	public static Activity activityMultiOper;
	/**
	 * Comes from the intent extra "_id" through setMemo and is passed unchanged into
	 * sqlite_tmp_possaleToPossale when saving.
	 */
	private String id;
	private String tag="MultiOperActivity2";
	
	private String ctmDebtString;
	private String btName, btAdr;
	private String ctmIDString, ctmNameString;
	private String currMobilecode="";		//业务员的信息

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multioper2);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		// Bill type 66 is the same value passed to sqlite_tmp_possaleToPossale, put into the save
		// button tag and returned by getBillType.
		publicValues.setMyBillType(66);
		activityMultiOper = this;
		
		// Opened through DatabaseManager and released in onDestroy; getPrintString makes its own
		// open and close pair.
		db = DatabaseManager.getInstance().openDatabase();
		
		Intent intent = getIntent();
		setMemo(intent.getStringExtra("_id"));
		String ctmstring = intent.getStringExtra("ctminfo");
		currMobilecode =intent.getStringExtra("mobilecode");
		ctmDebtString = intent.getStringExtra("ctmdebt");
		// The "ctminfo" extra must hold at least two comma-separated parts, otherwise reading
		// index 1 throws; for example "12,Shop A" gives ctmIDString "12" and ctmNameString "Shop
		// A".
		String[] ctmstringArray = ctmstring.split("\\,");
		ctmIDString = ctmstringArray[0];
		ctmNameString = ctmstringArray[1];
		this.setTitle(ctmstringArray[1] + "-借货");
		billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
		billMemoEditText.setText(intent.getStringExtra("memo"));
		// Tabs are added before vp is assigned; the first addTab selects that tab and fires
		// mTabListener, which is why the listener checks vp for null.
		setupTest3();
		setupTest4();
		
		
		vp = (NoPreloadViewPager) findViewById(R.id.mo_viewpager);
        debitFragment = new FragmentDebitIn();
        rtndebitInFragment = new FragmentRtnDebitIn();
        
        fragments = new ArrayList<Fragment>();

        // List order fixes page positions: 0 is the borrow page and 1 is the return page, matching
        // the order the tabs were added.
        fragments.add(debitFragment);
        fragments.add(rtndebitInFragment);
        
        fm = getSupportFragmentManager();
        fmVpa = new MOFragmentViewPageAdpter(fm, fragments);
        
        vp.setAdapter(fmVpa);
        // Tabs need tab navigation mode; the built-in title is hidden and the inflated title01
        // view is shown in its place.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        View v = LayoutInflater.from(this).inflate(R.layout.title01, null);
        getActionBar().setCustomView(v);
        
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearTmpPosSale();
			}
		});
        // Tags carry data on the header buttons: the back button holds the raw "ctmdebt" extra and
        // the save button holds ctminfo plus ",66", such as "12,Shop A,66".
        backButton.setTag(ctmDebtString);
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("借货");
        
        saveButton = (Button) findViewById(R.id.header_right_tv);
        saveButton.setText("保存");
        saveButton.setTag(ctmstring + ",66");
        buttonOnClick();
        // Together with mTabListener this keeps tabs and pages in step both ways: a swipe selects
        // the tab and a tab click moves the pager.
        vp.setOnPageChangeListener(new TestPagerListener());
        
     // 实例化SharedPreferences对象（参数：存储文件名称，文件操作模式：私有） 
        SharedPreferences mySharePreferences = getSharedPreferences("config", Activity.MODE_PRIVATE); 
         
        //读取蓝牙打印机的名称和地址
        btName = mySharePreferences.getString("bluetoothname", ""); 
        // Both values default to the empty string; SrhBTDevices refuses to print with a toast when
        // the address is empty.
        btAdr = mySharePreferences.getString("bluetoothaddress", ""); 
		// The default adapter is null on a device without Bluetooth; onStart and SrhBTDevices both
		// check for null before using it.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		// Only the first event of a held key is acted on, so holding Back does not stack
    		// several confirmation dialogs.
    		if (event.getRepeatCount() == 0) {
    			clearTmpPosSale();
    		}
    		break;
    	}
    	
    	// Back is consumed here; other keys go to the default handling.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onStart() {
		// When tmp_possale has no rows the memo box is cleared, so a returning screen with nothing
		// entered starts with an empty memo.
		int mRecords = pubUtils.sltGetFieldAsInteger(BorrowActivity.this, "tmp_possale", 
				" ifnull(count(*),0) " , null , null);
		if(mRecords==0){
			billMemoEditText.setText("");
		}
		
		SharedPreferences blooth = getSharedPreferences("blooth", MODE_PRIVATE); 
		// The prompt shows only when an adapter exists, it is off and the "blooth" flag is true
		// (true by default); choosing to ignore stores false, and nothing here sets it back, so
		// the prompt stays off on later starts.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() && blooth.getBoolean("blooth", true)) {		//蓝牙未连接
			
			new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage("蓝牙未连接，是否连接")
			.setPositiveButton("连接", new DialogInterface.OnClickListener() {		//连接蓝牙
						public void onClick(DialogInterface dialog, int which) {
							openBluetooth(BorrowActivity.this);
						}
						
					}).setNegativeButton("忽略", new DialogInterface.OnClickListener() {	//忽略蓝牙
				
						public void onClick(DialogInterface dialog, int which) {
							getSharedPreferences("blooth", MODE_PRIVATE).edit().putBoolean("blooth", false).apply();
						}
					}).create().show();
		}
		super.onStart();
	}

	/**
	 * Leaving with entered items needs confirmation: confirming deletes every tmp_possale row and
	 * finishes, cancelling keeps the screen, and with zero rows the screen finishes at once.
	 */
	private void clearTmpPosSale() {
		int mRecords = pubUtils.sltGetFieldAsInteger(BorrowActivity.this, "tmp_possale", 
				" ifnull(count(*),0) " , null , null);
		if(mRecords>0){
			AlertDialog a = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            a.setTitle("询问");
            a.setMessage("退出将清除已录入商品，是否退出？");
            a.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {		//点击取消
                    
            	}
            });
            a.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {		//点击确定
                    db.delete("tmp_possale", null, null);
            		finish();
            	}
            });
            a.show();
		}else {
			finish();
		}
	}
	
	/**
	 * 按钮
	 */
	public void buttonOnClick(){
		// Saves only when tmp_possale has at least one row; otherwise it shows a toast and stops.
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int mRecords = pubUtils.sltGetFieldAsInteger(BorrowActivity.this, "tmp_possale", 
						" ifnull(count(*),0) " , null , null);
				if(mRecords <= 0) {
					Toast.makeText(BorrowActivity.this, "还没录入商品！", Toast.LENGTH_SHORT).show();
					return ;
				}
				int rtnValue = -1;
				// A positive return is the new bill id, which is then used to print that bill;
				// zero or less counts as failure and shows an error dialog. The memo falls back to
				// an empty string when the box has no text.
				rtnValue = pubUtils.sqlite_tmp_possaleToPossale(getApplicationContext(), 66, 
						0, 0, 100, 101, 0d, 0d, 0d, 0d, 0d, ctmNameString, publicValues.getLocalStoreName(), 
						publicValues.getBuyerName(), (billMemoEditText.getText() == null)?"":billMemoEditText.getText().toString(), 
						publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(), 
						publicValues.getOperatorID(), 0, "", id, 0d, 0d, currMobilecode, null, "0", "0", "0", "0", "0", publicValues.getLocalStoreID());
				
				if (rtnValue > 0) {
					// Printing is queued before the upload is started, so both tasks run on the
					// pool while the main thread shows toasts and the dialog.
					PrnDayReprot(rtnValue);
					Toast.makeText(BorrowActivity.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();
					upDataToServer();
					// Rebuilds both pages so the fragments are recreated after the save.
					fmVpa.notifyDataSetChanged();
					billMemoEditText.setText("");
				}else {
					pubUtils.errDialog("保存数据失败！", BorrowActivity.this);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setupTest3() {
		// Tab at position 0; its listener moves the pager to page 0, the borrow fragment.
		ActionBar.Tab tab = getActionBar().newTab() ;
		tab.setContentDescription("借入");
		tab.setText("借入");
		tab.setTabListener(mTabListener);
		getActionBar().addTab(tab);

	}
	
	@SuppressLint("NewApi")
	private void setupTest4() {
		// Tab at position 1, leading to the return fragment at page 1.
		ActionBar.Tab tab = getActionBar().newTab() ;
		tab.setContentDescription("借入还货");
		tab.setText("借入还货");
		tab.setTabListener(mTabListener);
		getActionBar().addTab(tab);

	}
	
	private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		private static final String TAG = "TabListener";
		public void onTabSelected(ActionBar.Tab tab,
				FragmentTransaction transaction) {

			// vp can still be null while onCreate adds the first tab, so the pager move is skipped
			// then.
			if(vp != null){
                vp.setCurrentItem(tab.getPosition());
            }

		}

		public void onTabUnselected(ActionBar.Tab tab,
				FragmentTransaction transaction) {

		}

		public void onTabReselected(ActionBar.Tab tab,
				FragmentTransaction transaction) {

		}
	};
	
	private void upDataToServer(){
		// The dialog and upload start only when getSalesArray returns a non-null array; otherwise
		// the save ends with no upload and no dialog.
		saleJsonArray = pubUtils.getSalesArray(BorrowActivity.this, 0,0);
		if (saleJsonArray != null) {
			pd = new ProgressDialog(BorrowActivity.this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			pd.show();
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
		}
	}
	
	class UpDataToServerThread implements Runnable{
		/**
		 * Runs on the pool thread, so it only sets upDataRtnString and posts message 0; the
		 * handler makes every UI and table change.
		 */
		public void run() {
			String upDataStr = saleJsonArray.toString();
			Message msg = handler.obtainMessage();
			// Without network, or when the supplier-info check does not return "OK", the reply
			// becomes "ERRO" and the handler treats it like any other failure.
			if (NetworkUtils.getIsInterNet()) {
				//检测供应商的信息是否完善
				if (pubUtils.isHaveVdrInfo(BorrowActivity.this, publicValues, db).equals("OK")) {
					upDataRtnString = httpConn.upDataToServer("SALES", upDataStr , publicValues.getSrvUrl());
				}else {
					upDataRtnString = "ERRO";
				}
			}else {
				upDataRtnString = "ERRO";
			}
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
    	
    	// Created during activity construction on the main thread, so messages are handled there;
    	// code 0 is the only one handled.
    	public void handleMessage(Message msg) {
    		if (msg.what == 0) {
    			// The progress dialog is cancelled only while the activity is not finishing.
    			if (!isFinishing()) {
					pd.cancel();
				}
				// On "OK" all four temporary sale tables are emptied. A non-cancelable dialog then
				// asks whether to leave; either button stores the choice through setLeaveShop and
				// finishes.
				if ("OK".equals(upDataRtnString)) {
					Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
					db.delete("tmp_possale_m", null, null);
                	db.delete("tmp_possale_d",  null, null);
                	db.delete("tmp_possale_pay", null, null);
                	db.delete("tmp_possale_pay1", null, null);
                	
                	AlertDialog.Builder ab = new AlertDialog.Builder(BorrowActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                	.setTitle("温馨提示!")
                	.setMessage("单据已完成,是否离店?")
                	.setPositiveButton("确定", new DialogInterface.OnClickListener(){
    
                		public void onClick(DialogInterface dialog, int which) {
                			publicValues.setLeaveShop(true);
                			finish();
                		}
                	})
                	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		
                		public void onClick(DialogInterface dialog, int which) {
                			publicValues.setLeaveShop(false);
                			finish();
                		}
                	}).setCancelable(false);
                	if (!isFinishing()) {
                		ab.create().show();
					}
				}else {
					String upDataErrorStr = "";
						// Failure replies are split on colons. For "INSERR", field 3 is the total
						// count, field 4 the failed count and field 2 a comma list of ids. For
						// example "INSERR:x:5,7:3:2" reports 3 uploaded and 2 failed, and removes
						// every temporary row whose id is not 5 or 7. Any other reply such as
						// "ERRO" is shown by its first field.
						String[] upDataRtnStrArray = upDataRtnString.split("\\:");
						if ("INSERR".equals(upDataRtnStrArray[0])) {
							upDataErrorStr = "共上传" + upDataRtnStrArray[3] + "张单据，有" +
						upDataRtnStrArray[4] + "张失败!";
							String[] keepIds = splitIdList(upDataRtnStrArray[2]);
							// Ids are bound as "?" arguments rather than written into the SQL; two
							// ids give "?,?". The main table matches on _id, and the other three
							// tables match on id.
							String inList = buildPlaceholders(keepIds.length);
							db.delete("tmp_possale_m", "_id not in (" +
									inList + ")", keepIds);
							db.delete("tmp_possale_d", "id not in (" +
									inList + ")", keepIds);
							db.delete("tmp_possale_pay", "id not in (" +
									inList + ")", keepIds);
							db.delete("tmp_possale_pay1", "id not in (" +
									inList + ")", keepIds);
						}else {
							upDataErrorStr = "上传数据失败(" + upDataRtnStrArray[0] + ")!";
							
						}
					Toast.makeText(getApplicationContext(), upDataErrorStr, Toast.LENGTH_SHORT).show();
					
					// The screen finishes after any failure, once the toast is shown.
					finish();
				}
    		}
    	}
    };
	
	/**
	 * Trims each comma-separated part and drops blanks, so " 5, ,7" gives {"5", "7"}.
	 */
	private static String[] splitIdList(String list) {
		ArrayList<String> ids = new ArrayList<String>();
		for (String s : list.split(",")) {
			String t = s.trim();
			if (t.length() > 0) {
				ids.add(t);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Builds count question marks joined by commas: 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	/**
	 * Despite its name, this only stores the bill id used when saving.
	 */
	public void setMemo(String id) {
		this.id = id;
	}
	
	
	/**********************************************************************************************************/
	/****************************************以下是蓝牙打印部分*************************************************/
	/**********************************************************************************************************/
	
    public int getBillType()
	{
		// Matches the bill type set in onCreate and used when saving.
		return 66;
	}
	
	/**
	 * The socket and stream are static, so they are shared across instances and can be closed by
	 * the static disconnect.
	 */
	private static BluetoothSocket bluetoothSocket;
	private static OutputStream outputStream;
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * Becomes true only after connect gets an output stream, and send sets it back to false when a
	 * write fails.
	 */
	private boolean isConnection = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭数据库
		if (isConnection) {
			disconnect();
		}
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * 查找蓝牙设备
	 */
	private boolean SrhBTDevices() {
		// Returns true only when a saved address exists, the adapter exists and is enabled, the
		// address resolves to a device and connect succeeds. Every failure shows a toast through
		// runOnUiThread, because this runs on a pool thread.
		if ("".equals(btAdr)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), 
							"还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		
		if (mBluetoothAdapter == null) {
			return false;
		}
		
		if (mBluetoothAdapter.isEnabled()) {
			
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
					}
				});
				return false;
			}
			return connect();
		}
		else {
			// The enable request is asynchronous, so printing stops here until the user prints
			// again.
			openBluetooth(this);
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
					}
				});
				
				return false;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), 
							"蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
	}
	
	/**
	 * Asks the system to let the user turn Bluetooth on, using request code 1.
	 */
	public void openBluetooth(Activity activity) {
		Intent enabler = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enabler, 1);
	}
	
	/**
	 * Returns true at once when already connected. Otherwise it cancels any discovery, opens an
	 * RFCOMM socket to declare.uuid and blocks in connect, so it must run off the main thread, as
	 * it does from PrnDayReprot.
	 */
	public Boolean connect() {
		if (!isConnection)
		{
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"正在连接设备...", Toast.LENGTH_LONG).show();
					}
				});
				
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				
				bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
				bluetoothSocket.connect();
				
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the half-opened socket is closed, isConnection stays false, and the
				// method returns false.
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"连接失败！", Toast.LENGTH_SHORT).show();
					}
				});
				return false;
			} 			
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), 
							bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		} else {
			return true;
		}
	}
	
	/**
	 * Closes the socket first and then the stream; an IOException is only printed.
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
	 * Printing runs on the pool because connecting and writing block. The bill is sent once for
	 * each configured copy, so zero copies prints nothing. An empty print string also stops before
	 * any write.
	 */
	private void PrnDayReprot(final int billId) {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			public void run() {
				
				if (!SrhBTDevices()) {
					return;
				}
				
				if (isConnection)
				{
					String prnString = getPrintString(billId);
					if ("".equals(prnString)) {
						//空字符则返回
						return;
					}
					for (int i = 0; i < publicValues.getBillCopiesInteger(); i++) {
						send(prnString);
					}
				}else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	private String getPrintString(int billID) {
		//读取单据主表
    	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    	Boolean isLastSquare = false;
    	String prnString = "";
    	String order_HD_String[] = {"_id", "customerid", "customer_name", "storehouseid", 
    			"store_name", "buyer", "buyer_name",
				"operator", "operatorcode", "operatorname",
				"idate", "agio_money", "totalmoney", "machineno",
				"addadvcharge", "cutadvcharge", "memo"};
    	// Reads the stored bill header with _id equal to billID. Paper width "58mm" or "80mm"
    	// picks the formatter; any other width, or no matching row, leaves the result empty, and
    	// the caller treats that as nothing to print.
    	Cursor HD_Cursor = db.query("bill_possale_m", order_HD_String, "_id=?",
    				new String[] { String.valueOf(billID) }, null, null,  null, null);
    	while (HD_Cursor.moveToNext()) {
			if (publicValues.getPaperWidth().equals("58mm"))
				prnString = pubUtils.getPrnContext_58(billID, HD_Cursor.getString(HD_Cursor.getColumnIndex("customer_name")),
						HD_Cursor.getString(HD_Cursor.getColumnIndex("store_name")), HD_Cursor.getString(HD_Cursor.getColumnIndex("buyer_name")), 
						HD_Cursor.getString(HD_Cursor.getColumnIndex("machineno")), HD_Cursor.getString(HD_Cursor.getColumnIndex("idate")), 
						HD_Cursor.getDouble(HD_Cursor.getColumnIndex("agio_money")), HD_Cursor.getDouble(HD_Cursor.getColumnIndex("totalmoney")), 
						BorrowActivity.this, publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
						publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), isLastSquare, publicValues.getIsPrintAvailableDays(), 
						Integer.valueOf(HD_Cursor.getString(HD_Cursor.getColumnIndex("customerid"))),
						HD_Cursor.getDouble(HD_Cursor.getColumnIndex("addadvcharge")), HD_Cursor.getDouble(HD_Cursor.getColumnIndex("cutadvcharge")),
						true, HD_Cursor.getString(HD_Cursor.getColumnIndex("memo")), publicValues);
			else if (publicValues.getPaperWidth().equals("80mm"))
					
				prnString = pubUtils.getPrnContext_80(billID, HD_Cursor.getString(HD_Cursor.getColumnIndex("customer_name")),
						HD_Cursor.getString(HD_Cursor.getColumnIndex("store_name")), HD_Cursor.getString(HD_Cursor.getColumnIndex("buyer_name")), 
						HD_Cursor.getString(HD_Cursor.getColumnIndex("machineno")), HD_Cursor.getString(HD_Cursor.getColumnIndex("idate")), 
						HD_Cursor.getDouble(HD_Cursor.getColumnIndex("agio_money")), HD_Cursor.getDouble(HD_Cursor.getColumnIndex("totalmoney")), 
						BorrowActivity.this, publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
						publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), isLastSquare, 
						publicValues.getIsPrintAvailableDays(), Integer.valueOf(HD_Cursor.getString(HD_Cursor.getColumnIndex("customerid"))),
						HD_Cursor.getDouble(HD_Cursor.getColumnIndex("addadvcharge")), HD_Cursor.getDouble(HD_Cursor.getColumnIndex("cutadvcharge")),
						true, HD_Cursor.getString(HD_Cursor.getColumnIndex("memo")), publicValues);
		}
    	HD_Cursor.close();
    	DatabaseManager.getInstance().closeDatabase();
    	return prnString;
	}

	/**
	 * Sends only while connected. The text gets six extra line feeds, is encoded as GBK and
	 * written, and is then flushed. On an IOException the link is marked down, closed and
	 * reported.
	 */
	public boolean send(String prnString) {
		if (isConnection)
		{
			try
			{		
				// These fixed bytes are written after the text only when getIsRunPaper is true.
				byte[] bs = {27, 64, 29, 86, 66, 00};
				
				prnString = prnString + "\n\n\n\n\n\n";
				byte[] send = prnString.getBytes("gbk");
				outputStream.write(send, 0, send.length);
				
				if (publicValues.getIsRunPaper()) {
					outputStream.write(bs, 0, bs.length);
				}

				outputStream.flush();

				return true;
			} catch (IOException e) {
				isConnection = false;
				disconnect();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"发送失败！", Toast.LENGTH_SHORT).show();
					}
				});
				return false;
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), 
							"设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
				}
			});

			return false;
		}
	}
    
    /**********************************************************************************************************/
	/****************************************以上是蓝牙打印部分*************************************************/
	/**********************************************************************************************************/	
    
	public class MOFragmentViewPageAdpter extends FragmentPagerAdapter{

		private FragmentManager fm;
		private ArrayList<Fragment> fragments;
		
		public MOFragmentViewPageAdpter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		/**
		 * Old fragments are removed from the manager and the removal is run at once, before the
		 * new list replaces them and the pager refreshes.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if(this.fragments != null){
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:this.fragments){
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
        public int getItemPosition(Object object) {
            // Treating every item as changed makes notifyDataSetChanged rebuild each page instead
            // of keeping the existing ones.
            return POSITION_NONE;
        }
		
	}
	
	class TestPagerListener implements NoPreloadViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Mirrors a swipe onto the tab bar so the selected tab always matches the visible
            // page.
            getActionBar().selectTab(getActionBar().getTabAt(position));
        }
    }
    	
}
