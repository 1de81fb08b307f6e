package com.midalor.androidversion;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.midalor.androidversion.entity.SaleOrderInfo;
import java.util.ArrayList;

public class MoveFromStockActivity1 extends Activity {
	private String tableNameString;
	private String ctmNameString;
	private String ctmIDString;
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	private SQLiteDatabase db;
	private int billType;
	ArrayList<String> wareIds = new ArrayList<String>();

	/**
	 * Loads the rows of the local table into the sale order list. For bill type 9
	 * a repeated ware id carries the gift data of the order added just before it.
	 */
	private void getData() {
		Cursor cursor = null;
		try {
			// Type 9 reads only its own bill type, sorted by wareid, so rows with the same ware
			// arrive next to each other. Other types read every row in table order.
			if (billType == 9) {
				cursor = db.query(tableNameString, null, "billtype = ?",
						new String[] { "" + billType }, null, null, "wareid",
						null);
			} else {
				cursor = db.query(tableNameString, null, null, null, null, null,
						null, null);
			}

			while (cursor.moveToNext()) {
				// wareIds holds every ware already added. For types other than 9 a repeated ware
				// row is dropped.
				if (wareIds.indexOf(cursor.getString(cursor
						.getColumnIndex("wareid"))) >= 0) {
					if (billType == 9) {
						String m_memo;
						// This relies on the wareid sort. A repeated ware always follows its first
						// row, so the last order added is the one for this ware.
						SaleOrderInfo theSaleOrder = saleOrders
								.get(saleOrders.size() - 1);
						theSaleOrder.setGiftNum(cursor.getString(cursor
								.getColumnIndex("fstnumber")));
						theSaleOrder.setGiftNumDesc(cursor.getString(cursor
								.getColumnIndex("descnum")));
						theSaleOrder.setSmlGiftNum(cursor.getString(cursor
								.getColumnIndex("smlnumber")));
						theSaleOrder.setGiftproduct(cursor.getString(cursor
								.getColumnIndex("productdate")));
						// A null or empty memo is stored as "".
						m_memo = TextUtils
								.isEmpty(cursor.getString(cursor
										.getColumnIndex("DetailMemo"))) ? ""
								: cursor.getString(cursor
										.getColumnIndex("DetailMemo"));
						theSaleOrder.setMemo(m_memo);
						saleOrders.remove(saleOrders.size() - 1);
						saleOrders.add(theSaleOrder);
					}

				} else {
					SaleOrderInfo theSaleOrder = new SaleOrderInfo();
					theSaleOrder.setBillType("" + billType);
					theSaleOrder.setWareName(cursor.getString(cursor
							.getColumnIndex("warename")));

					theSaleOrder.setWareId(cursor.getString(cursor
							.getColumnIndex("wareid")));
					theSaleOrder.setWareCode(cursor.getString(cursor
							.getColumnIndex("warecode")));
					theSaleOrder.setWareBarCode(cursor.getString(cursor
							.getColumnIndex("warebarcode")));
					theSaleOrder.setWareSpec(cursor.getString(cursor
							.getColumnIndex("warespec")));

					// 可用库存，各换算比的实时库存
					theSaleOrder.setPackageNum(cursor.getString(cursor
							.getColumnIndex("fststocknum")));

					// Both the package count and the first-unit stock come from fststocknum.
					theSaleOrder.setFstStock(cursor.getString(cursor
							.getColumnIndex("fststocknum")));
					// Type 5 takes stock from the row's smlstocknum. Other types sum stock_num
					// over all warebatchtime rows for this ware.
					if (billType == 5) {
						theSaleOrder.setStoreNum(cursor.getString(cursor
								.getColumnIndex("smlstocknum")));
					} else {
						theSaleOrder
								.setStoreNum(""
										+ pubUtils.sltGetFieldAsDouble(
												getApplicationContext(),
												"warebatchtime", "sum(stock_num)",
												"wareid= ?",
												new String[] { theSaleOrder
														.getWareId() }));
					}

					// 价格
					theSaleOrder.setFstSale(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("fstsale")), 2));
					// Pack factors keep four decimals, while the first-unit sale price keeps two.
					theSaleOrder.setFstPackgene(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("fstpackgene")), 4));
					theSaleOrder.setSndPackgene(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("sndpackgene")), 4));
					theSaleOrder.setSmlSale(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("smlsale")), 4));
					theSaleOrder.setCustomerId(ctmIDString);
					theSaleOrder.setCustomerName(ctmNameString);
					// 单位
					theSaleOrder.setWareUnit(cursor.getString(cursor
							.getColumnIndex("wareunit")));
					theSaleOrder.setFstUnit(cursor.getString(cursor
							.getColumnIndex("fstunit")));
					theSaleOrder.setSndUnit(cursor.getString(cursor
							.getColumnIndex("sndunit")));
					theSaleOrder.setFstNumber(cursor.getString(cursor
							.getColumnIndex("fstnumber")));
					theSaleOrder.setSmlNumber(cursor.getString(cursor
							.getColumnIndex("smlnumber")));
					theSaleOrder.setDescNum(cursor.getString(cursor
							.getColumnIndex("descnum")));
					theSaleOrder.setTotalSale(cursor.getString(cursor
							.getColumnIndex("totalsale")));
					if (billType == 9) {
						theSaleOrder.setWareids(cursor.getString(cursor
								.getColumnIndex("swwareids")));
						theSaleOrder.setProductdate(cursor.getString(cursor
								.getColumnIndex("productdate")));
						String m_memo = TextUtils.isEmpty(cursor
								.getString(cursor.getColumnIndex("DetailMemo"))) ? ""
								: cursor.getString(cursor
										.getColumnIndex("DetailMemo"));
						theSaleOrder.setMemo(m_memo);

						theSaleOrder.setCostId("0");
						theSaleOrder.setCostName("");
						theSaleOrder.setColorCode("0");
						theSaleOrder.setColorName("");
						// A zero small-unit price marks the row as a gift. Its quantities move
						// into the gift fields and the sale quantity becomes "0.0.0" / "0".
						if (pubUtils.getdouble(theSaleOrder.getSmlSale()) == 0) {
							theSaleOrder.setFstNumber("0.0.0");
							theSaleOrder.setSmlNumber("0");
							theSaleOrder.setDescNum("");
							theSaleOrder.setGiftproduct(cursor.getString(cursor
									.getColumnIndex("productdate")));
							theSaleOrder.setGiftNum(cursor.getString(cursor
									.getColumnIndex("fstnumber")));
							theSaleOrder.setGiftNumDesc(cursor.getString(cursor
									.getColumnIndex("descnum")));
							theSaleOrder.setSmlGiftNum(cursor.getString(cursor
									.getColumnIndex("smlnumber")));
						} else {

							theSaleOrder.setGiftproduct("");
							theSaleOrder.setGiftNum("0.0.0");
							theSaleOrder.setGiftNumDesc("");
							theSaleOrder.setSmlGiftNum("0");
						}
					} else {
						theSaleOrder.setProductdate(cursor.getString(cursor
								.getColumnIndex("productdate")));

						// 赠品
						theSaleOrder.setGiftproduct("");
						theSaleOrder.setGiftNum("0.0.0");
						theSaleOrder.setGiftNumDesc("");
						theSaleOrder.setSmlGiftNum("0");
					}
					if (wareIds.indexOf(theSaleOrder.getWareId()) < 0) {
						saleOrders.add(theSaleOrder);
						wareIds.add(theSaleOrder.getWareId());
					}

				}

			}
			// This runs only when every row loaded without an exception.
			updaBubble();
		} catch (Exception e) {
			// An exception is only printed. Orders added before the failing row stay in saleOrders
			// and wareIds.
			e.printStackTrace();
		} finally {
			// The cursor stays null if the query itself threw.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
