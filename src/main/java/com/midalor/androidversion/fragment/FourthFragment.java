/*
 * Shows a nine-entry icon grid of query and settings shortcuts inside MainMenuActivity and sends
 * each tap to another screen. onCreateView takes the hosting activity and the CrashApplication
 * state object. initViews then builds the grid adapter, and initLisener attaches the tap handler.
 * Taps are checked against permission codes through pubUtils. Customer entries also need a
 * customer id on the activity; without one, intoStoreDialog makes the user enter a store first.
 * onResume may start a data sync, and its completion message arrives in handler, where
 * dataSyncMark decides whether the whole app exits.
 */
package com.midalor.androidversion.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.midalor.androidversion.AboutUsActivity;
import com.midalor.androidversion.BillQueryActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.CtmHistoryMoneyActivity;
import com.midalor.androidversion.CtmWareInfoActivity;
import com.midalor.androidversion.CustomerListActivity;
import com.midalor.androidversion.EnterShop2Activity;
import com.midalor.androidversion.InputSetParaPwdActivity;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.PictureBrowseActivity;
import com.midalor.androidversion.QueryPriceActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.activity.ChoseStoreActivity2;
import com.midalor.androidversion.activity.CustomerDebtActivity;
import com.midalor.androidversion.activity.MoveFromStockActivity2;
import com.midalor.androidversion.activity.QureyProfitActivity;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.downloadData;

import java.util.ArrayList;
import java.util.HashMap;

public class FourthFragment extends Fragment 
{
    public int oldLocalStoreID;  // 记录上一次选择的store id
    public int newLocalStoreID;  // 当前点击的新的store id
    
    /**
     * Set in onCreateView. Its ctmIDString field is read as the entered-store marker, and its
     * myPosition field is written to remember which entry to open once a store is entered.
     */
    private MainMenuActivity mainMenuActivity;
    /**
     * The application object cast to CrashApplication. It supplies permission data and store ids,
     * plus the show, url-change and local-change flags read in onResume.
     */
    private CrashApplication publicValues;
    private View contentview;
    private GridView gridview;// 新增一个GridView Grid是网格的意思

    /**
     * Parallel to menuTextStrings: index i of both arrays forms grid cell i.
     */
    private int[] imageIDs = null;// 定义一个数组，用于存储menu的图标
    private String[] menuTextStrings = null;// 定义一个数组，用于存储menu的文字

    private String newurlString;  // 新的路径
    /**
     * Decides what the sync completion message (what == 1000) does. True makes handler exit the
     * app; false only resets it to true. onResume sets it false before the store-change sync, so
     * that sync leaves the app running.
     */
    private Boolean dataSyncMark=true; // 同步下载数据标记

    /**
     * Every call returns a new fragment object.
     */
    public static FourthFragment newInstance() {
        return new FourthFragment();
    }

