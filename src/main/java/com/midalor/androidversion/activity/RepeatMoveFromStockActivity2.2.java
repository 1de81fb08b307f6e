package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class RepeatMoveFromStockActivity2 extends Activity {

	private CrashApplication publicValues;// 公用数据

	private ProgressDialog pd, pd1;// 等待框
	/**
	 * Sentinel kind IDs compared against currWareKindID. "-99" switches to the chosen-wares list
	 * and "-98" marks scan mode.
	 */
	private String SCHOSEDWARES = "-99",// 已选择条件
			SSCANCODE = "-98",// 扫码
			KINDMARK = "kind",// 类型标识
			WAREMARK = "ware";// 商品标识

	private ListView lvKinds, lvWares;// 商品类别、商品列表

	private SimpleAdapter wareAdapter;// 商品适配

	/** 商品分类信息条目 map 参数：ID NAME */
	private ArrayList<HashMap<String, String>> wareInfos = null, kindInfos = null;

	private EditText srhWaresEditText;// 查找商品输入框

	private TextView tv_noware;// 没商品提醒

	private TextView queryBuilderTextView;// 查询条件显示框

	private String currWareKindID = "0", rtnType = KINDMARK, currWareID = "0",// 当前商品编号
			currKindNameString, currWareStockNum = "0",// 当前商品库存
			getWareInfosFromSrvString = "",// 从服务器端获取的商品信息
			ctmIDString, ctmNameString;// 客户编号，客户名称
	private int billType;// 单据类型

	private WareKindListAdapter wareKindListAdapter = null;// 商品分类适配

	private WaresListAdapter waresListAdapter = null;

	private int downNum = -1;
	private String productdate = "";
	private String smlStore = "0";// 零货库存
	private String id;
	private int currPosition = 0;
	private boolean code = false;
	private String inStoreName = "";
	private String outStoreName = "";

	private int outStorehouseID;// 反调出仓库ID
	private int inStorehouseID;// 反调入仓库ID
	private int avalibledays = 0;
	
	/**
	 * Message codes: 606 main-store download succeeded, 404 it failed, 0 kinds loaded, 1 interface
	 * error, 2 server error, 101 ware rows loaded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 606:// 下载主库房商品数据成功
				downNum = 0;
				pd1.cancel();
				SrhWareOrKinds();
				timeTextviewSetText();
				Toast.makeText(getApplicationContext(), "下载主库房商品数据成功", 0).show();
				break;
			case 404:// 下载主库房商品数据失败，重试
				// Each failure retries getMainData until downNum reaches 3. Counting from 0, that
				// is the first try plus three retries before giving up. Counting from the initial
				// -1, one more try happens. Both outcomes reset downNum to 0.
				if (downNum == 3) {
					downNum = 0;
					pd1.cancel();
					timeTextviewSetText();
					SrhWareOrKinds();
					Toast.makeText(getApplicationContext(), "获取主库房商品数据失败", 0)
							.show();
				} else {
					downNum++;
					getMainData();
				}
				break;
			case 0:// 获取商品分类成功
				pd.cancel();
				// 加载分类ListView
				if (kindInfos != null && kindInfos.size() > 0) {
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

					// 分类点击事件
					lvKinds.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> a, View arg1,
								int position, long id) {
							// For bill type 6, a kind click is refused when the local store equals
							// the inbound store.
							if (billType == 6
									&& publicValues.getLocalStoreID() == inStorehouseID) {
								ToastUtil.showShort(
										RepeatMoveFromStockActivity2.this,
										"退货库与本机库相同，操作失败");
								return;
							}
							HashMap<String, String> map = kindInfos
									.get(position);
							wareKindListAdapter.setSelectItem(position);
							// The list is invalidated so the single-choice highlight redraws on
							// the new row.
							wareKindListAdapter.notifyDataSetInvalidated();
							// 获取当前点击分类ID,Name
							currWareKindID = map.get("ID").toString();
							currKindNameString = map.get("NAME").toString();
							srhWaresEditText.setText("");
							tv_noware.setVisibility(View.GONE);

							queryBuilderTextView.setText(currKindNameString);

							if (currWareKindID.equals(SCHOSEDWARES)) {
								openChosedWares();
							} else {
								SrhWareOrKinds();
							}
						}

					});

				} else {
					Toast.makeText(RepeatMoveFromStockActivity2.this, "商品未分类",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:// 接口获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", 0).show();
				break;
			case 2:// 服务器获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", 0).show();
				break;
			case 101:// 获取商品数据
				// pd is guarded here because this message can arrive when the dialog was never
				// shown.
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				// 加载商品ListView
				if (wareInfos != null && wareInfos.size() > 0) {
					if (rtnType.equals(KINDMARK)) {// 通过类别查询，商品点击事件
						wareAdapter = new SimpleAdapter(
								RepeatMoveFromStockActivity2.this, wareInfos,
								R.layout.item_chosecustomerkind, new String[] {
										"ID", "NAME" }, new int[] {
										R.id.tvKindID, R.id.tvKindName });

						lvWares.setAdapter(wareAdapter);

						lvWares.setOnItemClickListener(new OnItemClickListener() {
							@SuppressWarnings("unchecked")
							public void onItemClick(AdapterView<?> a,
									View view, int position, long id) {
								// This check compares against getStnStoreID, not inStorehouseID.
								// The ware text box is cleared either way.
								if (billType == 6
										&& publicValues.getLocalStoreID() == publicValues.getStnStoreID()) {
									ToastUtil
											.showShort(
													RepeatMoveFromStockActivity2.this,
													"退货库与本机库相同，操作失败");
								} else {
									// Each drill-down appends "\" plus the subkind name to the
									// shown path, for example "A" becomes "A\B". The clicked
									// entry's ID then becomes the kind to search.
									HashMap<String, String> map = (HashMap<String, String>) wareInfos
											.get(position);
									// 接收所选一级分类ID,名称
									currKindNameString += "\\"
											+ map.get("NAME").toString();

									queryBuilderTextView
											.setText(currKindNameString);
									currWareKindID = map.get("ID").toString();
									SrhWareOrKinds();
								}
								srhWaresEditText.setText("");
							}
						});
					} else if (rtnType.equals(WAREMARK)) {// 通过商品查询，商品点击事件
						// deleteNoStoreData may shrink wareInfos, so the empty-list prompt is
						// decided after it runs.
						deleteNoStoreData();
						if (wareInfos == null) {
							tv_noware.setVisibility(View.VISIBLE);
						} else if (wareInfos.size() > 0) {
							tv_noware.setVisibility(View.GONE);
						} else {
							tv_noware.setVisibility(View.VISIBLE);
						}
						// A scan that matches exactly one ware opens it directly without showing
						// the list. currPosition is set to 0 for that single row.
						if (currWareKindID.equals(SSCANCODE)
								&& wareInfos.size() == 1) {
							HashMap<String, String> map = wareInfos.get(0);
							currWareID = map.get("ID").toString().trim();
							// Bill types 5 and 51 take stock from the main-store fields MAINNUMBER
							// and MAINSTOCKNUM. Every other type uses PACKGENE_NUM and
							// REMAINSTOCKNUM.
							if (billType == 5 || billType == 51) {
								smlStore = (String) map.get("MAINSTOCKNUM");
								currWareStockNum = map.get("MAINNUMBER")
										.toString().trim();
							} else {
								currWareStockNum = map.get("PACKGENE_NUM")
										.toString().trim();
								smlStore = (String) map.get("REMAINSTOCKNUM");
							}
							currPosition = 0;
							srhWaresEditText.setText("");
							avalibledays = pubUtils.getInt(map
									.get("AVAILABLEDAYS"));
							getWareInfos(currWareID, currWareKindID,
									srhWaresEditText);
						} else {
							waresListAdapter = new WaresListAdapter(wareInfos,
									RepeatMoveFromStockActivity2.this);
							lvWares.setAdapter(waresListAdapter);

							lvWares.setOnItemClickListener(new OnItemClickListener() {
								@SuppressWarnings("unchecked")
								public void onItemClick(AdapterView<?> a,
										View view, int position, long id) {
									if (billType == 6
											&& publicValues.getLocalStoreID() == inStorehouseID) {
										ToastUtil
												.showShort(
														RepeatMoveFromStockActivity2.this,
														"退货库与本机库相同，操作失败");
									} else if (currWareKindID.equals(SCHOSEDWARES)) {
										HashMap<String, String> map = (HashMap<String, String>) wareInfos
												.get(position);
										if (billType == 5 || billType == 51) {
											smlStore = (String) map
													.get("MAINSTOCKNUM");
											currWareStockNum = map
													.get("MAINNUMBER")
													.toString().trim();
										} else {
											currWareStockNum = map
													.get("PACKGENE_NUM")
													.toString().trim();
											smlStore = (String) map
													.get("REMAINSTOCKNUM");
										}
										avalibledays = pubUtils.getInt(map
												.get("AVAILABLEDAYS"));
										// The chosen-wares path passes the adapter row id rather
										// than the map's "ID". It leaves currWareID and
										// currPosition unchanged.
										getWareInfos(String.valueOf(id));
									} else {
										HashMap<String, String> map = (HashMap<String, String>) wareInfos
												.get(position);
										if (billType == 5 || billType == 51) {
											smlStore = (String) map
													.get("MAINSTOCKNUM");
											currWareStockNum = map
													.get("MAINNUMBER")
													.toString().trim();
										} else {
											currWareStockNum = map
													.get("PACKGENE_NUM")
													.toString().trim();
											smlStore = (String) map
													.get("REMAINSTOCKNUM");
										}
										currWareID = map.get("ID").toString()
												.trim();
										currPosition = position;
										avalibledays = pubUtils.getInt(map
												.get("AVAILABLEDAYS"));
										getWareInfos(currWareID,
												currWareKindID, view);
									}
									srhWaresEditText.setText("");

								}
							});
						}

					}
				} else {
					lvWares.setAdapter(null);
					// In scan mode the box is cleared so the next scan does not append to the
					// failed code.
					if (currWareKindID.equals(SSCANCODE)) {
						srhWaresEditText.setText("");
					}
					Toast.makeText(getApplicationContext(), "没有满足条件的记录!",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:

				break;
			}
		}
	};
	
	/**
	 * Code 0 opens the edit screen for currWareID. The stock figures used come from the row last
	 * picked in the main handler.
	 */
	Handler getWareInfoshandler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取商品信息成功
				pd.cancel();
				// Fields are comma-separated by position: 0 code, 1 name, 2 barcode, 3 spec, 4/5
				// pack factors, 6/7/8 units, 9/11/12 prices, 13 stock timestamp. Index 10 is not
				// read. At least 13 fields are needed, because reads up to index 12 sit outside
				// the try below. String.split also drops trailing empty fields, which shortens the
				// array.
				String wareInfos[] = getWareInfosFromSrvString.split("\\,");
				Intent intent = new Intent(getApplicationContext(),
						EditRepeatWareActivity.class);
				// path 6 is added only when the ware came from a scan.
				if (currWareKindID.equals(SSCANCODE))
					intent.putExtra("path", 6);
				intent.putExtra("wareid", currWareID);
				intent.putExtra("warecode", wareInfos[0].toString());
				intent.putExtra("warebarcode", wareInfos[2].toString());
				intent.putExtra("warename", wareInfos[1].toString());
				intent.putExtra("warespec", wareInfos[3].toString());
				intent.putExtra("fstpackgene",
						pubUtils.getdouble(wareInfos[4].toString()));
				intent.putExtra("sndpackgene",
						pubUtils.getdouble(wareInfos[5].toString()));
				intent.putExtra("normalsmlsale",
						pubUtils.getdouble(wareInfos[12].toString()));
				intent.putExtra("fstsale",
						pubUtils.getdouble(wareInfos[9].toString()));
				intent.putExtra("smlsale",
						pubUtils.getdouble(wareInfos[11].toString()));
				intent.putExtra("fstnumber", "0.0.0");
				intent.putExtra("totalsale", 0.0);
				intent.putExtra("detailmemo", "");
				intent.putExtra("chosebillno", "");
				intent.putExtra("smlunit", wareInfos[8].toString());
				intent.putExtra("fstunit", wareInfos[6].toString());
				intent.putExtra("sndunit", wareInfos[7].toString());
				intent.putExtra("productdate", productdate);
				intent.putExtra("giftproduct", "");
				intent.putExtra("billtype", billType);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("ctmname", ctmNameString);
				intent.putExtra("stocknum", currWareStockNum);
				intent.putExtra("giftfstnumber", "0.0.0");
				intent.putExtra("smlstore", smlStore);
				intent.putExtra("outstoreid", outStorehouseID);
				intent.putExtra("outstorename", outStoreName);
				intent.putExtra("instoreid", inStorehouseID);
				intent.putExtra("instorename", inStoreName);
				intent.putExtra("isNew", true);

				// 添加时效性验证
				if (billType == 5 || billType == 51) {// 单据类型5、51才验证时效性
					try {
						// Field 13 is parsed as epoch milliseconds. A non-numeric value or a
						// missing field lands in the catch and only shows a toast.
						Long dateTime = Long.valueOf(wareInfos[13]);
						long now = System.currentTimeMillis();
						// A timestamp of 0 blocks the request. Anything older than 1000*60*30 =
						// 1,800,000 ms, which is 30 minutes, asks for confirmation first. When
						// code is true, both checks are skipped.
						if (dateTime == 0 && !code) {
							ToastUtil.showShort(RepeatMoveFromStockActivity2.this,
									"未获取要货库房库存不能添加要货申请");
						} else if ((now - dateTime) > (1000 * 60 * 30)
								&& !code) {
							new AlertDialog.Builder(RepeatMoveFromStockActivity2.this,
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
									.setTitle("温馨提示!")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													startActivity(intent);
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create().show();
						} else {
							startActivity(intent);
						}
					} catch (Exception e) {
						ToastUtil.showShort(RepeatMoveFromStockActivity2.this,
								"获取商品库存信息异常，请重试!");
					}
				} else {
					startActivity(intent);
				}

				break;
			case 1:// 接口获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", 0).show();
				break;
			case 2:// 服务器获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", 0).show();
				break;
			default:
				break;
			}
		}
	};

}
