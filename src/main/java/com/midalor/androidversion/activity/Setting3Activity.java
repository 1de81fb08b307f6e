/*
 * Shows a settings menu whose rows are the entries of names. Each tapped position opens the
 * matching screen or action. A main-thread handler ties the flows together: 1000 exits the
 * application, 0 shows a spinner and starts reset, 2 and 3 report the reset result, 4 warns about
 * unsent data, and 404 asks for a re-login. reset empties every SQLite table on a pool thread and
 * then posts 3 or 2. Leaving the screen either returns RESULT_CANCELED or, after local parameters
 * were changed outside the login flow, forces a data sync through a non-cancelable dialog. After
 * the local parameter screen returns, the buyer type is compared with its earlier value to decide
 * whether to post 404.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.AboutUsActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.PhoneRegActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.base.BaseActivity;
import com.midalor.androidversion.keeplive.SettingUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.utils.downloadData;

public class Setting3Activity extends BaseActivity implements AdapterView.OnItemClickListener
{


	private ListView lv_setting;
	private Button back;
	/**
	 * The order must match the position cases 0 to 7 in onItemClick, because the adapter shows
	 * these strings by position and clicks are dispatched by that same position.
	 */
	private String[] names={"后台接口","本地参数","终端检测","自启管理","蓝牙打印","更改密码","初始化","关于我们"};
	private CrashApplication publicValues;
    /**
     * True when the intent carried the boolean extra "login". When true, the leave path never
     * forces a re-login or sync.
     */
    private boolean isFromLogin;
    /**
     * Captured just before LocalPara2Activity is opened with request code 11, then compared in
     * onActivityResult.
     */
    private String oldbuyerType;

	ProgressDialog progressDialog;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1000:
					MobileApplication.getInstance().exit();//关闭程序
					break;
				// Shows a non-cancelable spinner before reset starts. Message 2 or 3 from the
				// worker cancels it, so the dialog must exist before either of those arrives.
				case 0:
					progressDialog = new ProgressDialog(Setting3Activity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setTitle("初始化");
					progressDialog.setMessage("正在初始化...");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
					progressDialog.setCancelable(false);
					// 初始化表
					reset();
					break;
				case 2:
					toast0("初始化不成功");
					progressDialog.cancel();
					break;
				// After a successful wipe, dataSync is run with the flags true and false. The same
				// handler is passed so that sync can post back here.
				case 3:
					toast0("初始化成功");
					progressDialog.cancel();
					// 初始化数据同步
					downloadData.dataSync(Setting3Activity.this, publicValues,
							true, false, handler);
					break;
				// Only shows a toast; the progress dialog is left untouched.
				case 4:
					toast0("还有未上传数据，无法初始化");
					break;
				// The dialog cannot be dismissed; its only button starts dataSync with the flags
				// false and true, the same call backWithAlarm makes.
				case 404:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Setting3Activity.this);
					builder.setTitle("温馨提示!")
							.setMessage("操作员类型改变，需要重新登录!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											downloadData.dataSync(Setting3Activity.this,
													publicValues, false, true, handler);

										}
									}).setCancelable(false).create().show();
			}
		}
	};


	@Override
	public void requestWindowFeature() {
		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	public void TitleLayout() {
		getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
	}

	@Override
	public void getDataAndsetData() {
		// Relies on lv_setting having been found in initViews.
		lv_setting.setAdapter(new AdapterSetting());

	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_setting3;
	}

	@Override
	public void initLisener() {
		// Registers this screen with MobileApplication, whose exit() is called for message 1000.
		MobileApplication.getInstance().addActivity(this);//添加到活动的集合当中,方便管理
		lv_setting.setOnItemClickListener(this);
		((TextView) findViewById(R.id.header_text)).setText("设置");

		Button leftTv = (Button) findViewById(R.id.header_left_tv);
		Button rightTV = (Button) findViewById(R.id.header_right_tv);
		rightTV.setVisibility(View.INVISIBLE);
		leftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backWithAlarm();
			}
		});
	}

	@Override
	public void initViews() {
		publicValues = (CrashApplication)getApplication();
		// Clears the modified flag each time the screen opens; backWithAlarm reads it to decide
		// whether to force a re-login.
		publicValues.setIsModiLocalPara(false);
		isFromLogin =getIntent().getBooleanExtra("login",false);
		this.lv_setting = (ListView) findViewById(R.id.lv_setting);
		this.back = (Button) findViewById(R.id.header_right_tv);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:// 后台接口
			publicValues.setIsShow(true);
			Intent intent0 = new Intent(this,ServerParaActivity.class);
			// The type is 2 when the soft mode is 1 and 1 otherwise. ServerParaActivity hides its
			// overlay only for 1 or 8.
			intent0.putExtra("type", publicValues.getSoftMode()==1?2:1);
			startActivity(intent0);
			break;
		case 1:// 本地参数
			publicValues.setIsShow(true);
            oldbuyerType = publicValues.getBuyerType();
            Intent intent1 = new Intent(this,LocalPara2Activity.class);
			intent1.putExtra("type", publicValues.getSoftMode()==1?2:1);
			// Request code 11 is the only one onActivityResult acts on.
			startActivityForResult(intent1,11);
			break;
		case 2:// 终端检测
			// When the soft mode is 1, a toast is shown instead of opening the terminal check.
			if (publicValues.getSoftMode() == 1) {
				Toast.makeText(this, "【试用版】无需'终端检测'",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent(Setting3Activity.this,
						PhoneRegActivity.class);
				startActivity(intent2);
			}
			break;
		case 3:// 自启管理
			SettingUtils.enterWhiteListSetting(this);
			break;
		case 4:// 蓝牙打印
			startActivity(new Intent(this,BluetoothParaActivity.class));
			break;
		case 5:// 改变密码

			startActivity(new Intent(Setting3Activity.this,
					ChangePasswordActivity.class));

			break;
		case 6:// 初始化
			startActivity(new Intent(Setting3Activity.this,FactoryResetActivity.class));
			break;
		case 7:// 关于我们
			startActivity(new Intent(this,AboutUsActivity.class));
			break;

		}
	}

	/**
	 * getItem returns null and every id is 0, so the click handler depends only on the position.
	 */
	class AdapterSetting extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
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
			if (convertView == null) {
				// Reuses a recycled row when one is given and inflates a new one only when
				// convertView is null.
				convertView = View.inflate(context, R.layout.setting_item_view, null);
			}
			TextView tv=(TextView) convertView.findViewById(R.id.tv_item_setting_name);
			tv.setText(names[position]);
			return convertView;
		}
	}
	@Override
	public void onBackPressed() {
		backWithAlarm();
	}
	/**
	 * Outcomes: if the screen came from login, or no local parameter was changed, the screen
	 * finishes with RESULT_CANCELED. If a parameter was changed outside the login flow, a
	 * non-cancelable dialog clears the flag and starts dataSync, and the screen is not finished
	 * here.
	 */
	private void backWithAlarm() {
	 if (!isFromLogin){//不是从登录界面进入
		 if (publicValues.getIsModiLocalPara()){//修改过参数需要重新登录
				AlertDialog.Builder builder= new AlertDialog.Builder(this);
			 builder.setTitle("业务员更改后，需重新登录软件!")
				 .setCancelable(false)
				 .setPositiveButton("确定",
					 new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(
							 DialogInterface dialog, int which) {
							 // 本地参数修改情况
							 publicValues.setIsModiLocalPara(false);
							 downloadData.dataSync(Setting3Activity.this, publicValues,
								 false, true, handler);
						 }
					 });
			 builder.create().show();
		 }else {
			 setResult(Activity.RESULT_CANCELED,new Intent());
			 finish();
		 }
	 }else {
		 setResult(Activity.RESULT_CANCELED,new Intent());
		 finish();
	 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored. For example, a buyer type that goes from "A" to "B" posts 404,
		// but only when oldbuyerType was recorded and the screen was not opened from login.
		if (requestCode==11){
		 String newBuyerType = publicValues.getBuyerType();
		 if (oldbuyerType!=null&&!isFromLogin&&!oldbuyerType.equals(newBuyerType)){//不是从登录界面过来的，且修改过buyerType

			 // 操作员类型改变，提示重新登录
			 handler.sendEmptyMessage(404);
		 }
		}
	}

	/**
	 * Runs on a pool thread and reads every table name from sqlite_master in name order. It
	 * deletes all rows, except in bill_maxid and DownTables_MaxRowID, where the counter column is
	 * set to 1 and the rows are kept. If a statement throws, the loop stops, tables already
	 * processed stay cleared, and message 2 is posted instead of 3. The finally block always
	 * closes the cursor and releases the database through DatabaseManager.
	 */
	protected void reset(){
        // 要执行的操作
        Runnable runnable = new Runnable() {
              public void run() {
                  String tableName = "";
                  SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                  Cursor cursor = null;
                  try {
                      // 数据库中表名获取
                      String queryString = "select name from sqlite_master where type='table' order by name";
                      cursor = db.rawQuery(queryString, null);
                      // 遍历表名
                      while (cursor.moveToNext()) {
                          tableName = cursor.getString(0);
                          queryString = "delete from " + tableName;
                          // 如果表名是bill_maxid
                          if (tableName.equals("bill_maxid")) {
                              // 对maxid赋值
                              queryString = "update " + tableName
                                      + " set maxid=1";
                              // 表名是DownTables_MaxRowID
                          } else if (tableName
                                  .equals("DownTables_MaxRowID")) {
                              // 对Max_RowID赋值
                              queryString = "update " + tableName
                                      + " set Max_RowID=1";
                          }
                          // 执行清理语句
                          db.execSQL(queryString);
                      }
                      handler.sendEmptyMessage(3);
                  } catch (Exception e) {
                      e.printStackTrace();
                      handler.sendEmptyMessage(2);
                  } finally {
                      if (cursor != null) {
                          cursor.close();
                      }
                      DatabaseManager.getInstance().closeDatabase();
                  }
              }
        };
        ThreadPoolManager.getInstance().execute(runnable);
    }
}
