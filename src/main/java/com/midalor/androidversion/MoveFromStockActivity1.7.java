package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.utils.ThreadPoolManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MoveFromStockActivity1 extends Activity {
	/***************************** 程序变量 **********************************/
	private SQLiteDatabase db; // 定义数据库变量
	private String tableNameString; // 数据表名称
	private int billType; // 单据类型
	private String TMP_POSSALE_TABLENAME = "tmp_possale"; // 零售草稿数据表
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove"; // 调货草稿数据表
	private String ctmNameString; // 客户名称
	private String id;
	private CrashApplication publicValues;

	/***************************** 控件变量 **********************************/

	private EditText billMemoEditText; // 单据备注
	private TextView timeTextview; // 时间

	private ProgressDialog pd1;

	private String ctmIDString; // 客户编号

	private boolean isUpdate = false; // 更新数据
	/**
	 * Cleared while a confirmed save is in progress. It stays cleared after a successful save.
	 */
	private boolean isClick = true; // 是否点击，防止重复提交
	/**
	 * Reset to true on every path that ends or cancels a save attempt.
	 */
	private boolean isClickSave = true;
	/**
	 * When true, save() skips the stock shortfall check.
	 */
	private boolean code = false; // 为true时跳过出库库存校验
	private int outStorehouseID; // 出库门店对应的ID

	private boolean isSuccess = false; // 下载商品是否成功
	private boolean choseProductdate = false;

	ArrayList<String> wareIds = new ArrayList<>();

	private void save() {

		String str1 = "";

		StringBuffer localStringBuffer = new StringBuffer(); // 消息框信息
		// 出库库存不能为负判断
		if (!code && (this.billType == 5 || this.billType == 6)) {
			localStringBuffer = new StringBuffer();

			if (billType == 5) {
				// Lists only wares whose drafted total in the smallest unit, summed per wareid,
				// exceeds the main store stock, with negative stock counted as 0. Both amounts are
				// split into levels: fstnum = used/fstpackgene, sndnum = remainder/sndpackgene,
				// smlnum = what is left. With integer values, used 55, fstpackgene 24 and
				// sndpackgene 6 give 2, 1 and 1, shown as "2"+fstunit+"1"+sndunit+"零1"+smallunit.
				// A packgene of 1 makes that level 0.
				str1 = new StringBuffer(
						"select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
								.append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ")
								.append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ")
								.append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, ")
								.append("case when mainStocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ")
								.append("||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ")
								.append("||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ")
								.append("||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, ")
								.append("usednum,mainStocknum from  ")
								.append("(select wareid,name,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(mainStocknum,0)<0 then 0 else ifnull(mainStocknum,0) end as mainStocknum , ")
								.append("case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- ")
								.append("(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, ")
								.append("case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene- ")
								.append("(case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1")
								.append(" from  ")
								.append("(select wareid,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum from tmp_waremove ")
								.append("group by wareid) e left join (select id,name,mainStocknum from wareinfo group by id) f  on e.wareid=f.id) ")
								.append("where usednum>mainStocknum").toString();
			} else if (billType == 6) {
				if (choseProductdate) {
					// Draft rows and batch stock are grouped and joined per wareid and production
					// date, so each date is checked against its own stock. Column 6 is productdate
					// and is read as such in the message loop.
					str1 = new StringBuffer(
							"select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
									.append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ")
									.append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ")
									.append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, ")
									.append("case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ")
									.append("||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ")
									.append("||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ")
									.append("||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, ")
									.append("usednum,stocknum,productdate from  ")
									.append("(select e.productdate productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , ")
									.append("case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- ")
									.append("(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, ")
									.append("case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- ")
									.append("(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1")
									.append(" from  ")
									.append("(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum, productdate from tmp_waremove ")
									.append("group by wareid,productdate) e left join (select wareid id,sum(stock_num) stocknum,productdate from warebatchtime group by id,productdate) f  on e.wareid=f.id and e.productdate = f.productdate) ")
									.append("where usednum>stocknum").toString();
				} else {
					// Grouped per wareid only and compared with the ware's total batch stock over
					// all dates.
					str1 = new StringBuffer(
							"select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
									.append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ")
									.append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ")
									.append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, ")
									.append("case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ")
									.append("||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ")
									.append("||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ")
									.append("||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, ")
									.append("usednum,stocknum,productdate from  ")
									.append("(select productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , ")
									.append("case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- ")
									.append("(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, ")
									.append("case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- ")
									.append("(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1")
									.append(" from  ")
									.append("(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum,productdate from tmp_waremove ")
									.append("group by wareid) e left join (select wareid id,sum(stock_num) stocknum from warebatchtime group by id) f  on e.wareid=f.id) ")
									.append("where usednum>stocknum").toString();
				}
			}

			Cursor cursor = null;
			try {
				StringBuffer localstr = new StringBuffer();
				cursor = db.rawQuery(str1, null);// 查不能出库的商品
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// 按生产日期校验时，库存按生产日期关联查询
						if (choseProductdate && (this.billType == 6 || this.billType == 61)) {
							// 查询保质期
							int availabledays = pubUtils.sltGetFieldAsInteger(getApplicationContext(), "wareinfo",
									"availabledays", "id = " + cursor.getInt(0), null);
							// Without a shelf life, a shortfall on one production date is not
							// reported if the ware's total batch stock across all dates still
							// covers the total drafted amount.
							if (availabledays == 0) {// 无保质期：使用总数比商品总库存大的才提示
								int a = pubUtils.sltGetFieldAsInteger(getApplicationContext(),
										"(select usenum,ifnull(stock,0) stock from (select sum(smlnumber) usenum,wareid from tmp_waremove group by wareid) t left join (select wareid,sum(stock_num) stock from warebatchtime where wareid ="
												+ cursor.getInt(0) + ")e on t.wareid = e.wareid where t.wareid = "
												+ cursor.getInt(0) + ")",
										"count(*)", "usenum>stock", null);
								if (a > 0) {
									localstr.append(cursor.getString(1)).append("[").append(cursor.getString(6))
											.append("]").append("  ")
											.append(cursor.getString(cursor.getColumnIndex("packgene_num"))).append("(")
											.append(cursor.getString(cursor.getColumnIndex("packgene_num1"))).append(")")
											.append("\n");
								}
							} else {// 有保质期：按生产日期库存不足的都要添加到提示信息
								// With a shelf life, every production date whose batch stock is
								// short is listed, even when other dates could cover it.
								localstr.append(cursor.getString(1)).append("[").append(cursor.getString(6)).append("]")
										.append("  ")
										.append(cursor.getString(cursor.getColumnIndex("packgene_num"))).append("(")
										.append(cursor.getString(cursor.getColumnIndex("packgene_num1"))).append(")")
										.append("\n");
							}
						} else {// 不按生产日期校验
							localstr.append(cursor.getString(1)).append("  ")
									.append(cursor.getString(cursor.getColumnIndex("packgene_num"))).append("(")
									.append(cursor.getString(cursor.getColumnIndex("packgene_num1"))).append(")")
									.append("\n");
						}

					}
					localStringBuffer.append(localstr);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Any shortfall stops the save before the confirmation dialog. isClickSave is reset so
			// the user can try again after editing.
			if (localStringBuffer.length() > 0) {
				AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("以下商品库存不足:").setMessage(localStringBuffer)
						.setPositiveButton("确定", null).setCancelable(false).create();
				dialog.show();
				isClickSave = true;
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		View view = View.inflate(this, R.layout.checkbox_layout, null);
		final CheckBox cbPrint = (CheckBox) view.findViewById(R.id.cb_print);

		builder.setView(view);
		builder.setTitle("温馨提示!").setMessage("是否保存申请数据？");
		builder.setCancelable(false);
		// 处理单据类型的提交
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isClickSave = true;
				// isClick is cleared before the local write so a second tap cannot save twice. It
				// is restored only when saving fails, so after a success this dialog cannot save
				// again.
				if (isClick) {
					isClick = false;
					Integer lastID = pubUtils.sqlite_Tmp_waremoveToWaremove(MoveFromStockActivity1.this,
							publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(),
							publicValues.getOperatorID(), publicValues, billType,
							billMemoEditText.getText().toString());
					// A positive id means the draft was written locally. Upload and the optional
					// print only follow that case.
					if (lastID > 0) {
						Toast.makeText(MoveFromStockActivity1.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();

						upDataToServer();

						if (cbPrint.isChecked()) {
							// Printing needs both the checkbox and a found Bluetooth device.
							// Otherwise the bill is saved without printing.
							if (SrhBTDevices()) {
								PrnWareMoveBill(lastID);
							}
						}
						isUpdate = true;
					} else {
						pubUtils.errDialog("保存数据失败！", MoveFromStockActivity1.this);
						isClick = true;
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isClickSave = true;
			}
		});
		// Draft transfers get the confirmation dialog. Retail drafts skip it and, for bill type 9,
		// return the total to the caller instead.
		if (tableNameString.equals(this.TMP_WAREMOVE_TABLENAME)) {
			// 普通状态
			builder.create().show();

		} else if (tableNameString.equals(this.TMP_POSSALE_TABLENAME)) {
			// 零售保存去结算
			isClickSave = true;
			// Bill types 1 and 4 subtract their totalsale, type 2 adds nothing, all others add.
			// For example, 100 of another type plus 30 of type 1 gives 70.00. An empty table gives
			// 0.
			Double totalmoney = pubUtils.round(pubUtils.sltGetFieldAsDouble(this, TMP_POSSALE_TABLENAME,
					"ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)",
					null, null), 2);
			if (this.billType == 9) {
				Intent intent = new Intent();
				intent.putExtra("billmoney", totalmoney);
				intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
				intent.putExtra("customername", ctmNameString);
				intent.putExtra("storename", publicValues.getLocalStoreName());
				intent.putExtra("buyername", publicValues.getBuyerName());
				intent.putExtra("billmemo",
						billMemoEditText.getText() == null ? "" : billMemoEditText.getText().toString());
				setResult(RESULT_OK, intent); // -- 该参数表示结果已经返回
				finish();
			}
		}
	}

	private void timeTextviewSetText() {
		String time = pubUtils.sltGetFieldAsString(this, "wareinfo", "updatetime", null, null);
		try {
			// updatetime holds epoch milliseconds as text. Empty or "0" means no ware data yet. A
			// null or unparsable value falls to the same text through the catch.
			if (time.equals("") || time.equals("0"))
				timeTextview.setText("(未获取商品信息)");
			else {
				long a = Long.parseLong(time);
				Date date = new Date(a);

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeTextview.setText(dateFormat.format(date));
			}
		} catch (Exception e) {
			timeTextview.setText("(未获取商品信息)");
		}
	}

	/*********************************** 下载商品数据 **********************************/
	// 提示正在下载
	private void downLoadMainData() {
		// The dialog cannot be cancelled by the user while the download runs.
		pd1 = new ProgressDialog(this);
		pd1.setTitle("下载主库房商品数据");
		pd1.setMessage("正在下载，请稍候...");
		pd1.setCancelable(false);
		pd1.show();
		getMainData();
	}

	private void getMainData() {
		Runnable networkTask = new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so the result only reaches the UI as message 606 on
				// success or 404 on failure.
				isSuccess = pubUtils.getStockNum(MoveFromStockActivity1.this, outStorehouseID,
						publicValues.getSrvUrl(), true);
				if (isSuccess) {
					handler.sendEmptyMessage(606);
				} else {
					handler.sendEmptyMessage(404);
				}
			}
		};
		ThreadPoolManager.getInstance().execute(networkTask);
	}

	/***************************** 关闭窗体 **********************************/
	protected void closeWindow1() {
		// Counts this customer's bill type 9 draft rows. Together with wareIds, that decides
		// whether leaving would discard entered wares.
		int newworksubmitNum = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, tableNameString,
				"ifnull(count(*),0)", "billtype=? and customerid =?", new String[] { "9", ctmIDString });
		int wareIdsCount = wareIds.size();
		if (newworksubmitNum > 0 || wareIdsCount > 0) {
			AlertDialog dialog = new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_HOLO_LIGHT)
					.create();
			dialog.setTitle("询问");
			dialog.setMessage("退出将清除已录入商品，是否退出？");
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes only this customer's bill type 9 rows from the current draft table
					// before closing.
					db.delete(tableNameString, "billtype=? and customerid =?", new String[] { "9", ctmIDString });
					finish();
				}
			});
			dialog.show();
		} else {
			finish();
		}

	}

}
