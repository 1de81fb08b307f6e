/*
 * Part of the server replacement (stubs/server): the web methods the client (httpConn) calls,
 * each doing its work on the H2 database (Oracle mode). Answers are the texts the client reads:
 * scalars, {"ds":[{...}]} JSON with upper-case keys, OK / INSERR:... for uploads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebMethods {
    private final Connection conn;
    private final Map<String, Set<String>> columns = new HashMap<>();

    public WebMethods(Connection conn) {
        this.conn = conn;
    }

    /** Runs one web method; an unknown method or a failure throws (the answer is a SOAP fault). */
    public synchronized String call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "getFieldAsString": return fieldAsString(OracleSql.translate(p.get("sqlText"), conn));
            case "getTableContexts": return ds(query(OracleSql.translate(p.get("sqlText"), conn)));
            case "execSql": return String.valueOf(update(OracleSql.translate(p.get("sqlText"), conn)));
            case "json2DB": return json2DB(p.get("upType"), p.get("jsonStr"));
            case "json2BuyerPos": return uploadRows("buyer_position", p.get("jsonStr"));
            case "json2BuyerVisit": return uploadRows("buyer_visit_log", p.get("jsonStr"));
            case "json2CtmStocks": return uploadRows("ctm_warestock", p.get("jsonStr"));
            case "imageUpToServer2": return imageUp(p);
            case "insToTable": return insToTable(p.get("tableName"), p.get("cols"));
            case "getCheckSenderMark": return "0";
            case "getApkVer": return fieldAsString("select version from app_version where vermark = ?", p.get("verMark"));
            case "changePwd": return changePwd(p.get("oldPwd"), p.get("newPwd"), p.get("operatorID"));
            case "checkTerminalNO": return checkTerminalNo(p.get("pdaimei"), p.get("terminalno"), p.get("pdakey"));
            case "regNewUser": return regNewUser(p.get("regInfos"));
            case "moblieantiaudit": return antiAudit(p.get("billno"), p.get("operatorid"), p.get("mobileserialno"), p.get("operMode"));
            case "confirmRcvGoods": return confirmRcvGoods(p.get("billno"));
            case "getCtmWarePrice": return ctmWarePrice(p.get("ctmid"), p.get("wareid"), p.get("BillType"));
            case "getCtmsOrKinds": return ctmsOrKinds(p.get("mark"), p.get("condition1"), p.get("condition2"));
            case "getCtmHisSales_WareSum": return wareSum(SALE_LINES, p);
            case "getCtmHisSaleOrders_WareSum": return wareSum(ORDER_LINES, p);
            case "getCtmHisSales_WareDetail": return wareDetail(SALE_LINES, p);
            case "getCtmHisSaleOrders_WareDetail": return wareDetail(ORDER_LINES, p);
            case "getSaleOrderInfos": return saleOrderInfos(p.get("storehouseid"), p.get("isbuyer"));
            case "getSaleBills": return saleBills(p);
            case "getSaleorderState": return ds(query(ORDER_INFO.replace("m.totalmoney as TOTALMONEY", "d.totalsale as TOTALMONEY")
                    + " where m.buyer = ? and m.idate >= " + day("?") + " and m.idate < " + day("?") + " + 1 order by m.billno, d.row_id",
                    p.get("buyerid"), p.get("startdate"), p.get("enddate")));
            case "getHisSaleAndSalertnInfos": return ds(query(SALE_INFO + " where m.customerid = ? and m.idate >= " + day("?")
                    + " and m.idate < " + day("?") + " + 1 and m.usestate <> '02' and d.billtype in (0, 21, 23, 1, 12, 13) order by m.billno, d.row_id",
                    p.get("customerid"), p.get("startdate"), p.get("enddate")));
            case "getctmwaresales": return ds(query("select distinct d.wareid as WAREID from bill_possale_m m, bill_possale_d d"
                    + " where d.id = m.id and m.customerid = ? and m.usestate <> '02' order by d.wareid", p.get("customerid")));
            case "getbuyerwaresales": return ds(query("select d.wareid as WAREID, w.code as WARECODE, w.name as WARENAME,"
                    + " w.basicspec as WARESPEC, sum(" + SALE_SIGN + " * d.smlnumber) as DESCNUM,"
                    + " sum(" + SALE_SIGN + " * d.totalsale) as TOTALSALE"
                    + " from bill_possale_m m join bill_possale_d d on d.id = m.id left join wareinfo w on w.id = d.wareid"
                    + " where m.buyer = ? and m.usestate <> '02' and m.idate >= " + day("?") + " and m.idate < " + day("?") + " + 1"
                    + " group by d.wareid, w.code, w.name, w.basicspec order by w.code",
                    p.get("buyerid"), p.get("startdate"), p.get("enddate")));
            case "getStockNum": return ds(query("select wareid as WAREID, sum(stock_num) as STOCKNUM from warebatchtime"
                    + " where storehouseid = ? group by wareid having sum(stock_num) <> 0 order by wareid", p.get("storehouseid")));
            case "getsalesman_saleinfos": return ds(query("select SDATE, CUSTOMERNAME, sum(TOTALSALE) as TOTALSALE, sum(AGIO_MONEY) as AGIO_MONEY,"
                    + " sum(COSTMONEY) as COSTMONEY, sum(TOTALSALE - COSTMONEY - AGIO_MONEY) as PROFITMONEY from (select m.id,"
                    + " to_char(m.idate,'yyyy-mm-dd') as SDATE, c.name as CUSTOMERNAME, nvl(m.agio_money,0) as AGIO_MONEY,"
                    + " sum(" + SALE_SIGN + " * d.totalsale) as TOTALSALE,"
                    + " sum(" + SALE_SIGN + " * d.smlnumber * nvl(w.smlbatchprice,0)) as COSTMONEY"
                    + " from bill_possale_m m join bill_possale_d d on d.id = m.id left join wareinfo w on w.id = d.wareid"
                    + " left join vdr_ctm_info c on c.id = m.customerid"
                    + " where m.buyer = ? and m.billtype = 0 and m.usestate <> '02' and m.idate >= " + day("?") + " and m.idate < " + day("?") + " + 1" + GOODS
                    + " group by m.id, to_char(m.idate,'yyyy-mm-dd'), c.name, m.agio_money) group by SDATE, CUSTOMERNAME order by 1, 2",
                    p.get("salesmanid"), p.get("startdate"), p.get("enddate")));
            case "getBuyerArrearsWithCtm": return ds(query("select a.customerid as CUSTOMERID, c.name as CUSTOMERNAME,"
                    + " sum(a.remainmoney) as NOPAYMONEY,"
                    + " sum(case when a.duedate < trunc(sysdate) then a.remainmoney else 0 end) as OVERDUE_NOPAYMONEY,"
                    + " sum(case when a.duedate < trunc(sysdate) then 0 else a.remainmoney end) as NODUE_NOPAYMONEY,"
                    + " nvl((select sum(r.advcharge) from ctm_prepayment_remainder r where r.customerid = a.customerid),0) as ADVCHARGE"
                    + " from customer_allbill a join vdr_ctm_info c on c.id = a.customerid"
                    + " where a.buyer = ? and a.usestate <> '06' and a.remainmoney <> 0"
                    + " group by a.customerid, c.name order by c.name", p.get("buyerid")));
            case "getctmarrears": return ds(query("select a.billno as BILLNO, nvl(a.abstract,a.billkind) as ABSTRACT, a.billmoney as BILLMONEY,"
                    + " a.paidmoney as PAIDMONEY, a.deductmoney as DEDUCTMONEY,"
                    + " case when a.duedate < trunc(sysdate) then a.remainmoney else 0 end as DUE_NOPAYMONEY,"
                    + " case when a.duedate < trunc(sysdate) then 0 else a.remainmoney end as NODUE_NOPAYMONEY, nvl(a.memo,' ') as MEMO"
                    + " from customer_allbill a where a.buyer = ? and a.customerid = ? and a.usestate <> '06' and a.remainmoney <> 0"
                    + " order by a.billno", p.get("buyerid"), p.get("customerid")));
            case "getspecbillinfos": return specBillInfos(p.get("billno"));
            case "getVdrCtmWastebook": return ds(query("select rownum as RN, t.* from (select w.old_billno as OLD_BILLNO,"
                    + " w.old_billkind as OLD_BILLKIND, w.abstract as ABSTRACT, w.addmoney as ADDMONEY, w.minusmoney as MINUSMONEY,"
                    + " (select sum(x.addmoney - x.minusmoney) from vdrctm_wastebook x where x.customerid = w.customerid and x.id <= w.id) as REMAINMONEY,"
                    + " nvl(w.mastermemo,' ') as MASTERMEMO, to_char(w.billdate,'yyyy-mm-dd') as BILLDATE"
                    + " from vdrctm_wastebook w where w.customerid = ? and w.billdate >= " + day("?") + " and w.billdate < " + day("?") + " + 1"
                    + " order by w.id) t", p.get("ctmid"), p.get("startdate"), p.get("enddate")));
            default:
                throw new IllegalArgumentException("unknown web method " + method);
        }
    }

    // ---------------------------------------------------------------- generic SQL

    /** First value of the first row as text; "0" when there is no row, "" for a null value. */
    String fieldAsString(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = query(sql, args);
        if (rows.isEmpty()) {
            return "0";
        }
        Object v = rows.get(0).values().iterator().next();
        return v == null ? "" : text(v);
    }

    List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        row.put(md.getColumnLabel(c).toUpperCase(Locale.US), rs.getObject(c));
                    }
                    out.add(row);
                }
                return out;
            }
        }
    }

    int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** {"ds":[...]}: each row an object of upper-case keys and text values; nulls are left out. */
    static String ds(List<Map<String, Object>> rows) {
        JsonArray arr = new JsonArray();
        for (Map<String, Object> row : rows) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (e.getValue() != null) {
                    o.addProperty(e.getKey(), text(e.getValue()));
                }
            }
            arr.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("ds", arr);
        return root.toString();
    }

    static String text(Object v) {
        if (v instanceof BigDecimal) {
            BigDecimal b = ((BigDecimal) v).stripTrailingZeros();
            return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
        }
        if (v instanceof Double || v instanceof Float) {
            return text(BigDecimal.valueOf(((Number) v).doubleValue()));
        }
        if (v instanceof Timestamp) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Timestamp) v);
        }
        if (v instanceof java.time.LocalDateTime) {
            return ((java.time.LocalDateTime) v).toString().replace('T', ' ');
        }
        return v.toString();
    }

    /** A date parameter (yyyy-mm-dd, maybe with a time) as a day value. */
    private static String day(String param) {
        return "to_date(replace(substr(" + param + ",1,10),'-',''),'yyyymmdd')"; // yyyy-mm-dd or yyyymmdd
    }

    /** Column names of a table, upper case (cached). */
    Set<String> columnsOf(String table) throws SQLException {
        String t = table.toUpperCase(Locale.US);
        Set<String> cols = columns.get(t);
        if (cols == null) {
            cols = new LinkedHashSet<>();
            for (Map<String, Object> r : query("select column_name from information_schema.columns where table_name = ?"
                    + " and table_schema = 'PUBLIC' order by ordinal_position", t)) {
                cols.add(r.get("COLUMN_NAME").toString());
            }
            if (cols.isEmpty()) {
                throw new SQLException("no table " + table);
            }
            columns.put(t, cols);
        }
        return cols;
    }

    /** Inserts the keys of values that are columns of table (others are left out). */
    void insert(String table, Map<String, Object> values) throws SQLException {
        Set<String> cols = columnsOf(table);
        // names are matched without case; a later key wins over an earlier one
        Map<String, Object> byName = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            byName.put(e.getKey().toUpperCase(Locale.US), e.getValue());
        }
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> e : byName.entrySet()) {
            String c = e.getKey();
            if (!cols.contains(c) || e.getValue() == null) {
                continue;
            }
            names.append(names.length() > 0 ? "," : "").append(c);
            marks.append(marks.length() > 0 ? "," : "").append('?');
            args.add(e.getValue());
        }
        update("insert into " + table + " (" + names + ") values (" + marks + ")", args.toArray());
    }

    long nextId(String table) throws SQLException {
        return Long.parseLong(fieldAsString("select to_char(nvl(max(id),0) + 1) from " + table));
    }

    static Map<String, Object> map(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive()) {
                String s = v.getAsString();
                m.put(e.getKey(), s.isEmpty() ? null : s);
            }
        }
        return m;
    }

    private static JsonArray array(String json) {
        JsonElement e = JsonParser.parseString(json);
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    // ---------------------------------------------------------------- uploads

    /** Stores each element of a JSON array as one row of table; OK or INSERR:... */
    String uploadRows(String table, String json) throws SQLException {
        JsonArray arr = array(json);
        List<String> failed = new ArrayList<>();
        String err = "";
        for (JsonElement e : arr) {
            Map<String, Object> row = map(e.getAsJsonObject());
            Object localId = row.remove("_id");
            try {
                if (columnsOf(table).contains("ID")) {
                    row.put("id", nextId(table));
                }
                insert(table, row);
            } catch (SQLException ex) {
                failed.add(String.valueOf(localId));
                err = ex.getMessage();
            }
        }
        return failed.isEmpty() ? "OK" : insErr(err, failed, arr.size());
    }

    /** INSERR:message:ids of the failed bills:bills in all:bills failed (':' kept out of the message). */
    static String insErr(String msg, List<String> failedIds, int total) {
        String m = msg == null ? "" : msg.replace(':', ' ').replace('\n', ' ');
        if (m.length() > 120) {
            m = m.substring(0, 120);
        }
        return "INSERR:" + m + ":" + String.join(",", failedIds) + ":" + total + ":" + failedIds.size();
    }

    String json2DB(String upType, String json) throws SQLException {
        String type = upType == null ? "" : upType.toUpperCase(Locale.US);
        switch (type) {
            case "SALES": return uploadBills(json, "bill_possale_m", "bill_possale_d", "bill_possale_pay");
            case "MOVES": return uploadBills(json, "bill_waremove_m", "bill_waremove_d", null);
            case "DP_MOVES": return uploadBills(json, "bill_diff_waremove_m", "bill_diff_waremove_d", null);
            case "VDRS": return uploadCustomers(json);
            default: throw new IllegalArgumentException("unknown upType " + upType);
        }
    }

    /**
     * Bills: each array element is one bill, {"m":{master columns},"d":[detail rows],"pay":[pay
     * rows],"pay1":[pay1 rows]} keyed by the client's local column names (pubUtils.getSalesArray,
     * getWaremoveArray). The server gives the bill a new id; a bill uploaded again under a billno
     * it already holds (a changed bill) replaces the stored one.
     */
    String uploadBills(String json, String mTableAll, String dTableAll, String payTableAll) throws SQLException {
        JsonArray arr = array(json);
        List<String> failed = new ArrayList<>();
        String err = "";
        for (JsonElement e : arr) {
            JsonObject bill = e.getAsJsonObject();
            Map<String, Object> m = map(bill.has("m") ? bill.getAsJsonObject("m") : bill);
            Object localId = m.get("_id");
            String mTable = mTableAll, dTable = dTableAll, payTable = payTableAll;
            if ("bill_possale_m".equals(mTable) && m.get("billtype") != null && num(m.get("billtype").toString().replaceAll("\\.0*$", "")) == 8) {
                // a sale order (BILLTYPE_SALEORDER) waits for the back office's audit
                mTable = "bill_saleorder_m";
                dTable = "bill_saleorder_d";
                payTable = null;
                m.put("billmoney", m.get("totalmoney"));
                m.put("usestate", "01");
            }
            conn.setAutoCommit(false);
            try {
                String billno = m.get("billno") == null ? null : m.get("billno").toString();
                if (billno != null) {
                    for (Map<String, Object> old : query("select id from " + mTable + " where billno = ?", billno)) {
                        dropBill(old.get("ID"), mTable, dTable, payTable);
                    }
                }
                long id = nextId(mTable);
                m.put("id", id);
                m.put("pos_id", localId);
                m.remove("_id");
                if ("bill_waremove_m".equals(mTable)) {
                    // the client finds a transfer by its own bill number in memo
                    m.put("posmemo", m.get("memo"));
                    m.put("memo", billno);
                }
                insert(mTable, m);
                if (bill.has("d")) {
                    int row = 0;
                    for (JsonElement de : bill.getAsJsonArray("d")) {
                        Map<String, Object> d = map(de.getAsJsonObject());
                        d.remove("_id");
                        d.put("id", id);
                        d.put("row_id", ++row);
                        insert(dTable, d);
                    }
                }
                for (String key : new String[]{"pay", "pay1"}) {
                    if (payTable != null && bill.has(key)) {
                        for (JsonElement pe : bill.getAsJsonArray(key)) {
                            Map<String, Object> pay = map(pe.getAsJsonObject());
                            pay.remove("_id");
                            pay.put("id", id);
                            insert(payTable + ("pay1".equals(key) ? "1" : ""), pay);
                        }
                    }
                }
                if ("bill_possale_m".equals(mTable)) {
                    afterSale(id);
                }
                conn.commit();
            } catch (SQLException | RuntimeException ex) {
                conn.rollback();
                failed.add(String.valueOf(localId));
                err = ex.getMessage();
            } finally {
                conn.setAutoCommit(true);
            }
        }
        return failed.isEmpty() ? "OK" : insErr(err, failed, arr.size());
    }

    /**
     * A stored sale: its sale order (chosebillno) counts as shipped; its goods move the stock of its
     * store (returns that of the return store): sales and goods given out or given back (0, 2, 21,
     * 22, 23, 42, 552, 554, 662) go out, returns, goods taken back and goods borrowed (1, 12, 13,
     * 551, 553, 661) come in, money lines (debts 3, expenses 4 and 46, advance 9) move none. The bill
     * enters the customer's account (customer_allbill: money less the advance it uses (cutadvcharge)
     * plus the returns it turns into advance (addadvcharge), paid, the discount as deducted, the rest
     * is debt) without the debt it collects and the advance it takes, which pay the customer's bills
     * and add to the advance balance; its expenses enter the customer's expenses (customer_costs).
     */
    private void afterSale(long id) throws SQLException {
        update("update bill_saleorder_m set usestate = '03' where billno = (select chosebillno from bill_possale_m where id = ?)"
                + " and usestate in ('01','02')", id);
        update("insert into warebatchtime (wareid, storehouseid, productdate, billno, stock_num)"
                + " select wareid, storehouseid, null, billno, sum(num) from (select d.wareid, m.billno,"
                + " case when d.billtype in (1, 12, 13) then nvl(m.rtnstorehouseid, m.storehouseid) else m.storehouseid end as storehouseid,"
                + " case when d.billtype in (1, 12, 13, 551, 553, 661) then d.smlnumber else -d.smlnumber end as num"
                + " from bill_possale_m m join bill_possale_d d on d.id = m.id where m.id = ?" + GOODS + ")"
                + " group by wareid, storehouseid, billno", id);
        // debt collected by bill (warecode its billno) or on the total ('ALL': the open bills, oldest first)
        for (Map<String, Object> line : query("select m.customerid as CUSTOMERID, d.warecode as WARECODE, d.totalsale as MONEY"
                + " from bill_possale_m m join bill_possale_d d on d.id = m.id where m.id = ? and d.billtype = 3", id)) {
            BigDecimal rest = (BigDecimal) line.get("MONEY");
            for (Map<String, Object> debt : query("select billid as BILLID, remainmoney as REMAIN from customer_allbill"
                    + " where customerid = ? and usestate = '01' and lendmark = '01' and remainmoney > 0 and (? = 'ALL' or billno = ?)"
                    + " order by billdate, billid", line.get("CUSTOMERID"), line.get("WARECODE"), line.get("WARECODE"))) {
                BigDecimal pay = rest.min((BigDecimal) debt.get("REMAIN"));
                if (pay.signum() <= 0) {
                    break;
                }
                update("update customer_allbill set paidmoney = paidmoney + ?, usestate = case when remainmoney = ? then '06' else usestate end"
                        + " where billid = ?", pay, pay, debt.get("BILLID"));
                update("insert into customer_allbill_pay (id, billid, money) values (?, ?, ?)", id, debt.get("BILLID"), pay);
                rest = rest.subtract(pay);
            }
        }
        BigDecimal other = new BigDecimal(fieldAsString("select to_char(nvl(sum(totalsale),0)) from bill_possale_d"
                + " where id = ? and billtype in (3, 9)", id));
        update("insert into customer_allbill (billid, billno, customerid, buyer, billkind, abstract, billdate, duedate,"
                + " billmoney, paidmoney, deductmoney, memo, usestate, lendmark)"
                + " select (select nvl(max(billid),0) + 1 from customer_allbill), billno, customerid, buyer, '销售单',"
                + " decode(sign(nvl(totalmoney,0) - nvl(cutadvcharge,0) + nvl(addadvcharge,0) - nvl(factpay,0) - nvl(agio_money,0)),1,'销售欠款','销售'), idate, idate + 30,"
                + " nvl(totalmoney,0) - ? - nvl(cutadvcharge,0) + nvl(addadvcharge,0), nvl(factpay,0) - ?, nvl(agio_money,0), memo, '01', '01'"
                + " from bill_possale_m where id = ? and customerid is not null"
                + " and nvl(totalmoney,0) - ? - nvl(cutadvcharge,0) + nvl(addadvcharge,0) <> 0", other, other, id, other);
        update("insert into customer_costs (billtype, billid, billno, customerid, customername, costid, costname, buyerid, buyername,"
                + " operatorid, operatorname, memo, wareid, warename, warespec, fstsale, smlsale, smlnumber, totalmoney, detailmemo)"
                + " select decode(d.billtype, 4, '现付', '费用单'), m.id, 'FY' || to_char(m.idate, 'yyyymmdd') || m.id, m.customerid,"
                + " m.customer_name, decode(d.billtype, 4, d.wareid, d.colorcode), decode(d.billtype, 4, d.warename, d.colorname),"
                + " m.buyer, m.buyer_name, m.operator, m.operatorname, m.memo, decode(d.billtype, 4, null, d.wareid),"
                + " decode(d.billtype, 4, null, d.warename), d.warespec, d.fstsale, d.smlsale, d.smlnumber, d.totalsale, d.memo"
                + " from bill_possale_m m join bill_possale_d d on d.id = m.id where m.id = ? and d.billtype in (4, 42)", id);
        advance(id, 1);
    }

    /** Undoes what afterSale booked for a stored sale, before the sale is changed or taken back. */
    private void undoSale(Object id) throws SQLException {
        update("update bill_saleorder_m set usestate = '02' where billno = (select chosebillno from bill_possale_m where id = ?)"
                + " and usestate = '03'", id);
        update("delete from warebatchtime where billno = (select billno from bill_possale_m where id = ?)", id);
        update("delete from customer_allbill where billno = (select billno from bill_possale_m where id = ?)", id);
        update("update customer_allbill a set usestate = '01', paidmoney = paidmoney"
                + " - (select sum(p.money) from customer_allbill_pay p where p.id = ? and p.billid = a.billid)"
                + " where billid in (select billid from customer_allbill_pay where id = ?)", id, id);
        update("delete from customer_allbill_pay where id = ?", id);
        update("delete from customer_costs where billid = ?", id);
        advance(id, -1);
    }

    /**
     * The advance payments (type 9 lines) of a sale added to (sign 1) or taken off (-1) the
     * customer's advance balance, the goods given out against it (还货, type 2 lines) the other
     * way: wareid 0 the general one, else the ware's at its price; the general one also moves by
     * the bill's addadvcharge - cutadvcharge.
     */
    private void advance(Object id, int sign) throws SQLException {
        for (Map<String, Object> line : query("select m.customerid as CUSTOMERID, m.customer_name as CUSTOMERNAME,"
                + " to_char(nvl(d.wareid,0)) as WAREID, d.warename as WAREDESC, d.fstpackgene as FSTPACKGENE, d.sndpackgene as SNDPACKGENE,"
                + " d.fstunit as FSTUNIT, d.sndunit as SNDUNIT, d.wareunit as WAREUNIT, decode(nvl(d.wareid,0),0,0,d.smlsale) as PRICE,"
                + " d.smlnumber * ? * decode(d.billtype,2,-1,1) as SMLNUMBER, d.totalsale * ? * decode(d.billtype,2,-1,1) as ADVCHARGE"
                + " from bill_possale_m m join bill_possale_d d on d.id = m.id where m.id = ? and d.billtype in (2, 9)"
                + " union all select customerid, customer_name, '0', null, 1, 1, null, null, null, 0, 0,"
                + " (nvl(addadvcharge,0) - nvl(cutadvcharge,0)) * ? from bill_possale_m where id = ? and customerid is not null"
                + " and nvl(addadvcharge,0) <> nvl(cutadvcharge,0)", sign, sign, id, sign, id)) {
            if (update("update ctm_prepayment_remainder set smlnumber = smlnumber + ?, advcharge = advcharge + ?"
                    + " where customerid = ? and wareid = ? and (wareid = '0' or price = ?)", line.get("SMLNUMBER"), line.get("ADVCHARGE"),
                    line.get("CUSTOMERID"), line.get("WAREID"), line.get("PRICE")) == 0) {
                line.put("WAREIDS", "0".equals(line.get("WAREID")) ? "ALL" : line.get("WAREID"));
                insert("ctm_prepayment_remainder", line);
            }
        }
    }

    /** Takes a stored bill off the server: a sale's effects, then its rows. */
    private void dropBill(Object id, String mTable, String dTable, String payTable) throws SQLException {
        if ("bill_possale_m".equals(mTable)) {
            undoSale(id);
        }
        if (payTable != null) {
            update("delete from " + payTable + " where id = ?", id);
            update("delete from " + payTable + "1 where id = ?", id);
        }
        update("delete from " + dTable + " where id = ?", id);
        update("delete from " + mTable + " where id = ?", id);
    }

    /**
     * VDRS: the device's new or changed customers (tmp_vdr_ctm_info rows). A row whose mobilecode
     * the server already holds, or one without mobilecode whose id it holds, changes that
     * customer; any other row is a new customer with a new id. Answers
     * OK:localid=serverid,... for each row whose id differs on the server.
     */
    String uploadCustomers(String json) throws SQLException {
        JsonArray arr = array(json);
        List<String> ids = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        String err = "";
        for (JsonElement e : arr) {
            Map<String, Object> c = map(e.getAsJsonObject());
            c.remove("_id");
            Object localId = c.get("id");
            Object mobileCode = c.get("mobilecode");
            try {
                String serverId = null;
                if (mobileCode != null) {
                    List<Map<String, Object>> r = query("select id from vdr_ctm_info where mobilecode = ?", mobileCode);
                    serverId = r.isEmpty() ? null : text(r.get(0).get("ID"));
                } else if (localId != null
                        && !"0".equals(fieldAsString("select to_char(count(*)) from vdr_ctm_info where id = ?", localId))) {
                    serverId = localId.toString();
                }
                if (serverId == null) {
                    long id = nextId("vdr_ctm_info");
                    serverId = String.valueOf(id);
                    c.put("id", id);
                    if (c.get("code") == null) {
                        c.put("code", String.format(Locale.US, "C%05d", id));
                    }
                    insert("vdr_ctm_info", c);
                    // the new customer's line (the client's own customer_vehicleline row)
                    update("insert into customer_vehicleline (customerid, shopcode, vehicleline, mobilecode) values (?, ?, ?, ?)",
                            id, c.get("code"), c.get("vehicleline"), mobileCode);
                } else {
                    updateRow("vdr_ctm_info", c, "id", serverId);
                }
                if (localId != null && !serverId.equals(localId.toString())) {
                    ids.add(localId + "=" + serverId);
                }
            } catch (SQLException ex) {
                failed.add(String.valueOf(localId));
                err = ex.getMessage();
            }
        }
        return failed.isEmpty() ? "OK:" + String.join(",", ids) : insErr(err, failed, arr.size());
    }

    void updateRow(String table, Map<String, Object> values, String keyCol, Object key) throws SQLException {
        Set<String> cols = columnsOf(table);
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String c = e.getKey().toUpperCase(Locale.US);
            if (!cols.contains(c) || c.equalsIgnoreCase(keyCol)) {
                continue;
            }
            set.append(set.length() > 0 ? "," : "").append(c).append(" = ?");
            args.add(e.getValue());
        }
        if (set.length() == 0) {
            return;
        }
        args.add(key);
        update("update " + table + " set " + set + " where " + keyCol + " = ?", args.toArray());
    }

    String imageUp(Map<String, String> p) throws SQLException {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId("salesman_picture"));
        row.put("machineno", p.get("machineno"));
        row.put("filename", p.get("filename"));
        row.put("buyerid", p.get("buyerid"));
        row.put("operatorid", p.get("operatorid"));
        row.put("customerid", p.get("customerid"));
        row.put("pictype", p.get("picType"));
        row.put("localtime", p.get("localTime"));
        row.put("longitude", p.get("longitude"));
        row.put("latitude", p.get("latitude"));
        row.put("address", p.get("address"));
        row.put("picture", p.get("bytestr") == null ? null : java.util.Base64.getMimeDecoder().decode(p.get("bytestr")));
        insert("salesman_picture", row);
        return "OK";
    }

    /**
     * insToTable: cols is "col,'value';col,'value'..."; the row gets id max+1 and answers it; a
     * code already held answers -1.
     */
    String insToTable(String table, String cols) throws SQLException {
        if (!table.matches("\\w+")) {
            throw new IllegalArgumentException("bad table name");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (String part : splitOutsideQuotes(cols, ';')) {
            int comma = part.indexOf(',');
            if (comma < 0) {
                continue;
            }
            String col = part.substring(0, comma).trim();
            String val = part.substring(comma + 1).trim();
            if (val.startsWith("'") && val.endsWith("'") && val.length() >= 2) {
                val = val.substring(1, val.length() - 1).replace("''", "'");
            }
            row.put(col, val);
        }
        if (row.get("code") != null && columnsOf(table).contains("CODE")
                && !"0".equals(fieldAsString("select to_char(count(*)) from " + table + " where code = ?", row.get("code")))) {
            return "-1";
        }
        long id = nextId(table);
        row.put("id", id);
        if (row.get("code") == null && columnsOf(table).contains("CODE")) {
            row.put("code", String.format(Locale.US, "C%05d", id));
        }
        insert(table, row);
        return String.valueOf(id);
    }

    static List<String> splitOutsideQuotes(String s, char sep) {
        List<String> out = new ArrayList<>();
        boolean in = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                in = !in;
            } else if (c == sep && !in) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        return out;
    }

    // ---------------------------------------------------------------- account

    /** 0 changed, 1 wrong old password, 2 no such user. */
    String changePwd(String oldPwd, String newPwd, String operatorId) throws SQLException {
        List<Map<String, Object>> r = query("select password from posusers where userid = ?", operatorId);
        if (r.isEmpty()) {
            return "2";
        }
        Object pwd = r.get(0).get("PASSWORD");
        if (!(pwd == null ? "" : pwd.toString()).equals(oldPwd == null ? "" : oldPwd)) {
            return "1";
        }
        update("update posusers set password = ? where userid = ?", newPwd, operatorId);
        return "0";
    }

    /** 0 usable (and bound to this device), 1 no number given, 2 the device holds other numbers, 3 held by another device. */
    String checkTerminalNo(String imei, String terminalNo, String pdaKey) throws SQLException {
        if (terminalNo == null || terminalNo.trim().isEmpty()) {
            return "1";
        }
        if (!"0".equals(fieldAsString("select to_char(count(*)) from pda_terminal where terminalno = ? and pdaimei <> ?", terminalNo, imei))) {
            return "3";
        }
        if (!"0".equals(fieldAsString("select to_char(count(*)) from pda_terminal where pdaimei = ? and terminalno <> ?", imei, terminalNo))) {
            return "2";
        }
        if ("0".equals(fieldAsString("select to_char(count(*)) from pda_terminal where pdaimei = ?", imei))) {
            update("insert into pda_terminal (pdaimei, terminalno, pdakey, regdate) values (?, ?, ?, sysdate)", imei, terminalNo, pdaKey);
        }
        return "0";
    }

    /**
     * A trial user registers (UserRegisterActivity): regInfos is JSON with name, mobilephone,
     * address, e_mail, memo, operatorcode, operatorpsd. The server keeps the registration and
     * makes the login user (peopleinfo + posusers). OK, or the reason it is refused.
     */
    String regNewUser(String regInfos) throws SQLException {
        JsonObject o = JsonParser.parseString(regInfos).getAsJsonObject();
        String code = o.has("operatorcode") ? o.get("operatorcode").getAsString().trim() : "";
        String pwd = o.has("operatorpsd") ? o.get("operatorpsd").getAsString() : "";
        if (code.isEmpty() || pwd.isEmpty()) {
            return "用户代码和密码不能为空";
        }
        if (!"0".equals(fieldAsString("select to_char(count(*)) from peopleinfo where code = ?", code))) {
            return "用户" + code + "已存在";
        }
        conn.setAutoCommit(false);
        try {
            long id = nextId("peopleinfo");
            update("insert into peopleinfo (id, code, name, usestate) values (?, ?, ?, '01')", id, code,
                    o.has("name") ? o.get("name").getAsString() : code);
            update("insert into posusers (userid, password, usestate) values (?, ?, '01')", id, pwd);
            update("insert into reg_user (id, reginfos, regdate) values (?, ?, sysdate)", nextId("reg_user"), regInfos);
            conn.commit();
        } catch (SQLException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.setAutoCommit(true);
        }
        return "OK";
    }

    // ---------------------------------------------------------------- bills

    /**
     * moblieantiaudit: takes a sale back from the server so the device can change (operMode 1)
     * or revoke (2) it. OK; NORECERR when the server holds no such bill; UPDAERR when it is
     * already audited (usestate 06) and may not change.
     */
    String antiAudit(String billno, String operatorId, String serialNo, String operMode) throws SQLException {
        List<Map<String, Object>> r = query("select id, usestate, chosebillno from bill_possale_m where billno = ?", billno);
        if (r.isEmpty()) {
            return "NORECERR";
        }
        Object id = r.get(0).get("ID");
        if ("06".equals(r.get(0).get("USESTATE"))) {
            return "UPDAERR";
        }
        conn.setAutoCommit(false);
        try {
            dropBill(id, "bill_possale_m", "bill_possale_d", "bill_possale_pay");
            update("insert into bill_antiaudit_log (billno, operatorid, mobileserialno, opermode, operdate) values (?, ?, ?, ?, sysdate)",
                    billno, operatorId, serialNo, operMode);
            conn.commit();
        } catch (SQLException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.setAutoCommit(true);
        }
        return "OK";
    }

    /** A shipped sale order becomes completed: OK, else the reason. */
    String confirmRcvGoods(String billno) throws SQLException {
        List<Map<String, Object>> r = query("select usestate from bill_saleorder_m where billno = ?", billno);
        if (r.isEmpty()) {
            return "单据不存在";
        }
        if (!"03".equals(r.get(0).get("USESTATE"))) {
            return "单据未发货，不能确认收货";
        }
        update("update bill_saleorder_m set usestate = '04' where billno = ?", billno);
        return "OK";
    }

    /** Lines of sales (and returns) with their bill. */
    private static final String SALE_LINES = "bill_possale_m m join bill_possale_d d on d.id = m.id";
    /** Lines of sale orders with their bill. */
    private static final String ORDER_LINES = "bill_saleorder_m m join bill_saleorder_d d on d.id = m.id";

    /** The goods lines (the line types afterSale moves stock by); money lines (3, 4, 46, 9) are left out. */
    private static final String GOODS = " and d.billtype in (0, 1, 2, 12, 13, 21, 22, 23, 42, 551, 552, 553, 554, 661, 662)";
    /** A goods line's sign in sales sums: -1 for the returns (1, 12, 13, as afterSale takes them back), else 1. */
    private static final String SALE_SIGN = "decode(d.billtype,1,-1,12,-1,13,-1,1)";

    /** A number of small units (num) of the ware w as unit text, in the form of the bill lines' descnum ("1箱2瓶", "-4瓶"; none: "0"). */
    private static String descNum(String num) {
        String f = "decode(sign(w.fstpackgene - 1),1,w.fstpackgene)", s = "decode(sign(w.sndpackgene - 1),1,w.sndpackgene)";
        String n = "abs(" + num + ")", rest = "nvl(mod(" + n + ", " + f + "), " + n + ")", fst = "trunc(" + n + " / " + f + ")";
        String snd = "trunc(" + rest + " / " + s + ")", sml = "cast(nvl(mod(" + rest + ", " + s + "), " + rest + ") as decfloat)";
        return "decode(nvl(" + num + ",0),0,'0',decode(sign(" + num + "),-1,'-') || case when " + fst + " > 0 then " + fst + " || w.fstunit end"
                + " || case when " + snd + " > 0 then " + snd + " || w.sndunit end"
                + " || case when " + sml + " > 0 then rtrim(to_char(" + sml + ",'FM9999999990.9999'),'.') || w.smallunit end)";
    }

    /** A customer's (0: all of the buyer's customers) sales, ware by ware, in a date range: goods lines, quantities as unit text. */
    private String wareSum(String lines, Map<String, String> p) throws SQLException {
        return ds(query("select d.wareid as WAREID, w.code as WARECODE, w.name as WARENAME, w.basicspec as WARESPEC,"
                + descNum("sum(decode(" + SALE_SIGN + ",1,d.smlnumber,0))") + " as SALE_DESCNUM, " + descNum("sum(decode(" + SALE_SIGN + ",-1,d.smlnumber,0))") + " as SALERTN_DESCNUM,"
                + " sum(" + SALE_SIGN + " * d.totalsale) as NETSALESMONEY"
                + " from " + lines + " left join wareinfo w on w.id = d.wareid"
                + " where (? = 0 or m.customerid = ?) and (? = 0 or m.buyer = ?) and m.usestate <> '02'" + GOODS
                + " and m.idate >= " + day("?") + " and m.idate < " + day("?") + " + 1"
                + " group by d.wareid, w.code, w.name, w.basicspec, w.fstpackgene, w.sndpackgene, w.fstunit, w.sndunit, w.smallunit order by w.code",
                num(p.get("customerid")), num(p.get("customerid")), num(p.get("buyerid")), num(p.get("buyerid")), p.get("startdate"), p.get("enddate")));
    }

    private String wareDetail(String lines, Map<String, String> p) throws SQLException {
        return ds(query("select d.wareid as WAREID, to_char(m.idate,'yyyy-mm-dd') as XSDATE, m.billno as BILLNO,"
                + " d.smlsale as SALEPRICE, " + descNum(SALE_SIGN + " * d.smlnumber") + " as DESCNUM, d.fstsale as FSTSALE, d.smlsale as SMLSALE"
                + " from " + lines + " left join wareinfo w on w.id = d.wareid"
                + " where (? = 0 or m.customerid = ?) and d.wareid = ? and (? = 0 or m.buyer = ?) and m.usestate <> '02'" + GOODS
                + " and m.idate >= " + day("?") + " and m.idate < " + day("?") + " + 1 order by m.idate desc, m.billno",
                num(p.get("customerid")), num(p.get("customerid")), p.get("wareid"), num(p.get("buyerid")), num(p.get("buyerid")), p.get("startdate"), p.get("enddate")));
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The order-line columns the client reads (saveSaleOrder), for orders (m, d) with customer, store, buyer and ware. */
    private static final String ORDER_INFO = "select m.id as ID, m.billno as BILLNO, m.storehouseid as STOREHOUSEID,"
            + " m.storehouseid1 as STOREHOUSEID1, s.name as STORE_NAME, m.customerid as CUSTOMERID, c.name as CUSTOMER_NAME,"
            + " m.buyer as BUYER, b.name as BUYER_NAME, m.operator as OPERATOR, o.code as OPERATORCODE, o.name as OPERATORNAME,"
            + " m.totalmoney as TOTALMONEY, nvl(m.paidmoney,0) as PAIDMONEY, nvl(m.agiomoney,0) as AGIOMONEY, nvl(m.agiorate,100) as AGIORATE,"
            + " nvl(m.memo,' ') as MEMO, m.costid as COSTID, m.costname as COSTNAME,"
            + " decode(m.usestate,'01','待审核','02','已审核','03','已发货','04','已完成','作废') as USESTATE, m.usestate as USESTATECODE,"
            + " d.wareid as WAREID, w.code as WARECODE, w.name as WARENAME, w.basicspec as WARESPEC, nvl(d.warebarcode, w.ibarcode) as WAREBARCODE,"
            + " w.smallunit as WAREUNIT, w.fstunit as FSTUNIT, w.sndunit as SNDUNIT, d.fstpackgene as FSTPACKGENE, d.sndpackgene as SNDPACKGENE,"
            + " d.billtype as BILLTYPE, d.fstnumber as FSTNUMBER, d.smlnumber as SMLNUMBER, d.descnum as DESCNUM, d.fstsale as FSTSALE,"
            + " d.smlsale as SMLSALE, d.totalsale as TOTALSALE, nvl(d.memo,' ') as DETAILMEMO, to_char(d.productdate,'yyyy-mm-dd') as PRODUCTDATE,"
            + " d.multipst_billno as MULTIPST_BILLNO, d.multipst_name as MULTIPST_NAME, nvl(d.multipst_num,0) as MULTIPST_NUM"
            + " from bill_saleorder_m m join bill_saleorder_d d on d.id = m.id left join wareinfo w on w.id = d.wareid"
            + " left join vdr_ctm_info c on c.id = m.customerid left join storehouseinfo s on s.id = m.storehouseid"
            + " left join peopleinfo b on b.id = m.buyer left join peopleinfo o on o.id = m.operator";

    /** The same columns for sales and returns (bill_possale). */
    private static final String SALE_INFO = ORDER_INFO
            .replace("bill_saleorder_m m join bill_saleorder_d d", "bill_possale_m m join bill_possale_d d")
            .replace("m.storehouseid1 as STOREHOUSEID1", "nvl(m.rtnstorehouseid,m.storehouseid) as STOREHOUSEID1")
            .replace("nvl(m.paidmoney,0) as PAIDMONEY, nvl(m.agiomoney,0) as AGIOMONEY", "nvl(m.factpay,0) as PAIDMONEY, nvl(m.agio_money,0) as AGIOMONEY")
            .replace("m.costid as COSTID, m.costname as COSTNAME,", "0 as COSTID, ' ' as COSTNAME,")
            .replace("decode(m.usestate,'01','待审核','02','已审核','03','已发货','04','已完成','作废')",
                    "decode(m.usestate,'02','作废','06','已审核','待审核')");

    /**
     * Sale orders to deliver: audited (02) orders of a store (isbuyer 1: with the orders of no store).
     * USESTATE 01 marks them as not yet delivered; USESTATECODE 06 marks an order without a store.
     */
    private String saleOrderInfos(String storehouseId, String isBuyer) throws SQLException {
        String sql = ORDER_INFO.replace("m.usestate as USESTATECODE", "decode(m.storehouseid,null,'06','07') as USESTATECODE")
                .replace("decode(m.usestate,'01','待审核','02','已审核','03','已发货','04','已完成','作废')", "'01'");
        String where = "1".equals(isBuyer) ? " where (m.storehouseid = ? or m.storehouseid is null)" : " where m.storehouseid = ?";
        return ds(query(sql + where + " and m.usestate = '02' order by m.billno, d.row_id", storehouseId));
    }

    /** A customer's (0: all of the buyer's customers) sale orders in a date range; billstate 1: shipped only. */
    private String saleBills(Map<String, String> p) throws SQLException {
        return ds(query(ORDER_INFO + " where (? = 0 or m.customerid = ?) and (? = 0 or m.buyer = ?)"
                + " and (? = 0 or m.usestate = '03') and m.idate >= " + day("?") + " and m.idate < " + day("?") + " + 1"
                + " order by m.billno, d.row_id",
                num(p.get("customerid")), num(p.get("customerid")), num(p.get("buyerid")), num(p.get("buyerid")),
                num(p.get("billstate")), p.get("startdate"), p.get("enddate")));
    }

    /** The lines of one bill (a sale, an order, or a debt bill's sale); a sale's money lines (expenses) under their own names. */
    private String specBillInfos(String billno) throws SQLException {
        String cols = "select nvl(w.name,d.warename) as WARENAME, w.basicspec as WARESPEC, d.smlsale as SMLSALE,"
                + " nvl(d.descnum,' ') as DESCNUM, " + SALE_SIGN + " * d.totalsale as TOTALMONEY,"
                + " nvl(d.memo,' ') as DETAILMEMO from ";
        List<Map<String, Object>> rows = query(cols + SALE_LINES + " left join wareinfo w on w.id = d.wareid" + GOODS
                + " where m.billno = ? order by d.row_id", billno);
        if (rows.isEmpty()) {
            rows = query(cols.replace("nvl(w.name,d.warename)", "w.name") + ORDER_LINES + " left join wareinfo w on w.id = d.wareid where m.billno = ? order by d.row_id", billno);
        }
        return ds(rows);
    }

    /** The price of a ware for a customer: its customer price, else its price system's, else the ware's own (BillType 1: return price). */
    private String ctmWarePrice(String ctmId, String wareId, String billType) throws SQLException {
        List<Map<String, Object>> r = query("select saleprice from customer_price where customerid = ? and wareid = ?", ctmId, wareId);
        if (r.isEmpty()) {
            r = query("select p.saleprice from warepricesystem p join vdr_ctm_info c on c.pricesystem = p.pricesystemid"
                    + " where c.id = ? and p.wareid = ?", ctmId, wareId);
        }
        if (r.isEmpty()) {
            r = query("select " + ("1".equals(billType) ? "nvl(smlrtnprice, smlsale)" : "smlsale") + " from wareinfo where id = ?", wareId);
        }
        return r.isEmpty() || r.get(0).values().iterator().next() == null ? "0" : text(r.get(0).values().iterator().next());
    }

    /** mark 1: customers (condition1: name part, condition2: kind id); else kinds of wares (condition1: parent id). */
    private String ctmsOrKinds(String mark, String c1, String c2) throws SQLException {
        if ("1".equals(mark)) {
            return ds(query("select id as ID, code as CODE, name as NAME, address as ADDRESS from vdr_ctm_info"
                    + " where usestate <> '02' and name like ? and (? = 0 or customerkind = ?) order by code",
                    "%" + (c1 == null ? "" : c1) + "%", num(c2), num(c2)));
        }
        return ds(query("select id as ID, code as CODE, name as NAME, parentid as PARENTID from kindinfo"
                + " where usestate <> '02' and (? = 0 or parentid = ?) order by code", num(c1), num(c1)));
    }

    /**
     * The map service's reverse geocoder (GET /geocoder/v2/?location=lat,lng&pois=1): the places of
     * the landmark table, nearest first, as {"status":0,"result":{"pois":[{"name","addr","point":{"x","y"}}]}}.
     */
    public synchronized String landmarks(double lat, double lng) throws SQLException {
        JsonArray pois = new JsonArray();
        for (Map<String, Object> r : query("select name, addr, longitude, latitude from landmark"
                + " order by power(longitude - ?, 2) + power(latitude - ?, 2)", lng, lat)) {
            JsonObject point = new JsonObject();
            point.addProperty("x", ((Number) r.get("LONGITUDE")).doubleValue());
            point.addProperty("y", ((Number) r.get("LATITUDE")).doubleValue());
            JsonObject poi = new JsonObject();
            poi.addProperty("name", text(r.get("NAME")));
            poi.addProperty("addr", text(r.get("ADDR")));
            poi.add("point", point);
            pois.add(poi);
        }
        JsonObject result = new JsonObject();
        result.add("pois", pois);
        JsonObject root = new JsonObject();
        root.addProperty("status", 0);
        root.add("result", result);
        return root.toString();
    }
}
