package com.midalor.androidversion;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.midalor.androidversion.activity.Setting3Activity;
import com.midalor.androidversion.fragment.FirstFragment;
import com.midalor.androidversion.fragment.FourthFragment;
import com.midalor.androidversion.fragment.SecondFragment;
import com.midalor.androidversion.fragment.ThirdFragment;
import com.midalor.androidversion.service.DaemonService;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主菜单：F1~F4 四页菜单（FirstFragment~FourthFragment），顶部显示当前客户（进店后）及其欠款、业务员线路。
 * 各页用 getActivity().startActivityForResult 打开的界面，结果都回到这里的 onActivityResult。
 */
public class MainMenuActivity extends FragmentActivity implements View.OnClickListener {
	private static final int ENTERSHOP_ALLMODE_REQUESTCODE = 1;
	private static final int ENTERSHOP_SCANCODE_REQUESTCODE = 2;
	private static final int SIGNOUT_REQUESTCODE = 3;
	private static final int CUSTOMER_REQUESTCODE = 39;
	private static final int LEAVESHOPWITHPIC = 100;
	private static final int SETPARA_REQUESTCODE = 1011;

	/** 进店前点的菜单（myPosition）对应的菜单文字，进店后自动再点一次 */
	private static final Map<Integer, List<String>> PENDING_ITEMS = new HashMap<Integer, List<String>>();

	static {
		PENDING_ITEMS.put(55, Arrays.asList("借入借还", "借货", "借换货"));
		PENDING_ITEMS.put(111, Arrays.asList("综合销售"));
		PENDING_ITEMS.put(222, Arrays.asList("配送订单"));
		PENDING_ITEMS.put(444, Arrays.asList("巡店拍照"));
		PENDING_ITEMS.put(555, Arrays.asList("客户定位"));
		PENDING_ITEMS.put(777, Arrays.asList("预收货款"));
		PENDING_ITEMS.put(892, Arrays.asList("客户库存"));
		PENDING_ITEMS.put(895, Arrays.asList("销售退货"));
		PENDING_ITEMS.put(899, Arrays.asList("历史费用"));
	}

	// 当前客户，未进店时 ctmIDString 为 null
	public String ctmIDString = null;
	public String ctmNameString = null;
	/** "客户id,客户名称"，传给各单据界面的 ctminfo */
	public String parentTranDataString = null;
	public String ctmMobileCode = "";
	public double ctmAdvcharge = 0;
	public double ctmCredit = 0;
	public double ctmAcntsDouble = 0;
	public double ctmLatitude = 0;
	public double ctmLongtude = 0;
	/** 客户有预收款记录 */
	public boolean haveSdv = false;
	/** 进店前点的菜单功能，进店后打开 */
	public int myPosition = 0;
	/** 当前客户欠款（只有金额） */
	public TextView ctmDebtTextView;

