package com.midalor.androidversion.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 把服务器返回的JSON（如{"ds":[{...},...]}）转成列表，每行一个HashMap。
 */
public class ShiftDataUtils {

    /**
     * 取json中名为key的数组；json不合法（如"ERR_CONN"、"anyType{}"）或没有该数组时返回null。
     */
    public static ArrayList<HashMap<String, Object>> getList(String json, String key) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray(key);
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    map.put(name, row.isNull(name) ? "" : row.get(name));
                }
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }
}
