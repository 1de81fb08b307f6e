package com.midalor.androidversion;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.androidversion.utils.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.midalor.androidversion.FieldSteps.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of pubUtils that the selling jobs rest on: rounding and zero trimming, unit
 * conversions, a bill's move from tmp_possale to the saved tables, its upload JSON and its print
 * texts on 58 mm and 80 mm paper.
 */
public class PubUtilsRulesTest extends AppTestBase {
    private static final int CUSTOMER = 12, STORE = 3, RTN_STORE = 4, CASH_SUBJECT = 1, PAY_MODE = 6;

    @Before
    public void databaseReady() throws Exception {
        waitForDatabase();
    }

    @Test
    public void roundingAndZeroTrimming() {
        // half up on the decimal text, not on the binary value (2.675 is 2.67499... as a double)
        assertEquals(2.68, pubUtils.round(2.675, 2), 0);
        assertEquals(1.01, pubUtils.decimalRound(1.005, 2), 0);
        assertEquals(-3.0, pubUtils.round(-2.5, 0), 0);
        assertEquals(3.5, pubUtils.getdouble(" 3.5 "), 0);
        assertEquals(0, pubUtils.getdouble(""), 0);
        assertEquals(0, pubUtils.getdouble(null), 0);
        assertEquals(0, pubUtils.getdouble("12a"), 0);
        assertEquals("24.5", pubUtils.subZeroAndDot("24.50"));
        assertEquals("100", pubUtils.subZeroAndDot("100.00"));
        assertEquals("100", pubUtils.subZeroAndDot("100"));
        assertEquals("0", pubUtils.subZeroAndDot("0.0"));
        assertEquals("3", pubUtils.removeTailZero(3.0));
        assertEquals("0.3", pubUtils.removeTailZero(pubUtils.round(0.1 + 0.2, 2)));
        assertEquals("10000000", pubUtils.removeTailZero(1.0E7));
    }

    @Test
    public void smallUnitsSplitIntoPackages() {
        // 1 box = 12 pieces, 1 pack = 6 pieces
        assertEquals("2.1.3", pubUtils.SmlToFst(33, 12, 6));
        assertEquals("2.1.3.5", pubUtils.SmlToFst(33.5, 12, 6));
        assertEquals("-2.1.3", pubUtils.SmlToFst(-33, 12, 6));
        assertEquals("0.0.5", pubUtils.SmlToFst(5, 1, 1));
        assertEquals("2箱1盒3个", pubUtils.FstNumChanToDescNum("2.1.3", "箱", "盒", "个"));
        assertEquals("2箱3.5个", pubUtils.FstNumChanToDescNum("2.0.3.5", "箱", "盒", "个"));
        assertEquals("-2箱", pubUtils.FstNumChanToDescNum("-2.0.0", "箱", "盒", "个"));
        assertEquals("", pubUtils.FstNumChanToDescNum("0.0.0", "箱", "盒", "个"));
        assertEquals("0个", pubUtils.getDesNum(0, 12, 6, "箱", "盒", "个", 0));
        assertEquals("", pubUtils.getDesNum(0, 12, 6, "箱", "盒", "个", 2));
        assertEquals("0.0.0", pubUtils.getDesNum(0, 12, 6, "箱", "盒", "个", 1));
        assertEquals("1箱", pubUtils.getDesNum(12, 12, 6, "箱", "盒", "个", 0));
        // each part at its own unit's price: 2 x 20.00 + 1 x 11.00 + 3 x 2.00
        assertEquals(57.0, pubUtils.CalcTotalSale(33, 12, 6, 20, 11, 2), 0);
        assertEquals(-57.0, pubUtils.CalcTotalSale(-33, 12, 6, 20, 11, 2), 0);
        // (total, fstPackgene, smlPrice, fstPrice): 2 x 20.00 + 6 x 1.75
        assertEquals(50.5, pubUtils.CalcTotalSale(30, 12, 1.75, 20), 0);
    }

