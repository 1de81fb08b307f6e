package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.midalor.androidversion.adapter.HadChoseWareAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.ThreadPoolManager;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 调拨功能页面.
 *
 */
public class MoveFromStockActivity1 extends Activity {

	/** 已选好的商品 *. */
	private ListView lvHad;

	private String smlStore = "0";

	/** 本地库ID *. */
	private int outStorehouseID;

	/** 入货库ID *. */
	private int inStorehouseID;

	/** 本地库名称 *. */
	private String outStoreName = "";

	/** 入货库名称 *. */
	private String inStoreName = "";

	/** 单据类型，6为退货入库 *. */
	private int billType;

	/** 为true时退货入库不过滤零库存商品 *. */
	private boolean code = false;

	/** 操作的表名（包含调拨表，销售表） *. */
	private String tableNameString;

	/** The publicvalues. */
	private CrashApplication publicValues;

	/** 用来储存服务器拿来，返回的商品数据 *. */
	private ArrayList<WareInfos> wareInfos = null;

	/** The progress dialog. */
	private ProgressDialog pd;

	/** The count form view. */
	private TextView recCntTextView;

	/** The total money. */
	private TextView totalMoneyTextView;

	/** 单品的商品搜索输入框 *. */
	private EditText srhWaresEditText;

	/** The wares_lv_. */
	private ListView lvWares;

	/** The wareids. */
	ArrayList<String> wareIds = new ArrayList<String>();

	/** 当前所选中的商品行 *. */
	private int currPosition = 0;

	/** 前所选中的商品行 *. */
	private int oldPosition = -1;

	/** 上一次选中的商品行 *. */
	private int oldPosition1 = -1;

	/** 所选商品的Cursor *. */
	private Cursor wareCursor;

	/** 数据库对象. */
	private SQLiteDatabase db;

	/** 待上传的商品数据. */
	private JSONArray getGoodsJsonArray;

	/** 代表已选好的商品的类别标记 *. */
	private String SCHOSEDWARES = "-99";

	/** 当前商品的类别ID,0代表大类,SCHOSEDWARES代表已选好的商品. */
	private String currWareKindID = "0";

	/** 当前的商品ID. *. */
	private String currWareID = "0";

	/** 储存扫码商品. */
	private String SSCANCODE = "-98";

	/** 当前商品的库存量 *. */
	private String currWareStockNum = "0";

	/** 已选商品数量的气泡. */
	private TextView bubbleTextView;

	/** Tmp_possale表名. */
	private String TMP_POSSALE_TABLENAME = "tmp_possale";

	/** Tmp_waremove表名. */
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";

