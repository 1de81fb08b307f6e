/*
 * Lets the user pick one storehouse from a list and passes the choice on to the next bill screen.
 * onCreate reads the bill type and selection type from the intent, sets the title and the store
 * name to preselect, and then calls SrhStores. SrhStores shows a progress dialog and runs
 * SearchStoresThread on the pool; that thread fills storeinfos and posts message 0, and the
 * handler then installs MyAdapter. storeinfos and myPosition are shared by the adapter, the item
 * click listener and the confirm button. On confirm, billtype 8 opens the sale order screen, 5 and
 * 6 open a move-from-stock screen, and 51 and 61 open RepeatMoveFromStockActivity2, each also
 * saving the choice in the application object.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.MoveFromStockActivity1;
import com.midalor.androidversion.MultiSaleOrderActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
* 选择仓库
*/
public class ChoseStoreActivity2 extends Activity {
	/**
	 * 标题文本
	 */
	private TextView titleTextView;
	/**
	 * 保存按钮
	 */
	private Button saveButton;
	/**
	 * 返回按钮
	 */
	private Button backButton;
	/**
	 * 全局变量
	 */
	private CrashApplication publicValues;
	/**
	 * 节点名称集合
	 */
	private ArrayList<HashMap<String, String>> mDatas = new ArrayList<HashMap<String, String>>();

	/**
	 * Rows from the StorehouseInfo query, sorted by name and keyed by ID, CODE, NAME and PARENTID;
	 * written on the pool thread and read on the main thread only after message 0 arrives.
	 */
	private ArrayList<HashMap<String, String>> storeinfos = null;

	/**
	 * ListView 控件
	 */
	private ListView mTree;
	/**
	 * 适配器
	 */
	private MyAdapter mAdapter;

	/**
	 * 单据类型
	 */
	private int billtype = 0;

	private int rootid = 0;

	private int type = 0;
	/**
	 * 点击选择的位置
	 */
	private int myPosition = -1;
	/**
	 * 选择类型，决定标题
	 */
	private int choseType;

	/**
	 * Shown by SrhStores and cancelled when the handler receives message 0.
	 */
	private ProgressDialog pd;

	/**
	 * 原单据的仓库名称
	 */
	private String storeName = "";

	/**
	 * 客户信息
	 */
	private String ctmInfo;

	/**
	 * The customer debt text and mobile code are only passed on to MultiSaleOrderActivity, for
	 * billtype 8.
	 */
	private String ctmDebt;

	private String mobileCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.onlylistview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		Intent intent = this.getIntent();
		choseType = intent.getIntExtra("chosetype", 1);
		type = intent.getIntExtra("type", 0);
		billtype = intent.getIntExtra("billtype", 0);