    @Test
    public void billMovesFromTmpToSavedTables() {
        assertEquals("an empty bill is not saved", -1, saveBill(null, null));
        billLines();
        int id = saveBill(null, null);
        assertTrue(id > 0);
        String sid = String.valueOf(id);
        assertEquals("0", row("select count(*) from tmp_possale")[0]);
        String[] m = row("select billno,totalmoney,factpay,agio_money,customerid,storehouseid,rtnstorehouseid,billtype"
                + " from bill_possale_m where _id = ?", sid);
        assertFalse(m[0].isEmpty());
        assertArrayEquals(new String[]{m[0], "66", "50", "1", "12", "3", "4", "0"}, m);
        assertArrayEquals(new String[]{"2", "39", "66", "2.2"},
                row("select count(*),sum(smlnumber),sum(totalsale),max(Normal_SmlSale) from bill_possale_d where id = ?", sid));
        assertEquals("放门口", row("select Memo from bill_possale_d where id = ? and wareid = 501", sid)[0]);
        // cash received on the cash subject; the pay mode holds the bill's money and what is owed
        assertArrayEquals(new String[]{"1", "50"}, row("select cashbank_id,factpay from bill_possale_pay where id = ?", sid));
        assertArrayEquals(new String[]{"6", "66", "15"},
                row("select payrcv_id,money,arrearmoney from bill_possale_pay1 where id = ?", sid));
        // the same bill waits in the upload queue
        assertArrayEquals(new String[]{"1", "2"}, row("select (select count(*) from tmp_possale_m where _id = ? and billno = ?),"
                + "(select count(*) from tmp_possale_d where id = ?)", sid, m[0], sid));

        // saving the bill again after an edit replaces its lines instead of adding to them
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("tmp_possale", null, line(502, "绿茶", 6, 12, 2, ""));
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(id, saveBill(id, m[0]));
        assertArrayEquals(new String[]{"1", "1", "12"}, row("select (select count(*) from bill_possale_m where billno = ?),"
                + "count(*),sum(totalsale) from bill_possale_d where id = ?", m[0], sid));
    }

    @Test
    public void saleUploadJsonHoldsTheSavedBill() throws Exception {
        assertNull("nothing to upload", pubUtils.getSalesArray(app(), 0, 0));
        billLines();
        int id = saveBill(null, null);
        String billNo = row("select billno from bill_possale_m where _id = ?", String.valueOf(id))[0];
        JSONArray queued = pubUtils.getSalesArray(app(), 0, 0);
        assertEquals(1, queued.length());
        JSONObject bill = queued.getJSONObject(0);
        JSONObject m = bill.getJSONObject("m");
        // json2DB: billno decides a repeated upload, _id becomes pos_id, the rest by column name
        assertEquals(billNo, m.getString("billno"));
        assertEquals(billNo, m.getString("posbillno"));
        assertEquals(id, m.getInt("_id"));
        assertEquals(0, m.getInt("billtype"));
        assertEquals(CUSTOMER, m.getInt("customerid"));
        assertEquals(66.0, m.getDouble("totalmoney"), 0);
        assertEquals(RTN_STORE, m.getInt("rtnstorehouseid"));
        JSONArray d = bill.getJSONArray("d");
        assertEquals(2, d.length());
        JSONObject water = d.getJSONObject(0);
        assertEquals(501, water.getInt("wareid"));
        assertEquals(33.0, water.getDouble("smlnumber"), 0);
        assertEquals("2.1.3", water.getString("fstnumber"));
        assertEquals(2.2, water.getDouble("Normal_SmlSale"), 0);
        assertEquals("放门口", water.getString("Memo"));
        assertEquals(CASH_SUBJECT, bill.getJSONArray("pay").getJSONObject(0).getInt("cashbank_id"));
        assertEquals(15.0, bill.getJSONArray("pay1").getJSONObject(0).getDouble("arrearmoney"), 0);

        // after an upload the queue is emptied; sending the bill again reads the saved tables
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (String t : new String[]{"tmp_possale_m", "tmp_possale_d", "tmp_possale_pay", "tmp_possale_pay1"}) {
            db.delete(t, null, null);
        }
        DatabaseManager.getInstance().closeDatabase();
        assertNull(pubUtils.getSalesArray(app(), 0, 0));
        JSONObject again = pubUtils.getSalesArray(app(), 1, id).getJSONObject(0);
        assertEquals(billNo, again.getJSONObject("m").getString("billno"));
        assertEquals(2, again.getJSONArray("d").length());
        assertEquals(1, again.getJSONArray("pay1").length());
    }

