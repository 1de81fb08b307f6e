/*
 * Lists the borrow-in lines (bill type 661) kept in the local tmp_possale table, shows their
 * total, and opens screens that add or edit those lines. onCreate inflates the layout once and
 * reads the customer id and name from the host header view's tag. It then opens the shared
 * database, wires the scan, choose-ware and row-click handlers, and fills the list synchronously.
 * onCreateView only hands back that prebuilt view. Each onResume runs RefreshList, which
 * re-queries the table off the UI thread, rebuilds the shared list and adapter, restores the
 * selection and recomputes the total; onDestroy closes wareCursor and releases the database.
 */
package com.midalor.androidversion.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.ChoseWaresActivity;
import com.midalor.androidversion.ChoseWaresActivity2;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.PdaEditWareActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 借入
 */
public class FragmentDebitIn extends Fragment {

    /**
     * Request codes matched in onActivityResult; the screens below are started with startActivity,
     * which delivers no result to that method.
     */
    private final static int SCAN_REQUESTCODE = 1; // 扫描输入
    private final static int CHOSE_REQUESTCODE = 2; // 手工编辑
    private final static int EDIT_REQUESTCODE = 3; // 单品信息编辑
    private final static int SALEORDER_REQUESTCODE = 4; // 选择销售订单

    private CrashApplication publicValues;
    private String tag = "FragmentSale";
    private View fragmentSaleView;
    private SQLiteDatabase db;
    private Cursor wareCursor;
    private TextView saleTotalTextView;
    private TextView parentSaveTextView;
    private Button scanCodeButton;
    private Button choseWareButton, btnChoseOrder;
    /**
     * Taken from the header tag in onCreate and passed unchanged as the ctmid and ctmname extras
     * to every screen this fragment starts.
     */
    private String ctmIDString, ctmNameString;
    private ListView lvSaleWares;
    // 当前操作的项编号
    private int currPosition = 0;
    //零售商品ArrayList集合
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here with attachToRoot false, so the same view object is returned by every
        // later onCreateView call instead of being inflated again.
        fragmentSaleView = getActivity().getLayoutInflater().inflate(R.layout.framesale2,
                (ViewGroup) getActivity().findViewById(R.id.mo_viewpager), false);
        parentSaveTextView = (TextView) getActivity().findViewById(R.id.header_right_tv);
        publicValues = (CrashApplication) getActivity().getApplication();
        //取出客户编号和客户名称
        String[] ctm = parentSaveTextView.getTag().toString().split("\\,");
        // The header tag must hold "id,name": a tag of "C001,Shop A" gives id "C001" and name
        // "Shop A", a tag with no comma makes ctm[1] throw ArrayIndexOutOfBoundsException, and a
        // name containing a comma is cut at that comma.
        ctmIDString = ctm[0].toString();
        ctmNameString = ctm[1].toString();
        //取得数据库实例
        db = DatabaseManager.getInstance().openDatabase();
        saleTotalTextView = (TextView) fragmentSaleView.findViewById(R.id.tvSaleTotal);
        choseWareButton = (Button) fragmentSaleView.findViewById(R.id.btnChoseWares);
        btnChoseOrder = (Button) fragmentSaleView.findViewById(R.id.btnChoseOrder);
        //隐藏此按钮
        btnChoseOrder.setVisibility(View.GONE);