		ctmInfo = intent.getStringExtra("ctminfo");
		ctmDebt = intent.getStringExtra("ctmdebt");
		try {
			mobileCode = String.valueOf(intent.getIntExtra("mobilecode", 0));
		} catch (Exception e) {
			mobileCode = intent.getStringExtra("mobilecode");
		}
		// mobileCode ends as the decimal text of the int extra "mobilecode", or "0" when that
		// extra is absent.
		mobileCode = String.valueOf(intent.getIntExtra("mobilecode", 0));

		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setText("确定");
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the toast puts "还未" before the current title, e.g.
				// "还未选择库房".
				if (myPosition == -1) {
					ToastUtil.showShort(ChoseStoreActivity2.this, "还未" + titleTextView.getText().toString());
				} else {
					// 订货单
					if (billtype == 8) {
						Intent intent = new Intent(ChoseStoreActivity2.this, MultiSaleOrderActivity.class);
						intent.putExtra("ctminfo", ctmInfo);
						intent.putExtra("ctmdebt", ctmDebt);
						intent.putExtra("billid", "0");
						intent.putExtra("billno", "");
						intent.putExtra("mobilecode", mobileCode);

						// ID must be numeric text, because Integer.parseInt throws
						// NumberFormatException otherwise; the same ID and name are also stored in
						// the application object.
						intent.putExtra("storeid", Integer.parseInt(storeinfos.get(myPosition).get("ID")));
						intent.putExtra("storename", storeinfos.get(myPosition).get("NAME"));

						publicValues.setSaleOrderStoreID1(Integer.parseInt(storeinfos.get(myPosition).get("ID")));
						publicValues.setSaleOrderStoreName1(storeinfos.get(myPosition).get("NAME"));
						startActivity(intent);
						finish();
					} else if (billtype == 5 || billtype == 6) {
						Intent intent = new Intent();
						// Permission "158" only matters when the edit ware type is 2. Type 2
						// without it, or type 3, opens MoveFromStockActivity1, and any other type
						// opens MoveFromStockActivity1.
						if (pubUtils.getPermission(ChoseStoreActivity2.this, "158", publicValues)
								&& publicValues.getEditWareType() == 2) {
							intent.setClass(ChoseStoreActivity2.this, RepeatMoveFromStockActivity.class);
						} else if (publicValues.getEditWareType() == 2 || publicValues.getEditWareType() == 3) {
							intent.setClass(ChoseStoreActivity2.this, MoveFromStockActivity1.class);
						} else {
							intent.setClass(ChoseStoreActivity2.this, MoveFromStockActivity1.class);
						}
						intent.putExtra("billtype", billtype);
						// For 5 the chosen store is the out-store and the local store is the
						// in-store, and the choice is saved through setMoveInStoreID1 and
						// setMoveInStoreName1.
						if (billtype == 5) { // 转库单
							intent.putExtra("instorehouseid", publicValues.getLocalStoreID());
							intent.putExtra("instorehousename", publicValues.getLocalStoreName());

							intent.putExtra("outstorehouseid", Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							intent.putExtra("outstorehousename", storeinfos.get(myPosition).get("NAME"));

							publicValues.setMoveInStoreID1(Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							publicValues.setMoveInStoreName1(storeinfos.get(myPosition).get("NAME"));
						} else {
							// For 6 the roles swap: the chosen store is the in-store and the local
							// store the out-store, saved through setStnStoreID1 and
							// setStnStoreName1.
							intent.putExtra("instorehouseid", Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							intent.putExtra("instorehousename", storeinfos.get(myPosition).get("NAME"));

							intent.putExtra("outstorehouseid", publicValues.getLocalStoreID());
							intent.putExtra("outstorehousename", publicValues.getLocalStoreName());

							publicValues.setStnStoreID1(Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							publicValues.setStnStoreName1(storeinfos.get(myPosition).get("NAME"));
						}
						intent.putExtra("customerid", "0");
						intent.putExtra("customername", "");
						startActivity(intent);
						finish();
					} else if (billtype == 51 || billtype == 61) {
						Intent intent = new Intent();
						intent.setClass(ChoseStoreActivity2.this, RepeatMoveFromStockActivity2.class);
						intent.putExtra("billtype", billtype);
						if (billtype == 51) { // 转库单
							intent.putExtra("instorehouseid", publicValues.getLocalStoreID());
							intent.putExtra("instorehousename", publicValues.getLocalStoreName());

							intent.putExtra("outstorehouseid", Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							intent.putExtra("outstorehousename", storeinfos.get(myPosition).get("NAME"));

							publicValues.setMoveInStoreID1(Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							publicValues.setMoveInStoreName1(storeinfos.get(myPosition).get("NAME"));
						} else {
							intent.putExtra("instorehouseid", Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							intent.putExtra("instorehousename", storeinfos.get(myPosition).get("NAME"));

							intent.putExtra("outstorehouseid", publicValues.getLocalStoreID());
							intent.putExtra("outstorehousename", publicValues.getLocalStoreName());

							publicValues.setStnStoreID1(Integer.parseInt(storeinfos.get(myPosition).get("ID")));
							publicValues.setStnStoreName1(storeinfos.get(myPosition).get("NAME"));
						}
						intent.putExtra("customerid", "0");
						intent.putExtra("customername", "");
						startActivity(intent);
						finish();
					}
				}
			}
		});

		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.header_text);
		// Only choseType 1 with billtype 5, 6 or 8 sets storeName, so only then can a row be
		// preselected; the query's length(name)>0 keeps every NAME non-empty, so the default ""
		// matches no row.
		if (choseType == 1) {
			if (billtype == 5) {
				titleTextView.setText("选择要货库房");
				storeName = publicValues.getMoveInStoreName();
			} else if (billtype == 6) {
				titleTextView.setText("选择退货库房");
				storeName = publicValues.getStnStoreName();
			} else if (billtype == 8) {
				titleTextView.setText("选择订货库房");
				storeName = publicValues.getSaleOrderStoreName();
			} else {
				titleTextView.setText("选择库房");
			}
		} else if (choseType == 2) {
			titleTextView.setText("选择客户分类");
		} else if (choseType == 3) {
			titleTextView.setText("选择所属线路");
		} else if (choseType == 4) {
			titleTextView.setText("选择费用类型");
		} else if (choseType == 5) {
			titleTextView.setText("选择价格体系");
		}

		mTree = (ListView) findViewById(R.id.id_tree);
		// Must run after mTree is found, because the handler sets the adapter on it.
		SrhStores();
	}

	/**
	 * 查询仓库
	 */
	private void SrhStores() {
		pd = new ProgressDialog(this);
		pd.setTitle("获取信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();

		// The database query runs off the main thread, and the handler brings the result back.
		ThreadPoolManager.getInstance().execute(new SearchStoresThread());
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With a null or empty result the dialog closes but no adapter or click listener is
			// set, so the list stays blank and confirm keeps showing the toast.
			if (msg.what == 0) {
				pd.cancel();
				mDatas.clear();
				if (storeinfos != null && storeinfos.size() > 0) {
					try {
						mAdapter = new MyAdapter();
						mTree.setAdapter(mAdapter);

						// A tap records the row index and redraws, so getView moves the single
						// check mark; a tap never clears the selection.
						mTree.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// 记录位置
								myPosition = position;
								// 刷新数据
								mAdapter.notifyDataSetChanged();
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Caches the row's views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView tvName;
		CheckBox cbSelect;
	}


	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return storeinfos.size();// 得到节点个数
		}

		@Override
		public Object getItem(int position) {
			return storeinfos.get(position);// 得到具体对象
		}

		@Override
		public long getItemId(int position) {
			return position;// 设置id
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(ChoseStoreActivity2.this, R.layout.item_payment_subjects, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvSubjectName);
				viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbChosed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(storeinfos.get(position).get("NAME"));
			// Until a row is picked, the first drawn row whose NAME equals storeName becomes the
			// selection; e.g. storeName "B" among rows A, B, C sets myPosition to 1 when row 1 is
			// drawn.
			if (myPosition == -1) {
				if (storeName.equals(storeinfos.get(position).get("NAME"))) {
					viewHolder.cbSelect.setChecked(true);
					myPosition = position;
				} else {
					viewHolder.cbSelect.setChecked(false);
				}
			} else {
				// Once myPosition is set, only that row shows checked, so at most one box is
				// ticked.
				if (position == myPosition) {
					viewHolder.cbSelect.setChecked(true);
				} else {
					viewHolder.cbSelect.setChecked(false);
				}
			}

			return convertView;
		}
	}

	class SearchStoresThread implements Runnable {
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			String wherestring = "";
			// Bill types 5 and 6 leave out the local store; e.g. local store ID 3 gives
			// length(name)>0 and id<>'3'. Types 51 and 61 keep it in the list.
			if (billtype == 5 || billtype == 6) {
				wherestring = "length(name)>0 and id<>'" + publicValues.getLocalStoreID() + "'";
			} else {
				wherestring = "length(name)>0";
			}
			// ID and NAME are the columns read later by the adapter and the confirm button.
			storeinfos = pubUtils.sltGetTableInfos(ChoseStoreActivity2.this, "StorehouseInfo",
					new String[] { "ID,CODE,NAME,PARENTID" }, wherestring, null, null, null, "name", null);
			message.what = 0;
			// Posted whatever the query returned, so the handler closes the progress dialog even
			// for an empty result.
			handler.sendMessage(message);
		}
	}
}
