/*
 * Prunes category lists, dropping leaf categories that hold no ware in stock. filterKinds works on
 * maps with CODE and ID keys and filterKinds1 on KindInfo objects. Both run the same per-item
 * queries, remove the empty items from the caller's list in place and return that same list.
 */
package com.midalor.androidversion.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.androidversion.entity.KindInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoseWaresUtils {
    //参数list是带有父类的list集合，filterKinds()方法的作用是过滤掉所有没有库存商品的叶子分类
    //返回值是去除所有空分类后的集合
    public static ArrayList<HashMap<String, String>> filterKinds(SQLiteDatabase db,
                                                                 ArrayList<HashMap<String, String>> list,
                                                                 int iOrder_Type) {
        // Items to drop are collected first and removed after the loop, so removals do not shift
        // the indexes the loop walks.
        ArrayList<HashMap<String, String>> setList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < list.size(); i++) {
            // The category with code 00 is never checked and always stays.
            if (!list.get(i).get("CODE").equals("00")) {
                Cursor cC =
                    db.rawQuery("select ifnull(count(id),0) from kindinfo where parentid = " + list.get(i).get("ID"),
                                null);
                if (cC.moveToFirst()) {
                    // Only leaves, categories that no kindinfo row names as its parent, are
                    // tested; a parent stays even if every child is removed.
                    if (cC.getInt(0) == 0) {
                        // The stock subquery does not depend on the counted row, so the count is
                        // either all wares of the kind or 0. Example: batches of kind 7 with stock
                        // 0 and 3 sum to 3 > 0, the count is non-zero and the kind stays. If no
                        // batch has positive stock, the sum is null, the test fails, the count is
                        // 0 and the kind is dropped.
                        String sql =
                            "select ifnull(count(id),0) from wareinfo where kind = " + list.get(i).get("ID") +
                            " and (select sum(stock_num) from warebatchtime where stock_num > 0 and " +
                            " wareid in (select id from wareinfo where kind = " + list.get(i).get("ID") + "))>0 ";
                        // Order type 25 counts the wares whose own mainStocknum is positive and
                        // ignores batch stock.
                        if (iOrder_Type == 25) {
                            sql =
                                "select ifnull(count(id),0) from wareinfo where kind = " + list.get(i).get("ID") +
                                " and mainStocknum >0 ";
                        }
                        Cursor cui = db.rawQuery(sql, null);
                        if (cui.moveToFirst()) {
                            if (cui.getInt(0) == 0) {
                                setList.add(list.get(i));
                            }
                        }
                        cui.close();
                    }
                }
                cC.close();
            }
        }
        // HashMap equality compares entries, so every map whose content equals a collected map is
        // removed, not only the same object.
        list.removeAll(setList);
        return list;
    }

    /**
     * Follows the same rules as filterKinds, reading getKindCode and getKindId; removeAll here
     * relies on KindInfo's equals.
     */
    public static ArrayList<KindInfo> filterKinds1(SQLiteDatabase db,
                                                                 ArrayList<KindInfo> list,
                                                                 int iOrder_Type) {
        ArrayList<KindInfo> setList = new ArrayList<KindInfo>();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getKindCode().equals("00")) {
                Cursor cC =
                        db.rawQuery("select ifnull(count(id),0) from kindinfo where parentid = " + list.get(i).getKindId(),
                                null);
                if (cC.moveToFirst()) {
                    if (cC.getInt(0) == 0) {
                        String sql =
                                "select ifnull(count(id),0) from wareinfo where kind = " + list.get(i).getKindId() +
                                        " and (select sum(stock_num) from warebatchtime where stock_num > 0 and " +
                                        " wareid in (select id from wareinfo where kind = " + list.get(i).getKindId() + "))>0 ";
                        if (iOrder_Type == 25) {
                            sql =
                                    "select ifnull(count(id),0) from wareinfo where kind = " + list.get(i).getKindId() +
                                            " and mainStocknum >0 ";
                        }
                        Cursor cui = db.rawQuery(sql, null);
                        if (cui.moveToFirst()) {
                            if (cui.getInt(0) == 0) {
                                setList.add(list.get(i));
                            }
                        }
                        cui.close();
                    }
                }
                cC.close();
            }
        }
        list.removeAll(setList);
        return list;
    }
}