	private TextView ctmNameTextView;
	private TextView lineTextView;
	private Button[] tabButtons;
	private Fragment currFragment;
	private CrashApplication publicValues;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_menu);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();

		ctmNameTextView = (TextView) findViewById(R.id.tvMenuCtmName);
		ctmDebtTextView = (TextView) findViewById(R.id.tvMenuCtmDebt);
		lineTextView = (TextView) findViewById(R.id.tvMenuLine);
		tabButtons = new Button[]{(Button) findViewById(R.id.btnMenuF1), (Button) findViewById(R.id.btnMenuF2),
				(Button) findViewById(R.id.btnMenuF3), (Button) findViewById(R.id.btnMenuF4)};
		for (Button b : tabButtons) {
			b.setOnClickListener(this);
		}

		if (savedInstanceState != null) {
			String ctminfo = savedInstanceState.getString("ctminfo");
			if (ctminfo != null) {
				String[] s = ctminfo.split("\\,");
				ctmIDString = s[0];
				ctmNameString = s.length > 1 ? s[1] : "";
			}
			myPosition = savedInstanceState.getInt("myposition", 0);
		}
		initLine();
		showTab(0);
		// 后台定位（业务员轨迹）
		startService(new Intent(this, DaemonService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开单、预收等界面回来后重读客户的欠款、预收款（各菜单把它们带给单据界面）
		updateCtmInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ctminfo", parentTranDataString);
		outState.putInt("myposition", myPosition);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabButtons.length; i++) {
			if (tabButtons[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		switch (index) {
			case 0:
				currFragment = FirstFragment.newInstance();
				break;
			case 1:
				currFragment = SecondFragment.newInstance();
				break;
			case 2:
				currFragment = ThirdFragment.newInstance();
				break;
			default:
				currFragment = FourthFragment.newInstance();
				break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, currFragment).commitAllowingStateLoss();
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setBackgroundColor(i == index ? Color.rgb(21, 101, 192) : Color.rgb(224, 224, 224));
			tabButtons[i].setTextColor(i == index ? Color.WHITE : Color.rgb(51, 51, 51));
		}
	}

	/**
	 * 显示业务员的拜访线路（posusers.visitplanid 对应的线路名称）
	 */
	public void initLine() {
		String line = pubUtils.sltGetFieldAsString(this, "VehicleLine", "name",
				"id=(select visitplanid from posusers where userid = ?)",
				new String[]{String.valueOf(publicValues.getBuyerID())});
		lineTextView.setText("线路：" + (TextUtils.isEmpty(line) ? "无" : line));
	}

	/**
	 * 从本地库重读当前客户的资料（坐标、手机码、信用额度、欠款、预收款）并显示；未进店时清空。
	 */
	public void updateCtmInfo() {
		ctmAdvcharge = 0;
		ctmCredit = 0;
		ctmAcntsDouble = 0;
		ctmLatitude = 0;
		ctmLongtude = 0;
		haveSdv = false;
		ctmMobileCode = "";
		if (ctmIDString == null) {
			parentTranDataString = null;
			ctmNameTextView.setText("未进店");
			ctmDebtTextView.setText("");
			return;
		}
		parentTranDataString = ctmIDString + "," + ctmNameString;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		try {
			String[] args = new String[]{ctmIDString};
			c = db.rawQuery("select mobilecode,latitude,longitude,lineofcredit from vdr_ctm_info where id = ?", args);
			if (c.moveToFirst()) {
				ctmMobileCode = c.isNull(0) ? "" : c.getString(0);
				ctmLatitude = pubUtils.getdouble(c.getString(1));
				ctmLongtude = pubUtils.getdouble(c.getString(2));
				ctmCredit = c.getDouble(3);
			}
			c.close();
			// 客户未还账款
			c = db.rawQuery("select sum(billmoney-paidmoney-deductmoney) from customer_allbill"
					+ " where UseState='01' and LendMark='01' and customerid = ?", args);
			if (c.moveToFirst()) {
				ctmAcntsDouble = c.getDouble(0);
			}
			c.close();
			// 预收款余额
			c = db.rawQuery("select sum(advcharge) from ctm_prepayment_remainder where wareid = 0 and customerid = ?", args);
			if (c.moveToFirst() && !c.isNull(0)) {
				haveSdv = true;
				ctmAdvcharge = c.getDouble(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		ctmNameTextView.setText("客户：" + ctmNameString);
		ctmDebtTextView.setText(String.valueOf(pubUtils.round(ctmAcntsDouble, 2)));
	}

	/** 设为当前客户（进店） */
	private void setCurrCustomer(String id, String name) {
		ctmIDString = id;
		ctmNameString = name == null ? "" : name;
		updateCtmInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ENTERSHOP_ALLMODE_REQUESTCODE:
			case ENTERSHOP_SCANCODE_REQUESTCODE:
				// 进店：客户列表返回 "id,名称"；扫码进店返回扫到的客户编码
				if (resultCode != RESULT_OK || data == null) {
					return;
				}
				String ctminfo = data.getStringExtra("ctminfo");
				if (ctminfo != null) {
					String[] s = ctminfo.split("\\,");
					setCurrCustomer(s[0], s.length > 1 ? s[1] : "");
				} else if (!TextUtils.isEmpty(data.getStringExtra("result"))) {
					if (!scanEnterShop(data.getStringExtra("result"))) {
						return;
					}
				} else {
					ToastUtil.showShort(this, "扫描失败，请重试");
					return;
				}
				openPendingItem();
				break;
			case CUSTOMER_REQUESTCODE:
				// 新增客户或从配送订单选的客户成为当前客户（两者都以结果码0返回）
				if (data != null && data.getExtras() != null && data.getExtras().get("ctmid") != null) {
					String id = String.valueOf(data.getExtras().get("ctmid"));
					if (pubUtils.getInt(id) > 0) {
						setCurrCustomer(id, data.getStringExtra("ctmname"));
					}
				}
				break;
			case SIGNOUT_REQUESTCODE:
				// 签退后结束工作，关闭程序
				if (resultCode == RESULT_OK) {
					MobileApplication.getInstance().exit();
				}
				break;
			case LEAVESHOPWITHPIC:
				// 离店拍照完成后离店
				if (resultCode == RESULT_OK) {
					upBuyerVisitToServer();
				}
				break;
			case SETPARA_REQUESTCODE:
				// 管理密码正确后打开设置
				if (data != null && "OK".equals(data.getStringExtra("result"))) {
					startActivity(new Intent(this, Setting3Activity.class));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 扫码进店：按客户编码找本地客户，记下拜访并设为当前客户
	 */
	private boolean scanEnterShop(String code) {
		HashMap<String, String> ctm = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select id,name,mobilecode from vdr_ctm_info where id>=10 and isvdr_ctm='1' and code = ?",
					new String[]{code.trim()});
			if (c.moveToFirst()) {
				ctm = new HashMap<String, String>();
				ctm.put("id", c.getString(0));
				ctm.put("name", c.getString(1));
				ctm.put("mobilecode", c.isNull(2) ? "" : c.getString(2));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		if (ctm == null) {
			ToastUtil.showShort(this, "没有编码为" + code + "的客户");
			return false;
		}
		logBuyerVisit(pubUtils.getInt(ctm.get("id")), ctm.get("mobilecode"));
		setCurrCustomer(ctm.get("id"), ctm.get("name"));
		return true;
	}

	/** 记一条拜访（本地拜访表和待传表），并试着上传 */
	private void logBuyerVisit(final int customerId, final String mobileCode) {
		final float latitude = publicValues.getLatiTude();
		final float longitude = publicValues.getLongiTude();
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				try {
					int buyerVisitID = pubUtils.sltGetFieldAsInteger(getApplicationContext(), "buyer_visit_log",
							"ifnull(Max(id),0)", null, null) + 1;
					ContentValues cv = new ContentValues();
					cv.put("id", buyerVisitID);
					cv.put("logdate", pubUtils.getCurrTime("yyyy-MM-dd"));
					cv.put("operatorid", publicValues.getOperatorID());
					cv.put("buyerid", publicValues.getBuyerID());
					cv.put("storehouseid", publicValues.getLocalStoreID());
					cv.put("machineno", publicValues.getTerminalNo());
					cv.put("customerid", customerId);
					cv.put("arrivetime", pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss"));
					cv.put("arrive_latitude", latitude == 0 ? "" : String.valueOf(latitude));
					cv.put("arrive_longitude", longitude == 0 ? "" : String.valueOf(longitude));
					cv.put("arrive_address", "");
					cv.put("arrive_locatime", "");
					cv.put("mobilecode", mobileCode);
					db.insert("buyer_visit_log", null, cv);
					db.insert("tmp_buyer_visit_log", null, cv);
					db.execSQL("update vdr_ctm_info set lastvisitdate = datetime('now','localtime') where id = ?",
							new Object[]{customerId});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
				sendBuyerVisits();
			}
		});
	}

	/**
	 * 离店：把待传的拜访记录（tmp_buyer_visit_log）传到服务器（json2BuyerVisit），成功后清空待传表；
	 * 当前客户清空。无网络时记录留待以后上传。
	 */
	public void upBuyerVisitToServer() {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				sendBuyerVisits();
			}
		});
		ctmIDString = null;
		ctmNameString = null;
		myPosition = 0;
		updateCtmInfo();
		ToastUtil.showShort(this, "已离店");
	}

	private void sendBuyerVisits() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			// 先传新增客户，拜访记录才对得上服务器的客户
			if (pubUtils.isHaveVdrInfo(this, publicValues, db).equals("OK")) {
				JSONArray infoarray = pubUtils.getVisitInfosArray(this);
				if (infoarray != null && infoarray.length() > 0 && NetworkUtils.isConnected()
						&& NetworkUtils.isAvailableByPingUpload()) {
					String s = httpConn.upBuyerVisitToServer(infoarray.toString(), publicValues.getSrvUrl());
					if ("OK".equals(s)) {
						db.delete("tmp_buyer_visit_log", null, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * 进店后再点一次进店前点的菜单（在当前页中按菜单文字找）
	 */
	private void openPendingItem() {
		final List<String> labels = PENDING_ITEMS.get(myPosition);
		myPosition = 0;
		if (labels == null || currFragment == null || currFragment.getView() == null) {
			return;
		}
		final GridView grid = (GridView) currFragment.getView().findViewById(R.id.gridview);
		if (grid == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Adapter adapter = grid.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof Map && labels.contains(String.valueOf(((Map<?, ?>) item).get("ItemText")))) {
						grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, adapter.getItemId(i));
						return;
					}
				}
			}
		});
	}
}