    /**
     * Created with the fragment, so it is bound to the Looper of the thread that constructs it.
     * Only what == 1000 is acted on; any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {  // 所有信息在这里处理
            if(msg.what==1000){  // 是下载数据返回信息

                // Example: after a URL change the mark is still true, so the app exits and the
                // user must log in again. After a store change, onResume set it false, so the else
                // branch runs and the app stays open.
                if(dataSyncMark){
                    MobileApplication.getInstance().exit();  // 关闭程序
                }
                else {
                    // Restoring true means a later sync that does not clear the mark first will
                    // close the app.
                    dataSyncMark = true;  // 置为true
                }
            }

        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentview = inflater.inflate(R.layout.fragment_first, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        // Later code reads and writes MainMenuActivity fields directly.
        mainMenuActivity = (MainMenuActivity) getActivity();
        publicValues = (CrashApplication)mainMenuActivity.getApplication();
        // initViews must run first because initLisener attaches its listener to the gridview that
        // initViews looks up.
        initViews();
        initLisener();
        return contentview;
    }

    private void initViews() {
        // 新建一个Grid对象
        gridview = (GridView)contentview. findViewById(R.id.gridview);

        // Each label is also the key matched in the click switch. Renaming one here without
        // changing the matching case label leaves that cell doing nothing.
        menuTextStrings = new String[9];
        menuTextStrings[0] = "异价调拨查询";
        menuTextStrings[1] = "客户欠款";
        menuTextStrings[2] = "历史费用";
        menuTextStrings[3] = "业务员销售";
        menuTextStrings[4] = "客户库存";
        menuTextStrings[5] = "客户通讯录";
        menuTextStrings[6] = "历史照片";
        menuTextStrings[7] = "设置";
        menuTextStrings[8] = "关于我们";

        // 设置各个按钮的图标
        imageIDs = new int[9];
        imageIDs[0] = R.drawable.getdiffware;
        imageIDs[1] = R.drawable.saledayreport;
        imageIDs[2] = R.drawable.hisdata;
        imageIDs[3] = R.drawable.saledayreport;
        imageIDs[4] = R.drawable.main_one_inventory_home;
        imageIDs[5] = R.drawable.png004;
        imageIDs[6] = R.drawable.main_one_inventory_home;
        imageIDs[7] = R.drawable.setpara;
        imageIDs[8] = R.drawable.aboutus;

        // 使用ArrayList加载图标和文字
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        // The loop bound is imageIDs.length, so menuTextStrings must have at least as many
        // entries. Example: i = 1 gives {ItemImage: saledayreport, ItemText: 客户欠款}.
        for (int i = 0; i < imageIDs.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("ItemImage", imageIDs[i]);
            hashMap.put("ItemText", menuTextStrings[i]);
            arrayList.add(hashMap);
        }

        // 新建适配器对象用于给gridview加载图标和文字
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), arrayList,     // 需要加载的对象列表
                R.layout.item, // 加载的布局
                new String[] { "ItemImage", "ItemText" },  // 创建HashMap时指定的键名
                new int[] { R.id.ItemImage, R.id.ItemText });  // 每个item中包含的布局

        // 将图标和文字加载到 gridview 当中
        gridview.setAdapter(simpleAdapter);

    }

    private void initLisener() {
        /*
         * 给每个item设置点击 并获取item 的位置和内容
         * 根据个除人的权限判断哪些item能使用
         * 没有权限就提示没有权限
         */

        // 设置菜单点击响应
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                // getItemAtPosition returns the HashMap built in initViews for that cell. The
                // branch is therefore chosen by label, not by position, so reordering the arrays
                // keeps each action tied to its label.
                HashMap<String, Object> menuItem = (HashMap<String, Object>)parent.getItemAtPosition(position);
                String menudisplyString = menuItem.get("ItemText").toString();
                // A label that matches no case falls into default and nothing happens.
                switch (menudisplyString)
                {

                    case "设置":
                        if(pubUtils.isGetData(getActivity(), publicValues, 884)){  // 查询设置界面权限
                            Intent intent = new Intent(getActivity(),InputSetParaPwdActivity.class); // 打开输入管理密码界面
                            // Started from the activity, so request code 1011 is delivered to the
                            // host activity's onActivityResult rather than to this fragment's.
                            getActivity().startActivityForResult(intent, 1011);    // 输入管理密码界面的返回
                        }
                        else {
                            ToastUtil.showShort(getActivity(), "没有设置权限");
                        }
                        break;
                    //获取异价调拨数据
                    case "异价要货":
                        if (pubUtils.isGetData(getActivity(), publicValues, 51)) // 查询异价要货权限
                        {
                            if (pubUtils.isChoseStore(getActivity(), 5,publicValues))
                            {
                                Intent intent = new Intent(getActivity(), ChoseStoreActivity2.class); // 选择移出仓库
                                intent.putExtra("billtype", 51); // 异价要货单
                                intent.putExtra("chosetype", 1); // 选择店铺的样式为2仓
                                intent.putExtra("type", 1);//需要带过去的类型  1为要货，2为退货
                                intent.putExtra("ctminfo", "");//需要带过去的客户名称
                                intent.putExtra("ctmdebt", "");//需要带过去的客户欠款信息
                                intent.putExtra("billid", "0");//传递过去的单据id
                                intent.putExtra("billno", "");//传递过去的单据号
                                intent.putExtra("mobilecode", 0);//传递0明天已销售日期  1不明天
                                startActivity(intent);
                            }
                            else // 进入本店
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MoveFromStockActivity2.class);
                                intent.putExtra("billtype", 51); // 异价调拨
                                intent.putExtra("instorehouseid",publicValues.getLocalStoreID()); // 移入仓为本店
                                intent.putExtra("instorehousename",publicValues.getLocalStoreName());
                                intent.putExtra("outstorehouseid",publicValues.getMoveInStoreID1() == 0 ? publicValues.getMainStoreID() : publicValues.getMoveInStoreID1()); // 移出仓为选址仓
                                intent.putExtra("outstorehousename",publicValues.getMoveInStoreID1 () == 0 ? publicValues.getMainStoreName() : publicValues.getMoveInStoreName1());
                                intent.putExtra("customerid", "0");
                                intent.putExtra("customername", "");
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            ToastUtil.showShort(getActivity(),"没有异价要货权限");
                        }
                        break;