    @Test
    public void billPrintTextsFitTheirPaper() {
        billLines();
        int id = saveBill(null, null);
        CrashApplication pv = (CrashApplication) app();
        String[] texts = {
                pubUtils.getPrnContext_58(id, "便利店", "一号库", "张三", "M01", "2024-05-06 10:00:00", 1, 66, app(),
                        "测试商贸公司", null, "谢谢惠顾", null, false, pv.getPrintPriceMode(), false, false, CUSTOMER, 0, 0,
                        false, null, pv),
                pubUtils.getPrnContext_80(id, "便利店", "一号库", "张三", "M01", "2024-05-06 10:00:00", 1, 66, app(),
                        "测试商贸公司", null, "谢谢惠顾", null, false, pv.getPrintPriceMode(), false, false, CUSTOMER, 0, 0,
                        false, null, pv)};
        int[] widths = {32, 48};
        for (int i = 0; i < 2; i++) {
            int width = widths[i];
            // at the standard (default) font sizes only the normal-size command remains, as the preview strips it
            String plain = texts[i].replace(pubUtils.getFontSizeCmd(0, pv), "");
            assertFalse(plain, plain.matches("(?s).*[\\x00-\\x09\\x0b-\\x1f].*"));
            List<String> lines = Arrays.asList(plain.split("\n"));
            String ware = null;
            for (String line : lines) {
                assertTrue(width + ": " + line, pubUtils.ecGetLength(line) <= width);
                if (line.startsWith("2箱1盒3个")) {
                    ware = line;
                }
            }
            int left = (width - 12) / 2;
            assertTrue(plain, lines.contains(spaces(left) + "测试商贸公司" + spaces(width - 12 - left)));
            assertTrue(plain, lines.containsAll(Arrays.asList("矿泉水550ml", "(赠)绿茶", "合计金额:66.00", "应收金额:65.00")));
            assertEquals(plain, width, pubUtils.ecGetLength(ware));
            assertTrue(ware, ware.contains("2.00/个") && ware.endsWith("66.00"));
        }
    }

    private static String spaces(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }

    /** The bill being made, as the ware editor writes it: 33 pieces at 2.00 with a line memo, 6 given free. */
    private static void billLines() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("tmp_possale", null, line(501, "矿泉水550ml", 33, 66, 2, "放门口"));
        db.insert("tmp_possale", null, line(502, "绿茶", 6, 0, 0, ""));
        DatabaseManager.getInstance().closeDatabase();
    }

    private static ContentValues line(int wareId, String name, double smlNumber, double totalSale, double smlSale,
                                      String memo) {
        String fst = pubUtils.SmlToFst(smlNumber, 12, 6);
        ContentValues v = new ContentValues();
        v.put("billtype", 0);
        v.put("storehouseid", STORE);
        v.put("rtnstorehouseid", RTN_STORE);
        v.put("customerid", CUSTOMER);
        v.put("customername", "便利店");
        v.put("buyer", 7);
        v.put("wareid", wareId);
        v.put("warename", name);
        v.put("wareunit", "个");
        v.put("fstunit", "箱");
        v.put("sndunit", "盒");
        v.put("fstpackgene", 12);
        v.put("sndpackgene", 6);
        v.put("fstsale", smlSale * 12);
        v.put("smlsale", smlSale);
        v.put("normalsmlsale", 2.2);
        v.put("fstnumber", fst);
        v.put("descnum", pubUtils.FstNumChanToDescNum(fst, "箱", "盒", "个"));
        v.put("smlnumber", smlNumber);
        v.put("totalsale", totalSale);
        v.put("DetailMemo", memo);
        return v;
    }

    /** Saves the bill as the pay screen does: 66.00, 1.00 off, 50.00 paid in cash, the rest owed. */
    private static int saveBill(Integer billId, String billNo) {
        return pubUtils.sqlite_tmp_possaleToPossale(app(), 0, 0, 0, CASH_SUBJECT, PAY_MODE, 1d, 50d, 0d, 66d, 0d,
                "便利店", "一号库", "张三", "", "001", "张三", "M01", 7, billId, billNo, null, 0d, 0d, null, null,
                "0", "0", "0", "0", "0", STORE);
    }
}
