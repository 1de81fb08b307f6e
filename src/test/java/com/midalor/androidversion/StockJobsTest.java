package com.midalor.androidversion;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.CustomerDebtActivity;
import com.midalor.androidversion.activity.CustomerDebtBillDetileActivity;
import com.midalor.androidversion.activity.CustomerDebtDetilActivity;
import com.midalor.androidversion.activity.CustomerWastBookActivity;
import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.EnSureActivity;
import com.midalor.androidversion.activity.FromRepeatMoveInActivity;
import com.midalor.androidversion.activity.RepeatMoveFromStockActivity;
import com.midalor.androidversion.activity.RepeatMoveFromStockActivity2;
import com.midalor.androidversion.activity.QureyProfitActivity;
import com.midalor.androidversion.adapter.FromRepeatMoveInAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.server;
import static com.midalor.androidversion.FieldSteps.tapMenu;
import static com.midalor.androidversion.StockSteps.rows;
import static com.midalor.androidversion.StockSteps.waitOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock moves, queries, reports and bill printing. */
public class StockJobsTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The van's stock of a demo ware from the server (the list that opens already counts a sale still waiting to be uploaded,
     * which the screen uploads first), then its prices from the local copy.
     */
    @Test
    public void stockAndPriceOfADemoWare() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        SyncJobsTest.offline();
        double before = Double.parseDouble(server("select sum(stock_num) from warebatchtime where wareid = 299 and storehouseid = "
                + ((CrashApplication) app()).getLocalStoreID()));
        SyncJobsTest.queueSale(menu, "", false); // a bottle of YSSP299
        assertEquals("1", row("select count(*) from tmp_possale_m")[0]); // the sale waits to be uploaded
        AccountSteps.networkValidated();
        tapMenu(menu, 3, "库存查询");
        final wareStock2Activity stock = launch(nextStarted());
        ListView opening = (ListView) stock.findViewById(R.id.lvWareStocks);
        waitOn(stock, () -> opening.getAdapter() != null); // the first list shown, before any search
        View line = opening.getAdapter().getView(298, null, opening); // by code, W00299 of the van's wares 1 to 300
        assertEquals("洗衣粉299", ((TextView) line.findViewById(R.id.tvWareName)).getText().toString());
        assertEquals(before - 1, Double.parseDouble(((TextView) line.findViewById(R.id.tvSmlStock)).getText().toString()), 0.001);
        ((EditText) stock.findViewById(R.id.etSrhWares)).setText("W00001");
        stock.findViewById(R.id.tvSrhWares).performClick();
        waitOn(stock, () -> screenTexts(stock).contains("果汁1"));
        String num = server("select sum(stock_num) from warebatchtime where wareid = 1 and storehouseid = "
                + ((CrashApplication) app()).getLocalStoreID());
        assertTrue(screenTexts(stock).toString(), screenTexts(stock).contains(num));

        tapMenu(menu, 3, "价格查询");
        QueryPriceActivity price = launch(nextStarted());
        ((EditText) price.findViewById(R.id.etSrhWares)).setText("W00001");
        price.findViewById(R.id.tvSrhWares).performClick();
        String[] ware = row("select name, smlbatchprice, fstbatchprice from wareinfo where code = 'W00001'");
        waitOn(price, () -> ware[0].equals(text(price, R.id.tvWareName)));
        assertEquals(ware[1], text(price, R.id.tvWareSmlsale));
        assertEquals(ware[2], text(price, R.id.tvWareFstSale));
    }

    /**
     * A ware found by its scanned barcode in the van's stock; then, on a device whose settings name no van store (all stores), by its
     * code, with its stock over all stores.
     */
    @Test
    public void stockOfAWareFoundByScanAndInAllStores() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 3, "库存查询");
        wareStock2Activity stock = launch(nextStarted());
        ListView list = rows(stock, R.id.lvWareStocks);
        stock.findViewById(R.id.tvScanCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(stock).getNextStartedActivityForResult();
        Bundle code = new Bundle(); // the scanner's answer
        code.putString("result", server("select ibarcode from wareinfo where id = 1"));
        shadowOf(stock).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtras(code));
        waitOn(stock, () -> list.getAdapter().getCount() == 1 && screenTexts(stock).contains("果汁1"));

        ((CrashApplication) app()).setLocalStoreID(0);
        tapMenu(menu, 3, "库存查询");
        wareStock2Activity all = launch(nextStarted());
        ListView allList = rows(all, R.id.lvWareStocks);
        ((EditText) all.findViewById(R.id.etSrhWares)).setText("W00001");
        all.findViewById(R.id.tvSrhWares).performClick();
        waitOn(all, () -> allList.getAdapter().getCount() == 1 && screenTexts(all).contains("果汁1"));
        assertTrue(screenTexts(all).contains(server("select sum(stock_num) from warebatchtime where wareid = 1")));
    }

    /** The stock list printed on the paired printer; the screen does not wait while the printer takes its time to connect. */
    @Test
    public void stockListPrintedWhileThePrinterConnects() throws Exception {
        QuerySteps.pairedPrinter();
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 3, "库存查询");
        wareStock2Activity stock = launch(nextStarted());
        rows(stock, R.id.lvWareStocks);
        ((EditText) stock.findViewById(R.id.etSrhWares)).setText("W00001");
        stock.findViewById(R.id.tvSrhWares).performClick();
        waitOn(stock, () -> ((ListView) stock.findViewById(R.id.lvWareStocks)).getAdapter().getCount() == 1);

        QuerySteps.PrinterSink printer = new QuerySteps.PrinterSink(wareStock2Activity.class, "bluetoothSocket");
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothSocket socket = adapter.getRemoteDevice(QuerySteps.PRINTER).createRfcommSocketToServiceRecord(declare.uuid);
        shadowOf(socket).blockConnect(); // the printer answers two seconds later
        AtomicBoolean answered = new AtomicBoolean();
        new Thread(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            answered.set(true);
            shadowOf(socket).unblockConnect();
        }).start();
        stock.findViewById(R.id.btnPrintWareStock).performClick();
        QuerySteps.answer("确定要打印库存表吗", AlertDialog.BUTTON_POSITIVE);
        assertFalse("the screen waited for the printer", answered.get());
        waitOn(stock, () -> new String(printer.bytes(), "GBK").contains("果汁1"));
        printer.finish();
        assertTrue(new String(printer.bytes(), "GBK").contains("W00001相关 库存表"));
    }

    /**
     * The last month's sales of all the salesman's customers (no shop), then of the current customer
     * after a sale with an expense line and a 退货冲单 return, ware by ware (goods lines only, quantities in units), and one ware's bills.
     */
    @Test
    public void customerSalesHistoryAndAWaresBills() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 2, "历史销售");   // without a shop: all of the salesman's customers
        CtmHisSaleActivity all = launch(nextStarted());
        rows(all, R.id.lv_Bills);
        assertEquals(Double.parseDouble(server("select sum(decode(d.billtype,1,-1,12,-1,13,-1,1) * d.totalsale) from bill_possale_m m, bill_possale_d d"
                + " where d.id = m.id and m.usestate <> '02' and m.buyer = " + ((CrashApplication) app()).getBuyerID()
                + " and m.idate >= trunc(sysdate) - 30 and d.billtype not in (3, 4, 9, 46)")), // goods, not money lines
                Double.parseDouble(text(all, R.id.tvTotalMoney)), 0.001);
        FieldSteps.enterShop(menu);
        QuerySteps.sale(menu, 6, "YSSP299", "2");
        tapMenu(menu, 2, "历史销售");
        CtmHisSaleActivity history = launch(nextStarted());
        ListView wares = rows(history, R.id.lv_Bills);
        String goods = " from bill_possale_m m, bill_possale_d d where d.id = m.id and m.customerid = " + menu.ctmIDString
                + " and m.idate >= trunc(sysdate) - 30 and d.billtype not in (3, 4, 9, 46)";
        assertEquals(Double.parseDouble(server("select sum(decode(d.billtype,1,-1,12,-1,13,-1,1) * d.totalsale)" + goods)), // net of returns
                Double.parseDouble(text(history, R.id.tvTotalMoney)), 0.001);
        // the sale's ware (the last by code) lists its bottle taken back 退货冲单 as a return
        assertEquals("1瓶", ((TextView) wares.getAdapter().getView(wares.getCount() - 1, null, wares).findViewById(R.id.tvSalertnNum)).getText().toString());
        // the first ware (the demo ware 1: 12 a case, 6 a pack) sold, in units as the bill lines have it
        String ones = server("select sum(d.smlnumber)" + goods + " and d.billtype <> 1 and d.wareid = 1");
        assertEquals(pubUtils.getDesNum(Double.parseDouble(ones), 12, 6, "箱", "提", "瓶", 0),
                ((TextView) wares.getAdapter().getView(0, null, wares).findViewById(R.id.tvSaleNum)).getText().toString());
        wares.performItemClick(null, 0, 0);
        CtmHisSaleWareDetailActivity detail = launch(nextStarted());
        rows(detail, R.id.id_tree);
    }

    /**
     * The salesman's customers in debt, one customer's open bills and a bill's lines (also those of a sale left owing, with an
     * expense line and a 退货冲单 return), and the wastebook.
     */
    @Test
    public void customerDebtsBillsAndWastebook() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        String[] sale = QuerySteps.sale(menu, 6, "YSSP299", "2", "0", "0", "0"); // nothing paid: the bill stays open
        tapMenu(menu, 4, "客户欠款");
        CustomerDebtActivity debts = launch(nextStarted());
        ListView ctms = rows(debts, R.id.lv_ctm_debt);
        String total = server("select sum(remainmoney) from customer_allbill where usestate <> '06' and buyer = "
                + ((CrashApplication) app()).getBuyerID());
        assertEquals(Double.parseDouble(total), Double.parseDouble(text(debts, R.id.tv_totalmoney)), 0.001);
        ctms.performItemClick(null, 0, 0); // the shop's customer comes first by name
        CustomerDebtDetilActivity bills = launch(nextStarted());
        ListView open = rows(bills, R.id.lv_ctm_debt_detile);
        open.performItemClick(null, open.getCount() - 1, 0); // the demo's open bill (the sale's billno, XS001..., sorts first)
        CustomerDebtBillDetileActivity lines = launch(nextStarted());
        assertEquals(server("select nvl(memo, ' ') from customer_allbill where billno = '" // a sale's open rest may have no memo
                + lines.getIntent().getStringExtra("billno") + "'").trim(), text(lines, R.id.tvMemo).trim());
        open.performItemClick(null, 0, 0);
        CustomerDebtBillDetileActivity own = launch(nextStarted());
        assertEquals(sale[0], own.getIntent().getStringExtra("billno"));
        ListView drawn = rows(own, R.id.lv_bill_detile);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < drawn.getCount(); i++) { // every row draws, the expense line too (it has no quantity)
            View line = drawn.getAdapter().getView(i, null, drawn);
            shown.add(((TextView) line.findViewById(R.id.tvWareName)).getText() + " " + ((TextView) line.findViewById(R.id.tvWareTotalMoney)).getText());
        }
        String of = " from bill_possale_m m, bill_possale_d d where d.id = m.id and m.billno = '" + sale[0] + "' and d.billtype = ";
        String expense = server("select d.warename" + of + "4"), ware = server("select d.warename" + of + "12");
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(expense + " "))); // its own name, not the ware of its subject's id
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(ware + " -"))); // the bottle taken back is a return
        ctms.getOnItemLongClickListener().onItemLongClick(ctms, null, 0, 0);
        CustomerWastBookActivity book = launch(nextStarted());
        ListView month = (ListView) book.findViewById(R.id.lv_Bills);
        waitOn(book, () -> month.getAdapter() != null); // the last month's answer is in before the range changes
        book.findViewById(R.id.etStartDate).performClick();
        book.handle(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 90 * 86400000L)) + " 00:00");
        rows(book, R.id.lv_Bills);
    }

    /**
     * The salesman's profit: today's two sales of the shop, one with an expense line and a 退货冲单 return, one with 优惠 1.37, show the
     * discount once; over a date range the picker sets, the discounts come off the profit of the goods lines only.
     */
    @Test
    public void salesmanProfitForADateRange() throws Exception {
        MainMenuActivity menu = QuerySteps.inShop();
        QuerySteps.sale(menu, 6, "YSSP299", "2");
        QuerySteps.sale(menu, "YSSP298", "3", "0", "1.37", "0");
        tapMenu(menu, 4, "业务员销售");
        QureyProfitActivity profit = launch(nextStarted());
        int buyer = ((CrashApplication) app()).getBuyerID();
        String agio = server("select sum(agio_money) from bill_possale_m where idate >= trunc(sysdate) and buyer = " + buyer + " and customerid = " + menu.ctmIDString);
        ListView today = rows(profit, R.id.lv_Bills); // the shop's row comes first of today's
        assertEquals(agio, ((TextView) today.getAdapter().getView(0, null, today).findViewById(R.id.tvAgioMoney)).getText().toString());
        profit.findViewById(R.id.etStartDate).performClick();
        String from = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 5 * 86400000L));
        android.widget.ListAdapter shown = today.getAdapter();
        profit.handle(from + " 00:00");
        waitOn(profit, () -> today.getAdapter() != shown); // the range's own answer, not today's rows still drawn
        rows(profit, R.id.lv_Bills);
        String sum = server("select sum(decode(d.billtype,1,-1,12,-1,13,-1,1) * (d.totalsale - d.smlnumber * w.smlbatchprice)) - (select sum(agio_money) from bill_possale_m where idate >= trunc(sysdate) - 5"
                + " and billtype = 0 and buyer = " + buyer + ") from bill_possale_m m, bill_possale_d d, wareinfo w"
                + " where d.id = m.id and w.id = d.wareid and m.idate >= trunc(sysdate) - 5 and m.billtype = 0 and m.buyer = " + buyer
                + " and d.billtype not in (3, 4, 9, 46)"); // goods, not money lines
        assertEquals("利润合计:" + pubUtils.removeTailZero(pubUtils.round(Double.parseDouble(sum), 2)), text(profit, R.id.tv_totalmoney));
    }

    /** A request of two wares from the main store, saved, uploaded as MOVES and its state read back; one on the type-3 screen; two orders imported. */
    @Test
    public void vanStockRequestOfTwoWaresSavedUploadedAndStateReadBack() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 1, "车辆要货");
        RepeatMoveFromStockActivity move = openMove("总仓", true);
        save(editWare(move, "YSSP299"), R.id.etFstSaleNum, "2");
        save(editWare(move, "YSSP298"), R.id.etSmlSaleNum, "5");
        uploadAndReadBack(move, "要货完成", "bill_waremove");

        // edit type 3: the request screen that uploads MOVES; a tall screen lays out the found ware's row
        ((CrashApplication) app()).setEditWareType(3);
        org.robolectric.RuntimeEnvironment.setQualifiers("+h2000dp");
        ShadowToast.reset(); // openMove waits for this screen's own download message
        tapMenu(menu, 1, "车辆要货");
        MoveFromStockActivity1 move3 = openMove("总仓", true);
        ((EditText) move3.findViewById(R.id.etSrhWares)).setText("YSSP299");
        move3.findViewById(R.id.tvSrhWares).performClick();
        ListView found = (ListView) move3.findViewById(R.id.lvWares);
        waitOn(move3, () -> found.getChildCount() == 1); // the row is drawn before it is tapped
        found.performItemClick(found.getChildAt(0), 0, found.getAdapter().getItemId(0));
        // the row's buttons are bound by a posted message, after the ware's stock is read on a pool thread
        waitOn(move3, () -> found.getChildCount() == 1 && found.getChildAt(0).findViewById(R.id.tvMore).hasOnClickListeners());
        found.getChildAt(0).findViewById(R.id.tvMore).performClick();
        EditWare2 edit3 = SellingSteps.started(EditWare2.class);
        save(edit3, R.id.etFstSaleNum, "2");
        shadowOf(move3).callOnActivityResult(999, shadowOf(edit3).getResultCode(), shadowOf(edit3).getResultIntent());
        uploadAndReadBack(move3, "要货成功", "bill_waremove");

        // two delivery orders imported (按配送订单出库): the lines of both arrive
        ((CrashApplication) app()).setEditWareType(2);
        ShadowToast.reset();
        tapMenu(menu, 1, "车辆要货");
        move = openMove("总仓", true);
        FromRepeatMoveInActivity pick = twoDeliveryOrdersTicked(move);
        String[] two = FromRepeatMoveInAdapter.getBillnolist().toArray(new String[0]);
        pick.findViewById(R.id.header_right_tv).performClick();
        EnSureActivity ensure = SellingSteps.started(EnSureActivity.class);
        ExpandableListView listed = (ExpandableListView) ensure.findViewById(R.id.lw_fromrepeat_ensure);
        waitOn(ensure, () -> listed.getExpandableListAdapter() != null); // the orders are listed before 确定
        ensure.findViewById(R.id.header_right_tv).performClick();
        double lines = Double.parseDouble(row("select sum(d.smlnumber) from down_saleorder_d d join down_saleorder_m m on d.id = m._id where m.billno in (?, ?)", two)[0]);
        waitOn(move, () -> lines == Double.parseDouble(row("select ifnull(sum(smlnumber), 0) from tmp_waremove")[0]));
        // the request screen that the save opens counts them in cases (12 bottles each)
        ShadowToast.reset();
        RepeatMoveFromStockActivity imported = SellingSteps.started(RepeatMoveFromStockActivity.class);
        waitOn(imported, () -> ShadowToast.showedToast("下载主库房商品数据成功"));
        assertEquals((long) lines / 12 + ((CrashApplication) app()).getFstWareUnit(), text(imported, R.id.tvTotalNum));
    }

    /** Of two delivery orders imported, the second one is taken off the confirm list by a long press on its row; the first stays. */
    @Test
    public void secondImportedOrderRemovedFromTheConfirmList() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        ((CrashApplication) app()).setEditWareType(2);
        tapMenu(menu, 1, "车辆要货");
        RepeatMoveFromStockActivity move = openMove("总仓", true);
        FromRepeatMoveInActivity pick = twoDeliveryOrdersTicked(move);
        pick.findViewById(R.id.header_right_tv).performClick();
        EnSureActivity ensure = SellingSteps.started(EnSureActivity.class);
        ExpandableListView listed = (ExpandableListView) ensure.findViewById(R.id.lw_fromrepeat_ensure);
        waitOn(ensure, () -> listed.getExpandableListAdapter() != null && listed.getExpandableListAdapter().getGroupCount() == 2);
        String first = ((com.midalor.androidversion.entity.SaleOrderInfo) listed.getExpandableListAdapter().getGroup(0)).getBillNo();
        // the second order's row comes after the first order's detail rows
        int row = listed.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        listed.getOnItemLongClickListener().onItemLongClick(listed, null, row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitOn(ensure, () -> listed.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(first, ((com.midalor.androidversion.entity.SaleOrderInfo) listed.getExpandableListAdapter().getGroup(0)).getBillNo());
    }

    /** Two delivery orders ticked, then the order list searched again (查询): the bills that 保存 carries are the ones shown ticked. */
    @Test
    public void tickedDeliveryOrdersStayTickedWhenTheListIsSearchedAgain() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        ((CrashApplication) app()).setEditWareType(2);
        tapMenu(menu, 1, "车辆要货");
        FromRepeatMoveInActivity pick = twoDeliveryOrdersTicked(openMove("总仓", true));
        ExpandableListView orders = (ExpandableListView) pick.findViewById(R.id.lw_fromrepeat);
        android.widget.ExpandableListAdapter before = orders.getExpandableListAdapter();
        pick.findViewById(R.id.tvSrhWares_from_activity).performClick();
        waitOn(pick, () -> orders.getExpandableListAdapter() != before && orders.getExpandableListAdapter().getGroupCount() >= 2);
        android.widget.ExpandableListAdapter listed = orders.getExpandableListAdapter();
        assertEquals(2, FromRepeatMoveInAdapter.getBillnolist().size());
        for (int g = 0; g < listed.getGroupCount(); g++) {
            String billno = ((com.midalor.androidversion.entity.SaleOrderInfo) listed.getGroup(g)).getBillNo();
            assertEquals(billno, FromRepeatMoveInAdapter.getBillnolist().contains(billno),
                    ((android.widget.CheckBox) listed.getGroupView(g, false, null, orders).findViewById(R.id.checkbox_fff)).isChecked());
        }
    }

    /** A return of the day's sales returns (imported from their totals) to the main store, uploaded as MOVES. */
    @Test
    public void vanStockReturnOfTheDaysSalesReturns() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        // the day's sales return of 4 bottles
        RtnSaleActivity rtn = SellingSteps.openSalesReturn(menu);
        rtn.findViewById(R.id.btnChoseWares).performClick();
        android.app.Activity picker = SellingSteps.started(com.midalor.androidversion.activity.RepeatChoseWareActivity.class);
        SellingJobsTest.pick(picker, "YSSP299");
        save(SellingSteps.started(EditRepeatWareActivity.class), R.id.etSmlSaleNum, "4");
        picker.findViewById(R.id.header_right_tv).performClick();
        SellingSteps.payAndSave(rtn);

        tapMenu(menu, 1, "车辆退货");
        RepeatMoveFromStockActivity move = openMove("总仓", false);
        move.findViewById(R.id.tvImport).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 加载销售退货
        totalOfSalertnActivity totals = SellingSteps.launchForResult(move);
        waitOn(totals, () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()); // 正在汇总数据
        totals.findViewById(R.id.header_right_tv).performClick();
        waitOn(totals, totals::isFinishing);
        SellingSteps.answer(move, totals);
        assertEquals("4", row("select cast(sum(smlnumber) as int) from tmp_waremove where warecode = 'W00299'")[0]);
        uploadAndReadBack(move, "退货完成", "bill_waremove");
    }

    /** A different-price request from the main store, once refused over the store's stock, then uploaded as DP_MOVES. */
    @Test
    public void differentPriceRequestRefusedOverStockThenUploaded() throws Exception {
        RepeatMoveFromStockActivity2 move = differentPriceRequestFromTheMainStore();
        EditRepeatWareActivity edit = editWare(move, "YSSP299");
        save(edit, R.id.etFstSaleNum, "100"); // the main store holds 1000 bottles, 83 boxes and 4
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("库存不足(83箱"));
        assertTrue(!edit.isFinishing() && "0".equals(row("select count(*) from tmp_waremove")[0]));
        save(edit, R.id.etFstSaleNum, "2");
        uploadAndReadBack(move, "要货完成", "bill_diff_waremove");
    }

    /** A different-price request for a ware whose local copy has no barcode, spec, units or production date: its edit screen opens. */
    @Test
    public void differentPriceRequestOfAWareWithoutSpecOrProductionDate() throws Exception {
        RepeatMoveFromStockActivity2 move = differentPriceRequestFromTheMainStore();
        com.midalor.androidversion.utils.DatabaseManager.getInstance().openDatabase().execSQL(
                "update wareinfo set ibarcode = null, basicspec = null, fstunit = null, sndunit = null, productdate = null where code = 'W00299'");
        com.midalor.androidversion.utils.DatabaseManager.getInstance().closeDatabase();
        EditRepeatWareActivity edit = editWare(move, "YSSP299");
        assertEquals("W00299", edit.getIntent().getStringExtra("warecode"));
        assertEquals("", edit.getIntent().getStringExtra("warespec"));
        save(edit, R.id.etSmlSaleNum, "2");
        assertEquals("1", row("select count(*) from tmp_waremove where warecode = 'W00299'")[0]);
    }

    /**
     * Back on the different-price request screen after a scanned ware was saved, the main list shows the chosen wares: a tap opens
     * the ware of the row tapped, and the rows are still drawn once the chosen-wares drawer has opened.
     */
    @Test
    public void chosenWaresShownAfterAScanOpenTheRowTappedAndOutlastTheDrawer() throws Exception {
        RepeatMoveFromStockActivity2 move = differentPriceRequestFromTheMainStore();
        save(editWare(move, "YSSP299"), R.id.etFstSaleNum, "2");
        move.findViewById(R.id.tvScanCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(move).getNextStartedActivityForResult();
        Bundle code = new Bundle(); // the scanner's answer: the barcode of 果汁1, the only ware it names
        code.putString("result", row("select ibarcode from wareinfo where id = 1")[0]);
        shadowOf(move).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtras(code));
        save(SellingSteps.started(EditRepeatWareActivity.class), R.id.etFstSaleNum, "1");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(move);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(move);

        ListView wares = (ListView) move.findViewById(R.id.lvWares);
        assertEquals(2, wares.getAdapter().getCount()); // 洗衣粉299, then 果汁1
        wares.performItemClick(wares.getAdapter().getView(0, null, wares), 0, wares.getAdapter().getItemId(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("299", SellingSteps.started(EditRepeatWareActivity.class).getIntent().getStringExtra("wareid"));

        move.findViewById(R.id.tvChosedWare).performClick(); // the drawer lists the chosen wares
        ((android.support.v4.widget.DrawerLayout) move.findViewById(R.id.dlMenu)).openDrawer(android.view.Gravity.RIGHT, false); // its slide, at once
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitOn(move, () -> ((ListView) move.findViewById(R.id.lvhas)).getAdapter() != null);
        assertEquals("果汁1", ((TextView) wares.getAdapter().getView(1, null, wares).findViewById(R.id.tvWareName)).getText().toString());
    }

    /** On a device without Bluetooth (onCreate only warns): the request screen opens and takes a ware all the same. */
    @Test
    public void vanStockRequestOnADeviceWithoutBluetooth() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tapMenu(menu, 1, "车辆要货");
        RepeatMoveFromStockActivity move = openMove("总仓", true);
        save(editWare(move, "YSSP299"), R.id.etFstSaleNum, "2");
        assertEquals("1", row("select count(*) from tmp_waremove where warecode = 'W00299'")[0]);
    }

    /** On a device without Bluetooth (onCreate only warns): the different-price request screen opens and takes a ware all the same. */
    @Test
    public void differentPriceRequestOnADeviceWithoutBluetooth() throws Exception {
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        RepeatMoveFromStockActivity2 move = differentPriceRequestFromTheMainStore();
        save(editWare(move, "YSSP299"), R.id.etFstSaleNum, "2");
        assertEquals("1", row("select count(*) from tmp_waremove where warecode = 'W00299'")[0]);
    }

    /**
     * On a device without Bluetooth (onCreate only warns): the different-price return screen, which no menu item reaches, opens and
     * shows its title.
     */
    @Test
    public void differentPriceReturnOnADeviceWithoutBluetooth() throws Exception {
        AccountSteps.loginToMainMenu();
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        CrashApplication values = (CrashApplication) app();
        Intent intent = new Intent(app(), com.midalor.androidversion.activity.MoveFromStockActivity2.class);
        intent.putExtra("billtype", 61);
        intent.putExtra("instorehouseid", values.getMainStoreID());
        intent.putExtra("instorehousename", values.getMainStoreName());
        intent.putExtra("outstorehouseid", values.getLocalStoreID());
        intent.putExtra("outstorehousename", values.getLocalStoreName());
        intent.putExtra("customerid", "0");
        intent.putExtra("customername", "");
        android.app.Activity move = launch(intent);
        assertTrue(screenTexts(move).toString(), screenTexts(move).contains("异价退货"));
        assertEquals("蓝牙设备不可用,无法打印!", ShadowToast.getTextOfLatestToast());
    }

    /** Imports by delivery order (按配送订单出库) on the move screen and ticks the first two orders listed; returns the order list. */
    private static FromRepeatMoveInActivity twoDeliveryOrdersTicked(RepeatMoveFromStockActivity move) throws Exception {
        move.findViewById(R.id.tvImport).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        FromRepeatMoveInActivity pick = SellingSteps.started(FromRepeatMoveInActivity.class);
        ExpandableListView orders = (ExpandableListView) pick.findViewById(R.id.lw_fromrepeat);
        waitOn(pick, () -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() >= 2);
        for (int g = 0; g < 2; g++) {
            orders.getExpandableListAdapter().getGroupView(g, false, null, orders).findViewById(R.id.checkbox_fff).performClick();
        }
        return pick;
    }

    /** Logs in and opens 异价调拨, 异价要货, from the main store; returns the request screen. */
    private static RepeatMoveFromStockActivity2 differentPriceRequestFromTheMainStore() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 2, "异价调拨");
        ((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0); // 异价要货
        return openMove("总仓", true);
    }

    /** Picks the store on the store picker that the menu item opened; returns the move screen (for a request, once the store's stock is in). */
    private static <T extends android.app.Activity> T openMove(String store, boolean request) throws Exception {
        com.midalor.androidversion.activity.ChoseStoreActivity2 stores = SellingSteps.started(com.midalor.androidversion.activity.ChoseStoreActivity2.class);
        ListView list = rows(stores, R.id.id_tree);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(store)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        stores.findViewById(R.id.header_right_tv).performClick();
        T move = launch(nextStarted());
        if (request) { // the store's stock is downloaded as the screen opens
            waitOn(move, () -> ShadowToast.showedToast("下载主库房商品数据成功"));
        }
        return move;
    }

    /** Searches the move screen for a ware and opens the ware's edit screen. */
    private static EditRepeatWareActivity editWare(android.app.Activity move, String code) throws Exception {
        SellingJobsTest.pick(move, code);
        waitOn(move, () -> shadowOf(app()).peekNextStartedActivity() != null);
        return launch(nextStarted());
    }

    private static void save(android.app.Activity edit, int field, String qty) {
        ((EditText) edit.findViewById(field)).setText(qty);
        edit.findViewById(R.id.btnSave).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Saves the move, waits for its lines on the server and for the state that the screen reads back. */
    private static void uploadAndReadBack(android.app.Activity move, String done, String table) throws Exception {
        String lines = row("select count(*) from tmp_waremove")[0];
        move.findViewById(R.id.header_right_tv).performClick();
        FieldSteps.pressDialog(DialogInterface.BUTTON_POSITIVE);
        String billno = row("select billno from bill_waremove_m order by _id desc")[0];
        FieldSteps.waitServer("select count(*) from " + table + "_d d join " + table + "_m m on d.id = m.id where m.posbillno = '" + billno + "'", lines);
        waitOn(move, () -> dialogShown() && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(done));
        String state = server("select nvl(usestate,'01') from " + table + "_m where posbillno = '" + billno + "'");
        assertEquals(done + ("06".equals(state) ? "" : ",[" + billno + "单据待审核]"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static boolean dialogShown() {
        android.app.Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing();
    }
}