                    case "异价退货":
                        if (pubUtils.isGetData(getActivity(), publicValues, 61)) // 查询异价退货权限
                        {
                            if (pubUtils.isChoseStore(getActivity(), 6,publicValues))
                            {
                                Intent intent = new Intent(getActivity(), ChoseStoreActivity2.class); // 选择移出仓库
                                intent.putExtra("billtype", 61); // 异价退货单
                                intent.putExtra("chosetype", 1); // 选择店铺的样式为2仓
                                intent.putExtra("type", 1);//需要带过去的类型  1为要货，2为退货
                                intent.putExtra("ctminfo", "");//需要带过去的客户名称
                                intent.putExtra("ctmdebt", "");//需要带过去的客户欠款信息
                                intent.putExtra("billid", "0");//传递过去的单据id
                                intent.putExtra("billno", "");//传递过去的单据号
                                intent.putExtra("mobilecode", 0);//传递0明天已销售日期  1不明天
                                startActivity(intent);
                            }
                            else // 进入本店
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MoveFromStockActivity2.class);
                                intent.putExtra("billtype", 61); // 异价退货
                                intent.putExtra("instorehouseid",publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getStnStoreID1());
                                intent.putExtra("instorehousename",publicValues.getStnStoreID () == 0 ? publicValues.getMainStoreName() : publicValues.getStnStoreName1());
                                intent.putExtra("outstorehouseid",publicValues.getLocalStoreID()); //移出仓为本店
                                intent.putExtra("outstorehousename",publicValues.getLocalStoreName());
                                intent.putExtra("customerid", "0");
                                intent.putExtra("customername", "");
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            ToastUtil.showShort(getActivity(),"没有异价退货权限");
                        }
                        break;
                    case "异价调拨查询":
                    {
                        Intent intent = new Intent(getActivity(), BillQueryActivity.class);  // 打开异价调拨查询
                        intent.putExtra("billtype", 51); // 异价要货
                        startActivity(intent);
                    }
                        break;

                    case "异价退货查询":
                    {
                        Intent intent = new Intent(getActivity(), BillQueryActivity.class);  // 打开异价退货查询
                        intent.putExtra("billtype", 61); // 异价退货
                        startActivity(intent);
                    }
                        break;
                    case "历史照片":
                    {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), PictureBrowseActivity.class);
                        getActivity().startActivity(intent);
                    }
                        break;
                    case "客户通讯录":
                    {
                        Intent intent = new Intent(getActivity(), CustomerListActivity.class);
                        startActivity(intent);
                    }
                        break;
                    case "关于我们":
                    {
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), AboutUsActivity.class);
                        startActivity(intent1);
                    }
                        break;
                    // 查询价格
                    case "价格查询":    // 查询商品信息
                    {
                        Intent intent1 = new Intent(getActivity(), QueryPriceActivity.class);
                        startActivity(intent1);
                    }
                        break;

                    case "客户库存": {      // 查询客户商品
                        if (mainMenuActivity.ctmIDString == null) { // 没有进店就弹出提示框
                            // Written to the shared MainMenuActivity field, because the
                            // store-entry screens are started for result by the activity, not by
                            // this fragment. 历史费用 stores 899 the same way.
                            mainMenuActivity.myPosition = 892;  // 记录进店后要打开的功能
                            intoStoreDialog();
                        } else {                               // 已进店就打开商品列表
                            Intent intent = new Intent(getActivity(), CtmWareInfoActivity.class);
                            // Appending "" turns the id into a String extra, the same type as the
                            // "0" customerid strings used elsewhere in this switch.
                            intent.putExtra("customerid", mainMenuActivity.ctmIDString + "");
                            intent.putExtra("customername", mainMenuActivity.ctmNameString);
                            startActivity(intent);
                        }
                    }  break;
                    case "业务员销售":  //查询业务员销售信息
                    {
                        if(pubUtils.isGetData(getActivity(), publicValues, 896)){ // 是否有查询业务员销售信息权限
                            Intent intent = new Intent(getActivity(), QureyProfitActivity.class);

                            // Opened without extras; the screen gets no customer or store from
                            // here.
                            startActivity(intent);
                        }
                        else {
                            ToastUtil.showShort(getActivity(),"没有查询权限");
                        }
                    }
                    break;
                    //客户欠款
                    case "客户欠款":
                    {
                        if (pubUtils.isGetData(getActivity(), publicValues, 906)) // 查询客户欠款权限
                        {
                            Intent intent = new Intent(getActivity(), CustomerDebtActivity.class);  // 打开客户欠款
                            // Unlike 客户库存 and 历史费用, this entry needs only the permission and does
                            // not require an entered store.
                            startActivity(intent);
                        }
                        else
                        {
                            ToastUtil.showShort(getActivity(),"没有查询客户欠款权限");
                        }
                    }
                    break;

                    //历史费用
                    case "历史费用":    // 查询客户历史费用
                        //判断是否进店
                        if (mainMenuActivity.ctmIDString == null)   // 没有进店就弹出提示框
                        {
                            mainMenuActivity.myPosition = 899;  // 记录进店后要打开的功能
                            intoStoreDialog();
                        }
                        else       // 已进店就打开历史费用
                        {
                            // 查询历史费用是这样跳转
                            Intent intent = new Intent(getActivity(), CtmHistoryMoneyActivity.class);
                            // These extras use the keys ctmid and ctmname rather than customerid
                            // and customername, so CtmHistoryMoneyActivity must read those keys.
                            intent.putExtra("ctmid", mainMenuActivity.ctmIDString);
                            intent.putExtra("ctmname", mainMenuActivity.ctmNameString);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * 主页点击后事件弹出对话提示框事件传递
     *
     * */
    public void intoStoreDialog(){
        // 弹出提示框，引导用户来选择进入何店
        new AlertDialog.Builder(getActivity())
                .setTitle("提示！")
                .setMessage("当前还未进店")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog. myPosition keeps the value the caller
                        // stored.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("进店",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        /*
                    * 根据是否有611权限来判断进入扫描界面还是店列表
                    * */
                        if(pubUtils.getPermission(getActivity(), "611", publicValues)){

                            Intent intent = new Intent();
                            // A scanner code of 0 selects ScannerActivity; any other value selects
                            // ZxingScannerActivity.
                            if(publicValues.getScannerCode() == 0){
                                intent.setClass(getActivity(), ScannerActivity.class);

                            }
                            else{
                                intent.setClass(getActivity(), ZxingScannerActivity.class);

                            }
                            // isentershop is sent only on the scanner path.
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // instance of the target in the task instead of stacking a second one.
                            intent.putExtra("isentershop", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Both branches use request code 1 on the host activity, so its result
                            // handling cannot tell the scanner path from the list path by code
                            // alone.
                            getActivity().startActivityForResult(intent, 1);
                        }
                        else{
                            Intent intent1 = new Intent();
                            intent1.setClass(getActivity(), EnterShop2Activity.class);
                            getActivity().startActivityForResult(intent1,1);
                        }
                    }
                }).create()
                .show();// 弹出提示框
    }

    @Override
    public void onResume() {
        super.onResume();
        // 读取首次登录
        SharedPreferences sharedPre = getActivity().getSharedPreferences("FRIST", Context.MODE_PRIVATE);
        Boolean isFrist = sharedPre.getBoolean("FIRST", true);
        // All three conditions must hold: isShow set, soft mode 0, and the first-login flag true.
        if(publicValues.isShow()&&publicValues.getSoftMode()==0&&isFrist){  // 首页显示且首次登录
            // Clearing isShow first makes this block run once each time isShow is set, not on
            // every resume.
            publicValues.setIsShow(false);
            // The URL change takes precedence. If both flags are set, only this branch runs, and
            // isLocalChange is left set.
            if(publicValues.isUrlChange()){  // 路径变了
                publicValues.setIsUrlChange(false);

                // The dialog cannot be cancelled, so the only way out is 确定, which starts the
                // sync. dataSyncMark is not touched here, so while it holds true the completion
                // message closes the app.
                new AlertDialog.Builder(getActivity())
                        .setTitle("路径更改后，需重新登录软件!")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 同步数据
                                downloadData.dataSync(getActivity(), publicValues, false, true, handler);
                            }
                        })
                        .create().show();


            }else if(publicValues.isLocalChange()){  // 仓库选择变了，重新下载基础数据


                publicValues.setIsLocalChange(false);
                // Must be set before dataSync starts, so the completion message finds it false and
                // keeps the app open.
                dataSyncMark=false;
                downloadData.dataSync(getActivity(), publicValues, false, true, handler);
            }
        }else {
            // When the block is skipped, both change flags are cleared, so neither can trigger a
            // sync on a later resume.
            publicValues.setIsUrlChange(false);
            publicValues.setIsLocalChange(false);
        }

    }
}
