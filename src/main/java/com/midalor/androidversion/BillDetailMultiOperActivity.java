/*
 * Shows one locally stored sales bill, picked by the "billid" intent extra, as swipeable detail
 * pages with one action-bar tab per page, and lets the user reprint it through a bound Bluetooth
 * service, preview its receipt text, or upload it. Tabs and pages are built in the same order and
 * kept in step both ways: choosing a tab moves the ViewPager, and swiping selects the tab. Upload
 * takes two background steps: a server count query on the bill number, reported to handler_query,
 * and then, after the user confirms, the upload itself, reported to handler. Fields such as
 * qryBillString, qryRtnString, upDataRtnString and pd pass data between the click handlers, the
 * pooled worker runnables and the main-thread handlers. print builds the receipt text from the
 * bill_possale_m row for 58mm or 80mm paper.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.fragment.BillDetailChangeFragment;
import com.midalor.androidversion.fragment.BillDetailSpecailSaleFragment;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class BillDetailMultiOperActivity extends FragmentActivity {
	
	private TextView titleTextView;
	private Button backButton;
	private Button btnsee;
	private Button btnUpData;
	private ProgressDialog pd; 
	/**
	 * Filled by upDataToServer on the UI thread before UpDataToServerThread is queued, and read by
	 * that worker, so it must be set first.
	 */
	private JSONArray saleJsonArray;
	/**
	 * Written by the upload worker: the server reply, or "ERRO" when there is no network or the
	 * vendor check does not return "OK". handler shows a toast only when it equals "OK".
	 */
	private String upDataRtnString;
	/**
	 * Bill number read from the local row when the upload button is pressed. It is put into the
	 * server query and into the "already uploaded" toast.
	 */
	private String qryBillString;
	/**
	 * Raw reply of the server count query, or "ERR_CONN" when offline. handler_query turns it into
	 * a message code and then an integer.
	 */
	private String qryRtnString;
	
	private String titleContextString;
	
	/**
	 * _id of the bill row, 0 when the extra is missing. It is narrowed to int when passed to print
	 * and getSalesArray.
	 */
	private long currBillID;
	private String memo;

	private BillDetailSpecailSaleFragment specailSaleFragment;
	
	private BillDetailSaleFragment saleDetailFragment;
	private BillDetailSaleRtnFragment salertnDetailFragment;
	private BillDetailChangeFragment changeFragment; 
	
	private BillDetailRtnGoodsFragment rtngoodsDetailFragment;
	private BillDetailRecoverdebtsFragment recoverdebtsFragment;
	private BillDetailPaymentsFragment paymentsFragment;
	
	/**
	 * Application object that supplies the program version code deciding which optional pages
	 * exist, the paper width, header and footer lines, print options and the server URL.
	 */
	private CrashApplication publicValues = null;
	
	/**
	 * Page list for the pager. Index i must show the content of action-bar tab i, because both
	 * listeners map positions one to one.
	 */
	private ArrayList<Fragment> fragments;
	private MOFragmentViewPageAdpter fmVpa;
	private ViewPager vp;
	private FragmentManager fm;
	
	/**
	 * Stays null until the asynchronous bind completes, which is why print and onStart check it
	 * first.
	 */
	private BluetoothService bluetoothService = null;
	private ServiceConnection mServiceConnction = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billdetail_multioper);
		MobileApplication.getInstance().addActivity(this);
		
		publicValues = (CrashApplication)getApplication();
		
		// Stores the service once binding completes. A disconnect leaves the old reference in
		// place.
		mServiceConnction = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
          
        Intent mIntent = new Intent(this, BluetoothService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding is released in
        // onDestroy.
        bindService(mIntent, mServiceConnction, BIND_AUTO_CREATE);
		
		Intent mainIntent = this.getIntent();
		currBillID = mainIntent.getLongExtra("billid", 0);
		memo = mainIntent.getStringExtra("memo");
		
		
		//重新打印
		btnPrint = (Button) findViewById(R.id.mo_btnPrint);
		btnPrint.setTag(currBillID);
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BillDetailMultiOperActivity.this);
				builder.setTitle("提示!").setMessage("是否重新打印小票?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If the service has not connected yet, confirming does nothing. print
						// returns null when no row matches or the paper width is neither 58mm nor
						// 80mm.
						if(bluetoothService!=null){
							bluetoothService.printBill(BillDetailMultiOperActivity.this,print((int)currBillID));
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//取消，不需要任何操作
					}
				});
				builder.create().show();
			}
		});
		
		// 预览
		btnsee = (Button) findViewById(R.id.bill_view);
		btnsee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                pubUtils.showPreView(BillDetailMultiOperActivity.this,
                        print((int) currBillID));
			}
		});
		
		//上传按钮
		btnUpData = (Button) findViewById(R.id.mo_btnUpData);
		btnUpData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bill number is read at click time. The upload then only happens after the
				// server says it does not have it and the user confirms.
				qryBillString = pubUtils.sltGetFieldAsString(getApplication(), "bill_possale_m",
						"billno", "_id=?", new String[]{""+currBillID});		  
				qryBillFromServer();
			}
		});	
		
		// _id matches at most one row, and the loop keeps the last match. With no match,
		// titleContextString stays null and string concatenation puts "null" in the title.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
	 	Cursor cursor = db.query("bill_possale_m", null, //要返回的字段，默认情况下返回全部字段
	    			"_id=?", new String[]{currBillID+""},//要进行过滤的条件
	    			null, null, null, null);		  
		while (cursor.moveToNext()) {
			titleContextString=cursor.getString(cursor.getColumnIndex("customer_name"))+","+
					cursor.getString(cursor.getColumnIndex("billno"));
		}
		setTitle("综合销售单据查询("+titleContextString+")");
		cursor.close();
		// Each openDatabase in this class is paired with a closeDatabase once the cursor is
		// closed.
		DatabaseManager.getInstance().closeDatabase();
		
		// Tab order is sales, special, return, exchange, then the optional ones in call order.
		// This must match the fragments list below; e.g. for Z06 both have the debt-collection
		// page at index 4.
		setupTest1();
		setupTest2();
		setupTest3();
		setupTest7();
		
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")){
			setupTest4();
		}
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")||publicValues.getProgVer().equals("Z06")){
			setupTest5();
		}
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")){			
			setupTest6();
		}
		
		vp = (ViewPager) findViewById(R.id.mo_viewpager);
		
		// The same Bundle instance, carrying only memo, is set as arguments on each fragment that
		// receives one.
		Bundle args = new Bundle();
        args.putString("memo", memo); 
		specailSaleFragment = new BillDetailSpecailSaleFragment();
		specailSaleFragment.setArguments(args);
		
		saleDetailFragment = new BillDetailSaleFragment();
		saleDetailFragment.setArguments(args);
		
		salertnDetailFragment = new BillDetailSaleRtnFragment();
		salertnDetailFragment.setArguments(args);
		
		changeFragment = new BillDetailChangeFragment();
		changeFragment.setArguments(args);
		
		
		
		// These conditions repeat the ones used for the optional tabs and must stay identical, or
		// the tab count and page count would differ.
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")){
			rtngoodsDetailFragment = new BillDetailRtnGoodsFragment();
		}
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")||publicValues.getProgVer().equals("Z06")){
			recoverdebtsFragment = new BillDetailRecoverdebtsFragment();
			recoverdebtsFragment.setArguments(args);
		}
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")){
			paymentsFragment = new BillDetailPaymentsFragment();
			paymentsFragment.setArguments(args);
		}
		
		
		
		fragments=new ArrayList<Fragment>();
		fragments.add(saleDetailFragment);
		fragments.add(specailSaleFragment);
		fragments.add(salertnDetailFragment);
		fragments.add(changeFragment);
		
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")){
			fragments.add(rtngoodsDetailFragment);
		}
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")||publicValues.getProgVer().equals("Z06")){
			fragments.add(recoverdebtsFragment);
		}
		if(publicValues.getProgVer().equals("Z10")||publicValues.getProgVer().equals("Z08")){
			fragments.add(paymentsFragment);
		}
		
		fm = getSupportFragmentManager();
		fmVpa=new MOFragmentViewPageAdpter(fm, fragments);
		
		vp.setAdapter(fmVpa);
	    
		// Tab navigation mode is needed for the tabs added above to be shown. The title is hidden
		// because the custom header view supplies its own title and back button.
		getActionBar().setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		
		
		View v = LayoutInflater.from(this).inflate(
				R.layout.title_onlyleft, null);
		getActionBar().setCustomView(v);
       
		// Looked up after setCustomView, so the header's views are in place; the back button just
		// finishes the activity.
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("综合销售");
		// Swiping pages selects the matching tab through onPageSelected.
		vp.setOnPageChangeListener(new TestPagerListener());
	}
	 
	
	 @Override
    public void onStart() {
        // Binding is asynchronous, so on the first start the service is usually still null and
        // this runs only on later starts, such as on return from another screen.
        if(bluetoothService!=null){
        	bluetoothService.showOpenBlue(this);
        }

        super.onStart();
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate using the same connection object.
        unbindService(mServiceConnction);
        mServiceConnction = null;
    }
		
	//适配器
	public class MOFragmentViewPageAdpter extends FragmentPagerAdapter{
		private ArrayList<Fragment> fragments;
		private FragmentManager fm;

		/**
		 * Serves the prebuilt fragments by position. It holds the same list object the activity
		 * built, so the page count follows that list.
		 */
		public MOFragmentViewPageAdpter(FragmentManager fm,ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments=fragments;
			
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
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
		
	}


	/**
	 * Each setupTestN adds one tab. Its position comes from call order, not from N; e.g.
	 * setupTest7 is called fourth, so its tab sits at position 3, next to changeFragment.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest1() {
		 
	    ActionBar.Tab tab1 = getActionBar().newTab();
	   
	    tab1.setContentDescription("");
	    tab1.setText("销售");
	    tab1.setTabListener(mTabListener);
	    getActionBar().addTab(tab1);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest2() {
	    ActionBar.Tab tab2 = getActionBar().newTab();
	    tab2.setContentDescription("特价");
	    tab2.setText("特价");
	    tab2.setTabListener(mTabListener);
	    getActionBar().addTab(tab2);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest3() {
	    ActionBar.Tab tab3 = getActionBar().newTab();
	    tab3.setContentDescription("退货");
	    tab3.setText("退货");
	    tab3.setTabListener(mTabListener);
	    getActionBar().addTab(tab3);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest4() {
	    ActionBar.Tab tab4 = getActionBar().newTab();
	    tab4.setContentDescription("还货");
	    tab4.setText("还货");
	    tab4.setTabListener(mTabListener);
	    getActionBar().addTab(tab4);
	}
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest5() {
	    ActionBar.Tab tab5 = getActionBar().newTab();
	    tab5.setContentDescription("收欠款");
	    tab5.setText("收欠款");
	    tab5.setTabListener(mTabListener);
	    getActionBar().addTab(tab5);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest6() {
	    ActionBar.Tab tab6 = getActionBar().newTab();
	    tab6.setContentDescription("付费用");
	    tab6.setText("付费用");
	    tab6.setTabListener(mTabListener);
	    getActionBar().addTab(tab6);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupTest7() {
	    ActionBar.Tab tab7 = getActionBar().newTab();
	    tab7.setContentDescription("换货");
	    tab7.setText("换货");
	    tab7.setTabListener(mTabListener);
	    getActionBar().addTab(tab7);
	}

	

	
	/**
	 * Initialised with the instance, before onCreate, so it already exists when the setupTest
	 * methods attach it. The vp null check matters because adding the first tab to an empty action
	 * bar selects it while vp is still unassigned.
	 */
	private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		private final static String TAG = "TabListener";
		
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
			if (vp != null)
	            vp.setCurrentItem(tab.getPosition());
		}
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}
		
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		};
		
	};
	
	
	class TestPagerListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        	
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
        }

        /**
         * Selecting the tab fires onTabSelected, which asks the pager for the page it already
         * shows.
         */
        public void onPageSelected(int position) {
        	getActionBar().selectTab(getActionBar().getTabAt(position));
        }

    }
	
	
	// 打印数据
	private String print(Integer id) {
		// Builds the receipt text by reading the bill header row and passing its columns and the
		// print settings to the 58mm or 80mm formatter chosen by the paper width setting.
		// customerid is parsed with Integer.valueOf, so a null or non-numeric value throws
		// NumberFormatException out of this method.
		DatabaseManager manager = DatabaseManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		String viewString = "";
		String[] columnsPrint={"_id","customerid","customer_name","storehouseid","store_name","buyer","buyer_name",
				"operator","operatorcode","operatorname","idate",
				"agio_money","totalmoney","machineno","addadvcharge","cutadvcharge","memo"};
		// Passed to both formatters as false.
		Boolean bIsPrintName=false;
		Cursor cursor = db.query(
				"bill_possale_m",
				columnsPrint,
				"_id=?",
				new String[] {String.valueOf(id)}, null, null, null, null);

		while (cursor.moveToNext()) {
			if(publicValues.getPaperWidth().equals("58mm")){
				
				viewString = pubUtils
				.getPrnContext_58(
						id,
						cursor.getString(cursor.getColumnIndex("customer_name")),
						cursor.getString(cursor.getColumnIndex("store_name")),
						cursor.getString(cursor.getColumnIndex("buyer_name")),
						cursor.getString(cursor.getColumnIndex("machineno")),
						cursor.getString(cursor.getColumnIndex("idate")),
						cursor.getDouble(cursor.getColumnIndex("agio_money")),
						cursor.getDouble(cursor.getColumnIndex("totalmoney")),
						this, publicValues
								.getHeader1(), publicValues
								.getHeader2(), publicValues
								.getFooter1(), publicValues
								.getFooter2(),publicValues
								.getIsPrintBarcode(),publicValues.getPrintPriceMode(),bIsPrintName,publicValues.getIsPrintAvailableDays(),
								Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))),
								cursor.getDouble(cursor.getColumnIndex("addadvcharge"))
								,cursor.getDouble(cursor.getColumnIndex("cutadvcharge")),true
								,cursor.getString(cursor.getColumnIndex("memo"))
								,publicValues
						);
			}else if(publicValues.getPaperWidth().equals("80mm")){
				viewString = pubUtils
				.getPrnContext_80(id,
						cursor.getString(cursor.getColumnIndex("customer_name")),
						cursor.getString(cursor.getColumnIndex("store_name")),
						cursor.getString(cursor.getColumnIndex("buyer_name")),
						cursor.getString(cursor.getColumnIndex("machineno")),
						cursor.getString(cursor.getColumnIndex("idate")),
						cursor.getDouble(cursor.getColumnIndex("agio_money")),
						cursor.getDouble(cursor.getColumnIndex("totalmoney")),
						this, publicValues
								.getHeader1(), publicValues
								.getHeader2(), publicValues
								.getFooter1(), publicValues
								.getFooter2(),publicValues
								.getIsPrintBarcode(),publicValues.getPrintPriceMode(),bIsPrintName,publicValues.getIsPrintAvailableDays(),
								Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))),
								cursor.getDouble(cursor.getColumnIndex("addadvcharge"))
								,cursor.getDouble(cursor.getColumnIndex("cutadvcharge")),true
								,cursor.getString(cursor.getColumnIndex("memo"))
								,publicValues);
			}
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		// An empty result means nothing was built, and it is returned as null to the print and
		// preview callers.
		if ("".equals(viewString)) {
			return null;
		} else {
			return viewString;
		}
	}
	
	/**
	 * Runs on a ThreadPoolManager thread. It checks the network and the vendor info before posting
	 * the JSON as "SALES" to the server, then always reports back with what 0.
	 */
	class UpDataToServerThread implements Runnable {
		@Override
		public void run() {
			/*将本地销售单据上传到服务器*/
			String jsonString = saleJsonArray.toString();
			 // Taken from handler so that, once sent, it is handled on the main thread.
			 Message msg = handler.obtainMessage();
			    if(NetworkUtils.getIsInterNet()==true){
			    	/*链接到服务器*/
			    	
			    	SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
					// The database is opened only for the vendor check and closed right after, on
					// this worker thread.
					String rsString=pubUtils.isHaveVdrInfo(BillDetailMultiOperActivity.this, publicValues, db);
					DatabaseManager.getInstance().closeDatabase();
					if(rsString.equals("OK")){
						upDataRtnString = httpConn.upDataToServer("SALES", jsonString, publicValues.getSrvUrl());
					}else{
						upDataRtnString = "ERRO";
					}				
					
			    }else{
			    	
			    	
			    	upDataRtnString="ERRO";
			    }
			    
			
		    // The code is 0 on success and on failure alike. handler always cancels the dialog,
		    // but only "OK" produces a toast, so failures end without a message.
		    msg.what = 0;    
		    
		     handler.sendMessage(msg); 

		}
	}
	
	 @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {        
        @Override
        public void handleMessage(Message msg) {
            {        
                 // Created while the activity is built on the main thread, so this runs there and
                 // can cancel pd and show toasts.
                 if (msg.what==0) {
                	 pd.cancel();
                	 if ("OK".equals(upDataRtnString)) {
						Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
					}   	
                   
					 
                 }
            }
        }
	 };
	
	 
	private void upDataToServer() {
			 // Builds the JSON for this bill with type argument 1. A null array means nothing to
			 // send: no dialog is shown and no worker is started.
			 saleJsonArray = pubUtils.getSalesArray(this,1,(int)currBillID);
			if(saleJsonArray!=null){
				// Replaces the dialog from the query step, which handler_query already cancelled.
				// handler cancels this one.
				pd = new ProgressDialog(this);
				pd.setTitle("上传数据");
				pd.setMessage("正在上传数据到服务器，请稍候...");
				pd.show();
				ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
			}
	}
		
		
	/*******************************************/
	/*                查单相关                 */
	private void qryBillFromServer() {
		// First step of the upload: pd stays up until handler_query receives the worker's message.
		pd = new ProgressDialog(this);
		pd.setTitle("查询数据");
		pd.setMessage("正在从服务器上查询数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new QryBillThread());
	}

	class QryBillThread implements Runnable {
		@Override
		public void run() {
			/*链接到服务器查询单号*/
			 Message msg = handler_query.obtainMessage();
			    if(NetworkUtils.getIsInterNet()==true){
			    	// Asks the server how many rows carry this bill number. Single quotes are
			    	// doubled so the number stays one SQL string literal, e.g. AB'1 becomes
			    	// 'AB''1'. A null bill number becomes the text "null".
			    	qryRtnString = httpConn.getHttpString("getFieldAsString", 
			    			"select to_char(nvl(count(*),0)) from bill_possale_m where billno='"+String.valueOf(qryBillString).replace("'", "''")+"'", 
			    			publicValues.getSrvUrl());
			    }else{
			    	qryRtnString="ERR_CONN";
			    }
			    // Maps the reply to message codes: 1 for "ERR_CONN", 2 for "ERR_GETRST", 0 for
			    // anything else, including the count.
			    if(qryRtnString=="ERR_CONN"){
			    	msg.what = 1;    
			    }else if(qryRtnString=="ERR_GETRST"){
			    	msg.what = 2;    	    
			    }else{
			    	msg.what = 0;    
			    }		    
			    handler_query.sendMessage(msg); 
		}
	}	

	 @SuppressLint("HandlerLeak")
	Handler handler_query = new Handler() {        
       @Override
       public void handleMessage(Message msg) {
           {        
                switch (msg.what) {
                case 0:
                	pd.cancel();
                	// A reply that cannot be parsed counts as 0. E.g. "0" or an unparsable reply
                	// shows the confirm dialog, and "1" shows the already-uploaded toast.
                	Integer rst=0;
					try {
						rst=pubUtils.getInt(qryRtnString);
					} catch (Exception e) {
						rst=0;
					}
                	if(rst<=0){
	                	AlertDialog dialog = new AlertDialog.Builder(BillDetailMultiOperActivity.this,  AlertDialog.THEME_HOLO_LIGHT).create();
						dialog.setTitle("询问");
						dialog.setMessage("确定要上传本单据吗？");
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
										
										}
								});
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
							  new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Confirming starts the second step, building the JSON and
									// running UpDataToServerThread.
									upDataToServer();
								}
							});	
			            dialog.show();
                	}else{
                		Toast.makeText(getApplicationContext(), "此单据("+qryBillString+")已上传!", Toast.LENGTH_SHORT).show();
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
           		default:
           			break;
                }        		       
           		
           }
       }
    };
    @Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// REQUEST_CONNECT_DEVICE passes the returned intent to the service to read the chosen
		// device. REQUEST_ENABLE_BT stores the default adapter in the service's field when
		// enabling succeeded, and otherwise shows a toast.
		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == RESULT_OK) {
					bluetoothService.getBluetoothInfo(data);
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == RESULT_OK) {
					// Bluetooth is now enabled, so take the default adapter
					bluetoothService.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					
				}else{
					// User did not enable Bluetooth or an error occurred
					Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
					
				}
				break;
				
			default:
				break;
		}
		
	}
    
    
	private Button btnPrint;
	private String btName;
	private String btAdr;
	/**
	 * Request codes compared in onActivityResult. They must stay distinct from each other.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	 
	 
	
	
}
