package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midalor.androidversion.entity.SaleOrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.server;
import static com.midalor.androidversion.FieldSteps.waitServer;
import static com.midalor.androidversion.SellingSteps.answer;
import static com.midalor.androidversion.SellingSteps.launchForResult;
import static com.midalor.androidversion.SellingSteps.typeInDialog;
import static com.midalor.androidversion.SellingSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling: comprehensive sale, pickers, returns, exchange, expenses, debts. */
public class SellingJobsTest extends AppTestBase {

    /** Saving with no expense only shows the screen's message; a daily expense typed against a subject, saved as a bill of type 46 and uploaded by 确定. */
    @Test
    public void dailyExpenseSavedAndUploaded() throws Exception {
        AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        DailyActivity daily = launch(new Intent(app(), DailyActivity.class));
        daily.findViewById(R.id.save_money).performClick(); // nothing added yet: the screen's message, no bill
        assertEquals("还未添加费用", SellingSteps.toast());
        assertEquals("0", row("select count(*) from bill_possale_m where billtype = 46")[0]);
        addDailyExpense(daily, "12.5");

        daily.findViewById(R.id.header_right_tv).performClick();
        String[] bill = row("select billno, totalmoney from bill_possale_m where billtype = 46");
        assertEquals(12.5, Double.parseDouble(bill[1]), 0.001);
        waitFor(daily::isFinishing);
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");
    }

    /** 保存 keeps a daily expense's bill on the phone, pending for a later upload: nothing is sent and the screen stays. */
    @Test
    public void dailyExpenseSavedLocallyIsNotUploaded() throws Exception {
        AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        DailyActivity daily = launch(new Intent(app(), DailyActivity.class));
        addDailyExpense(daily, "12.5");

        daily.findViewById(R.id.save_money).performClick();
        assertEquals("数据已保存到本地", SellingSteps.toast());
        android.app.Dialog upload = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(upload == null || !upload.isShowing()); // no upload under way
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String billno = row("select billno from bill_possale_m where billtype = 46")[0];
        assertEquals("1", row("select count(*) from tmp_possale_m where billno = ?", billno)[0]);
        assertEquals("0", server("select count(*) from bill_possale_m where billno = '" + billno + "'"));
        assertFalse(daily.isFinishing());
    }

    /** A daily expense added, left by 返回 and saved on the next visit of 日常费用 becomes its bill. */
    @Test
    public void dailyExpenseLeftUnsavedIsSavedOnTheNextVisit() throws Exception {
        AccountSteps.loginToMainMenu();
        DailyActivity daily = launch(new Intent(app(), DailyActivity.class));
        addDailyExpense(daily, "12.5");
        daily.findViewById(R.id.header_left_tv).performClick();
        DailyActivity again = launch(new Intent(app(), DailyActivity.class));
        again.findViewById(R.id.save_money).performClick();
        assertEquals("数据已保存到本地", SellingSteps.toast());
        assertEquals(12.5, Double.parseDouble(row("select totalmoney from bill_possale_m where billtype = 46")[0]), 0.001);
    }

    /** Adds a daily expense of the amount against the first subject of 日常费用's cash screen, and waits for its total. */
    private static void addDailyExpense(DailyActivity daily, String amount) throws Exception {
        daily.findViewById(R.id.add_money).performClick();
        Payments_Cash cash = launchForResult(daily);
        ListView subjects = (ListView) cash.findViewById(R.id.id_tree);
        waitRows(subjects, 1);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        typeInDialog(amount);
        cash.findViewById(R.id.header_right_tv).performClick();
        answer(daily, cash);
        waitFor(() -> screenTexts(daily).contains("合计：" + amount));
    }

    /** A daily expense changed to text that is no number (a comma for the point) keeps its amount, and the bill books it. */
    @Test
    public void dailyExpenseChangedToTextThatIsNoNumberKeepsItsAmount() throws Exception {
        AccountSteps.loginToMainMenu();
        DailyActivity daily = launch(new Intent(app(), DailyActivity.class));
        addDailyExpense(daily, "12.5");
        ListView costs = (ListView) daily.findViewById(R.id.lv_addmoney);
        costs.performItemClick(costs.getAdapter().getView(0, null, costs), 0, costs.getAdapter().getItemId(0));
        typeInDialog("12,5");
        daily.findViewById(R.id.save_money).performClick();
        assertEquals(12.5, Double.parseDouble(row("select totalmoney from bill_possale_m where billtype = 46")[0]), 0.001);
    }