	/**
	 * 关闭资料输入窗口
	 * 当表中的有数据，提示用户，是否退出。
	 */
	private void closeWindow() {

		/* 判断是否有数据，如果没有，则直接退出 */
		int outStoreId = pubUtils.sltGetFieldAsInteger(this, tableNameString,
				"ifnull(count(*),0)", "out_storeid=? and in_storeid=?",
				new String[] { String.valueOf(outStorehouseID).toString(),
						String.valueOf(inStorehouseID).toString() });

		int count1 = wareIds.size();

		// Rows saved in the table and wares held only in memory both count as entered data worth
		// confirming.
		if (outStoreId > 0 || count1 > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT).create();
			dialog.setTitle("询问");
			dialog.setMessage("退出将清除已录入商品，是否退出？");
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The delete has no condition, so it clears every row of the table, not only
					// the rows for this store pair.
					db.delete(tableNameString, null, null);
					finish();
				}
			});

			dialog.show();
		} else {
			finish();
		}
	}

	/** The sale orders. */
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();

	/**
	 * 更新气泡数字.
	 */
	private void updaBubble() {
		// The count drives both the record counter and the bubble; at zero the bubble is hidden
		// rather than shown empty.
		int count = saleOrders.size();
		recCntTextView.setText(String.valueOf(count));
		if (count > 0) {
			bubbleTextView.setText(count + "");
			bubbleTextView.setVisibility(View.VISIBLE);
		} else {
			bubbleTextView.setText("");
			bubbleTextView.setVisibility(View.GONE);
		}
		getNum();
	}

	/** The tv total num. */
	private TextView tvTotalNum;

	/**
	 * 统计已选商品的总金额和总数量.
	 */
	private void getNum() {

		/* 总金额 */
		double totalMoney = 0;
		/* 记录大单位数量个数总计 */
		int fstNum = 0;
		/* 记录小单位数量个数总计 */
		double smlNum = 0;
		/* 记录箱数个数总计 */
		int sndNum = 0;

		for (int i = 0; i < saleOrders.size(); i++) {

			double from = 0;
			double to = 0;
			double smlCount = 0;
			if (publicValues.getCountWareStyle().equals("大单位合计")) {
				String fstNumber = saleOrders.get(i).getFstNumber();

				String giftFstNumber = saleOrders.get(i).getGiftNum();
				if (TextUtils.isEmpty(giftFstNumber)) {
					// An empty gift quantity counts as zero in every unit, so the split below
					// always yields three parts.
					giftFstNumber = "0.0.0";
				}

				String[] glist = giftFstNumber.split("\\.");
				String[] list = fstNumber.split("\\.");
				fstNum += pubUtils.getInt(list[0]) + pubUtils.getInt(glist[0]);
				sndNum += pubUtils.getInt(glist[1]) + pubUtils.getInt(list[1]);

				if (list.length == 3) {
					smlNum += pubUtils.getdouble(list[2]);
				} else {
					// A fourth part is the decimal part of the small count, so it is joined back
					// with a dot before parsing.
					smlNum += pubUtils.getdouble(list[2] + "." + list[3]);
				}

				if (glist.length == 3) {

					smlCount += pubUtils.getdouble(glist[2]);
				} else {
					smlCount += pubUtils.getdouble(glist[2] + "." + glist[3]);

				}
			} else {
				from = pubUtils.getdouble(saleOrders.get(i).getSmlNumber());

				to = pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum());
				smlCount = from + to;
			}

			// In the unit mode, smlCount holds only the gift's small part, because the sold small
			// part was already added to smlNum above.
			smlNum += smlCount;

			totalMoney += pubUtils.getdouble(saleOrders.get(i).getTotalSale());
		}

		totalMoneyTextView.setText(pubUtils.round(totalMoney, 2) + "");

		// Units with a zero total are left out, so 2 big and 0 box with 3 small shows only the big
		// and small parts; all zero shows "0件".
		String tot = (fstNum == 0 ? "" : (fstNum + publicValues.getFstWareUnit()))
				+ (sndNum == 0 ? "" : (sndNum + publicValues.getSndUnit()))
				+ (smlNum == 0 ? ""
						: (pubUtils.subZeroAndDot(pubUtils.round(smlNum, 2) + "") + publicValues
								.getSmlUnit()));
		tvTotalNum.setText(tot.equals("") ? "0件" : tot);
	}

	/** 客户ID. */
	private String ctmIDString;

	/** 客户名称. */
	private String ctmNameString;

	/**
	 * 上传数据入口.
	 */
	private void upDataToServer() {
		// If the table name matches neither table, the array keeps whatever the last upload left
		// in it.
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
			getGoodsJsonArray = pubUtils.getWaremoveArray(this, 0, 0);
		} else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
			getGoodsJsonArray = pubUtils.getSalesArray(this, 0, 0);
		}

		if (getGoodsJsonArray != null) {
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			// Showing a dialog while the activity is finishing throws a window token error.
			if (!isFinishing())// 先判断在进行show
			{
				pd.show();
			}
			ThreadPoolManager.getInstance()
					.execute(new UpDataToServerThread());
		}
	}

	/**
	 * Intent到EditWare2对象页面.
	 *
	 * @param position
	 *            the position
	 */
	protected void IntentToEditWare2(int position) {
		Intent intent = new Intent(this.getApplicationContext(),
				EditWare2.class);
		// Wares chosen from the scan-code list open the editor with path 6.
		if (currWareKindID.equals(SSCANCODE)) {

			intent.putExtra("path", 6);

		}
		intent.putExtra("wareid", saleOrders.get(position).getWareId());
		intent.putExtra("warecode", saleOrders.get(position).getWareCode());
		intent.putExtra("warebarcode", saleOrders.get(position).getWareBarCode());
		intent.putExtra("warename", saleOrders.get(position).getWareName());
		intent.putExtra("warespec", saleOrders.get(position).getWareSpec());
		intent.putExtra("fstpackgene", pubUtils.getdouble(saleOrders.get(
				position).getFstPackgene()));
		intent.putExtra("sndpackgene", pubUtils.getdouble(saleOrders.get(
				position).getSndPackgene()));

		intent.putExtra("normalsmlsale", pubUtils.getdouble(saleOrders.get(
				position).getNormalSmalSale()));
		intent.putExtra("fstsale", pubUtils.getdouble(saleOrders.get(position)
				.getFstSale()));
		intent.putExtra("smlsale", pubUtils.getdouble(saleOrders.get(position)
				.getSmlSale()));
		intent.putExtra("fstnumber", saleOrders.get(position).getFstNumber());
		intent.putExtra("totalsale", pubUtils.getdouble(saleOrders.get(position)
				.getTotalSale()));
		intent.putExtra("detailmemo",
				TextUtils.isEmpty(saleOrders.get(position).getMemo()) ? ""
						: saleOrders.get(position).getMemo());
		intent.putExtra("chosebillno", "");
		intent.putExtra("smlunit", saleOrders.get(position).getWareUnit());
		intent.putExtra("fstunit", saleOrders.get(position).getFstUnit());
		intent.putExtra("sndunit", saleOrders.get(position).getSndUnit());
		intent.putExtra("billtype", billType);
		intent.putExtra("ctmid", ctmIDString);
		intent.putExtra("ctmname", ctmNameString);
		intent.putExtra("stocknum", currWareStockNum);
		intent.putExtra("giftproduct", saleOrders.get(position).getGiftproduct());
		intent.putExtra("giftfstnumber", saleOrders.get(position).getGiftNum());
		intent.putExtra("smlstore", smlStore);
		intent.putExtra("outstoreid", outStorehouseID);
		intent.putExtra("outstorename", outStoreName);
		intent.putExtra("instoreid", inStorehouseID);
		intent.putExtra("instorename", inStoreName);
		intent.putExtra("productdate", saleOrders.get(position).getProductdate());

		intent.putExtra("wareids", saleOrders.get(position).getWareids());
		startActivityForResult(intent, 999);

	}

	/** The myPos. */
	private int myPos = -1;

	/**
	 * 设置lvwares中数据（小图片）.
	 */
	private void openChosedWares() {

		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
			wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null,
					"out_storeid=? " + "and in_storeid=?", new String[] {
							String.valueOf(outStorehouseID).toString(),
							String.valueOf(inStorehouseID).toString() }, null,
					null, null, null);
		} else {

			wareCursor = db.query(TMP_POSSALE_TABLENAME, null,
					"billtype=?", new String[] { String.valueOf(billType)
							.toString() }, null, null, null, null);

		}

		lvWares.setAdapter(new HadChoseWareAdapter(this, saleOrders));

		lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// A return to store (type 6) is refused when the return store is this device's own
				// store.
				if (billType == 6
						&& publicValues.getLocalStoreID() == inStorehouseID) {
					ToastUtil.showShort(MoveFromStockActivity1.this,
							"退货库与本机库相同，操作失败");
				} else if (currWareKindID.equals(SCHOSEDWARES)) {

					// If the row cannot be read at this position, the list row id stands in for
					// the ware ID.
					try {
						currWareID = saleOrders.get(position).getWareId();
					} catch (Exception e) {
						currWareID = id + "";
					}
					smlStore = saleOrders.get(position).getStoreNum();

					currWareStockNum = saleOrders.get(position).getFstStock();
					myPos = position;
					// The row id is passed here, not currWareID, together with the chosen-wares
					// marker.
					getWareInfos(String.valueOf(id), SCHOSEDWARES, true,
							position, v);
				} else {
					SaleOrderInfo item = saleOrders.get(position);

					currWareID = item.getWareId() + "";
					// Both branches read the same fields; type 6 only turns the store number into
					// a string.
					if (billType == 5) {
						currWareStockNum = item.getFstStock();

						smlStore = item.getStoreNum();

					} else {

						currWareStockNum = item.getFstStock();
						smlStore = item.getStoreNum() + "";

					}

					currPosition = position;
					// On the first click oldPosition stays -1; afterwards it holds the row
					// selected before this one.
					if (oldPosition1 != -1) {
						oldPosition = oldPosition1;
					}

					if (publicValues.getEditWareType() != 0) {

						madapter1.updataView2(oldPosition, lvWares, saleOrders);
					}
					oldPosition1 = currPosition;

					getWareInfos(currWareID, currWareKindID, true, position, v);

				}
				srhWaresEditText.setText("");
			}
		});
	}

	/*
	 * 再次编辑商品详细资料.
	 */
	private void openChosedWares1() {

		lvHad.setAdapter(new HadChoseWareAdapter(this, saleOrders));

		lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (billType == 6
						&& publicValues.getLocalStoreID() == inStorehouseID) {
					ToastUtil.showShort(MoveFromStockActivity1.this,
							"退货库与本机库相同，操作失败");
				} else {
					try {
						currWareID = saleOrders.get(position).getWareId();
					} catch (Exception e) {
						currWareID = id + "";
					}
					smlStore = saleOrders.get(position).getStoreNum();
					currWareStockNum = saleOrders.get(position).getFstStock();
					myPos = position;
					getWareInfos(String.valueOf(id), SCHOSEDWARES, true,

							position, v);
				}

			}
		});
	}

	/** Cache the adapter. */
	private MoveFromStockAdapter1 madapter1 = null;

	/**
	 * 零库存商品的过滤处理.
	 */
	protected void deleteNoStoreData() {

		ArrayList<WareInfos> list = new ArrayList<WareInfos>();

		// Zero-stock filtering for type 5 runs only when parameter 022 is set to anything but "0".
		if (billType == 5) // 参数022不为0时过滤零库存商品
		{

			// The ware is dropped only when both the main and the secondary stock are zero or
			// negative. Only the exact text "0" counts as zero, and any "-" counts as negative.
			if (!pubUtils.sltGetFieldAsString(this, "normalparasetup",
					"paravalue", "code=?", new String[] { "022" }).equals("0")
					&& wareInfos != null) {

				for (int i = 0; i < wareInfos.size(); i++) {
					String mainstocknum = wareInfos.get(i).getMainStockNum();
					// 主库
					String stocknum2 = wareInfos.get(i).getFststocknum();
					// 附库

					if ((mainstocknum == null || mainstocknum.equals("0") || mainstocknum
							.indexOf("-") != -1)
							&& (stocknum2 == null || stocknum2.equals("0") || stocknum2
									.indexOf("-") != -1))

					{

						list.add(wareInfos.get(i));
					}
				}

			}
			if (wareInfos != null) {
				// Items are collected first and removed afterwards, so the loop never removes from
				// the list it is walking.
				wareInfos.removeAll(list);
			}
			list.clear();
		} else if (billType == 6 && !code)
		{

			if (wareInfos != null) {
				for (int i = 0; i < wareInfos.size(); i++) {

					String stocknum2 = wareInfos.get(i).getFststocknum();

					if ((stocknum2 == null || stocknum2.equals("0") || stocknum2
							.indexOf("-") != -1)) {

						list.add(wareInfos.get(i));
					}
				}

			}
			if (wareInfos != null) {
				wareInfos.removeAll(list);
			}
			list.clear();
		}

	}

	/**
	 * 通过商品搜索商品资料.
	 */
	private void SrhWareOrKinds() {
		// Each search creates a new pd, and the lookup runs on the shared thread pool instead of
		// the UI thread.
		pd = new ProgressDialog(this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();

		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	/**
	 * 从服务器上获取商品.
	 */
	private void getWareInfosFromSrv() {
		// Each call replaces pd with a new dialog before the fetch starts on the shared pool.
		pd = new ProgressDialog(this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();

		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}
}
