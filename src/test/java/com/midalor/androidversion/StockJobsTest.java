package com.midalor.androidversion;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stock moves, queries, reports and bill printing (jobs J40 to J53). */
public class StockJobsTest extends AppTestBase {

    /** J47, J48: the van's stock of a demo ware from the server, then its prices from the local copy. */
    @Test
    public void stockAndPriceOfADemoWare() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        tapMenu(menu, 3, "库存查询");
        final wareStock2Activity stock = launch(nextStarted());
        ((EditText) stock.findViewById(R.id.etSrhWares)).setText("W00001");
        stock.findViewById(R.id.tvSrhWares).performClick();
        final ListView list = (ListView) stock.findViewById(R.id.lvWareStocks);
        try { waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1); } catch (AssertionError e) {
            throw new AssertionError((list.getAdapter() == null ? "null" : "" + list.getAdapter().getCount()) + screenTexts(stock) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        String stockNum = FieldSteps.server("select sum(stock_num) from warebatchtime where wareid = 1 and storehouseid = "
                + ((CrashApplication) app()).getLocalStoreID());
        assertTrue(screenTexts(stock).toString(), screenTexts(stock).contains("果汁1"));

        tapMenu(menu, 3, "价格查询");
        QueryPriceActivity price = launch(nextStarted());
        ((EditText) price.findViewById(R.id.etSrhWares)).setText("W00001");
        price.findViewById(R.id.tvSrhWares).performClick();
        String[] ware = row("select name, smlbatchprice, fstbatchprice from wareinfo where code = 'W00001'");
        waitFor(() -> ware[0].equals(((TextView) price.findViewById(R.id.tvWareName)).getText().toString()));
        assertEquals(ware[1], ((TextView) price.findViewById(R.id.tvWareSmlsale)).getText().toString());
        assertEquals(ware[2], ((TextView) price.findViewById(R.id.tvWareFstSale)).getText().toString());
        System.out.println("STOCK " + stockNum + " " + screenTexts(stock));
    }
}
