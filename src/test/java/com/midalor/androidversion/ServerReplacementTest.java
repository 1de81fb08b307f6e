package com.midalor.androidversion;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.midalor.androidversion.activity.CustomerDebtDetilActivity;
import com.midalor.androidversion.utils.DatabaseManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server replacement (stubs/server) as the client's own httpConn reaches it. */
public class ServerReplacementTest extends AppTestBase {
    /** The trial URL that the login fixes. */
    private static final String URL = "http://w1.host-b.example:80/wsatest2/service1.asmx";

    private static String field(String sql) {
        return httpConn.getHttpString("getFieldAsString", sql, URL);
    }

    @Before
    public void localDatabase() throws Exception {
        waitForDatabase();
    }

    @Test
    public void linkTestFindsParameter021() {
        assertEquals("021", field("SELECT code FROM NormalparaSetup where code='021'"));
    }

    @Test
    public void registrationHostRefuses() {
        assertEquals("0", httpConn.getRegInfo("860000000000001", "demo"));
    }

    // the second 1000-row page of the download's WAREINFO query, for a vehicle store that holds only some wares
    @Test
    public void wareinfoPageKeepsWaresWithoutStockOfTheStore() {
        String fields = pubUtils.sltGetFieldNames(app(), "wareinfo");
        String sql = "select " + fields + " from (select " + fields + ",rownum as rn FROM ("
                + "select wareinfo.*,wbt.productdate as productdate from wareinfo,(select wareid,min(to_char(productdate,'yyyy-mm-dd')) as productdate from warebatchtime "
                + " where LENGTH(TO_CHAR(productdate,'YYYY-MM-DD'))>0 and stock_num >0 and storehouseid = 3"
                + " group by wareid) wbt  where wareinfo.id=wbt.WAREID(+)) where usestate<>'02'  ORDER BY code) where rn>1000 AND rn<=2000";
        ArrayList<HashMap<String, String>> rows = httpConn.getTableInfos("wareinfo", sql, "ID,CODE,NAME,PRODUCTDATE", URL);
        int active = Integer.parseInt(field("select count(*) from wareinfo where usestate <> '02'"));
        assertEquals(active - 1000, rows.size());
        assertEquals("W01001", rows.get(0).get("CODE"));
        assertEquals("", rows.get(0).get("PRODUCTDATE"));
        assertTrue(rows.get(0).get("NAME").length() > 0);
    }

    @Test
    public void uploadedSaleIsStoredWithItsLinesAndDebt() throws Exception {
        String billno = "XS" + System.nanoTime();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL("insert into tmp_possale_m (billno, customerid, storehouseid, buyer, operator, idate, totalmoney,"
                    + " factpay, billtype) values (?, 12, 3, 1, 1, datetime('now','localtime'), 36, 20, 0)", new Object[]{billno});
            long id = pubUtils.sltGetFieldAsInteger(app(), "tmp_possale_m", "max(_id)", null, null);
            for (int ware = 1; ware <= 2; ware++) {
                db.execSQL("insert into tmp_possale_d (id, billtype, storehouseid, wareid, fstpackgene, sndpackgene, smlsale,"
                        + " smlnumber, totalsale) values (?, 0, 3, ?, 12, 6, 1.5, 12, 18)", new Object[]{id, ware});
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        JSONArray bills = pubUtils.getSalesArray(app(), 0, 0);
        assertEquals("OK", httpConn.upDataToServer("SALES", bills.toString(), URL));
        assertEquals("2;36", field("select count(*)||';'||sum(d.totalsale) from bill_possale_m m, bill_possale_d d"
                + " where d.id = m.id and m.billno = '" + billno + "'"));
        assertEquals("16", field("select remainmoney from customer_allbill where billno = '" + billno + "'"));
    }

    // the debt detail screen of a customer with one overdue and one not yet due bill (demo data)
    @Test
    public void customerDebtScreenSplitsOverdueFromNotDue() throws Exception {
        CrashApplication values = (CrashApplication) app();
        values.setBuyerID(10);
        values.setSrvUrl(URL);
        CustomerDebtDetilActivity screen = launch(new Intent(app(), CustomerDebtDetilActivity.class)
                .putExtra("customerid", "11").putExtra("customername", "便民商店11"));
        final ListView lv = (ListView) screen.findViewById(R.id.lv_ctm_debt_detile);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2);
        ListAdapter adapter = lv.getAdapter();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            seen.add(row.get("BILLMONEY") + "/" + row.get("DUE_NOPAYMONEY") + "/" + row.get("NODUE_NOPAYMONEY"));
        }
        assertTrue(seen.toString(), seen.contains("100/0/80"));
        assertTrue(seen.toString(), seen.contains("600/480/0"));
    }
}