    /** On a PDA the star key types the point of an expense amount, once per press, on the sale's expense page. */
    @Test
    public void expenseAmountTypedWithTheStarKeyOnAPda() throws Exception {
        MultiOperActivity21 sale = openSale();
        ((CrashApplication) app()).setSheBeiType("PDA C5000");
        SellingSteps.selectTab(sale, "付费用");
        sale.findViewById(R.id.rbCash).performClick();
        Payments_Cash1 cash = launchForResult(sale);
        ListView subjects = (ListView) cash.findViewById(R.id.id_tree);
        waitRows(subjects, 1);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText amount = (EditText) d.findViewById(R.id.etInputText);
        amount.setText("12");
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_STAR));
        amount.append("5");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        cash.findViewById(R.id.header_right_tv).performClick();
        assertEquals(12.5, Double.parseDouble(row("select totalsale from tmp_possale where billtype = 4")[0]), 0.001);
    }

    /**
     * A comprehensive sale of two wares picked by search (the first in cases, the second in
     * bottles), paid on the payment screen with 30 of the customer's advance, a discount of 5 and 20
     * in cash, saved with its totals and uploaded; the van's stock, the debt and the advance that the
     * phone shows move by the sale, and the server's account shows the rest owed and the advance less 30.
     */
    @Test
    public void comprehensiveSaleOfTwoWaresPaidAndUploaded() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        String van = "select sum(stock_num) from warebatchtime where wareid in (298, 299)";
        double stock = Double.parseDouble(row(van)[0]), debt = Double.parseDouble(menu.ctmDebtTextView.getText().toString()), adv = menu.ctmAdvcharge;
        FieldSteps.tapMenu(menu, 1, "综合销售");
        MultiOperActivity21 sale = SellingSteps.started(MultiOperActivity21.class);
        SellingSteps.waitStock();
        sale.findViewById(R.id.btnChoseWares).performClick();
        com.midalor.androidversion.activity.RepeatChoseWareActivity picker = SellingSteps.started(com.midalor.androidversion.activity.RepeatChoseWareActivity.class);
        pick(picker, "YSSP299");
        com.midalor.androidversion.activity.EditRepeatWareActivity edit = SellingSteps.started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
        assertTrue(edit.findViewById(R.id.cb_iscancelware).getVisibility() != android.view.View.VISIBLE); // 退货冲单 is for return lines only
        ((EditText) edit.findViewById(R.id.etFstSaleNum)).setText("2");
        edit.findViewById(R.id.btnSave).performClick();
        pick(picker, "YSSP298");
        edit = SellingSteps.started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("3");
        edit.findViewById(R.id.btnSave).performClick();
        picker.findViewById(R.id.header_right_tv).performClick();
        String[] w1 = row("select fstsale, smlsale, totalsale from tmp_possale where warecode = 'W00299'");
        String[] w2 = row("select fstsale, smlsale, totalsale from tmp_possale where warecode = 'W00298'");
        double total = 2 * Double.parseDouble(w1[0]) + 3 * Double.parseDouble(w2[1]);
        assertEquals(2 * Double.parseDouble(w1[0]), Double.parseDouble(w1[2]), 0.001);

        sale.findViewById(R.id.header_right_tv).performClick();
        SalePay2Activity pay = SellingSteps.started(SalePay2Activity.class);
        assertEquals(String.valueOf(total), ((TextView) pay.findViewById(R.id.tvBillMoney)).getText().toString());
        ((EditText) pay.findViewById(R.id.etAdvPay)).setText("30");
        ((EditText) pay.findViewById(R.id.etAgioMoney)).setText("5");
        ((EditText) pay.findViewById(R.id.etFactPay)).setText("20");
        // paid by 银行卡, not 现金收款: the phone books what is owed all the same
        RadioGroup modes = pay.findViewById(R.id.rgPayMode);
        modes.check(modes.findViewWithTag(2).getId());
        pay.findViewById(R.id.header_right_tv).performClick();
        String[] bill = row("select billno, totalmoney, factpay from bill_possale_m where billtype = 0");
        assertEquals(total, Double.parseDouble(bill[1]), 0.001);
        assertEquals(20, Double.parseDouble(bill[2]), 0.001);
        waitFor(pay::isFinishing);
        // the phone's own tables, as the pickers and the menu (back in front, the shop not entered again) read them: 2 cases and 3 bottles left the van
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        assertEquals(stock - 27, Double.parseDouble(row(van)[0]), 0.001);
        assertEquals(debt + total - 55, Double.parseDouble(menu.ctmDebtTextView.getText().toString()), 0.001);
        assertEquals(adv - 30, menu.ctmAdvcharge, 0.001);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where m.billno = '" + bill[0] + "'", "2");
        // the server's account: the rest owed after 抵预收 30, 优惠 5 and 20 paid; the general advance less 30
        assertEquals(total - 55, Double.parseDouble(server("select remainmoney from customer_allbill where billno = '" + bill[0] + "'")), 0.001);
        assertEquals(Double.parseDouble(((TextView) pay.findViewById(R.id.tvAdvBalance)).getText().toString()) - 30, Double.parseDouble(
                server("select advcharge from ctm_prepayment_remainder where wareid = '0' and customerid = " + menu.ctmIDString)), 0.001);
    }

    /** With the plain picker set in the local settings, two wares ticked by search and counted one after the other. */
    @Test
    public void plainPickerTicksWaresAndCountsThemInTurn() throws Exception {
        ((CrashApplication) app()).setEditWareType(0);
        MultiOperActivity21 sale = openSale();
        sale.findViewById(R.id.btnChoseWares).performClick();
        ChoseWaresActivity2 picker = SellingSteps.started(ChoseWaresActivity2.class);
        pick(picker, "YSSP299");
        pick(picker, "YSSP298");
        picker.findViewById(R.id.header_right_tv).performClick();
        EditWare22 edit = SellingSteps.started(EditWare22.class);
        ((EditText) edit.findViewById(R.id.etFstSaleNum)).setText("1");
        edit.findViewById(R.id.header_right_tv).performClick();
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("5");
        edit.findViewById(R.id.header_right_tv).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("12", row("select cast(smlnumber as int) from tmp_possale where warecode = 'W00299'")[0]);
        assertEquals("5", row("select cast(smlnumber as int) from tmp_possale where warecode = 'W00298'")[0]);
    }

    /** In the plain picker's editor a bottle price typed as 5.9 gives a case price of 70.8 exactly (12 bottles), and its line total. */
    @Test
    public void plainPickerKeepsTheCasePriceExact() throws Exception {
        ((CrashApplication) app()).setEditWareType(0);
        MultiOperActivity21 sale = openSale();
        sale.findViewById(R.id.btnChoseWares).performClick();
        ChoseWaresActivity2 picker = SellingSteps.started(ChoseWaresActivity2.class);
        pick(picker, "YSSP299");
        java.lang.reflect.Field ticked = ChoseWaresActivity2.class.getDeclaredField("saleOrders");
        ticked.setAccessible(true);
        waitFor(() -> ((java.util.List<?>) ticked.get(picker)).size() == 1); // the ware's price has come back
        picker.findViewById(R.id.header_right_tv).performClick();
        EditWare22 edit = SellingSteps.started(EditWare22.class);
        ((EditText) edit.findViewById(R.id.etSmlSalePrice)).setText("5.9");
        ((EditText) edit.findViewById(R.id.etFstSaleNum)).setText("1");
        edit.findViewById(R.id.btnSave).performClick();
        // a text read of the column hides float noise: the stored value is compared with its rounding
        String[] line = row("select fstsale, fstsale = round(fstsale, 2), totalsale from tmp_possale where warecode = 'W00299'");
        assertEquals(70.8, Double.parseDouble(line[0]), 1e-9);
        assertEquals("1", line[1]);
        assertEquals(70.8, Double.parseDouble(line[2]), 0.001);
    }

    /**
     * A promotion whose first entry names a ware the phone lacks, then offers ware 1 or 3 (果汁1, 方便面3): its
     * per-ware editor still lists both choices under that entry's group.
     */
    @Test
    public void promotionEditorListsTheChoicesOfALaterEntry() throws Exception {
        ((CrashApplication) app()).setEditWareType(0);
        MultiOperActivity21 sale = openSale();
        com.midalor.androidversion.utils.DatabaseManager.getInstance().openDatabase()
                .execSQL("update ware_multipst set swareidwithnums = '9999:12:1:12;1,3:12:1.2:14.4'");
        sale.findViewById(R.id.btnChoseWares).performClick();
        ChoseWaresActivity2 picker = SellingSteps.started(ChoseWaresActivity2.class);
        ListView kinds = (ListView) picker.findViewById(R.id.lvKinds);
        java.lang.reflect.Field pd = ChoseWaresActivity2.class.getDeclaredField("pd");
        pd.setAccessible(true); // the opening load (kinds, then the customer's history) runs behind it
        waitFor(() -> kinds.getAdapter() != null && !((android.app.Dialog) pd.get(picker)).isShowing());
        assertEquals("促销", ((com.midalor.androidversion.entity.KindInfo) kinds.getAdapter().getItem(0)).getKindName());
        kinds.performItemClick(null, 0, 0);
        ListView promotions = (ListView) picker.findViewById(R.id.lvWares);
        waitFor(() -> promotions.getAdapter() instanceof com.midalor.androidversion.adapter.MultipstAdapter && promotions.getAdapter().getCount() == 1);
        promotions.performItemClick(null, 0, 0);
        com.midalor.androidversion.activity.MultipstEditWareActivity edit = SellingSteps.started(com.midalor.androidversion.activity.MultipstEditWareActivity.class);
        edit.findViewById(R.id.header_right_tv).performClick(); // 确定: the summary gives way to the per-ware editor
        ExpandableListView wares = (ExpandableListView) edit.findViewById(R.id.rcv_sale);
        assertEquals(3, wares.getCount()); // the group's row and its two wares
        assertEquals("果汁1", ((TextView) wares.getAdapter().getView(1, null, wares).findViewById(R.id.tvWareName)).getText().toString());
        assertEquals("方便面3", ((TextView) wares.getAdapter().getView(2, null, wares).findViewById(R.id.tvWareName)).getText().toString());
    }

    /** A customer expense paid in cash on the sale's expense page, then a bottle returned, saved as a negative bill. */
    @Test
    public void customerExpensePaidInCash() throws Exception {
        MultiOperActivity21 sale = openSale();
        SellingSteps.selectTab(sale, "付费用");
        sale.findViewById(R.id.rbCash).performClick();
        Payments_Cash1 cash = launchForResult(sale);
        ListView subjects = (ListView) cash.findViewById(R.id.id_tree);
        waitRows(subjects, 1);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        typeInDialog("30");
        cash.findViewById(R.id.header_right_tv).performClick();
        answer(sale, cash);
        waitFor(() -> "30.0".equals(((TextView) sale.findViewById(R.id.tvPaymentTotal)).getText().toString()));
        String van = "select sum(stock_num) from warebatchtime where wareid = 299", store = "select nvl(sum(stock_num),0) from warebatchtime where wareid = 299 and storehouseid = ";
        double phone = Double.parseDouble(row(van)[0]), store1 = Double.parseDouble(server(store + 1)), store21 = Double.parseDouble(server(store + 21));
        SellingSteps.selectTab(sale, "退货"); // after the expense line, which carries no return store
        sale.findViewById(R.id.btnChoseWares).performClick();
        pickAndCount("YSSP299", "1");
        double refund = Double.parseDouble(row("select totalsale from tmp_possale where billtype = 1")[0]);
        String[] bill = SellingSteps.payAndSave(sale);
        assertEquals(-30 - refund, Double.parseDouble(bill[1]), 0.001);
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");
        // the bottle goes into the return line's store (库房 1, parameter 162), not the van, on the phone and the server
        assertEquals(store1 + 1, Double.parseDouble(server(store + 1)), 0.001);
        assertEquals(store21, Double.parseDouble(server(store + 21)), 0.001);
        assertEquals(phone, Double.parseDouble(row(van)[0]), 0.001);
    }

    /**
     * Part of one open bill's debt collected on the sale's debt page, saved and uploaded; then
     * 总额结算 in a second sale pays the oldest open bill first, as the server does, not a newer
     * one numbered before it (the phone's own numbers, XS001…); a credit sale made on the phone is then paid
     * by 总额结算 of the whole debt on the phone as on the server.
     */
    @Test
    public void debtCollectedAgainstABill() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        MultiOperActivity21 sale = openSale(menu);
        SellingSteps.selectTab(sale, "收欠款");
        sale.findViewById(R.id.rbBalanceBill).performClick();
        RecoverDebtDependBill debts = SellingSteps.started(RecoverDebtDependBill.class);
        ((android.widget.CheckBox) debts.findViewById(R.id.cb_isno)).setChecked(true);
        ListView bills = (ListView) debts.findViewById(R.id.lvBalanceBills);
        waitRows(bills, 1);
        bills.performItemClick(bills.getAdapter().getView(0, null, bills), 0, 0);
        typeInDialog(R.id.debtmoney, "50");
        debts.findViewById(R.id.header_right_tv).performClick();
        String[] line = row("select warecode, totalsale from tmp_possale where billtype = 3");
        assertEquals(50, Double.parseDouble(line[1]), 0.001);
        String left = "select billmoney - paidmoney - deductmoney from customer_allbill where billno = ?";
        double debt = Double.parseDouble(row(left, line[0])[0]);
        String[] bill = SellingSteps.payAndSave(sale);
        assertEquals(50, Double.parseDouble(bill[1]), 0.001);
        assertEquals(debt - 50, Double.parseDouble(row(left, line[0])[0]), 0.001);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype = 3 and m.billno = '"
                + bill[0] + "' and d.warecode = '" + line[0] + "'", "1");
        assertEquals(debt - 50, Double.parseDouble(server("select remainmoney from customer_allbill where billno = '" + line[0] + "'")), 0.001);
        // a newer open bill numbered XS001… on the server and, as a download writes it, on the phone
        String newer = "insert into customer_allbill (billid, billno, customerid, billmoney, billdate) values (9001, 'XS0019001', " + menu.ctmIDString + ", 38.2, ";
        httpConn.getHttpString("execSql", newer + "sysdate)", ((CrashApplication) app()).getSrvUrl());
        com.midalor.androidversion.utils.DatabaseManager.getInstance().openDatabase().execSQL(newer + "datetime('now','localtime'))");
        sale = openSale(menu); // the shop's second sale today
        SellingSteps.selectTab(sale, "收欠款");
        ((EditText) sale.findViewById(R.id.etRcvMoney)).setText("10");
        sale.findViewById(R.id.btnRcvConfirm).performClick();
        bill = SellingSteps.payAndSave(sale);
        String paid = " from customer_allbill_pay p join bill_possale_m m on m.id = p.id where m.billno = '" + bill[0] + "'";
        waitServer("select count(*)" + paid, "1");
        assertEquals(server("select to_char(p.billid)" + paid),
                row("select debtbillid from rtndebtbill r join bill_possale_m m on m._id = r.rtnbillid where m.billno = ?", bill[0])[0]);
        // a credit sale made on the phone, then the customer's whole debt paid 总额结算: the phone's debt is the server's
        QuerySteps.sale(menu, "YSSP299", "2", "0", "0", "0");
        sale = openSale(menu);
        SellingSteps.selectTab(sale, "收欠款");
        ((EditText) sale.findViewById(R.id.etRcvMoney)).setText(((TextView) sale.findViewById(R.id.tvCtmDebt)).getText());
        sale.findViewById(R.id.btnRcvConfirm).performClick();
        bill = SellingSteps.payAndSave(sale);
        waitServer("select count(*) from bill_possale_m m where billno = '" + bill[0] + "' and exists (select 1 from customer_allbill_pay p where p.id = m.id)", "1");
        String owed = " from customer_allbill where usestate = '01' and lendmark = '01' and customerid = " + menu.ctmIDString;
        assertEquals(Double.parseDouble(server("select to_char(nvl(sum(remainmoney),0))" + owed)),
                Double.parseDouble(row("select ifnull(sum(billmoney - paidmoney - deductmoney),0)" + owed)[0]), 0.001);
    }

    /** A sales return of one ware picked and counted, refunded on the payment screen and uploaded. */
    @Test
    public void salesReturnRefundedAndUploaded() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        RtnSaleActivity rtn = SellingSteps.openSalesReturn(menu);
        rtn.findViewById(R.id.btnChoseWares).performClick();
        com.midalor.androidversion.activity.RepeatChoseWareActivity picker = SellingSteps.started(com.midalor.androidversion.activity.RepeatChoseWareActivity.class);
        pick(picker, "YSSP299");
        com.midalor.androidversion.activity.EditRepeatWareActivity edit = SellingSteps.started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.cb_iscancelware).getVisibility()); // a return line offers 退货冲单
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("4");
        edit.findViewById(R.id.btnSave).performClick();
        picker.findViewById(R.id.header_right_tv).performClick();
        double refund = Double.parseDouble(row("select totalsale from tmp_possale where billtype = 1")[0]);
        String[] bill = SellingSteps.payAndSave(rtn);
        assertEquals(-refund, Double.parseDouble(bill[1]), 0.001);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype = 1 and m.billno = '" + bill[0] + "'", "1");
        // the return goes into the return store (库房 1, parameter 162), not the van: the phone's van stock stays the server's van's (store 21)
        assertEquals(Double.parseDouble(server("select sum(stock_num) from warebatchtime where storehouseid = 21 and wareid = 299")),
                Double.parseDouble(row("select sum(stock_num) from warebatchtime where wareid = 299")[0]), 0.001);
    }

    /**
     * A past sale of the customer, made with a line ticked 冲预收 (type 21) and uploaded, listed from the server again from an
     * earlier start date, repeated into the new sale by a long press: its 冲预收 line comes back; the 退货 tab's history lists the
     * demo return bill (XT…) and brings its return (1) and 退货冲单 (12) lines back, which the sale saves and uploads as returns.
     */
    @Test
    public void pastSaleRepeated() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        MultiOperActivity21 sale = openSale(menu);
        sale.findViewById(R.id.btnChoseWares).performClick();
        pickAndCount("YSSP299", "2", R.id.cb_iscutadv);
        String[] past = SellingSteps.payAndSave(sale);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype = 21 and m.billno = '" + past[0] + "'", "1");
        sale = openSale(menu);
        sale.findViewById(R.id.btnChoseOrder).performClick();
        HistorySaleActivity history = SellingSteps.started(HistorySaleActivity.class);
        ExpandableListView bills = (ExpandableListView) history.findViewById(R.id.lv_allyw);
        waitFor(() -> bills.getExpandableListAdapter() != null && bills.getExpandableListAdapter().getGroupCount() > 0);
        // a start date further back: the list is fetched again while the shown one stays drawn
        android.widget.ExpandableListAdapter shown = bills.getExpandableListAdapter();
        history.findViewById(R.id.etStartDate).performClick();
        history.handle(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 60 * 86400000L)) + " 00:00");
        waitFor(() -> bills.getExpandableListAdapter() != shown && bills.getExpandableListAdapter().getGroupCount() > 0);
        // the shown adapter's bills were left alone while the new ones were read (a shared list crashed its drawing)
        org.junit.Assert.assertNotSame(shown.getGroup(0), bills.getExpandableListAdapter().getGroup(0));
        // an end date before the demo bills (the last three days): that range lists none (and says so), today's lists them again
        history.findViewById(R.id.etEndDate).performClick();
        history.handle(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 30 * 86400000L)) + " 00:00");
        waitFor(() -> bills.getExpandableListAdapter().getGroupCount() == 0);
        TextView none = (TextView) history.findViewById(R.id.tvshoworno);
        waitFor(() -> none.getVisibility() == android.view.View.VISIBLE);
        assertEquals("暂无数据", none.getText().toString()); // the empty list says so
        history.findViewById(R.id.etEndDate).performClick();
        history.handle(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00");
        waitFor(() -> bills.getExpandableListAdapter().getGroupCount() > 0);
        int last = bills.getExpandableListAdapter().getGroupCount() - 1; // by billno descending, the phone's XS001… comes after the demo XS2026…
        assertEquals(past[0], ((SaleOrderInfo) bills.getExpandableListAdapter().getGroup(last)).getBillNo());
        int lines = bills.getExpandableListAdapter().getChildrenCount(last);
        android.view.View group = bills.getExpandableListAdapter().getGroupView(last, true, null, bills);
        bills.getOnItemLongClickListener().onItemLongClick(bills, group, 0, 0);
        assertTrue(history.isFinishing());
        assertEquals(String.valueOf(lines), row("select count(*) from tmp_possale where billtype = 21")[0]);
        // the 退货 tab's history lists the back office's demo return bill (XT…); a long press brings its return and 退货冲单 lines back
        SellingSteps.selectTab(sale, "退货");
        sale.findViewById(R.id.btnChoseOrder).performClick();
        HistorySaleActivity returns = SellingSteps.started(HistorySaleActivity.class);
        ExpandableListView rtnBills = (ExpandableListView) returns.findViewById(R.id.lv_allyw);
        waitFor(() -> rtnBills.getExpandableListAdapter() != null && rtnBills.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(server("select billno from bill_possale_m where billno like 'XT%' and customerid = " + menu.ctmIDString),
                ((SaleOrderInfo) rtnBills.getExpandableListAdapter().getGroup(0)).getBillNo());
        rtnBills.getOnItemLongClickListener().onItemLongClick(rtnBills, rtnBills.getExpandableListAdapter().getGroupView(0, true, null, rtnBills), 0, 0);
        assertTrue(returns.isFinishing());
        assertEquals("1,12", row("select group_concat(billtype) from (select billtype from tmp_possale where billtype in (1, 12, 13)"
                + " and storehouseid = rtnstorehouseid order by billtype)")[0]); // into the return store
        double total = Double.parseDouble(row("select sum(case when billtype in (1, 12, 13) then -totalsale else totalsale end) from tmp_possale")[0]);
        String[] bill = SellingSteps.payAndSave(sale);
        assertEquals(total, Double.parseDouble(bill[1]), 0.001);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype in (1, 12) and m.billno = '" + bill[0] + "'", "2");
    }

    /** An exchange of one ware taken back for another given out, saved with the sale and uploaded. */
    @Test
    public void exchangeOfTwoWares() throws Exception {
        MultiOperActivity21 sale = openSale();
        SellingSteps.selectTab(sale, "换货");
        sale.findViewById(R.id.btn_dif_change).performClick();
        com.midalor.androidversion.activity.DifChangeActivity change = SellingSteps.started(com.midalor.androidversion.activity.DifChangeActivity.class);
        change.findViewById(R.id.tv_addin).performClick();
        pickAndCount("YSSP299", "2");
        change.findViewById(R.id.tv_addout).performClick();
        pickAndCount("YSSP298", "2");
        change.findViewById(R.id.header_right_tv).performClick();
        assertTrue(change.isFinishing());
        String[] bill = SellingSteps.payAndSave(sale);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where d.billtype in (551, 552) and m.billno = '"
                + bill[0] + "'", "2");
        // the ware taken back comes into the van's stock, the one given out leaves it
        String stock = "select sum(stock_num) from warebatchtime where billno = '" + bill[0] + "' and wareid = (select id from wareinfo where searchnames = ";
        assertEquals("2", server(stock + "'YSSP299')"));
        assertEquals("-2", server(stock + "'YSSP298')"));
    }

    /**
     * With the salesman left empty in the local settings (saved as buyer 0), the special-price
     * page opens, its picker enabled: the salesman's permission string is then missing.
     */
    @Test
    public void specialPricePageOpensWithNoSalesmanSet() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        ((CrashApplication) app()).setBuyerID(0);
        MultiOperActivity21 sale = openSale(menu);
        assertTrue(specialPage(sale).findViewById(R.id.btnChoseWares).isEnabled());
    }

    /**
     * Back on the special-price page with more lines than it shows, the page shows the
     * line just worked on: from the picker the last line added, from the editor the line edited.
     */
    @Test
    public void specialPricePageShowsTheLineWorkedOnWhenBack() throws Exception {
        MultiOperActivity21 sale = openSale();
        android.view.View page = specialPage(sale);
        page.findViewById(R.id.btnChoseWares).performClick();
        com.midalor.androidversion.activity.RepeatChoseWareActivity picker = SellingSteps.started(com.midalor.androidversion.activity.RepeatChoseWareActivity.class);
        for (int i = 0; i < 6; i++) {
            pick(picker, "YSSP" + (299 - i));
            com.midalor.androidversion.activity.EditRepeatWareActivity edit = SellingSteps.started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
            ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("1");
            edit.findViewById(R.id.btnSave).performClick();
        }
        picker.findViewById(R.id.header_right_tv).performClick();
        ListView lines = (ListView) page.findViewById(R.id.lvSaleWares);
        backTo(sale, lines);
        assertEquals(6, lines.getCount());
        assertEquals(5, lines.getLastVisiblePosition());

        lines.performItemClick(lines.getAdapter().getView(3, null, lines), 3, 0);
        com.midalor.androidversion.activity.EditRepeatWareActivity edit = SellingSteps.started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("2");
        edit.findViewById(R.id.btnSave).performClick();
        backTo(sale, lines);
        assertEquals(3, lines.getFirstVisiblePosition());
    }

    /** Opens the sale's special-price page and returns its view. */
    private static android.view.View specialPage(MultiOperActivity21 sale) {
        SellingSteps.selectTab(sale, "特价");
        for (android.support.v4.app.Fragment f : sale.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.midalor.androidversion.fragment.FragmentSpecialSale) {
                return f.getView();
            }
        }
        throw new AssertionError("no special-price page");
    }

    /** The bill screen comes back to the front, as when the screen it started closes: waits until the page's list is reloaded and laid out. */
    private static void backTo(MultiOperActivity21 sale, ListView lines) throws Exception {
        android.widget.ListAdapter shown = lines.getAdapter();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(sale);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(sale);
        waitFor(() -> lines.getAdapter() != shown);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** A ware picked with no quantity stages nothing: the sale says so, and no bill is saved. */
    @Test
    public void emptyQuantitySavesNothing() throws Exception {
        MultiOperActivity21 sale = openSale();
        sale.findViewById(R.id.btnChoseWares).performClick();
        pickAndCount("YSSP299", "");
        sale.findViewById(R.id.header_right_tv).performClick();
        assertEquals("还没录入商品！", SellingSteps.toast());
        assertEquals("0", row("select count(*) from bill_possale_m")[0]);
    }

    /** The sale picker's 促销 lists the day's promotions, a price offer without gift wares beside the demo one. */
    @Test
    public void promotionsListedWithOneWithoutGifts() throws Exception {
        MultiOperActivity21 sale = openSale();
        QuerySteps.exec("insert into ware_multipst (multipst_billid,multipst_billno,multipst_name,customerid,shopcode,so_startdate,so_enddate,"
                + "so_limitnum,swareidwithnums,pwareidwithnums) values (2,'CX00000002','饼干两箱特价',-9,'all',"
                + "datetime('now','localtime','-1 day'),datetime('now','localtime','+1 day'),100,'2:24:0.9:10.8','')");
        sale.findViewById(R.id.btnChoseWares).performClick();
        com.midalor.androidversion.activity.RepeatChoseWareActivity picker = SellingSteps.started(com.midalor.androidversion.activity.RepeatChoseWareActivity.class);
        ListView kinds = StockSteps.rows(picker, R.id.lvKinds);
        int promotions = 0;
        while (!"促销".equals(((java.util.Map<?, ?>) kinds.getAdapter().getItem(promotions)).get("NAME"))) {
            promotions++;
        }
        kinds.performItemClick(null, promotions, promotions);
        ListView offers = (ListView) picker.findViewById(R.id.lvWares);
        waitFor(() -> offers.getAdapter() instanceof com.midalor.androidversion.adapter.MultipstAdapter);
        assertEquals(2, offers.getAdapter().getCount());
    }

    /** Picks one ware in the picker the bill screen opened, types its bottles, ticks the editor's boxes given and confirms both screens. */
    static void pickAndCount(String search, String bottles, int... ticks) throws Exception {
        com.midalor.androidversion.activity.RepeatChoseWareActivity picker = SellingSteps.started(com.midalor.androidversion.activity.RepeatChoseWareActivity.class);
        pick(picker, search);
        com.midalor.androidversion.activity.EditRepeatWareActivity edit = SellingSteps.started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText(bottles);
        for (int tick : ticks) {
            edit.findViewById(tick).performClick();
        }
        edit.findViewById(R.id.btnSave).performClick();
        picker.findViewById(R.id.header_right_tv).performClick();
    }

    /** Logs in, enters the first demo customer's shop and opens the comprehensive sale from the menu. */
    static MultiOperActivity21 openSale() throws Exception {
        return openSale(QuerySteps.inShop());
    }

    /** Opens the comprehensive sale from the menu (a second one of the day once asked) and waits for the van's stock. */
    static MultiOperActivity21 openSale(MainMenuActivity menu) throws Exception {
        FieldSteps.tapMenu(menu, 1, "综合销售");
        if (QuerySteps.asking("今天该客户已做")) {
            QuerySteps.answer("今天该客户已做", android.app.AlertDialog.BUTTON_POSITIVE);
        }
        MultiOperActivity21 sale = SellingSteps.started(MultiOperActivity21.class);
        SellingSteps.waitStock();
        return sale;
    }

    /**
     * Searches the picker for a ware code and taps the one ware found. The picker's opening load
     * (its kinds, then the customer's history) and each search run behind its progress dialog pd:
     * the search starts once that is gone, as the user's does, and the list is read once this
     * search's own result is in, not while it still shows the last one.
     */
    static void pick(android.app.Activity picker, String code) throws Exception {
        java.lang.reflect.Field pd = picker.getClass().getDeclaredField("pd");
        pd.setAccessible(true);
        java.util.concurrent.Callable<Boolean> loaded = () -> pd.get(picker) == null || !((android.app.Dialog) pd.get(picker)).isShowing();
        waitFor(loaded);
        ((EditText) picker.findViewById(R.id.etSrhWares)).setText(code);
        picker.findViewById(R.id.tvSrhWares).performClick();
        ListView wares = (ListView) picker.findViewById(R.id.lvWares);
        waitFor(() -> loaded.call() && wares.getAdapter() != null && wares.getAdapter().getCount() == 1);
        wares.performItemClick(wares.getAdapter().getView(0, null, wares), 0, wares.getAdapter().getItemId(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
