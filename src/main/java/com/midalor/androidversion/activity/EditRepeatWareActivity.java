/*
 * Edits one ware line of a pending bill. It reads the ware, prices, packing factors and earlier
 * quantities from the launching Intent and the local SQLite tables. The user enters sale and gift
 * quantities in up to three units with linked per-unit prices, and the result is written to
 * tmp_possale or tmp_waremove, or through pubUtils.insertIntoTmpMult. onCreate binds the views,
 * then getRecContents fills them and works out available stock, while text watchers keep prices
 * and totals in step. The save buttons run saveData, saveSaleDataToSqlite, savetoLocalandistrue
 * and stockIsRight in turn and then myfinish, and fields such as currBillType, stockNum, isShowing
 * and rtnValue are shared across these steps.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.ChoseWaresActivity2;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.ChoseGroupWaresAdapter;
import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements CustomDatePicker.ResultHandler so the date picker opened from the production-date
 * fields hands its pick back through handle, which uses dateMark to choose the target field.
 */
@SuppressLint("ShowToast")
public class EditRepeatWareActivity extends Activity
		implements CustomDatePicker.ResultHandler {
	/**
	 * The ware code and id come from the Intent extras warecode and wareid. The barcode is looked
	 * up in getRecContents, which prefers the customer's own code over the ware's ibarcode and
	 * leaves it empty when no row comes back.
	 */
	private String wareCodeString,  WareIDString, wareBarcodeString = "";// 商品编号 商品ID 条码
	private EditText fstSaleNumEditText, sndSaleNumEditText,
			smlSaleNumEditText, fstSalePriceEditText, sndSalePriceEditText, smlSalePriceEditText,
			fstGiftNumEditText, sndGiftNumEditText, smlGiftNumEditText,
			wareMemoEditText;
	private LinearLayout detailMemoLinearLayout, fstSaleNumLinearLayout,
			fstGiftNumLinearLayout, sndSaleNumLinearLayout,
			sndGiftNumLinearLayout, smlSaleNumLinearLayout,
			smlGiftNumLinearLayout, llPrice;
	private TextView totalMoneyTextView, fstUnitTextView, sndUnitTextView,
			smlUnitTextView, smlPricePerUnitTextView, fstPricePerUnitTextView,
			sndPricePerUnitTextView, wareNameTextView, fstGiftUnitTextView,
			sndGiftUnitTextView, smlGiftUnitTextView, wareSpecTextView,
			remainStockNumTextView, tvSmlNum, tvWareSmlUnit, tvNum;
	/**
	 * These are the small-unit counts in one first unit and in one second unit, and both default
	 * to 1. Quantities are summed into small units as fstPackgene * fst + sndPackgene * snd + sml,
	 * so factors 12 and 6 with entries 1, 2 and 3 give 27.
	 */
	private double fstPackgene = 1, sndPackgene = 1,
			normalSmlSaleprice = 0, smlsale;
	/**
	 * Holds the last small-unit price parsed for the bound checks. It is set when a price field
	 * loses focus and again during save.
	 */
	protected Double price;
	private LinearLayout giftLinearLayout;
	private Button backButton, saveButton, save2Button, btnDelete;
	private TextView titleTextView, tvWareBar;
	private CheckBox cb_cancel, cb_iscutadv;// 是否做预收冲单选按钮
	private String fstUnit, sndUnit, smlUnit, ctmIDString, ctmNameString,
			costIDString = "0", costNameString = "", outStoreName = "",
			inStoreName = "", productdate = "", tmp_possale_id = "0",multipstBillNo,
			chosedSaleOrderBillNoString, wareids = "";
	private SQLiteDatabase db;
	/**
	 * dateMark says which date field the shared picker or batch list writes to: 0 for the
	 * production date and 1 for the gift production date. path selects where myfinish returns to;
	 * 8 and 6 relaunch a scanner first.
	 */
	private int dateMark, currBillType, outStoreId, inStoreId,saleorder, path;
	private String tag = "EditRepeatWareActivity";
	/**
	 * Re-entrancy guard. It starts true, so the setText calls made during onCreate do not
	 * recalculate anything, and onResume clears it. Each price watcher sets it while rewriting the
	 * other price fields, so their watchers return at once instead of bouncing values back.
	 */
	private boolean isShowing = true;// 控制editText在setText改变时，不重复计算
	boolean rtnValue = false;
	private int style = 0, billType1;
	/**
	 * getRecContents sets this to true when all six quantity fields arrive empty. Saving with zero
	 * quantities then only shows a toast instead of deleting the stored row.
	 */
	private Boolean newWareBoolean = true;// 判断输入的数量和赠送数量是否全部为空，true:均为空
	private boolean isChecked = false, isCutAdv = false, isMult,
			isNew = true, isFstBar, caneditdate = true,
			mustchangeindate = true;
	private CheckBox cb_isgift;
	private CrashApplication publicValues;
	/**
	 * stockNum is the available stock in small units. getRecContents adds combination and return
	 * adjustments and then subtracts stockNum1, the quantity already held by other pending bill
	 * types. Picking a batch date replaces stockNum with that batch's quantity. advcharge is the
	 * customer's prepayment balance.
	 */
	private double highSaleprice = 0, lowSaleprice = 0, stockNum = 0,
			stockNum1 = 0, smlNumber = 0, totalGiftNum, advcharge = 0;
	private int availabledays;
	private String multipstName = "";

	/**
	 * Bundle entries passed in for bill types 23 and 13. multiware is the gift entry and
	 * currMultiware is the sale entry for this ware; getRecContents finds both only when the line
	 * is not a multi-ware line.
	 */
	private ArrayList<MultiWare> multiwares;
	private MultiWare multiware = null;// 记录送商品信息
	protected CustomDatePicker customDatePicker1;
	private LinearLayout llProduct, llGiftProduct, llRtnCause;
	private EditText etRtnCause, etProduct, etGiftProduct;
	private MultiWare currMultiware;
	private boolean isChoseProductDate;
	private RelativeLayout tvAddWares;
	/**
	 * Request code used when myfinish relaunches the scanner from the calling activity.
	 */
	private static final int SCANACTIVITY_CODE = 12;

	/**
	 * The order of steps matters. Permissions and the parameters coded 626 and 627 are read first,
	 * and views are bound before getRecContents writes into them. The gift lock, bill type 9
	 * grouping and return-cause wiring run last because they depend on currBillType and wareids,
	 * which getRecContents sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.editwareinfo2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		isChoseProductDate = pubUtils.getPermission(getApplicationContext(),
				"155", publicValues);
		isFstBar = pubUtils.getPermission(getApplicationContext(), "148",
				publicValues);
		// Opens the shared database through DatabaseManager; onDestroy makes the matching
		// closeDatabase call.
		db = DatabaseManager.getInstance().openDatabase();
		try {
			// An empty value or 1 for parameter 626 turns off date editing for bill type 5 in
			// setProduct; any other value turns it on.
			String caneditdate = pubUtils.sltGetFieldAsString(this,
					"normalparasetup", "paravalue", "code ='626'",
					null);
			if (caneditdate.equals("") || caneditdate.equals("1")) {
				this.caneditdate = false;
			} else {
				this.caneditdate = true;
			}
			// Parameter 627 follows the same rule and decides whether bill type 551 must carry a
			// production date before saving. getRecContents and setProduct clear this flag again
			// whenever they hide the date rows.
			String mustchangeindate = pubUtils.sltGetFieldAsString(this,
					"normalparasetup", "paravalue", "code ='627'",
					null);
			if (mustchangeindate.equals("") || mustchangeindate.equals("1")) {
				this.mustchangeindate = false;
			} else {
				this.mustchangeindate = true;
			}
		} catch (Exception e) {
			this.caneditdate = true;
			this.mustchangeindate = true;
		}
		actiFindViewByID();
		getRecContents();
		// 不允许增加送货信息
		if (!publicValues.isAddGift()) {
			// This lock runs after getRecContents, so it overrides the gift-field enabling that
			// getRecContents does for bill types 23 and 13.
			fstGiftNumEditText.setEnabled(false);
			sndGiftNumEditText.setEnabled(false);
			smlGiftNumEditText.setEnabled(false);
		}
		if (currBillType == 9) {
			tvAddWares.setVisibility(View.VISIBLE);
			// For bill type 9, wareids holds the group as comma-separated ids with this ware last.
			// When no list came in, the group is just this ware.
			if (TextUtils.isEmpty(wareids)) {
				wareids = WareIDString;
			} else {
				// The badge counts the group members other than this ware. For example, "3,5,7"
				// splits into 3 ids, so the badge shows 2; a single id shows no badge.
				int leng = wareids.split("\\,").length - 1;

				if (leng > 0) {
					tvNum.setVisibility(View.VISIBLE);
					tvNum.setText(leng + "");
				}
			}
			tvAddWares.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.e("选择同组商品");
					getwares();
				}
			});
		} else if (currBillType == 1 || currBillType == 12) {
			// Bill types 1 and 12 show the return-cause row, and tapping the field opens the cause
			// list built by getRtnCause.
			llRtnCause.setVisibility(View.VISIBLE);
			etRtnCause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.e("选择退货原因");
					getRtnCause();
				}
			});
		}

	}

	/**
	 * Shows a drop-down under the return-cause field listing customtypes rows with kindid 0. The
	 * cursor stays open while the popup is up because the adapter reads from it, and the dismiss
	 * listener closes it.
	 */
	protected void getRtnCause() {
		final Cursor mcursor = db
				.rawQuery(
						"select name,'','',id from customtypes where kindid = 0",
						null);
		View inflate = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.onlylistview, null);
		ListView lv = (ListView) inflate.findViewById(R.id.id_tree);
		View emptyView = inflate.findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		lv.setAdapter(new RtnGoodsAdapter(getApplicationContext(), mcursor));
		final PopupWindow popWnd = new PopupWindow(inflate,
				etRtnCause.getWidth(), LayoutParams.WRAP_CONTENT, true);
		// 设置背颜色，影响返回监听
		ColorDrawable cd = new ColorDrawable(0xffc4e2fc);
		popWnd.setBackgroundDrawable(cd);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the still-open cursor to the tapped row. The name goes into the field and
				// the id from column 3 goes into its tag, which savetoLocalandistrue later casts
				// back to Integer as rtncause.
				mcursor.moveToPosition(position);
				etRtnCause.setText(mcursor.getString(0));
				etRtnCause.setTag(mcursor.getInt(3));
				popWnd.dismiss();
			}
		});
		popWnd.showAsDropDown(etRtnCause);
		popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mcursor != null) {
					mcursor.close();
				}
			}
		});
	}

	/**
	 * Lets the user pick other wares to group with this one for bill type 9. It lists wareinfo
	 * rows other than this ware whose packing factors match, pre-ticks those already in wareids,
	 * and rebuilds wareids when the user confirms.
	 */
	protected void getwares() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.factory_reset_fragment, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_resetlog);
		view.findViewById(R.id.btn_factory_reset).setVisibility(View.GONE);
		view.findViewById(R.id.btn_clean).setVisibility(View.GONE);
		final CheckBox cb_checked_all = (CheckBox) view
				.findViewById(R.id.cb_checked_all);
		final CheckBox cb_checked_allno = (CheckBox) view
				.findViewById(R.id.cb_checked_allno);
		ArrayList<String> sqlArgs = new ArrayList<String>();
		StringBuilder sbsql = new StringBuilder();
		// Each id from wareids becomes a bound ? placeholder. The CASE yields 0 for ids already in
		// the group, which becomes isselect = true below.
		sbsql.append("select id,name,case when id in (");
		String[] groupIds = wareids.split("\\,");
		for (int i = 0; i < groupIds.length; i++) {
			sbsql.append(i == 0 ? "?" : ",?");
			sqlArgs.add(groupIds[i].trim());
		}
		sbsql.append(") then 0 else 1 end from wareinfo where ");
		// A factor of 1 also matches a stored 0, so wares with no recorded unit group with
		// single-unit wares. Any other factor must match exactly and is appended as a number
		// rather than bound.
		if (fstPackgene == 1) {
			sbsql.append(" fstpackgene in (1,0) and ");
		} else {
			sbsql.append(" fstpackgene = ").append(fstPackgene).append(" and ");
		}
		if (sndPackgene == 1) {
			sbsql.append(" sndpackgene in (1,0) and ");
		} else {
			sbsql.append(" sndpackgene = ").append(sndPackgene).append(" and ");
		}
		// Excludes this ware itself, because it is appended last to wareids on confirm.
		sbsql.append(" id != ?");
		sqlArgs.add(WareIDString);
		Cursor cursor = db.rawQuery(sbsql.toString(),
				sqlArgs.toArray(new String[sqlArgs.size()]));
		final ArrayList<HashMap<String, Object>> wares = new ArrayList<HashMap<String, Object>>();
		// Each row becomes a map with id, name and isselect, and this list is handed to
		// ChoseGroupWaresAdapter.
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("id", cursor.getInt(0));
			map.put("name", cursor.getString(1));
			map.put("isselect", cursor.getInt(2) == 0 ? true : false);
			wares.add(map);
		}
		cursor.close();
		final ChoseGroupWaresAdapter adapter = new ChoseGroupWaresAdapter(this,
				wares);
		lv.setAdapter(adapter);
		// The two header boxes untick or tick every row, and each one unticks the other when it is
		// checked.
		cb_checked_allno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_checked_allno.isChecked()) {
					cb_checked_all.setChecked(false);
					for (int i = 0; i < wares.size(); i++) {
						wares.get(i).put("isselect", false);
					}
					adapter.refresh(wares);
				}
			}
		});
		cb_checked_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_checked_all.isChecked()) {
					cb_checked_allno.setChecked(false);
					for (int i = 0; i < wares.size(); i++) {
						wares.get(i).put("isselect", true);
					}
					adapter.refresh(wares);
				}
			}
		});
		// Tapping a row flips its isselect flag and redraws the list.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				wares.get(position).put("isselect",
						!(Boolean) wares.get(position).get("isselect"));
				adapter.refresh(wares);
			}
		});
		new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setTitle("选择同组商品:")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds wareids as the ticked ids followed by this ware's id. For
						// example, ticked 5 and 7 with current ware 3 give "5,7,3" and a badge of
						// 2. With an empty list the old wareids is kept; with nothing ticked it
						// becomes just the current id and the badge hides.
						int size = wares.size();
						int a = 0;
						if (size > 0) {
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < size; i++) {
								if ((Boolean) wares.get(i).get("isselect")) {
									a++;
									sb.append(wares.get(i).get("id")).append(
											",");
								}
							}
							sb = sb.append(WareIDString);
							wareids = sb.toString();
						}
						if (a > 0) {
							tvNum.setVisibility(View.VISIBLE);
							tvNum.setText(a + "");
						} else {
							tvNum.setVisibility(View.GONE);
						}

					}
				}).create().show();
	}

	/**
	 * Clears the guard only once the screen is shown, so the values loaded in getRecContents keep
	 * the incoming total and prices untouched. From here on, edits recalculate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShowing = false;
	}


	/**
	 * Binds every view and attaches the listeners. The three sale-quantity fields share
	 * textWatcher and the three gift fields share textWatcher1. Each price field gets its own
	 * watcher that derives the other two prices.
	 */
	private void actiFindViewByID() {
		tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
		tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);
		llRtnCause = (LinearLayout) findViewById(R.id.llRtnCause);
		etRtnCause = (EditText) findViewById(R.id.etRtnCause);
		tvNum = (TextView) findViewById(R.id.tv_number);
		tvAddWares = (RelativeLayout) findViewById(R.id.tv_addwares);
		llProduct = (LinearLayout) findViewById(R.id.ll_product);
		llGiftProduct = (LinearLayout) findViewById(R.id.ll_product_gift);
		etProduct = (EditText) findViewById(R.id.etProduct);
		etGiftProduct = (EditText) findViewById(R.id.etProduct_gift);
		cb_isgift = (CheckBox) findViewById(R.id.cb_isgift);
		tvWareBar = (TextView) findViewById(R.id.tvWareBar);
		llPrice = (LinearLayout) findViewById(R.id.llPrice);
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("商品编辑");
		backButton = (Button) findViewById(R.id.header_left_tv);
		saveButton = (Button) findViewById(R.id.header_right_tv);
		save2Button = (Button) findViewById(R.id.btnSave);
		giftLinearLayout = (LinearLayout) findViewById(R.id.llGift);
		detailMemoLinearLayout = (LinearLayout) findViewById(R.id.llDetailMemo);
		fstSaleNumLinearLayout = (LinearLayout) findViewById(R.id.llFstSaleNum);
		fstGiftNumLinearLayout = (LinearLayout) findViewById(R.id.llFstGiftNum);
		sndSaleNumLinearLayout = (LinearLayout) findViewById(R.id.llSndSaleNum);
		sndGiftNumLinearLayout = (LinearLayout) findViewById(R.id.llSndGiftNum);
		smlSaleNumLinearLayout = (LinearLayout) findViewById(R.id.llSmlSaleNum);
		smlGiftNumLinearLayout = (LinearLayout) findViewById(R.id.llSmlGiftNum);
		wareNameTextView = (TextView) findViewById(R.id.tvWareName);
		wareSpecTextView = (TextView) findViewById(R.id.tvWareSpec);
		remainStockNumTextView = (TextView) findViewById(R.id.tvRemainStockNum);
		fstSaleNumEditText = (EditText) findViewById(R.id.etFstSaleNum);
		fstSaleNumEditText.addTextChangedListener(textWatcher);
		fstUnitTextView = (TextView) findViewById(R.id.tvFstUnit);
		sndSaleNumEditText = (EditText) findViewById(R.id.etSndSaleNum);
		sndSaleNumEditText.addTextChangedListener(textWatcher);
		sndUnitTextView = (TextView) findViewById(R.id.tvSndUnit);
		smlSaleNumEditText = (EditText) findViewById(R.id.etSmlSaleNum);
		smlSaleNumEditText.addTextChangedListener(textWatcher);
		smlUnitTextView = (TextView) findViewById(R.id.tvSmlUnit);
		fstSalePriceEditText = (EditText) findViewById(R.id.etFstSalePrice);
		fstPricePerUnitTextView = (TextView) findViewById(R.id.tvFstPricePerUnit);
		sndSalePriceEditText = (EditText) findViewById(R.id.etSndSalePrice);
		sndPricePerUnitTextView = (TextView) findViewById(R.id.tvSndPricePerUnit);
		smlSalePriceEditText = (EditText) findViewById(R.id.etSmlSalePrice);
		smlPricePerUnitTextView = (TextView) findViewById(R.id.tvSmlPricePerUnit);
		totalMoneyTextView = (TextView) findViewById(R.id.tvTotalMoney);
		cb_cancel = (CheckBox) findViewById(R.id.cb_iscancelware);
		cb_iscutadv = (CheckBox) findViewById(R.id.cb_iscutadv);
		fstGiftNumEditText = (EditText) findViewById(R.id.etFstGiftNum);
		fstGiftUnitTextView = (TextView) findViewById(R.id.tvFstGiftUnit);
		sndGiftNumEditText = (EditText) findViewById(R.id.etSndGiftNum);
		sndGiftUnitTextView = (TextView) findViewById(R.id.tvSndGiftUnit);
		smlGiftNumEditText = (EditText) findViewById(R.id.etSmlGiftNum);
		smlGiftUnitTextView = (TextView) findViewById(R.id.tvSmlGiftUnit);
		fstGiftNumEditText.addTextChangedListener(textWatcher1);
		sndGiftNumEditText.addTextChangedListener(textWatcher1);
		smlGiftNumEditText.addTextChangedListener(textWatcher1);
		wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);

		// Editing the first-unit price derives the small-unit price by dividing by fstPackgene. It
		// derives the second-unit price by scaling with sndPackgene / fstPackgene. For example, 24
		// with factors 12 and 6 gives 2.0 and 12.0.
		fstSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果数据正在changing不执行任何操作
                if (!isShowing) {
                    isShowing = true;
                } else {
                    return;
                }
                // 外层值变化后内层值的重新赋值
                String tmpStr = s.toString().trim();
                if (tmpStr.length() > 0) {
                    // A lone dot means the number is still being typed, so the small price is left
                    // as it is.
                    if (!tmpStr.equals(".")) {
                        double tmpDouble = pubUtils.round(
                                pubUtils.getdouble(tmpStr) / fstPackgene, 4);
                        smlSalePriceEditText.setText(String
                                .valueOf(tmpDouble));
                    }
                } else {
                    smlSalePriceEditText.setText("");
                }
                // With sndPackgene 1 there is no separate second price, so a non-focusable second
                // field is cleared instead.
                if (sndPackgene != 1) {
                    double tmpDouble = pubUtils.round(
                            pubUtils.getdouble(tmpStr) * sndPackgene
                                    / fstPackgene, 2);
                    sndSalePriceEditText.setText(String
                            .valueOf(tmpDouble));
                } else {
                    if (!sndSalePriceEditText.isFocusable()) {
                        sndSalePriceEditText.setText("");
                    }
                }
                // Recalculates while the guard is still set, then releases the guard.
                calcTotalsale();
                isShowing = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirrors the first-price watcher. The small price is this value divided by sndPackgene,
        // and the first price is this value times fstPackgene / sndPackgene. For example, 12 with
        // factors 12 and 6 gives 2.0 and 24.0.
        sndSalePriceEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果数据正在changing不执行任何操作
                if (!isShowing) {
                    isShowing = true;
                } else {
                    return;
                }
                // 外层值变化后内层值的重新赋值
                String tmpStr = s.toString().trim();
                if (tmpStr.length() > 0) {
                    if (!tmpStr.equals(".")) {
                        double tmpDouble = pubUtils.round(
                                pubUtils.getdouble(tmpStr) / sndPackgene, 4);
                        smlSalePriceEditText.setText(String
                                .valueOf(tmpDouble));
                    }
                } else {
                    smlSalePriceEditText.setText("");
                }
                if (fstPackgene != 1) {
                    double tmpDouble = pubUtils.round(
                            pubUtils.getdouble(tmpStr) * fstPackgene
                                    / sndPackgene, 2);
                    fstSalePriceEditText.setText(String
                            .valueOf(tmpDouble));
                } else {
                    if (!fstSalePriceEditText.isFocusable()) {
                        fstSalePriceEditText.setText("");
                    }
                }
                calcTotalsale();
                isShowing = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		// Editing the small-unit price scales it up to the first and second prices, so 2 with
		// factors 12 and 6 gives 24.0 and 12.0. A unit with factor 1, or an emptied small price,
		// clears the non-focusable unit price fields.
		smlSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果数据正在changing不执行任何操作
                if (!isShowing) {
                    isShowing = true;
                } else {
                    return;
                }
                // 外层值变化后内层值的重新赋值
                String tmpStr = s.toString().trim();
                if (tmpStr.length() > 0) {
                    if (!tmpStr.equals(".")) {
                        if (fstPackgene != 1) {
                            double tmpDouble = pubUtils.round(
                                    pubUtils.getdouble(tmpStr) * fstPackgene, 2);
                            fstSalePriceEditText.setText(String
                                    .valueOf(tmpDouble));
                        } else {
                            if (!fstSalePriceEditText.isFocusable()) {
                                fstSalePriceEditText.setText("");
                            }
                        }
                        if (sndPackgene != 1) {
                            double tmpDouble = pubUtils.round(
                                    pubUtils.getdouble(tmpStr) * sndPackgene, 2);
                            sndSalePriceEditText.setText("" + tmpDouble);

                        } else {
                            if (!sndSalePriceEditText.isFocusable()) {
                                sndSalePriceEditText.setText("");
                            }
                        }

                    }
                }
                else {
                    if (!fstSalePriceEditText.isFocusable()) {
                        fstSalePriceEditText.setText("");
                    }
                    if (!sndSalePriceEditText.isFocusable()) {
                        sndSalePriceEditText.setText("");
                    }

                }
                calcTotalsale();
                isShowing = false;


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		// All three price fields re-check the price bounds when they lose focus, and they always
		// test the small-unit price.
		setFocusChangedListener(smlSalePriceEditText);
		setFocusChangedListener(fstSalePriceEditText);
		setFocusChangedListener(sndSalePriceEditText);

		// The header save button and the bottom save button both run the same saveData path.
		save2Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		btnDelete = (Button) findViewById(R.id.btnDel);
		// Delete removes this line's stored rows and then closes. Types 551 and 552 first drop
		// every row of their type for this ware. Types 5, 6, 61 and 51 drop their tmp_waremove
		// row, and types 23 and 13 drop the whole bundle by multipst_billno and return that number
		// to the caller. All other types drop the tmp_possale row by _id. The _id deletes happen
		// only when editing an existing line.
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currBillType == 551) {
					db.delete("tmp_possale", "billtype = ? and wareid = ?",
							new String[] { "551", WareIDString });
				}
				if (currBillType == 552) {
					db.delete("tmp_possale", "billtype = ? and wareid = ?",
							new String[] { "552", WareIDString });
				}

				if (currBillType == 5 || currBillType == 6
						|| currBillType == 61 || currBillType == 51) {
					if (!isNew)
						db.delete("tmp_waremove", "_id=?",
								new String[] { tmp_possale_id });
				} else if (currBillType == 23 || currBillType == 13) {
					db.delete("tmp_possale", "multipst_billno = ? and billtype = ?",
							new String[] { multipstBillNo,  currBillType + "" });
					Intent intent = new Intent();
					intent.putExtra("multipst_billno",  multipstBillNo);
					setResult(Activity.RESULT_OK,intent);
				} else {
					if (!isNew)
						db.delete("tmp_possale", "_id=?",
								new String[] { tmp_possale_id });
				}
				myfinish();
			}
		});
	}

	/**
	 * On focus loss it parses the small-unit price, using 0 when the text is not numeric. For bill
	 * types 0, 21 and 9 it colours all three price fields red with a toast when a non-zero lowest
	 * or highest bound is crossed, and black otherwise.
	 */
	private void setFocusChangedListener(EditText editText) {
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {// 失去焦点
                    if (pubUtils.isNumeric(smlSalePriceEditText
                            .getText().toString())) {
                        try {
                            price = pubUtils.getdouble(smlSalePriceEditText.getText()
                                    .toString().trim());
                        } catch (Exception e) {
                            ToastUtil.showShort(EditRepeatWareActivity.this,"请输入正确的售价");
                            price = 0.0;
                        }
                    } else {
                        price = 0.0;
                    }
                if (currBillType == 0 || currBillType == 21
                        || currBillType == 9) {
                    // A bound of 0 means there is no bound, and the comparison goes through
                    // pubUtils.compareTo on the small-unit price.
                    if (lowSaleprice != 0
                            && pubUtils.compareTo(price, lowSaleprice) < 0) {
                        smlSalePriceEditText.setTextColor(Color.RED);
                        fstSalePriceEditText.setTextColor(Color.RED);
                        sndSalePriceEditText.setTextColor(Color.RED);
                        Toast.makeText(
                                getApplicationContext(),
                                "价格低于最低价："
                                        + lowSaleprice
                                        + smlPricePerUnitTextView.getText(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        smlSalePriceEditText.setTextColor(Color.BLACK);
                        fstSalePriceEditText.setTextColor(Color.BLACK);
                        sndSalePriceEditText.setTextColor(Color.BLACK);
                    }
                    // The high check runs after the low one, so a price below the low bound keeps
                    // its red colour. The final else resets to black only when the low bound is
                    // satisfied.
                    if (highSaleprice != 0
                            && pubUtils.compareTo(price, highSaleprice) > 0) {
                        smlSalePriceEditText.setTextColor(Color.RED);
                        fstSalePriceEditText.setTextColor(Color.RED);
                        sndSalePriceEditText.setTextColor(Color.RED);
                        Toast.makeText(
                                getApplicationContext(),
                                "价格高于最高价："
                                        + highSaleprice
                                        + smlPricePerUnitTextView.getText(),
                                Toast.LENGTH_SHORT).show();
                    } else if (lowSaleprice == 0
                            || pubUtils.compareTo(price, lowSaleprice) >= 0) {
                        // 重置售价颜色
                        smlSalePriceEditText.setTextColor(Color.BLACK);
                        fstSalePriceEditText.setTextColor(Color.BLACK);
                        sndSalePriceEditText.setTextColor(Color.BLACK);
                    }
                   }
                }
            }
        });
	}

	/**
	 * Shared by the three sale-quantity fields; it recalculates after each edit unless the guard
	 * is set.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!isShowing)
				calcTotalsale();
		}
	};

	/**
	 * Shared by the three gift fields. It has no guard, so it also runs while getRecContents fills
	 * the gift quantities.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			getGiftNum();
		}
	};

	/**
	 * Converts the three gift fields to small units and refreshes the combined label, which shows
	 * sale total + gift total. Empty fields count as 0 and unparsable ones silently stay 0. For
	 * example, entries 1, 2 and 3 with factors 12 and 6 give 27.
	 */
	@SuppressLint("SetTextI18n")
	private void getGiftNum() {
		String fstGiftNum = "0";
		String sndGiftNum = "0";
		String smlGiftNum = "0";
		if (fstGiftNumEditText.getText().toString().trim().length() > 0) {
			fstGiftNum = fstGiftNumEditText.getText().toString().trim();
		}
		if (sndGiftNumEditText.getText().toString().trim().length() > 0) {
			sndGiftNum = sndGiftNumEditText.getText().toString().trim();
		}
		if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
			smlGiftNum = smlGiftNumEditText.getText().toString().trim();
		}
		int fst = 0;
		int snd = 0;
		double sml = 0.0;
		try {
			fst = pubUtils.getInt(fstGiftNum);
		} catch (Exception e) {
		}
		try {
			snd = pubUtils.getInt(sndGiftNum);
		} catch (Exception e) {
		}
		try {
			sml = pubUtils.getdouble(smlGiftNum);
		} catch (Exception e) {
		}
		// calcTotalsale's label and the stock checks also read totalGiftNum, so this method keeps
		// it current.
		totalGiftNum = fstPackgene * fst + sndPackgene * snd + sml;
		tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + "
				+ pubUtils.subZeroAndDot(totalGiftNum + ""));
	}

	/**
	 * For bill type 551 a production date is required while the flag from parameter 627 is still
	 * set; in every other case saving goes on.
	 */
	private void saveData() {
		if (currBillType == 551 && mustchangeindate && etProduct.getText().toString().equals("")) {
            Toast.makeText(EditRepeatWareActivity.this,"生产日期为空不允许保存！", Toast.LENGTH_SHORT).show();
        } else {
            saveSaleDataToSqlite(currBillType);

 		}

	}

	/**
	 * 计算总数量和总金额
	 */
	@SuppressLint("SetTextI18n")
	private void calcTotalsale() {
		// Reads each unit price that is numeric, using 0 otherwise, and each quantity, where empty
		// or unparsable counts as 0. It sums the quantities into smlNumber in small units, and
		// pubUtils.CalcTotalSale computes the amount from that total and the three prices.
		double fstSale = 0;
		double sndSale = 0;
		double smlSale = 0;
		if (fstSalePriceEditText.getText().toString().trim().length() > 0
				&& pubUtils.isNumeric(fstSalePriceEditText.getText().toString()
						.trim())) {
			fstSale = pubUtils.getdouble(fstSalePriceEditText.getText()
					.toString().trim());
		}
		if (smlSalePriceEditText.getText().toString().trim().length() > 0
				&& pubUtils.isNumeric(smlSalePriceEditText.getText().toString()
						.trim())) {
			smlSale = pubUtils.getdouble(smlSalePriceEditText.getText()
					.toString().trim());
		}
		if (sndSalePriceEditText.getText().toString().trim().length() > 0
				&& pubUtils.isNumeric(sndSalePriceEditText.getText().toString()
						.trim())) {
			sndSale = pubUtils.getdouble(sndSalePriceEditText.getText()
					.toString().trim());
		}

		String fstNum = "0";
		String sndNum = "0";
		String smlNum = "0";
		if (fstSaleNumEditText.getText().toString().trim().length() > 0) {
			fstNum = fstSaleNumEditText.getText().toString().trim();
		}
		if (sndSaleNumEditText.getText().toString().trim().length() > 0) {
			sndNum = sndSaleNumEditText.getText().toString().trim();
		}
		if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
			smlNum = smlSaleNumEditText.getText().toString().trim();
		}
		double smlSaleNum = 0.0;
		int fst = 0;
		int snd = 0;
		try {
			fst = pubUtils.getInt(fstNum);
		} catch (Exception e) {
		}
		try {
			snd = pubUtils.getInt(sndNum);
		} catch (Exception e) {
		}
		try {
			smlSaleNum = pubUtils.getdouble(smlNum);
		} catch (Exception e) {
		}
		// For example, 2 first units of 12 plus 1 second unit of 6 plus 3 small units give 33.
		smlNumber = fstPackgene * fst + sndPackgene * snd + smlSaleNum;

		// 核对交易该商品数量是否超出该商品限量
		if (currBillType == 23 || currBillType == 13) {
			if(multiware!=null){
				if (smlNumber == 0) {
					// A zero sale clears the gift fields.
					setNum(0, 0, 0, "", "", "");
				} else {
					double temSmlNum = multiware.getLimitNum();// 限量数
					if (smlGiftNumEditText.isEnabled() == false) {
						// For example, a sale entry of 10 per bundle with 25 entered gives num 2.
						// A gift entry of 1 then gives 2 gifts, or 1 gift if the limit is 1.
						int num = (int) (smlNumber / pubUtils
								.getdouble(currMultiware.getSmlnumber()));// 捆绑数
						double sml = pubUtils.getdouble(multiware
								.getSmlnumber())
								* num;// 修正后数量
						if (num > temSmlNum && temSmlNum > 0) {
							setNum(temSmlNum
									* pubUtils.getdouble(multiware
											.getSmlnumber()), multiware
									.getFstpackgene(), multiware
									.getSndpackgene(), "", "", "");
						} else {
							setNum(sml, multiware.getFstpackgene(),
									multiware.getSndpackgene(), "", "", "");
						}
					}
				}
			}
		}

		double totalsale = pubUtils.CalcTotalSale(smlNumber, fstPackgene,
				sndPackgene, fstSale, sndSale, smlSale);
		tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + "
				+ pubUtils.subZeroAndDot(totalGiftNum + ""));
		totalMoneyTextView.setText("" + pubUtils.getdouble(totalsale + ""));
	}

	/**
	 * Splits a small-unit quantity into first, second and small gift quantities using the given
	 * factors and writes them to the gift fields. A factor of 1 or less means that unit is unused,
	 * zero parts stay blank, and x, y and z are suffixes added to each part; the only caller here
	 * passes empty ones.
	 */
	private void setNum(double smlNumber2, double fstPackgene2,
			double sndPackgene2, String x, String y, String z) {
		String fstGift = "";
		String sndGift = "";
		String smlGift = "";
		if (smlNumber2 != 0) {
			int fst = 0, snd = 0;
			// With both factors above 1 the remainders come from %. For example, 30 with factors
			// 12 and 6 leaves 6 after the first unit and 0 after the second.
			if (sndPackgene2 > 1 && fstPackgene2 > 1) {
				fst = pubUtils.convertsToInt(smlNumber2 / fstPackgene2);
				smlNumber2 %= fstPackgene2;
				snd = pubUtils.convertsToInt(smlNumber2 / sndPackgene2);
				smlNumber2 %= sndPackgene2;
			} else if (sndPackgene2 > 1 && fstPackgene2 <= 1) {
				snd = pubUtils.convertsToInt(smlNumber2 / sndPackgene2);
				smlNumber2 -= snd * sndPackgene2;
			} else if (sndPackgene2 <= 1 && fstPackgene2 > 1) {
				fst = pubUtils.convertsToInt(smlNumber2 / fstPackgene2);
				smlNumber2 -= fst * fstPackgene2;
			}
			if (snd != 0) {
				sndGift = snd + y;
			}
			if (fst != 0) {
				fstGift = fst + x;
			}
			// The small remainder is rounded to 2 places and its trailing zeros are removed before
			// display.
			if (smlNumber2 != 0) {
				smlGift = pubUtils.removeTailZero(pubUtils.round(smlNumber2, 2))
						+ z;
			}
		}
		setNum(smlGiftNumEditText, smlGift);
		setNum(sndGiftNumEditText, sndGift);
		setNum(fstGiftNumEditText, fstGift);

	}

	/**
	 * Writes only to visible fields, so units hidden in getRecContents stay empty.
	 */
	private void setNum(EditText text, String num) {
		if (text.getVisibility() == View.VISIBLE) {
			text.setText(num);
		}
	}

	/**
	 * 将录入的信息保存到本地SQLite中 参数 billType：单据类型
	 */
	private void saveSaleDataToSqlite(int billType) {

		// advc totals the amount already booked against the prepayment, meaning pending billtype
		// 21 rows. When editing an existing line, this ware's rows are left out so they are not
		// counted twice. Bundle types 23 and 13 skip this lookup.
		double advc = 0;
		if (billType != 23 && billType != 13) {
			if (newWareBoolean) {
				advc = pubUtils.round(pubUtils.sltGetFieldAsDouble(
						getApplicationContext(), "tmp_possale",
						"ifnull(sum(totalsale),0)", "billtype = '21'", null), 2);
			} else {
				advc = pubUtils
						.round(pubUtils.sltGetFieldAsDouble(
								getApplicationContext(), "tmp_possale",
								"ifnull(sum(totalsale),0)",
								"billtype = '21' and wareid<> ?",
								new String[] { WareIDString }), 2);
			}
		}
		// When deducting from prepayment and this line's amount exceeds advcharge minus advc, the
		// user must confirm first. For example, a balance of 100 with 70 used and a 40 line asks
		// about the 30 left. Otherwise the line is saved directly.
		if (totalMoneyTextView.getText().length() > 0) {
			if (isCutAdv
					&& pubUtils.getdouble(totalMoneyTextView.getText()
							.toString()) > advcharge - advc) {
				// 抵预收时金额超出预收余额提示
				Builder builder = new AlertDialog.Builder(
						EditRepeatWareActivity.this)
						.setTitle("温馨提示！")
						.setMessage(
								"预收款(" + pubUtils.round(advcharge - advc, 2)
										+ "元)余额不足,是否继续?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Records that the user chose to go on despite the short balance.
								isreturn = 1;

								// On success the result Intent carries the marker editware, the
								// bundle number and the current currBillType, which the checkboxes
								// may have changed. The screen then closes through myfinish.
								rtnValue = savetoLocalandistrue(billType);
								if (rtnValue) {
									Intent intent = new Intent();
									intent.putExtra("rtnvalue", "editware");
									intent.putExtra("multipst_billno", multipstBillNo);
									intent.putExtra("billtype", currBillType);
									setResult(Activity.RESULT_CANCELED, intent);
									myfinish();
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling leaves the screen open without saving.
								rtnValue = false;
							}
						});
				builder.setCancelable(false);
				builder.create().show();

			} else {
				rtnValue = savetoLocalandistrue(billType);
				if (rtnValue) {
					Intent intent = new Intent();
					intent.putExtra("rtnvalue", "editware");
					intent.putExtra("multipst_billno", multipstBillNo);
					intent.putExtra("billtype", currBillType);
					setResult(Activity.RESULT_CANCELED, intent);
					myfinish();
				}
			}
		} else {
			rtnValue = savetoLocalandistrue(billType);
			if (rtnValue) {
				Intent intent = new Intent();
				intent.putExtra("rtnvalue", "editware");
				intent.putExtra("multipst_billno", multipstBillNo);
				intent.putExtra("billtype", currBillType);
				setResult(Activity.RESULT_CANCELED, intent);
				myfinish();
			}
		}

	}

	/**
	 * Closes the screen. For paths 8 and 6 it first restarts the scanner from the caller's static
	 * activity reference with CLEAR_TOP; getScannerCode 0 selects ScannerActivity and any other
	 * value ZxingScannerActivity. Any failure there is swallowed, so finish still runs.
	 */
	private void myfinish() {
		if (path == 8) {
			try {
				Intent intent = new Intent();
				if (publicValues.getScannerCode() == 0) {
					intent.setClass(ChoseWaresActivity2.choseWaresActivity,
							ScannerActivity.class);
				} else {
					intent.setClass(ChoseWaresActivity2.choseWaresActivity,
							ZxingScannerActivity.class);

				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ChoseWaresActivity2.choseWaresActivity.startActivityForResult(
						intent, SCANACTIVITY_CODE);
			} catch (Exception e) {
			}
			finish();
		} else if (path == 6) {
			try {
				Intent intent = new Intent();
				if (publicValues.getScannerCode() == 0) {
					intent.setClass(RepeatMoveFromStockActivity.moveActivity,
							ScannerActivity.class);
				} else {
					intent.setClass(RepeatMoveFromStockActivity.moveActivity,
							ZxingScannerActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RepeatMoveFromStockActivity.moveActivity
						.startActivityForResult(intent, SCANACTIVITY_CODE);
			} catch (Exception e) {
				// If starting from the first move-stock activity reference throws, the second
				// reference is tried the same way.
				try {
					Intent intent = new Intent();
					if (publicValues.getScannerCode() == 0) {
						intent.setClass(RepeatMoveFromStockActivity2.moveActivity,
								ScannerActivity.class);
					} else {
						intent.setClass(RepeatMoveFromStockActivity2.moveActivity,
								ZxingScannerActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RepeatMoveFromStockActivity2.moveActivity.startActivityForResult(intent,
							SCANACTIVITY_CODE);
				} catch (Exception e1) {
				}
			}
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Pulls everything the screen needs from the Intent and the database in a fixed order. It
	 * reads ids and bill types, then bundle entries, visibility rules, date rows, barcode, units
	 * and prices and stored quantities. Edit locks come next, and available stock, price bounds
	 * and the prepayment balance come last.
	 */
	@SuppressLint("SetTextI18n")
	private void getRecContents() {
		Intent intent = getIntent();
		wareCodeString = intent.getStringExtra("warecode");
		multipstBillNo = intent.getStringExtra("multipst_billno");
		style = intent.getIntExtra("style", 0);
		currBillType = intent.getIntExtra("billtype", 0);
		billType1 = intent.getIntExtra("billtype1", 0);
		path = intent.getIntExtra("path", 0);
		saleorder = intent.getIntExtra("saleorder", 0);
		productdate = intent.getStringExtra("productdate");
		WareIDString = intent.getStringExtra("wareid");
		// A production-date extra equal to the ware id is treated as no date.
		if (WareIDString.equals(productdate)) {
			productdate = "";
		}

		availabledays = pubUtils.sltGetFieldAsInteger(this, "wareinfo",
				"availabledays", "id = ?", new String[] { WareIDString });
		// For a single-ware bundle line, the gift and sale entries are found by indexOf with a
		// probe whose id is this ware and whose gift flag is first 1, then 0. The match therefore
		// depends on MultiWare.equals.
		if (currBillType == 23 || currBillType == 13) {
			multipstName = intent.getStringExtra("multipst_name");
			multiwares = intent.getParcelableArrayListExtra("wares");
			isMult = intent.getBooleanExtra("ismult", false);
			if (!isMult) {
				MultiWare ware = new MultiWare();
				ware.setId(WareIDString);
				ware.setIsGift(1);
				int indexOf = multiwares.indexOf(ware);
				if (indexOf > -1) {
					multiware = multiwares.get(indexOf);
				}
				ware.setIsGift(0);
				int indexOf2 = multiwares.indexOf(ware);
				if (indexOf2 > -1) {
					currMultiware = multiwares.get(indexOf2);
				}
			}
		}
		availabledays = pubUtils.sltGetFieldAsInteger(this, "wareinfo",
				"availabledays", "id = ?", new String[] { WareIDString });

		// For bill types 0 and 22, tapping the price row lists this ware's price in each price
		// system, ordered by system name, or shows a toast when there is none. Errors are
		// swallowed and the cursor is always closed.
		if(currBillType==0 || currBillType==22)
			llPrice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					Cursor query = null;
					try {
						query = db
								.rawQuery(
										"select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = ?"
												+ " order by p.name",
										new String[] { WareIDString });
						// Each price-system row adds the system name, the spec from the Intent,
						// the small price and the first price for the item layout.
						while (query.moveToNext()) {
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("name", query.getString(1));
							hashMap.put("spece",
									intent.getStringExtra("warespec"));
							hashMap.put("price", query.getString(0));
							hashMap.put("fstprice", query.getString(2));
							list.add(hashMap);
						}
						if (list.size() > 0) {
							View view = LayoutInflater.from(
									EditRepeatWareActivity.this).inflate(
									R.layout.layout_mylist, null);
							ListView listView = (ListView) view
									.findViewById(R.id.id_tree);

							listView.setAdapter(new SimpleAdapter(
									EditRepeatWareActivity.this, list,
									R.layout.item_popwindow, new String[] {
											"name", "spece", "price",
											"fstprice" }, new int[] {
											R.id.name, R.id.spece, R.id.price,
											R.id.fstprice }));
							new AlertDialog.Builder(
									EditRepeatWareActivity.this,
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setTitle(
											wareNameTextView.getText()
													.toString() + "价格")
									.setView(view).create().show();
						} else {
							ToastUtil.showShort(EditRepeatWareActivity.this,
									"暂无历史信息");
						}
					} catch (Exception e) {
					} finally {
						if (query != null)
							query.close();
					}
				}
			});

		// Types 5 and 51 take the source store from the Intent, and 6 and 61 take the destination
		// store, both defaulting to the main store id. All four hide the gift rows.
		if (currBillType == 5 || currBillType == 51) {
			giftLinearLayout.setVisibility(View.GONE);
			llGiftProduct.setVisibility(View.GONE);
			outStoreName = intent.getStringExtra("outstorename");
			outStoreId = intent.getIntExtra("outstoreid",
					publicValues.getMainStoreID());
		} else if (currBillType == 6 || currBillType == 61) {
			giftLinearLayout.setVisibility(View.GONE);
			llGiftProduct.setVisibility(View.GONE);
			inStoreName = intent.getStringExtra("instorename");
			inStoreId = intent.getIntExtra("instoreid",
					publicValues.getMainStoreID());
		}
		// 以下单据不显示赠送数量
		if (currBillType == 42 || currBillType == 551 || currBillType == 661
				|| currBillType == 553 || currBillType == 22
				|| currBillType == 552 || isMult) {
			giftLinearLayout.setVisibility(View.GONE);
			llGiftProduct.setVisibility(View.GONE);
		}
		// Date rows appear when permission 155 is held and saleorder is not 25, except bill type
		// 9, which hides them. Return types 1, 12 and 13 with that permission also show them on
		// saleorder 25 lines. Hiding the rows also drops the must-have-date rule.
		if (isChoseProductDate
				&& (saleorder != 25)) {
			if (this.currBillType == 9) {
				mustchangeindate = false;
				llProduct.setVisibility(View.GONE);
				llGiftProduct.setVisibility(View.GONE);
			} else
				setProduct(intent);
		} else {
			if ((this.currBillType == 1 || this.currBillType == 12 || this.currBillType == 13)
					&& isChoseProductDate) {
				setProduct(intent);
			} else {
				mustchangeindate = false;
				llProduct.setVisibility(View.GONE);
				llGiftProduct.setVisibility(View.GONE);
			}
		}

		// isNew false means the line already exists, and tmp_possale_id then holds its row id,
		// which save and delete use to remove the old row.
		isNew = intent.getBooleanExtra("isNew", true);
		tmp_possale_id = intent.getStringExtra("_id");
		// Types 51 and 61 show the gift checkbox and restore its state from the Intent.
		if (currBillType == 51 || currBillType == 61) {
			cb_isgift.setVisibility(View.VISIBLE);
			cb_isgift.setChecked(intent.getBooleanExtra("isgift", false));
		}
		ctmIDString = intent.getStringExtra("ctmid");
		// Prefers the customer's own ware code from customer_ware when it is non-empty, otherwise
		// the ware's ibarcode. The result is empty when no row comes back or the value is null.
		Cursor barcodeQuery = db
				.rawQuery(
						"select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = ?)c on w.id = c.wareid where id = ?",
						new String[] { ctmIDString + "", WareIDString });
		try {
			wareBarcodeString = barcodeQuery.moveToFirst()
					&& barcodeQuery.getString(0) != null ? barcodeQuery
					.getString(0) : "";
		} finally {
			barcodeQuery.close();
		}
		tvWareBar.setText(wareBarcodeString);
		// Cost id and name are kept only for type 42 and later saved as colorcode and colorname;
		// other types store 0 and an empty name.
		ctmNameString = intent.getStringExtra("ctmname");
		if (currBillType == 42) {
			costIDString = intent.getStringExtra("costid");
			costNameString = intent.getStringExtra("costname");
		} else {
			costIDString = "0";
			costNameString = "";
		}

		wareNameTextView.setText(intent.getStringExtra("warename"));
		wareSpecTextView.setText(intent.getStringExtra("warespec"));

		// With permission 612, the stock row hides only when permission 614 is also held and the
		// line is type 5 or 51, or a saleorder 25 line whose order store differs from the local
		// store. Without 612 it hides when 614 is missing or in those same cases.
		if (pubUtils.getPermission(this, "612", publicValues)) {
			if (pubUtils.getPermission(this, "614", publicValues)
					&& (currBillType == 5
							|| currBillType == 51
							|| (saleorder == 25 && !publicValues
									.getSaleOrderStoreID1().equals(
											publicValues.getLocalStoreID())))) {
				remainStockNumTextView.setVisibility(View.GONE);
			}
		} else if (!pubUtils.getPermission(this, "614", publicValues)
				|| (currBillType == 5
						|| currBillType == 51
						|| (saleorder == 25 && !publicValues
								.getSaleOrderStoreID1().equals(
										publicValues.getLocalStoreID())))) {
			remainStockNumTextView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(intent.getStringExtra("stocknum"))) {
			remainStockNumTextView.setText(intent.getStringExtra("stocknum"));
		}

		// Factors and units must be set before the quantities below are split and before any
		// watcher derives a price.
		fstPackgene = intent.getDoubleExtra("fstpackgene", 1);
		sndPackgene = intent.getDoubleExtra("sndpackgene", 1);
		normalSmlSaleprice = intent.getDoubleExtra("normalsmlsale", 0);
		fstUnit = intent.getStringExtra("fstunit");
		smlsale = intent.getDoubleExtra("smlsale", 1);
		// wareids is read here, which is why onCreate checks the group badge only after
		// getRecContents has run.
		wareids = intent.getStringExtra("wareids");
		if (currBillType == 23 || currBillType == 13) {
			if (intent.getIntExtra("mark", 0) == 1) {
				fstSaleNumEditText.setEnabled(false);
				sndSaleNumEditText.setEnabled(false);
				smlSaleNumEditText.setEnabled(false);
			} else {
				fstGiftNumEditText.setEnabled(false);
				sndGiftNumEditText.setEnabled(false);
				smlGiftNumEditText.setEnabled(false);
			}
		}
		// smlsale defaults to 1 when the extra is absent. Because the guard is still set, setting
		// the prices does not cascade, so the second price is derived here explicitly as the small
		// price times sndPackgene.
		smlSalePriceEditText.setText("" + pubUtils.round(smlsale, 4));
		sndUnit = intent.getStringExtra("sndunit");
		smlUnit = intent.getStringExtra("smlunit");
		// A missing small unit falls back to a fixed unit label, which the unit views and price
		// label then show.
		if (TextUtils.isEmpty(smlUnit))
			smlUnit = "个";
		smlUnitTextView.setText(smlUnit);
		smlGiftUnitTextView.setText(smlUnit);
		// For bill types 0 and 22 the price unit labels are underlined, the same types for which
		// the price row is tappable.
		if (currBillType == 0 || currBillType == 22) {
			smlPricePerUnitTextView.setText(Html.fromHtml("<u>" + "元/"
					+ smlUnit + "</u>"));
		} else {
			smlPricePerUnitTextView.setText("元/" + smlUnit);
		}

		// A ware with no first unit hides its first-unit quantity, gift and price controls. The
		// second unit below works the same way.
		if (TextUtils.isEmpty(fstUnit)) {
			fstSaleNumLinearLayout.setVisibility(View.GONE);
			fstGiftNumLinearLayout.setVisibility(View.GONE);
			fstSalePriceEditText.setVisibility(View.GONE);
			fstPricePerUnitTextView.setVisibility(View.GONE);
		} else {
			fstUnitTextView.setText(fstUnit);
			fstGiftUnitTextView.setText(fstUnit);
			if (currBillType == 0 || currBillType == 22) {
				fstPricePerUnitTextView.setText(Html.fromHtml("<u>" + "元/"
						+ fstUnit + "</u>"));
			} else {
				fstPricePerUnitTextView.setText("元/" + fstUnit);
			}
			fstSalePriceEditText.setText(""
					+ pubUtils.round(intent.getDoubleExtra("fstsale", 0), 2));
		}
		if (TextUtils.isEmpty(sndUnit)) {
			sndSaleNumLinearLayout.setVisibility(View.GONE);
			sndGiftNumLinearLayout.setVisibility(View.GONE);
			sndSalePriceEditText.setVisibility(View.GONE);
			sndPricePerUnitTextView.setVisibility(View.GONE);
		} else {
			sndUnitTextView.setText(sndUnit);
			sndGiftUnitTextView.setText(sndUnit);
			if (currBillType == 0 || currBillType == 22) {
				sndPricePerUnitTextView.setText(Html.fromHtml("<u>" + "元/"
						+ sndUnit + "</u>"));
			} else {
				sndPricePerUnitTextView.setText("元/" + sndUnit);
			}
			double d = pubUtils.round(smlsale * sndPackgene, 2);
			sndSalePriceEditText.setText(String.valueOf(d));
		}

		wareMemoEditText
				.setText(intent.getStringExtra("detailmemo") == null ? ""
						: intent.getStringExtra("detailmemo"));
		// The stored total is shown as it is, because calcTotalsale does not run while the guard
		// is set.
		totalMoneyTextView.setText(""
				+ pubUtils.round(intent.getDoubleExtra("totalsale", 0), 2));
		chosedSaleOrderBillNoString = intent.getStringExtra("chosebillno");
		// fstnumber is a dotted triple first.second.small, so "2.1.5" splits into 2, 1 and 5. Zero
		// parts are left blank, and fields that are not focusable are not filled.
		String fstnum = intent.getStringExtra("fstnumber");
		String fst = fstnum.substring(0, fstnum.indexOf('.', 0));
		String snd = fstnum.substring(fstnum.indexOf('.', 0) + 1);
		String snd1 = snd.substring(0, snd.indexOf('.', 0));
		String sml = snd.substring(snd.indexOf('.', 0) + 1);
		if (fstSaleNumEditText.isFocusable() && !fst.equals("0")) {
			fstSaleNumEditText.setText(fst);
		}
		if (sndSaleNumEditText.isFocusable() && !snd1.equals("0")) {
			sndSaleNumEditText.setText(snd1);
		}
		if (smlSaleNumEditText.isFocusable() && !sml.equals("0")) {
			smlSaleNumEditText.setText(sml);
		}

		// The gift triple is split the same way, so "1.0.3" gives 1, 0 and 3.
		String giftFst = intent.getStringExtra("giftfstnumber");
		String gfst = giftFst.substring(0, giftFst.indexOf('.', 0));
		String gsnd = giftFst.substring(giftFst.indexOf('.', 0) + 1);
		gsnd = gsnd.substring(0, gsnd.indexOf('.', 0));
		String gsml = giftFst.substring(giftFst.indexOf('.', 0) + 1);
		gsml = gsml.substring(gsml.indexOf('.', 0) + 1);

		if (fstGiftNumEditText.isFocusable() && !gfst.equals("0")) {
			fstGiftNumEditText.setText(gfst);
		}
		if (sndGiftNumEditText.isFocusable() && !gsnd.equals("0")) {
			sndGiftNumEditText.setText(gsnd);
		}
		if (smlGiftNumEditText.isFocusable() && !gsml.equals("0")) {
			smlGiftNumEditText.setText(gsml);
		}

		// All six quantity fields empty marks a line with nothing entered yet.
		if (fstSaleNumEditText.getText().toString().trim().equals("")
				&& sndSaleNumEditText.getText().toString().trim().equals("")
				&& smlSaleNumEditText.getText().toString().trim().equals("")
				&& fstGiftNumEditText.getText().toString().trim().equals("")
				&& sndGiftNumEditText.getText().toString().trim().equals("")
				&& smlGiftNumEditText.getText().toString().trim().equals("")) {
			newWareBoolean = true;
		} else {
			newWareBoolean = false;
		}
		// 查看调整售价权限
		if ((!pubUtils.isGetData(this, publicValues, 890)
				&& currBillType != 9 && currBillType != 1
				&& currBillType != 6 && currBillType != 61 && currBillType != 22)
				|| currBillType == 661 || currBillType == 553
				|| currBillType == 2 || currBillType == 23
				|| currBillType == 13) {
			// Price fields are locked without permission 890 for types other than 9, 1, 6, 61 and
			// 22. They are always locked for 661, 553, 2, 23 and 13.
			fstSalePriceEditText.setFocusable(false);
			fstSalePriceEditText.setEnabled(false);
			sndSalePriceEditText.setFocusable(false);
			sndSalePriceEditText.setEnabled(false);
			smlSalePriceEditText.setFocusable(false);
			smlSalePriceEditText.setEnabled(false);
		}
		// 退货原因及退货售价权限
		if (currBillType == 1 || currBillType == 12 || currBillType == 13) {
			// A stored return-cause id is put back into the tag and its name is loaded from
			// customtypes. Returns without data permission 1 also lock the prices.
			int cause = intent.getIntExtra("rtncause", 0);
			if (cause != 0) {
				etRtnCause.setTag(cause);
				etRtnCause.setText(pubUtils.sltGetFieldAsString(
						getApplicationContext(), "customtypes", "name", "id = "
								+ cause, null));
			}
			if (!pubUtils.isGetData(this, publicValues, 1)) {
				fstSalePriceEditText.setFocusable(false);
				fstSalePriceEditText.setEnabled(false);
				sndSalePriceEditText.setFocusable(false);
				sndSalePriceEditText.setEnabled(false);
				smlSalePriceEditText.setFocusable(false);
				smlSalePriceEditText.setEnabled(false);
			}

		}
		// Bill type 2 with a first price showing 0.0 locks all quantity fields.
		if (currBillType == 2 && fstSalePriceEditText.getText().toString()
				.trim().equals("0.0")) {
			fstSaleNumEditText.setFocusable(false);
			fstSaleNumEditText.setEnabled(false);
			sndSaleNumEditText.setFocusable(false);
			sndSaleNumEditText.setEnabled(false);
			smlSaleNumEditText.setFocusable(false);
			smlSaleNumEditText.setEnabled(false);
		}
		// Stock starts from the Intent: a non-zero double smlstore on saleorder 25 lines,
		// otherwise a string smlstore. Without either it is read from the database, by batch when
		// a production date with batch rows is given.
		if ((saleorder == 25 && intent.getDoubleExtra("smlstore", 0) != 0)) {
			stockNum = intent.getDoubleExtra("smlstore", 0);
		} else if (intent.getStringExtra("smlstore") != null) {
			stockNum = pubUtils.getdouble(intent.getStringExtra("smlstore"));
		} else {
			if (saleorder != 25) {
				// 查询主仓库存
				if (this.currBillType == 5 || this.currBillType == 51) {
					stockNum = pubUtils.sltGetFieldAsDouble(
							getApplicationContext(), "wareinfo", "mainStocknum", "id= ?",
							new String[] { WareIDString });
				} else {
					// When the date has no batch rows, the fallback reads the batch group whose
					// production date is empty.
					if (productdate != null
							&& !productdate.equals("")
							&& pubUtils
									.sltGetFieldAsInteger(
											getApplicationContext(),
											"warebatchtime",
											"count(wareid)",
											"wareid = ? and productdate = ?",
											new String[] { WareIDString,
													productdate }) != 0) {
						stockNum = pubUtils
								.sltGetFieldAsDouble(
										getApplicationContext(),
										"(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
										"stocknum",
										"wareid= ? and productdate = ?",
										new String[] { WareIDString,
												productdate });
					} else {
						stockNum = pubUtils
								.sltGetFieldAsDouble(
										getApplicationContext(),
										"(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
										"stocknum",
										"wareid= ? and productdate = ?",
										new String[] { WareIDString, "" });

					}
				}
			} else {
				stockNum = pubUtils.sltGetFieldAsDouble(
						getApplicationContext(), "wareinfo", "mainStocknum", "id= ?",
						new String[] { WareIDString });
			}
		}

		// 组合拆分商品：按组合拆分标记追加可用库存
		if (saleorder != 25
				|| !(currBillType == 0 || currBillType == 21
						|| currBillType == 22 || currBillType == 2 || currBillType == 42)) {
			if (currBillType == 0 || currBillType == 21
					|| currBillType == 22 || currBillType == 2
					|| currBillType == 42) {
				Cursor query = db
						.rawQuery(
								"select combinationsplit_mark from wareinfo where id = ?",
								new String[] { WareIDString });
				query.moveToFirst();
				int mark = query.getInt(0);
				query.close();
				switch (mark) {
				// Mark 1 adds how many full sets the components can make, the smallest
				// stocknum/d_smlnumber. For example, components with 10 and 6 in stock needing 2
				// each add 3.
				case 1:
					query = null;
					try {
						query = db
								.rawQuery(
										"select min(stocknum/d_smlnumber) from (select stocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = ?"
												+ "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = ?",
										new String[] { WareIDString, WareIDString });
						if (query.moveToFirst()) {
							stockNum += query.getDouble(0);
						}
					} catch (Exception e) {
					} finally {
						if (query != null)
							query.close();
					}
					break;
				// Mark 2 adds the sum of those ratios instead, so the same components add 5 + 3 =
				// 8.
				case 2:
					query = null;
					try {
						query = db
								.rawQuery(
										"select sum(stocknum/d_smlnumber) from (select stocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = ?"
												+ "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = ?",
										new String[] { WareIDString, WareIDString });
						if (query.moveToFirst())
							stockNum += query.getDouble(0);
					} catch (Exception e) {
					} finally {
						if (query != null)
							query.close();
					}
					break;
				// Mark 3 covers this ware as a component of a parent with combination_split 2. The
				// parent's batch stock minus its pending tmp_possale quantity in the local store,
				// with types 1 and 12 counted negative, is added times d_smlnumber when positive.
				// For example, 5 in stock, 2 pending and 4 per parent add 12.
				case 3:
					query = null;
					Cursor stockQuery = null;
					double d;
					try {
						query = db
								.rawQuery(
										"select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid = ?",
										new String[] { WareIDString });
						if (query.moveToFirst()) {
							int wid = query.getInt(0);
							d = query.getDouble(1);
							stockQuery = db
									.rawQuery(
											"select stocknum,ifnull(t.smlnumber,0) from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = "
													+ publicValues
															.getLocalStoreID()
													+ " and wareid = "
													+ wid
													+ ") t on w.id = t.wareid  where id = "
													+ wid, null);
							if (stockQuery.moveToFirst()) {
								double under = pubUtils.round(
										stockQuery.getDouble(0) - stockQuery.getDouble(1),
										2);
								if (under > 0) {
									stockNum += under * d;
								}
							}
						}
					} catch (Exception e) {
					} finally {
						if (query != null)
							query.close();
						if (stockQuery != null)
							stockQuery.close();
					}
					break;
				// Mark 4 uses the same lookup for combination_split 1, but applies only a negative
				// remainder, which lowers the stock.
				case 4:
					query = null;
					stockQuery = null;
					try {
						query = db
								.rawQuery(
										"select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 1 and d_wareid = ?",
										new String[] { WareIDString });
						if (query.moveToFirst()) {
							int wid = query.getInt(0);
							d = query.getDouble(1);
							stockQuery = db
									.rawQuery(
											"select stocknum,t.smlnumber from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = "
													+ publicValues
															.getLocalStoreID()
													+ " and wareid = "
													+ wid
													+ ") t on w.id = t.wareid  where id = "
													+ wid, null);
							if (stockQuery.moveToFirst()) {
								double under = pubUtils.round(
										stockQuery.getDouble(0) - stockQuery.getDouble(1),
										2);
								if (under < 0) {
									stockNum += under * d;
								}
							}
						}
					} catch (Exception e) {
					} finally {
						if (query != null)
							query.close();
						if (stockQuery != null)
							stockQuery.close();
					}
					break;
				default:
					break;
				}
			}
		}

		// For types 22 and 0, pending returns of types 1, 12 and 13 for this ware in the local
		// store add to stock. If the result is still 0 or less, the return quantity alone is used,
		// so -3 plus 2 becomes 2.
		if (currBillType == 22 || currBillType == 0) {
			// 当前商品退货数量计入可用库存
			double returnnum = pubUtils
					.sltGetFieldAsDouble(
							this,
							"tmp_possale",
							"ifnull(sum(smlnumber),0)",
							"wareid=? and (billtype =? or billtype = ? or billtype = ?) and storehouseid = ?",
							new String[] { WareIDString, "1", "12", "13",
									publicValues.getLocalStoreID() + "" });
			stockNum += returnnum;
			if (stockNum <= 0) {
				stockNum = returnnum;
			}
		}

		// 扣除其他单据已占用的数量
		if (currBillType == 42) {
			// stockNum1 totals the pending quantities of this ware under the other bill types
			// listed for each current type.
			stockNum1 = pubUtils
					.sltGetFieldAsDouble(
							getApplicationContext(),
							"tmp_possale",
							"ifnull(sum(smlnumber),0)",
							"wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
							new String[] { WareIDString, "0", "21", "22", "2",
									"23" });
		} else if (currBillType == 0 || currBillType == 21 || currBillType == 23) {
			stockNum1 = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
					"tmp_possale", "ifnull(sum(smlnumber),0)",
					"wareid=? and (billtype =? or billtype = ? or billtype = ?)",
					new String[] { WareIDString, "42", "2", "22" });
		} else if (currBillType == 2) {
			stockNum1 = pubUtils
					.sltGetFieldAsDouble(
							getApplicationContext(),
							"tmp_possale",
							"ifnull(sum(smlnumber),0)",
							"wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
							new String[] { WareIDString, "0", "21", "22", "42",
									"23" });
		} else if (currBillType == 22) {
			stockNum1 = pubUtils
					.sltGetFieldAsDouble(
							getApplicationContext(),
							"tmp_possale",
							"ifnull(sum(smlnumber),0)",
							"wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
							new String[] { WareIDString, "0", "21", "2", "42",
									"23" });
		}

		// Available stock is the adjusted stock minus what the other pending bills already hold.
		stockNum = stockNum - stockNum1;
		// Lowest and highest small-unit prices from wareinfo; a value of 0 means no bound in both
		// price checks.
		highSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
				"wareinfo", "highest_smlbatchprice", "id= ?",
				new String[] { WareIDString });
		lowSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
				"wareinfo", "lowest_smlbatchprice", "id= ?",
				new String[] { WareIDString });
		// advcharge sums the customer's prepayment balance rows with wareid 0.
		advcharge = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
				"ctm_prepayment_remainder", "sum(advcharge)",
				"wareid = 0 and customerid =?", new String[] { ctmIDString
						+ "" });
		// The checkbox listeners are attached before the boxes are set, so a change made by
		// setChecked below runs them. For 21 the prepayment box re-checks the balance and may fall
		// back to type 0; for 12 the cancel box records its flag.
		if (currBillType == 1 || currBillType == 12) {
			cb_cancel.setVisibility(View.VISIBLE);
			setFoucsChangeListener();
		}
		if (currBillType == 0 || currBillType == 21) {
			cb_iscutadv.setVisibility(View.VISIBLE);
			setFoucsChangeListener();
		}
		if (currBillType == 21) {
			cb_iscutadv.setChecked(true);
		} else {
			cb_iscutadv.setChecked(false);
		}
		if (currBillType == 12) {
			cb_cancel.setChecked(true);
		} else {
			cb_cancel.setChecked(false);
		}
	}

	/**
	 * Shows the production-date fields only for wares with availabledays above 0 and fills them
	 * from the Intent. Otherwise it hides both rows and drops the must-have-date rule.
	 */
	private void setProduct(Intent intent) {
		if (availabledays > 0) {
			etProduct.setText(productdate);
			etGiftProduct.setText(intent.getStringExtra("giftproduct"));
			// For type 5 with caneditdate cleared, both date fields are display only.
			if (currBillType == 5 && !caneditdate) {
                etGiftProduct.setClickable(false);
                etProduct.setClickable(false);
            } else {

				etGiftProduct.setClickable(true);
				etProduct.setClickable(true);
				// When the bill type is not 1, 12, 13, 551, 661, 5 or 51 and batches with non-zero
				// stock exist, tapping the date field lists those batches. Otherwise it opens the
				// free date picker, which ranges from the first day of 2000 up to now.
				etProduct.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
						boolean canEdit = true;
						if (currBillType != 1 && currBillType != 12
								&& currBillType != 13
								&& currBillType != 551
								&& currBillType != 661
								&& currBillType != 5
								&& currBillType != 51) {
							Cursor query = db
									.rawQuery(
											"select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = ?"
													+ " group by wareid,productdate",
											new String[] { WareIDString });
							if (query.getCount() > 0) {
								while (query.moveToNext()) {
									HashMap<String, String> hashMap = new HashMap<>();
									hashMap.put("productdate",
											query.getString(0));
									hashMap.put(
											"stocknum",
											pubUtils.getDesNum(query.getDouble(1),
													fstPackgene, sndPackgene,
													fstUnit, sndUnit, smlUnit,
													0));
									hashMap.put("smlnumber", String
											.valueOf(query.getDouble(1)));
									mList.add(hashMap);
								}
								// Any batch row switches this tap to the batch list instead of the
								// picker.
								canEdit = false;
							}
							query.close();
						}
						// dateMark 0 sends the pick to the production-date field.
						dateMark = 0;
						if (canEdit) {
							customDatePicker1 = new CustomDatePicker(
									EditRepeatWareActivity.this,
									EditRepeatWareActivity.this,
									"2000-01-01 00:00", pubUtils
											.getCurrTime("yyyy-MM-dd HH:mm"));
							customDatePicker1.showSpecificTime(false);
							customDatePicker1.setIsLoop(false);
							customDatePicker1
									.show(etProduct.getText().toString());
						} else {
							choseProductDate(mList);
						}
					}
				});
				// The gift date field works the same way, but skips the batch list only for types
				// 1, 12 and 13 and sets dateMark to 1.
				etGiftProduct.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
						boolean canEdit = true;
						if (currBillType != 1 && currBillType != 12
								&& currBillType != 13) {
							Cursor query = db
									.rawQuery(
											"select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = ?"
													+ " group by wareid,productdate",
											new String[] { WareIDString });
							if (query.getCount() > 0) {
								while (query.moveToNext()) {
									HashMap<String, String> hashMap = new HashMap<>();
									hashMap.put("productdate",
											query.getString(0));
									hashMap.put(
											"stocknum",
											pubUtils.getDesNum(query.getDouble(1),
													fstPackgene, sndPackgene,
													fstUnit, sndUnit, smlUnit,
													0));
									hashMap.put("smlnumber", String
											.valueOf(query.getDouble(1)));
									mList.add(hashMap);
								}
								canEdit = false;
							}
							query.close();
						}
						dateMark = 1;
						if (canEdit) {
							customDatePicker1 = new CustomDatePicker(
									EditRepeatWareActivity.this,

									EditRepeatWareActivity.this,
									"2000-01-01 00:00", pubUtils
											.getCurrTime("yyyy-MM-dd HH:mm"));
							customDatePicker1.showSpecificTime(false);
							customDatePicker1.setIsLoop(false);
							customDatePicker1.show(etGiftProduct.getText().toString());
						} else {
							choseProductDate(mList);
						}
					}
				});
			}
		} else {
			mustchangeindate = false;
			llProduct.setVisibility(View.GONE);
			llGiftProduct.setVisibility(View.GONE);
		}
	}

	/**
	 * Ties the two checkboxes to currBillType. The cancel box toggles between 12 and 1, and the
	 * prepayment box toggles between 21 and 0, refusing to be checked when advcharge is 0. Saves
	 * pass currBillType on, so toggling changes the bill type that is stored.
	 */
	private void setFoucsChangeListener() {
		cb_cancel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				EditRepeatWareActivity.this.isChecked = isChecked;
				if (isChecked) {
					currBillType = 12;
				} else {
					currBillType = 1;
				}
			}
		});
		cb_iscutadv.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (advcharge == 0 && isChecked) {
					ToastUtil.showShort(EditRepeatWareActivity.this,"预收款余额为0不能抵预收");
					cb_iscutadv.setChecked(false);
					isCutAdv = false;
					currBillType = 0;
				} else {
					isCutAdv = isChecked;
					if (isCutAdv) {
						currBillType = 21;
					} else {
						currBillType = 0;
					}
				}
			}
		});
	}

	/**
	 * Set to 1 when the user accepts the short-prepayment prompt.
	 */
	int isreturn = 0;// 定义一个如果判断超出预收余额后点击确定后的参数，1代表已点确定，0代表未点

	/**
	 * 校验录入内容并将商品明细写入本地表
	 */
	public boolean savetoLocalandistrue(int pbilltype) {

		// Validates the entry and writes it, then returns rtnValue. rtnValue becomes true once a
		// row has been written or a zero-quantity edit has removed the old line. A failed check
		// shows a toast and returns false.
		double fstSalePrice = 0.0;
		double sndSalePrice = 0.0;
		double smlSalePrice = 0.0;

		try {
			smlSalePrice = pubUtils.round(pubUtils
					.getdouble(smlSalePriceEditText.getText().toString()), 4);
		} catch (Exception e) {
			smlSalePrice = 0.0;
            ToastUtil.showShort(EditRepeatWareActivity.this,"请输入正确的售价");
		}
		// With no real first unit, the first price equals the small price.
		if (fstPackgene <= 0 || fstPackgene == 1) {
			fstSalePrice = smlSalePrice;
		} else {
			fstSalePrice = pubUtils.round(pubUtils
					.getdouble(fstSalePriceEditText.getText().toString()), 2);
		}
		if (sndSalePriceEditText.getText().toString().trim().length() > 0) {
			sndSalePrice = pubUtils.round(pubUtils
					.getdouble(sndSalePriceEditText.getText().toString()), 2);
		}

		int fst = 0;
		int snd = 0;

		// First and second quantities are read only from focusable fields. The small quantity must
		// be numeric, or the save stops with a toast.
		if (fstSaleNumEditText.isFocusable()
				&& fstSaleNumEditText.getText().toString().trim().length() > 0) {
			fst = pubUtils.getInt(fstSaleNumEditText.getText().toString()
					.trim());
		}

		if (sndSaleNumEditText.isFocusable()
				&& sndSaleNumEditText.getText().toString().trim().length() > 0) {
			snd = pubUtils.getInt(sndSaleNumEditText.getText().toString()
					.trim());
		}

		// 个数
		double smlNum = 0.0;
		if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
			if (!pubUtils.isNumeric(smlSaleNumEditText.getText().toString())) {
				ToastUtil.showShort(EditRepeatWareActivity.this,"请输入正确的数量");
				rtnValue = false;
				return rtnValue;
			}
			try {
				smlNum = pubUtils.getdouble(smlSaleNumEditText.getText()
						.toString().trim());
			} catch (Exception e) {
				smlNum = 0.0;
			}
		}

		// Total small units; for example, 1 first unit of 12, 2 second units of 6 and 3 small
		// units give 27.
		double totalSmlNum = fst * fstPackgene + snd * sndPackgene + smlNum;
		if (totalSmlNum > 0) {
            // A return with a positive quantity needs a production date when availabledays is
            // positive, date choice is permitted and the return-date setting is on. saleorder 25
            // lines are exempt.
            if ((pbilltype == 1 || pbilltype == 12) && availabledays > 0
                    && isChoseProductDate && publicValues.isAddRtnProduct() && TextUtils.isEmpty(etProduct.getText()) &&
					saleorder != 25) {
                ToastUtil.showShort(getApplicationContext(),"还未添加生产日期,请添加!");
                rtnValue = false;
                return rtnValue;
            } else {
				// These bill types skip the price checks. The rest need a price above 0 unless
				// saleorder is 25 or the type is 42.
				if (pbilltype == 5 || pbilltype == 51 || pbilltype == 6
						|| pbilltype == 61 || pbilltype == 551
						|| pbilltype == 552 || pbilltype == 661
						|| pbilltype == 553 || pbilltype == 2) {// 这些单据不校验售价
				} else {
					if (!(this.saleorder==25 || pbilltype == 42) && smlSalePrice <= 0) {
						Toast.makeText(EditRepeatWareActivity.this, "售价不能为零",
								Toast.LENGTH_SHORT).show();
						rtnValue = false;
						return rtnValue;
					}

					try {
						price = pubUtils
								.getdouble(smlSalePriceEditText.getText()
										.toString().trim());

					} catch (Exception e) {
						price = 0.0;
					}
					// The bound check runs unless this is a saleorder 25 line with a locked price,
					// and only for current types 0, 21 and 9. Unlike the focus check, crossing a
					// bound here stops the save.
					if (!(this.saleorder==25) || smlSalePriceEditText.isEnabled()) {
						if (currBillType == 0 || currBillType == 21
								|| currBillType == 9) {

							if (lowSaleprice != 0
									&& pubUtils.compareTo(price, lowSaleprice) < 0) {
								smlSalePriceEditText.setTextColor(Color.RED);
								fstSalePriceEditText.setTextColor(Color.RED);
								sndSalePriceEditText.setTextColor(Color.RED);
								Toast.makeText(getApplicationContext(),
										"价格低于最低价：" + lowSaleprice
												+ smlPricePerUnitTextView.getText(),
										Toast.LENGTH_SHORT).show();
								rtnValue = false;
								return rtnValue;
							} else {
								smlSalePriceEditText.setTextColor(Color.BLACK);
								fstSalePriceEditText.setTextColor(Color.BLACK);
								sndSalePriceEditText.setTextColor(Color.BLACK);
							}
							if (highSaleprice != 0
									&& pubUtils.compareTo(price, highSaleprice) > 0) {
								smlSalePriceEditText.setTextColor(Color.RED);
								fstSalePriceEditText.setTextColor(Color.RED);
								sndSalePriceEditText.setTextColor(Color.RED);
								Toast.makeText(getApplicationContext(),
										"价格高于最高价：" + highSaleprice
												+ smlPricePerUnitTextView.getText(),
										Toast.LENGTH_SHORT).show();
								rtnValue = false;
								return rtnValue;
							} else {
								// 重置售价颜色
								smlSalePriceEditText.setTextColor(Color.BLACK);
								fstSalePriceEditText.setTextColor(Color.BLACK);
								sndSalePriceEditText.setTextColor(Color.BLACK);
							}
						}
					}

				}
			}
		}

		// 赠送数量起始化为0
		String fstGiftNum;
		String sndGiftNum;
		double smlGiftNum;
		int fstGft = 0;
		int sndGft = 0;
		double smlGft = 0.0;
		// Gift quantities follow the same rules as the sale: first and second are read only from
		// focusable fields, and the small quantity must be numeric.
		if (fstGiftNumEditText.isFocusable()
				&& fstGiftNumEditText.getText().toString().trim().length() > 0) {
			fstGiftNum = fstGiftNumEditText.getText().toString().trim();
			fstGft = pubUtils.getInt(fstGiftNum);
		}

		if (sndGiftNumEditText.isFocusable()
				&& sndGiftNumEditText.getText().toString().trim().length() > 0) {
			sndGiftNum = sndGiftNumEditText.getText().toString().trim();
			sndGft = pubUtils.getInt(sndGiftNum);
		}

		if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
			if (!pubUtils.isNumeric(smlGiftNumEditText.getText().toString()
					.trim())) {
				ToastUtil.showShort(EditRepeatWareActivity.this,"请输入正确的赠送数量");
				rtnValue = false;

				return rtnValue;
			}

			try {
				smlGiftNum = pubUtils.getdouble(smlGiftNumEditText.getText()
						.toString().trim());
			} catch (Exception e) {
				smlGiftNum = 0.0;
			}
			smlGft = smlGiftNum;
		}

		totalGiftNum = fstGft * fstPackgene + sndGft * sndPackgene + smlGft;// 总个数

		// Gifts on returns need their own production date, under the same conditions as the sale
		// quantity.
		if (totalGiftNum > 0 &&
				(pbilltype == 1 || pbilltype == 12) && availabledays > 0
				&& isChoseProductDate && publicValues.isAddRtnProduct()
				&& TextUtils.isEmpty(etGiftProduct.getText()) && saleorder != 25) {
            ToastUtil.showShort(getApplicationContext(),"赠品还未添加生产日期,请添加!");
            rtnValue = false;
            return rtnValue;

        }
		// Quantities and stock are turned into unit strings through SmlToFst and
		// FstNumChanToDescNum, both for storing and for messages; val is the line amount.
		String fstNum = pubUtils.SmlToFst(totalSmlNum, fstPackgene,
				sndPackgene);// 零售数量
		String giftNum = pubUtils.SmlToFst(totalGiftNum, fstPackgene,
				sndPackgene);// 零售送的数量
		String descNum = pubUtils
				.FstNumChanToDescNum(fstNum, fstUnit, sndUnit, smlUnit);
		String stockSmlNum = pubUtils.SmlToFst(stockNum, fstPackgene,
				sndPackgene);
		String stockDescNum = pubUtils.FstNumChanToDescNum(stockSmlNum,
				fstUnit, sndUnit, smlUnit);
		String giftDescNum = pubUtils
				.FstNumChanToDescNum(giftNum, fstUnit, sndUnit, smlUnit);
		double val = pubUtils.CalcTotalSale(totalSmlNum, fstPackgene,
				sndPackgene, fstSalePrice, sndSalePrice, smlSalePrice);

		// Permission 157 skips the stock checks below. Permission 132 takes part in the type 2
		// stock check.
		boolean getStockPer = pubUtils.getPermission(this, "157", publicValues);
		boolean checkNegative1 = pubUtils.getPermission(this, "132",
				publicValues);
		// Type 2 is checked against the customer's prepayment remainder. The sale quantity is
		// compared with the row at this price and gifts with the row at price 0. Sale plus gift is
		// then compared with stock unless 157 is held, and only when 132 is held or saleorder is
		// not 25.
		if (pbilltype == 2) {
			double rem = pubUtils.sltGetFieldAsDouble(this,
					"ctm_prepayment_remainder", "smlnumber",
					" wareid=? and customerid = ? and price = ?",
					new String[] {WareIDString, ctmIDString, smlsale + ""});
			String desc1 = null;
			if (rem == 0) {
				desc1 = "0" + smlUnit;
			} else {
				desc1 = pubUtils.FstNumChanToDescNum(
						pubUtils.SmlToFst(rem, fstPackgene, sndPackgene),
						fstUnit, sndUnit, smlUnit);
			}
			double giftRem = pubUtils.sltGetFieldAsDouble(
					this, "ctm_prepayment_remainder", "smlnumber",
					" wareid=? and customerid = ? and price = ?",
					new String[] {WareIDString, ctmIDString, "0"});
			String desc2 = null;
			if (giftRem == 0) {
				desc2 = "0" + smlUnit;
			} else {
				desc2 = pubUtils.FstNumChanToDescNum(
						pubUtils.SmlToFst(giftRem, fstPackgene, sndPackgene),
						fstUnit, sndUnit, smlUnit);
			}
			// For example, a remainder of 10 with 12 entered stops the save and shows the
			// remainder in units.
			if (totalSmlNum > rem) {
				Toast.makeText(getApplicationContext(), "超出还货量(" + desc1 + ")",
						Toast.LENGTH_SHORT).show();
				rtnValue = false;
				return rtnValue;
			} else if (totalSmlNum > 0) {
				if (totalGiftNum > giftRem) {
					Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + desc2 + ")",
							Toast.LENGTH_SHORT).show();
					rtnValue = false;
					return rtnValue;
				} else if (totalGiftNum + totalSmlNum > stockNum
						&& !getStockPer
						&& (checkNegative1 || saleorder != 25)) {
					Toast.makeText(getApplicationContext(), "库存不足(" + stockDescNum + ")",
							Toast.LENGTH_SHORT).show();
					rtnValue = false;
					return rtnValue;
				}
			} else if (totalGiftNum > giftRem) {
				Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + desc2 + ")",
						Toast.LENGTH_SHORT).show();
				rtnValue = false;
				return rtnValue;
			}
		} else if (pbilltype == 553) {
			// Type 553 may not exceed the smlnum limit passed in the Intent.
			double smlnum = getIntent().getDoubleExtra("smlnum", 0);
			if (totalSmlNum > smlnum) {
				String fst1 = pubUtils.SmlToFst(smlnum, fstPackgene, sndPackgene);
				String desc1 = pubUtils.FstNumChanToDescNum(fst1,
						fstUnit, sndUnit, smlUnit);
				Toast.makeText(getApplicationContext(), "超出还货量(" + desc1 + ")",
						Toast.LENGTH_SHORT).show();
				rtnValue = false;
				return rtnValue;
			}
		}
		// With a gift and date tracking, a sale and gift on the same date go through stockIsRight
		// with both totals. Different dates check the gift against its own batch.
		if (!getStockPer) {
			if (this.totalGiftNum > 0 && isChoseProductDate) {
				if (etGiftProduct.getText().toString().equals(
						etProduct.getText().toString())) {
					rtnValue = stockIsRight(pbilltype, totalSmlNum, stockDescNum);
					if (!rtnValue) {
						return rtnValue;
					}
				} else {
					// 赠品生产日期对应的批次库存
					Cursor query = db
							.rawQuery(
									"select sum(stock_num) from warebatchtime where wareid = ?"
											+ " and productdate = ? group by wareid,productdate",
									new String[] { WareIDString, etGiftProduct.getText().toString() });
					// Reads batch stock for the gift date, falling back to the batch group with an
					// empty date. This local variable shadows the stockNum field, which still
					// holds the sale stock.
					double stockNum = 0;
					if (query.getCount() > 0) {
						query.moveToFirst();
						stockNum = query.getDouble(0);
					} else {
						query.close();
						query = db
								.rawQuery(
										"select sum(stock_num) from warebatchtime where wareid = ?"
												+ " and productdate = '' group by wareid,productdate",
										new String[] { WareIDString });
						if (query.moveToFirst()) {
							stockNum = query.getDouble(0);
						}
					}
					query.close();
					// Move types compare the sale total with the field stock and the gift total
					// with the gift batch.
					if (pbilltype == 5 || pbilltype == 6 || pbilltype == 61
							|| pbilltype == 51) {
						if (totalSmlNum > this.stockNum) {
							Toast.makeText(this,
									"库存不足(" + stockDescNum + ")",
									Toast.LENGTH_SHORT).show();
							rtnValue = false;
							return rtnValue;
						} else {
							if (this.totalGiftNum > stockNum) {
								ToastUtil.showShort(EditRepeatWareActivity.this, "赠品库存不足("
										+ pubUtils.getDesNum(stockNum, fstPackgene,
										sndPackgene, fstUnit, sndUnit, smlUnit,
										0)
										+ ")");
								this.rtnValue = false;
								return rtnValue;
							}
						}
					}
					// billType1 88 applies the same pair of checks to every type except returns,
					// 9, 5, 51 and multi-ware lines. Otherwise only types 6 and 61 are checked.
					if (this.billType1 == 88) {
						if (pbilltype == 1 || pbilltype == 12
								|| pbilltype == 13 || pbilltype == 9
								|| pbilltype == 5 || pbilltype == 51
								|| this.isMult) {

						} else {
							if (totalSmlNum > this.stockNum) {
								Toast.makeText(this,
										"库存不足(" + stockDescNum + ")",
										Toast.LENGTH_SHORT).show();
								rtnValue = false;
								return rtnValue;
							} else {
								if (this.totalGiftNum > stockNum) {
									ToastUtil.showShort(EditRepeatWareActivity.this, "赠品库存不足("
											+ pubUtils.getDesNum(stockNum,
											fstPackgene, sndPackgene,
											fstUnit, sndUnit, smlUnit, 0)
											+ ")");
									this.rtnValue = false;
									return rtnValue;
								}
							}
						}
					} else if (pbilltype == 6 || pbilltype == 61) {
						if (totalSmlNum > this.stockNum) {
							Toast.makeText(this,
									"库存不足(" + stockDescNum + ")",
									Toast.LENGTH_SHORT).show();
							rtnValue = false;

							return rtnValue;
						} else {
							if (this.totalGiftNum > stockNum) {
								ToastUtil.showShort(EditRepeatWareActivity.this, "赠品库存不足("
										+ pubUtils.getDesNum(stockNum, fstPackgene,
										sndPackgene, fstUnit, sndUnit, smlUnit,
										0)
										+ ")");
								this.rtnValue = false;
								return rtnValue;
							}
						}

					}
				}
			} else {
				rtnValue = stockIsRight(pbilltype, totalSmlNum, stockDescNum);
				if (!rtnValue) {
					return rtnValue;
				}
			}

		}

		// When both sale and gift are zero, an existing 551 or 552 line first drops every row of
		// that type for this ware. A line that started empty then only gets a toast. A line that
		// had quantities has its own row deleted and counts as saved.
		if ((totalSmlNum == 0 && totalGiftNum == 0)) {

			if (!isNew) {
				if (pbilltype == 551) {
					db.delete("tmp_possale", "billtype = ? and wareid = ?",
							new String[] { "551", WareIDString });
				} else if (pbilltype == 552) {
					db.delete("tmp_possale", "billtype = ? and wareid = ?",
							new String[] { "552", WareIDString });
				}
			}

			if (newWareBoolean) {
				Toast.makeText(this, "还未填写数量，不能保存", Toast.LENGTH_SHORT).show();
			} else {
				if (pbilltype == 5 || pbilltype == 6 || pbilltype == 61
						|| pbilltype == 51) {
					if (!isNew)
						db.delete("tmp_waremove", "_id = ?",
								new String[] { tmp_possale_id });
				} else {
					if (!isNew)
						db.delete("tmp_possale", "_id = ?",
								new String[] { tmp_possale_id });
				}
				rtnValue = true;
			}

		} else {
			long rowId = 0l;
            // Bundle types hand the whole line to insertIntoTmpMult, which returns OK or a message
            // listing wares short of stock. mtotalNumber is the gift total for a single-ware line
            // whose gift field is enabled, otherwise the sale total, and mmark flags that case.
            if (pbilltype == 23 || pbilltype ==13){
				final double mtotalNumber= !isMult && smlGiftNumEditText.isEnabled() ? totalGiftNum : totalSmlNum;
				int mmark2 = 0;
				if(isMult==false){
					if(smlGiftNumEditText.isEnabled()==true){
						mmark2=1;
					}
				}
				final int mmark=mmark2;
				final String mgiftproductdate=etGiftProduct.getText().toString();
				final String multipstName = this.multipstName;
				int mstoreId= this.publicValues.getLocalStoreID();
				// Store for the bundle: saleorder 25 lines use the order's first store, then its
				// second, then the main store. Type 13 uses the return store when returns go
				// there, and everything else uses the local store.
				if (saleorder == 25) {
					if(publicValues.getSaleOrderStoreID1().intValue() == 0){
						if(publicValues.getSaleOrderStoreID().intValue() == 0){
							mstoreId=publicValues.getMainStoreID();
						}
						else{
							mstoreId=publicValues.getSaleOrderStoreID();
						}
					}
					else
						mstoreId=publicValues.getSaleOrderStoreID1();
				} else if (pbilltype == 13) {
					if (publicValues.IsSaleRtnStoreIsRtn())
						mstoreId=publicValues.getStnStoreID();
					else
						mstoreId=publicValues.getLocalStoreID();
				} else {
					mstoreId=publicValues.getLocalStoreID();
				}


				final String chosedSaleOrderBillNo=chosedSaleOrderBillNoString;
				// A non-empty cause field must carry its Integer tag, set by getRtnCause or
				// getRecContents.
				int cause = 0;
				if (!TextUtils.isEmpty(etRtnCause.getText().toString())) {
					cause = (Integer) etRtnCause.getTag();
				}
				String str = pubUtils.insertIntoTmpMult(WareIDString, db, ctmIDString, ctmNameString, publicValues,
						mtotalNumber, multiwares, multipstBillNo, getStockPer,
						checkNegative1, saleorder, mmark, pbilltype, wareMemoEditText.getText().toString(), etProduct.getText().toString(),
						mgiftproductdate, multipstName, mstoreId, chosedSaleOrderBillNo, cause);
				if (!str.equals("OK")) {
					new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("以下商品库存不足:").setMessage(str)
							.setPositiveButton("确定", null).setCancelable(false)
							.create().show();
					return false;
				}else{
					rowId = 1l;
				}
			}else{
				ContentValues values = new ContentValues();

				// Types 5 and 51 move from the Intent's store into the local store; 6 and 61 move
				// from the local store into the Intent's store.
				switch (pbilltype) {
					case 5:
					case 51:
						values.put("out_storeid", outStoreId);
						values.put("out_storename", outStoreName);
						values.put("in_storeid", publicValues.getLocalStoreID());
						values.put("in_storename", publicValues.getLocalStoreName());
						break;
					case 6:
					case 61:// 移出仓为当前仓库
						values.put("out_storeid", publicValues.getLocalStoreID());
						values.put("out_storename", publicValues.getLocalStoreName());
						values.put("in_storeid", inStoreId);
						values.put("in_storename", inStoreName);
						break;
				}

				// fststocknum copies the shown stock text, which a batch pick may have replaced.
				double qty = totalSmlNum;
				double giftQty = totalGiftNum;
				String fststocknum = remainStockNumTextView.getText().toString()
						.trim();
				switch (pbilltype) {
					case 5:
					case 51:
						values.put("buyer", publicValues.getBuyerID());
						values.put("buyername", publicValues.getBuyerName());
						values.put("flowno", publicValues.getFlowNo());
						values.put("machineno", publicValues.getTerminalNo());
						values.put("wareid", WareIDString);
						values.put("warecode", wareCodeString);
						// With permission 148, the stored barcode follows the first unit used.
						// That is the first-unit barcode when a first quantity is entered, else
						// the second-unit one, else the single-unit one. An empty unit barcode
						// falls back to wareBarcodeString.
						if (isFstBar) {
							if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
								String fstbar = pubUtils.sltGetFieldAsString(db,
										"wareinfo", "fstibarcode", "id = ?",
										new String[] { WareIDString });
								values.put("warebarcode",
										TextUtils.isEmpty(fstbar) ? wareBarcodeString
												: fstbar);
							} else if (pubUtils.getInt(sndSaleNumEditText
									.getText().toString()) > 0) {
								String sndbar = pubUtils.sltGetFieldAsString(db,
										"wareinfo", "sndibarcode", "id = ?",
										new String[] { WareIDString });
								values.put("warebarcode",
										TextUtils.isEmpty(sndbar) ? wareBarcodeString
												: sndbar);
							} else {
								String smlbar = pubUtils.sltGetFieldAsString(db,
										"wareinfo", "sglibarcode", "id = ?",
										new String[] { WareIDString });
								values.put("warebarcode",
										TextUtils.isEmpty(smlbar) ? wareBarcodeString
												: smlbar);
							}
						} else
							values.put("warebarcode", wareBarcodeString);
						values.put("warename", wareNameTextView.getText()
								.toString());
						values.put("wareunit", smlUnit);
						values.put("warespec", wareSpecTextView.getText().toString());
						values.put("fstpackgene", fstPackgene);
						values.put("sndpackgene", sndPackgene);
						values.put("fstsale", fstSalePrice);
						values.put("smlsale", smlSalePrice);
						values.put("fstnumber", fstNum);
						values.put("smlnumber", pubUtils.round(qty, 4));
						values.put("totalsale", val);
						values.put("descnum", descNum);
						values.put("fstunit", fstUnit);
						values.put("sndunit", sndUnit);
						values.put("productdate", etProduct.getText().toString());
						values.put("smlstocknum", stockNum);
						values.put("memo", wareMemoEditText.getText().toString());
						values.put("fststocknum", this.remainStockNumTextView.getText().toString().trim());
						values.put("productdate", etProduct.getText().toString());

						if (pbilltype == 51) {
							values.put("mark", 1);
							values.put("maturedate", "");
							values.put("isgift", cb_isgift.isChecked() ? 1 : 0);
						}

						// An existing line is replaced by deleting its old row before inserting
						// the new one.
						if (!isNew)
							db.delete("tmp_waremove", "_id = ?",
									new String[]{tmp_possale_id});
						rowId = db.insert("tmp_waremove", null, values);
						break;
					case 6:
					case 61:
						values.put("buyer", publicValues.getBuyerID());
						values.put("buyername", publicValues.getBuyerName());
						values.put("flowno", publicValues.getFlowNo());
						values.put("machineno", publicValues.getTerminalNo());
						values.put("wareid", WareIDString);
						values.put("warecode", wareCodeString);
						if (isFstBar) {
							if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
								String fstbar = pubUtils.sltGetFieldAsString(db,
										"wareinfo", "fstibarcode", "id = ?",
										new String[] { WareIDString });
								values.put("warebarcode",
										TextUtils.isEmpty(fstbar) ? wareBarcodeString
												: fstbar);
							} else if (pubUtils.getInt(sndSaleNumEditText
									.getText().toString()) > 0) {
								String sndbar = pubUtils.sltGetFieldAsString(db,
										"wareinfo", "sndibarcode", "id = ?",
										new String[] { WareIDString });
								values.put("warebarcode",
										TextUtils.isEmpty(sndbar) ? wareBarcodeString
												: sndbar);
							} else {
								String smlbar = pubUtils.sltGetFieldAsString(db,
										"wareinfo", "sglibarcode", "id = ?",
										new String[] { WareIDString });
								values.put("warebarcode",
										TextUtils.isEmpty(smlbar) ? wareBarcodeString
												: smlbar);
							}
						} else
							values.put("warebarcode", wareBarcodeString);
						values.put("warename", wareNameTextView.getText()
								.toString());
						values.put("wareunit", smlUnit);
						values.put("warespec", wareSpecTextView.getText().toString());
						values.put("fstpackgene", fstPackgene);
						values.put("sndpackgene", sndPackgene);
						values.put("fstsale", fstSalePrice);
						values.put("smlsale", smlSalePrice);
						values.put("fstnumber", fstNum);
						values.put("smlnumber", pubUtils.round(qty, 4));
						values.put("totalsale", val);
						values.put("descnum", descNum);
						values.put("fstunit", fstUnit);
						values.put("sndunit", sndUnit);
						values.put("productdate", etProduct.getText().toString());

						values.put("smlstocknum", stockNum);
						values.put("memo", wareMemoEditText.getText().toString());
						values.put("fststocknum", this.remainStockNumTextView.getText().toString().trim());
						values.put("productdate", etProduct.getText().toString());
						if (pbilltype == 6)
							values.put("mark", 0);
						else {
							values.put("mark", 1);
							values.put("maturedate", "");
							values.put("isgift", cb_isgift.isChecked() ? 1 : 0);
						}
						if (!isNew) {
							db.delete("tmp_waremove", "_id = ?",
									new String[]{tmp_possale_id});
						}
						rowId = db.insert("tmp_waremove", null, values);

						break;
					case 42:
					case 0:
					case 21:
					case 1:
					case 12:
					case 2:
					case 22:
					case 8:
					case 9:
					case 551:
					case 552:
					case 661:
					case 662:
					case 553:
					case 554:
						// Sale-type lines delete their old rows first. They then insert up to two
						// tmp_possale rows: one for the sale with its prices and one for the gift
						// at zero price.
						if (!isNew) {
							if (pbilltype == 551) {
								db.delete("tmp_possale", "billtype = ? and wareid = ?",
										new String[] { "551", WareIDString });
							} else if (pbilltype == 552) {
								db.delete("tmp_possale", "billtype = ? and wareid = ?",
										new String[] { "552", WareIDString });
							}
							db.delete("tmp_possale", "_id = ?",
									new String[]{tmp_possale_id});
						}
						if ((totalSmlNum == 0)) {

						} else {
							// The checkboxes override the bill type: cancel gives 12 and
							// prepayment deduction gives 21.
							if (isChecked || cb_cancel.isChecked())
								values.put("billtype", 12);
							else if (this.isCutAdv || cb_iscutadv.isChecked()) {
								values.put("billtype", 21);
							} else
								values.put("billtype", pbilltype);
							// Storehouse: saleorder 25 lines use the order's first store, or the
							// main store when it is 0. Returns 1, 12, 551 and 553 use the return
							// store when returns go there. Everything else uses the local store.
							if (saleorder == 25) {
								if(publicValues.getSaleOrderStoreID1().intValue() == 0){
									values.put("storehouseid", publicValues.getMainStoreID());
								}
								else{
									values.put("storehouseid", publicValues.getSaleOrderStoreID1());
								}
							} else if (pbilltype == 1
									|| pbilltype == 12 || pbilltype == 551
									|| pbilltype == 553) {
								if (publicValues.IsSaleRtnStoreIsRtn())
									values.put("storehouseid", publicValues
											.getStnStoreID());
								else
									values.put("storehouseid", publicValues
											.getLocalStoreID());
							} else {
								values.put("storehouseid", publicValues
										.getLocalStoreID());
							}


							// A chosen order number of 10 or more characters takes the buyer from
							// down_saleorder_m; otherwise the current buyer is used.
							if (chosedSaleOrderBillNoString != null
									&& chosedSaleOrderBillNoString.length() >= 10) {
								values.put("buyer", pubUtils.sltGetFieldAsString(
										getApplicationContext(), "down_saleorder_m",
										"buyer", "billno = ?",
										new String[]{chosedSaleOrderBillNoString}));
							} else {
								values.put("buyer", publicValues.getBuyerID());
							}

							// rtnstorehouseid is set on every sale-type row, following the return
							// store setting.
							if (publicValues.IsSaleRtnStoreIsRtn())
								values.put("rtnstorehouseid", publicValues
										.getStnStoreID());
							else
								values.put("rtnstorehouseid", publicValues
										.getLocalStoreID());
							values.put("customerid", ctmIDString);
							values.put("customername", ctmNameString);
							values.put("flowno", publicValues.getFlowNo());
							values.put("machineno", publicValues.getTerminalNo());
							values.put("wareid", WareIDString);
							values.put("warecode", wareCodeString);
							if (isFstBar) {
								if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
									String fstbar = pubUtils.sltGetFieldAsString(db,
											"wareinfo", "fstibarcode", "id = ?",
											new String[] { WareIDString });
									values.put("warebarcode",
											TextUtils.isEmpty(fstbar) ? wareBarcodeString
													: fstbar);
								} else if (pubUtils.getInt(sndSaleNumEditText
										.getText().toString()) > 0) {
									String sndbar = pubUtils.sltGetFieldAsString(db,
											"wareinfo", "sndibarcode", "id = ?",
											new String[] { WareIDString });
									values.put("warebarcode",
											TextUtils.isEmpty(sndbar) ? wareBarcodeString
													: sndbar);
								} else {
									String smlbar = pubUtils.sltGetFieldAsString(db,
											"wareinfo", "sglibarcode", "id = ?",
											new String[] { WareIDString });
									values.put("warebarcode",
											TextUtils.isEmpty(smlbar) ? wareBarcodeString
													: smlbar);
								}
							} else
								values.put("warebarcode", wareBarcodeString);
							values.put("warename", wareNameTextView.getText()
									.toString());
							values.put("wareunit", smlUnit);
							values.put("warespec", wareSpecTextView.getText().toString());
							values.put("fstpackgene", fstPackgene);
							values.put("sndpackgene", sndPackgene);
							values.put("fstsale", fstSalePrice);
							values.put("smlsale", smlSalePrice);
							values.put("fstnumber", fstNum);
							values.put("smlnumber", pubUtils.round(qty, 4));
							values.put("totalsale", val);
							values.put("descnum", descNum);
							values.put("normalsmlsale", normalSmlSaleprice);
							// The memo goes on the sale row only when there is no gift. With a
							// gift, it is stored on the gift row instead.
							if (totalGiftNum == 0) {
								values.put("DetailMemo", wareMemoEditText
										.getText().toString());
							} else {
								values.put("DetailMemo", "");
							}
							// For type 9 the group ids go into swwareids. With more than one id,
							// the name gets a suffix unless it already contains it after position
							// 0.
							if (pbilltype == 9) {
								if (wareids.indexOf(",") > 0) {
									String name = wareNameTextView.getText()
											.toString();
									String warename = name;
									if (name.indexOf("等商品") <= 0) {
										warename = name + "等商品";
									}
									values.put("warename", warename);
								}
								values.put("swwareids", wareids);
							}
							// 保存退货原因
							if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
								// rtncause is 0 when the field is empty; otherwise it is the tag
								// id.
								values.put("rtncause", 0);
							} else {
								values.put("rtncause", ((Integer) etRtnCause.getTag()).intValue());
							}
							values.put("chosebillno",
									chosedSaleOrderBillNoString);
							values.put("fstunit", fstUnit);
							values.put("sndunit", sndUnit);
							values.put("fststocknum", fststocknum);
							values.put("colorcode", costIDString);
							values.put("colorname", costNameString);
							values.put("productdate", etProduct.getText().toString());
							// mark 0 marks the sale row. The gift row below uses mark 1 and
							// authorizerid -98.
							values.put("mark", 0);
							values.put("multipst_billno", "");
							values.put("multipst_num", 0);
							values.put("multipst_name", "");
							rowId = db.insert("tmp_possale", null, values);
						}

						// The gift row repeats the store, buyer and customer fields. It stores the
						// gift quantity strings, zero prices and the gift production date.
						if ((giftQty == 0)) {
						} else {
							ContentValues values2 = new ContentValues();

							if (saleorder == 25) {
								if(publicValues.getSaleOrderStoreID1().intValue() == 0){
									values2.put("storehouseid", publicValues.getMainStoreID());
								}
								else{
									values2.put("storehouseid", publicValues.getSaleOrderStoreID1());
								}
							} else if (pbilltype == 1
									|| pbilltype == 12 || pbilltype == 551
									|| pbilltype == 553) {
								if (publicValues.IsSaleRtnStoreIsRtn())
									values2.put("storehouseid", publicValues
											.getStnStoreID());
								else
									values2.put("storehouseid", publicValues
											.getLocalStoreID());
							} else {
								values2.put("storehouseid", publicValues
										.getLocalStoreID());
							}

							if (chosedSaleOrderBillNoString != null
									&& chosedSaleOrderBillNoString.length() >= 10) {
								values2
										.put(
												"buyer",
												pubUtils
														.sltGetFieldAsString(
																getApplicationContext(),
																"down_saleorder_m",
																"buyer",
																"billno = ?",
																new String[]{chosedSaleOrderBillNoString}));
							} else
								values2.put("buyer", publicValues.getBuyerID());

							if (publicValues.IsSaleRtnStoreIsRtn())
								values2.put("rtnstorehouseid", publicValues
										.getStnStoreID());
							else
								values2.put("rtnstorehouseid", publicValues
										.getLocalStoreID());
							values2.put("customerid", ctmIDString);
							values2.put("customername", ctmNameString);
							values2.put("flowno", publicValues.getFlowNo());
							values2.put("machineno", publicValues.getTerminalNo());
							values2.put("wareid", WareIDString);
							values2.put("warecode", wareCodeString);
							if (isFstBar) {
								if (pubUtils.getInt(fstGiftNumEditText.getText().toString()) > 0) {
									String fstbar = pubUtils.sltGetFieldAsString(db,
											"wareinfo", "fstibarcode", "id = ?",
											new String[] { WareIDString });
									values2.put("warebarcode",
											TextUtils.isEmpty(fstbar) ? wareBarcodeString
													: fstbar);
								} else if (pubUtils.getInt(sndGiftNumEditText
										.getText().toString()) > 0) {
									String sndbar = pubUtils.sltGetFieldAsString(db,
											"wareinfo", "sndibarcode", "id = ?",
											new String[] { WareIDString });
									values2.put("warebarcode",
											TextUtils.isEmpty(sndbar) ? wareBarcodeString
													: sndbar);
								} else {
									String smlbar = pubUtils.sltGetFieldAsString(db,
											"wareinfo", "sglibarcode", "id = ?",
											new String[] { WareIDString });
									values2.put("warebarcode",
											TextUtils.isEmpty(smlbar) ? wareBarcodeString
													: smlbar);
								}
							} else
								values2.put("warebarcode", wareBarcodeString);
							values2.put("warename", wareNameTextView.getText()
									.toString());
							values2.put("wareunit", smlUnit);
							values2.put("warespec", wareSpecTextView.getText().toString());
							values2.put("fstpackgene", fstPackgene);
							values2.put("sndpackgene", sndPackgene);
							values2.put("fstsale", 0);
							values2.put("smlsale", 0);
							values2.put("fstnumber", giftNum);
							values2.put("smlnumber", totalGiftNum);
							values2.put("totalsale", 0);
							values2.put("descnum", giftDescNum);
							values2.put("productdate", etGiftProduct.getText().toString());

							if (isChecked || cb_cancel.isChecked())
								values2.put("billtype", 12);
							else if (isCutAdv || cb_iscutadv.isChecked()) {
								values2.put("billtype", 21);
							} else
								values2.put("billtype", pbilltype);

							if (pbilltype == 9) {
								values2.put("swwareids", wareids);
								if (wareids.indexOf(",") > 0) {
									String name = wareNameTextView.getText()
											.toString();
									String warename = name;
									if (name.indexOf("等商品") <= 0) {
										warename = name + "等商品";
									}
									values2.put("warename", warename);
								}
							}
							// 保存退货原因
							if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
								values2.put("rtncause", 0);
							} else {
								values2.put("rtncause", ((Integer) etRtnCause.getTag()).intValue());
							}
							values2.put("normalsmlsale", normalSmlSaleprice);
							values2.put("fstunit", fstUnit);
							values2.put("sndunit", sndUnit);
							values2.put("fststocknum", fststocknum);
							values2.put("DetailMemo", wareMemoEditText.getText()
									.toString());
							values2.put("chosebillno",
									chosedSaleOrderBillNoString);
							values2.put("mark", 1);
							values2.put("multipst_billno", "");
							values2.put("multipst_num", 0);
							values2.put("multipst_name", "");
							values2.put("authorizerid", -98);
							// rowId ends as the id of the last insert, so a successful gift insert
							// counts even when there is no sale row.
							rowId = db.insert("tmp_possale", null, values2);
						}
						break;


				}


			}

			// A positive row id means a row was written.
			if (rowId > 0)
				this.rtnValue = true;
			if (rtnValue)
				Toast.makeText(this, "插入记录完成", Toast.LENGTH_SHORT);

		}

		return rtnValue;
	}

	/**
	 * Compares sale plus gift small units with stockNum. Types 6, 61, 51, 662 and 553 fail when
	 * short. With billType1 88, every type except 1, 12, 13, 9, 551, 552, 5, 51 and multi-ware
	 * lines fails when short; otherwise 6 and 61 fail. Passing returns true.
	 */
	private boolean stockIsRight(int pbilltype, double totalSmlNum,
			String stockDescNum) {
		if (this.totalGiftNum + totalSmlNum > stockNum
				&& (pbilltype == 6 || pbilltype == 61 || pbilltype == 51
						|| pbilltype == 662 || pbilltype == 553)) {
			Toast.makeText(EditRepeatWareActivity.this, "库存不足(" + stockDescNum
					+ ")", Toast.LENGTH_SHORT).show();
			rtnValue = false;
			return rtnValue;
		}

		if (this.billType1 == 88) {// 不能负库存
			if (totalSmlNum + this.totalGiftNum > this.stockNum
					&& (pbilltype != 1 && pbilltype != 12 && pbilltype != 13
							&& pbilltype != 9 && pbilltype != 551
							&& pbilltype != 552
							&& pbilltype != 5 && pbilltype != 51 && !this.isMult)) {
				Toast.makeText(getApplicationContext(), "库存不足(" + stockDescNum
						+ ")", Toast.LENGTH_SHORT).show();
				rtnValue = false;
				return rtnValue;
			}
		} else if ((totalSmlNum + this.totalGiftNum > this.stockNum)
				&& (pbilltype == 6 || pbilltype == 61)) {
			Toast.makeText(getApplicationContext(), "库存不足(" + stockDescNum
					+ ")", Toast.LENGTH_SHORT).show();
			rtnValue = false;
			return rtnValue;
		}
		return true;
	}

	/**
	 * Shows the batch list built in setProduct in a dialog, and a pick fills the field chosen by
	 * dateMark. For the production date, the pick also replaces stockNum and the stock label with
	 * that batch's quantity, so later checks use it.
	 */
	private void choseProductDate(final ArrayList<HashMap<String, String>> mList) {
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.onlylistview, null);
		inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
		inflate.setBackgroundColor(getResources().getColor(R.color.Blue01));
		ListView listView = (ListView) inflate.findViewById(R.id.id_tree);
		listView.setAdapter(new SimpleAdapter(getApplicationContext(), mList,
				R.layout.money_report_item, new String[] { "productdate",
						"stocknum", "smlnumber" }, new int[] {
						R.id.tv_money_report_item_shpname,
						R.id.tv_money_report_item_totalsale,
						R.id.tv_money_report_item_shpnum }));
		final AlertDialog dialog = new Builder(
				EditRepeatWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("请选择生产日期:").setView(inflate)
				.setCancelable(true).create();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (dateMark == 1) {
					etGiftProduct.setText(mList.get(position).get(
							"productdate"));
				} else {
					etProduct.setText(mList.get(position).get(
							"productdate"));
					stockNum = pubUtils.getdouble(mList.get(position).get("smlnumber"));
					remainStockNumTextView.setText(mList.get(position).get("stocknum"));
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Receives the picker's date-time and keeps only the date part before the first space.
	 */
	@Override
	public void handle(String dateTime) {
		if(dateMark ==0){
			etProduct.setText(dateTime.split(" ")[0]);
		}else{
			etGiftProduct.setText(dateTime.split(" ")[0]);
		}
	}

	/**
	 * Releases the database opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DatabaseManager.getInstance().closeDatabase();
	}
}
