/*
 * Shows a grid of store-visit photo types and opens the photo screen for the one the user taps.
 * onCreate reads the customer extras and calls getData. getData reads the type names from the
 * local customtypes table on an IO thread and passes them to setData on the main thread. setData
 * builds one grid cell per name, each with the same icon. A tap sends the customer extras and the
 * chosen name to StorePhotoActivity and closes this screen, while compositeSubscription lets
 * onDestroy drop a pending query result.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 选择巡店拍照类型
 * @Description: 选择巡店拍照类型
 * @File: ChoseShopPicTypeActivity.java
 * @Package com.midalor.androidversion
 */
public class ChoseShopPicTypeActivity extends Activity {
    private Button backButton; // 返回按钮
    private TextView titleTextView; // 标题
    /**
     * Parallel to the names array passed to setData: entry i is the icon for name i, so both
     * arrays have the same length.
     */
    private int[] imageIDs = null;

    /**
     * Read from the launching Intent and forwarded unchanged on item click; ctmId falls back to 0
     * when the extra is absent.
     */
    private int ctmId;
    private String ctmName;
    private String ctmMobileCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.shopmenu);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        // 绑定界面标签
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("选择巡店拍照类型");

        Intent intent = getIntent();
        ctmId = intent.getIntExtra("customerid", 0);
        ctmName = intent.getStringExtra("customername");
        ctmMobileCode = intent.getStringExtra("mobilecode");

        getData();
    }

    /**
     * Holds the query subscription so onDestroy can unsubscribe it; without that, setData could
     * run on a destroyed activity.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private void getData() {
        // Observable.just("") only triggers the map once; the string value itself is ignored.
        Subscription ss = Observable.just("").map(new Func1<String, String[]>() {
            @Override
            public String[] call(String s) {
                String[] result = null;
                String se = "select name from customtypes where kindid = 1";
                SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
                Cursor ct = null;
                try {
                    ct = sdb.rawQuery(se, null);
                    // The array is sized from the cursor row count, so i never runs past its end
                    // while moveToNext walks the rows.
                    result = new String[ct.getCount()];
                    int i = 0;
                    while (ct.moveToNext()) {
                        result[i] = ct.getString(ct.getColumnIndex("Name"));
                        i++;
                    }
                } catch (Exception e) {
                    // Any query failure yields null, which setData treats as an empty list, so the
                    // grid is shown empty.
                    return null;
                } finally {
                    // Runs on success and failure alike: the cursor is closed and the database
                    // opened above is released, so each openDatabase has a matching closeDatabase.
                    if (ct != null) {
                        ct.close();
                    }
                    DatabaseManager.getInstance().closeDatabase();
                }
                return result;
            }
        }).onErrorReturn(new Func1<Throwable, String[]>() {
            @Override
            public String[] call(Throwable throwable) {
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] value) {
                        setData(value);
                    }
                });

        compositeSubscription.add(ss);
    }

    private void setData(String[] result) {
        // Null and empty input both give len 0, so the loop below never indexes result.
        int len = result != null ? result.length : 0;
        if (len > 0) {
            imageIDs = new int[len];
            for (int i = 0; i < len; i++) {
                imageIDs[i] = R.drawable.notes;
            }
        } else {
            imageIDs = new int[0];
        }

        GridView gvEnterShop = (GridView) findViewById(R.id.gvEnterShop);

        SimpleAdapter adapter = null;
        List<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < imageIDs.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The keys match the from-array given to SimpleAdapter, binding the icon to ItemImage
            // and the name to ItemText in R.layout.item.
            map.put("ItemImage", imageIDs[i]);
            map.put("ItemText", result[i]);
            imagelist.add(map);
        }
        adapter = new SimpleAdapter(this, imagelist, R.layout.item,
                new String[] { "ItemImage", "ItemText" }, new int[] {
                R.id.ItemImage, R.id.ItemText });
        gvEnterShop.setAdapter(adapter);

        // 为GridView的单个格子添加单击事件
        AdapterView.OnItemClickListener listener = new ItemClickListener();
        gvEnterShop.setOnItemClickListener(listener);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Adapter items are the maps built in setData, so ItemText holds the type name shown
            // in the tapped cell.
            HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);
            String picTypeName = item.get("ItemText").toString();

            Intent intent = new Intent();
            intent.putExtra("customerid", ctmId);
            // customercode is sent empty and typemark is fixed at "0".
            intent.putExtra("customercode", "");
            intent.putExtra("customername", ctmName);
            intent.putExtra("picturetype", picTypeName);
            intent.putExtra("mobilecode", ctmMobileCode);
            intent.putExtra("typemark", "0");

            intent.setClass(ChoseShopPicTypeActivity.this, StorePhotoActivity.class);

            startActivity(intent);

            // Closing here means going back from the photo screen skips this list.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear unsubscribes the pending query so its result is not delivered after destroy.
        compositeSubscription.clear();
    }
}
