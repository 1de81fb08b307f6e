/*
 * Builds the main-menu grid shown inside MainMenuActivity and sends each tap to the screen that
 * matches it. initView picks one of two parallel label/icon arrays based on the buyer type held in
 * CrashApplication, binds them with a SimpleAdapter and installs MyItemClickListener. A tap is
 * first checked against pubUtils.ifcrudcasetime and then dispatched by its label text. Most
 * actions are also gated by pubUtils.isGetData or getPermission codes, need a customer selected on
 * the host activity (ctmIDString), and read customer data from that activity's public fields. Some
 * screens are launched through the host activity with request codes, so their results arrive in
 * MainMenuActivity rather than here.
 */
package com.midalor.androidversion.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.midalor.androidversion.AppendCustomerActivity;
import com.midalor.androidversion.ChoseShopPicTypeActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.CtmHisSaleActivity;
import com.midalor.androidversion.CtmLocationActivity;
import com.midalor.androidversion.CtmWareInfoActivity;
import com.midalor.androidversion.EnterShop2Activity;
import com.midalor.androidversion.FirstMoveFromStockActivity;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.MoneyReport;
import com.midalor.androidversion.MoveFromStockActivity1;
import com.midalor.androidversion.MultiOperActivity21;
import com.midalor.androidversion.MultiSaleOrderActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.RtnSaleActivity;
import com.midalor.androidversion.SaleOrderActivity;
import com.midalor.androidversion.SalesmanSignActivity;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.activity.BorrowActivity;
import com.midalor.androidversion.activity.ChoseStoreActivity2;
import com.midalor.androidversion.activity.CustomerSaleOrderActivity;
import com.midalor.androidversion.activity.RepeatMoveFromStockActivity;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every click handler reads mainMenuActivity and publicValues, which are set only in onCreateView
 * and initView, so the view must be created before any menu item can be tapped.
 */
public class FirstFragment extends Fragment  {
    private boolean isShow = false;

    private GridView gridview;
    private MainMenuActivity mainMenuActivity;
    /**
     * Application-wide settings object, passed to every pubUtils gate and read for store IDs,
     * buyer type and program version; intentToMuiltSaleOrder also writes sale-order store fields
     * into it.
     */
    private CrashApplication publicValues;
    private  View contentview;
    /**
     * Request code for the leave-shop photo screen. The launch goes through
     * getActivity().startActivityForResult, so the value 100 reaches MainMenuActivity's result
     * handling, not this fragment's.
     */
    public final int LEAVESHOPWITHPIC = 100;

    /**
     * Parallel arrays: index i of imageIDs is the icon for label i of menuTextStrings, so both
     * must keep the same length and order.
     */
    private int[] imageIDs = null;
    private String[] menuTextStrings = null;

    private ProgressDialog pd;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay public and take no arguments.
     */
    public FirstFragment() {

    }

    /**
     * Every call returns a new fragment object.
     */
    public static FirstFragment newInstance() {
        return new FirstFragment();
    }

    private Handler handler = new Handler();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bundle is null on a fresh start. When it is present, the support library's saved
        // fragment entry is removed before the view is built.
        if (savedInstanceState != null){
            savedInstanceState.remove("android:support:fragments");
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentview = inflater.inflate(R.layout.fragment_first, container, false);
        // This cast throws if the fragment is attached to any other activity. The reference is
        // kept so handlers can read the selected customer and set myPosition on it.
        mainMenuActivity =(MainMenuActivity) getActivity();
        initView();
        initLisener(); //注册事件监听器
        return contentview;
    }

