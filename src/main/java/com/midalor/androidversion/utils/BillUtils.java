/*
 * Keeps a sales app's offline SQLite data in step with its sale bills, and loads promotions
 * (ware_multipst) for the sale screen. bookBill applies a saved bill's effects on batch stock
 * (warebatchtime via saleforstock), prepayment balances (ctm_prepayment_remainder), receivables
 * and debt payments (customer_allbill, rtndebtbill), cost rows (customer_costs) and borrow/return
 * counts (vdrctm_lendback_num_v_sum); droppedBill largely reverses the same tables. The
 * Subscription-returning methods run their work once on an RxJava io thread inside one
 * transaction, so callers learn nothing beyond the Subscription. getMultipstBills and
 * getMultipstForBillNo turn a promotion's packed ware lists into Multispst and MultiWare objects,
 * and addAllWareToSale fills tmp_possale with every ware in stock.
 */
package com.midalor.androidversion.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.activity.MultipstEditWareActivity;
import com.midalor.androidversion.adapter.MultWareAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.pubUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Has no fields. Most helpers are static; showMultipstInfo, intentToEditWare and
 * getMultipstForBillNo need an instance, but that instance holds no state.
 */
public class BillUtils {


    /**
     * 重算销单(废除单据)
     */
    public static Subscription droppedBill(long billId, Context context,int isAdv,int isgift) {
        // The database is opened on the caller's thread before subscribing, and closed in the
        // finally block on the io thread, so each call pairs one openDatabase with one
        // closeDatabase.
        final SQLiteDatabase mdb = DatabaseManager.getInstance().openDatabase();
            // Observable.just emits billId once and map does all the work on Schedulers.io. The
            // Boolean result goes to an empty subscriber on the main thread, so a failure shows
            // only as the log line in the catch block.
            return Observable.just(billId)
                    .map(new Func1<Long, Boolean>() {
                        // Runs the whole reversal as one unit: either every table below is
                        // changed, or none is.
                        @Override
                        public Boolean call(Long billid) {
                            // Set to true only after the transaction is marked successful, so any
                            // exception leaves it false.
                            boolean result = false;
                            // Every statement below commits together only if
                            // setTransactionSuccessful is reached. An exception skips that call,
                            // and endTransaction in finally then rolls everything back.
                            mdb.beginTransaction();
                            // The same cursor variable is reused for each successive query, and
                            // each query's cursor is closed before the next is assigned. The
                            // finally block closes whichever cursor is left open.
                            android.database.Cursor cursor = null;
                            try {
                                // The result of moveToFirst is not checked. If no header row
                                // exists, getString throws, the catch logs it, and nothing is
                                // changed.
                                cursor = mdb.rawQuery("select customer_name,mobilecode,addadvcharge,cutadvcharge,billno,customerid from bill_possale_m where _id = " + billid, null);
                                cursor.moveToFirst();
                                String customerName = cursor.getString(0);
                                String mobileCode = cursor.getString(1);
                                double addadv = cursor.getDouble(2);
                                double cutadv = cursor.getDouble(3);
                                String billno = cursor.getString(4);
                                String customerid = cursor.getString(5);
                                cursor.close();
                                // First pass: detail rows with billtype 0, 21, 22, 23, 2, 42, 552,
                                // 554 or 662 are grouped per ware and production date. ifnull
                                // turns a null productdate into '', so it can be matched against
                                // saleforstock.sproductdate as a bound argument.
                                cursor = mdb.rawQuery("select sum(smlnumber),wareid,ifnull(productdate,'') from bill_possale_d where billtype in(0,21,22,23,2,42,552,554,662) and id= "+ billid +" group by wareid,ifnull(productdate,'')", null);
                                while (cursor.moveToNext()) {
                                    // For each group, the issale = 0 saleforstock rows recorded
                                    // against this bill tell which batch (wproductdate, wbillno)
                                    // each quantity warenum came from. Each quantity is handed
                                    // back to that batch.
                                    android.database.Cursor tmp = mdb.rawQuery("select wproductdate,wbillno,warenum from saleforstock where wareid = " + cursor.getInt(1) + " and issale = 0 and sproductdate = ? and sale_billid = " + billid, new String[]{cursor.getString(2)});
                                    while (tmp.moveToNext()){
                                        // If the batch row is gone it is recreated with warenum as
                                        // its stock; otherwise warenum is added to it. For
                                        // example, a batch holding 5 with warenum 3 becomes 8.
                                        if (TextUtils.isEmpty(pubUtils.sltGetFieldAsString(mdb, "warebatchtime", "billno", "wareid = ? and productdate= ? and billno = ?", new String[]{cursor.getString(1), tmp.getString(0), tmp.getString(1)}))) {
                                            mdb.execSQL("insert into warebatchtime (wareid,productdate,billno,stock_num) values ("+cursor.getInt(1)+",?,?,"+tmp.getDouble(2)+")", new Object[]{tmp.getString(0), tmp.getString(1)});
                                        } else {
                                            mdb.execSQL(new StringBuffer("update warebatchtime set stock_num = stock_num + ").append(tmp.getDouble(2)).append(" where wareid = ").append(cursor.getInt(1)).append(" and productdate = ? and billno = ?").toString(), new Object[]{tmp.getString(0), tmp.getString(1)});
                                        }
                                    }
                                    // Closed per group, because a fresh inner cursor is opened for
                                    // every row of the outer one.
                                    tmp.close();
                                }
                                cursor.close();
                                // Second pass, over billtypes 1, 13, 12, 553, 551 and 661. These
                                // are matched with saleforstock rows where issale = 1, meaning the
                                // bill put stock into a batch, so that stock is removed again.
                                cursor = mdb.rawQuery(new StringBuffer("select sum(smlnumber),wareid,ifnull(productdate,'') from bill_possale_d where billtype in(")
                                        .append(1).append(",").append(13).append(",")
                                        .append(12).append(",").append(553).append(",")
                                        .append(551).append(",")
                                        .append(661).append(") and id = ").append(billid).append(" group by wareid,ifnull(productdate,'')").toString(), null);
                              //循环回退saleforstock表数据
                                while (cursor.moveToNext()) {
                                    // Same lookup as the first pass, but for issale = 1 rows.
                                    android.database.Cursor tmp = mdb.rawQuery("select wproductdate,wbillno,warenum from saleforstock where wareid = " + cursor.getInt(1) + " and issale = 1 and sproductdate = ? and sale_billid = " + billid, new String[]{cursor.getString(2)});
                                    while (tmp.moveToNext()) {
                                        // Counts batch rows for this ware, production date and
                                        // batch billno whose stock_num still equals exactly the
                                        // quantity this bill added. stock_num is compared with a
                                        // double literal.
                                        android.database.Cursor tmp1 = mdb.rawQuery(new StringBuffer("select count(wareid) from warebatchtime ")
                                                .append(" where wareid = ").append(cursor.getInt(1)).append(" and productdate = ?")
                                                .append(" and billno = ?")
                                                .append(" and ").append(" stock_num = ").append(tmp.getDouble(2)).toString(), new String[]{tmp.getString(0), tmp.getString(1)});
                                        // A count query always yields one row, so moveToFirst is
                                        // sufficient here.
                                        tmp1.moveToFirst();
                                        // If the batch still holds exactly what this bill put in,
                                        // the whole batch row is deleted.
                                        if (tmp1.getInt(0) > 0) {
                                            mdb.execSQL(new StringBuffer("delete from warebatchtime ")
                                                    .append(" where wareid = ").append(cursor.getInt(1)).append(" and productdate = ?")
                                                    .append(" and billno = ?").toString(), new Object[]{tmp.getString(0), tmp.getString(1)});
                                        } else {
                                            // Otherwise, the row removed is the one for this ware
                                            // and production date whose billno is the largest
                                            // among those starting with 'XT' and holding exactly
                                            // warenum. If no row qualifies, max() yields null,
                                            // billno = null matches nothing, and nothing is
                                            // deleted.
                                            String sql = new StringBuffer("delete from warebatchtime where wareid = ").append(cursor.getInt(1))
                                                    .append(" and productdate = ?")
                                                    .append(" and billno = ").append("(select max(billno) from warebatchtime where ")
                                                    .append("wareid = ").append(cursor.getInt(1)).append(" and productdate = ?")
                                                    .append(" and stock_num = ")
                                                    .append(tmp.getDouble(2)).append(" and substr(billno,1,2) = 'XT')").toString();
                                            // Both placeholders in this statement are production
                                            // dates (outer and subquery), which is why
                                            // tmp.getString(0) is bound twice.
                                            mdb.execSQL(sql, new Object[]{tmp.getString(0), tmp.getString(0)});
                                        }

                                        // Closed inside the loop, because a new count cursor is
                                        // opened for every saleforstock row.
                                        tmp1.close();
                                    }
                                    tmp.close();
                                }
                                //isAdv不为0时只回退批次库存
                                if (isAdv == 0) {
                                    // The cursor from the second pass is closed here only on this
                                    // branch. When isAdv is non-zero, the finally block closes it.
                                    cursor.close();
                                    // Billtype 2 rows spend a prepaid ware balance. Each row gives
                                    // back its quantity (smlnumber) and amount (totalsale) to the
                                    // customer's balance row for the same ware and unit price
                                    // (smlsale).
                                    cursor = mdb.rawQuery("select * from bill_possale_d where id = " + billid + " and billtype = 2", null);
                                    while (cursor.moveToNext()) {
                                        // The price is bound as the string from smlsale, so a
                                        // balance row matches only if SQLite finds the stored
                                        // price equal to that value.
                                        android.database.Cursor tmp = mdb.rawQuery("select wareid,price from ctm_prepayment_remainder where customerid = " + customerid + " and wareid = " + cursor.getInt(cursor.getColumnIndex("wareid")) + " and price = ?", new String[]{cursor.getString(cursor.getColumnIndex("smlsale"))});
                                        if (tmp.moveToFirst()) {
                                            // Adds the row back, for example a balance of 10
                                            // units/100 plus a row of 4 units/40 gives 14
                                            // units/140.
                                            mdb.execSQL("update ctm_prepayment_remainder set smlnumber = smlnumber + " + cursor.getDouble(cursor.getColumnIndex("smlnumber")) + " , advcharge = advcharge + " + cursor.getDouble(cursor.getColumnIndex("totalsale")) + " where wareid = " + tmp.getInt(0) + " and customerid = " + customerid + " and price = ?", new Object[]{tmp.getString(1)});
                                        } else {
                                            // With no balance row left, a new one is built from
                                            // the detail row. customercode is 0, wareid and
                                            // wareids both hold the ware id, and advcharge is the
                                            // row's totalsale.
                                            mdb.execSQL("insert into ctm_prepayment_remainder (customercode,customername,wareid,wareids,waredesc,fstpackgene,sndpackgene,fstunit,sndunit,wareunit,customerid,smlnumber,price,mobilecode,advcharge)" +
                                                    "VALUES(0,?," + cursor.getInt(cursor.getColumnIndex("wareid")) + "," + cursor.getInt(cursor.getColumnIndex("wareid")) + ",?," + cursor.getDouble(cursor.getColumnIndex("fstpackgene")) + "," + cursor.getDouble(cursor.getColumnIndex("sndpackgene")) + ",?,?,?,?,?,?,?," + cursor.getDouble(cursor.getColumnIndex("totalsale")) + ")",
                                                    new Object[]{customerName, cursor.getString(cursor.getColumnIndex("warename")), cursor.getString(cursor.getColumnIndex("fstunit")), cursor.getString(cursor.getColumnIndex("sndunit")), cursor.getString(cursor.getColumnIndex("wareunit")), customerid, cursor.getString(cursor.getColumnIndex("smlnumber")), cursor.getString(cursor.getColumnIndex("smlsale")), mobileCode});
                                        }
                                        tmp.close();
                                    }
                                    cursor.close();
                                    // cutadv is what the bill drew from the general prepayment and
                                    // addadv what it added, so their difference goes back. For
                                    // example, cutadv 50 and addadv 20 return 30. This is the
                                    // negative of bookBill's addadv - cutadv.
                                    double diff = cutadv - addadv;
                                    if (diff != 0) {
                                        // The general balance is the customer's wareid 0 row; a
                                        // count query always returns one row.
                                        cursor = mdb.rawQuery("select ifnull(count(*),0) from ctm_prepayment_remainder where wareid = 0 and customerid = " + customerid, null);
                                        cursor.moveToFirst();
                                        if (cursor.getInt(0) > 0) {
                                            mdb.execSQL("update ctm_prepayment_remainder set advcharge = advcharge + " + (diff) + " where wareid = 0 and customerid = " + customerid);
                                        } else {
                                            // When no general balance row exists yet, one is
                                            // created with wareids 'ALL' and the rounded
                                            // difference, for example -12.5 if the bill had added
                                            // more than it drew.
                                            mdb.execSQL("insert into ctm_prepayment_remainder (advcharge,wareid,wareids,customername,customerid,mobilecode)values(" + pubUtils.round(diff, 2) + ",0,'ALL',?," + customerid + ",?)", new Object[]{customerName, mobileCode});
                                        }
                                        cursor.close();
                                    }

                                    // Removes the receivable bookBill created for this bill, found
                                    // by customer and billno.
                                    mdb.execSQL("delete from customer_allbill where customerid = " + customerid + " and billno = ?", new Object[]{billno});
                                    // Billtype 3 rows record debts this bill settled: warename
                                    // holds the paid bill's billno and totalsale the amount paid.
                                    cursor = mdb.rawQuery("select warename,totalsale from bill_possale_d where id = " + billid + " and billtype = 3", null);
                                    while (cursor.moveToNext()) {
                                        String lbillno = cursor.getString(0);
                                        double money = cursor.getDouble(1);
                                        // The 总额结算 row stands for one lump payment split across
                                        // several debt bills. The split is recorded in rtndebtbill
                                        // rather than in the row itself.
                                        if (lbillno.equals("总额结算")) {
                                            // State 0 rows are the live split. Each share is taken
                                            // off its debt bill's paidmoney, the bill is reopened
                                            // with usestate '01', and the split is then marked
                                            // state 1, which bookBill looks for when it reapplies
                                            // it.
                                            android.database.Cursor cursor1 = mdb.rawQuery("select debtbillid,money from rtndebtbill where state = 0 and rtnbillid = " + billid, null);
                                            while (cursor1.moveToNext()) {
                                                mdb.execSQL("update customer_allbill set paidmoney = paidmoney-(" + cursor1.getDouble(1) + "), usestate = '01' where billid = " + cursor1.getInt(0));
                                            }
                                            cursor1.close();
                                            mdb.execSQL("update rtndebtbill set state = 1 where rtnbillid = " + billid);
                                        } else {
                                            // A single-bill payment is taken back by billno. For
                                            // example, paidmoney 200 with money 80 becomes 120,
                                            // and the bill is set to usestate '01'.
                                            mdb.execSQL("update customer_allbill set paidmoney = paidmoney-(" + money + "), usestate = '01' where billno = ?", new Object[]{lbillno});
                                        }
                                    }
                                    cursor.close();
                                    // Billtype 661 rows are undone by subtracting their quantity
                                    // from the customer's BACK count for the ware.
                                    cursor = mdb.rawQuery("select wareid,smlnumber,fstpackgene,sndpackgene,fstunit,sndunit,wareunit from bill_possale_d where id = " + billid + " and billtype = 661", null);
                                    while (cursor.moveToNext()) {
                                        android.database.Cursor tmp = mdb.rawQuery("select smlnumber from vdrctm_lendback_num_v_sum where vdrctm_id = " + customerid + " and  billmark='BACK' and wareid = " + cursor.getInt(0), null);
                                        while (tmp.moveToNext()) {
                                            // For example, a count of 10 and a row of 4 leave 6.
                                            double num = tmp.getDouble(0) - cursor.getDouble(1);
                                            // Exact comparison with zero: a count that reaches 0
                                            // has its row deleted, and any other result, negative
                                            // included, is rewritten with a rebuilt descnum.
                                            if (num == 0) {
                                                mdb.delete("vdrctm_lendback_num_v_sum", "wareid = ? and vdrctm_id = ? and billmark = 'BACK'", new String[]{cursor.getInt(0) + "", customerid});
                                            } else {
                                                // getDesNum rebuilds the descriptive quantity text
                                                // from the new count, the two pack factors and the
                                                // three unit names.
                                                String desnum = pubUtils.getDesNum(num, cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 0);
                                                mdb.execSQL("update vdrctm_lendback_num_v_sum set smlnumber = " + num + ",descnum = ? where wareid = " + cursor.getInt(0) + " and vdrctm_id = " + customerid + " and billmark ='BACK'", new Object[]{desnum});
                                            }
                                        }
                                        tmp.close();
                                    }
                                    cursor.close();
                                    // Billtype 662 rows are undone by adding their quantity back
                                    // to the BACK count, for example 6 + 4 = 10.
                                    cursor = mdb.rawQuery("select wareid,smlnumber,fstpackgene,sndpackgene,fstunit,sndunit,wareunit,descnum from bill_possale_d where id = " + billid + " and billtype = 662", null);
                                    while (cursor.moveToNext()) {
                                        android.database.Cursor tmp = mdb.rawQuery("select smlnumber from vdrctm_lendback_num_v_sum where vdrctm_id = " + customerid + " and  billmark='BACK' and wareid = " + cursor.getInt(0), null);
                                        // With no count row present, the row is inserted below
                                        // with the detail row's own descnum instead of a rebuilt
                                        // one.
                                        if (tmp.getCount() > 0) {
                                            tmp.moveToFirst();
                                            double num = tmp.getDouble(0) + cursor.getDouble(1);
                                            String desnum = pubUtils.getDesNum(num, cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 0);
                                            mdb.execSQL("update vdrctm_lendback_num_v_sum set smlnumber = " + num + ",descnum = ? where wareid = " + cursor.getInt(0) + " and vdrctm_id = " + customerid + " and billmark ='BACK'", new Object[]{desnum});
                                        } else {
                                            mdb.execSQL("insert into  vdrctm_lendback_num_v_sum (vdrctm_id,billmark,wareid,smlnumber,descnum) values (" + customerid + ",'BACK'," + cursor.getInt(0) + "," + cursor.getDouble(1) + ",?)", new Object[]{cursor.getString(7)});
                                        }
                                        // The per-ware cursor is closed inside the loop.
                                        tmp.close();
                                    }
                                    cursor.close();
                                    // This removes the cost rows recorded for this bill and
                                    // customer; bookBill writes them from billtype 4 and 42
                                    // rows with a BILLNO beginning 'FF', which keeps downloaded
                                    // rows of a server bill with the same id.
                                    mdb.delete("customer_costs","billid = "+billid+" and CUSTOMERID = "+customerid+" and BILLNO like 'FF%'",null);
                                }
                                // Reached only if every statement above succeeded; this is what
                                // makes endTransaction commit instead of roll back.
                                mdb.setTransactionSuccessful();
                                result = true;
                            } catch (Exception e) {
                                // The exception is only logged; result stays false, and
                                // endTransaction in finally discards every change.
                                LogUtil.e("撤销异常-" + e.getMessage());
                            } finally {
                                // The transaction is ended before the database is released, and
                                // the cursor is closed after both.
                                mdb.endTransaction();
                                DatabaseManager.getInstance().closeDatabase();
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // The value is delivered to the subscriber, which ignores it.
                            return result;
                        }
                    }).observeOn(AndroidSchedulers.mainThread(), true)
                    .onErrorReturn(new Func1<Throwable, Boolean>() {
                        // Turns any error escaping map into a value, so it never reaches the
                        // subscriber, which has no onError handler.
                        @Override
                        public Boolean call(Throwable throwable) {
                            // Any error escaping map, such as one thrown in the finally block,
                            // becomes false.
                            return false;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        // Empty subscriber: the result of the reversal is dropped.
                        @Override
                        public void call(Boolean aBoolean) {
                        }
                    });


    }

    /**
     * 回退预收单对应的客户预收余额
     */
    public static Subscription dropAdvBill(long billId, Context context){
        // Opened on the caller's thread and released in finally on the io thread, just as in
        // droppedBill.
        final SQLiteDatabase mdb = DatabaseManager.getInstance().openDatabase();
       // Same single-shot pattern as droppedBill: the work happens in map on Schedulers.io, and an
       // empty subscriber on the main thread receives the Boolean.
       return Observable.just(billId)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        boolean result = false;
                        // All balance changes for the bill commit together or not at all.
                        mdb.beginTransaction();
                        android.database.Cursor cursor = null;
                        try {
                            // The join with the header supplies the customerid for every detail
                            // row. Every detail row of the bill is treated as a prepayment entry
                            // to be taken back out.
                            cursor = mdb.rawQuery("select wareid,smlsale,totalsale,customerid,smlnumber from bill_possale_d  d join bill_possale_m m on d.id = m._id  where d.id = " + billId, null);
                            while (cursor.moveToNext()) {
                                int ware = cursor.getInt(0);
                                // Wareid 0 is the customer's general 'ALL' balance. Its advcharge
                                // is reduced by the row's totalsale, unless it is already zero.
                                if (ware == 0) {
                                    mdb.execSQL(new StringBuffer()
                                            .append("update ctm_prepayment_remainder set advcharge = advcharge - ")
                                            .append(cursor.getDouble(2))
                                            .append(" where wareid = 0  and advcharge <> 0 and ")
                                            .append("wareids = 'ALL' and customerid = " + cursor.getInt(3)).toString());
                                } else {
                                    // A ware-specific balance loses both the amount and the
                                    // quantity, on the row with the same unit price (smlsale as a
                                    // double literal) and a non-zero quantity. For example, 10
                                    // units/100 minus 4 units/40 leaves 6/60.
                                    mdb.execSQL(new StringBuffer()
                                            .append("update ctm_prepayment_remainder set advcharge = advcharge - ")
                                            .append(cursor.getDouble(2)).append(" , smlnumber = smlnumber - ")
                                            .append(cursor.getDouble(4)).append(" where customerid = ")
                                            .append(cursor.getInt(3)).append(" and smlnumber <> 0 and wareid = ")
                                            .append(ware).append(" and price = ").append(cursor.getDouble(1)).toString());
                                }
                                // Runs after every detail row. It removes balance rows left empty:
                                // a general row with advcharge 0, or a ware row with quantity 0.
                                mdb.execSQL("delete from ctm_prepayment_remainder where ((advcharge = 0 and wareid = 0) or (wareid <> 0 and smlnumber = 0)) and customerid = " + cursor.getInt(3));
                            }
                            // Only reached if every update and delete succeeded.
                            mdb.setTransactionSuccessful();
                            result = true;
                        } catch (Exception e) {

                        } finally {
                            // Without the success mark set, this rolls the balance changes back.
                            mdb.endTransaction();
                            DatabaseManager.getInstance().closeDatabase();
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // As elsewhere, the value only reaches the empty subscriber.
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread(), true)
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        // Errors escaping map become false.
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // Empty subscriber: the result is dropped.
                    @Override
                    public void call(Boolean aBoolean) {

                    }
                });
    }



