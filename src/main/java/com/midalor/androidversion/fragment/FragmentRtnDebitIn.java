/*
 * Shows, for the customer whose id and name are read from the host header's tag, one of two lists:
 * the wares still left to return (vdrctm_lendback_num_v_sum rows marked BACK with a positive
 * small-unit quantity) or the wares already chosen for this bill (tmp_possale rows with billtype
 * 662). It then opens EditWare2 for a tapped ware. currWareKindID holds one of two sentinel values
 * that selects the mode. Each mode installs its own adapter and item-click listener on the same
 * ListView, and onResume reloads whichever mode is active. A tap works out the ware's remaining
 * quantity and description; getWareInfos then fills the editor intent from local tmp_possale rows,
 * or, when there are none, GetWareInfoThread fetches the ware's details through pubUtils on a pool
 * thread and getWareInfoshandler builds the intent on the main thread. The shared database is
 * opened in onCreate and released, with the list cursor, in onDestroy.
 */
package com.midalor.androidversion.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.ChoseWaresActivity2;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds its view once in onCreate and keeps it for the fragment's lifetime, so onCreateView only
 * detaches and returns that same view.
 */
public class FragmentRtnDebitIn extends Fragment {
    private View fragmentRtnGoodsView; // 本类的整体界面
    private String rtnActivityNameString = "";
    private String tag = "FragmentRtnGoods3";
    private int currPosition = 0; //当前品种在mList中的索引位置

    private CrashApplication publicValues;
    /**
     * Its tag must be text of the form id,name; onCreate splits it on commas and uses the first
     * two parts.
     */
    private TextView parentSaveTextView; // 父页面标题栏右侧按钮，其tag中存放客户ID与名称

    /**
     * Rows of the remaining-to-return list in query order. The remainder click listeners index it
     * by list position, and once created it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String, String>> wareInfos = null;
    /**
     * Scratch reference to the row map being bound; getView and updataView overwrite it for every
     * row they handle.
     */
    private HashMap<String, String> hm = null;

    /**
     * Sentinel kind ids, compared with equals against currWareKindID to choose between the
     * chosen-wares list and the remaining list.
     */
    private String SCHOSEDWARES = "-99";//商品类别的“已选商品”
    /**
     * Kind id for the remaining-to-return list, which is also the mode onCreate starts in.
     */
    private String RTNGOODS_NUMREMAINING = "-95";


    private ListView lvWares;// 商品列表

    private TextView bubbleTextView;// 已选商品个数(气泡)
    private TextView totalMoneyTextView;// 消费总额TextView
    private TextView queryBuilderTextView;// 商品筛选条件描述textview
    private TextView recCntTextView;// 查询记录数
    private TextView chosedWareTextView;// 已选商品Textview
    private TextView remainRtnGoodsTextView;// 商品还货剩余

    private SQLiteDatabase db;
    private SimpleAdapter wareAdapter;
    private String currWareKindID = "0";// 当前选中的商品类别
    private String currWareID = "0";// 当前商品ID
    /**
     * Built from the remaining small-unit quantity of the tapped remainder row, not from a stock
     * table, and sent to EditWare2 as stocknum when the ware is opened from that list.
     */
    private String currWareStockNum = "0";// 当前商品库存描述数量

    /**
     * Comma-separated reply written by GetWareInfoThread on a pool thread and split by
     * getWareInfoshandler on the main thread; it must hold at least 13 fields for the handler's
     * indexes 0 to 12.
     */
    private String getWareInfosFromSrvString = ""; // 由服务器返回的商品详细信息

    /**
     * Customer id and name are replaced from the header tag in onCreate.
     */
    private String currCtmID = "0";
    private String currCtmName = "";
    /**
     * Keep their initial values in this class and reach EditWare2 as costid and costname on both
     * the local and the server path.
     */
    private String costIDString = "0";
    private String costNameString = "";
    /**
     * Cursor behind the chosen-wares adapter. The fragment owns it, closes the previous one before
     * each new query and closes the last one in onDestroy.
     */
    private Cursor wareCursor;

    /**
     * Set from PACKGENE_NUM on each remainder-list click, and from the ware's remainder when a
     * chosen ware is opened. It is passed to EditWare2 as "smlnum".
     */
    private double smlnumDouble; // 当前商品的还货剩余小单位数量

    private WaresListAdapter waresListAdapter = null; //数据源适配器
    private TextView rtnGoodsTotalTextView;
    private ProgressDialog pd; // 进度条控件

