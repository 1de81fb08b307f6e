package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.ChoseStoreActivity1;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.TotalOfSaleActivity;
import com.midalor.androidversion.TotalOfSaleOrderActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.totalOfSalertnActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;

/**
 * Entry screen for store moves and sales bills, chosen by the "billtype" extra. 5 and 51 are
 * requisitions, 6 and 61 are returns, 8 is a sales order and 9 is a pre-sale. The four move types
 * use the tmp_waremove tables; 8 and 9 use tmp_possale.
 */
public class RepeatMoveFromStockActivity2 extends Activity {
    /** 接收数据和时间显示*/
    private TextView timeTextview ;
    //获取服务器数据方式
    private int getDataStyle;
    /** 更换仓库*/
    private LinearLayout llChoseStore;
    private TextView tv_stnStoreName;

    private TextView titleTextView;
    private Button backButton;
    private Button saveButton;

    private EditText srhWaresEditText;
    private TextView srhWaresTextView,queryBuilderTextView,chosedWareTextView,
            scanCodeTextView,recCntTextView,bubbleTextView;
    private TextView impTextView ;
    /**
     * Set to the instance in onCreate, so it always points to the most recently created screen.
     */
    public static RepeatMoveFromStockActivity2 moveActivity;
    private int billType;
    private ListView lvKinds,lvWares,lvHad;
    private int outStorehouseID,inStorehouseID;
    /**
     * Assigned to currWareKindID when a text search runs, so the ware list is built from the
     * search box instead of a category.
     */
    private String SSRHWARES = "-97";
    private String currWareKindID = "0";
    private TextView totalMoneyTextView,tvTotalNum,tvRefresh,tv_noware;
    // 当前选择客户标识
    private String  ctmIDString,TMP_POSSALE_TABLENAME = "tmp_possale",
            TMP_WAREMOVE_TABLENAME = "tmp_waremove", id,ctmNameString,
            tableNameString,tmp_m_TableName,tmp_d_TableName;
    private SQLiteDatabase db;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * isUpdate becomes true only after a bill has been saved and its upload started.
     */
    private boolean isUpdate=false,isClick = true,
            isClickSave = true,choseProductdate;
    private CrashApplication publicValues;
    private String currMobilecode = "",inStoreName="",outStoreName="";
    private EditText billMemoEditText;
    private int  refreshPosition = 0;//要货列表刷新标识
    private DrawerLayout dlHad;
    private boolean   code = false,
            splitMark = false,isFstBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.repeat_movefromstock_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title01);

        // 添加Activity到容器中
        MobileApplication.getInstance().addActivity(this);

        publicValues = (CrashApplication) this.getApplication();
        // Permission "155" switches the return stock check to per-production-date batches.
        // Permission "148" sets isFstBar.
        choseProductdate  = pubUtils.getPermission(this.getApplicationContext(),"155",publicValues);
        isFstBar  = pubUtils.getPermission(this.getApplicationContext(),"148",publicValues);
        moveActivity = this;
        Intent intent = this.getIntent();
        currMobilecode = intent.getStringExtra("mobilecode");
        // A missing bill type defaults to 5 (requisition). A store id of 0 means none was passed.
        billType = intent.getIntExtra("billtype", 5);
        inStorehouseID = intent.getIntExtra("instorehouseid", 0);
        outStorehouseID = intent.getIntExtra("outstorehouseid", 0);

        //刷新
        tvRefresh = findViewById(R.id.tvRefreash);
        tv_stnStoreName = findViewById(R.id.tv_stnStoreName);
        llChoseStore =  findViewById(R.id.ll_choseStore);

        lvHad = findViewById(R.id.lvhas);
        dlHad = findViewById(R.id.dlMenu);

        if (billType == 6||billType == 61) {
            llChoseStore.setVisibility(View.VISIBLE);
            tv_stnStoreName.setVisibility(View.VISIBLE);
            inStoreName = intent.getStringExtra("instorehousename");
            outStoreName = intent.getStringExtra("outstorehousename");
            // With no return store passed in, the station store is used. If its id is 0, the main
            // store is used instead. Id and name come from the same choice.
            if(inStorehouseID == 0){
                inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID():publicValues.getStnStoreID();
                inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName():publicValues.getStnStoreName();

            }
            // Stored on the application object so other screens see the chosen return store.
            publicValues.setStnStoreID1(inStorehouseID);
            publicValues.setStnStoreName1(inStoreName);
            tv_stnStoreName.setText("退货库房：" + inStoreName);

            // Changing the return store is allowed only when isChoseStore grants type 6.
            if (pubUtils.isChoseStore(this,6,publicValues)){
                llChoseStore.setEnabled(true);
                tv_stnStoreName.setEnabled(true);
            }else {
                llChoseStore.setEnabled(false);
                tv_stnStoreName.setEnabled(false);
            }
            pubUtils.getStockInfos(this, publicValues.getLocalStoreID(), publicValues, 0, false);
        }
        else
            if(billType==5) {
                tvRefresh.setVisibility(View.VISIBLE);
                llChoseStore.setVisibility(View.VISIBLE);
                tv_stnStoreName.setVisibility(View.VISIBLE);
                outStoreName = intent.getStringExtra("outstorehousename");
                inStoreName = intent.getStringExtra("instorehousename");

                tv_stnStoreName.setText("要货库房：" + outStoreName);
                // For requisitions the source store is recorded as the MoveInStore value on the
                // application object.
                publicValues.setMoveInStoreID1(outStorehouseID);
                publicValues.setMoveInStoreName1(outStoreName);
            }
            else if(billType==51){
                tvRefresh.setVisibility(View.VISIBLE);
                llChoseStore.setVisibility(View.VISIBLE);
                tv_stnStoreName.setVisibility(View.VISIBLE);
                outStoreName = intent.getStringExtra("outstorehousename");
                inStoreName = intent.getStringExtra("instorehousename");

                tv_stnStoreName.setText("要货库房：" + outStoreName);
                publicValues.setMoveInStoreID1(outStorehouseID);
                publicValues.setMoveInStoreName1(outStoreName);

                if (pubUtils.isChoseStore(this,5,publicValues)){
                    llChoseStore.setEnabled(true);
                    tv_stnStoreName.setEnabled(true);
                }else {
                    llChoseStore.setEnabled(false);
                    tv_stnStoreName.setEnabled(false);
                }
            }

            //客户信息
        ctmIDString = intent.getStringExtra("customerid");
        ctmNameString = intent.getStringExtra("customername");
        getDataStyle = publicValues.getGetDataMode();
        saveButton = (Button) findViewById(R.id.header_right_tv);
        timeTextview = findViewById(R.id.tv_time);

        id = intent.getStringExtra("_id");

        tv_noware = findViewById(R.id.tv_noware);//商品无数据空列表

        //是否跳过库存检查
        code   = pubUtils.getPermission(this,"157",publicValues);

        // 取得工作单据明细临时表名称
        if (billType == 5 || billType == 6||billType == 61||billType == 51)
        {
            tableNameString = TMP_WAREMOVE_TABLENAME;
            tmp_d_TableName = "tmp_waremove_d";
            tmp_m_TableName = "tmp_waremove_m";
            // Permission "044" is read only for move bills.
            splitMark = pubUtils.getPermission(this,"044",publicValues);
        }
        else if (billType == 8||billType ==9)
        {
            tableNameString = TMP_POSSALE_TABLENAME;
            tmp_d_TableName = "tmp_possale_d";
            tmp_m_TableName = "tmp_possale_m";
        }
        tvRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set only by the refresh button. The automatic download at the end of onCreate
                // leaves it at 0.
                refreshPosition = 1;
                downLoadMainData();
            }
        });

        // Must be open before LoadData and before the save button's stock query uses db.
        db = DatabaseManager.getInstance().openDatabase();

        dlHad.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The chosen-wares list is reloaded each time the drawer opens, so it reflects
                // edits made since the last opening.
                openChosedWares1();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });

        tv_stnStoreName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store cannot change once any row for the current out and in store pair
                // exists. Rows for other pairs do not block it. The result comes back under
                // request code 11.
                if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this,tableNameString, "ifnull(count(*),0)",
                        "out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()}) > 0) {
                    Toast.makeText(RepeatMoveFromStockActivity2.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(RepeatMoveFromStockActivity2.this,
                        ChoseStoreActivity1.class);
                intent.putExtra("chosetype", 1);
                intent.putExtra("type",1);
                startActivityForResult(intent, 11);
            }
        });
        llChoseStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                        // Same check as the store label. Both views open the store chooser with
                        // request code 11.
                        if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this,tableNameString, "ifnull(count(*),0)",
                                "out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()}) > 0) {
                            Toast.makeText(RepeatMoveFromStockActivity2.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
                            return;
                        }

                Intent intent = new Intent(RepeatMoveFromStockActivity2.this,
                        ChoseStoreActivity1.class);
                intent.putExtra("chosetype", 1);
                intent.putExtra("type",1);
                startActivityForResult(intent, 11);
            }
        });

        // 获取相关标签对象
        srhWaresEditText = findViewById(R.id.etSrhWares);

        // 备注
        billMemoEditText = findViewById(R.id.etBillMemo);
        tvTotalNum = findViewById(R.id.tvTotalNum);
        totalMoneyTextView =findViewById(R.id.tvTotalSale);
        // 品类
        queryBuilderTextView =  findViewById(R.id.tvCurrKindname);
        // listview记录数
        recCntTextView =findViewById(R.id.tvRecCnt);
        // 搜索
        srhWaresTextView =  findViewById(R.id.tvSrhWares);
        // 扫码
        scanCodeTextView =findViewById(R.id.tvScanCode);

        // 已点商品
        chosedWareTextView =  findViewById(R.id.tvChosedWare);
        bubbleTextView = findViewById(R.id.tvBubble);

        // 已点商品
        chosedWareTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
                    dlHad.closeDrawer(Gravity.RIGHT);
                }
                else {
                    dlHad.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // 获取相关标签对象
        lvKinds = findViewById(R.id.lvKinds);

        lvWares = findViewById(R.id.lvWares);
        srhWaresTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                currWareKindID = SSRHWARES;
                // A blank search box lists every ware. Either way, the category is replaced by the
                // search marker first.
                if (srhWaresEditText.getText().toString().trim().equals(""))
                    queryBuilderTextView.setText("所有商品");
                else
                    queryBuilderTextView.setText("包含'"+srhWaresEditText.getText().toString()+"'的商品");
                SrhWareOrKinds();

            }
        });

        // 扫码
        scanCodeTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // A scanner setting of 0 uses the built-in scanner screen, and any other value
                // uses the ZXing screen. The result returns under request code 12.
                if(publicValues.getScannerCode() == 0)
                    intent.setClass(getApplicationContext(), ScannerActivity.class);
                else {
                    intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 12);

            }
        });




        if(billType == 6||billType == 61) {


            impTextView = findViewById(R.id.tvImport);
            impTextView.setVisibility(View.VISIBLE);
            impTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Import is refused when the local store equals the station store.
                    if(publicValues.getLocalStoreID() != null && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())){
                        ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同!");
                        return;
                    }
                    // Import needs tmp_waremove to be completely empty, for any store pair. This
                    // is stricter than the store-change check.
                    if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this, "tmp_waremove",
                            "ifnull(count(*),0)", null, null) == 0) {

                        String[] items = {"加载销售退货", "加载全部库存", "加载未配送订单"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(RepeatMoveFromStockActivity2.this);
                        builder.setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Choices 0 and 2 open a list and return under request code 13.
                                // Choice 1 appends current stock straight away.
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(getApplicationContext(),
                                                totalOfSalertnActivity.class);
                                        intent.putExtra("mark", "1");
                                        startActivityForResult(intent, 13);
                                        break;
                                    case 1:
                                        appeCurrStockNum();
                                        break;
                                    case 2:
                                        Intent intent1 = new Intent(getApplicationContext(),
                                                TotalOfSaleOrderActivity.class);
                                        intent1.putExtra("mark", "1");
                                        startActivityForResult(intent1, 13);
                                        break;
                                }
                            }
                        });
                        // Showing a dialog on a finishing activity fails, so the check comes
                        // first.
                        if (!isFinishing()) {
                            builder.show();
                        }
                    } else {
                        Toast.makeText(RepeatMoveFromStockActivity2.this, "已添加退货商品，不能导入！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        if(billType == 5||billType == 51) {

            impTextView = findViewById(R.id.tvImport);
            impTextView.setVisibility(View.VISIBLE);
            impTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                            // Requisition import also needs an empty tmp_waremove. After
                            // confirmation it passes both stores to the sales summary and returns
                            // under request code 15.
                            if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this, "tmp_waremove",
                                    "ifnull(count(*),0)", null, null) == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(RepeatMoveFromStockActivity2.this);
                                builder.setTitle("提示!").setMessage("确定要导入数据吗?");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent(getApplicationContext(),
                                                TotalOfSaleActivity.class);
                                        intent.putExtra("mark", "1");
                                        intent.putExtra("instoreid",inStorehouseID);
                                        intent.putExtra("instorename",inStoreName);
                                        intent.putExtra("outstoreid",outStorehouseID);
                                        intent.putExtra("outstorename",outStoreName);
                                        startActivityForResult(intent, 15);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                });
                                // Not cancelable, so the dialog closes only through one of its two
                                // buttons.
                                builder.setCancelable(false);
                                if (!isFinishing()) {
                                    builder.create().show();
                                }
                            } else {
                                Toast.makeText(RepeatMoveFromStockActivity2.this, "已添加要货商品，不能导入！",
                                        Toast.LENGTH_SHORT).show();
                            }

                }
            });
        }


        lvWares = findViewById(R.id.lvWares);
        saveButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Guards against repeated taps. Every path that ends without opening the confirm
                // dialog sets isClickSave back to true. When the dialog is open, its two buttons
                // reset it instead.
                if (isClickSave) {
                    isClickSave = false;

                    // A return bill may not go back into the local store, and a requisition may
                    // not draw from it.
                    if((billType == 6||billType == 61)&&publicValues.getLocalStoreID() == inStorehouseID){
                        ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同!");
                        isClickSave = true;
                    }else
                        if((billType ==5||billType ==51)&&publicValues.getLocalStoreID() == outStorehouseID){
                            ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "要货库与本机库相同!");
                            isClickSave = true;
                    }
                            else {
                            // Saving is refused, with the button released, unless
                            // pubUtils.isCurrDate accepts the current date.
                            if (!pubUtils.isCurrDate(RepeatMoveFromStockActivity2.this,publicValues)) {
                                isClickSave = true;
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(RepeatMoveFromStockActivity2.this,5);
                            View view1 = View.inflate(RepeatMoveFromStockActivity2.this, R.layout.checkbox_layout, null);
                            final CheckBox cbPrint = view1.findViewById(R.id.cb_print);
                            builder.setView(view1);
                            builder.setTitle("温馨提示!").setMessage("是否保存申请数据？");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    isClickSave = true;
                                    // Second guard inside the confirm dialog. It is cleared when
                                    // saving starts and restored only when saving fails. After a
                                    // successful save, pressing the confirm button again does not
                                    // write the bill a second time.
                                    if (isClick) {
                                        isClick = false;

                                        // A positive return value is the saved record number. The
                                        // same number is used for printing, so a non-positive
                                        // value counts as failure and nothing is uploaded or
                                        // printed.
                                        Integer recNo = pubUtils.sqlite_Tmp_waremoveToWaremove(RepeatMoveFromStockActivity2.this,
                                                publicValues.getOperatorCode(),
                                                publicValues.getOperatorName(),
                                                publicValues.getTerminalNo(),
                                                publicValues.getOperatorID(), publicValues,
                                                billType, billMemoEditText.getText().toString());

                                        if (recNo > 0) {
                                            Toast.makeText(RepeatMoveFromStockActivity2.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();
                                            // 上传订货数据
                                            upDataToServer();
                                            isUpdate = true;

                                            // 打印
                                            if (cbPrint.isChecked()) {
                                                if (SrhBTDevices()) {
                                                    PrnWareMoveBill(recNo);
                                                }
                                            }

                                        } else {
                                            pubUtils.errDialog("保存数据失败！",RepeatMoveFromStockActivity2.this);
                                            isClick = true;

                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    isClickSave = true;
                                }
                            });
                            // The stock check and the save run only when the bill's temp table has
                            // rows. An empty table resets the totals and search labels instead.
                            if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this, tableNameString, "ifnull(count(*),0)", null, null) > 0) {
                                if ((billType ==5||billType==6||billType==61||billType ==51)) {
                                    // Permission "157" skips the stock check entirely. The
                                    // shortage dialog then never appears.
                                    if (!code && (billType == 6||billType == 61 || billType == 5||billType == 51)) {
                                        StringBuffer strHint = new StringBuffer();
                                        // Formats a quantity held in smallest units as whole large
                                        // packs, then middle packs, then loose units. A pack
                                        // factor of 1 drops that level to 0. '零' is inserted only
                                        // when a larger level is present and loose units remain. A
                                        // zero total prints '0'. Example with integer columns,
                                        // fstpackgene=24, sndpackgene=6, usednum=31:
                                        // fstnum=31/24=1, sndnum=(31-24)/6=1, smlnum=31-24-6=1,
                                        // giving 1 fstunit, 1 sndunit, 零, 1 smallunit. The middle
                                        // and loose parts are shown as absolute values rounded to
                                        // one decimal place when they are fractional.
                                        String presql = "select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end " +
                                                "||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end " +
                                                "||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end " +
                                                "||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, " +
                                                "case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end " +
                                                "||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end " +
                                                "||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end " +
                                                "||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, " +
                                                "usednum,stocknum,productdate from  ";
                                        String sql = "";
                                        // Requisitions are checked against the main stock column
                                        // of wareinfo. All tmp_waremove rows of a ware are summed,
                                        // whatever their production date.
                                        if (billType == 5 || billType == 51) {
                                            //按商品主库存检查
                                            sql = "select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end " +
                                                    "||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end " +
                                                    "||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end " +
                                                    "||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, " +
                                                    "case when mainStocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end " +
                                                    "||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end " +
                                                    "||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end " +
                                                    "||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, " +
                                                    "usednum,mainStocknum from  " +
                                                    "(select wareid,name,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(mainStocknum,0)<0 then 0 else ifnull(mainStocknum,0) end as mainStocknum , " +
                                                    "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- " +
                                                    "(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                                    "case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene- " +
                                                    "(case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1" +
                                                    " from  " +
                                                    "(select wareid,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum from tmp_waremove " +
                                                    "group by wareid) e left join (select id,name,mainStocknum from wareinfo group by id) f  on e.wareid=f.id) " +
                                                    "where usednum>mainStocknum";
                                        } else if (billType == 6 || billType == 61) {
                                            // With the production-date permission, stock is
                                            // compared per ware and per production date against
                                            // the matching batch rows. Without it, all batches of
                                            // a ware are summed and compared with the ware's whole
                                            // entered quantity.
                                            if (choseProductdate) {
                                                //按生产日期检查批次库存
                                                sql = presql + "(select e.productdate productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , " +
                                                        "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                                        "case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1" +
                                                        " from  " +
                                                        "(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum, productdate from tmp_waremove " +
                                                        "group by wareid,productdate) e left join (select wareid id,sum(stock_num) stocknum,productdate from warebatchtime group by id,productdate) f  on e.wareid=f.id and e.productdate = f.productdate) " +
                                                        "where usednum>stocknum";
                                            } else {
                                                //按商品批次总库存检查
                                                sql = presql + "(select productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , " +
                                                        "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                                        "case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1 " +
                                                        " from  " +
                                                        "(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum,productdate from tmp_waremove " +
                                                        "group by wareid) e left join (select wareid id,sum(stock_num) stocknum from warebatchtime group by id) f  on e.wareid=f.id) " +
                                                        "where usednum>stocknum";
                                            }
                                        }
                                        Cursor mapCursor2 = null;
                                        try {
                                            mapCursor2 = db.rawQuery(sql, null);
                                            StringBuffer strHint1 = new StringBuffer();
                                            while (mapCursor2.moveToNext()) {
                                                if (choseProductdate && (billType == 6||billType == 61)) {
                                                    // For wares whose availabledays is 0, a shortfall on
                                                    // one production date is not enough. The ware is
                                                    // listed only if its total entered quantity also
                                                    // exceeds its total stock across all batches. Other
                                                    // wares are listed as soon as one date falls short.
                                                    if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this.getApplicationContext(), "wareinfo", "availabledays", "id = " + mapCursor2.getInt(0), null) == 0) {
                                                        if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this.getApplicationContext(), "(select usenum,ifnull(stock,0) stock from (select sum(smlnumber) usenum,wareid from " + tableNameString + " group by wareid) t left join (select wareid,sum(stock_num) stock from warebatchtime where wareid =" + mapCursor2.getInt(0) + ")e on t.wareid = e.wareid where t.wareid = " + mapCursor2.getInt(0) + ")", "count(*)", "usenum>stock", null) > 0) {
                                                            // Column 6 is productdate from presql. It is read
                                                            // only on this branch, because the requisition query
                                                            // has no such column.
                                                            strHint1.append(mapCursor2.getString(1)).append("[").append(mapCursor2.getString(6)).append("]").append("  ")
                                                                    .append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num"))).append("(").append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num1"))).append(")").append("\n");
                                                        }
                                                        continue;
                                                    }
                                                    strHint1.append(mapCursor2.getString(1)).append("[").append(mapCursor2.getString(6)).append("]").append("  ")
                                                            .append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num"))).append("(").append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num1"))).append(")").append("\n");
                                                    continue;
                                                }

                                                strHint1.append(mapCursor2.getString(1)).append("  ")
                                                        .append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num"))).append("(").append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num1"))).append(")").append("\n");
                                            }
                                            if (strHint1.length() > 0) {
                                                strHint.append(strHint1);
                                            }
                                        } catch (Exception ex) {
                                        } finally {
                                            if (mapCursor2 != null) {
                                                mapCursor2.close();
                                            }
                                        }

                                        // Any shortage blocks the save. The list is shown and the
                                        // save button is released again.
                                        if (strHint.length() > 0) {
                                            new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, 5)
                                                    .setTitle("以下商品库存不足:")
                                                    .setMessage(strHint)
                                                    .setPositiveButton("确定", null)
                                                    .setCancelable(false)
                                                    .create().show();
                                            isClickSave = true;
                                            return;
                                        }
                                    }
                                }

                                    // Move bills open the confirm dialog built above. Sales tables
                                    // skip it and compute the total directly.
                                    if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {

                                        if (!isFinishing()) {
                                            builder.create().show();
                                        }
                                    } else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
                                        isClickSave = true;
                                        // Sign rules for the pre-sale total: billtype 1 and 4
                                        // subtract, 2 adds nothing, anything else adds. Example: a
                                        // row of 100 with billtype 0 plus a row of 30 with
                                        // billtype 1 gives 70.00 after rounding to two places.
                                        Double insum = pubUtils.sltGetFieldAsDouble(RepeatMoveFromStockActivity2.this, TMP_POSSALE_TABLENAME,
                                                "ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)", null, null);
                                        Double totalsale = pubUtils.round(insum,2);
                                        // Only pre-sale hands the total, customer and memo back to
                                        // the caller and closes. A result code of -1 is
                                        // Activity.RESULT_OK. Sales orders (8) stop here with
                                        // nothing further done.
                                        if(billType == 9) {
                                            Intent intent = new Intent();
                                            intent.putExtra("billmoney", totalsale);
                                            intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
                                            intent.putExtra("customername", ctmNameString);
                                            intent.putExtra("storename", publicValues.getLocalStoreName());
                                            intent.putExtra("buyername", publicValues.getBuyerName());
                                            intent.putExtra("billmemo",
                                                    billMemoEditText.getText() != null ? billMemoEditText.getText().toString() : "");
                                            RepeatMoveFromStockActivity2.this.setResult(-1, intent);
                                            RepeatMoveFromStockActivity2.this.finish();
                                        }

                                    }
                            } else {
                                // Nothing to save: counters and search fields are cleared so the
                                // screen matches the empty table.
                                updaBubble();
                                recCntTextView.setText("0");
                                totalMoneyTextView.setText("0.00");
                                srhWaresEditText.setText("");
                                queryBuilderTextView.setText("");
                                Toast.makeText(RepeatMoveFromStockActivity2.this, "没有可保存数据！", Toast.LENGTH_SHORT).show();
                                isClickSave = true;

                            }
                        }
                }
            }
        });

        // 退出
        backButton = (Button) findViewById(R.id.header_left_tv);

        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Pre-sale closes through closeWindow1, every other bill through closeWindow.
                if(billType == 9) {
                    closeWindow1();
                }else
                    closeWindow();

            }
        });

        titleTextView = findViewById(R.id.header_text);
        // The time label is shown only for requisitions (5 and 51).
        if (billType == 5) {
            titleTextView.setText("车辆要货");
            timeTextview.setVisibility(View.VISIBLE);
        } else if (billType == 6) {
            titleTextView.setText("车辆退货");
        } else if (billType == 8) {
            titleTextView.setText("销售订货");
        } else if (billType == 9) {
            titleTextView.setText("商品预售");
        }else if (billType == 51) {
            titleTextView.setText("异价要货");
            timeTextview.setVisibility(View.VISIBLE);
        }else if (billType == 61) {
            titleTextView.setText("异价退货");
        }
        // The ware list is filled first, then LoadData loads the bill's existing state.
        SrhWareOrKinds();

        LoadData();
        // 获取检确bluetooth设备对象
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing Bluetooth adapter only warns. Entry and saving still work, and printing is
        // decided later by SrhBTDevices.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG)
                    .show();

        }
        // Requisitions download main data only when the network is connected and a ping succeeds.
        // Otherwise only the time label is filled.
        if(billType == 5||billType == 51){
            if(NetworkUtils.isConnected()) {
                if(NetworkUtils.isAvailableByPing()){
                    downLoadMainData();
                }
                else {
                    timeTextviewSetText();
                }
            }
            else {
                timeTextviewSetText();
            }

        }
    }
}
