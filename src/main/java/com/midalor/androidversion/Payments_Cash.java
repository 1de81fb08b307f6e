/*
 * Lets the user enter cash amounts against accounting subjects for one customer and stores the
 * ticked rows in the local tmp_possale table. onCreate reads the customer, bill number and type
 * from the Intent, then GetSubjectInfosThread queries the subjects on a pool thread and posts
 * message 0 to handler, which builds MyAdapter and wires a row-click dialog for typing an amount.
 * The static isSelected map in MyAdapter is shared state: the dialog and getView tick rows in it,
 * and saveData reads it to pick the rows to insert. Saving replaces earlier rows of the same bill
 * type, then finishes with "cash" as the result extra.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 现金支付界面
 * */
public class Payments_Cash extends Activity {

	private ListView lvSubjects;
	private ProgressDialog pd;
	private MyAdapter mAdapter;
	private Button saveButton, backButton;
	private TextView titleTextView;
	/**
	 * Holds the edit box of the most recently opened amount dialog, so the OK button and setPoint
	 * both act on that one field.
	 */
	private EditText costMoneyEditText;
	/**
	 * Static so the static MyAdapter.getView can use the customer id in its lookup query.
	 */
	private static String ctmIDString;
	private String ctmNameString, chosebillno = "";
	private CrashApplication publicValues;

	/**
	 * Also read by MyAdapter; 2 selects bill type 46, any other value selects 4.
	 */
	private static int type;

