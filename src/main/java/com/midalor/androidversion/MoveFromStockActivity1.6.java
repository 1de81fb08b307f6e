package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.midalor.androidversion.entity.SaleOrderInfo;
import java.util.ArrayList;

public class MoveFromStockActivity1 extends Activity {
    private ArrayList<String> addWares;
    private int billType;
    private String ctmIDString;
    private String ctmNameString;
    private SQLiteDatabase db;
    private boolean isClickSave = true;
    private boolean isFstBar = false;
    private CrashApplication publicValues;
    ArrayList<SaleOrderInfo> saleOrders = new ArrayList<>();

    //把数据保存到临时表
    protected void saveDataToTmp() {
        // Every delete and insert below runs in one transaction, so a failure part-way leaves the
        // temporary tables as they were before this call.
        db.beginTransaction();
        try {
            // The list is cleared so names collected by an earlier save attempt are not shown
            // again. It is created lazily below, so it may still be null here.
            if (addWares != null) {
                addWares.clear();
            }
            for (int i = 0; i < saleOrders.size(); i++) {
                //如果数量为空，则不添加到临时表
                if (pubUtils.getdouble(saleOrders.get(i).getSmlNumber()) + pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum()) > 0) {
                    ContentValues cv = new ContentValues();
                    // Type 5 moves stock out of the order's storehouse into the local one, and
                    // type 6 is the reverse. Other bill types set no store columns here.
                    if (billType == 5) {
                        cv.put("out_storeid", saleOrders.get(i).getStoreHouseId());
                        cv.put("out_storename", saleOrders.get(i).getStoreName());
                        cv.put("in_storeid", publicValues.getLocalStoreID());
                        cv.put("in_storename", publicValues.getLocalStoreName());
                    } else if (billType == 6) {
                        cv.put("out_storeid", publicValues.getLocalStoreID());
                        cv.put("out_storename", publicValues.getLocalStoreName());
                        cv.put("in_storeid", saleOrders.get(i).getStoreHouseId());
                        cv.put("in_storename", saleOrders.get(i).getStoreName());
                    }
                    if (billType == 5) {
                        cv.put("buyer", publicValues.getBuyerID());
                        cv.put("buyername", publicValues.getBuyerName());
                        cv.put("flowno", publicValues.getFlowNo());
                        cv.put("machineno", publicValues.getTerminalNo());

                        cv.put("wareid", saleOrders.get(i).getWareId());
                        cv.put("warecode", saleOrders.get(i).getWareCode());
                        // With isFstBar the barcode follows the unit that carries the quantity. A
                        // fstNumber of "2.0" takes fstibarcode, "0.3" takes sndibarcode and "0.0"
                        // takes sglibarcode, each falling back to ibarcode when that column is
                        // empty. Without isFstBar the order's own barcode is kept.
                        if (isFstBar) {
                            String wareid = saleOrders.get(i).getWareId();
                            String barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + wareid, null);
                            String[] num = saleOrders.get(i).getFstNumber().split("\\.");
                            if (pubUtils.getInt(num[0]) > 0) {
                                String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(fst))
                                    fst = barcode;
                                cv.put("warebarcode", fst);
                            } else if (pubUtils.getInt(num[1]) > 0) {
                                String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(snd))
                                    snd = barcode;
                                cv.put("warebarcode", snd);
                            } else {
                                String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(sgli))
                                    sgli = barcode;
                                cv.put("warebarcode", sgli);
                            }
                        } else {
                            cv.put("warebarcode", saleOrders.get(i).getWareBarCode());
                        }
                        cv.put("warename", saleOrders.get(i).getWareName());
                        cv.put("wareunit", saleOrders.get(i).getWareUnit());
                        cv.put("warespec", saleOrders.get(i).getWareSpec());
                        cv.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                        cv.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                        cv.put("fstsale", saleOrders.get(i).getFstSale());
                        cv.put("smlsale", saleOrders.get(i).getSmlSale());
                        cv.put("fstnumber", saleOrders.get(i).getFstNumber());
                        cv.put("smlnumber", saleOrders.get(i).getSmlNumber());
                        cv.put("totalsale", saleOrders.get(i).getTotalSale());
                        cv.put("descnum", saleOrders.get(i).getDescNum());
                        cv.put("fstunit", saleOrders.get(i).getFstUnit());
                        cv.put("sndunit", saleOrders.get(i).getSndUnit());

