package com.midalor.androidversion;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.CustomerDebtActivity;
import com.midalor.androidversion.activity.CustomerDebtBillDetileActivity;
import com.midalor.androidversion.activity.CustomerDebtDetilActivity;
import com.midalor.androidversion.activity.CustomerWastBookActivity;
import com.midalor.androidversion.activity.QureyProfitActivity;

import org.junit.Test;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.server;
import static com.midalor.androidversion.FieldSteps.tapMenu;
import static com.midalor.androidversion.StockSteps.rows;
import static com.midalor.androidversion.StockSteps.waitOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stock moves, queries, reports and bill printing (jobs J40 to J53). */
public class StockJobsTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J47, J48: the van's stock of a demo ware from the server, then its prices from the local copy. */
    @Test
    public void stockAndPriceOfADemoWare() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        tapMenu(menu, 3, "库存查询");
        final wareStock2Activity stock = launch(nextStarted());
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

    /** J49: the current customer's sales of the last month, ware by ware, and one ware's bills. */
    @Test
    public void customerSalesHistoryAndAWaresBills() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.enterShop(menu);
        tapMenu(menu, 2, "历史销售");
        CtmHisSaleActivity history = launch(nextStarted());
        ListView wares = rows(history, R.id.lv_Bills);
        String total = server("select sum(d.totalsale) from bill_possale_m m, bill_possale_d d where d.id = m.id and m.customerid = "
                + menu.ctmIDString + " and m.idate >= trunc(sysdate) - 30");
        assertEquals(Double.parseDouble(total), Double.parseDouble(text(history, R.id.tvTotalMoney)), 0.001);
        wares.performItemClick(null, 0, 0);
        CtmHisSaleWareDetailActivity detail = launch(nextStarted());
        rows(detail, R.id.id_tree);
    }

    /** J50: the salesman's customers in debt, one customer's open bills and a bill's lines, and the wastebook. */
    @Test
    public void customerDebtsBillsAndWastebook() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        tapMenu(menu, 4, "客户欠款");
        CustomerDebtActivity debts = launch(nextStarted());
        ListView ctms = rows(debts, R.id.lv_ctm_debt);
        String total = server("select sum(remainmoney) from customer_allbill where usestate <> '06' and buyer = "
                + ((CrashApplication) app()).getBuyerID());
        assertEquals(Double.parseDouble(total), Double.parseDouble(text(debts, R.id.tv_totalmoney)), 0.001);
        ctms.performItemClick(null, 0, 0);
        CustomerDebtDetilActivity bills = launch(nextStarted());
        rows(bills, R.id.lv_ctm_debt_detile).performItemClick(null, 0, 0);
        CustomerDebtBillDetileActivity lines = launch(nextStarted());
        assertTrue(screenTexts(lines).contains(server("select memo from customer_allbill where billno = '"
                + lines.getIntent().getStringExtra("billno") + "'")));
        ctms.getOnItemLongClickListener().onItemLongClick(ctms, null, 0, 0);
        CustomerWastBookActivity book = launch(nextStarted());
        book.findViewById(R.id.etStartDate).performClick();
        book.handle(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 90 * 86400000L)) + " 00:00");
        rows(book, R.id.lv_Bills);
    }

    /** J51: the salesman's profit over a date range the picker sets. */
    @Test
    public void salesmanProfitForADateRange() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 4, "业务员销售");
        QureyProfitActivity profit = launch(nextStarted());
        profit.findViewById(R.id.etStartDate).performClick();
        String from = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 5 * 86400000L));
        profit.handle(from + " 00:00");
        rows(profit, R.id.lv_Bills);
        String sum = server("select sum(d.totalsale - d.smlnumber * w.smlbatchprice) from bill_possale_m m, bill_possale_d d, wareinfo w"
                + " where d.id = m.id and w.id = d.wareid and m.idate >= trunc(sysdate) - 5 and m.buyer = " + ((CrashApplication) app()).getBuyerID());
        assertEquals("利润合计:" + pubUtils.removeTailZero(pubUtils.round(Double.parseDouble(sum), 2)), text(profit, R.id.tv_totalmoney));
    }

    /** J40: a request of two wares from the main store, saved, uploaded as MOVES and its state read back. */
    @Test
    public void vanStockRequestOfTwoWaresSavedUploadedAndStateReadBack() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        tapMenu(menu, 1, "车辆要货");
        com.midalor.androidversion.activity.ChoseStoreActivity2 stores = launch(nextStarted());
        ListView list = rows(stores, R.id.id_tree);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains("总仓")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        stores.findViewById(R.id.header_right_tv).performClick();
        com.midalor.androidversion.activity.RepeatMoveFromStockActivity move = launch(nextStarted());
        requestWare(move, "YSSP299", R.id.etFstSaleNum, "2");
        requestWare(move, "YSSP298", R.id.etSmlSaleNum, "5");
        move.findViewById(R.id.header_right_tv).performClick();
        FieldSteps.pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        String[] bill = row("select billno, count(*) from bill_waremove_m m join bill_waremove_d d on d.id = m._id");
        FieldSteps.waitServer("select count(*) from bill_waremove_d d join bill_waremove_m m on d.id = m.id where m.posbillno = '" + bill[0] + "'", "2");
        waitOn(move, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("要货完成"));
    }

    /** Searches the request screen for a ware and types a quantity on the ware's edit screen. */
    private static void requestWare(android.app.Activity move, String code, int field, String qty) throws Exception {
        ((EditText) move.findViewById(R.id.etSrhWares)).setText(code);
        move.findViewById(R.id.tvSrhWares).performClick();
        ListView wares = rows(move, R.id.lvWares);
        wares.performItemClick(wares.getAdapter().getView(0, null, wares), 0, wares.getAdapter().getItemId(0));
        waitOn(move, () -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null
                || !(dialogShown() && String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("正在")));
        if (dialogShown()) { // the main store's stock is older than half an hour
            FieldSteps.pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        com.midalor.androidversion.activity.EditRepeatWareActivity edit = launch(nextStarted());
        ((EditText) edit.findViewById(field)).setText(qty);
        edit.findViewById(R.id.btnSave).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean dialogShown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing();
    }
}