	/**
	 * Written by the worker thread and read on the UI thread after message 0; each map has ID,
	 * NAME, CODE and PAYMONEY keys, plus SAVEDAPPLIED once its row has been drawn.
	 */
	private ArrayList<HashMap<String, String>> subjectInfos = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 is sent once the load ends, so the progress dialog closes whether or not
			// rows came back.
			if (msg.what == 0) {
				pd.cancel();
				if (subjectInfos != null && subjectInfos.size() > 0) {
					// Building the adapter resets isSelected so every row starts unticked.
					mAdapter = new MyAdapter(subjectInfos, Payments_Cash.this);
					// 为listView添加适配器
					lvSubjects.setAdapter(mAdapter);

					lvSubjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// This is the same map held in subjectInfos, so writing PAYMONEY below
							// changes the data that getView draws and saveData inserts.
							final HashMap<String, String> mList = subjectInfos
									.get(position);
							String subjectName = mList.get("NAME")
									.trim();
							String payMoney = mList.get("PAYMONEY")
									.trim();
							final ViewHolder holder = (ViewHolder) view.getTag();
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									Payments_Cash.this, AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("费用类型：" + subjectName);
							LayoutInflater factory = LayoutInflater
									.from(Payments_Cash.this);
							View inputView = factory.inflate(R.layout.inputbox,
									null);
							builder.setView(inputView);
							costMoneyEditText = (EditText) inputView
									.findViewById(R.id.etInputText);
							// A stored "0" shows as an empty field so the user types a fresh
							// amount.
							costMoneyEditText
									.setText(payMoney.equals("0") ? ""
											: payMoney);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											String costMoney = costMoneyEditText
													.getText().toString().trim();
											// If parsing fails cMoney stays 0: the text is still
											// stored as PAYMONEY but the row is unticked. An empty
											// entry is stored as "0".
											double cMoney = 0;
											if (!TextUtils.isEmpty(costMoney)) {
												try {
													cMoney = pubUtils
															.getdouble(costMoney);
												} catch (Exception e) {
												}
											} else {
												costMoney = "0";
											}
											
											mList.put("PAYMONEY", costMoney);
											// Amounts at or below 0.001 count as not entered; for
											// example "12.5" ticks the row while "0" or "0.0005"
											// unticks it.
											if (cMoney > 0.001) {
												holder.isSelectedCheckBox.setChecked(true);
											} else {
												holder.isSelectedCheckBox.setChecked(false);
											}
											// saveData reads this position-keyed flag;
											// notifyDataSetChanged then redraws the row with the
											// new amount.
											MyAdapter.getIsSelected().put(position, holder.isSelectedCheckBox.isChecked());
											mAdapter.notifyDataSetChanged();
										}
									});

							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});

							builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										// Unless the device type is "手机", the star key inserts a
										// decimal point. It is added only on ACTION_DOWN, yet true
										// is returned for both down and up so the star never
										// reaches the field.
										if (keyCode == KeyEvent.KEYCODE_STAR
												&& !publicValues
														   .getSheBeiType()
														   .equals("手机")) {
											if (event.getAction() == KeyEvent.ACTION_DOWN)
												setPoint();
											return true;
										}

										return false;
									}
								});
							builder.show();

						}
					});
				} else {
					Toast.makeText(Payments_Cash.this, "未获取到费用科目明细",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and setFeatureInt can only be
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.onlylistview);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);

		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("现金支付");

		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		saveButton.setText("确定");
		
		lvSubjects = (ListView) findViewById(R.id.id_tree);
        // 接收传递的参数
        ctmIDString = getIntent().getStringExtra("ctmid");
        ctmNameString = getIntent().getStringExtra("ctmname");
        chosebillno = getIntent().getStringExtra("chosebillno");
        // A missing extra gives 0, which writes bill type 4.
        type = getIntent().getIntExtra("type", 0);
        // The list stays empty until the worker posts its result to handler.
        getSubjectInfos();
        
	}
	
	
	/**
	 * 保存数据
	 * */
	private void saveData(){
		// subjectInfos is still null if the load has not finished or returned nothing.
		if(subjectInfos==null||subjectInfos.size()<=0){
			Toast.makeText(Payments_Cash.this, "无明细单据可用!", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		
		// Ticked rows are counted first so that nothing is deleted when no amount was entered.
		int chosedCount = 0;
		for (int i = 0; i < subjectInfos.size(); i++) {
			if (MyAdapter.getIsSelected().get(i)) {
				chosedCount += 1;
			}
		}
		
		if(chosedCount==0){
			Toast.makeText(Payments_Cash.this, "没有录入费用！", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		
		try{
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			// The delete filters on bill type only, so earlier rows of that type are removed for
			// every customer before the new ones are written.
			if(type==2){
				db.delete("tmp_possale", "billtype=?", new String[]{"46"});
			}else{
				db.delete("tmp_possale", "billtype=? ", new String[]{"4"});
			}
			
			
			for(int i=0;i<subjectInfos.size();i++){
				if (MyAdapter.getIsSelected().get(i)) {
					    HashMap<String, String> mList = subjectInfos.get(i);
					    
					    ContentValues cv = new ContentValues();
						// Each row copies the store, buyer, flow number and terminal from
						// application state, plus the customer and bill number from the Intent.
						cv.put("storehouseid", publicValues.getLocalStoreID());
						cv.put("buyer", publicValues.getBuyerID());
						cv.put("customerid", ctmIDString);
						cv.put("customername", ctmNameString);
						cv.put("flowno", publicValues.getFlowNo());
						cv.put("machineno", publicValues.getTerminalNo());
						cv.put("wareid", mList.get("ID").toString());
						cv.put("warecode", mList.get("CODE").toString());
						cv.put("warename", mList.get("NAME").toString());
						cv.put("totalsale", mList.get("PAYMONEY").toString());
						cv.put("chosebillno", chosebillno);
						if(type==2){
							cv.put("billtype", 46);
						}else{
							cv.put("billtype", 4);
						}
						
						// insert returns -1 on failure; the loop stops there, and the delete and
						// any rows already inserted in this call remain, since no transaction
						// wraps them.
						if(db.insert("tmp_possale", null, cv)<=0){
							DatabaseManager.getInstance().closeDatabase();
							Toast.makeText(Payments_Cash.this, "写入数据失败！", Toast.LENGTH_SHORT)
								 .show();
							
							return;
						}
				}
			}
			
			// Every exit path closes the database opened above.
			DatabaseManager.getInstance().closeDatabase();
			
			Intent intent = new Intent();
		    intent.putExtra("rtntype", "cash");
		    // Result code 0 with rtntype "cash" tells the caller which payment screen returned.
		    setResult(0, intent);// set result code and bundle data for response
		    finish();
			
		}catch (Exception e) {
			// Any exception from the delete or the inserts ends here with the database closed.
			DatabaseManager.getInstance().closeDatabase();
			Toast.makeText(Payments_Cash.this, "保存数据不成功！", Toast.LENGTH_SHORT)
				 .show();
			return;
		}
	}

	/** 获取费用科目明细 */
	private void getSubjectInfos() {
		// Shown here and cancelled by handler when message 0 arrives.
		pd = new ProgressDialog(this);
		pd.setTitle("获取科目明细");
		pd.setMessage("正在从服务器上获取数据，请稍候...");
		pd.show();

		ThreadPoolManager.getInstance().execute(new GetSubjectInfosThread());

	}
	
	
	class GetSubjectInfosThread implements Runnable{

		public void run() {
			Message msg = handler.obtainMessage();
			// Reads the factcode of the AccountingTitle row whose id is 43.
			String factcodeString = pubUtils.sltGetFieldAsString(Payments_Cash.this, "AccountingTitle", "factcode", "id=?", new String[]{"43"});
			// 转义单引号，避免拼接进SQL时出错
			String sqlString = "(SELECT ID,Name,Code,0 as PayMoney  FROM AccountingTitle WHERE substr(factcode,1,"+factcodeString.length()+")='"+factcodeString.replace("'", "''")+"' and id<>43)";
			// Results are ordered by code, and the map keys are the upper-case column names that
			// the click dialog, getView and saveData read.
			subjectInfos = pubUtils.sltGetTableInfos(Payments_Cash.this, sqlString, new String[]{"ID",
					"NAME","CODE","PAYMONEY" }, null, null, null, null, "code", null);
			msg.what = 0;
			// handler was created on the main thread, so handleMessage runs there and can touch
			// the views.
			handler.sendMessage(msg);
		}
	}

	private static class ViewHolder {
		private TextView subjectNameTextView, payMoneyTextView;
		private CheckBox isSelectedCheckBox;
	}

	public static class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * Static, so there is one map for all instances; each new adapter replaces it.
		 */
		private static HashMap<Integer, Boolean> isSelected;
		public static HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			MyAdapter.isSelected = isSelected;
		}

		private Context context;
		
		private ArrayList<HashMap<String, String>> mList;

		public MyAdapter(ArrayList<HashMap<String, String>> mList, Context context) {
			this.context = context;
			this.mList = mList;
			inflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer, Boolean>();
			initSelected();
		}

		private void initSelected() {
			// Every position gets false so later get(i) calls in saveData and getView never unbox
			// a null.
			int size = (mList != null && mList.size() > 0) ? mList.size() : 0;
			// 初始化数据
			if (size > 0) {
				for (int i = 0; i < mList.size(); i++) {
					getIsSelected().put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return (mList != null && mList.size() > 0) ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are reused; the holder is inflated once and stored as the view tag, which
			// the click dialog also reads.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_payment_subjects,
						null);
				holder.subjectNameTextView = (TextView) convertView
						.findViewById(R.id.tvSubjectName);
				holder.payMoneyTextView = (TextView) convertView
						.findViewById(R.id.tvPayMoney);
				holder.isSelectedCheckBox = (CheckBox) convertView
						.findViewById(R.id.cbChosed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> mapItem = mList.get(position);
			// 设置文字
			holder.subjectNameTextView.setText(TextUtils.isEmpty(mapItem
					.get("NAME")) ? "" : mapItem.get("NAME"));

		    // Reads back a total saved earlier for this customer, bill type and subject name. A
		    // nonzero total overrides PAYMONEY and ticks the row the first time the row is drawn, so
		    // reopening the screen restores earlier entries. This runs a query every time a row is drawn.
		    double wareMoney = pubUtils.sltGetFieldAsDouble(context, "tmp_possale", "totalsale", "billtype = ? and customerid = ? and warename = ?", new String[]{(type==2 ? "46" : "4")+"",ctmIDString, mapItem.get("NAME")});
		    // The marker lives in the data map, so it survives view recycling and is cleared only
		    // when the list is reloaded.
		    boolean savedApplied = mapItem.containsKey("SAVEDAPPLIED");
		    mapItem.put("SAVEDAPPLIED", "1");
		    if(wareMoney!=0 && !savedApplied){
		    	mapItem.put("PAYMONEY", "" + wareMoney);
		    	isSelected.put(position, true);
		    }
			// cMoney starts at the saved total and is replaced by the parsed PAYMONEY; if parsing
			// fails the saved total stays, and any value at or below 0 is shown blank.
			double cMoney = wareMoney;
			if (!TextUtils.isEmpty(mapItem.get("PAYMONEY").toString())) {
				try {
					cMoney = pubUtils.getdouble((mapItem.get("PAYMONEY")
							.toString()));
				} catch (Exception e) {
				}
			}
			holder.payMoneyTextView.setText(cMoney <= 0 ? "" : (mapItem
					.get("PAYMONEY").toString()));
			// The tick comes from isSelected rather than from the recycled view, so a reused row
			// never shows a stale state.
			holder.isSelectedCheckBox.setChecked(getIsSelected().get(position));

			return convertView;
		}
	}

	
	/**
	 * Appends "." at the end of the dialog's field and moves the cursor after it; does nothing
	 * before any dialog has been opened.
	 */
	private void setPoint() {
		if (costMoneyEditText != null) {
			try {
				costMoneyEditText.setText(costMoneyEditText.getText().append("."));
				costMoneyEditText.setSelection(costMoneyEditText.getText().length());
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the same star-to-decimal-point mapping at activity level, when no dialog has
		// taken the key.
		if (keyCode == KeyEvent.KEYCODE_STAR
				&& !publicValues.getSheBeiType().equals("手机")) {
			setPoint();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
