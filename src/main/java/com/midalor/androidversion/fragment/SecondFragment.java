/*
 * Shows a grid of menu tiles inside MainMenuActivity and turns each tap into a permission check
 * followed by opening another screen. onCreateView inflates the layout and caches the application
 * object and the host activity. initView then picks one of two nine-tile icon and label sets,
 * chosen by buyer type, and hands them to a GridViewAdapter. onResume refreshes the adapter's
 * pending-upload badge from four local temporary tables. ItemClickListener dispatches on each
 * tile's label text, so a label in initView only works if a case string matches it exactly.
 * Several branches read the selected customer from mainMenuActivity and fall back to
 * intoStoreDialog when none is chosen.
 */
package com.midalor.androidversion.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.midalor.androidversion.AboutUsActivity;
import com.midalor.androidversion.AppendCustomerActivity;
import com.midalor.androidversion.BillQueryActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.CtmHisSaleActivity;
import com.midalor.androidversion.CtmLocationActivity;
import com.midalor.androidversion.CustomerListActivity;
import com.midalor.androidversion.EnterShop2Activity;
import com.midalor.androidversion.FirstMoveFromStockActivity;
import com.midalor.androidversion.InputSetParaPwdActivity;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.MoneyReport;
import com.midalor.androidversion.MoveFromStockActivity1;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SalesmanSignActivity;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.UpDataActivity;
import com.midalor.androidversion.activity.BorrowActivity;
import com.midalor.androidversion.activity.ChoseStoreActivity2;
import com.midalor.androidversion.activity.RepeatMoveFromStockActivity2;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.adapter.GridViewAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.downloadData;
import com.midalor.androidversion.wareStock2Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondFragment extends Fragment {

    /**
     * Set once in initView; onResume skips the badge refresh while it is still null.
     */
    private GridViewAdapter adapter;
    private View contentview;

    /**
     * Application-wide state cast from getApplication(): buyer type, store IDs and names, scanner
     * choice and permission data all come from here.
     */
    private CrashApplication publicValues;
    /**
     * The host cast to MainMenuActivity, so hosting this fragment in any other activity throws
     * ClassCastException in onCreateView. Its selected-customer fields (ctmIDString,
     * ctmNameString, parentTranDataString) and myPosition are read and written by the click
     * branches.
     */
    private MainMenuActivity mainMenuActivity;


    /**
     * Filled only in the "设置" branch, just before the password screen opens, so they keep the
     * store id and server URL as they were at that moment.
     */
    private int oldLocalStoreID;
    private String oldurlString;

    /**
     * Codes 1 to 3 are passed through getActivity().startActivityForResult, so the host activity's
     * onActivityResult receives them, not this fragment: 2 for the scanner, 1 for
     * EnterShop2Activity, 3 for sign-out.
     */
    private static final int ENTERSHOP_ALLMODE_REQUESTCODE = 1;
    private static final int ENTERSHOP_SCANCODE_REQUESTCODE = 2;
    private static final int SIGNOUT_REQUESTCODE = 3;
    private static final int SETPARA_REQUESTCODE = 4;

    /**
     * Parallel arrays filled by initView: index i of each forms one tile. The build loop runs over
     * imageIDs.length, so a shorter menuTextStrings would throw ArrayIndexOutOfBoundsException.
     */
    private int[] imageIDs = null;
    private String[] menuTextStrings = null;
    /**
     * Private and never assigned in this class, so it is 0 when passed to the adapter; onResume
     * writes the live count straight into adapter.noUpNum instead.
     */
    private int noUpNum;
    private GridView billQueryGridView;

    /**
     * Every call returns a new fragment object.
     */
    public static SecondFragment newInstance() {
        return new SecondFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        contentview = inflater.inflate(R.layout.fragment_first, container, false);
        // Both casts must happen before initView, which reads publicValues.getBuyerType() and
        // needs the host for the click handlers.
        publicValues = ((CrashApplication) getActivity().getApplication());
        mainMenuActivity = (MainMenuActivity) getActivity();
        initView();
        initLisener();
        return contentview;
    }



    private void initView() {
        //动态修改：如果是配送员角色
        if (publicValues.getBuyerType().equals("配送员")) {
            imageIDs = new int[]{R.drawable.datasync, R.drawable.updata,
                    R.drawable.locatemyself, R.drawable.saleorder, R.drawable.multibill,
                    R.drawable.rtnapplication, R.drawable.stockquery, R.drawable.png004, R.drawable.hisdata};
            menuTextStrings = new String[]{"数据下载", "上传数据", "公司定位",
                    "要货查询", "销售查询", "退货查询", "库存查询",  "客户通讯录", "历史销售"};
        } else {
            imageIDs = new int[]{R.drawable.main_one_manager, R.drawable.datasync, R.drawable.updata,
                    R.drawable.locatemyself,   R.drawable.signin, R.drawable.signout, R.drawable.hisdata, R.drawable.getdiffware,
                    R.drawable.locatectm};
            menuTextStrings = new String[]{"新增客户", "数据下载", "上传数据", "公司定位","员工签到","员工签退", "历史销售",  "异价调拨",  "客户定位"};
        }
        //获取GridView视图
        billQueryGridView = (GridView) contentview.findViewById(R.id.gridview);
        //生成动态数组，加入数据
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // Each tile is a map keyed "ItemImage" and "ItemText"; the click listener reads "ItemText"
        // back to choose its case, so the key name is shared by both.
        for (int i = 0; i < imageIDs.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", imageIDs[i]);
            map.put("ItemText", menuTextStrings[i]);
            lstImageItem.add(map);
        }

        // The badge starts at 0 here and shows the real pending count only after onResume runs.
        adapter = new GridViewAdapter(getActivity(), lstImageItem,noUpNum);
        billQueryGridView.setAdapter(adapter);
        billQueryGridView.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The four count(*) queries run only once the grid exists.
        if (adapter != null) {
            // Sums the rows waiting in four temporary tables, with no filter, so every row counts.
            // ifnull gives 0 instead of null for a table with no count. Example: 2 sales rows, 0
            // moves, 1 customer-info row and 0 stock rows give a badge of 3.
            int upNum = pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_possale_m", "ifnull(count(*),0)", null, null) +
                    pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_waremove_m", "ifnull(count(*),0)", null, null) +
                    pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_Vdr_ctm_info", "ifnull(count(*),0)", null, null) +
                    pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_ctm_warestock", "ifnull(count(*),0)", null, null);
            adapter.noUpNum = upNum;
            // Redraws the grid so the new badge number appears.
            adapter.notifyDataSetChanged();
        }
    }

//弹出提示框
    public void intoStoreDialog() {
        // Shown when a tile needs a selected customer and none is set. "取消" only dismisses; "进店"
        // starts store entry, and the route depends on permission "611".
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示！")
                .setMessage("请先选择客户")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“取消”后关闭对话框
                        dialog.dismiss();
                    }
                }).setPositiveButton("进店", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //判断是否开放扫描权限
                if (pubUtils.getPermission(getActivity(), "611", publicValues)) {
                    Intent intent = new Intent();
                    // A scanner code of 0 opens ScannerActivity; any other value opens
                    // ZxingScannerActivity.
                    if (publicValues.getScannerCode() == 0) {
                        intent.setClass(getActivity(), ScannerActivity.class);
                    } else {
                        intent.setClass(getActivity(), ZxingScannerActivity.class);
                    }
                    // The isentershop flag marks this scan as store entry. CLEAR_TOP removes any
                    // copy of the target activity above it in the task, and the result goes to the
                    // host with code 2.
                    intent.putExtra("isentershop", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intent, ENTERSHOP_SCANCODE_REQUESTCODE);
                } else {
                    //正常模式下
                    Intent intent = new Intent();
                    // Without scan permission, store entry goes through EnterShop2Activity, whose
                    // result comes back to the host with code 1.
                    intent.setClass(getActivity(), EnterShop2Activity.class);
                    getActivity().startActivityForResult(intent, ENTERSHOP_ALLMODE_REQUESTCODE);
                }
            }
        }).create().show();
    }

    /**
     * Callback that showDialog runs after the dialog is on screen, so the caller can attach its
     * own item listener to the popup grid and keep a reference to dismiss it.
     */
    private interface click {
        void click(AlertDialog dialog, GridView gridView);
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes other than 1000 are ignored.
            if (msg.what == 1000) {
                mainMenuActivity.initLine();
                mainMenuActivity.updateCtmInfo();
            }
        }
    };
    /**
     * Builds a popup grid from parallel label and icon arrays the same way initView does, with the
     * badge fixed at 0. The dialog closes on back or an outside tap. Returns the dialog that is
     * already showing.
     */
    private AlertDialog showDialog(String[] texts, int[] imageids, click click) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview, null);
        GridView gridView1 = (GridView) dialogView.findViewById(R.id.gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < imageids.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", imageids[i]);
            map.put("ItemText", texts[i]);
            lstImageItem.add(map);
        }
        gridView1.setAdapter(new GridViewAdapter(getActivity(), lstImageItem,0));
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Runs right after show() on the same thread, so the listener is in place before any tap
        // can be handled.
        click.click(dialog, gridView1);
        return dialog;
    }


    /**
     * Opens BorrowActivity with the host's current customer data string under "ctminfo".
     */
    private void intentToChange() {
        Intent intent = new Intent(getActivity(), BorrowActivity.class);
        intent.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
        startActivity(intent);
    }
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                long id) {
            // The item is the map built in initView. The switch has no default, so a label with no
            // matching case does nothing when tapped.
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            switch (item.get("ItemText").toString()) {
                case "公司定位":
                    //判断公司定位权限
                    if (pubUtils.isGetData(getActivity(), publicValues, 881)) {
                        Intent serveLocation = new Intent(getActivity(), CtmLocationActivity.class);
                        //将公司的id和name用逗号拼接起来
                        serveLocation.putExtra("ctminfo", "0,本公司");
                        startActivity(serveLocation);
                    } else {
                        ToastUtil.showShort(getActivity(), "没有公司定位操作权限");
                    }
                    break;
                case "数据下载":
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The confirm dialog cannot be dismissed by back or an outside tap. "确定"
                    // starts the sync and passes handler, so the sync can post code 1000 back when
                    // it finishes. "取消" only closes the dialog.
                    builder.setTitle("提示")
                            .setMessage("确认做“数据下载”吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadData.dataSync(getActivity(), publicValues, false, false, handler);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    // The dialog appears only when a network is connected and a ping also
                    // succeeds. Each check failing shows its own toast, which separates "no
                    // network" from "network not reachable".
                    if (NetworkUtils.isConnected()) {
                        if (NetworkUtils.isAvailableByPing()) {
                            dialog.show();
                        } else {
                            ToastUtil.showShort(getActivity(), "网络连接不成功");
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "无网络");
                    }
                    break;
                case "上传数据":
                    // Opens the upload screen with no permission check.
                    Intent intent = new Intent(getActivity(), UpDataActivity.class);
                    startActivity(intent);
                    break;
                case "异价调拨":

                    // Both price-variance bills are allowed only when pubUtils.ifcrudcasetime says
                    // the current time is inside the allowed window; otherwise a toast explains
                    // that the operation is outside the set time.
                    if (pubUtils.ifcrudcasetime(getContext())) {
                        showDialog(new String[]{"异价要货", "异价退货"}, new int[]{R.drawable.getdiffware, R.drawable.rtndiffware}, new click() {
                            @Override
                            public void click(final AlertDialog dialog, final GridView gridView) {
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Position 0 is the first popup tile, "异价要货" (bill type
                                        // and permission 51). Any other position is "异价退货" (bill
                                        // type and permission 61).
                                        if (position == 0) {
                                            if (pubUtils.isGetData(getActivity(), publicValues, 51)) {
                                                // The popup closes and tmp_waremove is emptied
                                                // before the next screen opens, so the new bill
                                                // starts with no rows left over from an earlier one.
                                                // Each openDatabase is paired with closeDatabase.
                                                dialog.cancel();
                                                DatabaseManager.getInstance().openDatabase().delete("tmp_waremove", null, null);
                                                DatabaseManager.getInstance().closeDatabase();
                                                //判断是否开启选择仓库功能
                                                if (!pubUtils.isChoseStore(getActivity(), 5, publicValues)) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(getActivity(), RepeatMoveFromStockActivity2.class);
                                                    intent.putExtra("billtype", 51);
                                                    intent.putExtra("instorehouseid", publicValues.getLocalStoreID());
                                                    intent.putExtra("instorehousename", publicValues.getLocalStoreName());
                                                    intent.putExtra("outstorehouseid", publicValues.getMoveInStoreID1() == 0 ? publicValues.getMainStoreID() : publicValues.getMoveInStoreID1());
                                                    intent.putExtra("outstorehousename", publicValues.getMoveInStoreID1() == 0 ? publicValues.getMainStoreName() : publicValues.getMoveInStoreName1());
                                                    intent.putExtra("customerid", "0");
                                                    intent.putExtra("customername", "");
                                                    startActivity(intent);
                                                } else {
                                                    // With store choice on, the store picker opens with
                                                    // bill type 51, chosetype 1 and empty customer and
                                                    // bill fields.
                                                    Intent intent1 = new Intent(getActivity(), ChoseStoreActivity2.class);
                                                    intent1.putExtra("billtype", 51);
                                                    intent1.putExtra("chosetype", 1);
                                                    intent1.putExtra("type", 1);
                                                    intent1.putExtra("ctminfo", "");
                                                    intent1.putExtra("ctmdebt", "");
                                                    intent1.putExtra("billid", "0");
                                                    intent1.putExtra("billno", "");
                                                    intent1.putExtra("mobilecode", 0);
                                                    startActivity(intent1);
                                                }

                                            } else {
                                                ToastUtil.showShort(getActivity(), "没有异价要货权限");
                                            }
                                        } else {
                                            if (pubUtils.isGetData(getActivity(), publicValues, 61)) {
                                                dialog.cancel();
                                                //清空临时表
                                                DatabaseManager.getInstance().openDatabase().delete("tmp_waremove", null, null);
                                                DatabaseManager.getInstance().closeDatabase();
                                                //判断是否开启选择仓库功能
                                                if (pubUtils.isChoseStore(getActivity(), 6, publicValues)) {
                                                    Intent intent = new Intent(getActivity(), ChoseStoreActivity2.class);
                                                    intent.putExtra("billtype", 61);
                                                    intent.putExtra("chosetype", 1);
                                                    intent.putExtra("type", 1);
                                                    intent.putExtra("ctminfo", "");
                                                    intent.putExtra("ctmdebt", "");
                                                    intent.putExtra("billid", "0");
                                                    intent.putExtra("billno", "");
                                                    intent.putExtra("mobilecode", 0);
                                                    startActivity(intent);
                                                } else {
                                                    // A return runs the opposite way to a request: the
                                                    // local store is the source and another store is the
                                                    // destination.
                                                    Intent intent2 = new Intent();
                                                    intent2.setClass(getActivity(), RepeatMoveFromStockActivity2.class);
                                                    intent2.putExtra("billtype", 61);
                                                    //选择仓库
                                                    intent2.putExtra("instorehouseid", (publicValues.getStnStoreID() == 0) ? publicValues.getMainStoreID() : publicValues.getStnStoreID1());
                                                    intent2.putExtra("instorehousename", (publicValues.getStnStoreID() == 0) ? publicValues.getMainStoreName() : publicValues.getStnStoreName1());
                                                    //调出仓库为本机仓库
                                                    intent2.putExtra("outstorehouseid", publicValues.getLocalStoreID());
                                                    intent2.putExtra("outstorehousename", publicValues.getLocalStoreName());
                                                    intent2.putExtra("customerid", "0");
                                                    intent2.putExtra("customername", "");
                                                    startActivity(intent2);
                                                }

                                            } else {
                                                ToastUtil.showShort(getActivity(), "没有异价退货权限");
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "未在规定时间，不可进行操作！", Toast.LENGTH_SHORT).show();
                    }

                    break;
                //客户定位
                case "客户定位":
                    // Permission code 555 gates this tile. With a customer selected, its data
                    // string goes to the map screen. Without one, myPosition is set to 555 before
                    // the store-entry prompt appears.
                    if (pubUtils.isGetData(getActivity(), publicValues, 555)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            Intent cusLocation = new Intent(getActivity(), CtmLocationActivity.class);
                            cusLocation.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
                            startActivity(cusLocation);
                        } else {
                            mainMenuActivity.myPosition = 555;
                            intoStoreDialog();
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有客户定位权限");
                    }
                    break;
                case "要货查询":
                    // The four query tiles share BillQueryActivity and differ only in the billtype
                    // extra: 5, 6, 0 or 8.
                    Intent billQueryIntent = new Intent(getActivity(), BillQueryActivity.class);
                    billQueryIntent.putExtra("billtype", 5);
                    startActivity(billQueryIntent);
                    break;
                case "库存查询":
                    //判断库存查询查看权限
                    if (pubUtils.isGetData(getActivity(), publicValues, 883)) {
                        Intent intent1 = new Intent(getActivity(), wareStock2Activity.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getActivity(), "无查询车辆库存权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "退货查询":
                    Intent rtnQueryIntent = new Intent(getActivity(), BillQueryActivity.class);
                    rtnQueryIntent.putExtra("billtype", 6);
                    startActivity(rtnQueryIntent);
                    break;
                case "销售日报":
                    Intent intent4 = new Intent(getActivity(), MoneyReport.class);
                    startActivity(intent4);
                    break;
                case "销售查询":
                    Intent billqueryIntent = new Intent(getActivity(), BillQueryActivity.class);
                    billqueryIntent.putExtra("billtype", 0);
                    startActivity(billqueryIntent);
                    break;
                case "综合查询":
                    Intent bill2QueryIntent = new Intent(getActivity(), BillQueryActivity.class);
                    bill2QueryIntent.putExtra("billtype", 0);
                    startActivity(bill2QueryIntent);
                    break;
                case "订单查询":
                    Intent intent6 = new Intent(getActivity(), BillQueryActivity.class);
                    intent6.putExtra("billtype", 8);
                    startActivity(intent6);
                    break;
                case "预收货款":
                    //判断权限
                    if (pubUtils.isGetData(getActivity(), publicValues, 777)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            Intent intent2 = new Intent(getActivity(), FirstMoveFromStockActivity.class);
                            intent2.putExtra("billtype", 9);
                            intent2.putExtra("instorehouseid", publicValues.getMainStoreID());
                            intent2.putExtra("outstorehouseid", publicValues.getLocalStoreID());
                            intent2.putExtra("customerid", mainMenuActivity.ctmIDString);
                            intent2.putExtra("ctmAdvcharge", mainMenuActivity.ctmAdvcharge);
                            intent2.putExtra("customername", mainMenuActivity.ctmNameString);
                            startActivity(intent2);

                        } else {
                            intoStoreDialog();
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有预收货款操作权限");
                    }
                    break;
                case "车辆要货":
                    //判断权限
                    if (pubUtils.isGetData(getActivity(), publicValues, 888)) {
                        Intent intent3 = new Intent();
                        // Edit-ware types 2 and 3 open MoveFromStockActivity1. Every other value
                        // opens MoveFromStockActivity1. Stock moves from the main store into the
                        // local store.
                        if (publicValues.getEditWareType() == 2 || publicValues.getEditWareType() == 3) {
                            intent3.setClass(getActivity(), MoveFromStockActivity1.class);
                        } else {
                            intent3.setClass(getActivity(), MoveFromStockActivity1.class);
                        }
                        intent3.putExtra("billtype", 5);
                        intent3.putExtra("instorehouseid", publicValues.getLocalStoreID());
                        intent3.putExtra("outstorehouseid", publicValues.getMainStoreID());
                        intent3.putExtra("customerid", "0");
                        intent3.putExtra("customername", "");
                        startActivity(intent3);
                    } else {
                        ToastUtil.showShort(getActivity(), "没有车辆要货权限");
                    }
                    break;

                case "借货":
                    if (mainMenuActivity.ctmIDString != null) {
                        // Counts type-66 bills for this customer whose bill number contains
                        // today's date in yyyyMMdd form; the % wildcards on both sides match that
                        // date anywhere in the number.
                        int count = pubUtils.sltGetFieldAsInteger(getActivity(), "bill_possale_m", "ifnull(count(*),0)", "customerid=? and billno like ? and billtype = ?", new String[]{mainMenuActivity.ctmIDString, "%" + pubUtils.getCurrTime("yyyyMMdd") + "%", "66"});
                        // When today already has at least one such bill, the user must confirm
                        // before BorrowActivity opens; with none it opens at once.
                        if (count > 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("温馨提示!")
                                    .setMessage("今天该客户已做" + count + "个借换货单，是否继续？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            intentToChange();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                        } else {
                            intentToChange();
                        }
                    } else {
                        // Records 55 in myPosition before asking the user to enter a store.
                        mainMenuActivity.myPosition = 55;
                        intoStoreDialog();
                    }
                    break;

                case "历史销售":
                    //判断查看历史销售权限
                    if (pubUtils.isGetData(getActivity(), publicValues, 882)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            Intent intent7 = new Intent(getActivity(), CtmHisSaleActivity.class);
                            // With a customer selected, its id is sent as a String. Without one,
                            // "0" (all customers) is sent under the same key.
                            intent7.putExtra("customerid", mainMenuActivity.ctmIDString);
                            startActivity(intent7);
                        } else {
                            Intent ctmHistSaleIntent = new Intent(getActivity(), CtmHisSaleActivity.class);
                            ctmHistSaleIntent.putExtra("customerid", "0");
                            startActivity(ctmHistSaleIntent);
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有查看历史销售权限");
                    }
                    break;


                case "客户通讯录":
                        // Opens the customer list with no permission check.
                        Intent ctmContactIntent = new Intent(getActivity(), CustomerListActivity.class);
                        startActivity(ctmContactIntent);

                    break;
                case "员工签退":
                    // Blocked only when the app depends on server time and there is no internet.
                    // The return leaves onItemClick, which has the same effect as the break.
                    if (publicValues.IsGetServerDate() && !NetworkUtils.getIsInterNet()) {
                        ToastUtil.showShort(getActivity(), "网络不通,请联网后重试");
                        return;
                    } else {
                        //跳转签退页面
                        Intent signoutIntent = new Intent();
                        // customerid goes as an int 0 here, while other screens receive customer
                        // ids as Strings.
                        signoutIntent.putExtra("customerid", 0);
                        signoutIntent.putExtra("customercode", "");
                        signoutIntent.putExtra("customername", "");
                        signoutIntent.putExtra("picturetype", "签退");
                        signoutIntent.putExtra("typemark", "1");
                        signoutIntent.setClass(getActivity(), SalesmanSignActivity.class);
                        // Sign-out goes through the host with SIGNOUT_REQUESTCODE so the host gets
                        // the result. Sign-in below uses startActivity and returns no result.
                        getActivity().startActivityForResult(signoutIntent, SIGNOUT_REQUESTCODE);
                    }

                    break;
                case "员工签到":
                    // Same server-time and network gate as sign-out.
                    if (publicValues.IsGetServerDate() && !NetworkUtils.getIsInterNet()) {
                        ToastUtil.showShort(getActivity(), "网络不通,请联网后重试");
                        return;
                    } else {
                        //跳转签到页面
                        Intent signinIntent = new Intent();
                        signinIntent.putExtra("customerid", 0);
                        signinIntent.putExtra("customercode", "");
                        signinIntent.putExtra("customername", "");
                        signinIntent.putExtra("picturetype", "签到");
                        signinIntent.putExtra("typemark", "1");
                        signinIntent.setClass(getActivity(), SalesmanSignActivity.class);
                        startActivity(signinIntent);
                    }
                    break;

                case "关于我们":
                    Intent aboutIntent = new Intent();
                    aboutIntent.setClass(getActivity(), AboutUsActivity.class);
                    startActivity(aboutIntent);
                    break;
                case "新增客户":
                    // myPosition is reset to 0 before the permission check, so it changes even
                    // when permission 999 is denied.
                    mainMenuActivity.myPosition = 0;
                    if (pubUtils.isGetData(getActivity(), publicValues, 999)) {
                        // A new customer can be added only when no customer is selected; otherwise
                        // a toast asks the user to leave the store first. The add screen reports
                        // to the host with request code 39.
                        if (mainMenuActivity.ctmIDString != null) {
                            ToastUtil.showShort(mainMenuActivity, "还未离店，请先离店");
                        } else {
                            Intent appendIntent = new Intent();
                            appendIntent.setClass(getActivity(), AppendCustomerActivity.class);
                            getActivity().startActivityForResult(appendIntent, 39);
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有新增客户权限");
                    }
                    break;
                case "设置":
                    if (pubUtils.isGetData(getActivity(), publicValues, 884)) {
                        oldLocalStoreID = publicValues.getLocalStoreID();
                        oldurlString = "http://" + publicValues.getServIP() + ":" + publicValues.getPortNum() + "/" + publicValues.getServPath() + "/" + publicValues.getSrvName();
                        //输入设置相关参数的管理密码
                        Intent inputpwdIntent = new Intent(getActivity(), InputSetParaPwdActivity.class);
                        // The host receives the password screen's result under code 1011.
                        getActivity().startActivityForResult(inputpwdIntent, 1011);
                    } else {
                        ToastUtil.showShort(getActivity(), "没有设置权限");
                    }
                    break;
            }
        }

    }

    /**
     * Called from onCreateView after initView but has an empty body; the grid's click listener is
     * set in initView.
     */
    private void initLisener() {

    }


}
