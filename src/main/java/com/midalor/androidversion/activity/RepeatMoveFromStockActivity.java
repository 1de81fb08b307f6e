package com.midalor.androidversion.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RepeatMoveFromStockActivity extends Activity {
	private static final int CHOSE_STNSTORE = 11;
	private static final int IMPORT_SALERTNWARES = 13;
	private static final int IMPORT_SALEWARES = 15;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int SAVEDATAS_CODE = 14;
	private static final int SCANACTIVITY_CODE = 12;
	private static BluetoothSocket bluetoothSocket;
	public static RepeatMoveFromStockActivity moveActivity;
	private static OutputStream outputStream;
	private Button backButton;
	private EditText billMemoEditText;
	private int billType;
	private String btAdr;
	private String btName;
	private TextView bubbleTextView;
	private TextView chosedWareTextView;
	private String ctmIDString;
	private String ctmNameString;
	private String currKindNameString;
	private SQLiteDatabase db;
	private DrawerLayout dlHad;
	private int getDataStyle;
	private JSONArray getGoodsJsonArray;
	private String id;
	private TextView impTextView;
	private int inStorehouseID;
	private LinearLayout llChoseStore;
	private ListView lvHad;
	private ListView lvKinds;
	private ListView lvWares;
	private int outStorehouseID;
	private TextView pcpctvBubble;
	private ProgressDialog pd;
	private ProgressDialog pd1;
	private CrashApplication publicValues;
	private TextView queryBuilderTextView;
	private TextView recCntTextView;
	private String rtn;
	private Button saveButton;
	private TextView scanCodeTextView;
	private EditText srhWaresEditText;
	private TextView srhWaresTextView;
	private String tableNameString;
	private TextView timeTextview;
	private TextView titleTextView;
	private String tmp_d_TableName;
	private String tmp_m_TableName;
	private TextView totalMoneyTextView;
	private TextView tvRefresh;
	private TextView tvTotalNum;
	private TextView tv_noware;
	private TextView tv_stnStoreName;
	private SimpleAdapter wareAdapter;
	private Cursor wareCursor;
	private String tag = "RepeatMoveFromStockActivity";
	private int currPosition = 0;
	private String upDataRtnString = "";
	private ArrayList<HashMap<String, String>> wareInfos = null;
	private ArrayList<HashMap<String, String>> kindInfos = null;
	private ArrayList<HashMap<String, String>> wareInfos2 = null;
	private HashMap<String, String> hm = null;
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
	private WareKindListAdapter wareKindListAdapter = null;
	private WaresListAdapter waresListAdapter = null;
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	private boolean netState = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String sScanResult = "";
	private BluetoothDevice bluetoothDevice = null;
	private boolean isConnection = false;
	private boolean isUpdate = false;
	private boolean isClick = true;
	private boolean isClickSave = true;
	private int downNum = -1;
	private int avalibledays = 0;
	private String currMobilecode = "";
	private String productdate = "";
	private String smlStore = "0";
	private String inStoreName = "";
	private String outStoreName = "";
	private boolean code = false;
	private boolean splitMark = false;
	private boolean isSuccess = false;
	private boolean choseProductdate = false;
	ArrayList<HashMap<String, String>> list = new ArrayList<>();
	private boolean isFstBar = false;
	private int ensurestatus = 1;

	/**
	 * Accepts a comma-separated list of integers, each optionally signed, with whitespace allowed
	 * anywhere. The whole list is optional, so an empty or blank string also matches. The result
	 * decides whether the text is spliced into the "not in" clauses below.
	 */
	private static boolean isIdList(String ids) {
		return ids != null
				&& ids.matches("\\s*(-?\\d+\\s*(,\\s*-?\\d+\\s*)*)?");
	}

	// 消息处理
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pd.cancel();
				// 上传成功，删除相关单据
				if ("OK".equals(upDataRtnString)) {
					String[] idStrings = null;
					// 调拨单或者退货单上传成功之后，要更新库存
					if(billType==5||billType==6){
						// Bill numbers must be read before the deletes below, because updateStock
						// still needs them after the rows are gone. This query always reads
						// tmp_waremove_m, whatever tmp_m_TableName holds.
						Cursor mCursor = db.rawQuery(
								"select billno from tmp_waremove_m where mark = '0'", null);
						idStrings = new String[mCursor.getCount()];
						int mCount = 0;
						while(mCursor.moveToNext()){
							idStrings[mCount] = mCursor.getString(0);
							mCount++;
						}
						mCursor.close();
					}
					db.delete(tmp_m_TableName, "mark = '0'", null);
					db.delete(tmp_d_TableName, "mark = '0'", null);
					if(billType==5||billType==6){
						// true follows a full upload, false (below) a partial one.
						updateStock(idStrings,true);
					}else {
						Toast.makeText(getApplicationContext(), "上传成功！",
								Toast.LENGTH_SHORT).show();
						// After a successful upload, the screen closes only when isUpdate is set.
						if (isUpdate) {
							finish();
						}
					}
				} else {
					// 上传失败，删除没有上传成功的单据
					String[] strs = upDataRtnString.split("\\:");
					// The failure reply is split on colons and read by position: field 0 is
					// "INSERR", field 2 the ids of bills to keep, and fields 3 and 4 the total and
					// failed counts. For "INSERR:x:4,9:5:2", rows 4 and 9 stay and the toast reads
					// 共5张单据，有2张失败!. Any other reply only closes the screen, and only when isUpdate
					// is set.
					if ("INSERR".equals(strs[0]) && isIdList(strs[2])) {
						String none = "共" + strs[3].toString() + "张单据，有"
								+ strs[4].toString() + "张失败!";
						String[] idStrings1 = null;
						if(billType==5||billType==6){
							// Only bills missing from the kept id list were accepted, so only
							// their numbers go on to updateStock.
							Cursor mCursor = db.rawQuery(
									"select billno from tmp_waremove_m where _id not in("
											+ strs[2].toString() + ") and mark = '0'", null);
							idStrings1 = new String[mCursor.getCount()];
							int mCount = 0;
							while(mCursor.moveToNext()){
								idStrings1[mCount] = mCursor.getString(0);
								mCount++;
							}
							mCursor.close();
						}
						// The master table is keyed on _id while the detail table links through
						// id, and both filters keep the same bills. Only rows with mark '0' are
						// touched.
						db.delete(tmp_m_TableName, "_id not in ("
								+ strs[2].toString() + ") and mark = '0'", null);
						db.delete(tmp_d_TableName, "id not in ("
								+ strs[2].toString() + ") and mark = '0'", null);
						if(billType==5||billType==6){
							updateStock(idStrings1,false);
						}else {
							Toast.makeText(getApplicationContext(),
									none, Toast.LENGTH_SHORT).show();
						}
						
					} else {
						if (isUpdate) {
							finish();
						}
					}
				}
			}
		}
	};
	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.cancel();
				if (kindInfos != null && kindInfos.size() > 0) {
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					// 设置整个listview只能同时有一个选中
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Type 6 bills are refused when the local store equals the inbound
							// store.
							if (billType==6&&publicValues.getLocalStoreID()==inStorehouseID) {
								ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库与本机库相同，操作失败");
							}else {
								HashMap<String, String> temp = kindInfos
										.get(position);
								wareKindListAdapter.setSelectItem(position);
								wareKindListAdapter.notifyDataSetInvalidated();
								currWareKindID = temp.get("ID").toString();
								currKindNameString = temp.get("NAME").toString();
								srhWaresEditText.setText("");
								tv_noware.setVisibility(View.GONE);
								queryBuilderTextView
										.setText(currKindNameString);
								// 打开订货车，显示已下订的商品
								if (currWareKindID.equals(SCHOSEDWARES)) {
									openChosedWares();
								} else {
									SrhWareOrKinds();
								}
							}
						}
					});
				} else {
					Toast.makeText(RepeatMoveFromStockActivity.this, "商品未分类",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				// 取消进度条
				if (pd != null) {
					if (pd.isShowing()) {
						pd.cancel();
					}
				}
				if (wareInfos != null && wareInfos.size() > 0) {
					if (rtnType.equals(KINDMARK)) {
						// 下级还是分类
						wareAdapter = new SimpleAdapter(
								RepeatMoveFromStockActivity.this, wareInfos,
								R.layout.item_chosecustomerkind, new String[] {
										"ID", "NAME" }, new int[] {
										R.id.tvKindID, R.id.tvKindName });
						lvWares.setAdapter(wareAdapter);
						lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long itemId) {
								// Here the local store is compared with the station store rather
								// than with inStorehouseID.
								if (billType==6&&publicValues.getLocalStoreID()==publicValues.getStnStoreID()) {
									ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库与本机库相同，操作失败");
								}else {
									HashMap<String, String> temp = wareInfos
											.get(position);
									// Extends the path with a single backslash, for example
									// "Drinks\Tea".
									currKindNameString = currKindNameString
											+ "\\" + temp.get("NAME");
									queryBuilderTextView
											.setText(currKindNameString);
									currWareKindID = temp.get("ID");
									SrhWareOrKinds();
								}
								srhWaresEditText.setText("");

							}
						});
					} else if (rtnType.equals(WAREMARK)) {
						// 先删除没有库存的商品
						deleteNoStoreData();
						if (wareInfos == null) {
							tv_noware.setVisibility(View.VISIBLE);
						}else if(wareInfos.size()>0){
							tv_noware.setVisibility(View.GONE);
						}else {
							tv_noware.setVisibility(View.VISIBLE);
						}
						// 如果既扫描条码，且只有一种商品，则不打开简易商品列表，直接取该商品信息
						if (currWareKindID.equals(SSCANCODE)
								&& wareInfos.size() == 1) {
							HashMap<String, String> temp = wareInfos.get(0);
							currWareID = temp.get("ID").toString().trim();
							// Type 5 bills use the main-warehouse stock fields; other types use
							// PACKGENE_NUM and REMAINSTOCKNUM.
							if(billType==5){
								smlStore = temp.get("MAINSTOCKNUM");
								currWareStockNum = temp.get("MAINNUMBER").toString()
									.trim();
							}else {
								currWareStockNum = temp.get("PACKGENE_NUM").toString()
									.trim();
								// 销售额可用库存
								smlStore = temp.get("REMAINSTOCKNUM");
							}
							currPosition = 0;
							srhWaresEditText.setText("");
							
							avalibledays = pubUtils.getInt(temp
									.get("AVAILABLEDAYS"));
							getWareInfos(
									currWareID,
									currWareKindID,
									srhWaresEditText);

						} else {
							// 点击下级的商品列表,去除大店门店没有主仓库存的商品
							String paravalue = pubUtils.sltGetFieldAsString(
									RepeatMoveFromStockActivity.this, "normalparasetup", "paravalue",
									"code=?", new String[] { "157" });
							// With setup parameter 157 set to "1", type 5 bills hide wares whose
							// MAINNUMBER is missing, exactly "0", or contains a minus sign.
							// Matches are collected first and removed afterwards, so the index
							// loop does not skip entries.
							if (paravalue.equals("1") && billType==5) {
								ArrayList<HashMap<String,String>> tempXH = new ArrayList<HashMap<String,String>>();
								for (int i=0;i<wareInfos.size();i++) {
									String mainnum = wareInfos.get(i).get("MAINNUMBER");
									if (mainnum==null||mainnum.equals("0")||mainnum.contains("-")) {
										tempXH.add(wareInfos.get(i));
									}
								}
								wareInfos.removeAll(tempXH);
							}
							waresListAdapter = new WaresListAdapter(wareInfos,
									RepeatMoveFromStockActivity.this);
							lvWares.setAdapter(waresListAdapter);
							lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long itemId) {
									if (billType==6&&publicValues.getLocalStoreID()==inStorehouseID) {
										ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库与本机库相同，操作失败");
									}else {
										if (currWareKindID
												.equals(SCHOSEDWARES)) {
											HashMap<String, String> temp = wareInfos
													.get((int) position);
											if(billType==5){
												smlStore = temp.get("MAINSTOCKNUM");
												currWareStockNum = temp.get("MAINNUMBER").trim();
											}else {
												// 获取商品的可用库存和剩余库存
												currWareStockNum = temp.get(
														"PACKGENE_NUM")
														.trim();
												// 销售额可用库存
												smlStore = temp
														.get("REMAINSTOCKNUM");
											}
											avalibledays = pubUtils.getInt(temp
													.get("AVAILABLEDAYS"));
											// In the chosen-wares view, the ware is looked up by
											// the adapter's row id rather than by the ID field.
											getWareInfos(String.valueOf(itemId));
										} else {
											HashMap<String, String> temp = wareInfos
													.get(position);
											if(billType==5){
												smlStore = temp.get("MAINSTOCKNUM");
												currWareStockNum = temp.get("MAINNUMBER").trim();
											}else {
												currWareStockNum = temp.get(
														"PACKGENE_NUM")
														.trim();
												// 销售额可用库存
												smlStore = temp
														.get("REMAINSTOCKNUM");
											}
											currWareID = temp.get("ID").trim();
											currPosition = position;
											avalibledays = pubUtils.getInt(temp
													.get("AVAILABLEDAYS"));
											getWareInfos(
													currWareID,
													currWareKindID,
													view);
										}
									}
									srhWaresEditText.setText("");
								}
							});
						}
					}
				} else {
					lvWares.setAdapter(null);
					// 如果既扫描条码
					if (currWareKindID.equals(SSCANCODE)) {
						srhWaresEditText.setText("");
					}
					tv_noware.setVisibility(View.VISIBLE);
				}
				break;
			case 404:
				// downNum counts retries. Starting from 0, failures seen at 0, 1 and 2 each
				// trigger another getMainData call. The failure seen at 3 gives up, resets the
				// counter and falls back to the local data.
				if (downNum == 3) {
					downNum = 0;
					pd1.cancel();
					timeTextviewSetText();
					SrhWareOrKinds();
					Toast.makeText(getApplicationContext(), "获取主库房商品数据失败",
							Toast.LENGTH_SHORT).show();
				} else {
					downNum++;
					getMainData();
				}
				break;
			case 606:
				// The counter is reset so the next download starts with a fresh retry count.
				downNum = 0;
				pd1.cancel();
				SrhWareOrKinds();
				timeTextviewSetText();
				Toast.makeText(getApplicationContext(), "下载主库房商品数据成功",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
