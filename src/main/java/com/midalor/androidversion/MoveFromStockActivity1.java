package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.midalor.androidversion.adapter.MoveFromStockAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.adapter.WareKindAdapter;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

//出库单
public class MoveFromStockActivity1 extends Activity {

	// 请求码
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int CHOSE_STNSTORE = 11;
	// 扫码界面requestCode
	private static final int SCANACTIVITY_CODE = 12;
	private static final int IMPORT_SALERTNWARES = 13;
	private static final int SAVEDATAS_CODE = 14;
	// 导入销售商品界面requestCode
	private static final int IMPORT_SALEWARES = 15;

	private static BluetoothSocket bluetoothSocket;
	public static MoveFromStockActivity1 moveActivity;
	private static OutputStream outputStream;

	private ArrayList<String> addWares;

	private TextView totalMoneyTextView, chosedWareTextView;
	private LinearLayout llChoseStore;
	private TextView tv_noware, tv_stnStoreName;
	private Button backButton, saveButton, btnEditWare;
	private EditText billMemoEditText;

	private SQLiteDatabase db;

	private CrashApplication publicValues;

	private String id, tableNameString, ctmNameString, ctmIDString;

	private String currKindNameString;

	// 提示网络是否已经连接
	private boolean netState = false;

	private BluetoothAdapter mBluetoothAdapter = null;

	private BluetoothDevice bluetoothDevice = null;

	private int getDataStyle, billType;

	// 调入、调出仓库ID
	private int inStorehouseID, outStorehouseID;

	// 临时单据表名
	private String tmp_m_TableName, tmp_d_TableName;

	private ProgressDialog pd, pd1;

	private JSONArray getGoodsJsonArray;

	private String btName, btAdr;

	private boolean isConnection = false, isUpdate = false, isUpdate1 = false;

	private boolean isClick = true, isClickSave = true;

	private ToggleButton tb;

	private TextView scanCodeTextView;

	private TextView bubbleTextView;

	private TextView titleTextView;

	private DrawerLayout dlHad;
	private ListView lvHad;
	private ListView lvKinds, lvWares;
	private TextView timeTextview, queryBuilderTextView, impTextView;

	private EditText srhWaresEditText;

	private WareKindAdapter wareAdapter;
	private Cursor wareCursor;

	private String tag = "MoveFromStockActivity";
	private int currPosition = 0;
	private int oldPosition = -1;
	private int oldPosition1 = -1;
	private String upDataRtnString = "";
	private ArrayList<WareInfos> wareInfos = null;
	private ArrayList<KindInfo> kindInfos = null;
	private ArrayList<WareInfos> wareInfos2 = null;
	private WareInfos hm = null;
	private String SCHOSEDWARES = "-99";
	private String SSCANCODE = "-98";
	private String SSRHWARES = "-97";
	private String KINDMARK = "kind";
	private String WAREMARK = "ware";
	private String currWareKindID = "0";
	private String rtnType = KINDMARK;
	private String currWareID = "0";
	private String currWareStockNum = "0";
	private String getWareInfosFromSrvString = "";
	private String mainWareStockNum = "0";
	private WareKindListAdapter wareKindListAdapter = null;
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	private boolean isShowKind = true;
	private String sScanResult = "";
	private String currMobilecode = "";
	private String productdate = "";
	private String smlStore = "0";
	private String inStoreName = "";
	private String outStoreName = "";
	private boolean code = false;
	private boolean splitMark = false;
	private boolean isSuccess = false;
	private boolean choseProductdate = false;

	// 当前单号
	private String currBillNoString = null;

	private LinearLayout llKind;
	private TextView tvRefresh, tvShowKind, tvTotalNum;

	private TextView srhWaresTextView, recCntTextView;

	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	// 单据关联的商品编号
	ArrayList<String> wareIds = new ArrayList<String>();