                        cv.put("smlstocknum", saleOrders.get(i).getStoreNum());
                        cv.put("fststocknum", saleOrders.get(i).getFstStock());
                        cv.put("memo", TextUtils.isEmpty(saleOrders.get(i).getMemo()) ? "" : saleOrders.get(i).getMemo());
                        cv.put("productdate", saleOrders.get(i).getProductdate());

                        // Deleting by wareid before inserting keeps one row per ware in
                        // tmp_waremove, so saving again replaces the row instead of duplicating
                        // it.
                        db.delete("tmp_waremove", "wareid=?", new String[]{saleOrders.get(i).getWareId()});
                        db.insert("tmp_waremove", null, cv);
                    } else if (billType == 6) {
                        cv.put("buyer", publicValues.getBuyerID());
                        cv.put("buyername", publicValues.getBuyerName());
                        cv.put("flowno", publicValues.getFlowNo());
                        cv.put("machineno", publicValues.getTerminalNo());

                        cv.put("wareid", saleOrders.get(i).getWareId());
                        cv.put("warecode", saleOrders.get(i).getWareCode());
                        if (isFstBar) {
                            String wareid = saleOrders.get(i).getWareId();
                            String barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + wareid, null);
                            String[] num = saleOrders.get(i).getFstNumber().split("\\.");
                            if (pubUtils.getInt(num[0]) > 0) {
                                String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(fst))
                                    fst = barcode;
                                cv.put("warebarcode", fst);
                            } else if (pubUtils.getInt(num[1]) > 0) {
                                String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(snd))
                                    snd = barcode;
                                cv.put("warebarcode", snd);
                            } else {
                                String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(sgli))
                                    sgli = barcode;
                                cv.put("warebarcode", sgli);
                            }
                        } else {
                            cv.put("warebarcode", saleOrders.get(i).getWareBarCode());
                        }
                        cv.put("warename", saleOrders.get(i).getWareName());
                        cv.put("wareunit", saleOrders.get(i).getWareUnit());
                        cv.put("warespec", saleOrders.get(i).getWareSpec());
                        cv.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                        cv.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                        cv.put("fstsale", saleOrders.get(i).getFstSale());
                        cv.put("smlsale", saleOrders.get(i).getSmlSale());
                        cv.put("fstnumber", saleOrders.get(i).getFstNumber());
                        cv.put("smlnumber", saleOrders.get(i).getSmlNumber());
                        cv.put("totalsale", saleOrders.get(i).getTotalSale());
                        cv.put("descnum", saleOrders.get(i).getDescNum());
                        cv.put("fstunit", saleOrders.get(i).getFstUnit());
                        cv.put("sndunit", saleOrders.get(i).getSndUnit());
                        cv.put("productdate", saleOrders.get(i).getProductdate());

                        cv.put("fststocknum", saleOrders.get(i).getFstStock());
                        cv.put("memo", TextUtils.isEmpty(saleOrders.get(i).getMemo()) ? "" : saleOrders.get(i).getMemo());
                        db.delete("tmp_waremove", "wareid=?", new String[]{saleOrders.get(i).getWareId()});
                        db.insert("tmp_waremove", null, cv);
                    } else if (billType == 9) {
                        // Rows for this ware and bill type are removed first, so a side whose
                        // quantity is now zero also loses its old row.
                        db.delete("tmp_possale", "billtype=? and wareid=?", new String[]{billType + "", saleOrders.get(i).getWareId()});

                        // The sale row is written only when the sold small-unit quantity is
                        // nonzero, and the gift row only when the gift quantity is nonzero.
                        if (pubUtils.getdouble(saleOrders.get(i).getSmlNumber()) != 0) {
                            cv.put("billtype", saleOrders.get(i).getBillType());
                            cv.put("storehouseid", publicValues.getLocalStoreID());
                            cv.put("buyer", publicValues.getBuyerID());
                            cv.put("customerid", ctmIDString);
                            cv.put("customername", ctmNameString);
                            cv.put("flowno", publicValues.getFlowNo());
                            cv.put("machineno", publicValues.getTerminalNo());
                            cv.put("wareid", saleOrders.get(i).getWareId());
                            cv.put("warecode", saleOrders.get(i).getWareCode());
                            cv.put("productdate", saleOrders.get(i).getProductdate());
                            if (isFstBar) {
                                String wareid = saleOrders.get(i).getWareId();
                                // For this bill the fallback barcode is the customer's own ware
                                // code from customer_ware when it is non-empty, otherwise
                                // ibarcode.
                                String str = "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = " + ctmIDString + ")c on w.id = c.wareid where id = " + wareid + ")";
                                String barcode = pubUtils.sltGetFieldAsString(db, str, "ibarcode", null, null);
                                String[] num = saleOrders.get(i).getFstNumber().split("\\.");
                                if (pubUtils.getInt(num[0]) > 0) {
                                    String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(fst))
                                        fst = barcode;
                                    cv.put("warebarcode", fst);
                                } else if (pubUtils.getInt(num[1]) > 0) {
                                    String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(snd))
                                        snd = barcode;
                                    cv.put("warebarcode", snd);
                                } else {
                                    String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(sgli))
                                        sgli = barcode;
                                    cv.put("warebarcode", sgli);
                                }
                            } else {
                                cv.put("warebarcode", saleOrders.get(i).getWareBarCode());
                            }
                            String s = saleOrders.get(i).getWareName();
                            // When wareids lists more than one ware, the name gets the 等商品 suffix.
                            // The check keeps a repeated save from appending it a second time.
                            if (saleOrders.get(i).getWareids().indexOf(",") > 0) {
                                if (s.indexOf("等商品") > 0)
                                    cv.put("warename", s);
                                else
                                    cv.put("warename", s + "等商品");
                            } else
                                cv.put("warename", s);
                            cv.put("wareunit", saleOrders.get(i).getWareUnit());
                            cv.put("warespec", saleOrders.get(i).getWareSpec());
                            cv.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                            cv.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                            cv.put("fstsale", saleOrders.get(i).getFstSale());
                            cv.put("smlsale", saleOrders.get(i).getSmlSale());
                            cv.put("fstnumber", saleOrders.get(i).getFstNumber());
                            cv.put("smlnumber", saleOrders.get(i).getSmlNumber());
                            cv.put("totalsale", saleOrders.get(i).getTotalSale());
                            cv.put("descnum", saleOrders.get(i).getDescNum());
                            cv.put("normalsmlsale", saleOrders.get(i).getNormalSmalSale());
                            cv.put("swwareids", saleOrders.get(i).getWareids());
                            // The memo goes on the sale row only when there is no gift quantity;
                            // otherwise the gift row carries it.
                            if (pubUtils.getdouble(saleOrders.get(i).getGiftNum()) == 0)
                                cv.put("DetailMemo", TextUtils.isEmpty(saleOrders.get(i).getMemo()) ? "" : saleOrders.get(i).getMemo());
                            else
                                cv.put("DetailMemo", "");
                            if (billType == 0 || billType == 21)
                                cv.put("chosebillno", "");
                            cv.put("fstunit", saleOrders.get(i).getFstUnit());
                            cv.put("sndunit", saleOrders.get(i).getSndUnit());
                            cv.put("fststocknum", saleOrders.get(i).getFstStock());
                            cv.put("colorcode", "0");
                            cv.put("colorname", "");
                            cv.put("mark", 0);
                            db.insert("tmp_possale", null, cv);
                        }
                        // The gift row repeats the ware data with both prices and the total set to
                        // zero. Its quantities, description and product date come from the gift
                        // fields.
                        if (pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum()) != 0) {
                            ContentValues cv2 = new ContentValues();
                            cv2.put("storehouseid", publicValues.getLocalStoreID());
                            cv2.put("buyer", publicValues.getBuyerID());
                            cv2.put("customerid", ctmIDString);
                            cv2.put("customername", ctmNameString);
                            cv2.put("flowno", publicValues.getFlowNo());
                            cv2.put("machineno", publicValues.getTerminalNo());
                            cv2.put("wareid", saleOrders.get(i).getWareId());
                            cv2.put("warecode", saleOrders.get(i).getWareCode());
                            if (isFstBar) {
                                String wareid = saleOrders.get(i).getWareId();
                                String str = "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = " + ctmIDString + ")c on w.id = c.wareid where id = " + wareid + ")";
                                String barcode = pubUtils.sltGetFieldAsString(db, str, "ibarcode", null, null);
                                // The barcode unit is chosen from the gift quantity here, not from
                                // fstNumber.
                                String[] num = saleOrders.get(i).getGiftNum().split("\\.");
                                if (pubUtils.getInt(num[0]) > 0) {
                                    String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(fst))
                                        fst = barcode;
                                    cv2.put("warebarcode", fst);
                                } else if (pubUtils.getInt(num[1]) > 0) {
                                    String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(snd))
                                        snd = barcode;
                                    cv2.put("warebarcode", snd);
                                } else {
                                    String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(sgli))
                                        sgli = barcode;
                                    cv2.put("warebarcode", sgli);
                                }
                            } else {
                                cv2.put("warebarcode", saleOrders.get(i).getWareBarCode());
                            }
                            String s_ = saleOrders.get(i).getWareName();
                            if (saleOrders.get(i).getWareids().indexOf(",") > 0) {
                                if (s_.indexOf("等商品") > 0)
                                    cv2.put("warename", s_);
                                else
                                    cv2.put("warename", s_ + "等商品");
                            } else
                                cv2.put("warename", s_);
                            cv2.put("wareunit", saleOrders.get(i).getWareUnit());
                            cv2.put("warespec", saleOrders.get(i).getWareSpec());
                            cv2.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                            cv2.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                            cv2.put("fstsale", 0);
                            cv2.put("smlsale", 0);
                            cv2.put("fstnumber", saleOrders.get(i).getGiftNum());
                            cv2.put("smlnumber", saleOrders.get(i).getSmlGiftNum());
                            cv2.put("totalsale", 0);
                            cv2.put("descnum", saleOrders.get(i).getGiftNumDesc());
                            cv2.put("productdate", saleOrders.get(i).getGiftproduct());
                            cv2.put("swwareids", saleOrders.get(i).getWareids());
                            cv2.put("billtype", saleOrders.get(i).getBillType());
                            cv2.put("normalsmlsale", saleOrders.get(i).getNormalSmalSale());
                            cv2.put("fstunit", saleOrders.get(i).getFstUnit());
                            cv2.put("sndunit", saleOrders.get(i).getSndUnit());
                            cv2.put("fststocknum", saleOrders.get(i).getFstStock());
                            cv2.put("mark", 1);
                            cv2.put("DetailMemo", saleOrders.get(i).getMemo());
                            db.insert("tmp_possale", null, cv2);
                            cv2.clear();
                        }
                    }
                    cv.clear();
                } else {
                    if (addWares == null) {
                        addWares = new ArrayList<>();
                    }
                    addWares.add(saleOrders.get(i).getWareName());
                }
            }

            // This is reached only when every row was written; without it endTransaction rolls all
            // of them back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Returning here skips both the prompt and save(), so nothing goes on to be saved
            // after the rollback.
            ToastUtil.showShort(this, "保存失败，请重新保存!");
            return;
        } finally {
            db.endTransaction();
        }

        // Every ware with a quantity is already committed at this point. The prompt only decides
        // whether to go on to save() with the listed wares left out.
        if (addWares == null || addWares.size() == 0) {
            save();
        } else {
            // The dialog cannot be cancelled, so the user must choose. 忽略 saves without the listed
            // wares, and 添加 goes back to editing.
            AlertDialog alertDialog = new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("以下商品还没填写数量!")
                    .setMessage(addWares.toString())
                    .setCancelable(false)
                    .setPositiveButton("忽略",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    save();
                                }
                            }).setNegativeButton("添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This is reset so the save action can be used again once the
                            // quantities are filled in.
                            isClickSave = true;
                        }
                    }).create();
            alertDialog.show();
        }
    }
}
