/*
 * Shows one customer's stock lines, read from the local SQLite tables ctm_warestock and wareinfo,
 * as a list with a running total of totalsale. onCreate reads the customer id and name from the
 * launching Intent, then initData fills wareInfos and totalMoney before initView binds them, so
 * the order of those two calls matters. The inner adapter reads wareInfos directly. onResume
 * reloads that same list and notifies the adapter whenever the user comes back from the edit,
 * chooser or delete flows. Tapping a row opens EditWare3 with that line's values, and the add and
 * delete actions lead to ChoseWaresForCtmActivity.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;

/*
 * 客户中商品库存明细
 */
public class CtmWareInfoActivity extends Activity implements View.OnClickListener {

	Button btn_addware;
	Button btn_deleteware;
	Button backButton;
	TextView titleTextView;

	ListView lvWareInfos;
	TextView tv_nowares;

	String currCtmName;
	String currCtmIdString;
	/**
	 * Shared between initData, which refills it in place, and the adapter, which reads it on every
	 * getView call. The list object is never replaced, so the adapter stays bound to the same
	 * instance.
	 */
	ArrayList<WareInfos> wareInfos = new ArrayList<WareInfos>();
	private CtmWareInfoAdapter myAdapter;

	/**
	 * Counts onResume calls. The first resume follows onCreate, which has already loaded the data,
	 * so only later resumes reload.
	 */
	int isFirst = 0;
	CrashApplication publicValues;
	TextView tv_totalmoney;
	/**
	 * Sum of totalsale over all loaded rows. initData resets it to zero before summing, so
	 * repeated reloads do not add onto the old total.
	 */
	double totalMoney = 0.00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView. setFeatureInt then applies the
		// header layout, whose back button and title text are looked up below.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_ctm_ware_info);
		this.getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.title_onlyleft);

		MobileApplication.getInstance().addActivity(this);
		isFirst = 0;
		publicValues = (CrashApplication) getApplication();

		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CtmWareInfoActivity.this.finish();

			}
		});

		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("客户库存");

		Intent getIntent = getIntent();
		// Used as the customerid selection argument in every query and delete here, and passed on
		// to the next screens.
		currCtmIdString = getIntent.getStringExtra("customerid");
		currCtmName = getIntent.getStringExtra("customername");
		// initData must run before initView, because initView chooses between the empty hint and
		// the list from wareInfos.size().
		initData();
		initView();

	}

	@SuppressLint("SetTextI18n")
	private void initView() {
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_totalmoney.setText("" + pubUtils.round(totalMoney, 2));

		lvWareInfos = (ListView) findViewById(R.id.lvWareInfos);
		tv_nowares = (TextView) findViewById(R.id.tv_nowares);
		btn_addware = (Button) findViewById(R.id.btn_addware);
		btn_deleteware = (Button) findViewById(R.id.btn_deleteware);
		btn_deleteware.setOnClickListener(this);
		btn_addware.setOnClickListener(this);

		// With no rows, the list gets no adapter here. onResume creates the adapter later if rows
		// appear after the user adds wares.
		if (wareInfos.size() == 0) {
			tv_nowares.setVisibility(View.VISIBLE);
			tv_nowares.setOnClickListener(this);
		} else {
			tv_nowares.setVisibility(View.GONE);
			myAdapter = new CtmWareInfoAdapter();
			lvWareInfos.setAdapter(myAdapter);
			lvWareInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					intentToEditWare(position);
				}
			});
		}
	}

	/**
	 * Passes every field of the tapped row to EditWare3, with wareid sent as a String. The pack
	 * factors and the small-unit price go through pubUtils.round with 4 places, and the first-unit
	 * price and the total with 2. position indexes wareInfos directly, which matches the list
	 * because the adapter reads the same list.
	 */
	protected void intentToEditWare(int position) {
		int wareId = wareInfos.get(position).getWareId();
		Intent intent = new Intent(CtmWareInfoActivity.this, EditWare3.class);
		intent.putExtra("wareid", wareId + "");
		intent.putExtra("warecode", wareInfos.get(position).getWareCode());
		intent.putExtra("warebarcode",
				wareInfos.get(position).getWarebarcode());
		intent.putExtra("warename", wareInfos.get(position).getWareName());
		intent.putExtra("warespec", wareInfos.get(position).getWareSpecs());
		intent.putExtra("fstpackgene",
				pubUtils.round(wareInfos.get(position).getFstpackgene(), 4));
		intent.putExtra("sndpackgene",
				pubUtils.round(wareInfos.get(position).getSndpackgene(), 4));
		intent.putExtra("fstsale",
				pubUtils.round(wareInfos.get(position).getFstsale(), 2));
		intent.putExtra("smlsale",
				pubUtils.round(wareInfos.get(position).getSmlsale(), 4));
		intent.putExtra("fstnumber", wareInfos.get(position).getFstnumber());
		intent.putExtra("totalsale",
				pubUtils.round(wareInfos.get(position).getTotalsale(), 2));
		intent.putExtra("smlunit", wareInfos.get(position).getSmlunit());
		intent.putExtra("fstunit", wareInfos.get(position).getFstunit());
		intent.putExtra("sndunit", wareInfos.get(position).getSndunit());
		intent.putExtra("ctmid", currCtmIdString);
		intent.putExtra("ctmname", currCtmName);
		intent.putExtra("prodate", wareInfos.get(position).getWareDate());
		intent.putExtra("isMain", true);
		intent.putExtra("warepath", wareInfos.get(position).getWarephpath());
		startActivity(intent);
	}

	/**
	 * Rebuilds wareInfos and totalMoney for currCtmIdString. For each ctm_warestock row it runs a
	 * second query on wareinfo by id to fetch the name, specs, code, barcode and three unit names.
	 * totalMoney grows before that lookup, so if the lookup throws, the caught exception ends the
	 * load: the current row is counted in the total but not in the list, and earlier rows are
	 * kept.
	 */
	private void initData() {
		totalMoney = 0.00;
		if (wareInfos.size() > 0) {
			wareInfos.clear();
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		Cursor cursor1 = null;
		try {
			cursor = db
					.query("ctm_warestock",
							new String[] { "wareid", "descnum", "PRODUCTDATE",
									"fstnumber", "totalsale", "fstpackgene",
									"sndpackgene", "fstsale", "smlsale",
									"maturedate" }, "customerid = ?",
							new String[] { currCtmIdString }, null, null, null,
							null);
			int count = cursor.getCount();
			if (count > 0) {
				while (cursor.moveToNext()) {
					WareInfos ware = new WareInfos();
					int wareid = cursor.getInt(0);
					String descnum = cursor.getString(1);
					String date = cursor.getString(2);
					String maturedate = cursor.getString(9);

					String fnumber = cursor.getString(3);
					double totalsale = cursor.getDouble(4);
					totalMoney += totalsale;
					// Only one wareinfo cursor is open at a time. The previous row's cursor is
					// closed before the next query replaces it.
					if (cursor1 != null) {
						cursor1.close();
					}
					cursor1 = db
							.query("wareinfo",
									new String[] { "name", "specs", "code",
											"ibarcode", "fstunit", "sndunit",
											"smallunit" }, "id = ?",
									new String[] { wareid + "" }, null, null,
									null, null);
					// Reads columns on the assumption that the id matches a wareinfo row. With no
					// match, getString throws and the catch below stops the loop.
					cursor1.moveToFirst();
					String wareName = cursor1.getString(0);
					String wareSpecs = cursor1.getString(1);
					ware.setWareName(wareName);
					ware.setWareId(wareid);
					ware.setFststocknum(descnum);
					ware.setWareDate(date);
					ware.setWareQgp(maturedate);
					ware.setWareSpecs(wareSpecs);

					ware.setFstnumber(fnumber);
					ware.setTotalsale(totalsale);
					ware.setWareCode(cursor1.getString(2));
					ware.setWarebarcode(cursor1.getString(3));
					ware.setFstpackgene(cursor.getDouble(5));
					ware.setSndpackgene(cursor.getDouble(6));
					ware.setFstsale(cursor.getDouble(7));
					ware.setSmlsale(cursor.getDouble(8));
					ware.setFstunit(cursor1.getString(4));

					ware.setSndunit(cursor1.getString(5));
					ware.setSmlunit(cursor1.getString(6));
					wareInfos.add(ware);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both cursors are closed here, including the last wareinfo cursor that the loop left
			// open. The database is closed in either branch, so each openDatabase call is paired
			// with one closeDatabase.
			if (cursor != null) {
				cursor.close();
			}
			if (cursor1 != null) {
				cursor1.close();
				DatabaseManager.getInstance().closeDatabase();
			} else {
				DatabaseManager.getInstance().closeDatabase();
			}

		}

	}

	@Override
	public void onClick(View v) {
		// The empty-state hint and the add button both open the ware chooser for this customer.
		if (v.getId() == R.id.tv_nowares || v.getId() == R.id.btn_addware) {
			Intent intent = new Intent(CtmWareInfoActivity.this,
					ChoseWaresForCtmActivity.class);
			intent.putExtra("customerid", currCtmIdString);
			intent.putExtra("customername", currCtmName);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_deleteware) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("温馨提示！").setMessage("是否删除数据重新盘点？");
			// On confirm, this customer's rows are deleted from both ctm_warestock and
			// tmp_ctm_warestock before the chooser opens. This screen reloads the emptied list in
			// onResume when the user returns.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					db.delete("ctm_warestock", "customerid = ?",
							new String[] { currCtmIdString });
					db.delete("tmp_ctm_warestock", "customerid = ?",
							new String[] { currCtmIdString });
					DatabaseManager.getInstance().closeDatabase();

					Intent intent = new Intent(CtmWareInfoActivity.this,
							ChoseWaresForCtmActivity.class);
					intent.putExtra("customerid", currCtmIdString);
					intent.putExtra("customername", currCtmName);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// The confirmation appears only when there is something to delete. With an empty list,
			// the delete button goes straight to the chooser.
			if (wareInfos.size() > 0) {
				builder.create().show();
			} else {
				Intent intent = new Intent(CtmWareInfoActivity.this,
						ChoseWaresForCtmActivity.class);
				intent.putExtra("customerid", currCtmIdString);
				intent.putExtra("customername", currCtmName);
				startActivity(intent);
			}
		}

	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onResume() {
		// Reloads after returning from another screen. The adapter is created here if initView
		// found no rows. When the list becomes empty, the existing adapter is still notified so
		// the old rows vanish behind the hint.
		if (isFirst > 0) {
			initData();
			tv_totalmoney.setText("" + pubUtils.round(totalMoney, 2));
			if (wareInfos.size() > 0) {
				tv_nowares.setVisibility(View.GONE);
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				} else {
					myAdapter = new CtmWareInfoAdapter();
					lvWareInfos.setAdapter(myAdapter);
					lvWareInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							intentToEditWare(position);
						}
					});
				}
			} else {
				tv_nowares.setVisibility(View.VISIBLE);
				tv_nowares.setOnClickListener(this);
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
			}
		}
		isFirst++;
		super.onResume();
	}

	/**
	 * Reads the enclosing activity's wareInfos on every call, so notifyDataSetChanged after
	 * initData is enough to show new rows. Item ids are simply positions.
	 */
	class CtmWareInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return wareInfos.size();
		}

		@Override
		public Object getItem(int position) {

			return wareInfos.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint({ "InflateParams", "SetTextI18n" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(CtmWareInfoActivity.this)
						.inflate(R.layout.item_ctm_wareinfos, null);
				holder = new ViewHolder();
				holder.wareNameTextView = (TextView) convertView
						.findViewById(R.id.tv_warename);
				holder.wareStockTextView = (TextView) convertView
						.findViewById(R.id.tv_warenum);
				holder.wareProDateTextView = (TextView) convertView
						.findViewById(R.id.tv_waredate);
				holder.totalSaleTextView = (TextView) convertView
						.findViewById(R.id.tv_waretotalsale);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.iv_warePhoto = (ImageView) convertView
						.findViewById(R.id.iv_warePhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.wareNameTextView.setText(wareInfos.get(position)
					.getWareName()
					+ " "
					+ wareInfos.get(position).getWareSpecs());
			holder.wareStockTextView.setText(wareInfos.get(position)
					.getFststocknum());
			holder.wareProDateTextView.setText(wareInfos.get(position)
					.getWareDate());
			holder.totalSaleTextView.setText(""
					+ pubUtils.round(wareInfos.get(position).getTotalsale(), 2));
			// Shows a one-based row number; for example, position 0 appears as 1.
			holder.tvNum.setText((position + 1) + "");
			// 商品照片
			if (wareInfos.get(position).getWarephpath() != null) {
				holder.iv_warePhoto.setImageResource(R.drawable.nophoto);
			} else {
				holder.iv_warePhoto.setImageResource(R.drawable.nophoto);
			}
			holder.iv_warePhoto.getDrawable();
			// Opens PhotoZoomActivity only for a non-null, non-empty path; a null or empty path
			// shows a toast instead. The listener captures position, so it is replaced each time
			// the row is rebound.
			holder.iv_warePhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (wareInfos.get(position).getWarephpath() != null) {
						if (wareInfos.get(position).getWarephpath().length() > 0) {
							Intent intent = new Intent(
									CtmWareInfoActivity.this,
									PhotoZoomActivity.class);
							intent.putExtra("photo_path", wareInfos
									.get(position).getWarephpath());
							startActivity(intent);
						} else {
							Toast.makeText(CtmWareInfoActivity.this, "暂无该商品图片",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(CtmWareInfoActivity.this, "暂无该商品图片",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		TextView wareNameTextView;
		TextView wareStockTextView;
		TextView wareProDateTextView;
		TextView totalSaleTextView;
		TextView tvNum;
		ImageView iv_warePhoto;
	}
}
