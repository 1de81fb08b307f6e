/*
 * Shows the outstanding bills of one customer, whose ID and name arrive as the intent extras
 * "ctmid" and "ctmname". onCreate sets up the custom title, the back button and the list, then
 * calls getDebtDetailInfos. That method shows a progress dialog and hands GetDebtDetailInfosThread
 * to the thread pool. The runnable builds a query on Customer_AllBill, stores the rows returned by
 * httpConn.getTableInfos in ctmDebtDetailinfos and posts message 0. The handler then cancels the
 * dialog on the main thread, binds any rows to the list and opens BillQueryRemoteActivity for a
 * tapped bill.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *选中客户的欠款明细
 */
public class QueryDebtBillActivity extends Activity{
	/**
	 * Application object cast to CrashApplication; the runnable takes the server URL from it
	 * through getSrvUrl.
	 */
	private CrashApplication publicValues;				//全局变量类
	private ListView lvBillDetail;						//欠款明细列表
	private ProgressDialog pd;							//等待对话框
	private String ctmID,ctmName;						//选中的客户ID,客户名称
	private SimpleAdapter mAdapter;						//欠款明细适配器
	private TextView titleTextView;						//页面标题
	private Button backButton;							//返回按钮
	//存放欠款明细数据
	private ArrayList<HashMap<String, String>> ctmDebtDetailinfos = null;
	/**
	 * Created during construction with the no-argument Handler constructor, so it is tied to the
	 * main looper and handleMessage may touch views; only message code 0 is handled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			 switch (message.what) {
			 	case 0:
			 		// The dialog is cancelled before the data check, so a null or empty result
			 		// just leaves an empty list with no further message.
			 		pd.cancel();
			 		//若存在数据,则在列表中进行显示
			 		if((ctmDebtDetailinfos!=null) && (ctmDebtDetailinfos.size()>0)){
			 			// The key array must match the column names requested in the runnable
			 			// (BILLNO, BILLMONEY, REMAINMONEY); each key fills the view at the same
			 			// index in item_debtbilldetail.
			 			mAdapter = new SimpleAdapter(QueryDebtBillActivity.this, ctmDebtDetailinfos,
				                		R.layout.item_debtbilldetail, new String[] { "BILLNO","BILLMONEY","REMAINMONEY" },
								        new int[] { R.id.tvBillNo, R.id.tvBillMoney,R.id.tvRemainMoney });
			 			lvBillDetail.setAdapter(mAdapter);
			 			//给列表添加监听事件
			 			lvBillDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 				public void onItemClick(AdapterView<?> parent, View view,
			 						int position, long id) {

			 					//在进行点击后，获取点击的单据编码
			 					String billNO = ctmDebtDetailinfos.get(position).get("BILLNO").toString().trim();
			 					Intent intent = new Intent();
				        		intent.setClass(QueryDebtBillActivity.this, BillQueryRemoteActivity.class);
				        		intent.putExtra("billno", billNO);     //把单据号码传给下一个活动
				        		intent.putExtra("ctmname", ctmName);   //把客户名称传给下一个活动
				        		intent.putExtra("ctmid", ctmID);   	   //把客户ID传给下一个活动
				        		startActivity(intent);

			 				}
			 			});
					}
			 		break;
			}
		}
	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.listview_debtbilldetail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        //添加活动
        MobileApplication.getInstance().addActivity(this);
        publicValues=(CrashApplication)getApplication();        //获取全局类

        //设置返回按钮及监听事件
        backButton=(Button)this.findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	finish();
            }
        });
        //设置标题
        titleTextView=(TextView)this.findViewById(R.id.header_text);
        // A missing "ctmname" extra yields null, and string concatenation would then show "null"
        // before the suffix.
        titleTextView.setText(getIntent().getStringExtra("ctmname")+"欠款明细");
        //声明欠款明细列表
        lvBillDetail=(ListView)findViewById(R.id.lvDebtBills);
        //添加到活动  
		MobileApplication.getInstance().addActivity(this);
        Intent intent = this.getIntent();
        // ctmID must be set before getDebtDetailInfos runs, because the runnable reads it when it
        // builds its query.
        ctmID = intent.getStringExtra("ctmid");        							//获取选中客户ID
        ctmName = intent.getStringExtra("ctmname");                          //获取选中客户名称
        getDebtDetailInfos();
	}

	/*
	 * 获取客户欠款明细信息
	 */
	private void getDebtDetailInfos(){
		// The dialog is created and shown before the task is submitted, so pd is already set when
		// the handler calls pd.cancel().
		pd = new ProgressDialog(QueryDebtBillActivity.this);
        pd.setTitle("获取欠款明细");
        pd.setMessage("正在从服务器上获取数据，请稍候...");
        pd.show();
        //在线程池中运行任务，从服务器上获取欠款明细数据
        ThreadPoolManager.getInstance().execute(new GetDebtDetailInfosThread());
	}

	/*
	 * 根据选中的客户,从服务器上获取该客户的欠款明细数据
	 */
	class GetDebtDetailInfosThread implements Runnable{
		@Override
		public void run() {
			//SQL语句
			String sqlstr="SELECT BillNO,BillMoney,PaidMoney,DeductMoney,\n"+
            		"Decode(C_LossMoney,Null,0,C_LossMoney)+Decode(P_LossMoney,Null,0,P_LossMoney) as LossMoney,\n"+
            		"DECODE(BillMoney,Null,0,BillMoney)-Decode(PaidMoney,Null,0,PaidMoney)-\n"+
            		"Decode(DeductMoney,Null,0,DeductMoney)-\n"+
            		"Decode(C_LossMoney,Null,0,C_LossMoney)-Decode(P_LossMoney,Null,0,P_LossMoney) as RemainMoney,\n"+
            		"Memo FROM Customer_AllBill WHERE CustomerID="+ctmID.toString().trim()
            		+ " AND UseState='01' and LendMark='01'";
			// The call blocks this pool thread until the rows arrive; the message is sent only
			// afterwards, so the handler always sees the finished list.
			Message message = handler.obtainMessage();
            ctmDebtDetailinfos=httpConn.getTableInfos("getTableContexts", sqlstr,
				"BILLNO,BILLMONEY,REMAINMONEY",publicValues.getSrvUrl());
            //修改消息数据，并发送消息
            message.what = 0;
            handler.sendMessage(message);
			
		}
		
	}
}
