/*
 * Lists one customer's sales orders fetched from the server and returns the chosen order's id and
 * number to the caller. onCreate reads the customerid extra, starts SearchOrderBillsThread on a
 * new thread and sets OrderBillsListAdapter. The adapter reads the shared OrderBillInfos field
 * directly, and until the thread assigns it, getCount returns 0 and the empty view shows. When the
 * thread posts message 0, the handler closes the progress dialog and tells the adapter its data
 * changed.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoseOrderBillNoActivity extends Activity {
	private Button backButton;
	private TextView titleTextView;
	private ListView lvOrderBills;
	private ProgressDialog pd;
	private CrashApplication publicValues;
	private ArrayList<HashMap<String, String>> OrderBillInfos = null;
	private HashMap<String,String> hm =null;
	private int customerID;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what==0)
            {
            	// onCreate sets the adapter before it returns, and this message is handled later
            	// on the main thread, so getAdapter finds the adapter here.
            	pd.cancel();
            	((BaseAdapter)lvOrderBills.getAdapter()).notifyDataSetChanged();
             }

		 }
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.onlylistview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		
		MobileApplication.getInstance().addActivity(this);
		publicValues=(CrashApplication)getApplication();
		
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("选择销售订单");
		
		MobileApplication.getInstance().addActivity(this);
		
		lvOrderBills=(ListView)findViewById(R.id.id_tree);
		lvOrderBills.setEmptyView(findViewById(R.id.emptyView));
		
		// Without the extra, customerID is 0 and the query filters on that value.
		customerID = getIntent().getIntExtra("customerid", 0);
		
		SrhOrderBills();
		lvOrderBills.setAdapter(new OrderBillsListAdapter());
		lvOrderBills.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
							
				// position indexes OrderBillInfos, which getCount used to size the list.
				HashMap<String,String> item=OrderBillInfos.get(position);


				Intent data=new Intent(); 
	            data.putExtra("billid", item.get("BILLID").trim());
	            data.putExtra("billno", item.get("BILLNO").trim());

	            setResult(RESULT_CANCELED, data);
	            finish();

			}
			
		});
	}
	
	class SearchOrderBillsThread implements Runnable {
		public void run(){
			Message msg=handler.obtainMessage();
			
			// Customer 5 with local store 3 selects orders where customerid=5 and (usestate='06'
			// or (usestate='07' and storehouseid=3)). The Oracle "(+)" outer join keeps an order
			// even when no vdr_ctm_info row matches it.
			String strCmd = "SELECT d.id as ID,BILLNO,BILLMONEY,CUSTOMERID,e.name as CUSTOMERNAME,e.memo as MEMO from (SELECT * from bill_saleorder_m where customerid="+
					customerID+" and (usestate='06' or (usestate='07' and storehouseid="+publicValues.getLocalStoreID()+"))) d,vdr_ctm_info e " +
					" where d.customerid=e.id(+) ORDER BY BILLNO";
	 
			OrderBillInfos = httpConn.GetOrderBillInfos(
					"getTableContexts", strCmd, publicValues.getSrvUrl());
			
			msg.what=0;
			handler.sendMessage(msg);
		 }
	}
	
	private void SrhOrderBills()
	{
		// 显示获取数据的进度框
		pd = new ProgressDialog(this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();  
		// This search runs on its own new thread, not through a thread pool.
		new Thread(new SearchOrderBillsThread()).start();
	}
	
	public class OrderBillsListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// OrderBillInfos is null until the fetch thread assigns it.
			if (OrderBillInfos == null)
				return 0;
			
			return OrderBillInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a new row view and does not reuse convertView.
			View myView = View.inflate(ChoseOrderBillNoActivity.this,
					R.layout.item_billquery, null);


			TextView BILLNO = (TextView) myView.findViewById(R.id.tvBillNo);
			TextView TOTALMONEY = (TextView) myView.findViewById(R.id.tvBillMoney);
			TextView CUSTOMERNAME = (TextView) myView.findViewById(R.id.tvCustomerName);

			// hm is a field, so it always holds the row bound most recently.
			hm=OrderBillInfos.get(position);

			BILLNO.setText(hm.get("BILLNO"));
			TOTALMONEY.setText(hm.get("TOTALMONEY"));
			CUSTOMERNAME.setText(hm.get("CUSTOMERNAME"));

			return myView;
		}
		
	}
}
