/*
 * Lists the goods a customer still has left to return, plus the goods already staged in the local
 * tmp_possale table under billtype 2, and opens EditWare2 for whichever row is tapped. A staged
 * row is edited with its stored values. A new ware first has its production date settled when
 * permission allows. Its customer price is then fetched on a pool thread, and getWareInfoshandler
 * builds the intent on the handler's looper. Click handlers set shared fields such as currWareID,
 * currWareStockNum, wareids, smlSaleprice and productdate, which later steps and the handler read,
 * so they must be set before getWareInfos runs. currWareKindID picks the active list mode, and
 * onResume re-runs that mode. The database is opened in onCreate and released in onDestroy.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentRtnGoods3 extends Fragment
{
	/**
	 * Inflated once in onCreate and handed back by every onCreateView call, so list state survives
	 * view recreation.
	 */
	private View fragmentRtnGoodsView;
	private ListView lvWares; // 商品列表
	/**
	 * Cursor behind the chosen-wares list; it is closed before each replacement and again in
	 * onDestroy.
	 */
	private Cursor wareCursor;
	private TextView queryBuilderTextView; // 当前商品类别
	private TextView chosedWareTextView; // 已选商品
	private TextView remainRtnGoodsTextView; // 还货剩余
	private TextView rtnGoodsTotalTextView; // 退货总计
	private TextView parentSaveTextView; // 顶部保存按钮
	private String rtnActivityNameString = "";
	private TextView bubbleTextView; // 需要显示的数字
	private TextView recCntTextView; // 当前选择商品的记录总数
	private TextView totalMoneyTextView; // 当前选择商品的金额总数
	private TextView tv_show; // 当没数据时显示
	private ProgressDialog pd; // 进度对话框
	private String tag = "FragmentRtnGoods3";
	private SimpleAdapter wareAdapter;
	private SQLiteDatabase db;
	/**
	 * Comma-separated ware id string of the last clicked remaining-goods row; it is used as the
	 * swwareids filter and sent as the wareids extra.
	 */
	private String wareids = "";
	/**
	 * Position of the last clicked remaining-goods row; onResume scrolls back to it.
	 */
	private int currPosition = 0;
	/**
	 * Rows of the remaining-goods query keyed by column name; click handlers index it by list
	 * position.
	 */
	private ArrayList<HashMap<String, String>> wareInfos = null;
	/**
	 * Scratch row map shared by getView and updataView; it is overwritten for every row bound.
	 */
	private HashMap<String, String> hm = null;
	private WaresListAdapter waresListAdapter = null;
	private CrashApplication publicValues;

	/*
	 * 商品所属类别关键字
	 */
	private String SCHOSEDWARES = "-99"; // 以选的商品
	/**
	 * Marks the remaining-goods list mode in currWareKindID; the value is only compared, never
	 * queried.
	 */
	private String RTNGOODS_NUMREMAINING = "-95"; // 还货剩余

	private String currWareKindID = "0"; // 当前选择商品类型ID
	private String currWareID = "0"; // 当前选择的商品ID
	/**
	 * Space-separated "stock price [unit]" from the clicked row's PACKGENE_NUM: index 0 is the
	 * stock shown, index 1 the first-unit price, index 2 an optional unit.
	 */
	private String currWareStockNum = "0 0";
	/**
	 * PRICE of the clicked row; the server handler sends it, rounded to 4 places, as smlsale.
	 */
	private double smlSaleprice;

	/*
	 * 此客户 从服务器获取商品信息
	 */
	private String getWareInfosFromSrvString = "";
	/**
	 * Filled from the saved bundle or from the header tag, and used as the customer key in every
	 * customer-specific query and extra.
	 */
	private String currCtmID = "0";
	private String currCtmName = "";
	/**
	 * Passed unchanged to EditWare2 as costid, with costNameString as costname.
	 */
	private String costIDString = "0";
	private String costNameString = "";
	/**
	 * Production date picked in getWareInfos; the server handler reads it after the background
	 * fetch, so it must be set before getWareInfosFromSrv is called.
	 */
	private String productdate = "";
	/**
	 * Result of the permission check in onCreate; when true, getWareInfos offers a production-date
	 * choice before fetching prices.
	 */
	private boolean choseProductdate = false;
	/**
	 * Set to 25 when the activity title contains 配送订单; that value skips the date choice and makes
	 * the adapter use the sale-order storehouse.
	 */
	private int saleorder = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view is built here rather than in onCreateView so the lists below can be filled
		// during onCreate; attach is false because onCreateView returns it.
		LayoutInflater inflater = getActivity().getLayoutInflater(); // 调用父Activity的LayoutInflater
		ViewGroup container = (ViewGroup) getActivity().findViewById(
				R.id.mo_viewpager);
		fragmentRtnGoodsView = inflater.inflate(R.layout.framertngoods3, container,
				false);
		// The header button's tag carries "ctmid,ctmname"; it is read only when there is no saved
		// state.
		parentSaveTextView = (TextView)getActivity().findViewById(R.id.header_right_tv);
		tv_show = (TextView) fragmentRtnGoodsView.findViewById(R.id.tv_show);

		publicValues = (CrashApplication) getActivity().getApplication();
		// Permission code "155" is checked once per creation for the current user.
		choseProductdate = pubUtils.getPermission(getActivity()
				.getApplicationContext(), "155", publicValues);

		// Keys match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			currCtmID = savedInstanceState.getString("ctmid");
			currCtmName = savedInstanceState.getString("ctmname");
		} else
		{
			// A missing tag throws a NullPointerException and a tag without a comma throws an
			// index error. Either one shows a non-cancelable dialog that finishes the activity,
			// while onCreate carries on with the default customer "0".
			try
			{
				String[] temp = parentSaveTextView.getTag().toString()
						.split("\\,");
				currCtmID = temp[0];
				currCtmName = temp[1];
			} catch (Exception e)
			{
				new AlertDialog.Builder(getActivity(),
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("温馨提示!")
						.setMessage("获取客户信息失败，请返回重试!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										getActivity().finish();
									}
								}).setCancelable(false).create().show();
			}
		}
		// Paired with the closeDatabase call in onDestroy.
		db = DatabaseManager.getInstance().openDatabase();
		if (getActivity().getTitle().toString().contains("配送订单"))
		{
			saleorder = 25;
		}

		lvWares = (ListView) fragmentRtnGoodsView.findViewById(R.id.lvWares); // 当前选择的所有商品
		bubbleTextView = (TextView) fragmentRtnGoodsView
				.findViewById(R.id.tvBubble);
		totalMoneyTextView = (TextView) fragmentRtnGoodsView
				.findViewById(R.id.tvTotalSale); // 总额
		queryBuilderTextView = (TextView) fragmentRtnGoodsView
				.findViewById(R.id.tvCurrKindname); // 所属类别
		recCntTextView = (TextView) fragmentRtnGoodsView
				.findViewById(R.id.tvRecCnt); // 数量

		/*
		 * 已选择商品
		 */
		chosedWareTextView = (TextView) fragmentRtnGoodsView
				.findViewById(R.id.tvChosedWare);
		// Switches to chosen-wares mode; onResume also checks currWareKindID to reopen this mode.
		chosedWareTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				currWareKindID = SCHOSEDWARES;
				queryBuilderTextView.setText("已选商品");
				openChosedWares();
			}
		});

		/*
		 * 还货剩余
		 */
		remainRtnGoodsTextView = (TextView) fragmentRtnGoodsView
				.findViewById(R.id.tvRemain_RtnGoods);
		remainRtnGoodsTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				currWareKindID = RTNGOODS_NUMREMAINING;
				queryBuilderTextView.setText("还货剩余");
				openCtm_prepaid_remainder();
			}
		});
		// The remaining-goods list is the starting mode.
		currWareKindID = RTNGOODS_NUMREMAINING;
		queryBuilderTextView.setText("还货剩余");
		openCtm_prepaid_remainder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// 缓存的rootview需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) fragmentRtnGoodsView.getParent();
		if (parent != null)
		{
			parent.removeView(fragmentRtnGoodsView);
		}
		return fragmentRtnGoodsView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The cursor is closed before the shared database is released.
		if (wareCursor != null && !wareCursor.isClosed())
		{
			wareCursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void onResume()
	{
		// The badge and both lists are recomputed on every resume, so the screen reflects
		// tmp_possale as it is now.
		updaBubble();

		if (currWareKindID.equals(SCHOSEDWARES))
		{
			queryBuilderTextView.setText("已选商品");
			openChosedWares();
		} else
		{
			openCtm_prepaid_remainder();
			// Scrolls back to the row last clicked, held in currPosition.
			lvWares.setSelection(currPosition);
		}

		double xj = 0;
		int recCounts = 0;
		// Totals cover every billtype 2 row in tmp_possale. For example, staged totals of 3.456
		// and 1 display as 4.46 with a record count of 2.
		xj = pubUtils.sltGetFieldAsDouble(getActivity(), "tmp_possale",
				"ifnull(sum(totalsale),0)", "billtype=?",
				new String[] { String.valueOf(2) });
		recCounts = pubUtils.sltGetFieldAsInteger(getActivity(),
				"tmp_possale", "ifnull(count(*),0)", "billtype=?",
				new String[] { String.valueOf(2) });
		recCntTextView.setText(String.valueOf(recCounts));
		totalMoneyTextView.setText(String.valueOf(pubUtils.round(xj, 2)));
		super.onResume();
	}

	/**
	 * Shows the staged row count on the badge and hides it when the count is zero.
	 */
	private void updaBubble()
	{
		int billRecCnts = pubUtils.sltGetFieldAsInteger(getActivity(),
				"tmp_possale", "ifnull(count(*),0)", "billtype=?",
				new String[] { String.valueOf(2) });
		if (billRecCnts > 0)
		{
			bubbleTextView.setText("" + billRecCnts);
			bubbleTextView.setVisibility(TextView.VISIBLE);
		} else
		{
			bubbleTextView.setText("");
			bubbleTextView.setVisibility(TextView.GONE);
		}
	}

	/*
	 * 已选的商品
	 */
	private void openChosedWares()
	{
		// The old cursor is closed before replacing it, so repeated mode switches do not leak
		// cursors.
		if (wareCursor != null && !wareCursor.isClosed())
		{
			wareCursor.close();
		}
		// SimpleCursorAdapter needs an _id column, so the id passed to item clicks here is the
		// tmp_possale _id.
		wareCursor = db.query("tmp_possale", null, "billtype=?",
				new String[] { String.valueOf(2) }, null, null, null, null);
		lvWares.setAdapter(new SimpleCursorAdapter(getActivity(),
				R.layout.listview_framesale, wareCursor, new String[] {
						"warename", "warespec", "smlsale", "descnum",
						"totalsale", "warebarcode" }, new int[] {
						R.id.tvWareName, R.id.tvWareSpec, R.id.tvWarePrice,
						R.id.tvWareNumber, R.id.tvWareTotalMoney,
						R.id.tvBarcode }, 0));

		lvWares.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// In this mode the row id is the _id of a staged row, and getWareInfos looks it up
				// directly.
				if (currWareKindID.equals(SCHOSEDWARES))
				{
					getWareInfos(String.valueOf(id), SCHOSEDWARES, view);
				} else
				{
					HashMap<String, String> currProduct = wareInfos
							.get(position);
					currWareID = currProduct.get("ID").toString().trim();
					currWareStockNum = currProduct.get("PACKGENE_NUM")
							.toString().trim();
					smlSaleprice = pubUtils.getdouble(currProduct.get("PRICE"));
					currPosition = position;
					wareids = currProduct.get("WAREIDS");
					// indexOf(",") > 0 means the row groups several wares; a popup lets the user
					// choose one, while a single id opens directly.
					if (wareids.indexOf(",") > 0)
					{
						showWareList(view, wareids);
					} else
					{
						getWareInfos(currWareID, currWareKindID, view);
					}
				}
			}
		});
	}

	/**
	 * Shows a dropdown of the wares in a comma-separated id list, with any quantity already staged
	 * under that same list; picking one opens it through getWareInfos.
	 */
	public void showWareList(final View v, String wareids)
	{
		String[] idList = wareids.split(",");
		// Slot 0 binds the whole list to the swwareids subquery, and each trimmed id fills one "?"
		// in the IN clause. For "12, 15" the placeholders are "?,?" and the args are ["12,
		// 15","12","15"].
		String[] queryArgs = new String[idList.length + 1];
		StringBuilder placeholders = new StringBuilder();
		queryArgs[0] = wareids;
		for (int i = 0; i < idList.length; i++)
		{
			if (i > 0)
			{
				placeholders.append(",");
			}
			placeholders.append("?");
			queryArgs[i + 1] = idList[i].trim();
		}
		final Cursor mcursor = db
				.rawQuery(
						"select name,basicspec,descnum,id from wareinfo w left join "
								+ "(select descnum,wareid from tmp_possale where swwareids = ?"
								+ ") t on w.id = t.wareid "
								+ "where id in(" + placeholders.toString() + ")", queryArgs);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.onlylistview, null);
		TextView emptyTextView = (TextView) view.findViewById(R.id.emptyView);
		ListView mListView = (ListView) view.findViewById(R.id.id_tree);
		emptyTextView.setVisibility(View.GONE);
		mListView.setAdapter(new RtnGoodsAdapter(getActivity(), mcursor));
		// The popup is as wide as the clicked row and focusable, so touches outside dismiss it.
		final PopupWindow popWnd = new PopupWindow(view, v.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWnd.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> listView, View itemView,
					int listv_position, long arg3)
			{
				// The id is read before dismiss, because the dismiss listener closes mcursor.
				// Column 3 is the selected id column.
				mcursor.moveToPosition(listv_position);
				currWareID = mcursor.getInt(3) + "";
				popWnd.dismiss();
				getWareInfos(currWareID, currWareKindID, v);
			}
		});
		popWnd.showAsDropDown(v);
		// Closing the cursor on dismiss covers both a pick and an outside tap.
		popWnd.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (mcursor != null)
				{
					mcursor.close();
				}
			}
		});
	}

	private void openCtm_prepaid_remainder()
	{
		// The result is sorted by CODE; the column list names the keys each row map carries.
		wareInfos = pubUtils.sltGetTableInfos(getActivity(),
				pubUtils.sltGetRemainRtnGoodsSql(currCtmID), new String[] {
						"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
						"PACKGENE_NUM", "PRICE", "wareids" }, null, null,
				null, null, "CODE", null);
		// An empty or null result shows the empty-state text and clears the adapter.
		if (wareInfos == null || wareInfos.isEmpty())
		{
			tv_show.setVisibility(View.VISIBLE);
			lvWares.setAdapter(null);
		} else
		{
			tv_show.setVisibility(View.GONE);
			waresListAdapter = new WaresListAdapter(wareInfos, getActivity());
			lvWares.setAdapter(waresListAdapter);
		}
		// WaresListAdapter returns the position as the item id, so in this mode the handler works
		// from wareInfos.get(position).
		lvWares.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (currWareKindID.equals(SCHOSEDWARES))
				{
					getWareInfos(String.valueOf(id), SCHOSEDWARES, view);
				} else
				{
					HashMap<String, String> currProduct = wareInfos
							.get(position);
					currWareID = currProduct.get("ID").toString().trim();
					currWareStockNum = currProduct.get("PACKGENE_NUM");
					smlSaleprice = pubUtils.getdouble(currProduct.get("PRICE"));
					currPosition = position;
					wareids = currProduct.get("WAREIDS");
					if (wareids.indexOf(",") > 0)
					{
						showWareList(view, wareids);
					} else
					{
						// A row with ID "0" is a catch-all entry: it opens ChoseWaresActivity2 for
						// billtype 2 with the customer and local storehouse, instead of a single
						// ware.
						if (currWareID.equals("0"))
						{
							Intent i = new Intent(getActivity(), ChoseWaresActivity2.class);
							i.putExtra("billtype", 2);
							i.putExtra("ctmid", currCtmID);
							i.putExtra("ctmname", currCtmName);
							i.putExtra("storehouseid", publicValues.getLocalStoreID() + "");
							startActivity(i);
						} else
						{
							getWareInfos(currWareID, currWareKindID, view);
						}
					}
				}
			}
		});
	}

	/*
	 * 同服务器连接查询商品价格
	 */
	private void getWareInfosFromSrv()
	{
		// A new dialog is made on each call; getWareInfoshandler cancels it when the background
		// reply arrives.
		pd = new ProgressDialog(getActivity()); // 创建对话框
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show(); // 显示对话框
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}

	/*
	 * 打开商品编辑界面：已选过的商品带入已选数据，否则先选择生产日期再从服务器获取价格
	 */
	private void getWareInfos(String productID, String wareKindGroup, View view)
	{
		// Opens EditWare2 with the staged values when a matching tmp_possale row exists. Otherwise
		// it settles the production date and fetches the price from the server.
		String detailMemo = "";
		Intent c1 = null;
		Cursor wareInfoCursor;
		// Chosen-wares mode looks up one row by _id. Otherwise it matches ware, first-unit price
		// (index 1 of currWareStockNum, which must have two parts) and ware group, highest smlsale
		// first.
		if (wareKindGroup.equals(SCHOSEDWARES))
		{
			wareInfoCursor = db.query("tmp_possale", null, " _id=? and "
					+ "billtype=? ", new String[] { "" + productID, "2" },
					null, null, null, null);
		} else
		{
			wareInfoCursor = db.query("tmp_possale", null,
					" wareid=? and billtype=? and fstsale = ? and swwareids = ?",
					new String[] { productID, "2",
					currWareStockNum.split(" ")[1], wareids }, null, null,
					"smlsale desc", null);
		}
		// Existing rows open the editor with isNew false; a new ware goes through the server path,
		// which sends isNew true.
		if (wareInfoCursor.getCount() > 0)
		{
			c1 = new Intent(getActivity(), EditWare2.class);
			String title = this.getActivity().getTitle()
					.toString();
			// A title containing 综合销售 adds billtype1 88 and the bill number from
			// MultiOperActivity21. A 配送订单 title then resets chosebillno to "" and adds saleorder
			// 25.
			if (title.contains("综合销售"))
			{
				c1.putExtra("billtype1", 88);
				c1.putExtra("chosebillno", ((MultiOperActivity21) getActivity())
						.getChoseBillNo());
			} else
			{
				c1.putExtra("chosebillno", "");
			}
			if (title.contains("配送订单"))
			{
				c1.putExtra("saleorder", 25);
				c1.putExtra("chosebillno", "");
			}
			String giftfstnumber_print = "";
			detailMemo = "";
			// The first row fills most extras. Later rows only supply giftfstnumber and a memo if
			// the first row had none. With rows sorted by smlsale desc, priced 3.5 then 0, the 3.5
			// row gives fstnumber and the 0 row gives giftfstnumber.
			while (wareInfoCursor.moveToNext())
			{

				if (wareInfoCursor.isFirst())
				{
					c1.putExtra("wareids", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("swwareids")));
					c1.putExtra("billtype", 2);
					c1.putExtra("wareid", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("wareid")));
					c1.putExtra("warecode", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("warecode")));
					c1.putExtra("warebarcode", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("warebarcode")));
					c1.putExtra("warename", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("warename")));
					c1.putExtra("warespec", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("warespec")));
					c1.putExtra("fstpackgene", pubUtils.round(wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("fstpackgene")), 4));
					c1.putExtra("sndpackgene", pubUtils.round(wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("sndpackgene")), 4));
					c1.putExtra("normalsmlsale", pubUtils.round(wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("normalsmlsale")), 4)); // 最低售价
					c1.putExtra("fstsale", pubUtils.round(wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("fstsale")), 2)); // 售价（大单位）
					c1.putExtra("smlsale", pubUtils.round(wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("smlsale")), 4)); // 售价（零售）
					c1.putExtra("productdate", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("productdate")));
					// When the first row itself has price 0, its quantity is treated as the gift
					// quantity and the priced quantity becomes "0.0.0".
					if (wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("smlsale")) == 0)
					{
						c1.putExtra("fstnumber", "0.0.0");
						giftfstnumber_print = wareInfoCursor.getString(wareInfoCursor.getColumnIndex("fstnumber"));
					} else
					{
						c1.putExtra("fstnumber", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("fstnumber")));
					}
					c1.putExtra("totalsale", pubUtils.round(wareInfoCursor.getDouble(wareInfoCursor.getColumnIndex("totalsale")), 2));
					if (TextUtils.isEmpty(wareInfoCursor.getString(wareInfoCursor.getColumnIndex("DetailMemo"))))
					{
						detailMemo = "";
					} else
					{
						detailMemo = wareInfoCursor.getString(wareInfoCursor.getColumnIndex("DetailMemo"));
					}
					c1.putExtra("smlunit", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("wareunit")));
					c1.putExtra("fstunit", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("fstunit")));
					c1.putExtra("sndunit", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("sndunit")));
					c1.putExtra("ctmid", currCtmID);
					c1.putExtra("ctmname", currCtmName);
					// A staged row carries its own stock, while a fresh lookup takes index 0 of
					// the clicked row's stock string.
					if (wareKindGroup.equals(SCHOSEDWARES))
					{
						c1.putExtra("stocknum", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("fststocknum")));
					} else
					{
						c1.putExtra("stocknum", currWareStockNum.split(" ")[0].toString());
					}
					c1.putExtra("_id", wareInfoCursor.getString(wareInfoCursor.getColumnIndex("_id")));
				} else
				{
					giftfstnumber_print = wareInfoCursor.getString(wareInfoCursor.getColumnIndex("fstnumber"));
					// detailMemo keeps the first non-empty DetailMemo found across all rows.
					if (TextUtils.isEmpty(detailMemo))
					{
						if (TextUtils.isEmpty(wareInfoCursor.getString(wareInfoCursor.getColumnIndex("DetailMemo"))))
						{
							detailMemo = "";
						} else
						{
							detailMemo = wareInfoCursor.getString(wareInfoCursor.getColumnIndex("DetailMemo"));
						}
					}
				}
			}
			// An empty gift quantity is sent as "0.0.0", the same zero form used for fstnumber.
			c1.putExtra("giftfstnumber", giftfstnumber_print.equals("") ? "0.0.0" : giftfstnumber_print);
			c1.putExtra("costid", costIDString);
			c1.putExtra("costname", costNameString);
			c1.putExtra("detailmemo", detailMemo);
			c1.putExtra("isNew", false);
			// Outside chosen-wares mode, the group id from the clicked row replaces the value read
			// from the staged row.
			if (!wareKindGroup.equals(SCHOSEDWARES))
			{
				c1.putExtra("wareids", wareids);
			}
			startActivity(c1);
		} else
		{
			// Cleared first so a date from an earlier selection is not sent for this ware.
			productdate = "";
			if (choseProductdate && saleorder != 25)
			{
				// The production-date rows decide the flow: several rows show a picker popup, one
				// row is used directly, and none leaves the date empty and the stock at 0.
				Cursor cr = db.rawQuery(pubUtils.sltGetChosedWareSql(productID), null);
				if (cr.getCount() > 1)
				{
					LayoutInflater inflater = LayoutInflater.from(getActivity()
							.getApplicationContext());
					View popView = inflater.inflate(R.layout.onlylistview,
							null);
					TextView tv = (TextView) popView
							.findViewById(R.id.emptyView);
					tv.setVisibility(View.GONE);
					ListView lv = (ListView) popView.findViewById(R.id.id_tree);
					lv.setAdapter(new SimpleCursorAdapter(getActivity()
							.getApplicationContext(),
							R.layout.money_report_item, cr, new String[] {
									"productdate", "remainstocknum",
									"packgene_num" }, new int[] {
									R.id.tv_money_report_item_shpname,
									R.id.tv_money_report_item_totalsale,
									R.id.tv_money_report_item_shpnum }, 0));
					final PopupWindow pw = new PopupWindow(popView,
							view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255,
							0, 0, 255)));
					pw.showAsDropDown(view);
					final Cursor cursor = cr;
					pw.setOnDismissListener(new OnDismissListener()
					{
						@Override
						public void onDismiss()
						{
							// The isClosed check is needed because a pick that has a date closes
							// the cursor before dismissing.
							if (!cursor.isClosed())
							{
								cursor.close();
							}
						}
					});
					lv.setOnItemClickListener(new OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							cursor.moveToPosition(position);
							// Column 0 is read as the production date. An empty value keeps
							// productdate "" and leaves smlStore as it was.
							if (cursor.getString(0) == null
									|| cursor.getString(0).equals(""))
							{
								productdate = "";
							} else
							{
								smlStore = cursor.getDouble(cursor
										.getColumnIndex("remainstocknum"));
								productdate = cursor.getString(0);
								cursor.close();
							}
							pw.dismiss();
							// This runs after productdate is set, because the handler reads it
							// when the reply arrives.
							getWareInfosFromSrv();
						}
					});
				} else if (cr.getCount() == 1)
				{
					cr.moveToFirst();
					if (cr.getString(0) == null || cr.getString(0).equals(""))
					{
						productdate = "";
					} else
					{
						smlStore = cr.getDouble(cr
								.getColumnIndex("remainstocknum"));
						productdate = cr.getString(0);
					}
					cr.close();
					getWareInfosFromSrv();
				} else
				{
					smlStore = 0;
					productdate = "";
					getWareInfosFromSrv();
				}
			} else
			{
				getWareInfosFromSrv();
			}
		}
		// Closed on both branches; the date cursor has its own closing path.
		wareInfoCursor.close();
	}

	/**
	 * Remaining stock of the chosen production-date row, or 0 when no date rows exist.
	 */
	private double smlStore;

	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the looper of the thread that created the fragment. Each case cancels the
			// dialog shown by getWareInfosFromSrv.
			switch (msg.what)
			{
			case 1:
				pd.cancel(); // 取消对话框
				Toast.makeText(getActivity(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel(); // 取消对话框
				Toast.makeText(getActivity(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				pd.cancel(); // 取消对话框
				// The fragment may have been detached while the fetch ran, and the intent needs an
				// activity.
				if (getActivity() == null)
				{
					break;
				}
				// The server reply is one comma-separated record; this reads fields 0 to 8 and 12,
				// so a reply with fewer than 13 fields is reported as a failure.
				String[] temp = getWareInfosFromSrvString == null ? new String[0]
						: getWareInfosFromSrvString.split("\\,");
				if (temp.length < 13)
				{
					Toast.makeText(getActivity(), "获取服务器数据失败！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Intent c = null;

				// Reply fields map as 0 code, 1 name, 2 barcode, 3 spec, 4 and 5 pack factors, 6
				// to 8 first, second and small units, and 12 minimum price.
				c = new Intent(getActivity(), EditWare2.class);
				c.putExtra("wareid", currWareID);
				c.putExtra("warecode", temp[0]);
				c.putExtra("warebarcode", temp[2]);
				c.putExtra("warename", temp[1]);
				c.putExtra("warespec", temp[3]);
				c.putExtra("fstpackgene", pubUtils.getdouble(temp[4]));
				c.putExtra("sndpackgene", pubUtils.getdouble(temp[5]));
				c.putExtra("normalsmlsale", pubUtils.getdouble(temp[12])); // 最低售价
				c.putExtra("fstnumber", "0.0.0");
				c.putExtra("totalsale", 0.0);
				c.putExtra("detailmemo", "");
				c.putExtra("smlunit", temp[8]);
				c.putExtra("fstunit", temp[6]);
				c.putExtra("sndunit", temp[7]);
				// The chosen production date is sent under both productdate and giftproduct.
				c.putExtra("productdate", productdate);
				c.putExtra("giftproduct", productdate);
				c.putExtra("billtype", 2);
				c.putExtra("ctmid", currCtmID);
				c.putExtra("ctmname", currCtmName);
				String title = getActivity().getTitle().toString();
				if (title.contains("综合销售"))
				{
					c.putExtra("billtype1", 88);
					c.putExtra("chosebillno",
							((MultiOperActivity21) getActivity())
									.getChoseBillNo());
				} else
				{
					c.putExtra("chosebillno", "");
				}
				if (title.contains("配送订单"))
				{
					c.putExtra("saleorder", 25);
					c.putExtra("chosebillno", "");
				}
				c.putExtra("giftfstnumber", "0.0.0");
				c.putExtra("costid", costIDString);
				c.putExtra("costname", costNameString);
				// Stock and first-unit price come from the clicked row's PACKGENE_NUM, which needs
				// at least two space-separated parts. For "12 3.456", stocknum is "12" and fstsale
				// is 3.46.
				String[] pa = currWareStockNum.split(" ");
				String stockNum, fstsale, pricetype;
				if (pa.length == 3)
				{
					stockNum = pa[0];
					fstsale = pa[1];
					pricetype = pa[2];
				} else
				{
					stockNum = pa[0];
					fstsale = pa[1];
				}
				c.putExtra("fstsale", pubUtils.round(
						pubUtils.getdouble(fstsale), 2));
				c.putExtra("smlsale", pubUtils.round(smlSaleprice, 4));
				c.putExtra("stocknum", stockNum);
				c.putExtra("isNew", true);
				c.putExtra("wareids", wareids);
				startActivity(c);
				break;
			}
		}
	};

	class GetWareInfoThread implements Runnable
	{
		@Override
		public void run()
		{
			// Runs on a ThreadPoolManager thread. The reply string is stored in the shared field
			// before the message is sent, so the handler reads the finished value.
			Message msg = getWareInfoshandler.obtainMessage();
			Context context = getActivity();
			// With no activity the reply is "", which splits into fewer than 13 fields and is
			// reported as a failure.
			getWareInfosFromSrvString = context == null ? "" : pubUtils.sltGetCtmWarePrice(
					context, currCtmID, currWareID);
			msg.what = 0; // 成功
			getWareInfoshandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{// 处理信息

		@Override
		public void handleMessage(Message msg)
		{
			// Cases 0 to 2 only cancel the dialog and report. Case 101 rebuilds the list from
			// wareInfos and rebinds the same click routing as openChosedWares.
			switch (msg.what)
			{
			case 1:
				pd.cancel(); // 取消对话框
				Toast.makeText(getActivity(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel(); // 取消对话框
				Toast.makeText(getActivity(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				pd.cancel(); // 取消对话框
				break;
			case 101:
				pd.cancel();
				if (wareInfos == null || wareInfos.size() <= 0)
				{
					lvWares.setAdapter(null);
					Toast.makeText(getActivity(), "没有满足条件的记录!",
							Toast.LENGTH_SHORT).show();
				} else
				{
					waresListAdapter = new WaresListAdapter(wareInfos,
							getActivity());
					lvWares.setAdapter(waresListAdapter);
					lvWares.setOnItemClickListener(new OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{

							if (currWareKindID.equals(SCHOSEDWARES))
							{
								getWareInfos(String.valueOf(id), SCHOSEDWARES,
										view);
							} else
							{
								HashMap<String, String> currProduct = wareInfos
										.get(position);
								currWareID = currProduct.get("ID").toString()
										.trim();
								currWareStockNum = currProduct.get("PACKGENE_NUM").toString().trim();
								smlSaleprice = pubUtils.getdouble(currProduct
										.get("PRICE"));
								currPosition = position;
								wareids = currProduct.get("WAREIDS");
								if (wareids.indexOf(",") > 0)
								{
									showWareList(view, wareids);
								} else
								{
									getWareInfos(currWareID, currWareKindID,
											view);
								}
							}
						}
					});
				}
				break;
			}
		}
	};

	private class RefreshList extends AsyncTask<Void, Void, Cursor>
	{

		/**
		 * Re-runs the chosen-wares query off the main thread; onPostExecute then updates the list
		 * on the main thread.
		 */
		protected Cursor doInBackground(Void... params)
		{
			return db.query("tmp_possale", null, "billtype=?",
					new String[] { "2" }, null, null, null, null);
		}

		protected void onPostExecute(Cursor cr)
		{
			((SimpleCursorAdapter) lvWares.getAdapter()).changeCursor(cr);
			wareCursor.close();
			// wareCursor is kept pointing at the live cursor so openChosedWares and onDestroy
			// close the right one.
			wareCursor = cr;
			int columnIndex = cr.getColumnIndex("totalsale");
			double xj = 0;
			// Sums totalsale over all returned rows, rounded to 2 places, for the return total.
			while (cr.moveToNext())
			{
				xj += cr.getDouble(columnIndex);
			}
			rtnGoodsTotalTextView.setText(String.valueOf(pubUtils.round(xj, 2)));
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		private TextView wareNameTextView;
		private TextView wareSpecTextView;
		private TextView wareIDTextView;
		private TextView packgeneNumTextView;
		private TextView wareFstSalepriceTextView;
		private ImageView checkedImageView;
		private TextView saleNumTextView;
		private TextView tvBarcode;
	}

	/**
	 * Binds remaining-goods row maps to item_wares_includestock rows. For each row it checks
	 * tmp_possale to show a checkmark and the quantity already staged.
	 */
	public class WaresListAdapter extends BaseAdapter
	{

		private ArrayList<HashMap<String, String>> mList;
		private Context mContext;

		public WaresListAdapter(
				ArrayList<HashMap<String, String>> list, Context context)
		{
			mList = list;
			mContext = context;
		}

		public void refresh(ArrayList<HashMap<String, String>> list)
		{
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			// A null list shows as an empty list.
			if (mList == null)
			{
				return 0;
			} else
			{
				return mList.size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The item id is the position, which is why click handlers index wareInfos by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder holder = null;
			View v = null;
			if (view == null)
			{
				v = View.inflate(getActivity(),
						R.layout.item_wares_includestock, null);
				holder = new ViewHolder();
				holder.wareNameTextView = (TextView) v
						.findViewById(R.id.tvWareName);
				holder.wareSpecTextView = (TextView) v
						.findViewById(R.id.tvWareSpec);
				holder.wareIDTextView = (TextView) v
						.findViewById(R.id.tvWareID);
				holder.packgeneNumTextView = (TextView) v
						.findViewById(R.id.tvWarePackgeneNum);
				holder.saleNumTextView = (TextView) v
						.findViewById(R.id.tvSaleNum);
				holder.checkedImageView = (ImageView) v
						.findViewById(R.id.ivChecked);
				holder.wareFstSalepriceTextView = (TextView) v
						.findViewById(R.id.tvWareFstPrice);
				holder.tvBarcode = (TextView) v.findViewById(R.id.tvBarcode);
				v.setTag(holder);
			} else
			{
				v = view;
				holder = (ViewHolder) v.getTag();
			}

			hm = mList.get(position);
			if (TextUtils.isEmpty(hm.get("IBARCODE")))
			{
				holder.tvBarcode.setVisibility(View.GONE);
			} else
			{
				holder.tvBarcode.setVisibility(View.VISIBLE);
				holder.tvBarcode.setText("【" + hm.get("IBARCODE") + "】");
			}
			// 商品姓名
			holder.wareNameTextView.setText(hm.get("NAME"));
			holder.wareSpecTextView.setText(hm.get("BASICSPEC"));
			// The ID "0" row hides its price and shows, in 元, the staged billtype 2 total for
			// wares that are not in this customer's ctm_prepayment_remainder.
			if (hm.get("ID").equals("0"))
			{
				holder.wareFstSalepriceTextView.setVisibility(View.GONE);// 隐藏单价
				if (hm.get("PACKGENE_NUM") == null
						|| hm.get("PACKGENE_NUM").equals("0"))
				{
					holder.packgeneNumTextView.setText("");
				} else
				{
					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
				}
				double totalSale = pubUtils.sltGetFieldAsDouble(
						getActivity(),
						"tmp_possale",
						"ifnull(sum(totalsale),0)",
						"billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)",
						new String[]
						{ "2", currCtmID });
				if (totalSale > 0)
				{
					holder.checkedImageView
							.setImageResource(R.drawable.check_on);
					holder.saleNumTextView.setText(pubUtils
							.round(totalSale, 2) + "元");
				} else
				{
					holder.checkedImageView
							.setImageResource(R.drawable.check_off);
					holder.saleNumTextView.setText("");
				}
			} else
			{
				// For "12 3.5" the row shows price "3.5/个" with the default unit and stock "12"; a
				// third part such as "12 3.5 X" shows "3.5/X".
				String[] temp = hm.get("PACKGENE_NUM").split(" ");
				String num, price, type;
				if (temp.length == 3)
				{
					num = temp[0];
					price = temp[1];
					type = temp[2];
				} else
				{
					num = temp[0];
					price = temp[1];
					type = "个";
				}
				holder.wareFstSalepriceTextView.setVisibility(View.VISIBLE);// 显示单价
				holder.wareFstSalepriceTextView.setText(price + "/" + type);
				if (hm.get("PACKGENE_NUM") == null
						|| hm.get("PACKGENE_NUM").equals("0"))
				{
					holder.packgeneNumTextView.setText("");
				} else
				{
					holder.packgeneNumTextView.setText(num);
				}
				holder.wareFstSalepriceTextView.setTag(price);
				// Staged quantity is matched by storehouse, ware group and first-unit price
				// rounded to 2 places. The price is bound as text and cast to real so it compares
				// with the rounded value.
				String sql = "select sum(smlnumber),fstpackgene,sndpackgene,fstunit,sndunit,wareunit from tmp_possale where billtype=2 and storehouseid="
						+ publicValues.getLocalStoreID()
						+ " and swwareids = ?"
						+ " and round(fstsale,2)=cast(? as real)";
				// Storehouse choice for sale orders: SaleOrderStoreID1 if nonzero, else
				// SaleOrderStoreID if nonzero, else the main store.
				if (saleorder == 25)
				{
					int sloStoreId = 0;
					if (publicValues.getSaleOrderStoreID1() == 0)
					{
						if (publicValues.getSaleOrderStoreID() == 0)
						{
							sloStoreId = publicValues.getMainStoreID();
						} else
						{
							sloStoreId = publicValues.getSaleOrderStoreID();
						}
					} else
					{
						sloStoreId = publicValues.getSaleOrderStoreID1();
					}
					sql = "select sum(smlnumber),fstpackgene,sndpackgene,fstunit,sndunit,wareunit from tmp_possale where billtype=2 and storehouseid="
							+ sloStoreId
							+ " and swwareids = ?"
							+ " and round(fstsale,2)=cast(? as real)";
				}
				Cursor cr = db.rawQuery(sql, new String[] { hm.get("WAREIDS"), price });
				String xs = "";
				// An aggregate query returns a row even with no matches. An empty string from
				// getDesNum leaves the row unchecked.
				if (cr.moveToFirst())
				{
					xs = pubUtils.getDesNum(cr.getDouble(0), cr.getDouble(1),
							cr.getDouble(2), cr.getString(3), cr.getString(4),
							cr.getString(5), 2);
				}
				cr.close();
				if (!TextUtils.isEmpty(xs))
				{
					holder.checkedImageView
							.setImageResource(R.drawable.check_on);
					holder.saleNumTextView.setText(xs);
				} else
				{
					holder.checkedImageView
							.setImageResource(R.drawable.check_off);
					holder.saleNumTextView.setText("");
				}
			}
			return v;
		}

		/**
		 * Refreshes one row in place without rebinding the list. Positions outside the visible
		 * range are ignored, and the child index is the position minus the first visible position.
		 */
		public void updataView(int position, ListView lv)
		{
			int firstVisiblePosition = lv.getFirstVisiblePosition();
			int lastVisiblePosition = lv.getLastVisiblePosition();

			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition)
			{
				View convertView = lv.getChildAt(position
						- firstVisiblePosition);
				ViewHolder holder = (ViewHolder) convertView.getTag();
				hm = mList.get(position);
				if (hm.get("ID").equals("0"))
				{
					double totalSale = pubUtils.sltGetFieldAsDouble(
							getActivity(),
							"tmp_possale",
							"ifnull(sum(totalsale),0)",
							"billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)",
							new String[]
							{ "2", currCtmID });
					if (totalSale > 0)
					{
						holder.checkedImageView
								.setImageResource(R.drawable.check_on);
						holder.saleNumTextView.setText(pubUtils.round(
								totalSale, 2)
								+ "元");
					} else
					{
						holder.checkedImageView
								.setImageResource(R.drawable.check_off);
						holder.saleNumTextView.setText("");
					}
				} else
				{
					// Unlike getView, this matches on the row's own ware id and reads the stored
					// descnum text rather than summing quantities.
					String price = hm.get("PACKGENE_NUM").split(" ")[1];
					String sql = "billtype=2 and storehouseid="
							+ publicValues.getLocalStoreID()
							+ " and wareid=?"
							+ " and round(fstsale,2)=cast(? as real)";
					if (saleorder == 25)
					{
						int sloStoreId = 0;
						if (publicValues.getSaleOrderStoreID1() == 0)
						{
							if (publicValues.getSaleOrderStoreID() == 0)
							{
								sloStoreId = publicValues.getMainStoreID();
							} else
							{
								sloStoreId = publicValues.getSaleOrderStoreID();
							}
						} else
						{
							sloStoreId = publicValues.getSaleOrderStoreID1();
						}
						sql = "billtype=2 and storehouseid="
								+ sloStoreId
								+ " and wareid=?"
								+ " and round(fstsale,2)=cast(? as real)";
					}
					String descNum = pubUtils.sltGetFieldAsString(getActivity(),
							"tmp_possale", "descnum", sql,
							new String[] { hm.get("ID"), price });
					// An empty descnum means nothing is staged at that price, so the row is
					// unchecked.
					if (!descNum.equals(""))
					{
						holder.checkedImageView
								.setImageResource(R.drawable.check_on);
						holder.saleNumTextView.setText(descNum);
					} else
					{
						holder.checkedImageView
								.setImageResource(R.drawable.check_off);
						holder.saleNumTextView.setText("");
					}
				}
			}
		}
	}

	/**
	 * Saves the customer so a recreated fragment restores it without reading the header tag.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("ctmid", currCtmID); // 存入当前客户ID
		outState.putString("ctmname", currCtmName); // 存入当前客户名称
	}

}