    /**
     * Request codes handed to the host activity: 1 for full-list shop entry, 2 for scan-code
     * entry, 3 for sign-out. MainMenuActivity must match these same values when results come back.
     */
    private static final int ENTERSHOP_ALLMODE_REQUESTCODE = 1;
    private static final int ENTERSHOP_SCANCODE_REQUESTCODE = 2;
    private static final  int SIGNOUT_REQUESTCODE = 3;
    /**
     * Must run after contentview is inflated, because the grid is looked up inside it.
     */
    private void initView() {
        // The application object is cast to CrashApplication, so the app must be declared with
        // that class for this to succeed.
        publicValues=(CrashApplication) getActivity().getApplication();

        // 配送员菜单
        if(publicValues.getBuyerType().equals("配送员")){
            // Only the exact buyer type 配送员 gets this nine-item menu. Any other value falls to the
            // nine-item general menu below.
            menuTextStrings = new String[] {"销售退货", "配送管理", "车辆要货", "车辆退货",
                    "员工签到" , "员工签退",  "借入借还",  "销售日报","离店"};


            imageIDs = new int[]{R.drawable.multibill,R.drawable.saleorder, R.drawable.main_one_product, R.drawable.rtnapplication,
                    R.drawable.signin,R.drawable.signout,R.drawable.locatectm,R.drawable.saledayreport,R.drawable.leaveshop};
        } else {  // 普通版本
            menuTextStrings = new String[] {
                    "综合销售", "车辆要货",  "车辆退货","配送订单", "配送管理",   "巡店拍照",
                    "借入借还", "预收货款","离店"};
            imageIDs = new int[]{R.drawable.multibill,R.drawable.getapplication,R.drawable.rtnapplication,R.drawable.saleorder,R.drawable.main_one_product,
                    R.drawable.pictures,R.drawable.rtndiffware,R.drawable.advcharge,R.drawable.leaveshop};
        }



        gridview = (GridView)contentview.findViewById(R.id.gridview);

        //创建List集合，每个子项是一个Map
        List<Map<String, Object>>mData = new ArrayList<Map<String, Object>>();
        //循环生成子项
        for (int i = 0; i < imageIDs.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", imageIDs[i]);
            map.put("ItemText", menuTextStrings[i]);
            mData.add(map);
        }

        // SimpleAdapter pairs each key in the from array with the view ID at the same position in
        // the to array. ItemImage fills R.id.ItemImage with the drawable resource, and ItemText
        // fills R.id.ItemText with the label.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), mData,
                R.layout.item, new String[] {"ItemImage","ItemText"},
                new int[]{R.id.ItemImage,R.id.ItemText});

        gridview.setAdapter(adapter);

