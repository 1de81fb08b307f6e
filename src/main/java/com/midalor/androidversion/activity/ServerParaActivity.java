package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.base.BaseActivity;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.utils.ThreadPoolManager;

public class ServerParaActivity extends BaseActivity {
	private EditText srvIPEditText;
	private EditText portEditText;
	private EditText pathEditText;
	private EditText fileEditText;
	private CrashApplication publicValues;
	private ProgressDialog pd;
	/**
	 * oldUrl is built in initViews from the application values as they were on entry. newUrl is
	 * rebuilt from the same getters when the screen is left.
	 */
	private String oldUrl;
	private String newUrl;
	/**
	 * The handler is created with the activity, so its messages run on the UI thread, where the
	 * dialog can be cancelled and the fields read for saving.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent by ConnThread when the server echoed the check code. Saving happens only in
				// this case.
				case 0:
					pd.cancel();
					toast0("测试成功");
					// 保存数据
					saveData();
					break;
				case 1:
					pd.cancel();
					toast0("连接服务器失败");
					break;
			}
		}
	};

	/**
	 * Runs on a pool thread and reports back only through handler messages.
	 */
	class ConnThread implements Runnable {

		@Override
		public void run() {
			// 读取输入的服务器参数
			String srvIP = srvIPEditText.getText().toString().trim();
			String portNum = portEditText.getText().toString().trim();
			String servPath = pathEditText.getText().toString().trim();
			String srvName = fileEditText.getText().toString().trim();

			// 拼接服务器URL
			String tempString = "http://" + srvIP + ":"
					+ portNum + "/"
					+ servPath + "/"
					+ srvName;

			// 待测试的服务器地址
			String testUrl = tempString;

			// 检测服务端是否存在
			String queryString = "SELECT code FROM NormalparaSetup where code='021'";
			Message message = handler.obtainMessage();
			tempString = httpConn.getHttpString("getFieldAsString", queryString,
					testUrl);
			// 数据中也存在校验数据
			if (tempString.equals("021")) {
				// 给主线程发送数据更新命令
				message.what = 0;
				handler.sendMessage(message);
			} else {
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void getDataAndsetData() {

	}

	@Override
	public int getLayoutID() {
		return R.layout.frameserverpara;
	}

	@Override
	public void initLisener() {

	}

	@Override
	public void TitleLayout() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);

	}

	@Override
	public void requestWindowFeature() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

	}

	@Override
	public void initViews() {
		// The caller must put an int "type" in the extras. Setting3Activity passes 1 normally and
		// 2 when the soft mode is 1, so only the first case hides the view_Fg overlay.
		int type = getIntent().getExtras().getInt("type");
		// 类型为1或8时隐藏遮挡视图
		if (type == 1 || type == 8) {
			findViewById(R.id.view_Fg).setVisibility(View.INVISIBLE);
		}
		((TextView) findViewById(R.id.header_text)).setText("后台接口");

		Button back = (Button) findViewById(R.id.header_left_tv);
		Button forward = (Button) findViewById(R.id.header_right_tv);
		forward.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The header back button repeats the onBackPressed comparison. Because
				// publicValues changes only in saveData, the flag becomes true only after a
				// successful test that changed the address.
				newUrl = "http://" + publicValues.getServIP() + ":"
						+ publicValues.getPortNum() + "/"
						+ publicValues.getServPath() + "/"
						+ publicValues.getSrvName();
				if (!ServerParaActivity.this.oldUrl.equals((newUrl))) {
					publicValues.setIsUrlChange(true);
				} else {
					publicValues.setIsUrlChange(false);
				}
				finish();
			}
		});
		// Must be assigned before oldUrl is built below. The back listener above reads it only
		// when clicked, by which time it is set.
		publicValues = (CrashApplication) getApplication();
		oldUrl = "http://" + publicValues.getServIP() + ":"
				+ publicValues.getPortNum() + "/" + publicValues.getServPath()
				+ "/" + publicValues.getSrvName();

		Button btTest = (Button) findViewById(R.id.btnTest);
		srvIPEditText = (EditText) findViewById(R.id.etSrvIP);
		portEditText = (EditText) findViewById(R.id.etPort);
		pathEditText = (EditText) findViewById(R.id.etPath);
		fileEditText = (EditText) findViewById(R.id.etFile);
		// 测试服务器按钮监听
		btTest.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 显示加载框
				pd = new ProgressDialog(ServerParaActivity.this);
				pd.setTitle("连接");
				pd.setMessage("正在连接服务器,请稍后...");
				pd.show();
				// 连接服务器进行测试
				ThreadPoolManager.getInstance().execute(new ConnThread());
			}
		});
		// 读取数据
		loadData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Rebuilt from the application values, not from the edit fields, so text typed but never
		// tested does not count as a change.
		newUrl = "http://" + publicValues.getServIP() + ":"
				+ publicValues.getPortNum() + "/" + publicValues.getServPath()
				+ "/" + publicValues.getSrvName();
		if (!oldUrl.equals((newUrl))) {
			publicValues.setIsUrlChange(true);
		} else {
			publicValues.setIsUrlChange(false);
		}
		finish();
	}

	// 读数据
	private void loadData() {
		// 建立共享变量
		SharedPreferences pref = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Each default is used when its key has never been saved.
		srvIPEditText.setText(pref.getString("websrvip", "webservice.example"));
		portEditText.setText(pref.getString("websrvport", "80"));
		pathEditText.setText(pref.getString("websrvpath", "wsatest2"));
		fileEditText.setText(pref.getString("websrvfile", "service1.asmx"));
	}

	// 写数据
	private void saveData() {
		// 建立共享变量
		SharedPreferences.Editor editor = getSharedPreferences("config",
				Context.MODE_PRIVATE).edit();
		// 保存数据
		editor.putString("websrvip", srvIPEditText.getText().toString().trim());
		editor.putString("websrvport", portEditText
				.getText().toString().trim());
		editor.putString("websrvpath", pathEditText.getText()
				.toString().trim());
		editor.putString("websrvfile", fileEditText.getText().toString()
				.trim());

		// apply writes to disk in the background, while the application fields below are updated
		// at once.
		editor.apply();
		// 保存数据到共享变量
		publicValues.setServIP(srvIPEditText.getText().toString().trim());
		publicValues.setPortNum(portEditText.getText().toString().trim());
		publicValues.setServPath(pathEditText.getText().toString().trim());
		publicValues.setSrvName(fileEditText.getText().toString().trim());

		// 拼接服务器URL
		String tempString = "http://" + publicValues.getServIP() + ":"
				+ publicValues.getPortNum() + "/" + publicValues.getServPath()
				+ "/" + publicValues.getSrvName();
		// 设定服务器变量
		publicValues.setSrvUrl(tempString);
	}
}
