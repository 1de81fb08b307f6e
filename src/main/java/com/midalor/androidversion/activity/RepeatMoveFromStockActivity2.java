package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RepeatMoveFromStockActivity2  extends Activity{
    private EditText billMemoEditText, srhWaresEditText;
    private TextView recCntTextView,
            totalMoneyTextView, chosedWareTextView,srhWaresTextView,
            bubbleTextView, queryBuilderTextView, scanCodeTextView,
            impTextView, titleTextView, timeTextview,tvTotalNum,tvRefresh,
            tv_stnStoreName;
    private LinearLayout llChoseStore;
    private Button saveButton, backButton;
    private ListView lvKinds, lvWares, lvHad;
    private DrawerLayout dlHad;

    /**
     * 一个公共类，保存本程序需要的一些基本信息。
     */
    private CrashApplication publicValues;

    /**
     * 商品列表
     */
    private Cursor wareCursor;

    /**
     * 程序日志，用于Log(D,E,W)
     */
    @SuppressWarnings("unused")
    private String tag = "MoveFromStockActivity";
    /**
     * SQLiteDatabase
     */
    private SQLiteDatabase db;

    /**
     * 清单列表当前行位置（操作变量）
     */
    private int currPosition = 0;

    /**
     * 上传单据的返回信息
     */
    private String upDataRtnString = "";

    /**
     * 商品信息（列表）临时变量
     */
    private ArrayList<HashMap<String, String>> wareInfos = null, kindInfos = null,
            wareInfos2 = null;
    private HashMap<String, String> hm = null;
    private JSONArray getGoodsJsonArray;
    private String SCHOSEDWARES = "-99", SSCANCODE = "-98", SSRHWARES = "-97";

    private String KINDMARK = "kind", WAREMARK = "ware";

    private String currWareKindID = "0";

    private String rtnType = KINDMARK;

    private String  currWareID = "0";

    private String currWareStockNum = "0";

    private String getWareInfosFromSrvString = "";

    @SuppressWarnings("unused")
    private String mainWareStockNum = "0";

    private WareKindListAdapter wareKindListAdapter = null;

    private WaresListAdapter waresListAdapter = null;

    private static final int CHOSE_STNSTORE = 11 ;
    private static final int SCANACTIVITY_CODE = 12 ;
    private static final int SAVEDATAS_CODE = 14 ;
    private static final int IMPORT_SALERTNWARES = 13 ;
    private static final int IMPORT_SALEWARES = 15 ;

    private SimpleAdapter wareAdapter;
    private String currKindNameString;
    private String ctmNameString;
    private String ctmIDString;
    private String tableNameString, id;
    private String TMP_POSSALE_TABLENAME = "tmp_possale",
            TMP_WAREMOVE_TABLENAME = "tmp_waremove";

    private TextView tv_noware;

    public static RepeatMoveFromStockActivity2 moveActivity;// 外部调用用的类对象

    private boolean netState = false;

    private boolean code = false;

    private boolean splitMark = false;

    private boolean choseProductdate= false;
    // 打印机设置
    private static final int REQUEST_CONNECT_DEVICE = 1;

    private static final int REQUEST_ENABLE_BT = 2;

    private BluetoothAdapter mBluetoothAdapter = null;

    private String btName; // 蓝牙名称

    private String btAdr; // 蓝牙地址

    private String sScanResult = "";

    private BluetoothDevice bluetoothDevice = null;

    /**
     * Static, so this socket and the stream below are shared by every instance of the activity
     * rather than owned by one.
     */
    private static BluetoothSocket bluetoothSocket;

    private static OutputStream outputStream;

    private boolean isConnection = false; // 当前是否有蓝牙设备连接

    /**
     * 定义进销存程序所对应的数据库表信息：表头与表体
     */
    private String tmp_m_TableName, tmp_d_TableName;

    private boolean isFstBar = false;

    private boolean isUpdate = false, isUpdate1 = false;

    private boolean isClick = true, isClickSave = true;

    private int billType;

    private int getDataStyle;

    private int downNum = -1;

    private int inStorehouseID;

    private int outStorehouseID;

    private int refreshPosition = 0;

    private int avalibledays = 0;

    private boolean isSuccess = false;

    private String currMobilecode = "", productdate = "", smlStore = "0",
            inStoreName= "", outStoreName = "";

    private ProgressDialog pd;
    private ProgressDialog pd1;

    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * Message 0 reports an upload whose reply is already stored in upDataRtnString; pd must have
     * been created before it is sent.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // 提交单据操作
                pd.cancel();
                if ("OK".equals(upDataRtnString)) {

                    String[] slectId = null;
                    // 这些单据类型上传后需要更新库存
                    if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                        // Bill numbers are read before the deletes below, because those deletes
                        // remove these rows and updateStock still needs the numbers afterwards.
                        Cursor tCursor = db.rawQuery("select billno from tmp_waremove_m where  mark = '1'", null);
                        slectId = new String[tCursor.getCount()];
                        int i=0;
                        while(tCursor.moveToNext()){
                            slectId[i] =tCursor.getString(0);
                            i = i+1;
                        }
                        tCursor.close();
                    }
                    // On full success every bill marked '1' is removed from both temp tables;
                    // unmarked bills stay.
                    db.delete(tmp_m_TableName, "mark = '1'", null);
                    db.delete(tmp_d_TableName, "mark = '1'", null);
                    if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                        // true signals a full upload; the partial-failure path passes false.
                        updateStock(slectId, true);
                    }else{
                        Toast.makeText(RepeatMoveFromStockActivity2.this.getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT)
                                .show();
                        // With isUpdate set the screen closes at once; otherwise isUpdate1 records
                        // that the upload finished.
                        if(isUpdate){
                            finish();
                        }else{
                            isUpdate1 = true;
                        }
                    }
                } else {
                    // An INSERR reply is read as colon-separated fields: failed ids at index 2,
                    // bill total at 3 and failed count at 4. Fewer than five fields throws
                    // ArrayIndexOutOfBoundsException.
                    String[] uploadMsg = upDataRtnString.split("\\:");
                    if ("INSERR".equals(uploadMsg[0].toString())) {
                        String msg_String = "共" + uploadMsg[3].toString()
                                + "张单据，有"
                                + uploadMsg[4].toString() + "张失败!";
                        String failedIds = toIdList(uploadMsg[2].toString());
                        String[] slectId = null;
                        if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {

                            // Only the marked bills that are not in the failed list are collected,
                            // again before their rows are deleted.
                            Cursor tCursor = db.rawQuery("select billno from tmp_waremove_m where _id not in(" + failedIds + ") and mark = '1'", null);
                            slectId = new String[tCursor.getCount()];
                            int i=0;
                            while(tCursor.moveToNext()){
                                slectId[i] =tCursor.getString(0);
                                i = i+1;
                            }
                            tCursor.close();

                        }

                        // Failed bills keep their rows in both tables so they can be sent again;
                        // the detail table is matched through its id column.
                        db.delete(tmp_m_TableName, "_id not in (" + failedIds + ") and mark = '1'", null);
                        db.delete(tmp_d_TableName, "id not in (" + failedIds + ") and mark = '1'", null);

                        if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                            updateStock(slectId, false);
                        }else{
                            Toast.makeText(RepeatMoveFromStockActivity2.this.getApplicationContext(), msg_String, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Any other reply deletes nothing, so all marked bills remain stored
                        // locally.
                        if(isUpdate){
                            finish();
                        }else{
                            isUpdate1 = true;
                        }
                    }
                }
            }

        }
    };

    /**
     * Builds the SQL "not in" list from the server's comma-separated failed ids. Blank parts are
     * dropped and every other part must parse as a long, so only digits and commas reach the
     * query; " 3, ,7" gives "3,7". A non-numeric part throws NumberFormatException.
     */
    private static String toIdList(String raw) {
        StringBuilder sb = new StringBuilder();
        for (String part : raw.split(",")) {
            String p = part.trim();
            if (p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            // The parsed value is appended rather than the raw text, so "007" becomes "7" and "+5"
            // becomes "5".
            sb.append(Long.parseLong(p));
        }
        return sb.toString();
    }

}
