package com.midalor.androidversion;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.midalor.androidversion.activity.ChoseStoreActivity2;
import com.midalor.androidversion.activity.CustomerSaleOrderActivity;
import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;

import org.junit.Test;

import static com.midalor.androidversion.FieldSteps.pressDialog;
import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.server;
import static com.midalor.androidversion.FieldSteps.tapMenu;
import static com.midalor.androidversion.FieldSteps.waitServer;
import static com.midalor.androidversion.SellingSteps.toast;
import static com.midalor.androidversion.SellingSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Orders, delivery, advance payment, borrowing. */
public class OrderJobsTest extends AppTestBase {

    /**
     * An order of two wares for the store picked, saved and uploaded; once the customer's debt
     * reaches the credit line the menu refuses a new order.
     */
    @Test
    public void saleOrderSavedUploadedAndRefusedPastCredit() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        tapMenu(menu, 1, "配送订单");
        ChoseStoreActivity2 store = SellingSteps.started(ChoseStoreActivity2.class);
        ListView stores = (ListView) store.findViewById(R.id.id_tree);
        waitRows(stores, 1);
        stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
        store.findViewById(R.id.header_right_tv).performClick();
        MultiSaleOrderActivity order = SellingSteps.started(MultiSaleOrderActivity.class);
        order.findViewById(R.id.btnChoseWares).performClick();
        RepeatChoseWareActivity picker = SellingSteps.started(RepeatChoseWareActivity.class);
        SellingJobsTest.pick(picker, "YSSP299");
        EditRepeatWareActivity edit = SellingSteps.started(EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etFstSaleNum)).setText("1");
        edit.findViewById(R.id.btnSave).performClick();
        SellingJobsTest.pick(picker, "YSSP298");
        edit = SellingSteps.started(EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("5");
        edit.findViewById(R.id.btnSave).performClick();
        picker.findViewById(R.id.header_right_tv).performClick();
        double total = Double.parseDouble(row("select sum(totalsale) from tmp_possale")[0]);

        order.findViewById(R.id.header_right_tv).performClick();
        pressDialog(android.app.AlertDialog.BUTTON_POSITIVE);
        String[] bill = row("select billno, totalmoney from bill_possale_m where billtype = 8");
        assertEquals(total, Double.parseDouble(bill[1]), 0.001);
        waitServer("select count(*) from bill_saleorder_d d join bill_saleorder_m m on d.id = m.id where m.billno = '" + bill[0] + "'", "2");

        // the customer's open bills now reach its credit line
        String ctm = menu.ctmIDString;
        android.database.sqlite.SQLiteDatabase db = com.midalor.androidversion.utils.DatabaseManager.getInstance().openDatabase();
        db.execSQL("update vdr_ctm_info set lineofcredit = (select sum(billmoney-paidmoney-deductmoney) from customer_allbill"
                + " where customerid = ? and usestate='01' and lendmark='01') where id = ?", new Object[]{ctm, ctm});
        com.midalor.androidversion.utils.DatabaseManager.getInstance().closeDatabase();
        FieldSteps.enterShop(menu);
        tapMenu(menu, 1, "配送订单");
        assertEquals("该客户欠款金额超出信用额度,无法操作!", toast());
    }

    /** An order downloaded for the van, delivered at the customer's shop into a sale that is paid and saved. */
    @Test
    public void downloadedOrderDeliveredIntoASale() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        // the salesman stands at the shop, as the location service reports it
        String[] at = row("select latitude, longitude from vdr_ctm_info where id = ?", menu.ctmIDString);
        CrashApplication pv = (CrashApplication) app();
        pv.setLatiTude(Float.parseFloat(at[0]));
        pv.setLongiTude(Float.parseFloat(at[1]));
        tapMenu(menu, 1, "配送管理");
        SaleOrderActivity orders = SellingSteps.started(SaleOrderActivity.class);
        ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.lv_allyw);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        View line = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, line, 0, 0);
        MultiOperActivity21 sale = SellingSteps.started(MultiOperActivity21.class);
        double total = Double.parseDouble(row("select sum(totalsale) from tmp_possale")[0]);
        String[] bill = SellingSteps.payAndSave(sale);
        assertEquals(total, Double.parseDouble(bill[1]), 0.001);
        String order = row("select chosebillno from bill_possale_m where billno = ?", bill[0])[0];
        assertEquals("1", row("select count(*) from down_saleorder_m where billno = ?", order)[0]);
    }

    /** The customer's shipped orders from the server, one confirmed as received. */
    @Test
    public void shippedBillsListedAndOneConfirmed() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        ((CrashApplication) app()).setIsSaleOrder(false);   // parameter 164 not 0: shipped bills are delivered
        tapMenu(menu, 1, "配送管理");
        CustomerSaleOrderActivity bills = launch(FieldJobsTest.nextScreen());
        ExpandableListView list = (ExpandableListView) bills.findViewById(R.id.lv_allyw);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        String billNo = server("select min(billno) from bill_saleorder_m where usestate = '03' and customerid = " + menu.ctmIDString);
        assertTrue(screenTexts(bills).toString(), screenTexts(bills).contains(billNo));
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, group, 0, 0);
        pressDialog(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("收货完成", toast());
        assertEquals("04", server("select usestate from bill_saleorder_m where billno = '" + billNo + "'"));
    }

    /** The delivery states of the salesman's orders for a date range picked from the calendar. */
    @Test
    public void deliveryStatusForADateRange() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 3, "配送状态");
        SaleOrderBillQueryActivity states = SellingSteps.started(SaleOrderBillQueryActivity.class);
        ListView list = (ListView) states.findViewById(R.id.lv_Bills);
        waitFor(() -> list.getAdapter() != null); // the default range's answer is in before the range changes
        states.findViewById(R.id.etStartDate).performClick();
        states.handle(pubUtils.getCurrTime("yyyy") + "-01-01 00:00");
        String oldest = server("select min(billno) from bill_saleorder_m where buyer = " + ((CrashApplication) app()).getBuyerID());
        waitFor(() -> screenTexts(states).contains(oldest));
        String count = server("select count(*) from bill_saleorder_m where buyer = " + ((CrashApplication) app()).getBuyerID());
        assertEquals(Integer.parseInt(count), list.getAdapter().getCount());
        // a bill's lines add up to its total
        com.midalor.androidversion.entity.SaleOrderInfo first = (com.midalor.androidversion.entity.SaleOrderInfo) list.getAdapter().getItem(0);
        assertEquals(Double.parseDouble(server("select totalmoney from bill_saleorder_m where billno = '" + first.getBillNo() + "'")),
                Double.parseDouble(first.getTotalMoney()), 0.001);
    }

    /** Opens 预收货款 from the menu and types a lump sum not tied to wares; returns the advance screen with it listed. */
    private static FirstMoveFromStockActivity advanceTyped(MainMenuActivity menu, String sum) throws Exception {
        tapMenu(menu, 1, "预收货款");
        FirstMoveFromStockActivity advance = SellingSteps.started(FirstMoveFromStockActivity.class);
        advance.findViewById(R.id.rdb_not_Specified).performClick();
        FirstMoveFromStockActivity2 amount = SellingSteps.launchForResult(advance);
        ((EditText) amount.findViewById(R.id.edt_ria)).setText(sum);
        amount.findViewById(R.id.bt_tok).performClick();
        SellingSteps.answer(advance, amount);
        return advance;
    }

    /** An advance payment of a lump sum typed for the customer, paid and saved as a bill of type 9; the menu's advance grows by it. */
    @Test
    public void advancePaymentSaved() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        double adv = menu.ctmAdvcharge;
        FirstMoveFromStockActivity advance = advanceTyped(menu, "300");
        advance.findViewById(R.id.header_right_tv).performClick();
        SalePay2Activity pay = SellingSteps.launchForResult(advance);
        pay.findViewById(R.id.header_right_tv).performClick();
        waitFor(pay::isFinishing);
        SellingSteps.answer(advance, pay);
        assertTrue(advance.isFinishing());
        String[] bill = row("select billno, totalmoney from bill_possale_m where billtype = 9");
        assertEquals(300, Double.parseDouble(bill[1]), 0.001);
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu); // back in front, not entered again
        assertEquals(adv + 300, menu.ctmAdvcharge, 0.001);

        // an advance of 3 cases of YSSP299, then one case given back from it on 综合销售's 还货 page
        tapMenu(menu, 1, "预收货款");
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE); // 今天该客户已做1个预收货款订单，是否继续？
        advance = SellingSteps.started(FirstMoveFromStockActivity.class);
        advance.findViewById(R.id.rdb_Specified).performClick();
        com.midalor.androidversion.activity.RepeatMoveFromStockActivity wares = SellingSteps.launchForResult(advance);
        SellingJobsTest.pick(wares, "YSSP299");
        EditRepeatWareActivity edit = SellingSteps.started(EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etFstSaleNum)).setText("3");
        edit.findViewById(R.id.btnSave).performClick();
        wares.findViewById(R.id.header_right_tv).performClick();
        SellingSteps.answer(advance, wares);
        waitRows((ListView) advance.findViewById(R.id.lv_Specified), 1); // read back on its own thread: only then does OK pay
        SellingSteps.payAndSave(advance);
        String left = "select smlnumber from ctm_prepayment_remainder where wareid = 299 and customerid = ?";
        MultiOperActivity21 sale = SellingJobsTest.openSale(menu);
        EditWare2 back = SellingSteps.editFirstOwed(sale, "还货");
        ((EditText) back.findViewById(R.id.etFstSaleNum)).setText("1");
        back.findViewById(R.id.btnSave).performClick();
        SellingSteps.payAndSave(sale);
        assertEquals(24, Double.parseDouble(row(left, menu.ctmIDString)[0]), 0.001);
        waitServer("select count(*) from ctm_prepayment_remainder where wareid = '299' and customerid = " + menu.ctmIDString
                + " and smlnumber = 24 and advcharge = 144", "1"); // the server takes the case off too, once the bill is up
    }

    /** For a customer with no advance yet, the typed advance opened again shows the typed amount as its total. */
    @Test
    public void advanceAmountOpenedAgainShowsItsTotal() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        android.database.sqlite.SQLiteDatabase db = com.midalor.androidversion.utils.DatabaseManager.getInstance().openDatabase();
        db.execSQL("delete from ctm_prepayment_remainder where wareid = 0 and customerid = ?", new Object[]{menu.ctmIDString});
        com.midalor.androidversion.utils.DatabaseManager.getInstance().closeDatabase();
        FieldSteps.enterShop(menu);
        assertEquals(0, menu.ctmAdvcharge, 0.001);
        FirstMoveFromStockActivity advance = advanceTyped(menu, "300");
        ListView typed = (ListView) advance.findViewById(R.id.lv_yshou);
        waitRows(typed, 1);
        typed.performItemClick(null, 0, 0);
        FirstMoveFromStockActivity2 amount = SellingSteps.launchForResult(advance);
        assertEquals("总预收额为：300.0", ((android.widget.TextView) amount.findViewById(R.id.tv_dq_zyse)).getText().toString());
    }

    /**
     * An advance payment cancelled from 预收查询: the customer's advance is back as before it,
     * and another customer's advance, used up to 0, stays on the phone.
     */
    @Test
    public void advancePaymentCancelled() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        QuerySteps.exec("insert into ctm_prepayment_remainder (customerid,customername,wareid,wareids,advcharge)"
                + " select id,name,0,'ALL',0 from vdr_ctm_info where id = 11");
        String advance = "select sum(advcharge) from ctm_prepayment_remainder where wareid = 0 and customerid = ?";
        String before = row(advance, menu.ctmIDString)[0];
        FirstMoveFromStockActivity typed = advanceTyped(menu, "300");
        typed.findViewById(R.id.header_right_tv).performClick();
        SalePay2Activity pay = SellingSteps.launchForResult(typed);
        pay.findViewById(R.id.header_right_tv).performClick();
        waitFor(pay::isFinishing);
        SellingSteps.answer(typed, pay);
        String[] bill = row("select billno from bill_possale_m where billtype = 9");
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");

        tapMenu(menu, 3, "预收查询");
        BillQueryActivity query = SellingSteps.started(BillQueryActivity.class);
        ListView bills = StockSteps.rows(query, R.id.lv_Bills);
        bills.getOnItemLongClickListener().onItemLongClick(bills, null, 0, bills.getAdapter().getItemId(0));
        QuerySteps.answer("确认撤销", android.app.AlertDialog.BUTTON_POSITIVE);
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "0");
        StockSteps.waitOn(query, () -> before.equals(row(advance, menu.ctmIDString)[0]));
        assertEquals("0", row(advance, "11")[0]);
    }

    /** Goods borrowed from the customer, then borrowed goods given back, each saved and uploaded; the goods owed move by both. */
    @Test
    public void borrowAndGiveBack() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        String lent = "select ifnull(sum(smlnumber),0) from vdrctm_lendback_num_v_sum where billmark = 'BACK' and vdrctm_id = ?";
        double before = Double.parseDouble(row(lent, menu.ctmIDString)[0]);
        tapMenu(menu, 1, "借入借还");
        com.midalor.androidversion.activity.BorrowActivity borrow = SellingSteps.started(com.midalor.androidversion.activity.BorrowActivity.class);
        SellingSteps.waitStock();
        borrow.findViewById(R.id.btnChoseWares).performClick();
        SellingJobsTest.pickAndCount("YSSP299", "6");
        borrow.findViewById(R.id.header_right_tv).performClick();
        String[] bill = row("select billno from bill_possale_m where billtype = 66");
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype = 661 and m.billno = '" + bill[0] + "'", "1");

        EditWare2 edit = SellingSteps.editFirstOwed(borrow, "借入还货");
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("12");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("12", row("select cast(smlnumber as int) from tmp_possale where billtype = 662")[0]);
        borrow.findViewById(R.id.header_right_tv).performClick();
        String[] back = row("select billno from bill_possale_m where billtype = 66 order by _id desc limit 1");
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype = 662 and m.billno = '" + back[0] + "'", "1");
        assertEquals(before + 6 - 12, Double.parseDouble(row(lent, menu.ctmIDString)[0]), 0.001);
    }

    /**
     * Goods owed of a ware since stopped (usestate 02, which the download leaves out of the
     * phone's wares) are listed, and tapped they say the ware cannot be read; a ware given back,
     * opened again from 已选商品 after the stopped one was tapped, may go up to its own balance, and
     * 已选商品 stays listed when the editor closes.
     */
    @Test
    public void owedWaresGivenBackFromTheChosenList() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        // the customer also lent 6 bottles of ware 1200 (stopped): on the server, and on the phone as the download writes it
        httpConn.getHttpString("execSql", "insert into vdrctm_lendback (vdrctm_id, wareid, smlnumber) values ("
                + menu.ctmIDString + ", 1200, 6)", ((CrashApplication) app()).getSrvUrl());
        QuerySteps.exec("insert into vdrctm_lendback_num_v_sum (vdrctm_id, billmark, wareid, smlnumber, descnum)"
                + " values (?, 'BACK', 1200, 6, '6瓶')", menu.ctmIDString);
        tapMenu(menu, 1, "借入借还");
        com.midalor.androidversion.activity.BorrowActivity borrow = SellingSteps.started(com.midalor.androidversion.activity.BorrowActivity.class);
        SellingSteps.waitStock();
        EditWare2 edit = SellingSteps.editFirstOwed(borrow, "借入还货"); // ware 20, 24 bottles owed
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("5");
        edit.findViewById(R.id.btnSave).performClick();
        backInFront(borrow);
        ListView owed = (ListView) borrow.findViewById(R.id.lvWares);
        int stopped = "1200".equals(((java.util.Map<?, ?>) owed.getAdapter().getItem(0)).get("ID")) ? 0 : 1;
        owed.performItemClick(owed.getAdapter().getView(stopped, null, owed), stopped, stopped);
        waitFor(() -> "获取服务器数据失败！".equals(toast()));

        borrow.findViewById(R.id.tvChosedWare).performClick();
        owed.performItemClick(owed.getAdapter().getView(0, null, owed), 0, owed.getAdapter().getItemId(0));
        edit = SellingSteps.started(EditWare2.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("10");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(toast(), edit.isFinishing()); // not 超出还货量(1提): the stopped ware's 6 bottles
        assertEquals("10", row("select cast(smlnumber as int) from tmp_possale where billtype = 662")[0]);
        backInFront(borrow);
        assertEquals(1, owed.getAdapter().getCount());
    }

    /** The screen comes back in front, as when the editor it opened closes. */
    private static void backInFront(android.app.Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