        //给gridview添加点击监听
        gridview.setOnItemClickListener(new MyItemClickListener());
    }

    //菜单项单击事件
    class MyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The items are the HashMap objects built in initView, which is why this cast holds;
            // the label is read from the ItemText key.
            HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);

            if (!pubUtils.ifcrudcasetime(getContext())) {   //不在规定时间段内不可操作
                Toast.makeText(getContext(), "未在规定时间，不可进行操作！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only after the time-window check passes, so no action, including sign-in and
            // leave-shop, runs outside the allowed period. A label with no matching case falls to
            // default and does nothing.
            switch (item.get("ItemText").toString()) {
                case "借入借还":
                    // Counts today's bill_possale_m rows for this customer with billtype 66 whose
                    // billno contains today's yyyyMMdd string. A count above zero asks for
                    // confirmation first; a count of zero opens BorrowActivity at once.
                    if (mainMenuActivity.ctmIDString != null) {
                        int visitCount = pubUtils.sltGetFieldAsInteger(getActivity(),
                                "bill_possale_m",
                                "ifnull(count(*),0)",
                                "customerid=? and billno like ? and billtype = ?",
                                new String[]{mainMenuActivity.ctmIDString,"%"+pubUtils.getCurrTime("yyyyMMdd")+"%","66"});
                        if(visitCount>0){
                            new AlertDialog.Builder(getActivity()).setTitle("温馨提示!").setMessage("今天该客户已做"+visitCount+"个借换货单，是否继续？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            intentToChange();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            }).create().show();
                        }else {
                            intentToChange();
                        }
                    }else{
                        // With no customer selected, the requested action number is stored on the
                        // host activity and the user is asked to enter a shop. This branch starts
                        // no screen itself.
                        mainMenuActivity.myPosition=55;
                        intoStoreDialog();
                    }
                    break;
                case "车辆退货":
                    // isGetData with 666 gates vehicle return; when it returns false, only the
                    // toast appears.
                    if (pubUtils.isGetData(getActivity(), publicValues, 666)) {   //车辆退货
                        // tmp_waremove is emptied before either screen opens, so rows left from an
                        // earlier transfer are not carried into the new bill. The open is paired
                        // with closeDatabase straight after.
                        DatabaseManager.getInstance().openDatabase().delete("tmp_waremove", null,
                                null);
                        DatabaseManager.getInstance().closeDatabase();
                        // When isChoseStore returns false, the stores are fixed here and the move
                        // screen opens directly. Otherwise ChoseStoreActivity2 opens with billtype
                        // 6 so the stores can be picked.
                        if (!pubUtils.isChoseStore(getActivity(),6,publicValues)) {
                            Intent intent2 = new Intent();
                            // RepeatMoveFromStockActivity opens only when permission 158 is
                            // granted and getEditWareType() is 2. In every other case
                            // MoveFromStockActivity1 opens.
                            if (pubUtils.getPermission(getActivity(), "158",
                                    publicValues)
                                    && publicValues.getEditWareType() == 2) {
                                intent2.setClass(getActivity(),
                                        RepeatMoveFromStockActivity.class);
                            } else if (publicValues.getEditWareType() == 2
                                    || publicValues.getEditWareType() == 3) {
                                intent2.setClass(getActivity(),
                                        MoveFromStockActivity1.class);
                            } else {
                                intent2.setClass(getActivity(),
                                        MoveFromStockActivity1.class);
                            }
                            intent2.putExtra("billtype", 6);
                            // Destination choice: when getStnStoreID() is 0, the main store ID and
                            // name are sent; otherwise getStnStoreID1() and getStnStoreName1() are
                            // sent. The source is always the local store.
                            intent2.putExtra("instorehouseid",publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID()
                                    : publicValues.getStnStoreID1());  //车辆退货  返回到总仓
                            intent2.putExtra("instorehousename",
                                    publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName() : publicValues.getStnStoreName1());
                            intent2.putExtra("outstorehouseid", publicValues.getLocalStoreID()); //车辆退货  从分仓返回
                            intent2.putExtra("outstorehousename", publicValues.getLocalStoreName());
                            // A vehicle transfer has no customer, so customerid is "0" and the
                            // name is empty.
                            intent2.putExtra("customerid", "0");
                            intent2.putExtra("customername", "");
                            startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent(getActivity(),
                                    ChoseStoreActivity2.class);
                            intent2.putExtra("billtype", 6);
                            intent2.putExtra("chosetype", 1);
                            intent2.putExtra("type", 1);
                            intent2.putExtra("ctminfo", "");
                            intent2.putExtra("ctmdebt", "");
                            intent2.putExtra("billid", "0");
                            intent2.putExtra("billno", "");
                            intent2.putExtra("mobilecode", 0);
                            startActivity(intent2);
                        }

                    } else {
                        ToastUtil.showShort(getActivity(), "没有车辆退货权限");
                    }

                    break;
                case "车辆要货":

                    // Works like the vehicle-return branch but with code 888 and billtype 5, and
                    // in the reverse direction: the local store receives, and the source is chosen
                    // at 258.
                    if (pubUtils.isGetData(getActivity(), publicValues, 888)) {   //车辆要货
                        DatabaseManager.getInstance().openDatabase().delete("tmp_waremove", null,
                                null);
                        DatabaseManager.getInstance().closeDatabase();

                        if (!pubUtils.isChoseStore(getActivity(),5,publicValues)) {
                            Intent intent2 = new Intent();
                            if (pubUtils.getPermission(getActivity(), "158",
                                    publicValues)
                                    && publicValues.getEditWareType() == 2) {
                                intent2.setClass(getActivity(),
                                        RepeatMoveFromStockActivity.class);
                            } else if (publicValues.getEditWareType() == 2
                                    || publicValues.getEditWareType() == 3) {
                                intent2.setClass(getActivity(),
                                        MoveFromStockActivity1.class);
                            } else {
                                intent2.setClass(getActivity(),
                                        MoveFromStockActivity1.class);
                            }
                            intent2.putExtra("billtype", 5);  //车辆要货
                            intent2.putExtra("instorehouseid",publicValues.getLocalStoreID());  //车辆要货  入分仓
                            intent2.putExtra("instorehousename",publicValues.getLocalStoreName());
                            // Source choice: when getMoveInStoreID1() is 0, the main store ID and
                            // name are sent; any other value sends that ID together with
                            // getMoveInStoreName1().
                            intent2.putExtra("outstorehouseid",publicValues.getMoveInStoreID1() == 0 ? publicValues.getMainStoreID()
                                    : publicValues.getMoveInStoreID1());  //车辆要货  从总仓出
                            intent2.putExtra("outstorehousename",
                                    publicValues.getMoveInStoreID1() == 0 ?  publicValues.getMainStoreName(): publicValues.getMoveInStoreName1());
                            intent2.putExtra("customerid", "0");
                            intent2.putExtra("customername", "");
                            startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent(getActivity(),
                                    ChoseStoreActivity2.class);
                            intent2.putExtra("billtype", 5);
                            intent2.putExtra("chosetype", 1);
                            intent2.putExtra("type", 1);
                            intent2.putExtra("ctminfo", "");
                            intent2.putExtra("ctmdebt", "");
                            intent2.putExtra("billid", "0");
                            intent2.putExtra("billno", "");
                            intent2.putExtra("mobilecode", 0);
                            startActivity(intent2);
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有车辆要货权限");
                    }

                    break;
                case "配送订单":
                    if (pubUtils.isGetData(getActivity(), publicValues, 222)) {
                        if (mainMenuActivity.ctmIDString!= null) {

                            // Example: with a credit of 500 and a debt of 500 or more, the order
                            // is refused. A credit of 0 or less turns the check off, so any debt
                            // passes.
                            if (mainMenuActivity.ctmAcntsDouble>= mainMenuActivity.ctmCredit && mainMenuActivity.ctmCredit > 0){
                                ToastUtil.showShort(getActivity(), "该客户欠款金额超出信用额度,无法操作!");
                            }else{
                                // Uses the same daily-count prompt as borrow/return, with billtype
                                // "8". Confirming, or a count of zero, leads to
                                // intentToMuiltSaleOrder, which may still send the user to the
                                // location screen.
                                int visitCount = pubUtils.sltGetFieldAsInteger(getActivity(),
                                        "bill_possale_m",
                                        "ifnull(count(*),0)",
                                        "customerid=? and billno like ? and billtype = ?",
                                        new String[]{mainMenuActivity.ctmIDString,"%"+pubUtils.getCurrTime("yyyyMMdd")+"%","8"});
                                if(visitCount>0){
                                    new android.app.AlertDialog.Builder(getActivity()).setTitle("温馨提示!").setMessage("今天该客户已做"+visitCount+"个配送订单，是否继续？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    intentToMuiltSaleOrder();
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    }).create().show();
                                }else {
                                    intentToMuiltSaleOrder();
                                }

                            }

                        }else{
                            mainMenuActivity.myPosition=222;
                            intoStoreDialog();
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有配送订单操作权限");
                    }

                    break;
                case "配送管理":
                    if (pubUtils.isGetData(getActivity(), publicValues, 333)) {
                        // isIsSaleOrder chooses between the two order screens. Only the
                        // SaleOrderActivity path cares whether a customer is selected.
                        if ( publicValues.isIsSaleOrder()) {
                            Intent intt = new Intent(getActivity(),
                                    SaleOrderActivity.class);
                            if (mainMenuActivity.ctmIDString != null) {
                                startActivity(intt);
                            } else {
                                // With no customer selected, SaleOrderActivity is started through
                                // the host activity with request code 39, so the activity receives
                                // its result.
                                getActivity().startActivityForResult(intt, 39);
                            }
                        } else {
                            Intent intt2 = new Intent(getActivity(),
                                    CustomerSaleOrderActivity.class);
                            if (mainMenuActivity.ctmIDString == null) {
                                // CustomerSaleOrderActivity still opens when no customer is
                                // selected; it receives "0" as ctmid instead of being blocked.
                                intt2.putExtra("ctmid", "0");
                            } else {
                                intt2.putExtra("ctmid", mainMenuActivity.ctmIDString);
                            }
                            startActivity(intt2);
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有配送管理权限");
                    }
                    break;
                case "综合销售":
                    if (pubUtils.isGetData(getActivity(), publicValues, 111)) {   //销售
                        if (mainMenuActivity.ctmIDString != null) {
                            //如果总数大于0，提示是否做综合销售操作。
                            int visitCount = pubUtils.sltGetFieldAsInteger(getActivity(),
                                    "bill_possale_m",
                                    "ifnull(count(*),0)",
                                    "customerid=? and billno like ? and billtype = ?",
                                    new String[]{mainMenuActivity.ctmIDString,"%"+pubUtils.getCurrTime("yyyyMMdd")+"%","0"});
                            if(visitCount>0){
                                new AlertDialog.Builder(getActivity()).setTitle("温馨提示!").setMessage("今天该客户已做"+visitCount+"个综合销售单，是否继续？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                intentToMuilt21();

                                            }

                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                    }

                                }).create().show();
                            }else {
                                intentToMuilt21();
                            }

                        }else{
                            mainMenuActivity.myPosition=111;
                            intoStoreDialog();
                        }

                    } else {
                        ToastUtil.showShort(getActivity(), "没有综合销售权限");
                    }
                    break;
                case "销售退货":
                    if (pubUtils.isGetData(getActivity(), publicValues, 895)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            // Sales return opens RtnSaleActivity as soon as a customer is
                            // selected. It has no daily-count prompt and no coordinate check.
                            intentToRtnSale();  //销售退货
                        } else {
                            mainMenuActivity.myPosition=895;
                            intoStoreDialog();
                        }

                    } else {
                        ToastUtil.showShort(getActivity(), "没有销售退货权限");
                    }
                    break;

                case "巡店拍照":
                    if (pubUtils.isGetData(getActivity(), publicValues, 444)) {
                        // The network must be reachable only when permission 150 is granted; in
                        // that case an unreachable network ends the click with a toast. Without
                        // 150 the network is not checked at all.
                        if (pubUtils.getPermission(getActivity(), "150",
                                publicValues)) {  //当网络不通时,无法巡店拍照
                            if (!NetworkUtils.getIsInterNet()) {
                                ToastUtil.showShort(getActivity(),
                                        "网络不通,请联网后重试");
                                return;
                            }
                        }
                        if (mainMenuActivity.ctmIDString != null) {
                            getShopPicTypeClick();  //拍照新增
                        } else {
                            mainMenuActivity.myPosition=444;
                            intoStoreDialog();

                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有巡店拍照权限");
                    }

                    break;

                case "预收货款":
                    if (pubUtils.isGetData(getActivity(), publicValues, 777)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            // Same daily-count prompt with billtype "9"; both paths lead to
                            // intentToFristMove.
                            int visitCount = pubUtils.sltGetFieldAsInteger(getActivity(),
                                    "bill_possale_m",
                                    "ifnull(count(*),0)",
                                    "customerid=? and billno like ? and billtype = ?",
                                    new String[]{mainMenuActivity.ctmIDString,"%"+pubUtils.getCurrTime("yyyyMMdd")+"%","9"});
                            if(visitCount>0){
                                new AlertDialog.Builder(getActivity()).setTitle("温馨提示!").setMessage("今天该客户已做"+visitCount+"个预收货款订单，是否继续？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                intentToFristMove();  //直接跳转

                                            }

                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                    }

                                }).create().show();
                            }else {
                                intentToFristMove();
                            }

                        } else {
                            mainMenuActivity.myPosition=777;
                            intoStoreDialog();

                        }

                    } else {
                        ToastUtil.showShort(getActivity(), "没有预收货款操作权限");
                    }
                    break;

                case "客户定位":
                    if (pubUtils.isGetData(getActivity(), publicValues, 555)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            Intent intent = new Intent(getActivity(), CtmLocationActivity.class);

                            intent.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
                            startActivity(intent);
                        } else {
                            mainMenuActivity.myPosition=555;
                            intoStoreDialog();

                        }

                    } else {
                        ToastUtil.showShort(getActivity(), "没有客户定位权限");
                    }
                    break;
                case "客户库存":
                    if (mainMenuActivity.ctmIDString != null) {
                        Intent intent = new Intent(getActivity(), CtmWareInfoActivity.class);
                        intent.putExtra("customerid", ""+mainMenuActivity.ctmIDString);
                        intent.putExtra("customername", mainMenuActivity.ctmNameString);
                        startActivity(intent);
                    } else {
                        intoStoreDialog();   //进客户

                    }
                    break;
                case "销售日报":
                    // Opens MoneyReport with no permission code and no customer requirement; only
                    // the time-window check above applies.
                    Intent intent2 =new Intent(getActivity(),
                            MoneyReport.class);
                    startActivity(intent2);
                    break;
                case "历史销售":
                    if (pubUtils.isGetData(getActivity(), publicValues, 882)) {
                        if (mainMenuActivity.ctmIDString != null) {
                            Intent intent = new Intent(getActivity(), CtmHisSaleActivity.class);
                            intent.putExtra("customerid", mainMenuActivity.ctmIDString);
                            intent.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
                            startActivity(intent);
                        } else {
                            intoStoreDialog();
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), "没有查看历史销售权限");
                    }
                    break;
                case "员工签到":
                    // Sign-in checks the network only when permission 150 is granted. It then
                    // opens SalesmanSignActivity with customerid 0 and typemark "1".
                    if (pubUtils.getPermission(getActivity(), "150", publicValues)) {
                        if (!NetworkUtils.getIsInterNet()) {
                            ToastUtil.showShort(getActivity(), "网络不通,请联网后重试");
                            return;
                        }
                    }

                    Intent i = new Intent();
                    i.putExtra("customerid", 0);
                    i.putExtra("customercode", "");
                    i.putExtra("customername", "");
                    i.putExtra("picturetype", "签到");
                    i.putExtra("typemark", "1");  //员工签进或签出
                    i.setClass(getActivity(), SalesmanSignActivity.class);
                    startActivity(i);
                    break;


                case "员工签退":
                    if (pubUtils.getPermission(getActivity(), "150", publicValues)) {
                        if (!NetworkUtils.getIsInterNet()) {
                            ToastUtil.showShort(getActivity(),"网络不通,请联网后重试");
                            return;
                        }
                    }
                    // Sends the same extras as sign-in except picturetype. It is launched through
                    // the host activity with SIGNOUT_REQUESTCODE (3), so MainMenuActivity receives
                    // the result.
                    Intent i2 = new Intent();
                    i2.putExtra("customerid", 0);
                    i2.putExtra("customercode", "");
                    i2.putExtra("customername", "");
                    i2.putExtra("picturetype", "签退");
                    i2.putExtra("typemark", "1");  //员工签进或签出
                    i2.setClass(getActivity(), SalesmanSignActivity.class);
                    getActivity().startActivityForResult(i2, SIGNOUT_REQUESTCODE);
                    break;

                case "新增客户":
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AppendCustomerActivity.class);
                    getActivity().startActivityForResult(intent, 39);
                    break;

                case "离店":
                    // When no customer is selected, leaving the shop does nothing and shows no
                    // prompt.
                    if (mainMenuActivity.ctmIDString != null) {
                        boolean bool;
                        // bool decides whether a photo may be required on leaving: permission 616
                        // forces it to true, and otherwise isGetData with 898 decides.
                        if (pubUtils.getPermission(getActivity(),
                                "616", publicValues)) {
                            bool = true;
                        } else {
                            bool = pubUtils.isGetData(getActivity(), publicValues, 898);
                        }

                        // No where clause is given, so this counts every tmp_possale row
                        // regardless of customer.
                        int count1 = pubUtils.sltGetFieldAsInteger(getActivity(),
                                "tmp_possale", "ifnull(count(*),0)", null,null);
                        // Copied into a final local because the anonymous dialog listeners below
                        // can capture only final or effectively final variables.
                        final boolean leaveShopWithPicBoolean = bool;
                        // With unfinished rows the user chooses: 是 only closes the dialog and
                        // leaves the rows in place, while 否 deletes all tmp_possale rows and then
                        // runs the leave-shop decision.
                        if (count1 > 0) {
                            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("温馨提示!").setMessage("有未完成单据，是否继续完成？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }

                                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    SQLiteDatabase database = DatabaseManager
                                            .getInstance().openDatabase();
                                    try {
                                        // A failed delete is printed and ignored. closeDatabase
                                        // runs in finally so the open/close pair stays balanced,
                                        // and the decision below still runs.
                                        database.delete("tmp_possale", null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        DatabaseManager.getInstance()
                                                .closeDatabase();
                                    }
                                    // Counts today's buyer_visit_log rows for this customer, using
                                    // a yyyy-MM-dd date that must match the stored logdate format.
                                    int count = pubUtils.sltGetFieldAsInteger(getActivity(),
                                            "buyer_visit_log", "ifnull(count(id),0)", "customerid = ? and logdate = ?",
                                            new String[]{mainMenuActivity.ctmIDString,pubUtils.getCurrTime("yyyy-MM-dd")});
                                    // A photo is required only when all three conditions hold:
                                    // bool is true, the program version is exactly Z10 or Z08, and
                                    // fewer than 3 log rows exist today. Example: with bool true,
                                    // Z08 and count 2, the photo screen opens under request code
                                    // 100; with count 3, upBuyerVisitToServer runs directly.
                                    if (leaveShopWithPicBoolean
                                            && (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                                            && count < 3) {
                                        openLeaveShopWithPicture(pubUtils.getInt(mainMenuActivity.ctmIDString),
                                                mainMenuActivity.ctmNameString, "离店拍照", mainMenuActivity.ctmMobileCode, true);
                                    } else {
                                        mainMenuActivity.upBuyerVisitToServer();
                                    }
                                }

                            }).create().show();
                        } else {
                            int count = pubUtils.sltGetFieldAsInteger(getActivity(),
                                    "buyer_visit_log", "ifnull(count(id),0)", "customerid = ? and logdate = ?",
                                    new String[]{mainMenuActivity.ctmIDString,pubUtils.getCurrTime("yyyy-MM-dd")});
                            // With no unfinished rows the same three-part rule applies, but either
                            // outcome first needs the user to confirm leaving. Cancel changes
                            // nothing.
                            if (leaveShopWithPicBoolean
                                    && (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                                    && count < 3) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("离店提醒！")
                                        .setMessage("是否离店?")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                openLeaveShopWithPicture(pubUtils.getInt(mainMenuActivity.ctmIDString),
                                                        mainMenuActivity.ctmNameString, "离店拍照", mainMenuActivity.ctmMobileCode, true);

                                            }

                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                    }

                                }).create().show();
                            } else {

                                new AlertDialog.Builder(getActivity())
                                        .setTitle("离店提醒！")
                                        .setMessage("是否离店?")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                mainMenuActivity.upBuyerVisitToServer();

                                            }

                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                    }

                                }).create().show();

                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Asks the user to pick a customer. On 进店, permission 611 chooses scan-code entry, and
     * getScannerCode() picks ScannerActivity for 0 or ZxingScannerActivity otherwise. Without 611,
     * the full-list EnterShop2Activity opens. Both launch through the host activity, with request
     * codes 2 and 1.
     */
    public void intoStoreDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提示！")
                .setMessage("请先选择客户")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }

                }).setPositiveButton("进店", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (pubUtils.getPermission(getActivity(),
                        "611", publicValues)) {
                    Intent intent2 = new Intent();
                    if (publicValues.getScannerCode() == 0) {
                        intent2.setClass(getActivity(),
                                ScannerActivity.class);
                    } else {
                        intent2.setClass(getActivity(),
                                ZxingScannerActivity.class);
                    }
                    intent2.putExtra("isentershop", true);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a scanner already in the task by finishing
                    // the activities above it, instead of stacking a second instance.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 扫描进店标记
                    getActivity().startActivityForResult(intent2,
                            ENTERSHOP_SCANCODE_REQUESTCODE);
                } else {
                    // 全量进店
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(),
                            EnterShop2Activity.class);
                    getActivity().startActivityForResult(intent2,
                            ENTERSHOP_ALLMODE_REQUESTCODE);
                }
            }
        }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens SalesmanSignActivity for a customer-linked photo with typemark "0", whereas staff
     * sign-in and sign-out use "1". When needResult is true, the result goes to MainMenuActivity
     * under LEAVESHOPWITHPIC; otherwise it is a plain launch. Both callers in this class pass
     * true.
     */
    public void openLeaveShopWithPicture(int customerId, String customerName, String pictureType, String mobileCode, Boolean needResult) {
        Intent intent = new Intent();
        intent.putExtra("customerid", customerId);
        intent.putExtra("customercode", "");
        intent.putExtra("customername", customerName);
        intent.putExtra("picturetype", pictureType);
        intent.putExtra("mobilecode", mobileCode);
        intent.putExtra("typemark", "0");
        intent.setClass(getActivity(), SalesmanSignActivity.class);
        if (needResult) {
            getActivity().startActivityForResult(intent, LEAVESHOPWITHPIC);
        } else {
            getActivity().startActivity(intent);
        }

    }

    private void getShopPicTypeClick() {
        // isGetData with 902 is evaluated first, and coordinates are checked only when it returns
        // true. A latitude or longitude below 1 counts as missing and opens CtmLocationActivity
        // with ismust 8. Example: latitude 0.0 opens the location screen; latitude 30.5 with
        // longitude 120.1 opens ChoseShopPicTypeActivity.
        if (pubUtils.isGetData(getActivity().getApplicationContext(), publicValues, 902)  //定位权限
                && (mainMenuActivity.ctmLatitude < 1 || mainMenuActivity.ctmLongtude < 1 || mainMenuActivity.ctmLatitude == Double.MIN_VALUE
                || mainMenuActivity.ctmLongtude == Double.MIN_VALUE)) {

            Intent intent = new Intent(getActivity(), CtmLocationActivity.class);
            // ctminfo here is the ID and name joined by a comma, not the parentTranDataString that
            // the sale screens receive.
            intent.putExtra("ctminfo", mainMenuActivity.ctmIDString + "," + mainMenuActivity.ctmNameString);
            intent.putExtra("ismust", 8);
            startActivity(intent);
        } else {
            Intent i2 = new Intent(getActivity(), ChoseShopPicTypeActivity.class);
            // customerid is turned from the string ID into an int with pubUtils.getInt; the sale
            // screens receive the string form instead.
            i2.putExtra("customerid", pubUtils.getInt(mainMenuActivity.ctmIDString));
            i2.putExtra("customercode", "");
            i2.putExtra("customername", mainMenuActivity. ctmNameString);
            i2.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
            startActivity(i2);
        }
    }

    private void intentToFristMove () {

        // Uses the same coordinate check as getShopPicTypeClick before FirstMoveFromStockActivity
        // opens with billtype 9.
        if (pubUtils.isGetData(getActivity().getApplicationContext(), publicValues, 902)  //定位权限
                && (mainMenuActivity.ctmLatitude < 1 || mainMenuActivity.ctmLongtude < 1 || mainMenuActivity.ctmLatitude == Double.MIN_VALUE
                || mainMenuActivity.ctmLongtude == Double.MIN_VALUE)) {

            Intent intent = new Intent(getActivity().getApplicationContext(),
                    CtmLocationActivity.class);
            intent.putExtra("ctminfo", mainMenuActivity.ctmIDString + "," + mainMenuActivity.ctmNameString);
            intent.putExtra("ismust", 8);
            startActivity(intent);
        } else {
            Intent i = new Intent(getActivity(), FirstMoveFromStockActivity.class);
            i.putExtra("billtype", 9);
            // Stores run opposite to vehicle request: the main store is instorehouseid and the
            // local store is outstorehouseid.
            i.putExtra("instorehouseid", publicValues.getMainStoreID());
            i.putExtra("outstorehouseid", publicValues.getLocalStoreID());
            i.putExtra("customerid", mainMenuActivity.ctmIDString);
            i.putExtra("ctmAdvcharge", mainMenuActivity.ctmAdvcharge);
            i.putExtra("customername", mainMenuActivity.ctmNameString);
            i.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
            startActivity(i);
        }
    }


    private void intentToMuilt21 () {  //综合销售
        // Uses the same coordinate check, then opens MultiOperActivity21 with the selected
        // customer's data.
        if (pubUtils.isGetData(getActivity().getApplicationContext(), publicValues, 902)  //定位权限
                && (mainMenuActivity.ctmLatitude < 1 || mainMenuActivity.ctmLongtude < 1 || mainMenuActivity.ctmLatitude == Double.MIN_VALUE
                || mainMenuActivity.ctmLongtude == Double.MIN_VALUE)) {
            Intent intent = new Intent(getActivity(),
                    CtmLocationActivity.class);
            intent.putExtra("ctminfo", mainMenuActivity.ctmIDString + "," + mainMenuActivity.ctmNameString);
            intent.putExtra("ismust", 8);
            startActivity(intent);
        } else {
            Intent intt = new Intent(getActivity(),
                    MultiOperActivity21.class);
            intt.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
            // ctmdebt is the text currently shown in the host activity's debt TextView, so it
            // carries whatever formatting that display uses.
            intt.putExtra("ctmdebt", mainMenuActivity.ctmDebtTextView.getText().toString());
            intt.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
            intt.putExtra("billid", "0");
            intt.putExtra("billno", "");
            // adv carries the customer's advance balance only when haveSdv is set; otherwise it is
            // -1.00.
            if (mainMenuActivity.haveSdv) {
                intt.putExtra("adv", mainMenuActivity.ctmAdvcharge);
            } else {
                intt.putExtra("adv", -1.00);
            }
            startActivity(intt);
        }
    }

    /**
     * Opens RtnSaleActivity with the same customer extras as intentToMuilt21, but without the
     * coordinate check.
     */
    private void intentToRtnSale () { //销售退货
        Intent intt = new Intent(getActivity(),
                RtnSaleActivity.class);
        intt.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
        intt.putExtra("ctmdebt", mainMenuActivity.ctmDebtTextView.getText().toString());
        intt.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
        intt.putExtra("billid", "0");
        intt.putExtra("billno", "");
        if (mainMenuActivity.haveSdv) {
            intt.putExtra("adv", mainMenuActivity.ctmAdvcharge);
        } else {
            intt.putExtra("adv", -1.00);
        }
        startActivity(intt);
    }
    private void intentToMuiltSaleOrder() {
        // After the coordinate check, isChoseStore with 8 decides the store: true opens
        // ChoseStoreActivity2 with billtype 8 so it can be picked, and false uses the configured
        // sale-order store.
        if (pubUtils.isGetData(getActivity().getApplicationContext(), publicValues, 902)  //定位权限
                && (mainMenuActivity.ctmLatitude < 1 || mainMenuActivity.ctmLongtude < 1 || mainMenuActivity.ctmLatitude == Double.MIN_VALUE || mainMenuActivity.ctmLongtude == Double.MIN_VALUE)) {
            Intent intent = new Intent(getActivity().getApplicationContext(),
                    CtmLocationActivity.class);
            intent.putExtra("ctminfo", mainMenuActivity.ctmIDString + "," + mainMenuActivity.ctmNameString);
            intent.putExtra("ismust", 8);
            startActivity(intent);
        } else {
            if(pubUtils.isChoseStore(getActivity(),8,publicValues)){
                Intent intt = new Intent(getActivity(),
                        ChoseStoreActivity2.class);
                intt.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
                intt.putExtra("ctmdebt", mainMenuActivity.ctmDebtTextView.getText().toString());
                intt.putExtra("billid", "0");
                intt.putExtra("billno", "");
                intt.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
                intt.putExtra("billtype", 8);
                intt.putExtra("chosetype",1);
                intt.putExtra("type", 1);
                startActivity(intt);
            }else{
                Intent intt = new Intent(getActivity(),
                        MultiSaleOrderActivity.class);
                intt.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
                intt.putExtra("ctmdebt", mainMenuActivity.ctmDebtTextView.getText().toString());
                intt.putExtra("billid", "0");
                intt.putExtra("billno", "");
                intt.putExtra("mobilecode", mainMenuActivity.ctmMobileCode);
                // A sale-order store ID of 0 falls back to the main store. The store sent is also
                // written into the application object's SaleOrderStoreID1 and SaleOrderStoreName1,
                // where other screens can read it.
                if (publicValues.getSaleOrderStoreID() == 0) {
                    intt.putExtra("storeid", publicValues.getMainStoreID());
                    intt.putExtra("storename", publicValues.getMainStoreName());

                    publicValues.setSaleOrderStoreID1(publicValues.getMainStoreID());
                    publicValues.setSaleOrderStoreName1(publicValues.getMainStoreName());
                } else {
                    intt.putExtra("storeid",
                            publicValues.getSaleOrderStoreID());
                    intt.putExtra("storename",
                            publicValues.getSaleOrderStoreName());

                    publicValues.setSaleOrderStoreID1(publicValues
                            .getSaleOrderStoreID());
                    publicValues.setSaleOrderStoreName1(publicValues
                            .getSaleOrderStoreName());
                }

                startActivity(intt);
            }

        }
    }
    /**
     * Opens BorrowActivity with the host activity's customer info string; it is reached only
     * through the borrow/return branch after its daily-count check.
     */
    private void intentToChange () {
        Intent intent2 = new Intent(getActivity(), BorrowActivity.class);
        intent2.putExtra("ctminfo", mainMenuActivity.parentTranDataString);
        startActivity(intent2);
    }

    private void initLisener() {
    }
}
