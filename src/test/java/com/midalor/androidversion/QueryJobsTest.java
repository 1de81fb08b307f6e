package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.server;
import static com.midalor.androidversion.FieldSteps.tapMenu;
import static com.midalor.androidversion.FieldSteps.waitServer;
import static com.midalor.androidversion.SellingSteps.started;
import static com.midalor.androidversion.StockSteps.rows;
import static com.midalor.androidversion.StockSteps.waitOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local bills and their details, cancelling, the anti-audit list, the daily report, stock counts, printing. */
public class QueryJobsTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String wareName(String code) {
        return row("select name from wareinfo where code = ?", code)[0];
    }

    /** Opens 销售查询 from the menu: today's bills of the salesman. */
    private static BillQueryActivity billQuery(MainMenuActivity menu) throws Exception {
        tapMenu(menu, 3, "销售查询");
        return started(BillQueryActivity.class);
    }

    /** A saved sale listed by today's date, opened with its lines, and uploaded again after the server lost it. */
    @Test
    public void savedBillListedOpenedAndUploadedAgain() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String[] bill = QuerySteps.sale(menu, "YSSP299", "3");
        BillQueryActivity query = billQuery(menu);
        ListView bills = rows(query, R.id.lv_Bills);
        assertEquals(1, bills.getAdapter().getCount());
        assertEquals(Double.parseDouble(bill[1]), Double.parseDouble(text(query, R.id.tv_totalmoney)), 0.001);

        QuerySteps.bindablePrinterService();
        bills.performItemClick(null, 0, bills.getAdapter().getItemId(0));
        BillDetailMultiOperActivity detail = started(BillDetailMultiOperActivity.class);
        waitOn(detail, () -> screenTexts(detail).contains(wareName("W00299")));
        for (int i = detail.getActionBar().getTabCount() - 1; i >= 0; i--) {
            SellingSteps.selectTab(detail, String.valueOf(detail.getActionBar().getTabAt(i).getText()));
        }
        assertTrue(screenTexts(detail).contains(wareName("W00299")));

        String id = "(select id from bill_possale_m where billno = '" + bill[0] + "')";
        CrashApplication pv = (CrashApplication) app();
        httpConn.getHttpString("execSql", "delete from bill_possale_d where id = " + id, pv.getSrvUrl());
        httpConn.getHttpString("execSql", "delete from bill_possale_m where billno = '" + bill[0] + "'", pv.getSrvUrl());
        detail.findViewById(R.id.mo_btnUpData).performClick();
        QuerySteps.answer("确定要上传本单据吗？", AlertDialog.BUTTON_POSITIVE);
        waitServer("select count(*) from bill_possale_d where id = " + id, "1");
    }

    /**
     * A bill's details show the exchange page with one divider however often it comes back in
     * front, and, recreated (the phone turned), show the bill's total again.
     */
    @Test
    public void billDetailsRecreatedWithTheirExchangePage() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String[] bill = QuerySteps.sale(menu, "YSSP299", "3");
        BillQueryActivity query = billQuery(menu);
        ListView bills = rows(query, R.id.lv_Bills);
        QuerySteps.bindablePrinterService();
        bills.performItemClick(null, 0, bills.getAdapter().getItemId(0));
        Intent opened;
        do {
            opened = nextStarted();
        } while (!BillDetailMultiOperActivity.class.getName().equals(opened.getComponent().getClassName()));
        org.robolectric.android.controller.ActivityController<BillDetailMultiOperActivity> details =
                org.robolectric.Robolectric.buildActivity(BillDetailMultiOperActivity.class, opened).setup();
        BillDetailMultiOperActivity detail = details.get();
        SellingSteps.selectTab(detail, "换货");
        details.pause().resume();
        assertEquals(1, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.rcv_change)).getItemDecorationCount());
        details.recreate();
        String total = String.valueOf(pubUtils.round(Double.parseDouble(bill[1]), 2));
        waitOn(details.get(), () -> screenTexts(details.get()).contains(total)); // the sale page's total
    }

    /** Goods borrowed from the customer, listed under 借货查询 and opened with their lines. */
    @Test
    public void borrowedGoodsListedAndOpened() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        tapMenu(menu, 1, "借入借还");
        com.midalor.androidversion.activity.BorrowActivity borrow = started(com.midalor.androidversion.activity.BorrowActivity.class);
        SellingSteps.waitStock();
        borrow.findViewById(R.id.btnChoseWares).performClick();
        SellingJobsTest.pickAndCount("YSSP298", "4");
        borrow.findViewById(R.id.header_right_tv).performClick();
        tapMenu(menu, 3, "借货查询");
        BillQueryActivity query = started(BillQueryActivity.class);
        ListView bills = rows(query, R.id.lv_Bills);
        bills.performItemClick(null, 0, bills.getAdapter().getItemId(0));
        com.midalor.androidversion.activity.ChangeQueryActivity change = started(com.midalor.androidversion.activity.ChangeQueryActivity.class);
        waitOn(change, () -> screenTexts(change).contains(wareName("W00298")));
    }

    /**
     * A salesman without permission 894 gives the server's password and cancels an uploaded sale
     * that also took 150 of the debt on the total, 10 of the advance and left the rest owed; the van's
     * stock, the debts, the advance and the expenses on the phone are back as before the sale.
     */
    @Test
    public void billCancelledOnTheServerWithThePassword() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String books = "select (select sum(stock_num) from warebatchtime) || ',' || (select sum(billmoney - paidmoney - deductmoney)"
                + " from customer_allbill where usestate = '01') || ',' || (select sum(advcharge) from ctm_prepayment_remainder)"
                + " || ',' || (select count(*) from customer_costs)";
        String before = row(books)[0];
        tapMenu(menu, 1, "综合销售");
        MultiOperActivity21 sale = started(MultiOperActivity21.class);
        SellingSteps.waitStock();
        sale.findViewById(R.id.btnChoseWares).performClick();
        SellingJobsTest.pickAndCount("YSSP299", "5");
        SellingSteps.selectTab(sale, "收欠款");
        ((EditText) sale.findViewById(R.id.etRcvMoney)).setText("150");
        sale.findViewById(R.id.btnRcvConfirm).performClick();
        String[] bill = SellingSteps.payAndSave(sale, "10", "0", "100");
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");
        assertNotEquals(before, row(books)[0]);
        QuerySteps.exec("update posusers set str_permissions = substr(str_permissions, 1, 894) || '1' || substr(str_permissions, 896)");
        BillQueryActivity query = billQuery(menu);
        ListView bills = rows(query, R.id.lv_Bills);
        bills.getOnItemLongClickListener().onItemLongClick(bills, null, 0, bills.getAdapter().getItemId(0));
        SellingSteps.typeInDialog(R.id.etinp, "888");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the server's answer opens the choice
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 撤销
        QuerySteps.answer("确认撤销", AlertDialog.BUTTON_POSITIVE);
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "0");
        waitOn(query, () -> "02".equals(row("select billstate from bill_possale_m where billno = ?", bill[0])[0]));
        assertEquals("1", server("select count(*) from bill_antiaudit_log where billno = '" + bill[0] + "' and opermode = 2"));
        waitOn(query, () -> before.equals(row(books)[0]));
    }

    /** An uploaded sale changed (修改): its line's quantity, and one more ware; saved and uploaded again under its billno; the van's stock counts it once. */
    @Test
    public void billChangedAndUploadedAgain() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String van = "select sum(stock_num) from warebatchtime where wareid in (298, 299)";
        double stock = Double.parseDouble(row(van)[0]);
        String[] bill = QuerySteps.sale(menu, "YSSP299", "2");
        BillQueryActivity query = billQuery(menu);
        ListView bills = rows(query, R.id.lv_Bills);
        bills.getOnItemLongClickListener().onItemLongClick(bills, null, 0, bills.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 修改
        MultiOperActivity21 sale = started(MultiOperActivity21.class);
        rows(sale, R.id.lvSaleWares).performItemClick(null, 0, 0); // the bill line: 2 bottles to 3
        com.midalor.androidversion.activity.EditRepeatWareActivity edit = started(com.midalor.androidversion.activity.EditRepeatWareActivity.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("3");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(SellingSteps.toast(), edit.isFinishing()); // the van's dateless stock, not 库存不足()
        sale.findViewById(R.id.btnChoseWares).performClick();
        SellingJobsTest.pickAndCount("YSSP298", "1");
        String[] changed = SellingSteps.payAndSave(sale);
        assertEquals(bill[0], changed[0]);
        waitServer("select count(*) from bill_possale_d d join bill_possale_m m on d.id = m.id where m.billno = '" + bill[0] + "'", "2");
        assertEquals(Double.parseDouble(changed[1]), Double.parseDouble(server("select totalmoney from bill_possale_m where billno = '" + bill[0] + "'")), 0.001);
        assertEquals("-3", server("select sum(stock_num) from warebatchtime where billno = '" + bill[0] + "' and wareid = 299"));
        assertEquals(stock - 4, Double.parseDouble(row(van)[0]), 0.001); // the changed bill's goods left the van once
    }

    /** A wrong password cancels nothing. */
    @Test
    public void wrongPasswordCancelsNothing() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String[] bill = QuerySteps.sale(menu, "YSSP298", "1");
        QuerySteps.exec("update posusers set str_permissions = substr(str_permissions, 1, 894) || '1' || substr(str_permissions, 896)");
        BillQueryActivity query = billQuery(menu);
        ListView bills = rows(query, R.id.lv_Bills);
        bills.getOnItemLongClickListener().onItemLongClick(bills, null, 0, bills.getAdapter().getItemId(0));
        SellingSteps.typeInDialog(R.id.etinp, "777");
        waitFor(() -> "密码错误".equals(SellingSteps.toast()));
        assertEquals("1", server("select count(*) from bill_possale_m where billno = '" + bill[0] + "'"));
    }

    /** The anti-audit screen, opened with the settings password, lists the saved bills. */
    @Test
    public void antiAuditListShowsTheSavedSale() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String[] bill = QuerySteps.sale(menu, "YSSP299", "1");
        // the menu's 反审单据 item: the settings password (parameter 603) first
        InputSetParaPwdActivity pwd = launch(new Intent(app(), InputSetParaPwdActivity.class).putExtra("type", 6));
        ((EditText) pwd.findViewById(R.id.etParaPwd)).setText(row("select paravalue from normalparasetup where code = '603'")[0]);
        pwd.findViewById(R.id.btnPwdOk).performClick();
        CheckSalerOrderActivity check = started(CheckSalerOrderActivity.class);
        assertTrue(screenTexts(check).toString(), screenTexts(check).contains(bill[0]));
    }

    /** The daily report sums two sales of today; its bill list and ware detail show them; it is printed. */
    @Test
    public void dailyReportTotalsTwoBillsAndPrintsThem() throws Exception {
        QuerySteps.pairedPrinter();
        MainMenuActivity menu = QuerySteps.inShop();
        String[] first = QuerySteps.sale(menu, "YSSP299", "2", "5", "0", "2"); // 抵预收 5, 2 paid
        String[] second = QuerySteps.sale(menu, "YSSP298", "3");
        tapMenu(menu, 3, "销售日报");
        MoneyReport report = started(MoneyReport.class);
        double total = Double.parseDouble(first[1]) + Double.parseDouble(second[1]);
        assertEquals(String.format(java.util.Locale.US, "%.2f", total), text(report, R.id.etTotalMoney));

        report.findViewById(R.id.etTotalMoney).performClick();
        QuerySteps.answer("请选择", AlertDialog.BUTTON_NEGATIVE); // 单据明细
        BillQueryMoneyReportActivity bills = started(BillQueryMoneyReportActivity.class);
        assertEquals(2, rows(bills, R.id.id_tree).getAdapter().getCount());

        report.findViewById(R.id.etTotalMoney).performClick();
        QuerySteps.answer("请选择", AlertDialog.BUTTON_POSITIVE); // 商品明细
        MoneyReportDetail detail = started(MoneyReportDetail.class);
        assertEquals(2, rows(detail, R.id.lvMoneyReportDetail).getAdapter().getCount());
        assertEquals("合计：" + pubUtils.round(total, 2), text(detail, R.id.tvDetailTotal));

        QuerySteps.PrinterSink printer = new QuerySteps.PrinterSink(MoneyReport.class, "bluetoothSocket");
        report.findViewById(R.id.btnPrintReport).performClick();
        QuerySteps.answer("请确定是否要打印销售日报", AlertDialog.BUTTON_POSITIVE);
        String sum = "金额合计：" + text(report, R.id.etTotalMoney);
        waitOn(report, () -> new String(printer.bytes(), "GBK").contains(sum));
        printer.finish();
        assertTrue(new String(printer.bytes(), "GBK").contains(text(report, R.id.etDate) + " 销售日报"));
        // the first bill's row: 优惠 0, 2 paid, owing what 抵预收 5 leaves; the 抵预收 line is printed
        String printed = new String(printer.bytes(), "GBK"), arrears = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(first[1]) - 7);
        assertTrue(printed.contains("销售抵预收(-):5.0\n"));
        assertTrue(printed.matches("(?s).*0\\.00 +2\\.00 +" + arrears.replace(".", "\\.") + " .*"));
    }

    /** With the ware detail printed (parameter 620), a bill's detail ends with its own return to the advance. */
    @Test
    public void dailyReportDetailShowsEachBillsReturnToAdvance() throws Exception {
        QuerySteps.pairedPrinter();
        MainMenuActivity menu = QuerySteps.inShop();
        QuerySteps.exec("insert into normalparasetup(code,paravalue) values('620','0')");
        QuerySteps.sale(menu, 6, "YSSP299", "2"); // its bottle taken back goes to the advance
        QuerySteps.sale(menu, "YSSP298", "3");
        double back = Double.parseDouble(row("select money from bill_possale_pay1 where payrcv_id = 101")[0]);
        tapMenu(menu, 3, "销售日报");
        MoneyReport report = started(MoneyReport.class);
        QuerySteps.PrinterSink printer = new QuerySteps.PrinterSink(MoneyReport.class, "bluetoothSocket");
        report.findViewById(R.id.btnPrintReport).performClick();
        QuerySteps.answer("请确定是否要打印销售日报", AlertDialog.BUTTON_POSITIVE);
        waitOn(report, () -> new String(printer.bytes(), "GBK").contains("打印人："));
        printer.finish();
        String printed = new String(printer.bytes(), "GBK");
        assertEquals(printed, 1, printed.split("退货到预收:", -1).length - 1);
        assertTrue(printed.contains("退货到预收:" + String.format(java.util.Locale.US, "%.2f", back) + "\n"));
    }

    /** A ware counted on the customer's shelf, saved and uploaded as the customer's stock. */
    @Test
    public void customerStockCountUploaded() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String before = server("select count(*) from ctm_warestock where customerid = " + menu.ctmIDString);
        tapMenu(menu, 4, "客户库存");
        CtmWareInfoActivity stock = started(CtmWareInfoActivity.class);
        stock.findViewById(R.id.tv_nowares).performClick();
        ChoseWaresForCtmActivity picker = started(ChoseWaresForCtmActivity.class);
        SellingJobsTest.pick(picker, "YSSP299");
        EditWare3 edit = started(EditWare3.class);
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("5");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        picker.findViewById(R.id.header_right_tv).performClick();
        waitOn(picker, picker::isFinishing);
        assertEquals("上传成功！", SellingSteps.toast());
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(server("select count(*) from ctm_warestock where customerid = " + menu.ctmIDString)));
    }

    /** A ware counted at a price typed over the one offered keeps the typed price, and its case price is 12 of them. */
    @Test
    public void customerStockCountKeepsTheTypedPrice() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        tapMenu(menu, 4, "客户库存");
        CtmWareInfoActivity stock = started(CtmWareInfoActivity.class);
        stock.findViewById(R.id.tv_nowares).performClick();
        ChoseWaresForCtmActivity picker = started(ChoseWaresForCtmActivity.class);
        SellingJobsTest.pick(picker, "YSSP299");
        EditWare3 edit = started(EditWare3.class);
        EditText price = edit.findViewById(R.id.etSmlSalePrice);
        double typed = pubUtils.round(Double.parseDouble(row("select lowest_smlbatchprice from wareinfo where code = 'W00299'")[0]) * 1.5 + 0.01, 2);
        assertNotEquals(typed, Double.parseDouble(price.getText().toString()), 0.001);
        price.setText(String.valueOf(typed));
        ((EditText) edit.findViewById(R.id.etSmlSaleNum)).setText("5");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        // the stored case price is the rounded one itself (a text read of the column hides float noise)
        String[] saved = row("select smlsale, fstsale, fstsale = round(fstsale, 2) from tmp_ctm_warestock where customerid = ?", menu.ctmIDString);
        assertEquals(typed, Double.parseDouble(saved[0]), 1e-9);
        assertEquals(pubUtils.round(typed * 12, 2), Double.parseDouble(saved[1]), 1e-9);
        assertEquals("1", saved[2]);
    }

    /**
     * A saved bill printed again from its details on the paired printer: the header, the ware's
     * line and the total in GBK, two copies, each ended by the paper cut, as the settings say.
     */
    @Test
    public void billPrintedOnTheBluetoothPrinter() throws Exception {
        QuerySteps.pairedPrinter();
        MainMenuActivity menu = QuerySteps.inShop();
        CrashApplication pv = (CrashApplication) app(); // the print settings as the settings screen saves them
        pv.setHeader1("演示商贸");
        pv.setBillCopiesInteger(2);
        pv.setIsRunPaper(true);
        String[] bill = QuerySteps.sale(menu, "YSSP299", "3");
        QuerySteps.PrinterSink printer = new QuerySteps.PrinterSink(BluetoothService.class, "bluetoothSocket");
        QuerySteps.bindablePrinterService();
        BillDetailMultiOperActivity detail = firstBillDetail(menu);
        printAgain(detail);
        String total = "合计金额:" + String.format(java.util.Locale.US, "%.2f", Double.parseDouble(bill[1]));
        waitOn(detail, () -> new String(printer.bytes(), "GBK").split(java.util.regex.Pattern.quote(total), -1).length == 3);
        printer.finish();
        String printed = new String(printer.bytes(), "GBK");
        assertTrue(printed, printed.contains("演示商贸"));
        assertTrue(printed, printed.contains(wareName("W00299")));
        String cut = new String(new byte[]{0x1d, 0x56, 0x42, 0x00}, "GBK");
        assertEquals(3, printed.split(java.util.regex.Pattern.quote(cut), -1).length);
    }

    /** Opens the details of the first bill that 单据查询 lists. */
    private static BillDetailMultiOperActivity firstBillDetail(MainMenuActivity menu) throws Exception {
        BillQueryActivity query = billQuery(menu);
        ListView bills = rows(query, R.id.lv_Bills);
        bills.performItemClick(null, 0, bills.getAdapter().getItemId(0));
        return started(BillDetailMultiOperActivity.class);
    }

    /** Taps 打印 on the bill's details and answers yes to printing the receipt again. */
    private static void printAgain(BillDetailMultiOperActivity detail) throws Exception {
        detail.findViewById(R.id.mo_btnPrint).performClick();
        QuerySteps.answer("是否重新打印小票?", AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * After the printer lost its link (switched off and on again): the print that fails says so,
     * and the next print connects again and prints the bill.
     */
    @Test
    public void billPrintedAgainAfterThePrinterLinkWasLost() throws Exception {
        QuerySteps.pairedPrinter();
        MainMenuActivity menu = QuerySteps.inShop();
        String[] bill = QuerySteps.sale(menu, "YSSP299", "3");
        QuerySteps.PrinterSink printer = new QuerySteps.PrinterSink(BluetoothService.class, "bluetoothSocket");
        QuerySteps.bindablePrinterService();
        BillDetailMultiOperActivity detail = firstBillDetail(menu);
        String total = "合计金额:" + String.format(java.util.Locale.US, "%.2f", Double.parseDouble(bill[1]));
        printAgain(detail);
        waitOn(detail, () -> new String(printer.bytes(), "GBK").contains(total));
        printer.finish();

        java.lang.reflect.Field socket = BluetoothService.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        shadowOf((android.bluetooth.BluetoothSocket) socket.get(null)).getOutputStreamSink().close(); // the link is gone
        printAgain(detail);
        waitOn(detail, () -> "发送失败！".equals(SellingSteps.toast()));

        org.robolectric.shadows.ShadowBluetoothDevice.reset(); // switched on again: a new connection gets a new socket
        QuerySteps.PrinterSink again = new QuerySteps.PrinterSink(BluetoothService.class, "bluetoothSocket");
        printAgain(detail);
        waitOn(detail, () -> new String(again.bytes(), "GBK").contains(total));
        again.finish();
    }
}
