package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BNDemoMainActivity extends Activity {
	// 配置类
	private static final String APP_FOLDER_NAME = "com.midalor.androidversion";
	public static final String RESET_END_NODE = "resetEndNode";
	public static final String VOID_MODE = "voidMode";

	private String mSDCardPath = null;
	// 用于activity管理
	public static List<Activity> activityList = new LinkedList<Activity>();

	private boolean isSuc = false;
	private double startLatitude, startLongitude;
	private double endLatitude, endLongitude;
	private Timer timer = null;

	private DemoRoutePlanListener routePlanListener;

	@SuppressLint("HandlerLeak")
	private Handler ttsHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case 1: {
				showToastMsg("Handler : TTS play start");
				break;
			}
			case 2: {
				showToastMsg("Handler : TTS play end");

				break;
			}
			default:
				break;
			}
		}
	};

	private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

		@Override
		public void playEnd() {

		}

		@Override
		public void playStart() {
			ToastUtil.showShort(BNDemoMainActivity.this, "语音技术由科大讯飞提供");
		}

	};
	private LinearLayout progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityList.add(this);
		setContentView(R.layout.activity_bnmain);
		progress = (LinearLayout) findViewById(R.id.progress);
		// 获取开始地址
		Bundle bundle = this.getIntent().getExtras();
		startLatitude = bundle.getDouble("qdw");
		startLongitude = bundle.getDouble("qdz");
		// 获取结束地址
		endLatitude = bundle.getDouble("zdw");
		endLongitude = bundle.getDouble("zdz");
		// 打开log开关
		BNOuterLogUtil.setLogSwitcher(true);
		if (initDirs()) {
			initNavi();
		} else {
			this.finish();
			ToastUtil.showShort(this, "加载失败");
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isSuc) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(getApplicationContext(), "加载失败");
							finish();
						}
					});
				}
				timer.cancel();
			}
		}, 30 * 1000);
	}

	/**
	 * 初始化共享目录
	 * */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				if (!f.mkdir()) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public void showToastMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});

	}

	String authinfo = null;

	// 导航初始化
	private void initNavi() {
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				if (0 != status) {
					authinfo = "key校验失败, " + msg;
					BNDemoMainActivity.this.finish();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}

			public void initStart() {
			}

			public void initSuccess() {
				routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
				initSetting();
			}

			public void initFailed() {
				BNDemoMainActivity.this.finish();
				Toast.makeText(BNDemoMainActivity.this, "导航初始化失败", Toast.LENGTH_SHORT).show();
			}

		}, null, ttsHandler, null);
	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 开始算路
	 */
	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		BNRoutePlanNode sNode = new BNRoutePlanNode(startLongitude, startLatitude, "起点", null, coType);
		BNRoutePlanNode eNode = new BNRoutePlanNode(endLongitude, endLatitude, "终点", null, coType);

		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		routePlanListener = new DemoRoutePlanListener(sNode);
		BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, routePlanListener);
	}

	private void initSetting() {
		Bundle bundle = new Bundle();
		bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
		BNaviSettingManager.setNaviSdkParam(bundle);
		BNaviSettingManager.setDayNightMode(2);
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setPowerSaveMode(2);
		BNaviSettingManager.setRealRoadCondition(1);
	}

	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String SHOW_CUSTOM_ITEM = "showCustomItem";

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			for (Activity ac : activityList) {

				if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

					return;
				}
			}
			isSuc = true;
			Intent intent = new Intent(BNDemoMainActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			BNDemoMainActivity.this.finish();
		}

		@Override
		public void onRoutePlanFailed() {
			// 算路失败的处理
			Toast.makeText(BNDemoMainActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			BNDemoMainActivity.this.finish();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
		timer.cancel();
	}
}
