package com.midalor.androidversion;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.ShopInfos;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 公用方法：数字与文本、日期、本地库查询、商品选择SQL、单位换算、权限、单据在表间的转移、
 * 上传用的JSON、打印文本和定位。
 */
public class pubUtils {

    /*
     * ===================== 数字与文本 =====================
     */

    /**
     * 文本转double，空或非数字时为0
     */
    public static double getdouble(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 文本转int，带小数的取整数部分，空或非数字时为0
     */
    public static int getInt(String str) {
        if (str == null) {
            return 0;
        }
        String s = str.trim();
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 去掉小数末尾的0，例如 3.50 显示为 3.5，3.0 显示为 3
     */
    public static String removeTailZero(double value) {
        String s = new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    /**
     * 比较两个数：小于返回-1，等于返回0，大于返回1
     */
    public static int compareTo(double d1, double d2) {
        return new BigDecimal(Double.toString(d1)).compareTo(new BigDecimal(Double.toString(d2)));
    }

    /**
     * 是否为整数（只含数字）
     */
    public static boolean isNumberic(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        return str.trim().matches("-?[0-9]+");
    }

    /*
     * ===================== 日期 =====================
     */

    /**
     * 按格式取当前时间，格式为null时取 yyyyMMddHHmmss（用作文件名）
     */
    public static String getCurrTime(String format) {
        SimpleDateFormat df = new SimpleDateFormat(format == null ? "yyyyMMddHHmmss" : format, Locale.CHINESE);
        return df.format(new Date());
    }

    /**
     * 日期选择的年、月（0起）、日转为 yyyy-MM-dd
     */
    public static String getDateString(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * 服务器返回的日期文本转为 yyyy-MM-dd
     */
    public static String getDateString(String dateStr) {
        return formatDateText(dateStr, "yyyy-MM-dd");
    }

    /**
     * 服务器返回的日期文本按格式转换，格式为null时为 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateString(String dateStr, String format) {
        return formatDateText(dateStr, format == null ? "yyyy-MM-dd HH:mm:ss" : format);
    }

    /**
     * 服务器返回的日期文本按格式转换，格式为null时为 yyyy-MM-dd（只取日期）
     */
    public static String getDateDString(String dateStr, String format) {
        return formatDateText(dateStr, format == null ? "yyyy-MM-dd" : format);
    }

    private static final String[] DATE_PATTERNS = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd H:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};

    private static Date parseDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        String s = dateStr.trim().replace('T', ' ');
        for (String p : DATE_PATTERNS) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(p, Locale.CHINESE);
                df.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = df.parse(s, pos);
                if (d != null && (pos.getIndex() == s.length() || s.charAt(pos.getIndex()) == '.')) {
                    return d;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static String formatDateText(String dateStr, String format) {
        if (dateStr == null || dateStr.trim().length() == 0 || dateStr.equals("null")) {
            return "";
        }
        Date d = parseDate(dateStr);
        if (d == null) {
            return dateStr;
        }
        return new SimpleDateFormat(format, Locale.CHINESE).format(d);
    }

    /**
     * 两个时间相隔的天数（按日历日计）
     */
    public static int daysBetween(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        clearTime(c1);
        clearTime(c2);
        return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / (24d * 3600 * 1000));
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /*
     * ===================== 本地库查询 =====================
     */

    private static String selectSql(String table, String field, String where) {
        return "select " + field + " from " + table + (TextUtils.isEmpty(where) ? "" : " where " + where);
    }

    /**
     * 查询本地表的一个值（第一行），无记录或值为空时为""
     */
    public static String sltGetFieldAsString(Context context, String table, String field, String where,
                                             String[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return sltGetFieldAsString(db, table, field, where, args);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 用给定的数据库连接查询一个值（第一行），无记录或值为空时为""
     */
    public static String sltGetFieldAsString(SQLiteDatabase db, String table, String field, String where,
                                             String[] args) {
        Cursor c = null;
        try {
            c = db.rawQuery(selectSql(table, field, where), args);
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 查询本地表一列的全部行，非空的值以逗号连接（如用户的多条业务线），无记录时为""
     */
    public static String sltGetFieldAsString1(Context context, String table, String field, String where,
                                              String[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        try {
            c = db.rawQuery(selectSql(table, field, where), args);
            while (c.moveToNext()) {
                if (!c.isNull(0) && c.getString(0).length() > 0) {
                    sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return sb.toString();
    }

    /**
     * 查询本地表的一个整数值，无记录或为空时为0
     */
    public static int sltGetFieldAsInteger(Context context, String table, String field, String where,
                                           String[] args) {
        return (int) sltGetFieldAsDouble(context, table, field, where, args);
    }

    /**
     * 查询本地表的一个数值，无记录或为空时为0
     */
    public static double sltGetFieldAsDouble(Context context, String table, String field, String where,
                                             String[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectSql(table, field, where), args);
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getDouble(0);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 查询本地表（或子查询）的多行，列名转大写作键，值为文本。无记录时为空列表，出错时为null
     */
    public static ArrayList<HashMap<String, String>> sltGetTableInfos(Context context, String table,
                                                                      String[] columns, String selection, String[] selectionArgs, String groupBy,
                                                                      String having, String orderBy, String limit) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        try {
            c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < names.length; i++) {
                    map.put(names[i].toUpperCase(Locale.US), c.getString(i));
                }
                list.add(map);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 本地表的字段名（逗号分隔），不含本地自增的 _id，用作从服务器下载该表时的字段列表
     */
    public static String sltGetFieldNames(Context context, String table) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        try {
            c = db.rawQuery("pragma table_info(" + table + ")", null);
            int nameIdx = c.getColumnIndex("name");
            int typeIdx = c.getColumnIndex("type");
            while (c.moveToNext()) {
                String name = c.getString(nameIdx);
                String type = c.getString(typeIdx);
                // 去除本地自增键和时间戳字段
                if (name.startsWith("_") || name.equalsIgnoreCase("timestamp")
                        || (type != null && type.toUpperCase(Locale.US).contains("TIMESTAMP"))) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return sb.toString();
    }

    /*
     * ===================== 权限与状态 =====================
     */

    /**
     * 参数权限：normalparasetup 中该编码的参数值为"0"（启用）时为true
     */
    public static boolean getPermission(Context context, String code, CrashApplication publicValues) {
        return "0".equals(sltGetFieldAsString(context, "normalparasetup", "paravalue", "code = ?",
                new String[]{code}));
    }

    /**
     * 用户功能权限（服务器权限码 perm N）：posusers.str_permissions 的第 N+1 位为"0"时有该权限
     */
    public static boolean isGetData(Context context, CrashApplication publicValues, int permCode) {
        Integer userId = publicValues.getBuyerID();
        if (userId == null || userId == 0) {
            userId = publicValues.getOperatorID();
        }
        if (userId == null || permCode < 0) {
            return false;
        }
        String flag = sltGetFieldAsString(context, "posusers", "substr(str_permissions,?,1)",
                "userid = ?", new String[]{String.valueOf(permCode + 1), String.valueOf(userId)});
        return "0".equals(flag);
    }

    /**
     * 登录后：当日业务员还未签到则打开签到界面（签到后进入主菜单），否则直接进入主菜单
     */
    public static void isSign(Activity activity) {
        CrashApplication publicValues = (CrashApplication) activity.getApplication();
        int signCount = sltGetFieldAsInteger(activity, "salesman_picture", "ifnull(count(*),0)",
                "picturetype = ? and buyerid = ? and substr(localtime,1,10) = ?",
                new String[]{"签到", String.valueOf(publicValues.getBuyerID()), getCurrTime("yyyy-MM-dd")});
        Intent intent = new Intent();
        if (signCount > 0) {
            intent.setClass(activity, MainMenuActivity.class);
        } else {
            intent.putExtra("customerid", 0);
            intent.putExtra("customercode", "");
            intent.putExtra("customername", "");
            intent.putExtra("picturetype", "签到");
            intent.putExtra("typemark", "1");
            intent.putExtra("ismain", true);
            intent.setClass(activity, SalesmanSignActivity.class);
        }
        activity.startActivity(intent);
    }

    /**
     * 程序版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 由图片的Uri取得文件的绝对路径
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                        null, null);
                if (c != null && c.moveToFirst()) {
                    return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * 上传本机新增或修改的客户（tmp_vdr_ctm_info）。无待传客户或上传成功时返回"OK"，
     * 成功后本地客户编号换成服务器编号；失败时返回服务器的回复
     */
    public static String isHaveVdrInfo(Context context, CrashApplication publicValues, SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery("select ifnull(count(*),0) from tmp_vdr_ctm_info", null);
            c.moveToFirst();
            if (c.getInt(0) == 0) {
                return "OK";
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        String result = httpConn.upDataToServer("VDRS", getVdrArray(context).toString(), publicValues.getSrvUrl());
        if (result == null) {
            return "ERRO";
        }
        String[] rst = result.split(":");
        if (rst[0].equals("OK")) {
            db.delete("tmp_vdr_ctm_info", null, null);
            resetLocalDate(context, rst);
            return "OK";
        }
        return result;
    }

    /*
     * ===================== 单据在表间的转移 =====================
     */

    /**
     * 下载配送订单（本机库房的订单）到 down_saleorder_m / down_saleorder_d
     */
    public static boolean downSaleOrders(Context context, CrashApplication publicValues) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // 按本机库房取订单；业务员（isbuyer 1）还取未指定库房的订单
        boolean byStore = "配送员".equals(publicValues.getBuyerType());
        ArrayList<SaleOrderInfo> infos = httpConn.getSaleOrderInfos(
                String.valueOf(publicValues.getLocalStoreID()),
                publicValues.getSrvUrl(), activity, byStore ? "0" : "1");
        if (infos == null) {
            return false;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from down_saleorder_d where billno like 'XD%'");
            db.execSQL("delete from down_saleorder_m where billno like 'XD%'");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return saveSaleOrderInfoToLocation1(infos, context, 0);
    }

    /**
     * 把服务器返回的单据行（每行一条明细，带单据头信息）存入 down_saleorder_m / down_saleorder_d。
     * 单据头按 (_id, billno) 只存一次。
     */
    public static boolean saveSaleOrderInfoToLocation1(ArrayList<SaleOrderInfo> infos, Context context, int type) {
        if (infos == null) {
            return false;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            for (SaleOrderInfo s : infos) {
                Cursor c = db.rawQuery("select count(*) from down_saleorder_m where _id = ? and billno = ?",
                        new String[]{s.getID(), s.getBillNo()});
                c.moveToFirst();
                boolean exists = c.getInt(0) > 0;
                c.close();
                if (!exists) {
                    ContentValues m = new ContentValues();
                    m.put("_id", s.getID());
                    m.put("billno", s.getBillNo());
                    m.put("customerid", s.getCustomerId());
                    m.put("customer_name", s.getCustomerName());
                    m.put("storehouseid", s.getStoreHouseId());
                    m.put("store_name", s.getStoreName());
                    m.put("buyer", s.getBuyer());
                    m.put("buyer_name", s.getBuyerName());
                    m.put("operator", s.getOperator());
                    m.put("operatorcode", s.getOperatorCode());
                    m.put("operatorname", s.getOperatorName());
                    m.put("totalmoney", getdouble(s.getTotalMoney()));
                    m.put("memo", s.getMemo());
                    m.put("usestate", s.getUseState());
                    m.put("usestatecode", s.getUsestateCode());
                    m.put("paidmoney", getdouble(s.getPAIDMONEY()));
                    db.insert("down_saleorder_m", null, m);
                }
                ContentValues d = new ContentValues();
                d.put("id", s.getID());
                d.put("billno", s.getBillNo());
                d.put("billtype", getInt(s.getBillType()));
                d.put("storehouseid", getInt(s.getStoreHouseId1()));
                d.put("wareid", getInt(s.getWareId()));
                d.put("warecode", s.getWareCode());
                d.put("warename", s.getWareName());
                d.put("wareunit", s.getWareUnit());
                d.put("warespec", s.getWareSpec());
                d.put("warebarcode", s.getWareBarCode());
                d.put("colorcode", s.getCostId());
                d.put("colorname", s.getCostName());
                d.put("fstpackgene", getdouble(s.getFstPackgene()));
                d.put("sndpackgene", getdouble(s.getSndPackgene()));
                d.put("Normal_SmlSale", getdouble(s.getSmlSale()));
                d.put("fstsale", getdouble(s.getFstSale()));
                d.put("smlsale", getdouble(s.getSmlSale()));
                d.put("fstnumber", s.getFstNumber());
                d.put("descnum", s.getDescNum());
                d.put("smlnumber", getdouble(s.getSmlNumber()));
                d.put("totalsale", getdouble(s.getTotalSale()));
                d.put("original_agiorate", 1);
                d.put("agiorate", s.getAgiOrate() == null || s.getAgiOrate().trim().length() == 0 ? 1
                        : getdouble(s.getAgiOrate()));
                d.put("agiomoney", getdouble(s.getAgiMoney()));
                d.put("Memo", s.getDetailmemo());
                d.put("fstunit", s.getFstUnit());
                d.put("sndunit", s.getSndUnit());
                d.put("multipst_billno", s.getmultipst_billno());
                d.put("multipst_name", s.getMultipst_name());
                d.put("multipst_num", s.getMultipst_num());
                d.put("productdate", s.getProductdate());
                db.insert("down_saleorder_d", null, d);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 从服务器取该库房的商品库存，更新 wareinfo.stocknum（本机库存）
     */
    public static boolean updataWareStock(Context context, boolean isShowErr, Integer storeId) {
        return getLocalStockNum(context, storeId, ((CrashApplication) context.getApplicationContext()).getSrvUrl(),
                isShowErr);
    }

    /*
     * ===================== 数字与文本（续） =====================
     */

    /**
     * 截去小数部分取整
     */
    public static int convertsToInt(double value) {
        return (int) value;
    }

    /**
     * 数字文本去掉小数末尾的0和小数点，例如 "24.50" 为 "24.5"，"6.0" 为 "6"
     */
    public static String subZeroAndDot(String s) {
        if (s == null) {
            return "";
        }
        if (s.indexOf(".") > 0 && !s.contains("E")) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * 按小数位四舍五入（同 round）
     */
    public static double decimalRound(double value, int scale) {
        return round(value, scale);
    }

    /**
     * 除法，结果保留scale位小数；除数为0时为0
     */
    public static double div(double v1, double v2, int scale) {
        if (v2 == 0) {
            return 0;
        }
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 是否为数字（可带负号和小数）
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        return str.trim().matches("-?[0-9]+(\\.[0-9]*)?|-?\\.[0-9]+");
    }

    /**
     * 是否为固定电话号码（可带区号和分机号）
     */
    public static boolean isPhone(String str) {
        if (str == null) {
            return false;
        }
        return str.trim().matches("(0[0-9]{2,3}-?)?[1-9][0-9]{6,7}(-[0-9]{1,4})?");
    }

    /**
     * 是否为手机号码
     */
    public static boolean isMobile(String str) {
        if (str == null) {
            return false;
        }
        return str.trim().matches("1[3-9][0-9]{9}");
    }

    private static int gbkLength(String s) {
        try {
            return s.getBytes("GBK").length;
        } catch (Exception e) {
            return s.length();
        }
    }

    /**
     * 文本按GBK编码的字节宽度（汉字为2）
     */
    public static int ecGetLength(String str) {
        return str == null ? 0 : gbkLength(str);
    }

    /**
     * 取文本的前len个字节宽度（按charset编码，为null时为GBK），不截断汉字，不足部分补空格
     */
    public static String ecSubstring(String str, int len, String charset) {
        if (str == null) {
            str = "";
        }
        String cs = charset == null ? "GBK" : charset;
        StringBuilder sb = new StringBuilder();
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            String ch = str.substring(i, i + 1);
            int w;
            try {
                w = ch.getBytes(cs).length;
            } catch (Exception e) {
                w = 1;
            }
            if (width + w > len) {
                break;
            }
            sb.append(ch);
            width += w;
        }
        while (width < len) {
            sb.append(' ');
            width++;
        }
        return sb.toString();
    }

    /**
     * 文本右对齐到len个GBK字节宽度（前面补空格），超长时截取
     */
    public static String ecSubstring1(String str, int len) {
        if (str == null) {
            str = "";
        }
        int w = gbkLength(str);
        if (w >= len) {
            return ecSubstring(str, len, null);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = w; i < len; i++) {
            sb.append(' ');
        }
        return sb.append(str).toString();
    }

    /*
     * ===================== 日期（续） =====================
     */

    /**
     * 日期文本：年、月、日各标志为"1"时显示，第4个标志为"1"时用"年月日"，否则用"-"分隔
     */
    public static String getStringDate(Date date, String showYear, String showMonth, String showDay,
                                       String chineseUnit) {
        boolean cn = "1".equals(chineseUnit);
        StringBuilder p = new StringBuilder();
        if ("1".equals(showYear)) {
            p.append(cn ? "yyyy年" : "yyyy");
        }
        if ("1".equals(showMonth)) {
            p.append(cn ? "MM月" : (p.length() > 0 ? "-MM" : "MM"));
        }
        if ("1".equals(showDay)) {
            p.append(cn ? "dd日" : (p.length() > 0 ? "-dd" : "dd"));
        }
        return new SimpleDateFormat(p.toString(), Locale.CHINESE).format(date);
    }

    /**
     * 星期几，例如"星期一"
     */
    public static String getWeekStr(Date date) {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 时间 HH:mm:ss
     */
    public static String getTimeShort(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(date);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss（照片水印用）
     */
    public static String getNetTime() {
        return getCurrTime("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 手机日期与数据同步时取得的服务器日期是否一致；不一致时提示并返回false
     */
    public static boolean isCurrDate(Context context, CrashApplication publicValues) {
        String srvDate = publicValues.getCurrDate();
        if (TextUtils.isEmpty(srvDate)) {
            return true;
        }
        String localDate = getCurrTime("yyyy-MM-dd");
        if (srvDate.trim().startsWith(localDate)) {
            return true;
        }
        ToastUtil.showShort(context, "手机日期(" + localDate + ")与服务器日期(" + srvDate + ")不一致，请先同步数据");
        return false;
    }

    /**
     * 查询(F1菜单)的时间窗口：参数 normalparasetup 编码'170'为"开始时间-结束时间"（HH:mm-HH:mm），
     * 当前时间在窗口内或未设置时为true
     */
    public static boolean ifcrudcasetime(Context context) {
        String window = sltGetFieldAsString(context, "normalparasetup", "paravalue", "code = ?", new String[]{"170"});
        if (TextUtils.isEmpty(window) || !window.contains("-")) {
            return true;
        }
        String[] t = window.split("-");
        String now = getCurrTime("HH:mm");
        String start = t[0].trim();
        String end = t[1].trim();
        return start.compareTo(end) <= 0 ? (now.compareTo(start) >= 0 && now.compareTo(end) <= 0)
                : (now.compareTo(start) >= 0 || now.compareTo(end) <= 0);
    }

    /*
     * ===================== 本地库查询（续） =====================
     */

    /**
     * 把业务线展开为本线路及其下级线路的编号（逗号分隔）；未限定业务线时为 prefix
     */
    public static String getVisLineString(String lines, Context context, String prefix) {
        if (TextUtils.isEmpty(lines)) {
            return prefix;
        }
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        ArrayList<String> args = new ArrayList<String>();
        String where = "id in (" + inArgs(lines, args) + ") or parentid in (" + inArgs(lines, args) + ")";
        ArrayList<HashMap<String, String>> rows = sltGetTableInfos(context, "vehicleline", new String[]{"id"},
                where, args.toArray(new String[0]), null, null, "id", null);
        if (rows != null) {
            for (HashMap<String, String> r : rows) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(r.get("ID"));
            }
        }
        return sb.length() == 0 ? lines : sb.toString();
    }

    /**
     * 逗号分隔的编号列表：每一项加入 args，返回同样多的 ?，如 "3, 5" 得到 "?,?"
     */
    public static String inArgs(String list, ArrayList<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String id : list.split(",")) {
            sb.append(sb.length() == 0 ? "?" : ",?");
            args.add(id.trim());
        }
        return sb.toString();
    }

    /**
     * 商品分类列表（表或子查询的 id、code、name 列）
     */
    public static ArrayList<KindInfo> getKindInfos(Context context, String table, String[] columns,
                                                   String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                                                   String limit) {
        ArrayList<HashMap<String, String>> rows = sltGetTableInfos(context, table, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        if (rows == null) {
            return null;
        }
        ArrayList<KindInfo> list = new ArrayList<KindInfo>();
        for (HashMap<String, String> r : rows) {
            list.add(new KindInfo(r.get("NAME"), r.get("ID"), r.get("CODE")));
        }
        return list;
    }

    /**
     * 商品列表（sltGetChoseWareSql 等的列），isKind 为true时各行是分类（ID、CODE、NAME）
     */
    public static ArrayList<WareInfos> getWareInfos(Context context, String table, String[] columns,
                                                    String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                                                    String limit, boolean isKind) {
        ArrayList<HashMap<String, String>> rows = sltGetTableInfos(context, table, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        if (rows == null) {
            return null;
        }
        ArrayList<WareInfos> list = new ArrayList<WareInfos>();
        for (HashMap<String, String> r : rows) {
            WareInfos w = new WareInfos();
            w.setWareId(getInt(r.get("ID")));
            w.setWareCode(r.get("CODE"));
            w.setWareName(r.get("NAME"));
            if (!isKind) {
                w.setWareSpecs(r.get("BASICSPEC"));
                w.setWarebarcode(r.get("IBARCODE"));
                w.setFststocknum(r.get("PACKGENE_NUM"));
                w.setWareStockNum(getdouble(r.get("REMAINSTOCKNUM")));
                w.setSplikMark(r.get("COMBINATIONSPLIT_MARK") == null ? "0" : r.get("COMBINATIONSPLIT_MARK"));
                w.setMainFstStockNum(r.get("MAINSTOCKNUM"));
                w.setMainStockNum(r.get("MAINNUMBER"));
                w.setUpdateTime(r.get("UPDATETIME"));
                w.setWareQgp(r.get("AVAILABLEDAYS"));
            }
            list.add(w);
        }
        return list;
    }

    /**
     * 同 getWareInfos（带主库库存等列的商品列表）
     */
    public static ArrayList<WareInfos> getWareInfos1(Context context, String table, String[] columns,
                                                     String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                                                     String limit, boolean isKind) {
        return getWareInfos(context, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit,
                isKind);
    }

    /**
     * 从服务器取某库房的库存，写入 wareinfo 的主库库存（mainStocknum、mainNumber、updatetime）
     */
    public static boolean getStockNum(Context context, int storeId, String srvUrl, boolean isMainStock) {
        return httpConn.getMainStockData(context, getChoseWareSql2("", String.valueOf(storeId)), "wareinfo", srvUrl,
                isMainStock);
    }

    /**
     * 从服务器取本机库房的库存，写入 wareinfo.stocknum（先清零，服务器只返回有库存的商品）
     */
    public static boolean getLocalStockNum(Context context, Integer storeId, String srvUrl, boolean isShowErr) {
        String sql = getChoseWareSql2("", String.valueOf(storeId));
        String dataJson = httpConn.getHttpString("getTableContexts", sql, srvUrl);
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            if (isShowErr && context instanceof Activity) {
                final Activity a = (Activity) context;
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(a, "获取库存失败");
                    }
                });
            }
            return false;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            org.json.JSONArray array = new org.json.JSONObject(dataJson).getJSONArray("ds");
            db.execSQL("update wareinfo set stocknum = 0");
            for (int i = 0; i < array.length(); i++) {
                db.execSQL("update wareinfo set stocknum = ? where id = ?", new Object[]{
                        array.optJSONObject(i).optString("REMAINSTOCKNUM"), array.optJSONObject(i).optString("ID")});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 打开单据时更新本机库存：联网时从服务器取（异步），billId 大于0（修改已有单据）时不取
     */
    public static void getStockInfos(final Activity activity, final Integer storeId,
                                     final CrashApplication publicValues, int billId, final boolean isShowErr) {
        if (billId > 0 || storeId == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getLocalStockNum(activity, storeId, publicValues.getSrvUrl(), isShowErr);
            }
        });
    }

    /**
     * 客户的商品价格信息（逗号分隔，按位置读取）：0编码,1名称,2条码,3规格,4大包装,5中包装,6大单位,7中单位,
     * 8小单位,9大单位价,10中单位价,11小单位价,12原小单位价,13更新时间,14生产日期,15库存。
     * 小单位价先取客户专价 customer_price，再取客户价格体系 WarePriceSystem，最后取商品批发价。
     */
    public static String sltGetCtmWarePrice(Context context, String ctmId, String wareId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("select w.code,w.name,w.ibarcode,w.basicspec,"
                    + "case when ifnull(w.fstpackgene,0)=0 then 1 else w.fstpackgene end,"
                    + "case when ifnull(w.sndpackgene,0)=0 then 1 else w.sndpackgene end,"
                    + "w.fstunit,w.sndunit,ifnull(w.smallunit,'个'),ifnull(w.fstbatchprice,0),ifnull(w.smlbatchprice,0),"
                    + "(select saleprice from customer_price where customerid = ? and wareid = w.id),"
                    + "(select p.saleprice from warepricesystem p where p.wareid = w.id and p.pricesystemid = "
                    + "(select pricesystem from vdr_ctm_info where id = ?)),"
                    + "(select p.fstsaleprice from warepricesystem p where p.wareid = w.id and p.pricesystemid = "
                    + "(select pricesystem from vdr_ctm_info where id = ?)),"
                    + "ifnull(w.updatetime,''),ifnull(w.productdate,''),ifnull(w.stocknum,0) from wareinfo w where w.id = ?",
                    new String[]{ctmId == null ? "0" : ctmId, ctmId == null ? "0" : ctmId, ctmId == null ? "0" : ctmId, wareId});
            if (!c.moveToFirst()) {
                return "";
            }
            double fstPack = c.getDouble(4);
            double sndPack = c.getDouble(5);
            double normalSml = c.getDouble(10);
            double sml = normalSml;
            double fst = c.getDouble(9);
            if (!c.isNull(11) && c.getDouble(11) > 0) {
                sml = c.getDouble(11);
                fst = round(sml * fstPack, 2);
            } else if (!c.isNull(12) && c.getDouble(12) > 0) {
                sml = c.getDouble(12);
                fst = !c.isNull(13) && c.getDouble(13) > 0 ? c.getDouble(13) : round(sml * fstPack, 2);
            }
            if (fst == 0) {
                fst = round(sml * fstPack, 2);
            }
            double snd = round(sml * sndPack, 2);
            return nvl(c.getString(0)) + "," + nvl(c.getString(1)) + "," + nvl(c.getString(2)) + ","
                    + nvl(c.getString(3)) + "," + removeTailZero(fstPack) + "," + removeTailZero(sndPack) + ","
                    + nvl(c.getString(6)) + "," + nvl(c.getString(7)) + "," + nvl(c.getString(8)) + "," + fst + ","
                    + snd + "," + sml + "," + normalSml + "," + c.getString(14) + "," + c.getString(15) + "," + c.getDouble(16);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static String nvl(String s) {
        return s == null ? "" : s.replace(",", " ");
    }

    /**
     * 客户的小单位常规价：客户价格体系价，没有时为商品批发价
     */
    public static double getCtmWareNormalPrice(Context context, String ctmId, String wareId, SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery("select ifnull((select p.saleprice from warepricesystem p where p.wareid = w.id and "
                    + "p.pricesystemid = (select pricesystem from vdr_ctm_info where id = ?)),ifnull(w.smlbatchprice,0)) "
                    + "from wareinfo w where w.id = ?", new String[]{ctmId, wareId});
            return c.moveToFirst() ? c.getDouble(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /*
     * ===================== 商品选择的SQL =====================
     */

    /**
     * 小单位数量 num 按 fstpackgene、sndpackgene 拆成"1箱2盒3个"的SQL表达式（a为商品表别名），数量为0时为'0'。
     * local为false时生成服务器（Oracle）可用的写法。
     */
    private static String descNumSql(String num, String a, boolean local) {
        // 取整：SQLite 的 cast 向0截断；Oracle/H2 的 cast 会四舍五入，先 trunc
        String ip = local ? "cast(" : "cast(trunc(";
        String is = local ? " as integer)" : ") as integer)";
        String f = "(case when coalesce(" + a + ".fstpackgene,0)>1 then " + a + ".fstpackgene else 0 end)";
        String s = "(case when coalesce(" + a + ".sndpackgene,0)>1 then " + a + ".sndpackgene else 0 end)";
        String fn = "(case when " + f + ">0 then " + ip + num + "/" + f + is + " else 0 end)";
        String r = "(" + num + "-" + fn + "*" + f + ")";
        String sn = "(case when " + s + ">0 then " + ip + r + "/" + s + is + " else 0 end)";
        String m = "(" + r + "-" + sn + "*" + s + ")";
        String mText = local ? "(case when " + m + "=cast(" + m + " as integer) then cast(" + m
                + " as integer) else round(" + m + ",2) end)" : ip + m + is;
        return "(case when coalesce(" + num + ",0)=0 then '0' else "
                + "(case when " + fn + "<>0 then " + fn + "||coalesce(" + a + ".fstunit,'') else '' end)"
                + "||(case when " + sn + "<>0 then " + sn + "||coalesce(" + a + ".sndunit,'') else '' end)"
                + "||(case when " + m + "<>0 then " + mText + "||coalesce(" + a + ".smallunit,'') else '' end) end)";
    }

    private static String choseWareSql(String where, String ctmId, int mode) {
        String stock = mode == 2 ? "coalesce(w.mainstocknum,0)" : "coalesce(w.stocknum,0)";
        String packNum = mode == 2 ? "w.mainnumber" : descNumSql(stock, "w", true);
        return "(select w.id as ID,w.code as CODE,w.name as NAME,w.basicspec as BASICSPEC,"
                + "case when length(ifnull(cw.c_warecode,''))=0 then w.ibarcode else cw.c_warecode end as IBARCODE,"
                + packNum + " as PACKGENE_NUM," + stock + " as REMAINSTOCKNUM,"
                + "ifnull(w.combinationsplit_mark,'0') as combinationsplit_mark,"
                + "w.mainstocknum as MAINSTOCKNUM,w.updatetime as UPDATETIME,w.mainnumber as MAINNUMBER,"
                + "w.availabledays as AVAILABLEDAYS"
                + " from (select * from wareinfo " + (where == null ? "" : where) + ") w"
                + " left join (select wareid,max(c_warecode) as c_warecode from customer_ware where customerid = "
                + getInt(ctmId) + " group by wareid) cw on w.id = cw.wareid)";
    }

    /**
     * 选择商品（本机库存）：where 为 wareinfo 的条件（如 "where kind=3"），ctmId 用于客户的商品编码。
     * 列：ID,CODE,NAME,BASICSPEC,IBARCODE,PACKGENE_NUM(库存描述),REMAINSTOCKNUM(小单位库存),combinationsplit_mark
     */
    public static String sltGetChoseWareSql(String where, String ctmId) {
        return choseWareSql(where, ctmId, 0);
    }

    /**
     * 同 sltGetChoseWareSql，另有主库库存列 MAINSTOCKNUM、UPDATETIME、MAINNUMBER、AVAILABLEDAYS（调拨用）
     */
    public static String sltGetChoseWareSql1(String where, String ctmId) {
        return choseWareSql(where, ctmId, 1);
    }

    /**
     * 选择商品（主库库存，订单用）：PACKGENE_NUM、REMAINSTOCKNUM 取主库库存
     */
    public static String sltGetChoseMainWareSql(String where, String ctmId) {
        return choseWareSql(where, ctmId, 2);
    }

    /**
     * 某商品本机库存的批次（按生产日期合计）：productdate,remainstocknum,packgene_num 及包装、单位列
     */
    public static String sltGetChosedWareSql(String wareId) {
        return "select ifnull(b.productdate,'') as productdate,sum(b.stock_num) as remainstocknum,"
                + descNumSql("sum(b.stock_num)", "w", true) + " as packgene_num,"
                + "w.fstpackgene,w.sndpackgene,w.fstunit,w.sndunit,w.smallunit,min(b.rowid) as _id"
                + " from warebatchtime b join wareinfo w on w.id = b.wareid where b.wareid = " + getInt(wareId)
                + " group by b.productdate having sum(b.stock_num)<>0 order by b.productdate";
    }

    /**
     * 客户可退的预收货品（ctm_prepayment_remainder 的商品余量）：ID,CODE,NAME,BASICSPEC,IBARCODE,
     * PACKGENE_NUM（FragmentRtnGoods3 按空格拆开的"余量 单价 单位"：有大包装时为大包装的单价和单位，如"3箱 18.0 箱"）,
     * PRICE（小单位单价）,wareids（预收行的商品编号列表）
     */
    public static String sltGetRemainRtnGoodsSql(String ctmId) {
        return "(select w.id as ID,w.code as CODE,w.name as NAME,w.basicspec as BASICSPEC,w.ibarcode as IBARCODE,"
                + descNumSql("r.smlnumber", "w", true) + "||' '||(case when w.fstpackgene>1 then round(r.price*w.fstpackgene,2)"
                + "||' '||ifnull(w.fstunit,'') else r.price||' '||ifnull(w.smallunit,'') end) as PACKGENE_NUM,r.price as PRICE,"
                + "r.wareids as wareids"
                + " from ctm_prepayment_remainder r join wareinfo w on w.id = r.wareid"
                + " where r.customerid = " + getInt(ctmId) + " and r.wareid <> 0 and r.smlnumber <> 0)";
    }

    /**
     * 服务器查询：某库房各商品的库存（只列有库存的商品，按编码排序）；wareIds 不为空时只查这些商品。
     * 列：ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM
     */
    public static String getChoseWareSql2(String wareIds, String storeId) {
        return "select w.id as ID,w.name as NAME," + descNumSql("s.stocknum", "w", false) + " as PACKGENE_NUM,"
                + "s.stocknum as REMAINSTOCKNUM from wareinfo w,"
                + " (select wareid,sum(stock_num) as stocknum from warebatchtime where storehouseid = " + getInt(storeId)
                + " group by wareid having sum(stock_num)<>0) s where w.id = s.wareid"
                + (TextUtils.isEmpty(wareIds) ? "" : " and w.id in (" + wareIds + ")") + " order by w.code";
    }

    /**
     * 服务器查询：某库房某商品按生产日期的库存批次。列：PRODUCTDATE,STOCK_NUM,PACKGENE_NUM
     */
    public static String getChoseProductSql(int storeId, String wareId) {
        return "select nvl(to_char(b.productdate,'yyyy-mm-dd'),' ') as PRODUCTDATE,sum(b.stock_num) as STOCK_NUM,"
                + descNumSql("sum(b.stock_num)", "w", false) + " as PACKGENE_NUM"
                + " from warebatchtime b, wareinfo w where w.id = b.wareid and b.storehouseid = " + storeId
                + " and b.wareid = " + getInt(wareId)
                + " group by b.productdate,w.fstpackgene,w.sndpackgene,w.fstunit,w.sndunit,w.smallunit"
                + " having sum(b.stock_num)<>0 order by b.productdate";
    }

    /**
     * 促销组合（多品种配方）的商品行：ids 为商品编号或编码（逗号分隔，iswarecode 为true时按编码），
     * type 0 为销售行，1 为赠品行。列：0 名称,1 编号,2 编码,3 规格,4 条码,5 大单位,6 中单位,7 小单位,
     * 8 大包装,9 中包装,10 库存描述,11 每组数量,12 小单位库存,13 生产日期,
     * 以及当前单据中该组合已录入的 14 数量,15 "大.中.小",16 生产日期,17 数量描述
     */
    public static String sltGetWareNum(String ids, String smlnumber, int billType, String multipstBillNo,
                                       boolean iswarecode, int type) {
        String in = ids == null ? "" : ids.replace("'", "''").replace(",", "','");
        return "select w.name,w.id,w.code,w.basicspec,w.ibarcode,w.fstunit,w.sndunit,ifnull(w.smallunit,'个'),"
                + "case when ifnull(w.fstpackgene,0)=0 then 1 else w.fstpackgene end,"
                + "case when ifnull(w.sndpackgene,0)=0 then 1 else w.sndpackgene end,"
                + descNumSql("coalesce(w.stocknum,0)", "w", true) + ",'" + getdouble(smlnumber) + "',"
                + "coalesce(w.stocknum,0),ifnull(w.productdate,''),"
                + "ifnull(t.smlnumber,0),t.fstnumber,t.productdate,t.descnum"
                + " from wareinfo w left join (select wareid,sum(smlnumber) as smlnumber,max(fstnumber) as fstnumber,"
                + "max(productdate) as productdate,max(descnum) as descnum from tmp_possale where billtype = " + billType
                + " and multipst_billno = '" + (multipstBillNo == null ? "" : multipstBillNo.replace("'", "''"))
                + "' and ifnull(mark,'0') = '" + type + "' group by wareid) t on t.wareid = w.id"
                + " where w." + (iswarecode ? "code" : "id") + " in ('" + in + "') order by w.code";
    }

    /*
     * ===================== 单位换算与金额 =====================
     */

    private static double[] splitNum(double total, double fstPackgene, double sndPackgene) {
        double num = Math.abs(total);
        double fst = 0, snd = 0;
        if (fstPackgene > 1) {
            fst = Math.floor(round(num / fstPackgene, 6));
            num = round(num - fst * fstPackgene, 4);
        }
        if (sndPackgene > 1) {
            snd = Math.floor(round(num / sndPackgene, 6));
            num = round(num - snd * sndPackgene, 4);
        }
        return new double[]{fst, snd, num};
    }

    /**
     * 小单位数量拆为"大.中.小"，例如 33（12、6）为 "2.1.3"；小单位带小数时为 "2.1.3.5"，负数前加"-"
     */
    public static String SmlToFst(double total, double fstPackgene, double sndPackgene) {
        double[] p = splitNum(total, fstPackgene, sndPackgene);
        return (total < 0 ? "-" : "") + (long) p[0] + "." + (long) p[1] + "." + removeTailZero(round(p[2], 4));
    }

    /**
     * "大.中.小" 转为带单位的描述，例如 "2.1.3" 为 "2箱1盒3个"；全为0时为""
     */
    public static String FstNumChanToDescNum(String fstNum, String fstUnit, String sndUnit, String smlUnit) {
        if (fstNum == null || fstNum.length() == 0) {
            return "";
        }
        boolean neg = fstNum.startsWith("-");
        String[] t = (neg ? fstNum.substring(1) : fstNum).split("\\.");
        long fst = t.length > 0 ? (long) getdouble(t[0]) : 0;
        long snd = t.length > 1 ? (long) getdouble(t[1]) : 0;
        double sml = t.length > 3 ? getdouble(t[2] + "." + t[3]) : (t.length > 2 ? getdouble(t[2]) : 0);
        StringBuilder sb = new StringBuilder();
        if (fst != 0) {
            sb.append(fst).append(fstUnit == null ? "" : fstUnit);
        }
        if (snd != 0) {
            sb.append(snd).append(sndUnit == null ? "" : sndUnit);
        }
        if (sml != 0) {
            sb.append(removeTailZero(sml)).append(smlUnit == null ? "" : smlUnit);
        }
        if (sb.length() == 0) {
            return "";
        }
        return (neg ? "-" : "") + sb.toString();
    }

    /**
     * 小单位数量的描述：type 1 为"大.中.小"，0 为带单位描述（为0时"0"加小单位），2 为带单位描述（为0时""）
     */
    public static String getDesNum(double total, double fstPackgene, double sndPackgene, String fstUnit,
                                   String sndUnit, String smlUnit, int type) {
        String fst = SmlToFst(total, fstPackgene, sndPackgene);
        if (type == 1) {
            return fst;
        }
        String desc = FstNumChanToDescNum(fst, fstUnit, sndUnit, smlUnit);
        if (desc.length() == 0 && type == 0) {
            return "0" + (smlUnit == null ? "" : smlUnit);
        }
        return desc;
    }

    /**
     * 金额：小单位数量拆为大、中、小后分别乘各自单价，保留2位
     */
    public static double CalcTotalSale(double total, double fstPackgene, double sndPackgene, double fstPrice,
                                       double sndPrice, double smlPrice) {
        double[] p = splitNum(total, fstPackgene, sndPackgene);
        double money = p[0] * fstPrice + p[1] * sndPrice + p[2] * smlPrice;
        return round(total < 0 ? -money : money, 2);
    }

    /**
     * 金额（只分大单位和小单位）：整的大单位乘大单位价，余下的小单位乘小单位价，保留2位
     */
    public static double CalcTotalSale(double total, double fstPackgene, double smlPrice, double fstPrice) {
        return CalcTotalSale(total, fstPackgene, 0, fstPrice, 0, smlPrice);
    }

    /**
     * 当前单据（tmp_possale）中某商品已录入的数量描述：salenum 为销售行（mark 0），giftnum 为赠品行（mark 1）。
     * billType 0 含 0、21、23，1 含 1、12、13。
     */
    public static HashMap<String, String> getDescNumForCursor(SQLiteDatabase db, int billType, String storeId,
                                                              String wareId) {
        String types = billType == 0 ? "0,21,23" : (billType == 1 ? "1,12,13" : String.valueOf(billType));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("salenum", "");
        map.put("giftnum", "");
        ArrayList<String> args = new ArrayList<String>();
        String in = inArgs(types, args);
        args.add(wareId);
        args.add(storeId);
        Cursor c = null;
        try {
            c = db.rawQuery("select ifnull(mark,'0'),sum(smlnumber),max(fstpackgene),max(sndpackgene),max(fstunit),"
                    + "max(sndunit),max(wareunit) from tmp_possale where billtype in (" + in
                    + ") and wareid = ? and storehouseid = ? group by ifnull(mark,'0')", args.toArray(new String[0]));
            while (c.moveToNext()) {
                String desc = getDesNum(c.getDouble(1), c.getDouble(2), c.getDouble(3), c.getString(4),
                        c.getString(5), c.getString(6), 2);
                map.put("1".equals(c.getString(0)) ? "giftnum" : "salenum", desc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }

    /**
     * 当前调拨单（tmp_waremove）中某商品已录入的数量描述
     */
    public static String getDescNumForCursor(SQLiteDatabase db, int inStoreId, int outStoreId, String wareId) {
        Cursor c = null;
        try {
            c = db.rawQuery("select sum(smlnumber),max(fstpackgene),max(sndpackgene),max(fstunit),max(sndunit),"
                    + "max(wareunit),count(*) from tmp_waremove where in_storeid = ? and out_storeid = ? and wareid = ?",
                    new String[]{String.valueOf(inStoreId), String.valueOf(outStoreId), wareId});
            if (c.moveToFirst() && c.getInt(6) > 0) {
                return getDesNum(c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getString(3), c.getString(4),
                        c.getString(5), 2);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /*
     * ===================== 权限与状态（续） =====================
     */

    /**
     * 要货/退货时能否另选库房（5 要货，6 退货）：除本机库房外有多个库房可选时为true
     */
    public static boolean isChoseStore(Context context, int type, CrashApplication publicValues) {
        Integer local = publicValues.getLocalStoreID();
        int count = sltGetFieldAsInteger(context, "storehouseinfo", "ifnull(count(*),0)", "id <> ?",
                new String[]{String.valueOf(local == null ? 0 : local)});
        return count > 1;
    }

    /**
     * 订单是否锁定售价：用户没有调整售价权限（perm 890）时为true
     */
    public static boolean SalerOrderPrice(Activity activity) {
        return !isGetData(activity, (CrashApplication) activity.getApplication(), 890);
    }

    /**
     * 错误提示框
     */
    public static void errDialog(String msg, Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    /**
     * 文件是否存在
     */
    public static boolean fileIsExists(String path) {
        try {
            return path != null && new java.io.File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /*
     * ===================== 单据在表间的转移（续） =====================
     */

    private static java.util.Set<String> columnsOf(SQLiteDatabase db, String table) {
        java.util.Set<String> cols = new java.util.LinkedHashSet<String>();
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                cols.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        return cols;
    }

    /**
     * 只保留表中存在的列
     */
    private static ContentValues onlyColumns(SQLiteDatabase db, String table, ContentValues cv) {
        java.util.Set<String> cols = columnsOf(db, table);
        ContentValues r = new ContentValues();
        for (String k : cv.keySet()) {
            if (cols.contains(k.toLowerCase(Locale.US))) {
                Object v = cv.get(k);
                if (v == null) {
                    r.putNull(k);
                } else if (v instanceof Integer) {
                    r.put(k, (Integer) v);
                } else if (v instanceof Long) {
                    r.put(k, (Long) v);
                } else if (v instanceof Double) {
                    r.put(k, (Double) v);
                } else {
                    r.put(k, v.toString());
                }
            }
        }
        return r;
    }

    /**
     * 把 src 中符合条件的行复制到明细表 dest，两表同名的列照抄，idCol 置为单据编号；
     * extra 为 src列 -> dest列 的改名对照
     */
    private static void copyRows(SQLiteDatabase db, String src, String where, String[] args, String dest,
                                 long billId, String[][] renames, ContentValues fixed) {
        java.util.Set<String> srcCols = columnsOf(db, src);
        java.util.Set<String> destCols = columnsOf(db, dest);
        StringBuilder into = new StringBuilder();
        StringBuilder sel = new StringBuilder();
        for (String c : srcCols) {
            if (c.equals("_id") || c.equals("id") || !destCols.contains(c) || (fixed != null && fixed.containsKey(c))) {
                continue;
            }
            into.append(into.length() > 0 ? "," : "").append(c);
            sel.append(sel.length() > 0 ? "," : "").append(renamedOrSame(renames, srcCols, c));
        }
        if (renames != null) {
            for (String[] r : renames) {
                if (srcCols.contains(r[0].toLowerCase(Locale.US)) && destCols.contains(r[1].toLowerCase(Locale.US))
                        && !srcCols.contains(r[1].toLowerCase(Locale.US))) {
                    into.append(",").append(r[1]);
                    sel.append(",").append(r[0]);
                }
            }
        }
        java.util.List<String> allArgs = new java.util.ArrayList<String>();
        if (fixed != null) {
            for (String k : fixed.keySet()) {
                if (destCols.contains(k.toLowerCase(Locale.US))) {
                    into.append(",").append(k);
                    sel.append(",?");
                    allArgs.add(fixed.getAsString(k));
                }
            }
        }
        into.append(",id");
        sel.append(",").append(billId);
        if (args != null) {
            for (String a : args) {
                allArgs.add(a);
            }
        }
        db.execSQL("insert into " + dest + " (" + into + ") select " + sel + " from " + src
                + (where == null ? "" : " where " + where), allArgs.toArray());
    }

    /**
     * 目标列与 src 同名、且 src 另有改名到它的列时（如 tmp_possale 的 DetailMemo 和 memo 都对应 Memo），
     * 取改名列，为空时取同名列
     */
    private static String renamedOrSame(String[][] renames, java.util.Set<String> srcCols, String col) {
        if (renames != null) {
            for (String[] r : renames) {
                if (r[1].equalsIgnoreCase(col) && srcCols.contains(r[0].toLowerCase(Locale.US))) {
                    return "coalesce(nullif(" + r[0] + ",'')," + col + ")";
                }
            }
        }
        return col;
    }

    private static long nextId(SQLiteDatabase db, String table1, String table2) {
        long id = 0;
        for (String t : new String[]{table1, table2}) {
            Cursor c = db.rawQuery("select ifnull(max(_id),0) from " + t, null);
            if (c.moveToFirst()) {
                id = Math.max(id, c.getLong(0));
            }
            c.close();
        }
        return id + 1;
    }

    private static String newBillNo(String prefix, String machineNo) {
        return prefix + (machineNo == null ? "" : machineNo) + getCurrTime("yyyyMMddHHmmssSSS");
    }

    private static String billPrefix(int billType) {
        switch (billType) {
            case 1:
                return "XT";
            case 8:
                return "XD";
            case 66:
                return "JH";
            case 46:
                return "FY";
            default:
                return "XS";
        }
    }

    /**
     * 保存当前单据：把 tmp_possale 的全部商品行存为一张单据，写入本地单据表
     * bill_possale_m/_d（查询、打印用）和上传队列 tmp_possale_m/_d，收款写入 _pay（现金科目）
     * 和 _pay1（收款方式，含欠款），记下单据对本地库存、预收、欠款等的影响（bookBill），然后清空 tmp_possale。
     * 返回单据编号（_id），失败时为-1。
     * billId 大于0时为修改已有单据：沿用其编号，先删去旧的本地单据。
     */
    public static int sqlite_tmp_possaleToPossale(Context context, int billType, int deptId, int memberNo,
                                                  int cashBankId, int payRcvId, double agioMoney, double factPay, double rtnMoney, Double totalMoney,
                                                  double cardCent, String customerName, String storeName, String buyerName, String memo,
                                                  String operatorCode, String operatorName, String machineNo, Integer operatorId, Integer billId,
                                                  String billNo, String memo2, double cutAdvCharge, double addAdvCharge, String mobileCode,
                                                  String sPayMoney, String pay1, String pay2, String pay3, String pay4, String pay5,
                                                  Integer storeId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // The return store is the one that the return lines carry, whatever line (an expense, a debt) came first.
            Cursor c = db.rawQuery("select customerid,buyer,chosebillno,(select rtnstorehouseid from tmp_possale"
                    + " where rtnstorehouseid is not null order by billtype not in (1, 12, 13), _id limit 1) from tmp_possale order by _id", null);
            String customerId = "0";
            String buyer = null;
            String choseBillNo = "";
            String rtnStoreId = null;
            int rows = c.getCount();
            if (c.moveToFirst()) {
                customerId = c.getString(0);
                buyer = c.getString(1);
                choseBillNo = c.getString(2);
                rtnStoreId = c.getString(3);
            }
            c.close();
            if (rows == 0) {
                return -1;
            }
            CrashApplication pv = (CrashApplication) context.getApplicationContext();
            long id;
            if (billId != null && billId > 0) {
                id = billId;
                for (String t : new String[]{"bill_possale_d", "bill_possale_pay", "bill_possale_pay1",
                        "tmp_possale_d", "tmp_possale_pay", "tmp_possale_pay1"}) {
                    db.delete(t, "id = ?", new String[]{String.valueOf(id)});
                }
                db.delete("bill_possale_m", "_id = ?", new String[]{String.valueOf(id)});
                db.delete("tmp_possale_m", "_id = ?", new String[]{String.valueOf(id)});
                // 开始修改时 droppedBill 已回退旧单据的影响，它的批次和收欠款分摊记录随之作废
                db.delete("saleforstock", "sale_billid = ?", new String[]{String.valueOf(id)});
                db.delete("rtndebtbill", "rtnbillid = ?", new String[]{String.valueOf(id)});
            } else {
                id = nextId(db, "bill_possale_m", "tmp_possale_m");
            }
            String no = TextUtils.isEmpty(billNo) ? newBillNo(billPrefix(billType), machineNo) : billNo;
            double total = totalMoney == null ? 0 : totalMoney;
            String fullMemo = TextUtils.isEmpty(memo2) ? memo : (TextUtils.isEmpty(memo) ? memo2 : memo + ";" + memo2);
            ContentValues m = new ContentValues();
            m.put("_id", id);
            m.put("billno", no);
            m.put("chosebillno", choseBillNo == null ? "" : choseBillNo);
            m.put("customerid", customerId);
            m.put("customer_name", customerName);
            m.put("storehouseid", storeId);
            m.put("rtnstorehouseid", rtnStoreId);
            m.put("store_name", storeName);
            m.put("buyer", buyer == null ? String.valueOf(pv.getBuyerID()) : buyer);
            m.put("buyer_name", buyerName);
            m.put("deptid", deptId);
            m.put("operator", operatorId);
            m.put("operatorcode", operatorCode);
            m.put("operatorname", operatorName);
            m.put("idate", getCurrTime("yyyy-MM-dd HH:mm:ss"));
            m.put("agio_money", agioMoney);
            m.put("totalmoney", total);
            m.put("factpay", factPay);
            m.put("rtnmoney", rtnMoney);
            m.put("machineno", machineNo);
            m.put("memberno", memberNo == 0 ? "" : String.valueOf(memberNo));
            m.put("cardcent", cardCent);
            m.put("billtype", billType);
            m.put("spaymoney", sPayMoney != null ? sPayMoney : pay1 + "," + pay2 + "," + pay3 + "," + pay4 + "," + pay5);
            m.put("usestate", "01");
            m.put("billstate", "01");
            m.put("memo", fullMemo);
            m.put("addadvcharge", addAdvCharge);
            m.put("cutadvcharge", cutAdvCharge);
            m.put("mobilecode", mobileCode);
            if (db.insert("bill_possale_m", null, onlyColumns(db, "bill_possale_m", m)) < 0
                    || db.insert("tmp_possale_m", null, onlyColumns(db, "tmp_possale_m", m)) < 0) {
                return -1;
            }
            String[][] renames = new String[][]{{"DetailMemo", "Memo"}, {"normalsmlsale", "Normal_SmlSale"}};
            copyRows(db, "tmp_possale", null, null, "bill_possale_d", id, renames, null);
            copyRows(db, "tmp_possale", null, null, "tmp_possale_d", id, renames, null);
            // 收款：现金科目一行；收款方式表中所选方式一行记实收，现金收款(6)一行记应收和欠款（BillUtils.bookBill
            // 按它记应收，单据查询合计各行欠款），抵预收(100)、退货到预收(101)各一行记其金额（MoneyReport 读）
            double arrear = round(total - factPay + rtnMoney - agioMoney - cutAdvCharge + addAdvCharge, 2);
            if (cashBankId > 0) {
                ContentValues p = new ContentValues();
                p.put("id", id);
                p.put("billtype", billType);
                p.put("cashbank_id", cashBankId);
                p.put("money", factPay);
                p.put("rtnmoney", rtnMoney);
                p.put("factpay", round(factPay - rtnMoney, 2));
                db.insert("bill_possale_pay", null, onlyColumns(db, "bill_possale_pay", p));
                db.insert("tmp_possale_pay", null, onlyColumns(db, "tmp_possale_pay", p));
            }
            if (payRcvId > 0) {
                if (payRcvId != 6 && payRcvId != 100 && payRcvId != 101 && factPay != 0) {
                    insertPay1(db, id, billType, payRcvId, factPay, factPay, 0, 0);
                }
                insertPay1(db, id, billType, 6, total, payRcvId == 6 ? factPay : 0, rtnMoney, arrear);
                if (cutAdvCharge != 0) {
                    insertPay1(db, id, billType, 100, cutAdvCharge, 0, 0, 0);
                }
                if (addAdvCharge != 0) {
                    insertPay1(db, id, billType, 101, addAdvCharge, 0, 0, 0);
                }
            }
            bookBill(db, billType, id, no, customerId, customerName, mobileCode);
            db.delete("tmp_possale", null, null);
            db.setTransactionSuccessful();
            return (int) id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** 单据的一行收款方式（bill_possale_pay1 和上传队列 tmp_possale_pay1） */
    private static void insertPay1(SQLiteDatabase db, long id, int billType, int payRcvId, double money, double factPay,
                                   double rtnMoney, double arrear) {
        ContentValues p = new ContentValues();
        p.put("id", id);
        p.put("billtype", billType);
        p.put("payrcv_id", payRcvId);
        p.put("money", money);
        p.put("rtnmoney", rtnMoney);
        p.put("factpay", factPay);
        p.put("cardno", "");
        p.put("arrearmoney", arrear);
        db.insert("bill_possale_pay1", null, onlyColumns(db, "bill_possale_pay1", p));
        db.insert("tmp_possale_pay1", null, onlyColumns(db, "tmp_possale_pay1", p));
    }

    /**
     * 记下刚存的单据对本地表的影响，撤销时由 BillUtils.droppedBill、dropAdvBill 回退。
     * 销售、借货单(0、66)：出库行先扣行上生产日期的批次，再按生产日期从早到晚扣，最后一个批次扣完余数；
     * 入库行每个商品、生产日期新增一个'XT'批次（退货行(1,12,13)只在单据的
     * 退货库房为空或即本单库房（车）时）；都记入 saleforstock。总额结算的收欠款按开单日期、单据ID从早到晚
     * （同服务端）分摊到未结清的欠款单，记入 rtndebtbill。再由 BillUtils.bookBill 按这些记录和单据行记下批次库存、
     * 预收、应收、收欠款、费用和借还货数量。预收款单(9)：各行记入客户的总预收或该商品该价格的预收
     */
    private static void bookBill(SQLiteDatabase db, int billType, long id, String billNo, String customerId,
                                 String customerName, String mobileCode) {
        String[] bid = {String.valueOf(id)};
        if (billType == 9) {
            Cursor c = db.rawQuery("select wareid,case wareid when 0 then 'ALL' else wareid end wareids,warename waredesc,fstpackgene,"
                    + "sndpackgene,fstunit,sndunit,wareunit,ifnull(smlsale,0) price,ifnull(smlnumber,0) smlnumber,totalsale advcharge"
                    + " from bill_possale_d where id = ?", bid);
            while (c.moveToNext()) {
                ContentValues r = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, r);
                r.put("customerid", customerId);
                r.put("customername", customerName);
                r.put("mobilecode", mobileCode);
                String where = "customerid = ? and wareid = ? and (wareid = 0 or price = ?)";
                String[] key = {customerId, r.getAsString("wareid"), r.getAsString("price")};
                if ("0".equals(sltGetFieldAsString(db, "ctm_prepayment_remainder", "count(*)", where, key))) {
                    db.insert("ctm_prepayment_remainder", null, r);
                } else {
                    db.execSQL("update ctm_prepayment_remainder set advcharge = advcharge + ?, smlnumber = smlnumber + ? where " + where,
                            new Object[]{r.get("advcharge"), r.get("smlnumber"), key[0], key[1], key[2]});
                }
            }
            c.close();
            return;
        }
        if (billType != 0 && billType != 66) {
            return;
        }
        String insert = "insert into saleforstock (sale_billid,wareid,warenum,sproductdate,wproductdate,wbillno,issale) values (?,?,?,?,?,?,?)";
        Cursor l = db.rawQuery("select wareid,ifnull(productdate,''),sum(smlnumber) from bill_possale_d where id = ?"
                + " and billtype in (0,2,21,22,23,42,552,554,662) group by wareid,ifnull(productdate,'')", bid);
        while (l.moveToNext()) {
            double left = l.getDouble(2);
            // 批次的余数减去本单已从它扣的
            Cursor b = db.rawQuery("select productdate,billno,stock_num - ifnull((select sum(warenum) from saleforstock s where sale_billid = ?"
                    + " and s.wareid = w.wareid and wproductdate = w.productdate and wbillno = w.billno),0) n from warebatchtime w"
                    + " where wareid = ? and n > 0 order by productdate <> ?, productdate, billno", new String[]{bid[0], l.getString(0), l.getString(1)});
            while (left > 0 && b.moveToNext()) {
                double n = b.isLast() ? left : Math.min(left, b.getDouble(2));
                db.execSQL(insert, new Object[]{id, l.getString(0), n, l.getString(1), b.getString(0), b.getString(1), 0});
                left = round(left - n, 4);
            }
            b.close();
        }
        l.close();
        l = db.rawQuery("select wareid,ifnull(productdate,''),sum(smlnumber) from bill_possale_d where id = ?"
                + " and billtype in (1,12,13,551,553,661) and (billtype not in (1,12,13) or exists (select 1 from bill_possale_m"
                + " where _id = ? and ifnull(rtnstorehouseid,storehouseid) = storehouseid)) group by wareid,ifnull(productdate,'')", new String[]{bid[0], bid[0]});
        while (l.moveToNext()) {
            db.execSQL(insert, new Object[]{id, l.getString(0), l.getDouble(2), l.getString(1), l.getString(1), "XT" + billNo.substring(2), 1});
        }
        l.close();
        double pay = getdouble(sltGetFieldAsString(db, "bill_possale_d", "sum(totalsale)", "id = ? and billtype = 3 and warename = '总额结算'", bid));
        Cursor d = db.rawQuery("select billid,billmoney-paidmoney-deductmoney from customer_allbill where customerid = ? and usestate = '01'"
                + " and lendmark = '01' and billid is not null and billmoney-paidmoney-deductmoney > 0 order by billdate, billid", new String[]{String.valueOf(customerId)});
        while (pay > 0 && d.moveToNext()) {
            double n = Math.min(pay, d.getDouble(1));
            db.execSQL("insert into rtndebtbill (debtbillid,money,rtnbillid,state) values (?,?,?,1)", new Object[]{d.getLong(0), n, id});
            pay = round(pay - n, 2);
        }
        d.close();
        BillUtils.bookBill(db, id);
    }

    /**
     * 保存当前调拨单（要货、退货、异价调拨）：tmp_waremove 的商品行存为一张单据，写入
     * bill_waremove_m/_d 和上传队列 tmp_waremove_m/_d，然后清空 tmp_waremove。返回单据编号，失败时为-1
     */
    public static Integer sqlite_Tmp_waremoveToWaremove(Context context, String operatorCode, String operatorName,
                                                        String machineNo, Integer operatorId, CrashApplication publicValues, int billType, String memo) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("select in_storeid,in_storename,out_storeid,out_storename,buyer,buyername,flowno,"
                    + "ifnull(mark,'0'),ifnull(sum(totalsale),0),count(*) from tmp_waremove", null);
            if (!c.moveToFirst() || c.getInt(9) == 0) {
                c.close();
                return -1;
            }
            long id = nextId(db, "bill_waremove_m", "tmp_waremove_m");
            ContentValues m = new ContentValues();
            m.put("_id", id);
            m.put("billno", newBillNo("DB", machineNo));
            m.put("billtype", billType);
            m.put("in_storeid", c.getString(0));
            m.put("in_storename", c.getString(1));
            m.put("out_storeid", c.getString(2));
            m.put("out_storename", c.getString(3));
            m.put("buyer", c.isNull(4) ? String.valueOf(publicValues.getBuyerID()) : c.getString(4));
            m.put("buyername", c.isNull(5) ? publicValues.getBuyerName() : c.getString(5));
            m.put("flowno", c.getString(6));
            m.put("mark", c.getString(7));
            m.put("totalmoney", round(c.getDouble(8), 2));
            m.put("operator", operatorId);
            m.put("operatorcode", operatorCode);
            m.put("operatorname", operatorName);
            m.put("machineno", machineNo);
            m.put("idate", getCurrTime("yyyy-MM-dd HH:mm:ss"));
            m.put("usestate", "01");
            m.put("billstate", "01");
            m.put("memo", memo);
            c.close();
            if (db.insert("bill_waremove_m", null, onlyColumns(db, "bill_waremove_m", m)) < 0
                    || db.insert("tmp_waremove_m", null, onlyColumns(db, "tmp_waremove_m", m)) < 0) {
                return -1;
            }
            copyRows(db, "tmp_waremove", null, null, "bill_waremove_d", id, null, null);
            copyRows(db, "tmp_waremove", null, null, "tmp_waremove_d", id, null, null);
            db.delete("tmp_waremove", null, null);
            db.setTransactionSuccessful();
            return (int) id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 把下载的配送订单（down_saleorder_d）调入当前单据 tmp_possale，用于送货开单；退货行进退货库房
     */
    public static boolean possale_mToTmppossale(SaleOrderInfo order, Activity activity, SQLiteDatabase db) {
        CrashApplication pv = (CrashApplication) activity.getApplication();
        Integer rtnStore = pv.IsSaleRtnStoreIsRtn() ? pv.getStnStoreID() : pv.getLocalStoreID();
        db.beginTransaction();
        try {
            db.delete("tmp_possale", null, null);
            db.execSQL("insert into tmp_possale(machineno,operatorid,storehouseid,rtnstorehouseid,buyer,customerid,"
                    + "customername,wareid,warecode,warename,wareunit,warespec,warebarcode,colorcode,colorname,sizecode,"
                    + "sizename,fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,fstnumber,descnum,smlnumber,totalsale,"
                    + "original_agiorate,agiorate,agiomoney,billtype,lowest_smlbatchprice,authorizerid,RtnCause,DetailMemo,"
                    + "fstunit,sndunit,chosebillno,multipst_billno,multipst_name,multipst_num,productdate,mark)"
                    + " select ?,?,case when billtype in (1,12,13) then ? else ? end,?,?,?,?,"
                    + "wareid,warecode,warename,wareunit,warespec,warebarcode,colorcode,colorname,sizecode,sizename,"
                    + "fstpackgene,sndpackgene,fstsale,smlsale,Normal_SmlSale,fstnumber,descnum,smlnumber,totalsale,"
                    + "original_agiorate,agiorate,agiomoney,billtype,lowest_smlbatchprice,authorizerid,RtnCause,Memo,"
                    + "fstunit,sndunit,billno,multipst_billno,multipst_name,multipst_num,productdate,"
                    + "case smlsale when 0 then 1 else 0 end from down_saleorder_d where id = ? and billno = ?",
                    new Object[]{pv.getTerminalNo(), pv.getOperatorID(), rtnStore, pv.getLocalStoreID(), rtnStore,
                            TextUtils.isEmpty(order.getBuyer()) ? String.valueOf(pv.getBuyerID()) : order.getBuyer(),
                            order.getCustomerId(), order.getCustomerName(), order.getID(), order.getBillNo()});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 促销组合（多品种配方）写入当前单据：multiWares 为组合内的商品，totalNum 为组数。
     * 库存不足（未允许0库存销售时）返回缺货商品的说明文本，否则写入 tmp_possale 并返回"OK"
     */
    public static String insertIntoTmpMult(String multipstId, SQLiteDatabase db, String ctmId, String ctmName,
                                           CrashApplication pv, double totalNum, ArrayList<MultiWare> multiWares, String multipstBillNo,
                                           boolean allowZeroStock, boolean allowMultZeroStock, int saleorder, int giftMark, int billType,
                                           String memo, String productDate, String giftProductDate, String multipstName, Integer storeId,
                                           String choseBillNo, int rtnCause) {
        boolean checkStock = !allowZeroStock && !allowMultZeroStock && billType != 13;
        StringBuilder shortWares = new StringBuilder();
        double[] nums = new double[multiWares.size()];
        for (int i = 0; i < multiWares.size(); i++) {
            MultiWare w = multiWares.get(i);
            double n = getdouble(w.getSaledNum());
            if (n <= 0) {
                n = round(getdouble(w.getSmlnumber()) * totalNum, 4);
            }
            nums[i] = n;
            if (checkStock && n > 0) {
                Cursor c = db.rawQuery("select " + (saleorder == 25 ? "ifnull(mainstocknum,0)" : "ifnull(stocknum,0)")
                        + " - ifnull((select sum(smlnumber) from tmp_possale where wareid = wareinfo.id and billtype not in (1,12,13)"
                        + " and ifnull(multipst_billno,'') <> ?),0) from wareinfo where id = ?",
                        new String[]{multipstBillNo == null ? "" : multipstBillNo, w.getId()});
                double stock = c.moveToFirst() ? c.getDouble(0) : 0;
                c.close();
                if (stock < n) {
                    shortWares.append(w.getName()).append(" 需").append(getDesNum(n, w.getFstpackgene(),
                            w.getSndpackgene(), w.getFstunit(), w.getSndunit(), w.getSmallunit(), 0)).append(" 库存")
                            .append(getDesNum(stock, w.getFstpackgene(), w.getSndpackgene(), w.getFstunit(),
                                    w.getSndunit(), w.getSmallunit(), 0)).append("\n");
                }
            }
        }
        if (shortWares.length() > 0) {
            return shortWares.toString();
        }
        db.beginTransaction();
        try {
            db.delete("tmp_possale", "billtype = ? and multipst_billno = ? and ifnull(mark,'0') = ?",
                    new String[]{String.valueOf(billType), multipstBillNo == null ? "" : multipstBillNo,
                            String.valueOf(giftMark)});
            for (int i = 0; i < multiWares.size(); i++) {
                MultiWare w = multiWares.get(i);
                double n = nums[i];
                if (n <= 0) {
                    continue;
                }
                double sml = giftMark == 1 ? 0 : getdouble(w.getSmlsale());
                double fst = giftMark == 1 ? 0 : (TextUtils.isEmpty(w.getFstsale()) ? round(sml * w.getFstpackgene(), 2)
                        : getdouble(w.getFstsale()));
                ContentValues cv = new ContentValues();
                cv.put("machineno", pv.getTerminalNo());
                cv.put("operatorid", pv.getOperatorID());
                cv.put("storehouseid", storeId);
                cv.put("rtnstorehouseid", storeId);
                cv.put("buyer", pv.getBuyerID());
                cv.put("customerid", ctmId);
                cv.put("customername", ctmName);
                cv.put("wareid", w.getId());
                cv.put("warecode", w.getCode());
                cv.put("warename", w.getName());
                cv.put("wareunit", w.getSmallunit());
                cv.put("warespec", w.getSpecs());
                cv.put("warebarcode", w.getIbarcode());
                cv.put("fstpackgene", w.getFstpackgene());
                cv.put("sndpackgene", w.getSndpackgene());
                cv.put("fstunit", w.getFstunit());
                cv.put("sndunit", w.getSndunit());
                cv.put("fstsale", fst);
                cv.put("smlsale", sml);
                cv.put("normalsmlsale", sml);
                cv.put("fstnumber", SmlToFst(n, w.getFstpackgene(), w.getSndpackgene()));
                cv.put("descnum", getDesNum(n, w.getFstpackgene(), w.getSndpackgene(), w.getFstunit(), w.getSndunit(),
                        w.getSmallunit(), 0));
                cv.put("smlnumber", n);
                cv.put("totalsale", round(n * sml, 2));
                cv.put("original_agiorate", 1);
                cv.put("agiorate", 1);
                cv.put("agiomoney", 0);
                cv.put("billtype", billType);
                cv.put("RtnCause", rtnCause);
                cv.put("DetailMemo", memo);
                cv.put("chosebillno", choseBillNo);
                cv.put("multipst_billno", multipstBillNo);
                cv.put("multipst_name", multipstName);
                cv.put("multipst_num", totalNum);
                cv.put("productdate", giftMark == 1 ? giftProductDate : productDate);
                cv.put("mark", String.valueOf(giftMark));
                db.insert("tmp_possale", null, onlyColumns(db, "tmp_possale", cv));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return "OK";
    }

    /**
     * 新增客户上传后，服务器回复 "OK:本地编号=服务器编号,..."：把本地各表中的客户编号换成服务器编号
     */
    public static boolean resetLocalDate(Context context, String[] result) {
        if (result == null || result.length < 2 || TextUtils.isEmpty(result[1])) {
            return true;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            String[][] tables = {{"vdr_ctm_info", "id"}, {"customer_vehicleline", "customerid"},
                    {"tmp_possale", "customerid"}, {"tmp_possale_m", "customerid"}, {"bill_possale_m", "customerid"},
                    {"tmp_salesman_picture", "customerid"}, {"salesman_picture", "customerid"},
                    {"tmp_buyer_visit_log", "customerid"}, {"buyer_visit_log", "customerid"},
                    {"tmp_ctm_warestock", "customerid"}, {"ctm_warestock", "customerid"}};
            for (String pair : result[1].split(",")) {
                String[] ids = pair.split("=");
                if (ids.length != 2 || ids[0].trim().equals(ids[1].trim())) {
                    continue;
                }
                for (String[] t : tables) {
                    try {
                        db.execSQL("update " + t[0] + " set " + t[1] + " = ? where " + t[1] + " = ?",
                                new Object[]{ids[1].trim(), ids[0].trim()});
                    } catch (Exception ignored) {
                        // 表或列不存在时跳过
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /*
     * ===================== 上传用的JSON =====================
     * 键为本地表的列名（原样），值为文本或数字。服务器的 json2DB / json2BuyerPos /
     * json2BuyerVisit / json2CtmStocks 按这些列名写入它的表。
     */

    private static JSONObject rowToJson(Cursor c) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    o.put(c.getColumnName(i), c.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    o.put(c.getColumnName(i), c.getDouble(i));
                    break;
                default:
                    o.put(c.getColumnName(i), c.getString(i));
                    break;
            }
        }
        return o;
    }

    private static JSONArray rowsToJson(SQLiteDatabase db, String sql, String[] args) throws JSONException {
        JSONArray arr = new JSONArray();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                arr.put(rowToJson(c));
            }
        } finally {
            c.close();
        }
        return arr;
    }

    private static JSONArray payRows(SQLiteDatabase db, String table, String id) throws JSONException {
        if (!columnsOf(db, table).contains("id")) {
            return new JSONArray();
        }
        return rowsToJson(db, "select * from " + table + " where id = ?", new String[]{id});
    }

    private static JSONArray billsToJson(SQLiteDatabase db, String mTable, String mWhere, String[] mArgs,
                                         String dTable, String payTable, String pay1Table) throws JSONException {
        JSONArray bills = new JSONArray();
        Cursor c = db.rawQuery("select * from " + mTable + (mWhere == null ? "" : " where " + mWhere) + " order by _id",
                mArgs);
        try {
            while (c.moveToNext()) {
                JSONObject m = rowToJson(c);
                // 服务器按 posbillno 查本机单据的状态
                m.put("posbillno", m.optString("billno"));
                String id = String.valueOf(c.getLong(c.getColumnIndex("_id")));
                JSONObject bill = new JSONObject();
                bill.put("m", m);
                bill.put("d", rowsToJson(db, "select * from " + dTable + " where id = ? order by _id", new String[]{id}));
                if (payTable != null) {
                    bill.put("pay", payRows(db, payTable, id));
                }
                if (pay1Table != null) {
                    bill.put("pay1", payRows(db, pay1Table, id));
                }
                bills.put(bill);
            }
        } finally {
            c.close();
        }
        return bills;
    }

    /**
     * 上传销售单据（upType SALES）：[{"m":{tmp_possale_m 的列},"d":[tmp_possale_d 的行],
     * "pay":[tmp_possale_pay 的行],"pay1":[tmp_possale_pay1 的行]}]，m 另加 posbillno(=billno)。
     * mode 0：上传队列中的全部单据；mode 1：重传本地单据 bill_possale_m/_d/_pay/_pay1 中编号为 billId 的一张。
     * 没有单据或出错时为null
     */
    public static JSONArray getSalesArray(Context context, int mode, int billId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            JSONArray arr = mode == 1
                    ? billsToJson(db, "bill_possale_m", "_id = ?", new String[]{String.valueOf(billId)}, "bill_possale_d",
                    "bill_possale_pay", "bill_possale_pay1")
                    : billsToJson(db, "tmp_possale_m", null, null, "tmp_possale_d", "tmp_possale_pay", "tmp_possale_pay1");
            return arr.length() == 0 ? null : arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static JSONArray moveArray(String mark, int mode, int billId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            JSONArray arr = mode == 1
                    ? billsToJson(db, "bill_waremove_m", "_id = ?", new String[]{String.valueOf(billId)}, "bill_waremove_d",
                    null, null)
                    : billsToJson(db, "tmp_waremove_m", "ifnull(mark,'0') = ?", new String[]{mark}, "tmp_waremove_d", null,
                    null);
            return arr.length() == 0 ? null : arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 上传调拨单（upType MOVES）：[{"m":{tmp_waremove_m 的列（mark '0'）},"d":[tmp_waremove_d 的行]}]，
     * m 另加 posbillno(=billno)。mode 1 时为 bill_waremove_m/_d 中编号为 billId 的一张
     */
    public static JSONArray getWaremoveArray(Context context, int mode, int billId) {
        return moveArray("0", mode, billId);
    }

    /**
     * 上传异价调拨单（upType DP_MOVES）：同 getWaremoveArray，取 tmp_waremove_m 中 mark '1' 的单据
     */
    public static JSONArray getWaremoveArray1(Context context, int mode, int billId) {
        return moveArray("1", mode, billId);
    }

    private static JSONArray tableArray(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return rowsToJson(db, sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 上传新增/修改的客户（upType VDRS）：tmp_vdr_ctm_info 的全部行和列（id 为本地编号，mobilecode 标识新客户）
     */
    public static JSONArray getVdrArray(Context context) {
        return tableArray("select * from tmp_vdr_ctm_info");
    }

    /**
     * 上传业务员位置（json2BuyerPos）：Tmp_Buyer_Position 的全部行和列（含 _id）
     */
    public static JSONArray getBuyerPosArray(Context context) {
        return tableArray("select * from Tmp_Buyer_Position");
    }

    /**
     * 上传拜访记录（json2BuyerVisit）：tmp_buyer_visit_log 的全部行和列（含 _id）
     */
    public static JSONArray getVisitInfosArray(Context context) {
        return tableArray("select * from tmp_buyer_visit_log");
    }

    /**
     * 上传客户库存盘点（json2CtmStocks）：tmp_ctm_warestock 的全部行和列
     */
    public static StringBuilder getCtmWarArray(Context context) {
        return new StringBuilder(tableArray("select * from tmp_ctm_warestock").toString());
    }

    /*
     * ===================== 打印文本（58mm 每行32个GBK字节，80mm 每行48个） =====================
     */

    /**
     * ESC/POS 字号命令（GS ! n）：1 大号字（倍高），3 倍宽，0 和 2（标准字号，设置的默认值）为正常
     */
    public static String getFontSizeCmd(int size, CrashApplication publicValues) {
        int n;
        switch (size) {
            case 1:
                n = 0x01;
                break;
            case 3:
                n = 0x10;
                break;
            default:
                n = 0x00;
                break;
        }
        return new String(new char[]{0x1d, '!', (char) n});
    }

    /**
     * 按字号打印一行文本，打印后恢复正常字号
     */
    public static String getCustomerPrintString(String text, int fontSize, CrashApplication publicValues) {
        return getFontSizeCmd(fontSize, publicValues) + (text == null ? "" : text) + "\n"
                + getFontSizeCmd(0, publicValues);
    }

    private static String placeInMiddle(String text, int width) {
        if (text == null) {
            text = "";
        }
        int w = gbkLength(text);
        if (w >= width) {
            return ecSubstring(text, width, null);
        }
        int left = (width - w) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < left; i++) {
            sb.append(' ');
        }
        sb.append(text);
        for (int i = left + w; i < width; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * 文本在58mm纸（32字节宽）上居中
     */
    public static String companyNamePlaceInMiddle_58(String text) {
        return placeInMiddle(text, 32);
    }

    /**
     * 文本在80mm纸（48字节宽）上居中
     */
    public static String companyNamePlaceInMiddle_80(String text) {
        return placeInMiddle(text, 48);
    }

    private static String line(char ch, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width; i++) {
            sb.append(ch);
        }
        return sb.append("\n").toString();
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", round(d, 2));
    }

    /**
     * 一张单据的商品行：名称（条码、生产日期/保质期）一行，数量、单价、金额一行；
     * 赠品标"(赠)"，退货标"(退)"，金额按负数
     */
    private static String waresLines(SQLiteDatabase db, String table, String where, String[] args,
                                     Boolean isPrintBarcode, Boolean isPrintAvailableDays, String printPriceMode, int width) {
        StringBuilder sb = new StringBuilder();
        int numW = width == 32 ? 12 : 20;
        int priceW = (width - numW) / 2;
        int moneyW = width - numW - priceW;
        sb.append(ecSubstring("数量", numW, null)).append(ecSubstring1("单价", priceW))
                .append(ecSubstring1("金额", moneyW)).append("\n");
        boolean bigPrice = "大单位售价".equals(printPriceMode);
        Cursor c = db.rawQuery("select d.warename,d.warebarcode,d.descnum,d.smlnumber,d.fstsale,d.smlsale,d.totalsale,"
                + "d.billtype,d.fstunit,d.wareunit,d.fstpackgene,d.productdate,w.availabledays,"
                + "case when d.smlsale=0 and d.totalsale=0 then 1 else 0 end from " + table
                + " d left join wareinfo w on w.id = d.wareid where " + where + " order by d.billtype,d._id", args);
        try {
            while (c.moveToNext()) {
                int bt = c.getInt(7);
                boolean rtn = bt == 1 || bt == 12 || bt == 13 || bt == 662 || bt == 6 || bt == 61;
                String mark = c.getInt(13) == 1 ? "(赠)" : (rtn ? "(退)" : "");
                sb.append(mark).append(c.getString(0) == null ? "" : c.getString(0)).append("\n");
                if (Boolean.TRUE.equals(isPrintBarcode) && !TextUtils.isEmpty(c.getString(1))) {
                    sb.append(c.getString(1)).append("\n");
                }
                if (Boolean.TRUE.equals(isPrintAvailableDays) && !TextUtils.isEmpty(c.getString(11))) {
                    sb.append("生产日期:").append(c.getString(11));
                    if (!c.isNull(12)) {
                        sb.append(" 保质期:").append(c.getString(12)).append("天");
                    }
                    sb.append("\n");
                }
                double price = bigPrice && c.getDouble(10) > 1 ? c.getDouble(4) : c.getDouble(5);
                String unit = bigPrice && c.getDouble(10) > 1 ? c.getString(8) : c.getString(9);
                double total = rtn ? -c.getDouble(6) : c.getDouble(6);
                String desc = TextUtils.isEmpty(c.getString(2)) ? removeTailZero(c.getDouble(3)) : c.getString(2);
                sb.append(ecSubstring(desc, numW, null))
                        .append(ecSubstring1(money(price) + "/" + (unit == null ? "" : unit), priceW))
                        .append(ecSubstring1(money(total), moneyW)).append("\n");
            }
        } finally {
            c.close();
        }
        return sb.toString();
    }

    private static double customerDebt(SQLiteDatabase db, Integer customerId) {
        Cursor c = null;
        try {
            c = db.rawQuery("select ifnull(sum(billmoney-paidmoney-deductmoney),0) from customer_allbill "
                    + "where UseState='01' and customerid = ?", new String[]{String.valueOf(customerId)});
            return c.moveToFirst() ? c.getDouble(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String billPrnContext(int width, Integer billId, String ctmName, String storeName, String buyerName,
                                         String machineNo, String idate, double agioMoney, double totalMoney, String header1,
                                         String header2, String footer1, String footer2, Boolean isPrintBarcode, String printPriceMode,
                                         Boolean isLastSquare, Boolean isPrintAvailableDays, Integer customerId, double addAdvCharge,
                                         double cutAdvCharge, boolean isPrintDebt, String memo, CrashApplication pv) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCustomerPrintString(placeInMiddle(header1, width), pv.getPrintTitleFontSize(), pv));
        if (!TextUtils.isEmpty(header2)) {
            sb.append(placeInMiddle(header2, width)).append("\n");
        }
        sb.append(getCustomerPrintString("客户:" + (ctmName == null ? "" : ctmName), pv.getPrintNameFontSize(), pv));
        sb.append("日期:").append(idate == null ? "" : idate).append("\n");
        sb.append("仓库:").append(storeName == null ? "" : storeName).append("\n");
        sb.append("业务员:").append(buyerName == null ? "" : buyerName).append("\n");
        sb.append("机号:").append(machineNo == null ? "" : machineNo).append("\n");
        sb.append(line('=', width));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            sb.append(waresLines(db, "bill_possale_d", "d.id = ?", new String[]{String.valueOf(billId)}, isPrintBarcode,
                    isPrintAvailableDays, printPriceMode, width));
            sb.append(line('-', width));
            sb.append(getCustomerPrintString("合计金额:" + money(totalMoney), pv.getPrintMoneyFontSize(), pv));
            if (agioMoney != 0) {
                sb.append("优惠金额:").append(money(agioMoney)).append("\n");
            }
            if (cutAdvCharge != 0) {
                sb.append("抵预收:").append(money(cutAdvCharge)).append("\n");
            }
            if (addAdvCharge != 0) {
                sb.append("退货到预收:").append(money(addAdvCharge)).append("\n");
            }
            sb.append("应收金额:").append(money(totalMoney - agioMoney - cutAdvCharge + addAdvCharge)).append("\n");
            if (isPrintDebt && customerId != null && customerId > 0) {
                sb.append("累计欠款:").append(money(customerDebt(db, customerId))).append("\n");
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        if (!TextUtils.isEmpty(memo)) {
            sb.append("备注:").append(memo).append("\n");
        }
        sb.append(line('-', width));
        if (!TextUtils.isEmpty(footer1)) {
            sb.append(footer1).append("\n");
        }
        if (!TextUtils.isEmpty(footer2)) {
            sb.append(footer2).append("\n");
        }
        sb.append("打印时间:").append(getCurrTime("yyyy-MM-dd HH:mm:ss")).append("\n");
        if (Boolean.TRUE.equals(isLastSquare)) {
            sb.append("客户签字:\n\n");
        }
        sb.append("\n\n\n");
        return sb.toString();
    }

    /**
     * 销售类单据（bill_possale_m/_d）的58mm打印文本。isPrintDebt 为true时打印客户累计欠款，
     * isLastSquare 为true时末尾留客户签字
     */
    public static String getPrnContext_58(Integer billId, String ctmName, String storeName, String buyerName,
                                          String machineNo, String idate, double agioMoney, double totalMoney, Context context,
                                          String header1, String header2, String footer1, String footer2, Boolean isPrintBarcode,
                                          String printPriceMode, Boolean isLastSquare, Boolean isPrintAvailableDays, Integer customerId,
                                          double addAdvCharge, double cutAdvCharge, boolean isPrintDebt, String memo, CrashApplication pv) {
        return billPrnContext(32, billId, ctmName, storeName, buyerName, machineNo, idate, agioMoney, totalMoney,
                header1, header2, footer1, footer2, isPrintBarcode, printPriceMode, isLastSquare, isPrintAvailableDays,
                customerId, addAdvCharge, cutAdvCharge, isPrintDebt, memo, pv);
    }

    /**
     * 销售类单据的80mm打印文本（同 getPrnContext_58）
     */
    public static String getPrnContext_80(Integer billId, String ctmName, String storeName, String buyerName,
                                          String machineNo, String idate, double agioMoney, double totalMoney, Context context,
                                          String header1, String header2, String footer1, String footer2, Boolean isPrintBarcode,
                                          String printPriceMode, Boolean isLastSquare, Boolean isPrintAvailableDays, Integer customerId,
                                          double addAdvCharge, double cutAdvCharge, boolean isPrintDebt, String memo, CrashApplication pv) {
        return billPrnContext(48, billId, ctmName, storeName, buyerName, machineNo, idate, agioMoney, totalMoney,
                header1, header2, footer1, footer2, isPrintBarcode, printPriceMode, isLastSquare, isPrintAvailableDays,
                customerId, addAdvCharge, cutAdvCharge, isPrintDebt, memo, pv);
    }

    private static String moveTitle(int billType) {
        switch (billType) {
            case 5:
                return "要货单";
            case 6:
                return "退货单";
            case 51:
                return "异价要货单";
            case 61:
                return "异价退货单";
            default:
                return "调拨单";
        }
    }

    private static String movePrnContext(int width, Integer billId, String inStoreName, String outStoreName,
                                         String buyerName, String machineNo, String tranDate, double totalMoney, String header1,
                                         String header2, String footer1, String footer2, Boolean isPrintBarcode, String printPriceMode,
                                         CrashApplication pv, int billType) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCustomerPrintString(placeInMiddle(header1, width), pv.getPrintTitleFontSize(), pv));
        if (!TextUtils.isEmpty(header2)) {
            sb.append(placeInMiddle(header2, width)).append("\n");
        }
        sb.append(placeInMiddle(moveTitle(billType), width)).append("\n");
        sb.append("日期:").append(tranDate == null ? "" : tranDate).append("\n");
        sb.append("移出:").append(outStoreName == null ? "" : outStoreName).append("\n");
        sb.append("移入:").append(inStoreName == null ? "" : inStoreName).append("\n");
        sb.append("业务员:").append(buyerName == null ? "" : buyerName).append("\n");
        sb.append("机号:").append(machineNo == null ? "" : machineNo).append("\n");
        sb.append(line('=', width));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            sb.append(waresLines(db, "bill_waremove_d", "d.id = ?", new String[]{String.valueOf(billId)},
                    isPrintBarcode, false, printPriceMode, width));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        sb.append(line('-', width));
        sb.append(getCustomerPrintString("合计金额:" + money(totalMoney), pv.getPrintMoneyFontSize(), pv));
        if (!TextUtils.isEmpty(footer1)) {
            sb.append(footer1).append("\n");
        }
        if (!TextUtils.isEmpty(footer2)) {
            sb.append(footer2).append("\n");
        }
        sb.append("打印时间:").append(getCurrTime("yyyy-MM-dd HH:mm:ss")).append("\n\n\n\n");
        return sb.toString();
    }

    /**
     * 调拨类单据（bill_waremove_m/_d：要货、退货、异价调拨）的58mm打印文本
     */
    public static String moveGoods_getPrnContext_58(Integer billId, String inStoreName, String outStoreName,
                                                    String buyerName, String machineNo, String tranDate, Integer localStoreId, double totalMoney,
                                                    Context context, String header1, String header2, String footer1, String footer2,
                                                    Boolean isPrintBarcode, String printPriceMode, Integer ctmId, boolean isSaleOrder,
                                                    CrashApplication pv, int billType) {
        return movePrnContext(32, billId, inStoreName, outStoreName, buyerName, machineNo, tranDate, totalMoney,
                header1, header2, footer1, footer2, isPrintBarcode, printPriceMode, pv, billType);
    }

    /**
     * 调拨类单据的80mm打印文本
     */
    public static String moveGoods_getPrnContext_80(Integer billId, String inStoreName, String outStoreName,
                                                    String buyerName, String machineNo, String tranDate, Integer localStoreId, double totalMoney,
                                                    Context context, String header1, String header2, String footer1, String footer2,
                                                    Boolean isPrintBarcode, String printPriceMode, Integer ctmId, boolean isSaleOrder,
                                                    CrashApplication pv, int billType) {
        return movePrnContext(48, billId, inStoreName, outStoreName, buyerName, machineNo, tranDate, totalMoney,
                header1, header2, footer1, footer2, isPrintBarcode, printPriceMode, pv, billType);
    }

    private static String prepayLines(double prepay, double returnPrepay) {
        StringBuilder sb = new StringBuilder();
        if (prepay != 0) {
            sb.append("抵预收:").append(money(prepay)).append("\n");
        }
        if (returnPrepay != 0) {
            sb.append("退货到预收:").append(money(returnPrepay)).append("\n");
        }
        return sb.toString();
    }

    /**
     * 日报中一张单据（table 的明细表中编号为 billId）的商品明细，58mm
     */
    public static String getWaresPrnContext_58(Context context, int billId, String table, Boolean isPrintBarcode,
                                               Boolean isPrintAvailableDays, String printPriceMode, SQLiteDatabase db, double prepay, CrashApplication pv,
                                               double returnPrepay) {
        return waresLines(db, table, "d.id = ?", new String[]{String.valueOf(billId)}, isPrintBarcode,
                isPrintAvailableDays, printPriceMode, 32) + prepayLines(prepay, returnPrepay);
    }

    /**
     * 日报中一张单据的商品明细，80mm
     */
    public static String getWaresPrnContext_80(Context context, int billId, String table, Boolean isPrintBarcode,
                                               Boolean isPrintAvailableDays, String printPriceMode, SQLiteDatabase db, double prepay, CrashApplication pv,
                                               double returnPrepay) {
        return waresLines(db, table, "d.id = ?", new String[]{String.valueOf(billId)}, isPrintBarcode,
                isPrintAvailableDays, printPriceMode, 48) + prepayLines(prepay, returnPrepay);
    }

    private static String daySumWares(SQLiteDatabase db, String date, CrashApplication pv, int width) {
        StringBuilder sb = new StringBuilder();
        int nameW = width == 32 ? 16 : 26;
        int moneyW = width - nameW;
        Cursor c = db.rawQuery("select d.warename,d.billtype,sum(d.smlnumber),max(d.fstpackgene),max(d.sndpackgene),"
                + "max(d.fstunit),max(d.sndunit),max(d.wareunit),sum(d.totalsale) from bill_possale_d d join bill_possale_m m"
                + " on m._id = d.id where substr(m.idate,1,10) = ? and ifnull(m.billstate,'01') <> '02' and m.operator = ?"
                + " group by d.wareid,d.warename,d.billtype order by d.billtype,d.warename",
                new String[]{date, String.valueOf(pv.getOperatorID())});
        try {
            while (c.moveToNext()) {
                int bt = c.getInt(1);
                boolean rtn = bt == 1 || bt == 12 || bt == 13;
                sb.append(rtn ? "(退)" : "").append(c.getString(0) == null ? "" : c.getString(0)).append("\n");
                sb.append(ecSubstring(getDesNum(c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getString(5),
                        c.getString(6), c.getString(7), 0), nameW, null))
                        .append(ecSubstring1(money(rtn ? -c.getDouble(8) : c.getDouble(8)), moneyW)).append("\n");
            }
        } finally {
            c.close();
        }
        return sb.toString();
    }

    /**
     * 日报：当日（date，yyyy-MM-dd）本操作员全部单据按商品汇总的明细，58mm
     */
    public static String getWaresPrnContext1_58(Context context, int billId, String date, boolean isPrintBarcode,
                                                boolean isPrintAvailableDays, String printPriceMode, SQLiteDatabase db, double prepay, CrashApplication pv,
                                                double returnPrepay) {
        return daySumWares(db, date, pv, 32) + prepayLines(prepay, returnPrepay);
    }

    /**
     * 日报：当日本操作员全部单据按商品汇总的明细，80mm
     */
    public static String getWaresPrnContext1_80(Context context, int billId, String date, boolean isPrintBarcode,
                                                boolean isPrintAvailableDays, String printPriceMode, SQLiteDatabase db, double prepay, CrashApplication pv,
                                                double returnPrepay) {
        return daySumWares(db, date, pv, 48) + prepayLines(prepay, returnPrepay);
    }

    /**
     * 打印预览：去掉打印机命令后显示文本
     */
    public static void showPreView(Context context, String text) {
        String shown = text == null ? "" : text.replaceAll("\u001b@|\u001d!.|\u001b[3E2a!].?", "");
        android.widget.TextView tv = new android.widget.TextView(context);
        tv.setText(shown);
        tv.setTypeface(android.graphics.Typeface.MONOSPACE);
        tv.setPadding(20, 20, 20, 20);
        android.widget.ScrollView sv = new android.widget.ScrollView(context);
        sv.addView(tv);
        new android.app.AlertDialog.Builder(context).setTitle("打印预览").setView(sv).setPositiveButton("关闭", null)
                .show();
    }

    /**
     * 把图片缩放到打印宽度（不超过240点，按比例）
     */
    public static android.graphics.Bitmap compressBitmap(android.graphics.Bitmap bitmap) {
        int maxWidth = 240;
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int h = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return android.graphics.Bitmap.createScaledBitmap(bitmap, maxWidth, h, true);
    }

    /**
     * 图片转为 ESC/POS 位图打印数据：每24点行一条 ESC * 33（24点双密度），深色像素打点，每条后换行
     */
    public static byte[] draw2PxPoint(android.graphics.Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int stripes = (h + 23) / 24;
        byte[] data = new byte[stripes * (6 + w * 3)];
        int k = 0;
        for (int s = 0; s < stripes; s++) {
            data[k++] = 0x1B;
            data[k++] = 0x2A;
            data[k++] = 33;
            data[k++] = (byte) (w % 256);
            data[k++] = (byte) (w / 256);
            for (int x = 0; x < w; x++) {
                for (int b = 0; b < 3; b++) {
                    int v = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = s * 24 + b * 8 + bit;
                        if (y < h && isDark(bmp.getPixel(x, y))) {
                            v |= 0x80 >> bit;
                        }
                    }
                    data[k++] = (byte) v;
                }
            }
            data[k++] = 10;
        }
        return data;
    }

    private static boolean isDark(int color) {
        if (android.graphics.Color.alpha(color) < 128) {
            return false;
        }
        int gray = (int) (android.graphics.Color.red(color) * 0.3 + android.graphics.Color.green(color) * 0.59
                + android.graphics.Color.blue(color) * 0.11);
        return gray < 128;
    }

    /*
     * ===================== 定位 =====================
     */

    /**
     * 定位结果的地址文本
     */
    public static String getAddress(BDLocation location) {
        if (location == null) {
            return "";
        }
        if (!TextUtils.isEmpty(location.getAddrStr())) {
            return location.getAddrStr();
        }
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{location.getProvince(), location.getCity(), location.getDistrict(),
                location.getStreet()}) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * 与客户的距离（米）是否在允许范围内；超出时提示
     */
    public static boolean getCustomerIsNear(Context context, CrashApplication publicValues, double distance,
                                            double maxDistance) {
        if (distance <= maxDistance) {
            return true;
        }
        ToastUtil.showShort(context, "距离客户" + (long) distance + "米，超出允许范围(" + (long) maxDistance + "米)");
        return false;
    }

    /**
     * 附近客户：本地客户中有坐标的，按业务线、拜访计划和权限 904（不限业务线）、903（不限拜访计划）限定，
     * 与进店界面的客户列表同一规则
     */
    public static ArrayList<ShopInfos> getLatLng(Context context, String lines, String planName, Integer buyerId,
                                                 boolean allLines, boolean allPlan) {
        String sql = "select id,name,address,linkman,linkman_phone,phone,longitude,latitude,mobilecode,salesman,"
                + "ifnull(julianday(strftime('%Y-%m-%d','now','localtime'))-julianday(substr(lastvisitdate,1,10)),0) as daynum"
                + " from vdr_ctm_info where id>=10 and isvdr_ctm='1' and length(ifnull(latitude,''))>0";
        String plan = " and id in (select customerid from customer_vehicleline where vehicleline ="
                + " (select visitplanid from posusers where userid = ?))";
        ArrayList<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(lines)) {
            if (allLines) {
                if (!TextUtils.isEmpty(planName) && !allPlan) {
                    sql += plan;
                    args.add(String.valueOf(buyerId));
                }
            } else if (TextUtils.isEmpty(planName) || allPlan) {
                sql += " and id in (select customerid from customer_vehicleline where vehicleline in ("
                        + inArgs(lines, args) + "))";
            } else {
                sql += plan;
                args.add(String.valueOf(buyerId));
            }
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        ArrayList<ShopInfos> list = new ArrayList<ShopInfos>();
        try {
            c = db.rawQuery(sql, args.toArray(new String[0]));
            while (c.moveToNext()) {
                ShopInfos s = new ShopInfos();
                s.setId(c.getInt(0));
                s.setName(c.getString(1));
                s.setAddress(c.getString(2));
                s.setLinkman(c.getString(3));
                s.setLinkman_phone(TextUtils.isEmpty(c.getString(4)) ? c.getString(5) : c.getString(4));
                s.setLongitude(getdouble(c.getString(6)));
                s.setLatitude(getdouble(c.getString(7)));
                s.setMobileCode(c.getString(8));
                s.setSalesman(c.getInt(9));
                s.setDaynum(String.valueOf((int) c.getDouble(10)));
                list.add(s);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