    private TextView tv_show;

    /**
     * Closes the cursor before releasing the database, pairing closeDatabase with the openDatabase
     * call in onCreate; the isClosed check lets this run when the cursor was already closed or
     * never opened.
     */
    @Override
    public void onDestroy() {
        if ((wareCursor != null) && !wareCursor.isClosed())
            wareCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against the host's view pager without attaching, so layout params come from
        // that parent while onCreateView decides where the view is placed.
        fragmentRtnGoodsView = getActivity().getLayoutInflater().inflate(
                R.layout.framertngoods3, (ViewGroup) getActivity().findViewById(R.id.mo_viewpager), false);
        parentSaveTextView = (TextView) getActivity().findViewById(R.id.header_right_tv);


        tv_show = (TextView) fragmentRtnGoodsView.findViewById(R.id.tv_show);
        publicValues = (CrashApplication) getActivity().getApplication();
        // Precondition: the tag is non-null and its text has at least two comma-separated parts.
        // For 15,Store A the id is 15 and the name is Store A; a name containing a comma keeps
        // only its first part.
        String[] tagArray = (parentSaveTextView.getTag().toString()).split(",");
        this.currCtmID = tagArray[0].toString();
        this.currCtmName = tagArray[1].toString();

        // Every query in this class, including those in the click handlers, uses this handle until
        // onDestroy releases it.
        db = DatabaseManager.getInstance().openDatabase();
        lvWares = (ListView) fragmentRtnGoodsView.findViewById(R.id.lvWares);
        bubbleTextView = (TextView) fragmentRtnGoodsView.findViewById(R.id.tvBubble);
        totalMoneyTextView = (TextView) fragmentRtnGoodsView.findViewById(R.id.tvTotalSale);
        queryBuilderTextView = (TextView) fragmentRtnGoodsView.findViewById(R.id.tvCurrKindname);
        recCntTextView = (TextView) fragmentRtnGoodsView.findViewById(R.id.tvRecCnt);
        chosedWareTextView = (TextView) fragmentRtnGoodsView.findViewById(R.id.tvChosedWare);
        // Each label click sets the mode before loading, because the newly installed click handler
        // and onResume both test currWareKindID.
        chosedWareTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currWareKindID = SCHOSEDWARES;
                queryBuilderTextView.setText("已选商品");
                openChosedWares();
            }
        });
        remainRtnGoodsTextView = (TextView) fragmentRtnGoodsView.findViewById(R.id.tvRemain_RtnGoods);
        remainRtnGoodsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currWareKindID = RTNGOODS_NUMREMAINING;
                queryBuilderTextView.setText("还货剩余");
                openCtm_prepaid_remainder();
            }
        });

        //初始化显示还货剩余数据
        currWareKindID = RTNGOODS_NUMREMAINING;
        queryBuilderTextView.setText("还货剩余");
        openCtm_prepaid_remainder();
    }

    /**
     * Returns the single view built in onCreate each time, so the widget fields stay valid when
     * the pager recreates the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) fragmentRtnGoodsView.getParent();
        //判断最近一次父布局是否存在，若存在则移除，否则第二次初始化该Fragment的时候会异常
        if (parent != null) {
            parent.removeView(fragmentRtnGoodsView);
        }

        return fragmentRtnGoodsView;
    }

    /**
     * Reloads the active list so changes made in EditWare2 or ChoseWaresActivity2 show on return,
     * then recomputes the bubble, the row count and the total over every tmp_possale row with
     * billtype 662, the total rounded to two places by pubUtils.round.
     */
    @Override
    public void onResume() {
        updaBubble();
        if (currWareKindID.equals(SCHOSEDWARES)) {
            queryBuilderTextView.setText("已选商品");
            openChosedWares();
        } else {
            openCtm_prepaid_remainder();
        }
        // 刷新合计消费总额与查询到的记录数
        double totalMoney = pubUtils.sltGetFieldAsDouble(getActivity(), "tmp_possale", "ifnull(sum(totalsale),0)",
                "billtype=?", new String[]{String.valueOf(662)});
        int totalCnt = pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_possale", "ifnull(count(*),0)",
                "billtype=?", new String[]{String.valueOf(662)});
        recCntTextView.setText(String.valueOf(totalCnt));
        totalMoneyTextView.setText(String.valueOf(pubUtils.round(totalMoney, 2)));
        super.onResume();
    }

    // 更新已选商品数气泡
    private void updaBubble() {
        // Counts tmp_possale rows, not distinct wares, so a ware stored in two rows adds two to
        // the bubble; a count of zero hides the bubble with GONE so it takes no space.
        int totalCnt = pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_possale", "ifnull(count(*),0)",
                "billtype=?", new String[]{String.valueOf(662)});
        if (totalCnt > 0) {
            bubbleTextView.setText("" + totalCnt);
            bubbleTextView.setVisibility(View.VISIBLE);
        } else {
            bubbleTextView.setText("");
            bubbleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载临时商品表并显示到界面中
     */
    private void openChosedWares() {
        // The previous cursor is closed first because the new adapter below replaces the one that
        // read it.
        if ((wareCursor != null) && !wareCursor.isClosed())
            wareCursor.close();
        // All columns are selected so the cursor carries the _id column SimpleCursorAdapter
        // requires; that _id is what the click listener later receives as id.
        wareCursor = db.query("tmp_possale", null,
                "billtype=?", new String[]{String.valueOf(662)}, null, null, null, null);
        // The five columns bind to the five views in order, so warename goes to tvWareName and
        // totalsale to tvWareTotalMoney; flags 0 registers no content observer, so the list
        // changes only when reloaded.
        lvWares.setAdapter(new SimpleCursorAdapter(getActivity(),
                R.layout.listview_framesale,
                wareCursor,
                new String[]{"warename", "warespec", "smlsale",
                        "descnum", "totalsale"
                },
                new int[]{
                        R.id.tvWareName, R.id.tvWareSpec, R.id.tvWarePrice
                        , R.id.tvWareNumber, R.id.tvWareTotalMoney
                }, 0

        ));

        // Replaces the remainder-mode listener. In chosen mode the id passed on is the tmp_possale
        // _id, which getWareInfos maps back to a ware id.
        lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (currWareKindID.equals(SCHOSEDWARES)) {
                    getWareInfos(String.valueOf(id), SCHOSEDWARES);
                } else {
                    // Follows the remainder-mode path, reading the row from wareInfos by position.
                    HashMap<String, String> widgetInfo = wareInfos.get(position);
                    currWareID = widgetInfo.get("ID").toString().trim();
                    smlnumDouble = pubUtils.getdouble(widgetInfo.get("PACKGENE_NUM"));

                    Cursor tmpCs = null;
                    try {
                        tmpCs = db.query("wareinfo",
                                new String[]{"fstpackgene", "sndpackgene", "fstunit",
                                        "sndunit", "smallunit"},
                                "id = ?",
                                new String[]{currWareID},
                                null, null, null, null);
                        tmpCs.moveToFirst();
                        double fstPackgene = tmpCs.getDouble(0);
                        double sndPackgene = tmpCs.getDouble(1);

                        String fstNumber = pubUtils.SmlToFst(smlnumDouble,
                                fstPackgene, sndPackgene);
                        String fstUnit = tmpCs.getString(2);
                        String sndUnit = tmpCs.getString(3);
                        String smallUnit = tmpCs.getString(4);
                        currWareStockNum = pubUtils.FstNumChanToDescNum(
                                fstNumber, fstUnit, sndUnit, smallUnit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        tmpCs.close();
                    }
                    currPosition = position;
                    getWareInfos(currWareID, currWareKindID);
                }
            }
        });
    }


    /**
     * 加载还货剩余的商品列表并显示到界面中
     */
    private void openCtm_prepaid_remainder() {
        // Empties the existing list in place; on the first call it is still null and is created
        // when the first row arrives.
        if (wareInfos != null) {
            wareInfos.clear();
        }

        // The customer id from the header tag is placed directly into the statement. The left join
        // keeps remainder rows whose ware has no wareinfo row, leaving name, code, barcode and
        // spec null.
        String sqlstmt = "select wareid,smlnumber,descnum,name,code,ibarcode,specs " +
                "from vdrctm_lendback_num_v_sum v " +
                "left join wareinfo w on v.wareid = w.id " +
                "where billmark='BACK' and smlnumber>0 and vdrctm_id = " + currCtmID;

        Cursor cursor = db.rawQuery(sqlstmt, null);

        // Column indexes follow the select list order, so a change to the select list means
        // changing these reads too.
        while (cursor.moveToNext()) {
            int wareid = cursor.getInt(0); //商品id
            // Stored below as text, so a remaining quantity of 24 becomes 24.0 and is parsed back
            // with pubUtils.getdouble on click.
            double packgeneNum = cursor.getDouble(1); //剩余小单位数量
            String code = cursor.getString(4); //商品编码
            String name = cursor.getString(3); //商品名称
            String specs = cursor.getString(6); //商品规格
            String ibarcode = cursor.getString(5); //商品条码
            String descNum = cursor.getString(2); //剩余数量描述

            //数据整理并填充数据到map
            if (wareInfos != null) {
                HashMap<String, String> widgetInfo = new HashMap<String, String>();
                widgetInfo.put("ID", wareid + "");
                widgetInfo.put("CODE", code);
                widgetInfo.put("NAME", name);
                widgetInfo.put("BASICSPEC", specs);
                widgetInfo.put("IBARCODE", ibarcode);
                widgetInfo.put("PACKGENE_NUM", packgeneNum + "");
                widgetInfo.put("DESCNUM", descNum);

                wareInfos.add(widgetInfo);
            } else {
                wareInfos = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> widgetInfo = new HashMap<String, String>();
                widgetInfo.put("ID", wareid + "");
                widgetInfo.put("CODE", code);
                widgetInfo.put("NAME", name);
                widgetInfo.put("BASICSPEC", specs);
                widgetInfo.put("IBARCODE", ibarcode);
                widgetInfo.put("PACKGENE_NUM", packgeneNum + "");
                widgetInfo.put("DESCNUM", descNum);

                wareInfos.add(widgetInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        //数据加载完毕之后，进行列表的数据绑定
        if (this.wareInfos == null || this.wareInfos.isEmpty()) {
            // With no rows the empty hint is shown and the adapter removed, so a list left from
            // chosen mode does not stay on screen.
            tv_show.setVisibility(View.VISIBLE);
            lvWares.setAdapter(null);
        } else {
            tv_show.setVisibility(View.GONE);
            waresListAdapter = new WaresListAdapter(wareInfos, getActivity());
            lvWares.setAdapter(waresListAdapter);
        }

        //数据加载完毕之后重新进行列表点击事件的绑定
        lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In remainder mode the position is the index into wareInfos, since the adapter
                // draws that list in order.
                if (currWareKindID.equals(SCHOSEDWARES)) {
                    getWareInfos(String.valueOf(id), SCHOSEDWARES);
                } else {
                    HashMap<String, String> widgetInfo = wareInfos.get(position);
                    currWareID = widgetInfo.get("ID").toString().trim();
                    smlnumDouble = pubUtils.getdouble(widgetInfo.get("PACKGENE_NUM"));

                    Cursor tmpCs = null;
                    try {
                        // Reads the ware's two pack factors and three unit names to describe the
                        // remaining quantity: pubUtils.SmlToFst converts the small-unit quantity
                        // with the factors, and FstNumChanToDescNum formats that result with the
                        // unit names.
                        tmpCs = db.query("wareinfo",
                                new String[]{"fstpackgene", "sndpackgene", "fstunit",
                                        "sndunit", "smallunit"},
                                "id = ?",
                                new String[]{currWareID},
                                null, null, null, null);
                        tmpCs.moveToFirst();
                        double fstPackgene = tmpCs.getDouble(0);
                        double sndPackgene = tmpCs.getDouble(1);

                        String fstNumber = pubUtils.SmlToFst(smlnumDouble,
                                fstPackgene, sndPackgene);
                        String fstUnit = tmpCs.getString(2);
                        String sndUnit = tmpCs.getString(3);
                        String smallUnit = tmpCs.getString(4);
                        currWareStockNum = pubUtils.FstNumChanToDescNum(
                                fstNumber, fstUnit, sndUnit, smallUnit);
                    } catch (Exception e) {
                        // Without a wareinfo row moveToFirst returns false and the next getDouble
                        // throws; the catch then sets the description to 0 and the flow below
                        // continues.
                        e.printStackTrace();
                        currWareStockNum = "0";
                    } finally {
                        tmpCs.close();
                    }
                    // 如果wareid为0，则跳转到商品列表
                    currPosition = position;
                    // A row whose ID is 0 is the one the adapter draws with the summed total of
                    // tmp_possale rows whose ware is not in ctm_prepayment_remainder for this
                    // customer; tapping it opens ChoseWaresActivity2 instead of the editor.
                    if (currWareID.equals("0")) {
                        Intent intent = new Intent(getActivity(),
                                ChoseWaresActivity2.class);
                        intent.putExtra("billtype",
                                662);
                        intent.putExtra("ctmid", currCtmID);
                        intent.putExtra("ctmname", currCtmName);
                        intent.putExtra("storehouseid", ""
                                + publicValues.getLocalStoreID());
                        startActivity(intent);
                    } else {
                        getWareInfos(currWareID, currWareKindID);
                    }
                }

            }
        });
    }

    /**
     * 从服务端获取商品信息
     */
    private void getWareInfosFromSrv() {
        // The dialog has to exist before the task starts, because every case of
        // getWareInfoshandler cancels it; each call creates a new dialog and overwrites pd.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("获取数据");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    break;
                case 1:
                    pd.cancel();
                    Toast.makeText(getActivity(), "获取接口数据失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    pd.cancel();
                    Toast.makeText(getActivity(), "获取服务器数据失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    pd.cancel();
                    if (wareInfos != null && wareInfos.size() > 0) {
                        waresListAdapter = new WaresListAdapter(wareInfos, getActivity());
                        lvWares.setAdapter(waresListAdapter);
                        lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (currWareKindID.equals(SCHOSEDWARES)) {
                                    getWareInfos(String.valueOf(id), SCHOSEDWARES);
                                } else {
                                    HashMap<String, String> widgetInfo = wareInfos.get(position);
                                    currWareID = widgetInfo.get("ID").toString().trim();
                                    smlnumDouble = pubUtils.getdouble(widgetInfo.get("PACKGENE_NUM"));

                                    Cursor tmpCs = null;
                                    try {
                                        tmpCs = db.query("wareinfo",
                                                new String[]{"fstpackgene", "sndpackgene", "fstunit",
                                                        "sndunit", "smallunit"},
                                                "id = ?",
                                                new String[]{currWareID},
                                                null, null, null, null);
                                        tmpCs.moveToFirst();
                                        double fstPackgene = tmpCs.getDouble(0);
                                        double sndPackgene = tmpCs.getDouble(1);

                                        String fstNumber = pubUtils.SmlToFst(smlnumDouble,
                                                fstPackgene, sndPackgene);
                                        String fstUnit = tmpCs.getString(2);
                                        String sndUnit = tmpCs.getString(3);
                                        String smallUnit = tmpCs.getString(4);
                                        currWareStockNum = pubUtils.FstNumChanToDescNum(
                                                fstNumber, fstUnit, sndUnit, smallUnit);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        tmpCs.close();
                                    }
                                    currPosition = position;
                                    getWareInfos(currWareID, currWareKindID);
                                }
                            }
                        });
                    } else {
                        lvWares.setAdapter(null);
                        Toast.makeText(getActivity(), "没有满足条件的记录!",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that constructs the fragment; GetWareInfoThread posts to it from the pool thread.
     */
    Handler getWareInfoshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    // Reached only after the reply split into at least 13 fields, so indexes 0 to
                    // 12 exist: 0 code, 1 name, 2 barcode, 3 spec, 4 and 5 pack factors, 6 to 8
                    // first, second and small unit, 9 first-unit price, 11 small-unit price, 12
                    // normal small-unit price; index 10 is not read.
                    String[] tmpArray = getWareInfosFromSrvString
                            .split("\\,");
                    // This path puts the same set of extra keys as the local path in getWareInfos,
                    // so EditWare2 gets one set of keys whichever source filled them.
                    Intent intent = new Intent(getActivity(),
                            EditWare2.class);
                    intent.putExtra("wareid", currWareID);
                    intent.putExtra("warecode", tmpArray[0].toString());
                    intent.putExtra("warebarcode", tmpArray[2].toString());
                    intent.putExtra("warename", tmpArray[1].toString());
                    intent.putExtra("warespec", tmpArray[3].toString());
                    intent.putExtra("fstpackgene",
                            pubUtils.getdouble(tmpArray[4].toString()));
                    intent.putExtra("sndpackgene",
                            pubUtils.getdouble(tmpArray[5].toString()));
                    intent.putExtra("normalsmlsale",
                            pubUtils.getdouble(tmpArray[12].toString()));
                    // A ware fetched from the server has no local rows, so the sale and gift
                    // quantities start at 0.0.0 and the total at 0.
                    intent.putExtra("fstnumber", "0.0.0");
                    intent.putExtra("totalsale", 0.0);
                    intent.putExtra("detailmemo", "");
                    intent.putExtra("smlunit", tmpArray[8].toString());
                    intent.putExtra("fstunit", tmpArray[6].toString());
                    intent.putExtra("sndunit", tmpArray[7].toString());
                    intent.putExtra("billtype",
                            662);
                    intent.putExtra("ctmid", currCtmID);
                    intent.putExtra("ctmname", currCtmName);
                    getActivity().getTitle().toString();
                    intent.putExtra("giftfstnumber", "0.0.0");
                    intent.putExtra("costid", costIDString);
                    intent.putExtra("costname", costNameString);
                    intent.putExtra("chosebillno", "");// 关联单号
                    intent.putExtra("smlnum", smlnumDouble);
                    intent.putExtra("billtype1", 88);
                    intent.putExtra("stocknum", currWareStockNum);// 库存数量
                    intent.putExtra("fstsale",
                            pubUtils.getdouble(tmpArray[9].toString()));// 大单位售价
                    intent.putExtra("smlsale",
                            pubUtils.getdouble(tmpArray[11].toString()));// 小单位售价
                    startActivity(intent);

                    break;
                case 1:
                    pd.cancel();
                    Toast.makeText(getActivity(), "获取接口数据失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    pd.cancel();
                    Toast.makeText(getActivity(), "获取服务器数据失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 打开所选商品的编辑界面，本地临时表中无该商品时从服务端获取商品信息
     *
     * @param wareid
     */
    private void getWareInfos(String wareid, String wareKindID) {
        String giftFstNumber = "";
        String memo = "";
        Cursor cursor = null;
        // In chosen mode wareid is a tmp_possale _id taken from the list's row id, so it is first
        // mapped to the ware id. smlnumDouble is then recomputed as the sum of the customer's
        // remaining small units for that ware, 0 when there are none, since this path has no
        // remainder-list row to take it from.
        if (wareKindID.equals(SCHOSEDWARES)) {
            int tmpWareId = pubUtils.sltGetFieldAsInteger(getActivity(),
                    "tmp_possale", "wareid", "_id=?",
                    new String[]{wareid});
            smlnumDouble = pubUtils.sltGetFieldAsDouble(getActivity(),
                    "vdrctm_lendback_num_v_sum", "ifnull(sum(smlnumber),0)",
                    "billmark='BACK' and smlnumber>0 and vdrctm_id = " + currCtmID
                            + " and wareid = " + tmpWareId, new String[]{});
            // Both queries order by smlsale descending, so a priced row comes first and
            // zero-priced rows follow; the loop relies on that order to treat the first row as the
            // sale line.
            cursor = db.query("tmp_possale", null,
                    " wareid=? and billtype=?", new String[]{""
                            + tmpWareId, "662"},
                    null, null, "smlsale desc", null);
        } else {
            cursor = db.query("tmp_possale", null,
                    " wareid=? and billtype=?", new String[]{wareid,
                            "662"}, null,
                    null, "smlsale desc", null);
        }

        // With no local row for this ware the details come from the server instead, and the editor
        // is opened later by getWareInfoshandler.
        if (cursor.getCount() > 0) {
            Intent intent = new Intent(getActivity(),
                    EditWare2.class);
            // Only the first row sets the main extras. Each later row overwrites giftFstNumber, so the
            // last one wins, and fills memo only if it is still empty.
            while (cursor.moveToNext()) {
                if (cursor.isFirst()) {
                    intent.putExtra("billtype", 662);
                    intent.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
                    intent.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
                    intent.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
                    intent.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
                    intent.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
                    intent.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
                    intent.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
                    intent.putExtra("normalsmlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("normalsmlsale")), 4));

                    intent.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
                    intent.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
                    // Given the descending order, a first row priced at 0 means every row of this
                    // ware is priced at 0; its quantity then goes to giftfstnumber and the sale
                    // quantity is 0.0.0. For rows priced 2.5 and 0, fstnumber comes from the first
                    // row and giftfstnumber from the second.
                    if (cursor.getDouble(cursor.getColumnIndex("smlsale")) == 0) {
                        intent.putExtra("fstnumber", "0.0.0");
                        giftFstNumber = cursor.getString(cursor.getColumnIndex("fstnumber"));
                    } else {
                        intent.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
                    }
                    intent.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));
                    if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo")))) {
                        memo = "";
                    } else {
                        memo = cursor.getString(cursor.getColumnIndex("DetailMemo"));
                    }
                    intent.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
                    intent.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
                    intent.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
                    intent.putExtra("ctmid", currCtmID);
                    intent.putExtra("ctmname", currCtmName);
                    // Chosen mode reads the stock text from the row's fststocknum column, while
                    // remainder mode uses the description computed in the click handler.
                    if (wareKindID.equals(SCHOSEDWARES)) {
                        cursor.getString(cursor.getColumnIndex("fststocknum"));
                        intent.putExtra("stocknum", cursor.getString(cursor.getColumnIndex("fststocknum")));
                    } else {
                        intent.putExtra("stocknum", currWareStockNum);
                    }
                    // Skips the gift handling below, which applies only to rows after the first.
                    continue;
                }
                giftFstNumber = cursor.getString(cursor.getColumnIndex("fstnumber"));
                if (TextUtils.isEmpty(memo)) {
                    if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo")))) {
                        memo = "";
                    } else {
                        memo = cursor.getString(cursor.getColumnIndex("DetailMemo"));
                    }
                }
            }
            // With no gift row giftFstNumber is still "", so the gift quantity defaults to "0.0.0".
            giftFstNumber = giftFstNumber.equals("") ? "0.0.0" : giftFstNumber;
            intent.putExtra("giftfstnumber", giftFstNumber);
            intent.putExtra("costid", costIDString);
            intent.putExtra("costname", costNameString);
            intent.putExtra("detailmemo", memo);
            intent.putExtra("chosebillno", "");// 关联单号
            // Holds the remainder set by the click handler in remainder mode, or the sum computed
            // above in chosen mode.
            intent.putExtra("smlnum", smlnumDouble);
            intent.putExtra("billtype1", 88);
            startActivity(intent);
        } else {
            getWareInfosFromSrv();
        }
        // Closed on both branches; the server path reads nothing from this cursor.
        cursor.close();
    }

    /**
     * 定义从后台获取商品信息的线程类
     *
     */
    class GetWareInfoThread implements Runnable {
        /**
         * Runs on a pool thread. The reply is stored in a field and read by getWareInfoshandler.
         * It posts what = 0 when the reply splits into at least 13 fields, and what = 2 otherwise.
         */
        @Override
        public void run() {
            Message msg = getWareInfoshandler.obtainMessage();

            // Uses currCtmID and currWareID as they stand when the task runs on the pool thread,
            // which is after the click handler has set currWareID.
            getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(getActivity(),
                    currCtmID, currWareID);
            // The null check comes first so split never runs on null. String.split drops trailing
            // empty strings, so a reply of 13 fields whose last one is empty splits into 12 parts
            // and is rejected with what = 2.
            if (getWareInfosFromSrvString == null
                    || getWareInfosFromSrvString.split("\\,").length < 13) {
                msg.what = 2;
            } else {
                msg.what = 0;
            }
            getWareInfoshandler.sendMessage(msg);
        }
    }

    private class RefreshList extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            Cursor cursor = db.query("tmp_possale",
                    null, "billtype=?", new String[]{"662"},
                    null, null, null, null);
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            ((SimpleCursorAdapter) lvWares.getAdapter())
                    .changeCursor(result);
            wareCursor.close();
            wareCursor = result;

            int fieldIndex = result.getColumnIndex("totalsale");
            Double total = 0.0;
            while (result.moveToNext()) {
                total += result.getDouble(fieldIndex);
            }
            rtnGoodsTotalTextView.setText(String.valueOf(pubUtils.round(total, 2)));
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView and updataView look them up once per
     * inflated row.
     */
    private static class ViewHolder {
        private ImageView checkedImageView;
        private TextView wareNameTextView, wareSpecTextView,
                packgeneNumTextView, wareFstSalepriceTextView,
                wareIDTextView, saleNumTextView;
    }

    /**
     * 自定义商品列表的数据源适配器
     */
    public class WaresListAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> mList;
        private Context mContext;

        public WaresListAdapter(ArrayList<HashMap<String, String>> mList, Context mContext) {
            this.mList = mList;
            this.mContext = mContext;
        }

        public void refresh(ArrayList<HashMap<String, String>> mList) {
            this.mList = mList;
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list draws no rows.
            if (mList == null) return 0;
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so in remainder mode the id a click listener receives equals
            // its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; a recycled view brings its
            // ViewHolder in its tag.
            if (convertView == null) {
                view = View.inflate(getActivity(), R.layout.item_wares_includestock, null);
                holder = new ViewHolder();
                holder.wareNameTextView = (TextView) view.findViewById(R.id.tvWareName);
                holder.wareSpecTextView = (TextView) view.findViewById(R.id.tvWareSpec);
                holder.wareIDTextView = (TextView) view.findViewById(R.id.tvWareID);
                holder.packgeneNumTextView = (TextView) view.findViewById(R.id.tvWarePackgeneNum);
                holder.saleNumTextView = (TextView) view.findViewById(R.id.tvSaleNum);
                holder.checkedImageView = (ImageView) view.findViewById(R.id.ivChecked);
                holder.wareFstSalepriceTextView = (TextView) view.findViewById(R.id.tvWareFstPrice);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            hm = mList.get(position);
            holder.wareNameTextView.setText(hm.get("NAME"));
            holder.wareSpecTextView.setText(hm.get("BASICSPEC"));
            // An ID of 0 gets a different form: the price view is hidden, the raw remaining
            // quantity such as 24.0 is shown, and the check mark and amount follow the summed
            // totalsale of tmp_possale rows whose ware is not in ctm_prepayment_remainder for this
            // customer. A sum of 12.5 shows 12.5元 with the mark on, while a sum of 0 clears both.
            if (hm.get("ID").toString().equals("0")) {
                holder.wareFstSalepriceTextView.setVisibility(View.GONE);
                holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM").toString());
                Double totalSale = pubUtils.sltGetFieldAsDouble(getActivity(), "tmp_possale",
                        "ifnull(sum(totalsale),0)", "billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)",
                        new String[]{"662", currCtmID});
                if (totalSale > 0) {
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(pubUtils.round(totalSale, 2) + "元");
                } else {
                    holder.checkedImageView.setImageResource(R.drawable.check_off);
                    holder.saleNumTextView.setText("");
                }
            } else {
                holder.wareFstSalepriceTextView.setVisibility(View.VISIBLE);
                holder.packgeneNumTextView.setText(hm.get("DESCNUM"));
                // The subquery is passed as the table argument to read the descnum of this ware's
                // tmp_possale row for billtype 662 in the local store; a non-empty result turns
                // the check mark on and shows that text, otherwise the row shows as unchosen.
                String tmpString = "(select descnum from tmp_possale where billtype="
                        + 662
                        + " and storehouseid="
                        + publicValues.getLocalStoreID() + " and wareid="
                        + hm.get("ID").toString() + ")";
                String sqlNum = pubUtils.sltGetFieldAsString(
                        getActivity(), tmpString, "descnum", null, null);
                if (!TextUtils.isEmpty(sqlNum)) {
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(sqlNum.toString());
                } else {
                    holder.checkedImageView.setImageResource(R.drawable.check_off);
                    holder.saleNumTextView.setText("");
                }
            }

            return view;
        }

        /**
         * Rebinds one row in place without notifying the adapter; rows outside the visible range
         * are left alone because getView binds them fresh when they scroll into view.
         */
        public void updataView(int index, ListView listView) {
            //得到第一个可见项的位置
            int visiblePosition = listView.getFirstVisiblePosition();
            //我们需要更新哪项的数据，那么就在可视项里面取出该项
            //再根据该项在ListView中的位置得到该项的view
            int offset = index - visiblePosition;
            if (index < visiblePosition || index > listView.getLastVisiblePosition()) {
                //如果数据项在可视项之外，则无需更新
                return;
            }

            // ListView children are numbered from the first visible row, so with row 5 first
            // visible, index 7 is child 2.
            View updateView = listView.getChildAt(offset);
            ViewHolder holder = (ViewHolder) updateView.getTag();

            hm = mList.get(index);
            // Uses the same two forms and queries as getView, but refreshes only the check mark
            // and amount, not the name, spec or quantity.
            if (hm.get("ID").toString().equals("0")) {
                Double totalSale = pubUtils.sltGetFieldAsDouble(getActivity(), "tmp_possale",
                        "ifnull(sum(totalsale),0)", "billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)",
                        new String[]{"662", currCtmID});
                if (totalSale > 0) {
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(pubUtils.round(totalSale, 2) + "元");
                } else {
                    holder.checkedImageView.setImageResource(R.drawable.check_off);
                    holder.saleNumTextView.setText("");
                }
            } else {
                String tmpString = "(select descnum from tmp_possale where billtype="
                        + 662
                        + " and storehouseid="
                        + publicValues.getLocalStoreID() + " and wareid="
                        + hm.get("ID").toString() + ")";
                String sqlNum = pubUtils.sltGetFieldAsString(getActivity(), tmpString, "descnum", null, null);
                if (!sqlNum.toString().equals("")) {
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(sqlNum.toString());
                } else {
                    holder.checkedImageView.setImageResource(R.drawable.check_off);
                    holder.saleNumTextView.setText("");
                }
            }
        }
    }
}