    /**
     * 销售补录表方法
     */
    public static Subscription reSaveBill(long billId, Context context) {
        // Opened on the caller's thread; closed in finally on the io thread after bookBill runs.
        final SQLiteDatabase mdb = DatabaseManager.getInstance().openDatabase();
        // Runs bookBill once on Schedulers.io inside its own transaction; the result goes to an
        // empty subscriber.
        return Observable.just(billId)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        boolean result = false;
                        // bookBill does not manage a transaction itself, so this one wraps all of
                        // its writes.
                        mdb.beginTransaction();
                        try {
                            // bookBill throws on any failure. That skips setTransactionSuccessful,
                            // so everything it wrote is rolled back.
                            bookBill(mdb, billId);
                            mdb.setTransactionSuccessful();
                            result = true;
                        } catch (Exception e) {
                        } finally {
                            // Ending the transaction without the success mark discards bookBill's
                            // partial writes.
                            if (mdb.inTransaction()) {
                                mdb.endTransaction();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread(), true)
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        // Any error escaping map is mapped to a null value, which the empty
                        // subscriber ignores.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // Empty subscriber: the result is dropped.
                    @Override
                    public void call(Boolean aBoolean) {

                    }
                });


    }

    /**
     * 记下单据对本地表的影响（droppedBill 回退的那些）：saleforstock 的批次、预收、应收、收欠款（rtndebtbill）、
     * 费用和借还货数量。在调用方的事务中执行，出错时抛出
     */
    public static void bookBill(SQLiteDatabase mdb, long billId) {
        // One cursor variable serves each query in turn. The finally block closes the last one
        // even when an exception propagates, because there is no catch here.
        android.database.Cursor cursor = null;
        try {
            /**
             * 查询单据主表数据，用于还原
             */
            cursor = mdb.rawQuery("select customer_name,mobilecode,addadvcharge,cutadvcharge,billno,customerid,totalmoney,agio_money,factpay,idate from bill_possale_m where _id = " + billId, null);
            // moveToFirst is unchecked: with no header row, getString throws out of this method
            // and the caller's transaction rolls back.
            cursor.moveToFirst();
            String customerName = cursor.getString(0);
            String mobileCode = cursor.getString(1);
            double addadv = cursor.getDouble(2);
            double cutadv = cursor.getDouble(3);
            String billno = cursor.getString(4);
            String customerid = cursor.getString(5);
            double totalsale = cursor.getDouble(6);
            double disc = cursor.getDouble(7);
            double fact = cursor.getDouble(8);
            String idate = cursor.getString(9);
            cursor.close();
            /**
             * 销售单逻辑处理
             */
            cursor = mdb.rawQuery("select wareid,warenum,sproductdate,wproductdate,wbillno,issale from saleforstock where sale_billid = " + billId, null);
            // The batch is identified by ware, wproductdate and wbillno.
            while (cursor.moveToNext()) {
                if (cursor.getInt(5) == 1) {
                    // Checks whether the batch row exists before adding to it.
                    android.database.Cursor tmp = mdb.rawQuery("select count(wareid) from warebatchtime where wareid = " + cursor.getInt(0) + " and productdate = ? and billno = ?", new String[]{cursor.getString(3), cursor.getString(4)});
                    tmp.moveToFirst();
                    if (tmp.getInt(0) > 0) {
                        // Adds to an existing batch, for example 5 + 3 = 8.
                        mdb.execSQL("update warebatchtime set stock_num = stock_num + " + cursor.getDouble(1) + " where wareid = " + cursor.getInt(0) + " and productdate = ? and billno = ?", new Object[]{cursor.getString(3), cursor.getString(4)});
                    } else {
                        // The batch row no longer exists, so it is recreated holding just warenum.
                        mdb.execSQL("insert into warebatchtime (wareid,stock_num,productdate,billno) values (" + cursor.getInt(0) + "," + cursor.getDouble(1) + ",?,?)", new Object[]{cursor.getString(3), cursor.getString(4)});
                    }
                    tmp.close();
                } else {
                    // Takes stock out, for example a batch of 8 with warenum 3 leaves 5. There is
                    // no existence check, so a missing batch row is simply not updated.
                    mdb.execSQL("update warebatchtime set stock_num = stock_num - " + cursor.getDouble(1) + " where wareid = " + cursor.getInt(0) + " and productdate = ? and billno = ?", new Object[]{cursor.getString(3), cursor.getString(4)});
                }
            }
            cursor.close();

            // Billtype 2 rows consume the customer's per-ware prepayment balance.
            cursor = mdb.rawQuery("select * from bill_possale_d where id = " + billId + " and billtype = 2", null);
            while (cursor.moveToNext()) {
                // The per-ware quantity and amount are taken off again, as droppedBill
                // gives both back.
                mdb.execSQL("update ctm_prepayment_remainder set smlnumber = smlnumber - " + cursor.getDouble(cursor.getColumnIndex("smlnumber")) + ", advcharge = advcharge - " + cursor.getDouble(cursor.getColumnIndex("totalsale")) + " where wareid = " + cursor.getInt(cursor.getColumnIndex("wareid")) + " and customerid = " + customerid + " and price = ?", new Object[]{cursor.getString(cursor.getColumnIndex("smlsale"))});
            }
            cursor.close();
            // The general 'ALL' balance grows by what the bill added and shrinks by what it used.
            // For example, addadv 20 and cutadv 50 give -30.
            double diff = addadv - cutadv;
            if (diff != 0) {
                // A count query always returns one row, so the result is read directly.
                cursor = mdb.rawQuery("select ifnull(count(*),0) from ctm_prepayment_remainder where wareid = 0 and customerid = " + customerid, null);
                cursor.moveToFirst();
                if ( cursor.getInt(0) > 0) {
                    mdb.execSQL("update ctm_prepayment_remainder set advcharge = advcharge + " + (diff) + " where wareid = 0 and customerid = " + customerid);
                } else {
                    // A new general balance row is created with the rounded difference, which can
                    // be negative.
                    mdb.execSQL("insert into ctm_prepayment_remainder (advcharge,wareid,wareids,customername,customerid,mobilecode)values(" + pubUtils.round(diff, 2) + ",0,'ALL',?," + customerid + ",?)", new Object[]{customerName, mobileCode});
                }
                cursor.close();
            }
            // Clears any receivable already booked under this billno for the customer, so booking
            // the same bill again leaves only the one inserted below.
            mdb.execSQL("delete from customer_allbill where customerid = " + customerid + " and billno = ?", new Object[]{billno});
            // A receivable is created only when the PayRcv_ID 6 payment row has a
            // non-zero ArrearMoney. billmoney is totalmoney - cutadv + addadv; for
            // example, 300 - 50 + 20 = 270. deductmoney is agio_money, and
            // paidmoney is factpay written as a quoted literal. billid is the bill's _id
            // negated, which no downloaded (server) billid equals, and billdate its idate,
            // so a 总额结算 split (pubUtils.bookBill) pays it after older bills and
            // droppedBill finds the split's part of it by that billid.
            cursor = mdb.rawQuery("select ArrearMoney from bill_possale_pay1 where PayRcv_ID = 6 and id = "+billId,null);
            // A bill with no PayRcv_ID 6 payment row gets no receivable.
            if (cursor.moveToFirst()){
                double arrearmoney = cursor.getDouble(0);
                if (arrearmoney != 0) {
                    // Both usestate and LendMark are written as '01'. The three leading
                    // placeholders are bound to billid, billdate and billno, and the last to
                    // mobilecode.
                    mdb.execSQL(new StringBuilder()
                            .append("insert into customer_allbill (billid,billdate,billno,customerid,billmoney,deductmoney,paidmoney,usestate,LendMark,mobilecode)VALUES(?,?,?,")
                            .append(customerid).append(",")
                            .append(totalsale - cutadv + addadv).append(",").append(disc)
                            .append(",'").append(fact).append("','01','01'").append(",?)").toString(),
                            new Object[]{-billId, idate, billno, mobileCode});
                }
            }
            cursor.close();
            // Reapplies the debt payments droppedBill takes back. warename holds the paid bill's
            // billno and totalsale the amount.
            cursor = mdb.rawQuery("select warename,totalsale from bill_possale_d where id = " + billId + " and billtype = 3", null);
            while (cursor.moveToNext()) {
                String lbillno = cursor.getString(0);
                double money = cursor.getDouble(1);
                if (lbillno.equals("总额结算")) {
                    // State 1 rows are a split that droppedBill undid, or one not yet applied.
                    // Each share is added back to its debt bill's paidmoney.
                    android.database.Cursor cursor1 = mdb.rawQuery("select debtbillid,money from rtndebtbill where state = 1 and rtnbillid = " + billId, null);
                    while (cursor1.moveToNext()) {
                        mdb.execSQL("update customer_allbill set paidmoney = paidmoney+" + cursor1.getDouble(1) + " where billid = " + cursor1.getInt(0));
                    }
                    cursor1.close();
                    // Any of the customer's bills whose paidmoney now exactly equals billmoney
                    // minus deductmoney is marked usestate '06'. For example, 270 - 0 with 270
                    // paid qualifies. This is exact floating-point equality.
                    mdb.execSQL("update customer_allbill set usestate = '06' where paidmoney = billmoney-(deductmoney) and customerid = " + customerid);
                    // Marks the split live (state 0), which is the state droppedBill looks for
                    // when reversing it.
                    mdb.execSQL("update rtndebtbill set state = 0 where rtnbillid = " + billId);
                } else {
                    // A single-bill payment adds money by billno and sets usestate '01', whatever
                    // the new total is.
                    mdb.execSQL("update customer_allbill set paidmoney = paidmoney+" + money + " , usestate = '01' where billno = ?", new Object[]{lbillno});
                }
            }
            cursor.close();
            // Billtype 4 and 42 detail rows each become one customer_costs row.
            cursor = mdb.rawQuery("select * from bill_possale_d where billtype in (4,42) and id = " + billId, null);
            while (cursor.moveToNext()) {
                // The BILLNO is 'FF' followed by a 14-digit timestamp to the second. Rows written
                // in the same second share it, and droppedBill removes them by the 'FF' prefix.
                String rtnbillno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                // BILLTYPE is stored as a quoted text value. COSTID is taken from the detail row's
                // colorcode, and the amounts are inlined as double literals.
                String sql = new StringBuilder()
                        .append("insert into customer_costs (BILLTYPE,BILLID,BILLNO,CUSTOMERID,CUSTOMERNAME,COSTID,COSTNAME,WAREID,WARENAME,WARESPEC,FSTSALE,SMLSALE,SMLNUMBER,TOTALMONEY,DETAILMEMO,mobilecode)values('")
                        .append(String.valueOf(cursor.getInt(cursor.getColumnIndex("billtype")))).append("',")
                        .append(billId).append(",'FF").append(rtnbillno).append("',")
                        .append(customerid).append(",?,")
                        .append(cursor.getInt(cursor.getColumnIndex("colorcode"))).append(",?,")
                        .append(cursor.getInt(cursor.getColumnIndex("wareid"))).append(",?,?,")
                        .append(cursor.getDouble(cursor.getColumnIndex("fstsale"))).append(",")
                        .append(cursor.getDouble(cursor.getColumnIndex("smlsale"))).append(",")
                        .append(cursor.getDouble(cursor.getColumnIndex("smlnumber"))).append(",")
                        .append(cursor.getDouble(cursor.getColumnIndex("totalsale"))).append(",?,?)").toString();
                // COSTNAME is the warename for billtype 4 and the colorname for billtype 42.
                // WARENAME, WARESPEC and DETAILMEMO come from the detail row.
                mdb.execSQL(sql, new Object[]{customerName,
                        (cursor.getInt(cursor.getColumnIndex("billtype")) == 4 ?
                                cursor.getString(cursor.getColumnIndex("warename")) : cursor.getString(cursor.getColumnIndex("colorname"))),
                        cursor.getString(cursor.getColumnIndex("warename")),
                        cursor.getString(cursor.getColumnIndex("warespec")),
                        cursor.getString(cursor.getColumnIndex("Memo")),
                        mobileCode});
            }
            cursor.close();
            // Billtype 661 rows (goods borrowed) raise the customer's BACK count and
            // 662 rows (given back) lower it, as droppedBill undoes; a missing count
            // row is created with the detail row's descnum.
            cursor = mdb.rawQuery("select wareid,case billtype when 661 then smlnumber else -smlnumber end,fstpackgene,sndpackgene,fstunit,sndunit,wareunit,descnum"
                    + " from bill_possale_d where id = ? and billtype in (661,662)", new String[]{String.valueOf(billId)});
            // The query signs the quantity: positive for 661 and negative for 662. For example, a
            // count of 10 with a 662 row of 4 becomes 6.
            while (cursor.moveToNext()) {
                // The same key is used for the lookup and the update, bound as strings.
                String[] key = {customerid, cursor.getString(0)};
                android.database.Cursor tmp = mdb.rawQuery("select smlnumber from vdrctm_lendback_num_v_sum where vdrctm_id = ? and billmark = 'BACK' and wareid = ?", key);
                if (tmp.moveToFirst()) {
                    // Adds the signed quantity to the current count.
                    double num = tmp.getDouble(0) + cursor.getDouble(1);
                    // descnum is rebuilt from the new count with the detail row's pack factors and
                    // units.
                    mdb.execSQL("update vdrctm_lendback_num_v_sum set smlnumber = ?, descnum = ? where vdrctm_id = ? and billmark = 'BACK' and wareid = ?",
                            new Object[]{num, pubUtils.getDesNum(num, cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 0), key[0], key[1]});
                } else {
                    // With no count row, the signed quantity is stored as it stands, so a 662 row
                    // starts the count negative. descnum is then the detail row's own text.
                    mdb.execSQL("insert into vdrctm_lendback_num_v_sum (vdrctm_id,billmark,wareid,smlnumber,descnum) values (?,'BACK',?,?,?)",
                            new Object[]{key[0], key[1], cursor.getDouble(1), cursor.getString(7)});
                }
                tmp.close();
            }
        } finally {
            // Closes the last query's cursor whether bookBill finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除销售单的库存处理
     */
    public static Subscription droppedStore(long billId, SQLiteDatabase mdb) {
        // Works on the caller's database, which it neither opens nor closes. It runs once on
        // Schedulers.io, and its result goes to an empty subscriber.
        return Observable.just(billId)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        boolean result = false;
                        // All stock updates for the bill commit together or not at all.
                        mdb.beginTransaction();
                        Cursor cursor = null;
                        try {
                            // Computes each ware's net quantity: billtypes 0, 21, 22, 23, 2 and 42
                            // count positive, 1, 13 and 12 negative, and every other type zero;
                            // billtype 3 and 4 rows are excluded. For example, 5 sold (type 0) and
                            // 2 returned (type 1) give +3.
                            cursor = mdb.rawQuery("select sum(num),wareid  from (select (case billtype " +
                                    "when 0 then smlnumber when 21 then smlnumber when 23 then smlnumber when 2 then smlnumber " +
                                    "when 42 then smlnumber when 1 then -smlnumber when 13 then -smlnumber when 12 then -smlnumber " +
                                    "when 22 then smlnumber else 0 end )as num ,wareid from  bill_possale_d where billtype != 4 and billtype != 3 and id = " + aLong + " ) " +
                                    "group by wareid ",null);
                           while(cursor.moveToNext()){
                               // The net quantity is added to wareinfo.stocknum for the ware.
                               mdb.execSQL("update wareinfo set stocknum = stocknum + " + cursor.getDouble(0) + " where id = "+ cursor.getInt(1));
                           }
                            mdb.setTransactionSuccessful();
                            result = true;
                        }catch (Exception e){

                        }finally {
                            // An exception skips the success mark, so this rolls every stocknum
                            // change back.
                            mdb.endTransaction();
                            if (cursor != null){
                                cursor.close();
                            }
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread(),true)
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        // Errors escaping map become null, which the empty subscriber ignores.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // Empty subscriber: the result is dropped.
                    @Override
                    public void call(Boolean aBoolean) {

                    }
                });
    }


    /**
     * Lists the promotions whose date window contains the current local time and that apply to
     * this customer or to everyone (customerid -9). Each one is returned with its sale and gift
     * wares resolved and its current use in the tmp_possale rows of the given billtype.
     */
    public static ArrayList<Multispst> getMultipstBills(Context context,SQLiteDatabase mdb, String customerid, int billtype, boolean iswarecode) {
        Cursor cursor = null;
        // Any exception clears this list, so callers get either every valid promotion or none.
        ArrayList<Multispst> msts = new ArrayList<>();
        try {
            // The left join keeps promotions not yet used in the sale. Grouping by multipst_billid
            // makes sum(t.totalsale) the promotion's total over its tmp_possale rows. The window
            // check compares date strings with datetime('now','localtime').
            cursor = mdb.rawQuery("select multipst_billid,w.multipst_billno,multipst_name,w.customerid,shopcode,so_startdate," +
                    "so_enddate,presenttype,paidcost_mode,so_limitnum,ctm_limitnum,so_salednum,swareidwithnums,pwareidwithnums,multipst_num,t.billtype,t.DetailMemo,sum(t.totalsale),RtnCause " +
                    "from ware_multipst w left join (select multipst_num,billtype,DetailMemo,totalsale,multipst_billno,RtnCause from tmp_possale where billtype = " + billtype + ") t " +
                    "on w.multipst_billno = t.multipst_billno " +
                    "where (so_startdate<= datetime('now','localtime') and datetime('now','localtime') <= so_enddate)" +
                    " and (w.customerid = " + customerid + " or w.customerid =-9)  group by multipst_billid", null);
            while (cursor.moveToNext()) {
                Multispst sts = new Multispst();
                sts.setBillid(cursor.getInt(0));
                sts.setBillno(cursor.getString(1));
                sts.setName(cursor.getString(2));
                sts.setCustomerid(cursor.getInt(3));
                sts.setShopcode(cursor.getString(4));
                sts.setStartDate(cursor.getString(5));
                sts.setEndDate(cursor.getString(6));
                sts.setPresentType(cursor.getString(7));
                sts.setPaidcostMode(cursor.getInt(8));
                sts.setSaleLimitNum(cursor.getDouble(9) + "");
                sts.setCtmLimitNum(cursor.getString(10));
                sts.setGiftWares(cursor.getString(13));
                sts.setSaleWares(cursor.getString(12));
                sts.setRtnCause(cursor.getInt(18));
                ArrayList<MultiWare> wares = new ArrayList<>();
                ArrayList<MultiWare> sale = new ArrayList<>();
                ArrayList<MultiWare> gift = new ArrayList<>();
                // swareidwithnums holds ';'-separated groups of the form
                // ids:quantity:smlsale:fstsale, where ids may list several comma-separated
                // alternatives. For example, '12,15:2:3.5:42;20:1:5:60' is two groups, the first
                // offering ware 12 or 15.
                String ware = cursor.getString(12);//商品
                String[] wa = ware.split(";");
                BigDecimal sales = new BigDecimal("0");
                for (int j = 0; j < wa.length; j++) {
                    String[] ss = wa[j].split(":");
                    String[] kk = ss[0].split("\\,");
                    // A group with more than one ware id means the user must choose, which flags
                    // the whole promotion with 8.
                    if (kk.length>1)
                        sts.setIsChoseWare(8);
                    // sltGetWareNum builds one query per group. Its last argument is 0 for sale
                    // wares and 1 for gift wares, and the result's columns are read by position
                    // below.
                    Cursor c = mdb.rawQuery(pubUtils.sltGetWareNum(ss[0],ss[1],billtype,cursor.getString(1),iswarecode,0),null);
                    while(c.moveToNext()){
                        MultiWare multiWare = new MultiWare(ss[0],ss[1],ss[2],ss[3]);
                        if (kk.length>1)
                            multiWare.setIsChosed(8);
                        // The first ware in each group starts checked.
                        if (c.isFirst())
                            multiWare.setIsChecked(8);
                        // The group index links each ware to its group, so alternatives within a
                        // group can be told apart.
                        multiWare.setGroup(j);
                        multiWare.setId(c.getString(1));
                        multiWare.setName(c.getString(0));
                        multiWare.setPnumber(c.getString(11));
                        multiWare.setCode(c.getString(2));
                        multiWare.setSpecs(c.getString(3));
                        multiWare.setIbarcode(c.getString(4));
                        multiWare.setFstunit(c.getString(5));
                        multiWare.setSndunit(c.getString(6));
                        multiWare.setSmallunit(c.getString(7));
                        multiWare.setFstpackgene(c.getDouble(8));
                        multiWare.setSndpackgene(c.getDouble(9));
                        multiWare.setStockNum(c.getDouble(12));
                        multiWare.setStockPnum(c.getString(10));
                        multiWare.setProductdate(c.getString(13));
                        // A positive column 14 means the ware is already in the current sale; that
                        // is when the sold quantity, descnum and the sale's productdate are taken.
                        double num = c.getDouble(14);
                        if (num > 0){
                            multiWare.setSaledNum(""+num);
                            multiWare.setDescNum(c.getString(17));
                            multiWare.setProductdate(c.getString(16));
                            String[] temp = c.getString(15).split("\\.");
                            multiWare.setFstnum(pubUtils.getInt(temp[0]));
                            multiWare.setSndnum(pubUtils.getInt(temp[1]));
                            multiWare.setSmlnum(pubUtils.getdouble(temp.length == 3 ? temp[2] : temp[2] + "." + temp[3]));
                        }
                        wares.add(multiWare);
                        sale.add(multiWare);
                    }
                    c.close();
                    // Runs once per group, however many wares it offers: quantity times smlsale is
                    // added to the total. For example, groups 2 × 3.5 and 1 × 5 sum to 12,
                    // formatted as '12.00'.
                    sales = new BigDecimal(ss[1]).multiply(new BigDecimal(ss[2])).add(sales);
                }
                String gift1 = cursor.getString(13);
                // An empty gift list skips the loop. The sale list above is split without a check,
                // so a null one throws and the whole result is cleared.
                wa = TextUtils.isEmpty(gift1) ? new String[0] : gift1.split(";");
                for (int j = 0; j < wa.length; j++) {
                    String[] ss = wa[j].split(":");
                    String[] kk = ss[0].split("\\,");
                    if (kk.length>1)
                        sts.setIsChoseWare(8);
                    // The same query as for sale wares, but with gift mode 1.
                    Cursor c = mdb.rawQuery(pubUtils.sltGetWareNum(ss[0],ss[1],billtype,cursor.getString(1),iswarecode,1),null);
                    while(c.moveToNext()){
                        // Gift wares are built with both prices '0'.
                        MultiWare multiWare = new MultiWare(ss[0],ss[1],"0","0");
                        if (kk.length>1)
                            multiWare.setIsChosed(8);
                        if (c.isFirst())
                            multiWare.setIsChecked(8);
                        multiWare.setGroup(j);
                        multiWare.setId(c.getString(1));
                        multiWare.setName(c.getString(0));
                        multiWare.setPnumber(c.getString(11));
                        multiWare.setCode(c.getString(2));
                        multiWare.setSpecs(c.getString(3));
                        multiWare.setIbarcode(c.getString(4));
                        multiWare.setFstunit(c.getString(5));
                        multiWare.setSndunit(c.getString(6));
                        multiWare.setSmallunit(c.getString(7));
                        multiWare.setFstpackgene(c.getDouble(8));
                        multiWare.setSndpackgene(c.getDouble(9));
                        multiWare.setIsGift(1);
                        // Gift wares carry the promotion's so_limitnum as their limit.
                        multiWare.setLimitNum(cursor.getDouble(9));
                        multiWare.setStockNum(c.getDouble(12));
                        multiWare.setStockPnum(c.getString(10));
                        multiWare.setProductdate(c.getString(13));
                        double num = c.getDouble(14);
                        if (num > 0){
                            multiWare.setSaledNum(""+num);
                            multiWare.setDescNum(c.getString(17));
                            multiWare.setProductdate(c.getString(16));
                            String[] temp = c.getString(15).split("\\.");
                            multiWare.setFstnum(pubUtils.getInt(temp[0]));
                            multiWare.setSndnum(pubUtils.getInt(temp[1]));
                            multiWare.setSmlnum(pubUtils.getdouble(temp.length == 3 ? temp[2] : temp[2] + "." + temp[3]));
                        }
                        wares.add(multiWare);
                        gift.add(multiWare);
                    }
                    c.close();
                }
                // A positive multipst_num means the promotion is already in the sale. Its count,
                // memo, total and a label such as '2组' are then filled in; otherwise they are
                // reset to zero or empty.
                if (pubUtils.getInt(cursor.getString(14)) > 0) {
                    sts.setSaledNum(cursor.getString(14));
                    sts.setIsAdd(1);
                    sts.setMemo(cursor.getString(16));
                    sts.setTotalSale(cursor.getDouble(17) + "");
                    sts.setSaledPacNum(sts.getSaledNum() + "组");
                } else {
                    sts.setSaledNum("0");
                    sts.setIsAdd(0);
                    sts.setMemo("");
                    sts.setTotalSale("0");
                    sts.setSaledPacNum("");
                }
                sts.setWares(wares);
                sts.setGiftWare(gift);
                sts.setSaleWare(sale);
                sts.setSale(sales.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                // When no group offers a choice, the chosen wares are the whole sale list, plus
                // ';' and the gift list if there is one.
                if (sts.getIsChoseWare() != 8) {
                    sts.setChosedWares(sts.getSaleWares()+(TextUtils.isEmpty(sts.getGiftWares())?"":";"+sts.getGiftWares()));
                }
                msts.add(sts);
            }
        } catch (Exception e) {
            // A partial list is never returned: any failure empties it.
            msts.clear();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return msts;
    }

    /**
     * 查询临时销售表中指定促销单的商品
     */
    public static ArrayList<MultiWare> getMultipstWares(Context context,SQLiteDatabase mdb,String billno,boolean flag,int billtype) {
        // Holds one entry per tmp_possale row of the promotion. Any exception empties it.
        ArrayList<MultiWare> wares = new ArrayList<>();
        Cursor c = null;
        String[] saze = null;
        String[] giad = null;
        try {
            // When flag is false, stock is the sum of the ware's warebatchtime rows; the left join
            // leaves that sum null for a ware with no batches, and getDouble reads null as 0. When
            // flag is true, stock is wareinfo.mainstocknum. Both branches read only the rows of
            // the given billtype and promotion billno.
            if (!flag)
                c = mdb.rawQuery("select warename, m.wareid,warecode,warespec,warebarcode,m.fstunit,m.sndunit,m.wareunit,m.fstpackgene,m.sndpackgene,descnum,mark,so_limitnum,swareidwithnums,pwareidwithnums,stock,pro from(select warename,wareid,warecode,warespec,warebarcode,fstunit,sndunit,wareunit,fstpackgene,sndpackgene,descnum,mark,so_limitnum,swareidwithnums,pwareidwithnums,t.productdate pro from tmp_possale t join ware_multipst w on t.multipst_billno = w.multipst_billno where billtype = "+billtype+" and t.multipst_billno = ?)as m join (select *,sum(stock_num) as stock from wareinfo w left join warebatchtime t on w.id = t.wareid group by id) n on m.wareid = n.id ", new String[]{billno});
            else
                c = mdb.rawQuery("select warename, wareid,warecode,warespec,warebarcode,m.fstunit,m.sndunit,m.wareunit,m.fstpackgene,m.sndpackgene,descnum,mark,so_limitnum,swareidwithnums,pwareidwithnums,stock,pro from(select warename,wareid,warecode,warespec,warebarcode,fstunit,sndunit,wareunit,fstpackgene,sndpackgene,descnum,mark,so_limitnum,swareidwithnums,pwareidwithnums,t.productdate pro from tmp_possale t join ware_multipst w on t.multipst_billno = w.multipst_billno where billtype = "+billtype+" and t.multipst_billno = ?)as m join (select *,mainstocknum as stock from wareinfo group by id) n on wareid = id ", new String[]{billno});
            while (c.moveToNext()) {
                MultiWare w = new MultiWare();
                // The ware lists are parsed once, from the first row, because every row joins the
                // same promotion.
                if (c.isFirst()) {
                    saze = c.getString(13).split(";");
                    giad = c.getString(14).split(";");
                }
                // mark 0 is a sale ware: its quantity and prices come from the group listing its
                // id, with ss[2] as smlsale and ss[3] as fstsale. Any other mark is a gift, priced
                // 0. If an id appears in several groups, the last match wins.
                if (c.getInt(11) == 0) {
                    for (int i = 0, isize = saze.length; i < isize; i++) {
                        String[] ss = saze[i].split(":");
                        String[] kk = ss[0].split("\\,");
                        for (String k : kk){
                            if (c.getString(1).equals(k)) {
                                w.setSmlnumber(ss[1]);
                                w.setFstsale(ss[3]);
                                w.setSmlsale(ss[2]);
                            }
                        }
                    }
                } else {
                    for (int i = 0, isize = giad.length; i < isize; i++) {
                        String[] ss = giad[i].split(":");
                        String[] kk = ss[0].split("\\,");
                        for (String k : kk){
                            if (c.getString(1).equals(k)) {
                                w.setSmlnumber(ss[1]);
                                w.setFstsale("0");
                                w.setSmlsale("0");
                            }
                        }
                    }
                }
                w.setId(c.getString(1));
                w.setName(c.getString(0));
                // The same descnum text is used for both pnumber and descnum.
                w.setPnumber(c.getString(10));
                w.setDescNum(c.getString(10));
                w.setCode(c.getString(2));
                w.setSpecs(c.getString(3));
                w.setIbarcode(c.getString(4));
                w.setFstunit(c.getString(5));
                w.setSndunit(c.getString(6));
                w.setSmallunit(c.getString(7));
                w.setFstpackgene(c.getDouble(8));
                w.setSndpackgene(c.getDouble(9));
                w.setIsGift(c.getInt(11));
                w.setLimitNum(c.getDouble(12));
                double num = c.getDouble(15);
                w.setStockNum(num);
                w.setProductdate(c.getString(16));
                // The stock is also turned into descriptive text via getDesNum, using the ware's
                // pack factors and unit names.
                w.setStockPnum(pubUtils.getDesNum(num,c.getDouble(8), c.getDouble(9), c.getString(5), c.getString(6),c.getString(7),0));
                wares.add(w);
            }
        } catch (Exception e) {
            // The trace is printed and the list cleared, so a failure returns no wares rather than
            // some.
            e.printStackTrace();
            wares.clear();
        } finally {
            if (c != null)
                c.close();
        }
        return wares;
    }


    //弹窗显示促销商品信息
    public void showMultipstInfo(Context context, ArrayList<MultiWare> data,View v){
        // The popup layout is inflated up front, but it is shown only when data is not null.
        View popView = LayoutInflater.from(context).inflate(R.layout.popwindow, null);
        ListView mLvName = (ListView)popView.findViewById(R.id.lvname);
        TextView tvShow = (TextView) popView.findViewById(R.id.tvshow);
        if (data == null)
            ToastUtil.showShort(context,"无相关商品信息");
        else {
            // The placeholder text is hidden once there is a list to show.
            tvShow.setVisibility(View.GONE);
            mLvName.setAdapter(new MultWareAdapter(context, data));
            // Focusable popup sized to its content. Setting a background drawable together with
            // outside touch lets a tap outside dismiss it.
            PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Anchored just below the view the user tapped.
            popupWindow.showAsDropDown(v);

        }
    }

    //跳转促销商品编辑，返回的商品用于更新页面
    public ArrayList<MultiWare> intentToEditWare(Activity activity, SQLiteDatabase mdb, Intent intent, int isVip, int billtype, String billno, String chosewarename, String ctmid, String ctmname, boolean flag){
        // flag is passed through as iswarecode. A null result covers both a failed query and an
        // unknown billno.
        Multispst sts = getMultipstForBillNo(activity,mdb,billno,billtype,flag);
        if (sts == null){
            ToastUtil.showShort(activity,"获取促销数据失败");
            return null;
        }
        // The promotion is handed over as a whole, along with its billtype, the VIP flag (as
        // billtype1), the customer and its return cause.
        intent.setClass(activity,MultipstEditWareActivity.class);
        intent.putExtra("billtype",billtype);
        intent.putExtra("billtype1",isVip);
        intent.putExtra("multipst_billno",billno);
        intent.putExtra("ctmid",ctmid);
        intent.putExtra("ctmname",ctmname);
        intent.putExtra("chosebillno","");
        intent.putExtra("rtncause",sts.getRtnCause());
        intent.putExtra("multipst",sts);
        // Request code 13: the edited wares come back through the calling activity's
        // onActivityResult, not through this method.
        activity.startActivityForResult(intent,13);
        // Returns the wares as loaded now, before any editing.
        return sts.getWares();
    }

    /**
     * Loads one promotion by billno, with no date or customer filter, using the same parsing as
     * getMultipstBills. Any exception, including a billno with no row, returns null.
     */
    public Multispst getMultipstForBillNo(Context context,SQLiteDatabase mdb, String billno, int billtype, boolean iswarecode) {
        Cursor cursor = null;
        Multispst sts = new Multispst();
        try {
            cursor = mdb.rawQuery("select multipst_billid,w.multipst_billno,multipst_name,w.customerid,shopcode,so_startdate," +
                    "so_enddate,presenttype,paidcost_mode,so_limitnum,ctm_limitnum,so_salednum,swareidwithnums,pwareidwithnums,multipst_num,t.billtype,t.DetailMemo,sum(t.totalsale),RtnCause " +
                    "from ware_multipst w left join (select multipst_num,billtype,DetailMemo,totalsale,multipst_billno,RtnCause from tmp_possale where billtype = " + billtype + ") t " +
                    "on w.multipst_billno = t.multipst_billno " +
                    "where w.multipst_billno = ?  group by multipst_billid", new String[]{billno});
            // moveToFirst is unchecked; with no matching row, the following getInt throws and null
            // is returned.
            cursor.moveToFirst();
            sts.setBillid(cursor.getInt(0));
            sts.setBillno(cursor.getString(1));
            sts.setName(cursor.getString(2));
            sts.setCustomerid(cursor.getInt(3));
            sts.setShopcode(cursor.getString(4));
            sts.setStartDate(cursor.getString(5));
            sts.setEndDate(cursor.getString(6));
            sts.setPresentType(cursor.getString(7));
            sts.setPaidcostMode(cursor.getInt(8));
            sts.setSaleLimitNum(cursor.getDouble(9) + "");
            sts.setCtmLimitNum(cursor.getString(10));
            sts.setGiftWares(cursor.getString(13));
            sts.setSaleWares(cursor.getString(12));
            sts.setRtnCause(cursor.getInt(18));
            ArrayList<MultiWare> wares = new ArrayList<>();
            ArrayList<MultiWare> sale = new ArrayList<>();
            ArrayList<MultiWare> gift = new ArrayList<>();
            // Same ids:quantity:smlsale:fstsale groups as in getMultipstBills.
            String ware = cursor.getString(12);
            String[] wa = ware.split(";");
            BigDecimal sales = new BigDecimal("0");
            for (int j = 0; j < wa.length; j++) {
                String[] ss = wa[j].split(":");
                String[] kk = ss[0].split("\\,");
                if (kk.length>1)
                    sts.setIsChoseWare(8);
                // Sale-ware query in mode 0; the result's columns are read by position.
                Cursor c1 = mdb.rawQuery(pubUtils.sltGetWareNum(ss[0],ss[1],billtype,cursor.getString(1),iswarecode,0),null);
                while(c1.moveToNext()){
                    MultiWare multiWare = new MultiWare(ss[0],ss[1],ss[2],ss[3]);
                    if (kk.length>1)
                        multiWare.setIsChosed(8);
                    if (c1.isFirst())
                        multiWare.setIsChecked(8);
                    multiWare.setGroup(j);
                    multiWare.setId(c1.getString(1));
                    multiWare.setName(c1.getString(0));
                    multiWare.setPnumber(c1.getString(11));
                    multiWare.setCode(c1.getString(2));
                    multiWare.setSpecs(c1.getString(3));
                    multiWare.setIbarcode(c1.getString(4));
                    multiWare.setFstunit(c1.getString(5));
                    multiWare.setSndunit(c1.getString(6));
                    multiWare.setSmallunit(c1.getString(7));
                    multiWare.setFstpackgene(c1.getDouble(8));
                    multiWare.setSndpackgene(c1.getDouble(9));
                    multiWare.setStockNum(c1.getDouble(12));
                    multiWare.setStockPnum(c1.getString(10));
                    multiWare.setProductdate(c1.getString(13));
                    double num = c1.getDouble(14);
                    if (num > 0){
                        multiWare.setSaledNum(""+num);
                        multiWare.setDescNum(c1.getString(17));
                        multiWare.setProductdate(c1.getString(16));
                        // The same three- or four-part dotted pack count as in getMultipstBills.
                        String[] temp = c1.getString(15).split("\\.");
                        multiWare.setFstnum(pubUtils.getInt(temp[0]));
                        multiWare.setSndnum(pubUtils.getInt(temp[1]));
                        multiWare.setSmlnum(pubUtils.getdouble(temp.length == 3 ? temp[2] : temp[2] + "." + temp[3]));
                    }
                    wares.add(multiWare);
                    sale.add(multiWare);
                }
                c1.close();
                // Adds quantity times smlsale once per group to the promotion's sale total.
                sales = new BigDecimal(ss[1]).multiply(new BigDecimal(ss[2])).add(sales);
            }
            String gift1 = cursor.getString(13);
            // An empty gift list yields no gift wares.
            wa = TextUtils.isEmpty(gift1) ? new String[0] : gift1.split(";");
            for (int j = 0; j < wa.length; j++) {
                String[] ss = wa[j].split(":");
                String[] kk = ss[0].split("\\,");
                if (kk.length>1)
                    sts.setIsChoseWare(8);
                // Gift-ware query in mode 1; gift prices are set to '0' below.
                Cursor c1 = mdb.rawQuery(pubUtils.sltGetWareNum(ss[0],ss[1],billtype,cursor.getString(1),iswarecode,1),null);
                while(c1.moveToNext()){
                    MultiWare multiWare = new MultiWare(ss[0],ss[1],"0","0");
                    if (kk.length>1)
                        multiWare.setIsChosed(8);
                    if (c1.isFirst())
                        multiWare.setIsChecked(8);
                    multiWare.setGroup(j);
                    multiWare.setId(c1.getString(1));
                    multiWare.setName(c1.getString(0));
                    multiWare.setPnumber(c1.getString(11));
                    multiWare.setCode(c1.getString(2));
                    multiWare.setSpecs(c1.getString(3));
                    multiWare.setIbarcode(c1.getString(4));
                    multiWare.setFstunit(c1.getString(5));
                    multiWare.setSndunit(c1.getString(6));
                    multiWare.setSmallunit(c1.getString(7));
                    multiWare.setFstpackgene(c1.getDouble(8));
                    multiWare.setSndpackgene(c1.getDouble(9));
                    multiWare.setIsGift(1);
                    multiWare.setLimitNum(cursor.getDouble(9));
                    multiWare.setStockNum(c1.getDouble(12));
                    multiWare.setStockPnum(c1.getString(10));
                    multiWare.setProductdate(c1.getString(13));
                    double num = c1.getDouble(14);
                    if (num > 0){
                        multiWare.setSaledNum(""+num);
                        multiWare.setDescNum(c1.getString(17));
                        multiWare.setProductdate(c1.getString(16));
                        String[] temp = c1.getString(15).split("\\.");
                        multiWare.setFstnum(pubUtils.getInt(temp[0]));
                        multiWare.setSndnum(pubUtils.getInt(temp[1]));
                        multiWare.setSmlnum(pubUtils.getdouble(temp.length == 3 ? temp[2] : temp[2] + "." + temp[3]));
                    }
                    wares.add(multiWare);
                    gift.add(multiWare);
                }
                c1.close();
            }
            // A positive multipst_num fills in the current use; otherwise the fields are reset.
            if (pubUtils.getInt(cursor.getString(14)) > 0) {
                sts.setSaledNum(cursor.getString(14));
                sts.setIsAdd(1);
                sts.setMemo(cursor.getString(16));
                sts.setTotalSale(cursor.getDouble(17) + "");
                sts.setSaledPacNum(sts.getSaledNum() + "组");
            } else {
                sts.setSaledNum("0");
                sts.setIsAdd(0);
                sts.setMemo("");
                sts.setTotalSale("0");
                sts.setSaledPacNum("");
            }
            sts.setWares(wares);
            sts.setGiftWare(gift);
            sts.setSaleWare(sale);
            sts.setSale(sales.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            // With no choice groups, the chosen wares are the sale list plus the gift list.
            if (sts.getIsChoseWare() != 8) {
                sts.setChosedWares(sts.getSaleWares()+(TextUtils.isEmpty(sts.getGiftWares())?"":";"+sts.getGiftWares()));
            }
        } catch (Exception e) {
            // The message is logged and null returned, which intentToEditWare reports with a
            // toast.
            LogUtil.e(e.getMessage());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sts;
    }

    /**
     * 添加所有商品到销售表中
     */
    public static void addAllWareToSale(Context context, CrashApplication application, int storehouseid, String customerid, SQLiteDatabase mdb, int mainpact, String customername){
        // Rebuilds the billtype 0 sale in tmp_possale from every ware with positive stock, one row
        // per ware.
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        // mainpact 25 reads mainStocknum, with mainNumber as the description column. Any other
        // value reads stocknum and builds a packgene_num text in SQL.
        if (mainpact == 25) {
            // Pack factors of 0 become 1, and a factor of 1 skips that level. With stock 50,
            // fstpackgene 24 and sndpackgene 6: fstnum is 2, the remainder 2 gives sndnum 0, and
            // smlnum is 2, so fstnumber is '2.0.2'.
            sql.append("select  combinationsplit_mark,id,code,name,basicspec,ibarcode,stocknum,fstpackgene,sndpackgene,fstunit,sndunit,smallunit,fstnum||'.'||sndnum||'.'||smlnum as fstnumber,")
                        .append("productdate ,mainNumber");
                sql.append(" from (select  combinationsplit_mark,id,code,name,basicspec,ibarcode,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,stocknum,")
                        .append(" case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end fstnum,productdate,mainNumber,")
                        .append(" case when sndpackgene=1 then 0 else cast((stocknum-(case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end)*fstpackgene) /sndpackgene as int) end sndnum,")
                        .append(" stocknum-(case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end)*fstpackgene-")
                        .append(" (case when sndpackgene=1 then 0 else cast((stocknum-(case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end)*fstpackgene)/sndpackgene as int)end)*sndpackgene as smlnum")
                        .append(" from (select  combinationsplit_mark,id,code,name,basicspec,ibarcode,fstunit,sndunit,mainStocknum stocknum,ifnull(smallunit,'个') as smallunit,")
                        .append(" case when fstpackgene=0 then 1 else fstpackgene end fstpackgene,")
                        .append(" case when sndpackgene=0 then 1 else sndpackgene end sndpackgene,mainNumber,productdate from wareinfo ")
                        .append(" where mainStocknum >0))");
            } else {
                // packgene_num is the stock in words: each non-zero level's count followed by its
                // unit, with '零' between the larger units and the smallest. Stock 50 from the
                // example above gives 2 in the first unit, then 零, then 2 in the smallest unit,
                // which defaults to '个'. Zero stock gives '0'.
                sql.append("select  combinationsplit_mark,id,code,name,basicspec,ibarcode,stocknum,fstpackgene,sndpackgene,fstunit,sndunit,smallunit,fstnum||'.'||sndnum||'.'||smlnum as fstnumber,")
                        .append("productdate,")
                        .append("case when stocknum=0 then '0' else case when fstnum<>0 then fstnum||fstunit else '' end")
                        .append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end")
                        .append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end")
                        .append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num");
                sql.append(" from (select  combinationsplit_mark,id,code,name,basicspec,ibarcode,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,stocknum,")
                        .append(" case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end fstnum,productdate,")
                        .append(" case when sndpackgene=1 then 0 else cast((stocknum-(case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end)*fstpackgene) /sndpackgene as int) end sndnum,")
                        .append(" stocknum-(case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end)*fstpackgene-")
                        .append(" (case when sndpackgene=1 then 0 else cast((stocknum-(case when fstpackgene=1 then 0 else cast(stocknum/fstpackgene as int ) end)*fstpackgene)/sndpackgene as int)end)*sndpackgene as smlnum")
                        .append(" from (select  combinationsplit_mark,id,code,name,basicspec,ibarcode,fstunit,sndunit,stocknum,ifnull(smallunit,'个') as smallunit,")
                        .append(" case when fstpackgene=0 then 1 else fstpackgene end fstpackgene,")
                        .append(" case when sndpackgene=0 then 1 else sndpackgene end sndpackgene,productdate  from wareinfo ")
                        .append(" where stocknum >0))");
            }
            // Clearing the old rows and inserting the new ones is one unit, so a failure leaves
            // the previous sale intact.
            mdb.beginTransaction();
            try {
                // Existing billtype 0 rows are removed first, so the sale is replaced, not
                // appended to.
                mdb.delete("tmp_possale","billtype = 0",null);
                cursor = mdb.rawQuery(sql.toString(),null);
                while (cursor.moveToNext()){
                    ContentValues values = new ContentValues();
                    values.put("billtype",0);
                    values.put("storehouseid",storehouseid);
                    values.put("buyer",application.getBuyerID());
                    values.put("rtnstorehouseid",application.IsSaleRtnStoreIsRtn()?application.getStnStoreID():application.getLocalStoreID());
                    values.put("customerid",customerid);
                    values.put("customername",customername);
                    values.put("flowno",application.getFlowNo());
                    values.put("machineno",application.getTerminalNo());
                    values.put("wareid",cursor.getInt(1));
                    values.put("warecode",cursor.getString(2));
                    values.put("warebarcode",cursor.getString(5));
                    values.put("warename",cursor.getString(3));
                    values.put("wareunit",cursor.getString(11));
                    values.put("warespec",cursor.getString(4));
                    values.put("fstpackgene",cursor.getDouble(7));
                    values.put("sndpackgene",cursor.getDouble(8));
                    // The customer's normal price per smallest unit. The first-unit price is that
                    // price times fstpackgene, and the line total is that price times the whole
                    // stock. For example, 2.5 × 24 = 60.00 and 2.5 × 50 = 125.00.
                    double price = pubUtils.getCtmWareNormalPrice(context,customerid,""+cursor.getInt(1),mdb);
                    double mm = pubUtils.round(price*cursor.getDouble(7),2);
                    double totalsale = pubUtils.round(price*cursor.getDouble(6),2);
                    LogUtil.e(cursor.getString(3)+"--"+cursor.getDouble(6)+"--"+totalsale);
                    values.put("fstsale",mm);
                    values.put("smlsale",price);
                    // The dotted pack count from the query, as parsed elsewhere.
                    values.put("fstnumber",cursor.getString(12));
                    values.put("smlnumber",cursor.getDouble(6));
                    values.put("totalsale",totalsale);
                    // Column 14 is mainNumber in the mainpact 25 branch and packgene_num
                    // otherwise. It fills both descnum and fststocknum.
                    values.put("descnum",cursor.getString(14));
                    values.put("normalsmlsale",price);
                    values.put("DetailMemo","");
                    values.put("rtncause",0);
                    values.put("chosebillno","");
                    values.put("fstunit",cursor.getString(9));
                    values.put("sndunit",cursor.getString(10));
                    values.put("fststocknum",cursor.getString(14));
                    values.put("colorcode","");
                    values.put("colorname","");
                    values.put("productdate",cursor.getString(13));
                    // mark 0 marks a sale ware, the value getMultipstWares reads as non-gift.
                    values.put("mark",0);
                    mdb.insert("tmp_possale",null,values);
                }
                // Only reached once every row is inserted; endTransaction then commits the
                // replacement.
                mdb.setTransactionSuccessful();
            }catch (Exception e){
              // The error is only logged; endTransaction without the success mark restores the
              // previous rows.
              LogUtil.e(e.getMessage());
            }finally {
                if (mdb != null)
                    mdb.endTransaction();
                if (cursor != null)
                    cursor.close();
            }



    }
}
