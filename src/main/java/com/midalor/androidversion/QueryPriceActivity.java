/*
 * Looks up goods in the local wareinfo table by name fragment, code or barcode and fills in their
 * specs, units and prices. The search text comes from three sources: typing plus the query button,
 * the result of a camera scanner activity (request code 99), or a broadcast from a scan service
 * when the device type is not "手机". getData runs the query into mCursor. One row fills the fields
 * directly, several rows open a pick list through showPopWindow, and none clears the fields and
 * shows a dialog. mdb is opened in onCreate and released in onDestroy. The scan receiver is
 * registered and unregistered under the same device-type test.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.List;

/**
 * 商品价格查询
 */
public class QueryPriceActivity extends Activity {
	private EditText etWareName,etWareFstSale,etWareSmlSale,etWareNum,etWareSpec,etWareUnit,etQuery;
	private TextView tvQuery,tvScan;													//查询按钮和扫描按钮
	private TextView tvTitle;															//页面标题
	/**
	 * Row holding the pack price; it is hidden whenever the pack factor is 0.
	 */
	private LinearLayout llFst;
	private TextView tvWareUnit,tvWareFstUnit;
    private Button backButton;															//返回
	/**
	 * Shared database handle taken from DatabaseManager in onCreate and released through
	 * closeDatabase in onDestroy.
	 */
	private SQLiteDatabase mdb;
	/**
	 * Holds the latest query result; getData closes it before replacing it, the pick list reads
	 * from it, and onDestroy closes it.
	 */
	private Cursor mCursor = null;
    private CrashApplication publicValues;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_query_price);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
		// The database must be open before any search, and a search can be triggered as soon as
		// the listeners are set.
		mdb = DatabaseManager.getInstance().openDatabase();
        publicValues=(CrashApplication)getApplication();				//获取全局类
		// Placed after publicValues is assigned, because the device-type test reads it.
		openScanService1();				//扫描服务
		
		initView();
		initListioner();
		
	}
	
	/**
	 * 扫描枪服务
	 */
	private void openScanService1(){
        // Non-phone devices get the receiver for both scan actions, then the scan-on broadcast and
        // the output-foreground=false broadcast, so scanned codes reach mScanDataReceiver.
        if(!publicValues.getSheBeiType().equals("手机")){
        	IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.scancontext");
            intentFilter.addAction("com.android.scanservice.scancontext");
            registerReceiver(mScanDataReceiver, intentFilter);
            //启用扫描模式
            scanEnable();
            //关闭扫描输出内容
            scanOutputDisable();
           
            
            // A missing service only produces a toast; the receiver stays registered, so onDestroy
            // can still unregister it.
            if (!isServiceRunning("com.android.scanservice.ScanService")) {
            	ToastUtil.showShort(this, "未检测到扫描服务");
    		}
        } 
    }

	/**
	 * 判断指定类名的服务是否正在运行
	 */
	private boolean isServiceRunning(String className) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are returned, so a matching service beyond that count is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		boolean isRunning = false;
		// An empty list returns false at once, which is the same answer the loop would give.
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
     * 
     * 启用扫描模式
     * 
     */
    private void scanEnable() {
        Intent intent = new Intent("com.android.scanservice.scan.on", null);
        sendBroadcast(intent);
    }

    /**
     * 
     * 禁用扫描
     * 
     */
    private void scanDisable() {
        Intent intent = new Intent("com.android.scanservice.scan.off", null);
        sendBroadcast(intent);
    }

    /**
     * 
     * 启用扫描实体按键
     * 
     */
    private void scanButtonEnable() {
        Intent intent = new Intent("com.android.scanservice.scan.button.enabled", null);
        intent.putExtra("Scan_button_enabled", true);
        sendBroadcast(intent);
    }
	
    /**
     * 
     * 开启扫描输出
     * 
     */
    private void scanOutputEnable() {
        Intent intent = new Intent("com.android.scanservice.output.foreground", null);
        intent.putExtra("Scan_output_foreground", true);
        sendBroadcast(intent);
    }
    
    /**
     * 
     * 关闭扫描输出
     * 
     */
    private void scanOutputDisable() {
        Intent intent = new Intent("com.android.scanservice.output.foreground", null);
        intent.putExtra("Scan_output_foreground", false);
        sendBroadcast(intent);
    }
	
	private void initListioner() {
		tvQuery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     //从本地数据库获取主信息
				  getData();
			}
		});
		//设置返回按钮
	    backButton.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	finish();
	            }
	        });
	    //扫描按钮
	    tvScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // On a phone, a camera scanner screen is started: ScannerActivity when
                // getScannerCode() is 0, otherwise ZxingScannerActivity. Its result comes back in
                // onActivityResult under request code 99.
                if(publicValues.getSheBeiType().equals("手机")){
                    Intent intent = new Intent();
                    if (publicValues.getScannerCode() == 0)
                        intent.setClass(getApplicationContext(), ScannerActivity.class);
                    else
                        intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("billtype",0);
                    intent.putExtra("billtype1",0);
                    intent.putExtra("style",0);
                    intent.putExtra("edit",false);     //是否为修改
                    intent.putExtra("saleorder",0);
                    intent.putExtra("ctmid",0);          //客户
                    intent.putExtra("ctmname",0);        //客户
                    intent.putExtra("storeid",0);        //仓库
                    //跳转到扫描界面
                    startActivityForResult(intent,99);
                }
                else {
                    // On other devices this broadcast starts a scan; the code arrives in
                    // mScanDataReceiver, which answers with FUNCTION_BUTTON_UP.
                    Intent scanIntent = new Intent("android.intent.action.FUNCTION_BUTTON_DOWN", null);
                    sendBroadcast(scanIntent);
                }
			}
		});
	}

	private void initView() {
		etWareName = (EditText)findViewById(R.id.tvWareName);
		etWareFstSale = (EditText)findViewById(R.id.tvWareFstSale);
		etWareNum = (EditText)findViewById(R.id.tvWareNum);
		etWareSmlSale = (EditText)findViewById(R.id.tvWareSmlsale);
		etWareSpec = (EditText)findViewById(R.id.tvWareSpec);
		etWareUnit = (EditText)findViewById(R.id.tvWareUnit);
		etQuery = (EditText)findViewById(R.id.etSrhWares);
		
		tvQuery = (TextView)findViewById(R.id.tvSrhWares);
		tvScan = (TextView)findViewById(R.id.tvScanCode);
		tvTitle= (TextView)findViewById(R.id.header_text);
		
		backButton= (Button)findViewById(R.id.header_left_tv);
		tvWareUnit = (TextView)findViewById(R.id.tvWaresmlUnit);
		tvWareFstUnit = (TextView)findViewById(R.id.tvWareFstUnit);
        llFst = (LinearLayout) findViewById(R.id.llFst);

		tvTitle.setText("商品价格查询");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pairs with openDatabase in onCreate; the cursor is closed right after.
        DatabaseManager.getInstance().closeDatabase();
        if (mCursor != null) {
			mCursor.close();
		}
        // The same test as in openScanService1, so the receiver is unregistered only when it was
        // registered.
        if(!publicValues.getSheBeiType().equals("手机")){
            scanDisable();
            //注销广播
            unregisterReceiver(mScanDataReceiver);
        }
	}

	/**
	 * Lists the matching names for the user to pick. The tapped position moves the cursor, and the
	 * column indexes follow the select order: 0 name, 1 specs, 2 smallunit, 4 fstunit, 5
	 * smlbatchprice, 6 fstbatchprice, 7 fstpackgene.
	 */
	protected void showPopWindow(final Cursor cursor) {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow,null);
		ListView listView = (ListView)view.findViewById(R.id.lvname);
		TextView tv = (TextView)view.findViewById(R.id.tvshow);
		tv.setVisibility(View.GONE);
		// SimpleCursorAdapter needs an _id column, which is why getData selects "id as _id"; flags
		// 0 turn off automatic requery.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, 
				cursor, new String[]{"name"}, new int[]{android.R.id.text1},0);
		listView.setAdapter(adapter);
		
		final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> popview, View popwindow, int arg2,
					long arg3) {
				cursor.moveToPosition(arg2);
				etWareName.setText(cursor.getString(0));
				etWareSpec.setText(cursor.getString(1));
				etWareUnit.setText(TextUtils.isEmpty(cursor.getString(2)) ?
                            "个" :  cursor.getString(2));
				etWareNum.setText(cursor.getString(7));
				etWareSmlSale.setText(cursor.getString(5));
				etWareFstSale.setText(cursor.getString(6));
				tvWareUnit.setText("元/"+(TextUtils.isEmpty(cursor.getString(2))?"个":cursor.getString(2)));
				tvWareFstUnit.setText("元/"+(TextUtils.isEmpty(cursor.getString(4))?"件":cursor.getString(4)));
                // A pack factor that pubUtils.getdouble reads as 0 hides the pack-price row and
                // shows 1 as the count.
                if (pubUtils.getdouble(cursor.getString(7))==0){
                    llFst.setVisibility(View.GONE);
                    etWareNum.setText("1");
                }else {
                    llFst.setVisibility(View.VISIBLE);
                }
                pw.dismiss();
			}
		});		
		
		pw.showAsDropDown(etQuery);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity, yet true is returned for every back
		// event, repeats included, so super never handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//根据上面发送过去的请求吗来区别
		super.onActivityResult(requestCode,resultCode,data);
		
		// Only request code 99 (the scanner screens) is handled; a null data intent leaves the
		// fields unchanged.
		switch(requestCode){
		case 99:
			if (data != null) {
				Bundle bundle = data.getExtras();
				// The scanned code goes into etQuery and then runs the same search as the query
				// button.
				String tmpcode = bundle.getString("result");
				etQuery.setText(tmpcode);
				getData();
			}
			break;
		}
	}

	/**
	 * 查询信息
	 */
	private void getData(){
		try {
			// The previous cursor is closed before it is replaced, so each search holds only one
			// open cursor.
			if (mCursor != null) {
				mCursor.close();
			}
			// The name test uses LIKE with the text wrapped in %, while code and ibarcode must
			// match exactly. For example, "123" matches the name "A123B" or a code of exactly
			// "123". Empty text becomes "%%", which matches every name.
			mCursor = mdb
					.rawQuery(
							"select name,specs,smallunit,sndunit,fstunit,smlbatchprice,fstbatchprice,fstpackgene,id as _id from wareinfo where name like ? or code = ? or ibarcode = ?",
							new String[]{
									"%" + etQuery.getText().toString().trim() + "%",
									etQuery.getText().toString().trim(),
									etQuery.getText().toString().trim()});
            if (mCursor.getCount() > 0) {
                // Exactly one row fills the fields in place; two or more rows go to the pick list.
                if (mCursor.getCount()==1){
                    mCursor.moveToFirst();
                    etWareName.setText(mCursor.getString(0));
                    etWareSpec.setText(mCursor.getString(1));
                    etWareUnit.setText(TextUtils.isEmpty(mCursor.getString(2)) ? "个" : mCursor.getString(2));
                    etWareNum.setText(mCursor.getString(7));
                    etWareSmlSale.setText(mCursor.getString(5));
                    etWareFstSale.setText(mCursor.getString(6));
                    tvWareUnit.setText("元/" + (TextUtils.isEmpty(mCursor.getString(2)) ? "个" : mCursor.getString(2)));
                    tvWareFstUnit.setText("元/" + (TextUtils.isEmpty(mCursor.getString(4)) ? "件" : mCursor.getString(4)));
                    if (pubUtils.getdouble(mCursor.getString(7))==0){
                        llFst.setVisibility(View.GONE);
                        etWareNum.setText("1");
                    }else {
                        llFst.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    showPopWindow(mCursor);
                }
            } else {
                // With no match, every field and unit label is cleared so that no stale result
                // remains next to the dialog.
                etWareName.setText("");
                etWareSpec.setText("");
                etWareUnit.setText("");
                etWareNum.setText("");
                etWareSmlSale.setText("");
                etWareFstSale.setText("");
                tvWareUnit.setText("");
                tvWareFstUnit.setText("");
                new AlertDialog.Builder(QueryPriceActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!").setMessage("未获取相关商品信息").setPositiveButton("确定", null)
                        .create().show();
            }
		} catch (Exception e) {
			// Any failure is only printed; the fields keep whatever they showed before.
			e.printStackTrace();
		}
	}
	
  //扫描服务广播接收器
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both scan actions are handled the same way, with the scanned text taken from the
            // "Scan_context" extra.
            final String action = intent.getAction();
            final int keyCode = intent.getIntExtra("Scan_Keycode", 0);
            if (action.equals("com.android.scancontext")) {
                String scanContext = intent.getStringExtra("Scan_context");
                String type = intent.getStringExtra("Scan_type");
                queryCtmAndCloseScanService(scanContext);
                if (type!=null) {
                     if (type.equals("")){
                     }
                }
            }
            else if (action.equals("com.android.scanservice.scancontext")) {
                String scanContext = intent.getStringExtra("Scan_context");
                String type = intent.getStringExtra("Scan_type");
                queryCtmAndCloseScanService(scanContext);
                if (type!=null) {
                    if (type.equals("")){
                    }
                }
            }
        }
        /**
         *  查询数据及关闭扫描服务
         *  @param context
         *  扫描枪获取的数据
         */
        private void queryCtmAndCloseScanService(String context) {
            // Sends FUNCTION_BUTTON_UP to end the scan, then puts the scanned text in etQuery and
            // searches with it.
            Intent nIntent = new Intent("android.intent.action.FUNCTION_BUTTON_UP", null);
            sendBroadcast(nIntent);
            //查询扫描枪获取数据
            etQuery.setText(context);
            getData();
        }
    };
}
