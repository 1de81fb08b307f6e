/*
 * Shows a selectable tree of records and hands the picked one back to the caller as "id,name" in
 * the "storeinfo" extra with result code 0. The "chosetype" extra picks the table and title. The
 * data mode picks how rows are loaded: by HTTP SQL or from local SQLite. onCreate calls SrhStores,
 * which shows a progress dialog and runs SearchStoresThread on a pool thread. That thread fills
 * storeinfos and then sends message 0 to handler, which on the main thread builds the FileBean
 * list and the tree adapter and collects top-level ids. For choice 3, a header button loads the
 * child lines of those top-level ids into planList off the main thread and shows them in a popup
 * that also returns a result.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.adapter.PopForVlineAdapter;
import com.midalor.androidversion.entity.Node;
import com.midalor.androidversion.entity.Plan;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.PopupLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoseStoreActivity1 extends Activity{
	private CrashApplication publicValues;	
	private Button backButton;	
	private Button showpop;
	private TextView titleTextView;

	/**
	 * Values 1 to 6 choose the title in onCreate and the table queried in SearchStoresThread.
	 */
	private int choseType;
	private TreeListViewAdapter mAdapter;
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private ListView mTree;
	/**
	 * Rows keyed by the upper-case column names ID, CODE, NAME and PARENTID. The worker thread
	 * writes them and the handler reads them after message 0.
	 */
	private ArrayList<HashMap<String, String>> storeinfos=null;
	/**
	 * -1 marks a failed HTTP lookup of the root row, which makes the remote load leave storeinfos
	 * null.
	 */
	private int rootid=0;
	/**
	 * When 1, the handler drops the row whose NAME equals the local store name.
	 */
	private int type=0;
	private List<Plan> planList=new ArrayList<Plan>();
	private PopForVlineAdapter adapter;
	/**
	 * IDs of rows whose PARENTID is "0", filled by the handler and used by searchplan as the
	 * parents to query.
	 */
	private List<String> parentidlist=new ArrayList<String>();
	private PopupLayout popupLayout;
	/**
	 * Set just before the popup shows and cleared by its dismiss listener, so onDestroy only
	 * dismisses a visible popup.
	 */
	private boolean ishow=false;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		setContentView(R.layout.onlylistview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);				
				
		publicValues = (CrashApplication) getApplication();	
		Intent intent=this.getIntent();
		// Defaults to 1 when the extra is absent.
		choseType=intent.getIntExtra("chosetype",1);		//选择类型
        type=intent.getIntExtra("type",0);
		
		backButton= (Button) findViewById(R.id.header_left_tv);	
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		showpop=(Button)findViewById(R.id.header_right_tv);
		titleTextView=(TextView)findViewById(R.id.header_text);

		if (choseType==1)
			titleTextView.setText("选择库房");
		else if (choseType==2)
			titleTextView.setText("选择客户分类");
		else if (choseType==3){
			titleTextView.setText("选择所属线路");
			showpop.setVisibility(View.VISIBLE);
			showpop.setText("查看所有计划");
		}else if (choseType==4)
			titleTextView.setText("选择费用类型");
		else if (choseType==5)
			titleTextView.setText("选择价格体系");
		else if (choseType==6)
			titleTextView.setText("选择区域");

		mTree = (ListView) findViewById(R.id.id_tree);
		SrhStores();
		showpop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDatas is empty until the handler has loaded rows, so there are no parent ids to
				// search yet.
				if (mDatas.size()==0){
					Toast.makeText(ChoseStoreActivity1.this, "未找到线路信息", Toast.LENGTH_SHORT).show();
				}else {
					Observable.create(new ObservableOnSubscribe<Integer>() {
						@Override
						public void subscribe(ObservableEmitter<Integer> e) throws Exception {
							// The lock plus the size check load planList only once. A second click
							// that races the first waits, then finds the list filled and skips the
							// query.
							synchronized (planList) {
								if (0 == planList.size()) {
									searchplan();
								}
							}
							// Completion is emitted even when searchplan caught an error, so the
							// popup can open with an empty or partial list.
							e.onComplete();
						}
					}).observeOn(AndroidSchedulers.mainThread())
							.subscribeOn(Schedulers.newThread())
							.subscribe(new Observer<Integer>() {
								@Override
								public void onSubscribe(Disposable d) {

								}

								@Override
								public void onNext(Integer o) {

								}

								@Override
								public void onError(Throwable e) {

								}

								@Override
								public void onComplete() {
									setShowpop();
								}
							});
				}
			}
		});
	}

	/**
	 * Appends one Plan per child row of each top-level id, in parentidlist order, each group
	 * sorted by code. For example, ids ["5","9"] add the children of 5, then those of 9. Column
	 * index 0 is the name and index 1 is the id.
	 */
	private void searchplan(){
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		Cursor cur=null;
		try{
			if (parentidlist.size()!=0){
				for (int i=0;i<parentidlist.size();i++){
					// Closes the previous iteration's cursor before the variable is reused. The
					// last cursor is closed in finally.
					if (cur!=null)
						cur.close();
					cur = db.query("vehicleLine", new String[]{"name,id,code"}, "parentid=?",new String[]{parentidlist.get(i)}, null, null, "code",null);
					if (cur.getCount()>0){
						while (cur.moveToNext()){
							Plan plan=new Plan();
							plan.setName(cur.getString(0));
							plan.setId(cur.getString(1));
							planList.add(plan);
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cur!=null)
				cur.close();
			// Balances the openDatabase call at the top, on success and on failure.
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	private void setShowpop(){
		View contentview=View.inflate(this,R.layout.pop_activity_vline,null);
		RecyclerView recyclerView=(RecyclerView)contentview.findViewById(R.id.pop_vlineplan);
		adapter=new PopForVlineAdapter(this,planList);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter.setOnItemViewClickListener(new PopForVlineAdapter.OnItemViewClickListener() {
			@Override
			public void onitemviewclick(int position) {
				// Same "id,name" result format as a leaf click in the tree.
				String storeinfo = planList.get(position).getId() + "," + planList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("storeinfo", storeinfo);
				setResult(0, intent);
				ChoseStoreActivity1.this.finish();
			}
		});
		popupLayout = PopupLayout.init(ChoseStoreActivity1.this, contentview);
		popupLayout.setWidth(500,true);
		// Set before show so the flag is already true if the activity is destroyed while the popup
		// is up.
		ishow=true;
		popupLayout.show(PopupLayout.POSITION_CENTER);
		popupLayout.setDismissListener(new PopupLayout.DismissListener() {
			@Override
			public void onDismiss() {
				ishow=false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (ishow){
			popupLayout.dismiss();
		}
		super.onDestroy();
	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The worker thread only ever sends what 0, once its load has finished.
			if (msg.what==0){
				// Closes the dialog opened by SrhStores whether or not any rows came back.
				pd.cancel();
				// Clears first so rebuilding never appends to earlier rows.
				mDatas.clear();
				// storeinfos is null after a failed root lookup, and is null or empty when nothing
				// loaded. In that case no adapter is set and the list stays blank.
				if ((storeinfos!=null) && (storeinfos.size()>0)) {
					int n = storeinfos.size();
					for (int i = 0; i < n; i++) {
						HashMap<String, String> hm = storeinfos.get(i);
						if (type==1) {
							if (hm.get("NAME").equals(publicValues.getLocalStoreName()))
								continue;
						}
						// A row such as ID "12" with PARENTID "0" adds "12" to parentidlist. A row
						// skipped above by name is never added.
						if (hm.get("PARENTID") != null) {
							if (hm.get("PARENTID").equals("0"))
								parentidlist.add(hm.get("ID"));
						}
						// IDs and parent ids arrive as strings and are converted with
						// pubUtils.getInt before building the tree node.
						mDatas.add(new FileBean(pubUtils.getInt(hm.get("ID")),
								pubUtils.getInt(hm.get("PARENTID")),
								hm.get("NAME")));
					}
					try {
						mAdapter = new SimpleTreeAdapter<FileBean>(mTree, ChoseStoreActivity1.this, mDatas, 10);
						mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
							@Override
							public void onClick(Node node, int position) {
								// Only leaf nodes return a result; clicks on non-leaf nodes finish
								// nothing here.
								if (node.isLeaf()) {
									String storeinfo = node.getId() + "," + node.getName();
									Intent intent = new Intent();
									intent.putExtra("storeinfo", storeinfo);
									setResult(0, intent);
									ChoseStoreActivity1.this.finish();
								}
							}
						});
						mTree.setAdapter(mAdapter);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	private void SrhStores(){	
		// Created before the worker starts, so the handler always has a dialog to cancel.
		pd=new ProgressDialog(this);
		pd.setTitle("获取信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new SearchStoresThread());
	}
	class SearchStoresThread implements Runnable{
		@Override
		public void run() {
			// The message is taken up front and sent at the end of every branch, so the handler
			// always runs once.
			Message message = handler.obtainMessage();
			String strSql="";
			// In HTTP mode each choice first fetches the id of the row coded 'X', then selects the
			// remaining rows, skipping UseState '02' and empty names. In local mode rootid is 43
			// and strSql holds only a table name plus WHERE text.
			if (choseType==1){	//选择库房
				if (publicValues.getGetDataMode()==0){
					//Http查询
					strSql="SELECT nvl(to_char(id),'0') FROM storehouseinfo WHERE code='X'";
					String rst = httpConn.getHttpString("getFieldAsString", strSql, publicValues.getSrvUrl());												
					// Connection or result errors give -1, and an empty reply counts as 0.
					if (rst.equals("ERR_CONN")|| rst.equals("ERR_GETRST"))
						rootid=-1;						
					else	
						rootid=pubUtils.getInt(TextUtils.isEmpty(rst)?"0":rst);												
					strSql="SELECT ID,CODE,NAME,PARENTID FROM StorehouseInfo WHERE Code<>'X' and UseState<>'02' and length(name)>0  order by code";
				}else if (publicValues.getGetDataMode()==1){			
					//sqlite直接查询
					rootid=43;
					// Not a full statement: it is passed as the table argument to sltGetTableInfos
					// further down.
					strSql="StorehouseInfo  where  length(name)>0";
				}
					
			}else if (choseType==2){	//选择客户分类
				if (publicValues.getGetDataMode()==0){
					//Http查询
					strSql="SELECT nvl(to_char(id),'0') FROM customerKind WHERE code='X'";
					String rst = httpConn.getHttpString("getFieldAsString", strSql, publicValues.getSrvUrl());												
					if (rst.equals("ERR_CONN")|| rst.equals("ERR_GETRST"))
						rootid=-1;						
					else	
						rootid=pubUtils.getInt(TextUtils.isEmpty(rst)?"0":rst);	
					strSql="SELECT ID,CODE,NAME,PARENTID FROM CustomerKind WHERE Code<>'X' and UseState<>'02' and length(name)>0  order by code";					
				}else if (publicValues.getGetDataMode()==1){
					//sqlite直接查询
					rootid=43;
					strSql="customerkind where  length(name)>0 ";
				}
			}else if (choseType==5){
				if (publicValues.getGetDataMode()==0){
					//Http查询
					strSql="SELECT nvl(to_char(id),'0') FROM PriceSystem WHERE code='X'";
					String rst = httpConn.getHttpString("getFieldAsString", strSql, publicValues.getSrvUrl());												
					if (rst.equals("ERR_CONN")|| rst.equals("ERR_GETRST"))
						rootid=-1;						
					else	
						rootid=pubUtils.getInt(TextUtils.isEmpty(rst)?"0":rst);	
					strSql="SELECT ID,CODE,NAME,PARENTID FROM PriceSystem WHERE Code<>'X' and UseState<>'02' and length(name)>0  order by code";
				}else if (publicValues.getGetDataMode()==1){
					//sqlite直接查询
					rootid=43;
					strSql="PriceSystem where  length(name)>0";
				}
			}else if (choseType==3){	//选择所属线路
				if (publicValues.getGetDataMode()==0){
					//Http查询
					strSql="SELECT nvl(to_char(id),'0') FROM vehicleLine WHERE code='X'";
					String rst = httpConn.getHttpString("getFieldAsString", strSql, publicValues.getSrvUrl());												
					if (rst.equals("ERR_CONN")|| rst.equals("ERR_GETRST"))
						rootid=-1;						
					else	
						rootid=pubUtils.getInt(TextUtils.isEmpty(rst)?"0":rst);	
					strSql="SELECT ID,CODE,NAME,PARENTID FROM VehicleLine WHERE Code<>'X' and UseState<>'02' and length(name)>0  order by code";
				}else if (publicValues.getGetDataMode()==1){
					//sqlite直接查询
					rootid=43;
					// An empty list means every named line with flag 0. Otherwise a value like
					// "3,7" keeps the lines whose parentid or id is 3 or 7.
					if (TextUtils.isEmpty(publicValues.getVehicleLines())){
						strSql="VehicleLine where  length(name)>0  and flag=0";
					}else
						strSql="vehicleline where (parentid in("+publicValues.getVehicleLines()+
							") or id in("+publicValues.getVehicleLines()+")) and flag=0";

				}
			}else if (choseType==6){	//选择区域
				if (publicValues.getGetDataMode()==0){
					//Http查询
					strSql="SELECT nvl(to_char(id),'0') FROM areainfo WHERE code='X'";
					String rst = httpConn.getHttpString("getFieldAsString", strSql, publicValues.getSrvUrl());												
					if (rst.equals("ERR_CONN")|| rst.equals("ERR_GETRST"))
						rootid=-1;						
					else	
						rootid=pubUtils.getInt(TextUtils.isEmpty(rst)?"0":rst);	
					strSql="SELECT ID,CODE,NAME,PARENTID FROM areainfo WHERE Code<>'X' and UseState<>'02' and length(name)>0  order by code";
				}else if (publicValues.getGetDataMode()==1){
					//sqlite直接查询
					rootid=43;
					strSql="areainfo where  length(name)>0";
				}
			}else if (choseType==4){	//选择费用类型
				if (publicValues.getGetDataMode() == 0) {
					//Http查询
					strSql = "SELECT factcode FROM accountingtitle WHERE id=43";
					String suibiancode = httpConn.getHttpString("getFieldAsString", strSql, publicValues.getSrvUrl());
					rootid = 43;
					// Doubling single quotes keeps a quote inside the code from ending the SQL
					// string literal.
					strSql = "SELECT ID,CODE,NAME,PARENTID FROM AccountingTitle WHERE Substr(FactCode,1," + suibiancode.length() + ")='" + suibiancode.replace("'", "''") + "' and UseState<>'02'  and length(name)>0 and id<>43 order by code";
				} else if (publicValues.getGetDataMode() == 1) {
					//sqlite直接查询
					String suibiancode = pubUtils.sltGetFieldAsString(ChoseStoreActivity1.this, "accountingtitle", "factcode", "id=?", new String[]{"43"});
					rootid = 43;
					strSql = "SELECT ID,CODE,NAME,PARENTID FROM AccountingTitle WHERE Substr(FactCode,1," + suibiancode.length() + ")='" + suibiancode + "' and UseState<>'02'  and length(name)>0 and id<>43 order by code";
				}
			}
						
			// For choice 4 in local mode, loading goes through this parameterized call, which
			// passes the prefix and 43 as arguments rather than using strSql.
			if (choseType==4 && publicValues.getGetDataMode()==1){	//本地查询
				String suibiancode = pubUtils.sltGetFieldAsString(ChoseStoreActivity1.this, "AccountingTitle", "factcode", "id=?", new String[]{"43"});
				rootid=43;
				storeinfos  = pubUtils.sltGetTableInfos(ChoseStoreActivity1.this, "AccountingTitle",
						new String[]{"ID,CODE,NAME,PARENTID"}, "substr(factcode,1," + suibiancode.length() + ")=? and id<>?",
						new String[]{suibiancode, "43"}, null, null, "code", null);
			}else{
				// The other local choices pass strSql as the table argument, so its WHERE text is
				// appended to the generated query.
				if((choseType==2|| choseType==5||choseType==1||choseType==6||choseType==3) && publicValues.getGetDataMode()==1) {
					//本地查询
					rootid=43;
					storeinfos  = pubUtils.sltGetTableInfos(ChoseStoreActivity1.this, strSql,
							new String[]{"ID,CODE,NAME,PARENTID"}, null,
							null, null, null, "code", null);
				}else				
					//远程查询
					if (rootid==-1)
						storeinfos =null;
					else
						storeinfos=httpConn.getTableInfos("getTableContexts",strSql,"ID,CODE,NAME,PARENTID",publicValues.getSrvUrl());	
					
			}
			message.what=0;
			handler.sendMessage(message);
		}
	}
}