        scanCodeButton = (Button) fragmentSaleView.findViewById(R.id.btnScancode);
        scanCodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // On a phone the camera is used after checking it can be opened; any other
                        // device type goes to the PDA entry screen, which reads codes without the
                        // camera.
                        if (publicValues.getSheBeiType().equals("手机")) {
                            if (!DecideUtils.isCameraUseable(FragmentDebitIn.this.getActivity())) {//若没有拍照权限提示
                                // The dialog's button only dismisses it; the return below stops
                                // the scanner from being launched.
                                new AlertDialog.Builder(getActivity()).setTitle("温馨提示!").setMessage("没有拍照权限，无法调用摄像头!").setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                            }
                                        }).create().show();
                                return;
                            }
                            Intent intent1 = new Intent();
                            // Scanner code 0 selects ScannerEditWareActivity, and any other value
                            // selects the zxing-based screen.
                            if (publicValues.getScannerCode() == 0) {//扫码功能
                                intent1.setClass(getActivity(), ScannerEditWareActivity.class);
                            } else {
                                //zxing扫码方式
                                intent1.setClass(getActivity(), ZxingScannerEditActivity.class);

                            }
                            // Bill type 661 is the key every tmp_possale query in this class
                            // filters on, so only rows stored under this type appear in the list.
                            intent1.putExtra("billtype", 661);
                            intent1.putExtra("edit", true);
                            intent1.putExtra("ctmid", ctmIDString);
                            intent1.putExtra("ctmname", ctmNameString);
                            startActivity(intent1);
                        } else {
                            // if在pda条码输入信息
                            Intent intent2 = new Intent(getActivity(), PdaEditWareActivity.class);
                            intent2.putExtra("billtype", 661);
                            intent2.putExtra("edit", true);// 显示编辑菜单
                            intent2.putExtra("ctmid", ctmIDString);
                            intent2.putExtra("ctmname", ctmNameString);
                            startActivity(intent2);
                        }
                    }
                });

        choseWareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent choseWareIntent = new Intent();
                        // RepeatChoseWareActivity is used only when permission "158" is granted
                        // and the edit type is 2; types 0 and 1 both go to ChoseWaresActivity2,
                        // and every other case, including type 2 without the permission, falls
                        // through to ChoseWaresActivity.
                        if (pubUtils.getPermission(getActivity(), "158", publicValues) && publicValues.getEditWareType() == 2) {
                            // 有权限158且编辑方式为2时，可重复选择商品
                            choseWareIntent.setClass(FragmentDebitIn.this.getActivity(),
                                    RepeatChoseWareActivity.class);
                        } else if (publicValues.getEditWareType() == 0) {
                            choseWareIntent.setClass(FragmentDebitIn.this.getActivity(),
                                    ChoseWaresActivity2.class);
                        } else if (publicValues.getEditWareType() == 1) {
                            choseWareIntent.setClass(FragmentDebitIn.this.getActivity(),
                                    ChoseWaresActivity2.class);
                        } else {
                            choseWareIntent.setClass(FragmentDebitIn.this.getActivity(),
                                    ChoseWaresActivity.class);
                        }

                        choseWareIntent.putExtra("billtype", 661);
                        FragmentDebitIn.this.getActivity().getTitle().toString();
                        choseWareIntent.putExtra("ctmid", ctmIDString);
                        choseWareIntent.putExtra("ctmname", ctmNameString);
                        // The numeric store id is turned into a string by concatenation, so the
                        // extra is always a String.
                        choseWareIntent.putExtra("storehouseid",
                                publicValues.getLocalStoreID() + "");

                        startActivity(choseWareIntent);
                    }
                });

        setHasOptionsMenu(true);
        // tmp_possale表关联的listView
        lvSaleWares = (ListView) fragmentSaleView.findViewById(R.id.lvSaleWares);
        // A row click gathers every tmp_possale row for that ware under type 661, highest smlsale
        // first, and merges them into one EditWare2 intent. For example, rows priced 3.5 and 0 put
        // the 3.5 row in the main extras and the 0 row's quantity in giftfstnumber.
        lvSaleWares.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String wareid;

                        //点击listview中的哪一行
                        wareid = list.get(position).get("wareid");
                        Cursor c = db.query("tmp_possale", null, " wareid=? and billtype =?",
                                new String[] { wareid, "661" }, null, null, "smlsale desc",
                                null);
                        // Saved so that RefreshList, which runs when this fragment resumes after
                        // EditWare2, can scroll back to the edited row.
                        currPosition = position;// 记录当前操作的项目

                        // With no matching rows the cursor is closed and nothing is opened.
                        if (c.getCount() > 0) {
                            Intent intent = new Intent(getActivity(), EditWare2.class);
                            String fstnumber = "", detailMemo = "", chosebillno = "";
                            while (c.moveToNext()) {
                                // The first row, which has the highest price, supplies the ware
                                // details, prices, units and price limits.
                                if (c.isFirst()) {
                                    intent.putExtra("billtype", c.getInt(c.getColumnIndex("billtype")));
                                    intent.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));
                                    intent.putExtra("warecode", c.getString(c.getColumnIndex("warecode")));
                                    intent.putExtra("warebarcode",
                                            c.getString(c.getColumnIndex("warebarcode")));
                                    intent.putExtra("warename", c.getString(c.getColumnIndex("warename")));
                                    intent.putExtra("warespec", c.getString(c.getColumnIndex("warespec")));
                                    intent.putExtra("fstpackgene",
                                            pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));
                                    intent.putExtra("sndpackgene",
                                            pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));
                                    intent.putExtra("fstsale",
                                            pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));
                                    intent.putExtra("smlsale",
                                            pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));
                                    // When even the highest-priced row has smlsale 0, the main
                                    // quantity is sent as "0.0.0" and that row's quantity is
                                    // carried into giftfstnumber instead.
                                    if (c.getDouble(c.getColumnIndex("smlsale")) == 0) {
                                        intent.putExtra("fstnumber", "0.0.0");
                                        fstnumber = c.getString(c.getColumnIndex("fstnumber"));
                                    } else {
                                        intent.putExtra("fstnumber",
                                                c.getString(c.getColumnIndex("fstnumber")));
                                    }
                                    intent.putExtra("totalsale",
                                            pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));
                                    // Memo and chosen bill number are normalised to "" so that the
                                    // later rows can test them with TextUtils.isEmpty.
                                    if (TextUtils.isEmpty(c.getString(c.getColumnIndex("DetailMemo")))) {
                                        detailMemo = "";
                                    } else {
                                        detailMemo = c.getString(c.getColumnIndex("DetailMemo"));
                                    }
                                    if (TextUtils.isEmpty(c.getString(c.getColumnIndex("chosebillno")))) {
                                        chosebillno = "";
                                    } else {
                                        chosebillno = c.getString(c.getColumnIndex("chosebillno"));
                                    }
                                    intent.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));
                                    intent.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));
                                    intent.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));
                                    intent.putExtra("ctmid", ctmIDString);
                                    intent.putExtra("ctmname", ctmNameString);
                                    intent.putExtra("low_saleprice", c.getString(c.getColumnIndex("lowest_smlbatchprice")));
                                    intent.putExtra("high_saleprice", c.getString(c.getColumnIndex("highest_smlbatchprice")));
                                    intent.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));
                                    String stocknum = c.getString(c.getColumnIndex("fststocknum"));
                                    // A blank or null stock number is sent as "".
                                    intent.putExtra("stocknum", TextUtils.isEmpty(stocknum) ? "" : c.getString(c.getColumnIndex("fststocknum")));
                                } else {
                                    // For each later row the quantity overwrites fstnumber, so the
                                    // last row's quantity becomes the gift quantity. Memo and bill
                                    // number are taken from a later row only while they are still
                                    // empty, so the first non-empty value wins.
                                    fstnumber = c.getString(c.getColumnIndex("fstnumber"));
                                    if (TextUtils.isEmpty(detailMemo)) {
                                        if (TextUtils.isEmpty(c.getString(c.getColumnIndex("DetailMemo")))) {
                                            detailMemo = "";
                                        } else {
                                            detailMemo = c.getString(c.getColumnIndex("DetailMemo"));
                                        }
                                    }
                                    if (TextUtils.isEmpty(chosebillno)) {
                                        if (TextUtils.isEmpty(c.getString(c.getColumnIndex("chosebillno")))) {
                                            chosebillno = "";
                                        } else {
                                            chosebillno = c.getString(c.getColumnIndex("chosebillno"));
                                        }
                                    }
                                }
                            }

                            // With a single priced row fstnumber stays "", which is sent as
                            // "0.0.0".
                            intent.putExtra("giftfstnumber", fstnumber.equals("") ? "0.0.0" : fstnumber);
                            intent.putExtra("detailmemo", detailMemo);//单品备注
                            intent.putExtra("chosebillno", chosebillno);//选择的单号
                            // The cursor is closed before the edit screen starts, so no open
                            // cursor outlives this handler.
                            c.close();
                            startActivity(intent);
                        } else {
                            c.close();
                        }
                    }
                });

        // The first fill runs on the main thread. wareCursor stays open until RefreshList replaces
        // it or onDestroy closes it.
        wareCursor = db.query("tmp_possale", null, "billtype = ?", new String[] { "661" },
                null, null, null, null);

        HashMap<String, String> map1;

        list.clear();

        while (wareCursor.moveToNext()) {
            // Every value is stored as text; the "" + prefix turns a null column into the string
            // "null".
            map1 = new HashMap<String, String>();
            map1.put("billtype", "" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
            map1.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
            map1.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
            map1.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
            map1.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
            map1.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
            map1.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));

            list.add(map1);
        }
        // A new adapter is built over the shared list on each fill rather than notifying the old
        // one.
        SaleRtnWaresAdapter Itemadapter = new SaleRtnWaresAdapter(getActivity(), list);
        lvSaleWares.setAdapter(Itemadapter);//listView加载数据库内的数据

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*
         * 找出fragmentSaleView的父节点viewparent 将fragmentSaleView从viewparent中清除,
         * 因为viewPager已经添加了
         * fragmentSaleView，如果不清除就不能再为activity加载这个布局了，因为在加载之前，它已经有个 parent 了
         */
        ViewGroup parent = (ViewGroup) this.fragmentSaleView.getParent();
        if (parent != null) {
            parent.removeView(fragmentSaleView);
        }
        return this.fragmentSaleView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the DatabaseManager handle is released, since it reads
        // through that database.
        wareCursor.close();
        DatabaseManager.getInstance().closeDatabase();// 释放数据库
    }

    @Override
    public void onResume() {
        // This also runs on the first resume after onCreate, so the list is loaded a second time,
        // asynchronously, right after the synchronous fill.
        new RefreshList().execute();

        super.onResume();
    }

    /**
     * @param requestCode 请求码
     * @param resultCode 状态码
     * @param data 返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case EDIT_REQUESTCODE:
                    break;
                case SCAN_REQUESTCODE:
                    data.getExtras();
                    break;
                case CHOSE_REQUESTCODE:
                    break;
            }
        }
    }

    /**
     * The query runs in doInBackground. Everything that touches the list, the views or wareCursor
     * happens in onPostExecute on the UI thread.
     */
    private class RefreshList extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... params) {
            return db.query("tmp_possale", null, "billtype =?", new String[] { "661" },
                    null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            list.clear();
            HashMap<String, String> map1;

            while (result.moveToNext()) {
                map1 = new HashMap<String, String>();
                map1.put("billtype", "" + result.getInt(result.getColumnIndex("billtype")));
                map1.put("warename", "" + result.getString(result.getColumnIndex("warename")));
                map1.put("warespec", "" + result.getString(result.getColumnIndex("warespec")));
                map1.put("smlsale", "" + result.getString(result.getColumnIndex("smlsale")));
                map1.put("descnum", "" + result.getString(result.getColumnIndex("descnum")));
                map1.put("totalsale", "" + result.getString(result.getColumnIndex("totalsale")));
                map1.put("wareid", "" + result.getString(result.getColumnIndex("wareid")));
                list.add(map1);
            }
            SaleRtnWaresAdapter Itemadapter = new SaleRtnWaresAdapter(getActivity(), list);
            lvSaleWares.setAdapter(Itemadapter);//listView加载数据库内的数据
            // A currPosition of 0 means no row was opened, or the first row was, and either way
            // the list scrolls to its last row. With 5 rows and currPosition 3 the selection is 3.
            // If the table shrank to 3 rows, 3 <= 3 sends the selection to row 2.
            if (currPosition == 0) {
                lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
            } else {
                // A position past the new row count falls back to the bottom.
                if (lvSaleWares.getCount() <= currPosition) {
                    lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
                } else {
                    lvSaleWares.setSelection(currPosition);
                }
                // Reset so that a later resume without a row click scrolls to the bottom again.
                currPosition = 0;
            }
            // The old cursor is closed and replaced. The same result cursor is then read a second
            // time for the total.
            wareCursor.close();
            wareCursor = result;
            // The total is the sum of totalsale over all rows and is 0 for an empty table; rows of
            // 12.5 and 7.25 give 19.75 before rounding to two places.
            double items = 0;
            // 从cursor对象累计合计金额
            int fieldIndex = result.getColumnIndex("totalsale");
            if (result.getCount() > 0) {
                // moveToFirst is needed because the list loop above left the cursor after the last
                // row.
                result.moveToFirst();
                items = result.getDouble(fieldIndex);
                while (result.moveToNext()) {
                    items += result.getDouble(fieldIndex);
                }
            }
            result.close();
            // The rounded total is shown as plain text with no currency formatting.
            saleTotalTextView.setText(String.valueOf(pubUtils.round(items, 2)));
        }
    }

}