	// 获取单据明细
	private MoveFromStockAdapter madapter = null;
	private MoveFromStockAdapter1 madapter1 = null;
	// 点击重置的那个
	private int myPos = -1;
	private int refreshPosition = 0;
	// 用于判断上下滑动屏幕的横纵坐标
	private double x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	private int downNum = 0;

	// 有效期
	private int avalibledays = 0;

	// 是否是第一次进入本界面，
	private boolean isFstBar = false;

	/**
	 * Splits a comma list, trims each part and drops empty ones, so "1, ,2" gives ["1","2"] and ""
	 * gives an empty array.
	 */
	private static String[] splitIdList(String list) {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : list.split(",")) {
			String t = s.trim();
			if (t.length() > 0) {
				result.add(t);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Builds one "?" per bound value, comma-separated; 3 gives "?,?,?".
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; other codes are ignored and the dialog stays open.
			if (msg.what == 0) {
				pd.cancel();
				if ("OK".equals(upDataRtnString)) {
					String[] ids = null;
					// Move bills (types 5 and 6) collect their bill numbers first, because the
					// deletes below remove those rows.
					if (billType == 5 || billType == 6) {
						Cursor tbc = db.rawQuery(
								"select billno from tmp_waremove_m where mark = '0'", null);
						ids = new String[tbc.getCount()];
						int i = 0;
						while (tbc.moveToNext()) {
							ids[i] = tbc.getString(0);
							i++;
						}
					}
					// 删除临时表中的记录
					db.delete(tmp_m_TableName, "mark = '0'", null);
					db.delete(tmp_d_TableName, "mark = '0'", null);
					if (billType == 5 || billType == 6) {
						updateStock(ids, true);
					} else {
						Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT)
								.show();
						// When isUpdate is set the screen closes; otherwise isUpdate1 records that
						// the upload finished.
						if (isUpdate) {
							finish();
						} else {
							isUpdate1 = true;
						}
					}
				} else {
					// A reply other than "OK" is read as colon-separated fields: field 0 is the
					// status, field 2 a comma list of row ids, field 3 the bill total and field 4
					// the failed count. For example, "INSERR:x:3,5:4:2" keeps rows 3 and 5 and
					// shows 共4张单据，有2张失败!.
					String[] types = upDataRtnString.split("\\:");
					if ("INSERR".equals(types[0].toString())) {
						String type = "共" + types[3].toString() + "张单据，有"
								+ types[4].toString() + "张失败!";
						// Ids are bound through placeholders, so values from the reply never
						// become part of the SQL text.
						String[] keptIds = splitIdList(types[2].toString());
						String inClause = buildPlaceholders(keptIds.length);
						String[] ids = null;
						if (billType == 5 || billType == 6) {
							// Bill numbers are read before the deletes below, because those rows
							// are gone afterwards and updateStock needs them.
							Cursor tbc = db
									.rawQuery(
											"select billno from tmp_waremove_m where _id not in("
													+ inClause
													+ ") and mark = '0'", keptIds);
							ids = new String[tbc.getCount()];
							int i = 0;
							while (tbc.moveToNext()) {
								ids[i] = tbc.getString(0);
								i++;
							}
						}
						// Only rows whose ids are listed in the reply stay in the temporary
						// tables; every other row marked '0' is removed.
						db.delete(tmp_m_TableName, "_id not in ("
								+ inClause + ") and mark = '0'",
								keptIds);
						// The detail table links to the master through its id column, while the
						// master uses _id, so the same id list fits both tables.
						db.delete(tmp_d_TableName, "id not in ("
								+ inClause + ") and mark = '0'",
								keptIds);
						if (billType == 5 || billType == 6) {
							updateStock(ids, false);
						} else {
							Toast.makeText(getApplicationContext(), type,
									Toast.LENGTH_SHORT).show();

						}
					} else {
						// Any other status deletes nothing, so every temporary row stays.
						if (isUpdate) {
							finish();
						} else {
							isUpdate1 = true;
						}
					}
				}
			}
		}
	};

}
