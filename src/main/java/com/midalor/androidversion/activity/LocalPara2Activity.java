/*
 * Lets the user view and edit local settings: stores, salesperson, receipt texts, printer,
 * scanning, network, payment and photo options. onCreate finds every row's views and wires them to
 * pickers, then loadData fills the fields from the "config" SharedPreferences (soft mode 0) or
 * from the CrashApplication object. Choices come back through dialogs that write into the fields,
 * or through child activities whose results onActivityResult routes by request code. onPause
 * copies every field back to both stores, so the field texts and tags are the working state
 * between those two points.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.ChoseBuyerActivity;
import com.midalor.androidversion.ChoseStoreActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.InputTextActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.SPUtil;
import com.midalor.androidversion.utils.ThreadPoolManager;

/**
 * A few choices skip the text fields and go straight into CrashApplication as soon as they are
 * picked: net type, pay style, the print font sizes and the scanner code. onPause then copies them
 * into preferences. Image compression is saved right away through SPUtil and is not handled in
 * onPause. The terminal-number check is the only background work. It runs on the ThreadPoolManager
 * pool and reports back through the handler field, which updates views on the main thread.
 */
public class LocalPara2Activity extends Activity {
    /**
     * Filled from the launching Intent's "type" extra in onCreate. Only 1 and 8 leave the
     * restricted rows editable; any other value makes setClickAble disable them.
     */
    private int type = 1;
    private Context context = this;

    // 此处是定义各选项的标识ID
    private static final int CHOSE_VEHICLESTORE = 0;

    /**
     * Request codes for startActivityForResult. onActivityResult routes each result by this number
     * alone, so every value must stay distinct. The five store codes all open ChoseStoreActivity
     * and differ only here. CHOSE_BUYER opens ChoseBuyerActivity, the header and footer codes open
     * InputTextActivity, and CHOSE_COMPANYCHOP opens the system content picker.
     */
    private static final int CHOSE_COMPANYSTORE = 1;

    private static final int CHOSE_BUYER = 2;
    private static final int CHOSE_COMPANYCHOP = 3;
    private static final int CHOSE_HEADER1 = 4;
    private static final int CHOSE_HEADER2 = 5;
    private static final int CHOSE_FOOTER1 = 6;
    private static final int CHOSE_FOOTER2 = 7;
    private static final int CHOSE_SALEORDERSTORE = 10;
    private static final int CHOSE_STNSTORE = 11;
    private static final int CHOSE_MOVEINSTORE = 12;

    private LinearLayout llMoveInStore;
    private EditText etMoveInStore;
    /**
     * Most rows have three views: a label (xxxTextView), a trailing label (xxxEndTextView) and a
     * value field (xxxEditText). All three get the same click handler, so a tap anywhere on the
     * row opens the same picker. A store or buyer field also keeps its record id in the view tag.
     */
    private TextView localStoreTextView, localStoreEndTextView, mainStoreTextView, mainStoreEndTextView, buyerTextView, buyerEndTextView, terminalNoTextView, terminalNoEndTextView;
    private TextView header1TextView, header1EndTextView, footer1TextView, footer1EndTextView, header2TextView, header2EndTextView, footer2TextView, footer2EndTextView;
    private TextView billCopiesTextView, billCopiesEndTextView, payMoneyTextView, payMoneyEndTextView, companyChopTextView, companyChopEndTextView;
    private TextView pricePrintModeTextView, pricePrintModeEndTextView, printBarcodeTextView, printBarcodeEndTextView, printAvailableDaysTextView, printAvailableDaysEndTextView;
    private EditText edt_imgzoom;

    private RadioButton rdb_notzoom, rdb_doublezoom, rdb_doubletwozoom;

    /**
     * The application object that holds the live settings other screens read. loadData reads it,
     * the dialogs and onPause write it.
     */
    private CrashApplication publicValues;

    private EditText localStoreEditText, mainStoreEditText, buyerEditText, terminalNOEditText, footer1EditText, header1EditText, footer2EditText, header2EditText;
    private EditText logPosEditText, billCopiesEditText, paperWidthEditText, pricePrintModeEditText, printBarcodeEditText, payMoneyEditText, companyChopEditText, printAvailableDaysEditText;

    /**
     * Progress dialog shown while the terminal number is checked. It is created in fillTerminalNo
     * before the background task starts, and the handler cancels it for every message code it
     * handles.
     */
    private ProgressDialog pd;
    /**
     * Set at the end of onPause from the buyer type just saved into publicValues.
     */
    private String newbuyerType;
    /**
     * The terminal number the user typed. It is written before ConnThread is queued because the
     * thread reads it from this field, and handler case 0 copies it into the terminal field once
     * the check passes.
     */
    private String newTerminalNoString;
    /**
     * The buyer type in publicValues when the screen opened, captured before loadData or onPause
     * can change it.
     */
    private String oldbuyerType;
    /**
     * The local store id held by publicValues at load time. onPause compares it with the newly
     * saved id to set the local-change flag.
     */
    private int localStoreid;
    private String imeiString;

    private TextView tvstnStore, tvstnStoreEnd;
    private EditText etstnStore;

    private TextView tvTakePhoto, tvTakePhotoEnd;
    private LinearLayout llTakePhoto;
    private EditText etTakePhoto;

    private LinearLayout llSaleOrderStore;
    private EditText etSalerOrderStore;

    private LinearLayout llSheBei;
    private EditText etSheBei;

    private LinearLayout llWareUnit;
    private EditText etWareUnit;

    private LinearLayout llRunPaper;
    private EditText etRunPaper;

    private LinearLayout llScancode;
    private EditText etScancode;

    private LinearLayout llCountWareStyle;
    private EditText etCountWareStyle;

    private LinearLayout llBuyer2;
    private EditText etBuyer2;

    private LinearLayout llUpdataNet;
    private EditText etUpdataNet;
    private LinearLayout llShowPayStyle;
    private EditText etShowPayStyle;
    private LinearLayout llPrintFontSize;
    private EditText etPrintFontSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView because Android rejects window
        // feature requests once content has been added. The custom title layout is then attached
        // with setFeatureInt after the content is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.framelocalpara3);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        Bundle para = getIntent().getExtras();
        // getExtras() is called without a null check, so the launching Intent must carry an extras
        // bundle. getInt returns 0 if the "type" key is missing, and setClickAble treats 0 as a
        // restricted mode.
        type = para.getInt("type");
        // 此处加header标题
        TextView headertitle = (TextView) findViewById(R.id.header_text);
        headertitle.setText("本地参数");
        Button leftheaderbutt = (Button) findViewById(R.id.header_left_tv);
        Button rightheaderbutt = (Button) findViewById(R.id.header_right_tv);
        // The right header button is hidden but still takes up its space, so the title stays
        // centred.
        rightheaderbutt.setVisibility(View.INVISIBLE);
        leftheaderbutt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置返回值
                Intent intent = new Intent();
                // 主动管理返回值处理逻辑
                LocalPara2Activity.this.setResult(10, intent);
                // finish delivers result code 10 with an empty Intent, set just above, to the
                // calling activity. onPause still runs on the way out and saves every field first,
                // so leaving by this button keeps the edits.
                finish();
            }
        });

        publicValues = (CrashApplication) getApplication();
        // Captured before findViewByID and loadData run, so it holds the buyer type as it was
        // before this screen touched anything.
        oldbuyerType = publicValues.getBuyerType();
        // Must run before setClickAble and loadData. Both use the view fields assigned inside it
        // and would throw NullPointerException on fields that are still null.
        findViewByID();

        // 打印字号默认值
        int printSize = publicValues.getSoftMode() == 0 ? context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("PrintFontSize", 2) : publicValues.getPrintFontSize();
        // Only two font sizes exist: 1 is large, and anything else is treated as 2, standard. For
        // example, a stored 3 or 0 becomes 2. In soft mode 0 the value comes from the
        // "PrintFontSize" preference, default 2. Otherwise it comes from publicValues.
        if (printSize != 1) {
            printSize = 2;
        }
        // The same size goes into all six size slots (overall, body, title, money, name, ware
        // name), so they start the screen in agreement. chosePrintFontSize later keeps them equal
        // the same way.
        publicValues.setPrintAllSize(printSize);
        publicValues.setPrintFontSize(printSize);
        publicValues.setPrintTitleFontSize(printSize);
        publicValues.setPrintMoneyFontSize(printSize);
        publicValues.setPrintNameFontSize(printSize);
        publicValues.setPrintWareNameFontSize(printSize);
        // logPosEditText is looked up here, not in findViewByID. It must be assigned before
        // setClickAble, which disables it. It only shows the external storage root path, and
        // onPause does not save it.
        logPosEditText = (EditText) findViewById(R.id.etLogPos);

        logPosEditText.setText(Environment.getExternalStorageDirectory().toString());

        // Runs after every view field has been assigned. Enabling is decided once per screen open
        // from type.
        setClickAble();
        loadData();
    }

    /**
     * type 不为1或8时禁用各项编辑
     */
    private void setClickAble() {
        // Calling setEnabled(false) on a View stops it from handling clicks, so the row pickers
        // wired in findViewByID cannot open. The store rows, login type, scan mode, net type, pay
        // style, print size, count style and image-zoom rows are not touched here, so they stay
        // usable in every mode.
        if (type != 1 && type != 8) {
            // 不可以点击
            llTakePhoto.setEnabled(false);
            llWareUnit.setEnabled(false);
            llSheBei.setEnabled(false);
            llRunPaper.setEnabled(false);
            buyerEditText.setEnabled(false);
            terminalNOEditText.setEnabled(false);
            header1EditText.setEnabled(false);
            header2EditText.setEnabled(false);
            footer1EditText.setEnabled(false);
            footer2EditText.setEnabled(false);
            billCopiesEditText.setEnabled(false);
            logPosEditText.setEnabled(false);
            companyChopEditText.setEnabled(false);
            paperWidthEditText.setEnabled(false);
            pricePrintModeEditText.setEnabled(false);
            printBarcodeEditText.setEnabled(false);
            payMoneyEditText.setEnabled(false);
            printAvailableDaysEditText.setEnabled(false);

            // Disabling a LinearLayout does not disable its children. The fields inside the
            // take-photo, ware-unit, device and cut-paper rows, which have their own click
            // listeners, are therefore disabled one by one.
            etTakePhoto.setEnabled(false);
            etWareUnit.setEnabled(false);
            etSheBei.setEnabled(false);
            etRunPaper.setEnabled(false);

            buyerTextView.setEnabled(false);
            buyerEndTextView.setEnabled(false);
            terminalNoTextView.setEnabled(false);
            terminalNoEndTextView.setEnabled(false);
            header1TextView.setEnabled(false);
            header1EndTextView.setEnabled(false);
            header2TextView.setEnabled(false);
            header2EndTextView.setEnabled(false);
            footer1TextView.setEnabled(false);
            footer1EndTextView.setEnabled(false);
            footer2TextView.setEnabled(false);
            footer2EndTextView.setEnabled(false);
            billCopiesTextView.setEnabled(false);
            billCopiesEndTextView.setEnabled(false);
            paperWidthEndTextView.setEnabled(false);
            paperWidthTextView.setEnabled(false);
            pricePrintModeTextView.setEnabled(false);
            pricePrintModeEndTextView.setEnabled(false);
            printBarcodeTextView.setEnabled(false);
            printBarcodeEndTextView.setEnabled(false);
            payMoneyTextView.setEnabled(false);
            payMoneyEndTextView.setEnabled(false);
            companyChopTextView.setEnabled(false);
            companyChopEndTextView.setEnabled(false);
            printAvailableDaysTextView.setEnabled(false);
            printAvailableDaysEndTextView.setEnabled(false);
        }

    }

    @Override
    public void onBackPressed() {
        // Sets result code 10, the same as the header back button.
        // 设置返回值
        Intent intent = new Intent();
        // 主动管理返回值处理逻辑
        LocalPara2Activity.this.setResult(10, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String[] storeinformation;
        // A picker that is backed out of usually returns no Intent. The null check then leaves
        // every field as it was. resultCode is never checked, so a result that does carry data is
        // applied either way.
        if (data != null) {
            if (requestCode == CHOSE_VEHICLESTORE) {
                // 本地.............
                String rtnstring = data.getStringExtra("storeinfo");
                // ChoseStoreActivity returns "storeinfo" as "id,name". For example, "12,Main
                // Warehouse" puts "12" into the tag and "Main Warehouse" into the text. A string
                // without a comma would make index 1 throw, so the picker must always send both
                // parts.
                storeinformation = rtnstring.split("\\,");

                // The tag holds the id as a String here, while loadData sets Integer tags. onPause
                // copes with both because it reads tag.toString() before converting.
                localStoreEditText.setTag(storeinformation[0].toString().trim());
                localStoreEditText.setText(storeinformation[1].toString().trim());

            }
            else if (requestCode == CHOSE_STNSTORE) {
                // 退货............................
                String rtnstring = data.getStringExtra("storeinfo");
                storeinformation = rtnstring.split("\\,");

                etstnStore.setTag(storeinformation[0].toString().trim());
                etstnStore.setText(storeinformation[1].toString().trim());

            }
            else if (requestCode == CHOSE_SALEORDERSTORE) {
                // 销售订单仓房...............................
                String rtnstring = data.getStringExtra("storeinfo");
                storeinformation = rtnstring.split("\\,");

                etSalerOrderStore.setTag(storeinformation[0].toString().trim());
                etSalerOrderStore.setText(storeinformation[1].toString().trim());

            }
            else if (requestCode == CHOSE_MOVEINSTORE) {
                // 移入仓库............................
                String rtnstring = data.getStringExtra("storeinfo");
                storeinformation = rtnstring.split("\\,");

                etMoveInStore.setTag(storeinformation[0].trim());
                etMoveInStore.setText(storeinformation[1].toString().trim());

            }
            else if (requestCode == CHOSE_COMPANYSTORE) {
                // 主库............................
                String rtnstring = data.getStringExtra("storeinfo");
                storeinformation = rtnstring.split("\\,");

                mainStoreEditText.setTag(storeinformation[0].toString().trim());
                mainStoreEditText.setText(storeinformation[1].toString().trim());

            }
            else if (requestCode == CHOSE_BUYER) {
                // 业务员..............................
                String rtnstring = data.getStringExtra("buyerinfo");

                storeinformation = rtnstring.split("\\,");

                // The modified flag is raised only when the returned buyer name differs from the
                // one shown. Re-picking the same buyer leaves it unset.
                if (!buyerEditText.getText().toString().equals(storeinformation[1].toString().trim())) {
                    publicValues.setIsModiLocalPara(true);
                }
                buyerEditText.setTag(storeinformation[0].toString().trim());
                buyerEditText.setText(storeinformation[1].toString().trim());
                // "buyerinfo" carries three comma-separated parts: id, name and terminal number.
                // For example, "7,Li,T001" sets tag "7", text "Li" and terminal "T001". Unlike
                // parts 0 and 1, the terminal part is not trimmed.
                terminalNOEditText.setText(storeinformation[2]);
            }
            else if (requestCode == CHOSE_COMPANYCHOP) {
                // 公章............................
                String imagepath = pubUtils.getImageAbsolutePath(this, data.getData());
                // The content Uri picked in choseCompanyChop is turned into a path string by
                // pubUtils before it is shown. onPause saves this text as the company chop path.
                companyChopEditText.setText(imagepath);
            }
            else if (requestCode == CHOSE_HEADER1) {
                // 抬头1.................................
                String rtnstring = data.getStringExtra("rtnstring");
                // InputTextActivity returns the edited text as "rtnstring". The request code,
                // which is the editType passed to fillTitle, decides which of the four header and
                // footer fields receives it.
                header1EditText.setText(rtnstring);
            }
            else if (requestCode == CHOSE_HEADER2) {
                // 抬头2............................
                String rtnstring = data.getStringExtra("rtnstring");
                header2EditText.setText(rtnstring);
            }
            else if (requestCode == CHOSE_FOOTER1) {
                // 脚注1...........................
                String rtnstring = data.getStringExtra("rtnstring");
                footer1EditText.setText(rtnstring);
            }
            else if (requestCode == CHOSE_FOOTER2) {
                // 脚注2............................
                String rtnstring = data.getStringExtra("rtnstring");
                footer2EditText.setText(rtnstring);
            }

        }
        // The superclass is called last, after the fields are updated.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Declared here rather than with the other row fields. They are assigned in findViewByID and
     * disabled in setClickAble like the rest.
     */
    private TextView paperWidthEndTextView, paperWidthTextView;

    /** 绑针实例化 */
    private void findViewByID() {
        // Each block below looks up a row's views and attaches a listener that opens that row's
        // picker. The listeners read the fields only when clicked, so a listener may refer to a
        // view that is assigned further down in this method.
        llUpdataNet = (LinearLayout) findViewById(R.id.ll_updata);
        etUpdataNet = (EditText) findViewById(R.id.et_updata);
        llUpdataNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseNetStyle();
            }
        });
        etUpdataNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseNetStyle();
            }
        });
        //结算方式
        llShowPayStyle = (LinearLayout) findViewById(R.id.llShowPayStyle);
        etShowPayStyle = (EditText) findViewById(R.id.etShowPayStyle);
        llShowPayStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseShowPayStyle();
            }
        });
        etShowPayStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseShowPayStyle();
            }
        });

        //打印字体大小
        llPrintFontSize = (LinearLayout) findViewById(R.id.llPrintFontSize);
        etPrintFontSize = (EditText) findViewById(R.id.etPrintFontSize);
        llPrintFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePrintFontSize();
            }
        });
        etPrintFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePrintFontSize();
            }
        });

        //合计方式
        etCountWareStyle = (EditText) findViewById(R.id.etCountWareStyle);
        // Uses findViewById's generic return type, so no cast is needed for the LinearLayout
        // fields here.
        llCountWareStyle = findViewById(R.id.llCountWareStyle);
        llCountWareStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseCountWareStyle();
            }
        });
        etCountWareStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseCountWareStyle();
            }
        });

        //扫码模式
        etScancode = (EditText) findViewById(R.id.et_scancodestyle);
        llScancode = findViewById(R.id.ll_scancodestyle);
        llScancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseScancodeStyle();
            }
        });
        etScancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseScancodeStyle();
            }
        });


        // The move-in store row has no separate picker. It reuses setStore with its own request
        // code, and the result goes to etMoveInStore in onActivityResult.
        etMoveInStore = (EditText) findViewById(R.id.etmoveinStore);
        llMoveInStore = (LinearLayout) findViewById(R.id.llmovein);
        llMoveInStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_MOVEINSTORE);
            }
        });
        etMoveInStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_MOVEINSTORE);
            }
        });

        //售货仓房
        etSalerOrderStore = (EditText) findViewById(R.id.etsaleorderStore);
        llSaleOrderStore = (LinearLayout) findViewById(R.id.llsaleorder);
        llSaleOrderStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_SALEORDERSTORE);
            }
        });
        etSalerOrderStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_SALEORDERSTORE);
            }
        });

        // 设备选择
        llSheBei = (LinearLayout) findViewById(R.id.llSheBei);
        etSheBei = (EditText) findViewById(R.id.etSheBei);
        etSheBei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseSheBei();
            }
        });
        llSheBei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseSheBei();
            }
        });

        // 设置合计单位
        llWareUnit = (LinearLayout) findViewById(R.id.llWareUnit);
        etWareUnit = (EditText) findViewById(R.id.etWareUnit);
        // Only the row gets a click listener here. etWareUnit itself has none, so the unit dialog
        // opens from a tap on the surrounding layout.
        llWareUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWareUnit();
            }
        });

        // 是否打印自动切纸
        llRunPaper = (LinearLayout) findViewById(R.id.llrunpaper);
        // Both the row and its field open the same yes/no dialog. The field's text is what onPause
        // later turns into the cut-paper boolean.
        llRunPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRunPaper();
            }
        });
        etRunPaper = (EditText) findViewById(R.id.etRunPaper);
        etRunPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRunPaper();
            }
        });

        // 拍照方式
        llTakePhoto = (LinearLayout) findViewById(R.id.ll_takephoto);
        etTakePhoto = (EditText) findViewById(R.id.et_takephoto);
        llTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseTakePhotoType();
            }
        });
        etTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseTakePhotoType();
            }
        });

        // 登录类型
        llBuyer2 = (LinearLayout) findViewById(R.id.llBuyer2);
        etBuyer2 = (EditText) findViewById(R.id.etBuyer2);
        // Login type: the chosen text is saved by onPause as "buyertype" in both preferences and
        // publicValues.
        llBuyer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseBuyerType();

            }
        });
        etBuyer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseBuyerType();
            }
        });

        // 车销
        localStoreEndTextView = (TextView) findViewById(R.id.tvVehicleStoreEnd);
        // The vehicle (local) store has all three views wired. Its saved id is the one onPause
        // compares with localStoreid.
        localStoreEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_VEHICLESTORE);
            }
        });
        localStoreTextView = (TextView) findViewById(R.id.tvVehicleStore);
        localStoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_VEHICLESTORE);
            }
        });
        localStoreEditText = (EditText) findViewById(R.id.etLocalStore);
        localStoreEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_VEHICLESTORE);
            }
        });
        // 退货仓房
        tvstnStoreEnd = (TextView) findViewById(R.id.tvstnStoreEnd);
        // The return store goes through choseStnStore first, which offers either picking a store
        // or clearing the current one. The other store rows open the picker directly.
        tvstnStoreEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                choseStnStore();
            }
        });
        tvstnStore = (TextView) findViewById(R.id.tvstnStore);
        tvstnStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                choseStnStore();
            }
        });

        etstnStore = (EditText) findViewById(R.id.etstnStore);
        etstnStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                choseStnStore();
            }
        });
        // 公司
        mainStoreEndTextView = (TextView) findViewById(R.id.tvMainStoreEnd);
        // The company (main) store is picked with the CHOSE_COMPANYSTORE request code, and the
        // result lands in mainStoreEditText.
        mainStoreEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_COMPANYSTORE);
            }
        });
        mainStoreTextView = (TextView) findViewById(R.id.tvMainStore);
        mainStoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_COMPANYSTORE);
            }
        });
        mainStoreEditText = (EditText) findViewById(R.id.etMainStore);
        mainStoreEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStore(CHOSE_COMPANYSTORE);
            }
        });
        // 业务员
        buyerEndTextView = (TextView) findViewById(R.id.tvBuyerEnd);
        // All three buyer views open ChoseBuyerActivity. Its result also overwrites the terminal
        // number field.
        buyerEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBuyer();
            }
        });
        buyerTextView = (TextView) findViewById(R.id.tvBuyer);
        buyerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBuyer();
            }
        });
        buyerEditText = (EditText) findViewById(R.id.etBuyer);
        buyerEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBuyer();
            }
        });
        // 终端号
        terminalNoEndTextView = (TextView) findViewById(R.id.tvTerminalNOEnd);
        // No click listener is attached to the three terminal views in this method. The field's
        // content comes from loadData, the buyer result, or the handler after a check.
        terminalNoTextView = (TextView) findViewById(R.id.tvTerminalNO);
        terminalNOEditText = (EditText) findViewById(R.id.etTerminalNO);
        // 抬头1
        header1EndTextView = (TextView) findViewById(R.id.tvHeader1End);
        // Passes the row label as the editor title and the current text as the starting content.
        // The request code sends the result back to header1EditText.
        header1EndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(header1TextView.getText().toString(), header1EditText.getText().toString(), CHOSE_HEADER1);
            }
        });
        header1TextView = (TextView) findViewById(R.id.tvHeader1);
        header1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(header1TextView.getText().toString(), header1EditText.getText().toString(), CHOSE_HEADER1);
            }
        });
        header1EditText = (EditText) findViewById(R.id.etHeader1);
        header1EditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(header1TextView.getText().toString(), header1EditText.getText().toString(), CHOSE_HEADER1);
            }
        });
        // 抬头2
        header2EndTextView = (TextView) findViewById(R.id.tvHeader2End);
        header2EndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(header2TextView.getText().toString(), header2EditText.getText().toString(), CHOSE_HEADER2);
            }
        });
        header2TextView = (TextView) findViewById(R.id.tvHeader2);
        header2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(header2TextView.getText().toString(), header2EditText.getText().toString(), CHOSE_HEADER2);
            }
        });
        header2EditText = (EditText) findViewById(R.id.etHeader2);
        header2EditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(header2TextView.getText().toString(), header2EditText.getText().toString(), CHOSE_HEADER2);
            }
        });
        // 脚注1
        footer1EndTextView = (TextView) findViewById(R.id.tvFooter1End);
        footer1EndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(footer1TextView.getText().toString(), footer1EditText.getText().toString(), CHOSE_FOOTER1);
            }
        });
        footer1TextView = (TextView) findViewById(R.id.tvFooter1);
        footer1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(footer1TextView.getText().toString(), footer1EditText.getText().toString(), CHOSE_FOOTER1);
            }
        });
        footer1EditText = (EditText) findViewById(R.id.etFooter1);
        footer1EditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(footer1TextView.getText().toString(), footer1EditText.getText().toString(), CHOSE_FOOTER1);
            }
        });
        // 脚注2
        footer2EndTextView = (TextView) findViewById(R.id.tvFooter2End);
        footer2EndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(footer2TextView.getText().toString(), footer2EditText.getText().toString(), CHOSE_FOOTER2);
            }
        });
        footer2TextView = (TextView) findViewById(R.id.tvFooter2);
        footer2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(footer2TextView.getText().toString(), footer2EditText.getText().toString(), CHOSE_FOOTER2);
            }
        });
        footer2EditText = (EditText) findViewById(R.id.etFooter2);
        footer2EditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillTitle(footer2TextView.getText().toString(), footer2EditText.getText().toString(), CHOSE_FOOTER2);
            }
        });
        // 打印份数
        billCopiesEndTextView = (TextView) findViewById(R.id.tvBillCopiesEnd);
        // Each of the three bill-copies views opens the same numeric input dialog.
        billCopiesEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillBillCopies();
            }
        });
        billCopiesTextView = (TextView) findViewById(R.id.tvBillCopies);
        billCopiesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillBillCopies();
            }
        });
        billCopiesEditText = (EditText) findViewById(R.id.etBillCopies);
        billCopiesEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillBillCopies();
            }
        });
        // 打印纸宽
        paperWidthEndTextView = (TextView) findViewById(R.id.tvPaperWidthEnd);
        // Paper width is a choice between two fixed values, picked in chosePaperWidth.
        paperWidthEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePaperWidth();
            }
        });
        paperWidthTextView = (TextView) findViewById(R.id.tvPaperWidth);
        paperWidthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePaperWidth();
            }
        });
        paperWidthEditText = (EditText) findViewById(R.id.etPaperWidth);
        paperWidthEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePaperWidth();
            }
        });
        // 打印价格
        pricePrintModeEndTextView = (TextView) findViewById(R.id.tvPricePrintModeEnd);
        // Sets whether receipts print the large-unit or the small-unit price. The field text
        // itself is what onPause saves.
        pricePrintModeEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePriceMode();
            }
        });
        pricePrintModeTextView = (TextView) findViewById(R.id.tvPricePrintMode);
        pricePrintModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePriceMode();
            }
        });
        pricePrintModeEditText = (EditText) findViewById(R.id.etPricePrintMode);
        pricePrintModeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePriceMode();
            }
        });
        // 打印条码
        printBarcodeEndTextView = (TextView) findViewById(R.id.tvPrintBarcodeEnd);
        // Whether receipts print barcodes is kept as the field text "是" or "否". onPause turns it
        // into a boolean by comparing the text with "是".
        printBarcodeEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrintBarcode();
            }
        });
        printBarcodeTextView = (TextView) findViewById(R.id.tvPrintBarcode);
        printBarcodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrintBarcode();
            }
        });
        printBarcodeEditText = (EditText) findViewById(R.id.etPrintBarcode);
        printBarcodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrintBarcode();
            }
        });
        // 打印保质期
        printAvailableDaysEndTextView = (TextView) findViewById(R.id.tvPrintAvailableDaysEnd);
        // Whether receipts print shelf life uses the same yes/no text convention as the barcode
        // row.
        printAvailableDaysEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrintAvailableDays();
            }
        });
        printAvailableDaysTextView = (TextView) findViewById(R.id.tvPrintAvailableDays);
        printAvailableDaysTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrintAvailableDays();
            }
        });
        printAvailableDaysEditText = (EditText) findViewById(R.id.etPrintAvailableDays);
        printAvailableDaysEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrintAvailableDays();
            }
        });
        // 销售是否直接收款
        payMoneyEndTextView = (TextView) findViewById(R.id.tvPayMoneyEnd);
        // Whether a sale takes payment at once is saved by onPause both as text ("isRcvMoney") and
        // as a boolean in publicValues.
        payMoneyEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPayMoney();
            }
        });
        payMoneyTextView = (TextView) findViewById(R.id.tvPayMoney);
        payMoneyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPayMoney();
            }
        });
        payMoneyEditText = (EditText) findViewById(R.id.etPayMoney);
        payMoneyEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPayMoney();
            }
        });
        // 公司标志
        companyChopEndTextView = (TextView) findViewById(R.id.tvCompanyChopEnd);
        // The company chop rows open a two-button dialog: pick a new image or clear the current
        // path.
        companyChopEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseCompanyChop();
            }
        });
        companyChopTextView = (TextView) findViewById(R.id.tvCompanyChop);
        companyChopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseCompanyChop();
            }
        });
        companyChopEditText = (EditText) findViewById(R.id.etCompanyChop);
        companyChopEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseCompanyChop();
            }
        });
        // A long press clears the chop path without a dialog. Returning true consumes the event,
        // so no ordinary click follows it.
        companyChopEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                companyChopEditText.setText("");
                return true;
            }
        });

        edt_imgzoom = (EditText) findViewById(R.id.et_imgzoom);
        // Any stored value other than the three known labels, including the default "" when
        // nothing was saved, is shown as "4倍压缩". This only sets the displayed text; the preference
        // is left as it was until the user confirms in the dialog.
        sp_imgzoom = (String) SPUtil.get(context, "img_zoom", "");
        if (!sp_imgzoom.equals("原图") && !sp_imgzoom.equals("2倍压缩") && !sp_imgzoom.equals("4倍压缩")) {
            sp_imgzoom = "4倍压缩";
        }
        edt_imgzoom.setText(sp_imgzoom);
        edt_imgzoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImgZoomSettingDialog();
            }
        });
    }

    protected void choseNetStyle() {
        // Net type is 0 for no restriction, 1 for Wi-Fi only and 2 for mobile only. The three
        // booleans pre-check the item that matches the current value.
        boolean isNoInt = publicValues.getNetType() == 0;
        boolean isWifi = publicValues.getNetType() == 1;
        boolean isPhone = publicValues.getNetType() == 2;

        boolean[] isSelected = new boolean[]{isNoInt, isWifi, isPhone};

        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("选择上传数据网络配置:")
                .setMultiChoiceItems(new String[]{"不限制", "wifi", "移动网络"}, isSelected,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The multi-choice list is used as a single choice. Any tap, even
                                // one that unchecks the current item since isChecked is ignored,
                                // stores that item's type and closes the dialog. For example,
                                // tapping "wifi" sets net type 1. onPause then saves it as
                                // "nettype".
                                switch (which) {
                                    case 0:
                                        publicValues.setNetType(0);
                                        etUpdataNet.setText("不限制");
                                        dialog.cancel();
                                        break;
                                    case 1:
                                        publicValues.setNetType(1);
                                        etUpdataNet.setText("wifi");
                                        dialog.cancel();

                                        break;
                                    case 2:
                                        publicValues.setNetType(2);
                                        etUpdataNet.setText("移动网络");
                                        dialog.cancel();
                                        break;
                                }
                            }
                        }).create().show();
    }

    //选择结算时，是显示付款详情，还是直接付款
    protected void choseShowPayStyle() {
        // The list order and the stored codes differ: item 0 "现金结算" stores 1, item 1 "账期结算" stores
        // 2, and item 2 "总是询问" stores 0. The booleans map the current code back to its list
        // position to pre-check it.
        boolean isXianJin = publicValues.getShowPayStyle() == 1;
        boolean isZhangQi = publicValues.getShowPayStyle() == 2;
        boolean isShenQingXian = publicValues.getShowPayStyle() == 0;
        boolean[] isSelected = new boolean[]{isXianJin, isZhangQi, isShenQingXian};

        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("选择结算方式:")
                .setMultiChoiceItems(new String[]{"现金结算", "账期结算", "总是询问"}, isSelected,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // As in choseNetStyle, a tap stores the value at once and closes
                                // the dialog, and isChecked is not consulted. onPause saves the
                                // code as "ShowPayStyle".
                                switch (which) {
                                    case 0:
                                        publicValues.setShowPayStyle(1);
                                        etShowPayStyle.setText("现金结算");
                                        dialog.cancel();
                                        break;
                                    case 1:
                                        publicValues.setShowPayStyle(2);
                                        etShowPayStyle.setText("账期结算");
                                        dialog.cancel();
                                        break;
                                    case 2:
                                        publicValues.setShowPayStyle(0);
                                        etShowPayStyle.setText("总是询问");
                                        dialog.cancel();
                                        break;
                                }
                            }
                        }).create().show();
    }

    //打印字体大小
    protected void chosePrintFontSize() {
        // Builds a dialog with two mutually exclusive size boxes (small, big) and four part boxes
        // (title, money, name, ware name). Only cbBig's state is read when OK is pressed. It
        // decides whether all six publicValues size slots become 1 or 2, and the part boxes do not
        // change what is stored.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_setmodel, null);
        final CheckBox cbSmall = view.findViewById(R.id.cbSmall);
        final CheckBox cbBig = view.findViewById(R.id.cbBig);
        final LinearLayout llChose = (LinearLayout) view.findViewById(R.id.llChosePrint);
        final CheckBox cbTitle = view.findViewById(R.id.cbTitle);
        final CheckBox cbMoney = view.findViewById(R.id.cbMoney);
        final CheckBox cbName = view.findViewById(R.id.cbCtm);
        final CheckBox cbWareName = view.findViewById(R.id.cbware);
        //初始设置
        if (publicValues.getPrintFontSize() == 1) {
            cbSmall.setChecked(false);
            cbBig.setChecked(true);
            publicValues.setPrintAllSize(1);
            publicValues.setPrintFontSize(1);
            publicValues.setPrintTitleFontSize(1);
            publicValues.setPrintMoneyFontSize(1);
            publicValues.setPrintNameFontSize(1);
            publicValues.setPrintWareNameFontSize(1);
        }
        // Tapping a size label can only check its box, never uncheck it. The change listeners then
        // clear the other size box.
        view.findViewById(R.id.tvSmall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbSmall.isChecked()) {
                    cbSmall.setChecked(true);
                }
            }
        });
        view.findViewById(R.id.tvBig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbBig.isChecked()) {
                    cbBig.setChecked(true);
                }
            }
        });
        // A CheckBox toggles itself before its click listener runs. Tapping an already checked
        // cbBig therefore unchecks it first, and this listener checks it again. The unchecked and
        // checked change handlers both fire, and llChose is hidden along the way.
        cbBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbBig.isChecked()) {
                    cbBig.setChecked(true);
                }
            }
        });
        cbSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbSmall.isChecked()) {
                    cbSmall.setChecked(true);
                }
            }
        });
        // Each part box re-checks itself if it was just unchecked while the other three are
        // unchecked. At least one of the four therefore stays checked after a direct tap.
        cbMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbTitle.isChecked() && !cbName.isChecked() && !cbWareName.isChecked()) {
                    cbMoney.setChecked(true);
                }
            }
        });
        cbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbMoney.isChecked() && !cbName.isChecked() && !cbWareName.isChecked()) {
                    cbTitle.setChecked(true);
                }
            }
        });
        cbName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbTitle.isChecked() && !cbMoney.isChecked() && !cbWareName.isChecked()) {
                    cbName.setChecked(true);
                }
            }
        });
        cbWareName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbTitle.isChecked() && !cbMoney.isChecked() && !cbName.isChecked()) {
                    cbWareName.setChecked(true);
                }
            }
        });
        // Checking cbBig clears cbSmall and selects money and title only. Unchecking it hides the
        // part list and clears all four part boxes. Together with the cbSmall listener this keeps
        // exactly one size box checked once the user has picked one.
        cbBig.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbSmall.setChecked(false);
                    cbMoney.setChecked(true);
                    cbTitle.setChecked(true);
                    cbName.setChecked(false);
                    cbWareName.setChecked(false);
                } else {
                    llChose.setVisibility(View.GONE);
                    cbMoney.setChecked(false);
                    cbTitle.setChecked(false);
                    cbName.setChecked(false);
                    cbWareName.setChecked(false);
                }
            }
        });
        // Checking cbSmall clears cbBig, which runs cbBig's unchecked branch and clears the part
        // boxes.
        cbSmall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbBig.setChecked(false);
                }
            }
        });
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("选择打印标题字体:")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field text and all six size slots change only here, on OK. Cancel
                        // leaves them as they were. onPause later saves four of the slots to
                        // preferences.
                        if (cbBig.isChecked()) {
                            etPrintFontSize.setText("大号字");
                            publicValues.setPrintFontSize(1);
                            publicValues.setPrintAllSize(1);
                            publicValues.setPrintTitleFontSize(1);
                            publicValues.setPrintMoneyFontSize(1);
                            publicValues.setPrintNameFontSize(1);
                            publicValues.setPrintWareNameFontSize(1);
                        } else {
                            etPrintFontSize.setText("标准字号(默认)");
                            publicValues.setPrintAllSize(2);
                            publicValues.setPrintFontSize(2);
                            publicValues.setPrintTitleFontSize(2);
                            publicValues.setPrintMoneyFontSize(2);
                            publicValues.setPrintNameFontSize(2);
                            publicValues.setPrintWareNameFontSize(2);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    //合计方式
    protected void choseCountWareStyle() {
        // The shared two-option pattern: the current field text pre-checks a radio button. If the
        // text matches neither label, the radios keep their layout state. OK writes the checked
        // label back, and nothing changes if neither is checked.
        String styleString = etCountWareStyle.getText().toString().trim();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("合计方式");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("大单位合计");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("小单位合计");
        if (styleString.equals("大单位合计")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (styleString.equals("小单位合计")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // onPause saves this text unchanged as "countwarestyle" and passes it to
                // publicValues.setCountWareStyle.
                if (rbA.isChecked() == true) {
                    etCountWareStyle.setText("大单位合计");
                } else if (rbB.isChecked() == true) {
                    etCountWareStyle.setText("小单位合计");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    //扫码方式
    protected void choseScancodeStyle() {
        // Sets two things in one dialog. The radio pair sets the scan mode text, which onPause
        // stores as the boolean "isOnlyScanStyle" (true only for "单一(默认)"). The two checkboxes
        // pick the decoder and are stored directly as the scanner code.
        String styleString = etScancode.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("扫码模式");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb_info, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("单一(默认)");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("兼容模式");
        final CheckBox cbZxing = (CheckBox) inflate2.findViewById(R.id.cb_zxing);
        final CheckBox cbZbar = (CheckBox) inflate2.findViewById(R.id.cb_zbar);
        // Scanner code 0 checks the ZBar box. Any other value checks the ZXing box.
        int scannerCode = publicValues.getScannerCode();
        if (scannerCode == 0) {
            cbZbar.setChecked(true);
            cbZxing.setChecked(false);
        } else {
            cbZbar.setChecked(false);
            cbZxing.setChecked(true);
        }
        if (styleString.equals("单一(默认)")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (styleString.equals("兼容模式")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        // The two decoder boxes act as a pair where exactly one is checked. Checking one unchecks
        // the other, and unchecking the last checked one re-checks it.
        cbZbar.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbZxing.setChecked(false);
                } else {
                    if (!cbZxing.isChecked()) {
                        cbZbar.setChecked(true);
                    }
                }
            }
        });
        cbZxing.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbZbar.setChecked(false);
                } else {
                    if (!cbZbar.isChecked()) {
                        cbZxing.setChecked(true);
                    }
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    etScancode.setText("单一(默认)");
                } else if (rbB.isChecked() == true) {
                    etScancode.setText("兼容模式");
                }
                // The scanner code goes into publicValues right on OK: 0 for ZBar, 1 for ZXing. It
                // is not part of the field text, so onPause does not write it to preferences.
                publicValues.setScannerCode(cbZbar.isChecked() ? 0 : 1);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    /** 是否打印自动切纸 */
    protected void isRunPaper() {

        // Same two-option pattern as choseCountWareStyle, with "是" and "否". onPause saves the text
        // as "runpaper" and sets the cut-paper flag to true only when it is "是".
        String styleString = etRunPaper.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("打印自动切纸");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("是");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("否");
        if (styleString.equals("是")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (styleString.equals("否")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The field keeps the Chinese label, not a boolean. loadData's default is "否" for
                // both data sources.
                if (rbA.isChecked() == true) {
                    etRunPaper.setText("是");
                } else if (rbB.isChecked() == true) {
                    etRunPaper.setText("否");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /** 选择设备类型 */
    protected void choseSheBei() {

        // Picks between two device labels. The text is saved as "shebei" and passed to
        // setSheBeiType, and loadData defaults it to "手机".
        String styleString = etSheBei.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("选择设备类型");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("手机");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("PDA C5000");
        if (styleString.equals("手机")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (styleString.equals("PDA C5000")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    etSheBei.setText("手机");
                } else if (rbB.isChecked() == true) {
                    etSheBei.setText("PDA C5000");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /** 设置合计单位 */
    protected void setWareUnit() {
        // The unit text has the form "first.second.small", for example "箱.盒.个". split takes a
        // regular expression, so the dot is escaped; an unescaped "." would match every character.
        // A non-empty value must have at least three parts or indexes 1 and 2 throw. The OK
        // handler below always writes three.
        String wareUnitString = etWareUnit.getText().toString().trim();
        String mFrist = "";
        String mSnd = "";
        String mSml = "";
        if (!TextUtils.isEmpty(wareUnitString)) {
            String[] split = wareUnitString.split("\\.");
            mFrist = split[0];
            mSnd = split[1];
            mSml = split[2];
        }

        View inflate = LayoutInflater.from(context).inflate(R.layout.wareunit, null);
        final EditText etFristUnit = (EditText) inflate.findViewById(R.id.et_frist_unit);
        final EditText etSndUnit = (EditText) inflate.findViewById(R.id.et_snd_unit);
        final EditText etSmlUnit = (EditText) inflate.findViewById(R.id.et_sml_unit);
        etFristUnit.setText(mFrist);
        etSndUnit.setText(mSnd);
        etSmlUnit.setText(mSml);
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("设置合计单位")
                .setView(inflate)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All three units are required. When any one is blank, a toast is shown
                        // and the field is left unchanged, though the dialog still closes.
                        if (TextUtils.isEmpty(etFristUnit.getText().toString().trim())
                                || TextUtils.isEmpty(etSndUnit.getText().toString().trim())
                                || TextUtils.isEmpty(etSmlUnit.getText().toString().trim())) {
                            ToastUtil.showShort(context, "合计单位不能为空");
                            return;
                        }
                        // Joins the three trimmed units with dots, the same format that this
                        // method and onPause split. For example, "箱", "盒" and "个" become "箱.盒.个".
                        etWareUnit.setText(etFristUnit.getText().toString().trim() + "." + etSndUnit.getText().toString().trim() + "." + etSmlUnit.getText().toString().trim());
                    }
                }).setNegativeButton("取消 ", null).create().show();

    }

    /** 设置拍照方式 */
    protected void choseTakePhotoType() {

        // Picks between the system camera and the app's own camera. The text is saved as
        // "takephototype" and defaults to "系统相机" in soft mode 0.
        String styleString = etTakePhoto.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置拍照方式");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("系统相机");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("软件相机");
        if (styleString.equals("系统相机")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (styleString.equals("软件相机")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    etTakePhoto.setText("系统相机");
                } else if (rbB.isChecked() == true) {
                    etTakePhoto.setText("软件相机");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The positive button opens the store picker with CHOSE_STNSTORE, and the negative button
     * clears the shown name and its id. The dialog is not cancelable, so one of the two must be chosen.
     */
    private void choseStnStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择操作项").setCancelable(false)
                .setPositiveButton("选择退货库房", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setStore(CHOSE_STNSTORE);
                    }
                }).setNegativeButton("清除当前指定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etstnStore.setText("");
                // An empty tag is treated by onPause like a missing one, so the return store id is
                // saved as 0.
                etstnStore.setTag("");
            }
        });

        builder.create().show();
    }


    //设置
    private Dialog imgzoomdialog;
    /**
     * Views of the image-compression dialog. They are fields because the button listeners read
     * them after showImgZoomSettingDialog has returned.
     */
    private Button bt_dialog_imgzoom_cacel;
    private Button bt_dialog_imgzoom_ok;
    private EditText et_zoom_width, et_zoom_height;
    /**
     * The compression label shown when the screen opened, already replaced by "4倍压缩" when the
     * stored value was not one of the three labels.
     */
    private String sp_imgzoom;

    protected void showImgZoomSettingDialog() {
        // Reads the saved label again rather than using sp_imgzoom. The switch below relies on the
        // same three labels.
        String zoomSetting = (String) SPUtil.get(context, "img_zoom", "");
        imgzoomdialog = new Dialog(context);
        imgzoomdialog.setTitle("图片压缩参数设置");
        imgzoomdialog.setContentView(R.layout.dialog_setting_zoomimg);
        // The dialog is not cancelable, so only the cancel or OK button closes it.
        imgzoomdialog.setCancelable(false);// 点击空白处不消失
        imgzoomdialog.show();
        rdb_notzoom = imgzoomdialog.findViewById(R.id.rdb_notzoom);
        rdb_doublezoom = imgzoomdialog.findViewById(R.id.rdb_doublezoom);
        rdb_doubletwozoom = imgzoomdialog.findViewById(R.id.rdb_doubletwozoom);
        bt_dialog_imgzoom_ok = imgzoomdialog.findViewById(R.id.bt_dialog_imgzoom_ok);
        bt_dialog_imgzoom_cacel = imgzoomdialog.findViewById(R.id.bt_dialog_imgzoom_cacel);
        // "原图" and "2倍压缩" check their own radio. Every other value, including "", checks the 4x
        // option. This matches the display fallback in findViewByID.
        switch (zoomSetting) {
            case "原图":
                rdb_notzoom.setChecked(true);
                break;
            case "2倍压缩":
                rdb_doublezoom.setChecked(true);
                break;
            default:
                rdb_doubletwozoom.setChecked(true);
                break;
        }
        bt_dialog_imgzoom_cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgzoomdialog.isShowing()) {
                    imgzoomdialog.dismiss();
                }
            }
        });
        // OK saves the checked label through SPUtil, updates the field and closes the dialog. If
        // no radio is checked, the dialog stays open with a toast.
        bt_dialog_imgzoom_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rdb_notzoom.isChecked()) {
                    saveImgZoomSet("原图");
                    edt_imgzoom.setText("原图");
                    if (imgzoomdialog.isShowing()) {
                        imgzoomdialog.dismiss();
                    }
                } else if (rdb_doublezoom.isChecked()) {
                    saveImgZoomSet("2倍压缩");
                    edt_imgzoom.setText("2倍压缩");
                    if (imgzoomdialog.isShowing()) {
                        imgzoomdialog.dismiss();
                    }
                } else if (rdb_doubletwozoom.isChecked()) {
                    saveImgZoomSet("4倍压缩");
                    edt_imgzoom.setText("4倍压缩");
                    if (imgzoomdialog.isShowing()) {
                        imgzoomdialog.dismiss();
                    }
                } else {
                    ToastUtil.showShort(context, "必须选择一种压缩方式");
                }
            }
        });
    }


    /**
     * 保存图片压缩设置
     */
    private void saveImgZoomSet(String obj) {
        // Writes the label under the same "img_zoom" key that findViewByID and
        // showImgZoomSettingDialog read. Unlike the other settings, it is saved here at once, not
        // in onPause.
        SPUtil.put(context, "img_zoom", obj);
    }

    // 设置区域请求
    public void setStore(int paratype) {
        // Every store kind opens the same picker with chosetype 1. The only thing that tells the
        // results apart is the request code, which becomes the result's requestCode in
        // onActivityResult.
        Intent intent = new Intent(context, ChoseStoreActivity.class);
        intent.putExtra("chosetype", 1);
        startActivityForResult(intent, paratype);
    }

    // 选择业务员
    private void setBuyer() {
        Intent intent1 = new Intent();
        intent1.setClass(context, ChoseBuyerActivity.class);
        // The result comes back as "buyerinfo" with id, name and terminal number, as parsed in
        // onActivityResult.
        startActivityForResult(intent1, CHOSE_BUYER);
    }

    // 设置终端号
    private void fillTerminalNo() {
        // Asks for a terminal number and checks it on the server before accepting it. The field is
        // not changed here: the handler sets it on success and clears it on any failure.
        String oldValue = terminalNOEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置终端号");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.inputbox, null);
        builder.setView(inflate2);
        final EditText terminalNoInputEditText = (EditText) inflate2.findViewById(R.id.etInputText);
        TextView textView = (TextView) inflate2.findViewById(R.id.tvInputText);
        textView.setVisibility(View.GONE);
        terminalNoInputEditText.setText(oldValue);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(terminalNoInputEditText.getText().toString())) {
                    // The typed text is kept untrimmed, and this is what ConnThread sends and what
                    // case 0 of the handler writes into the field.
                    newTerminalNoString = terminalNoInputEditText.getText().toString();
                    // 在此做检测
                    pd = new ProgressDialog(context);
                    pd.setTitle("检测");
                    pd.setMessage("正在检测终端号，请稍后...");
                    pd.show();
                    // The network check runs off the main thread because Android does not allow
                    // network calls on the UI thread. The result comes back through the handler.
                    ThreadPoolManager.getInstance().execute(new ConnThread());
                } else {
                    Toast.makeText(context, "终端号未输入！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    // 设置抬头
    private void fillTitle(String title, String oldValue, int editType) {
        // InputTextActivity gets the row label as "headertitle" and the current text as
        // "editcontent". editType is the request code that tells onActivityResult which field to
        // fill.
        Intent intent = new Intent();
        intent.putExtra("headertitle", title);
        intent.putExtra("editcontent", oldValue);
        intent.setClass(context, InputTextActivity.class);
        startActivityForResult(intent, editType);
    }

    // 打印份数
    private void fillBillCopies() {
        String oldValue = billCopiesEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置打印份数");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.inputbox, null);
        builder.setView(inflate2);
        final EditText billCopiesInputEditText = (EditText) inflate2.findViewById(R.id.etInputText);
        TextView textView = (TextView) inflate2.findViewById(R.id.tvInputText);
        textView.setVisibility(View.GONE);
        billCopiesInputEditText.setText(oldValue);
        // The numeric input type only limits the keyboard. onPause still checks the text and falls
        // back to 1 when it is empty or not numeric. For example, "" is saved as 1, while "3" is
        // saved as 3.
        billCopiesInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The raw text is copied untrimmed. onPause does the trimming and the number
                // check.
                billCopiesEditText.setText(billCopiesInputEditText.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 打印纸宽
    private void chosePaperWidth() {
        // Paper width is stored as the label itself, "58mm" or "80mm". onPause saves it as
        // "paperwidth" and passes the untrimmed text to setPaperWidth.
        String oldValue = paperWidthEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置打印纸宽");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("58mm");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("80mm");
        if (oldValue.equals("58mm")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (oldValue.equals("80mm")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    paperWidthEditText.setText("58mm");
                } else if (rbB.isChecked() == true) {
                    paperWidthEditText.setText("80mm");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    // 选择登录类型
    private void choseBuyerType() {
        // Login type is the text "业务员" or "配送员". onPause saves it, and oldbuyerType and
        // newbuyerType hold it from before and after this screen.
        String styleString = etBuyer2.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置登录类型");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("业务员");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("配送员");
        if (styleString.equals("业务员")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (styleString.equals("配送员")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    etBuyer2.setText("业务员");
                } else if (rbB.isChecked() == true) {
                    etBuyer2.setText("配送员");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 打印价格
    private void chosePriceMode() {
        // The price mode label is stored as text under "printprice" and given to
        // setPrintPriceMode, untrimmed there.
        String oldValue = pricePrintModeEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置售价打印方式");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("大单位售价");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("小单位售价");
        if (oldValue.equals("大单位售价")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (oldValue.equals("小单位售价")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    pricePrintModeEditText.setText("大单位售价");
                } else if (rbB.isChecked() == true) {
                    pricePrintModeEditText.setText("小单位售价");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 打印条码
    private void isPrintBarcode() {
        // Yes/no choice for printing barcodes on receipts. onPause maps "是" to true.
        String oldValue = printBarcodeEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("票据打印条码");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("是");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("否");
        if (oldValue.equals("是")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (oldValue.equals("否")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    printBarcodeEditText.setText("是");
                } else if (rbB.isChecked() == true) {
                    printBarcodeEditText.setText("否");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 打印保质期
    private void isPrintAvailableDays() {
        // Yes/no choice for printing shelf life. onPause maps "是" to true.
        String oldValue = printAvailableDaysEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("打印保质期");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("是");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("否");
        if (oldValue.equals("是")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (oldValue.equals("否")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    printAvailableDaysEditText.setText("是");
                } else if (rbB.isChecked() == true) {
                    printAvailableDaysEditText.setText("否");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 销售是否直接收款
    private void isPayMoney() {
        // Yes/no choice for taking payment at once. onPause maps "是" to true for setIsRcvMoney.
        String oldValue = payMoneyEditText.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("销售直接收款");
        LayoutInflater inflate = LayoutInflater.from(context);
        View inflate2 = inflate.inflate(R.layout.radio_aorb, null);
        builder.setView(inflate2);
        final RadioButton rbA = (RadioButton) inflate2.findViewById(R.id.rbA);
        rbA.setText("是");
        final RadioButton rbB = (RadioButton) inflate2.findViewById(R.id.rbB);
        rbB.setText("否");
        if (oldValue.equals("是")) {
            rbA.setChecked(true);
            rbB.setChecked(false);
        } else if (oldValue.equals("否")) {
            rbA.setChecked(false);
            rbB.setChecked(true);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rbA.isChecked() == true) {
                    payMoneyEditText.setText("是");
                } else if (rbB.isChecked() == true) {
                    payMoneyEditText.setText("否");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 设置公章路径
    private void choseCompanyChop() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择操作项").setCancelable(false)
                .setPositiveButton("更改公章图片", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        /** 这个地方action要使用android.intent.action.GET_CONTENT */
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, CHOSE_COMPANYCHOP);
                    }
                }).setNegativeButton("清除当前指定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                companyChopEditText.setText("");
            }
        });

        builder.create().show();
    }

    // 导入历史数据
    /** 加载数据 */
    private void loadData() {
        // Taken before anything can change, for the local-change comparison at the end of onPause.
        localStoreid = publicValues.getLocalStoreID();
        // 设置文本框默认内容上次填入内容
        int softMode = publicValues.getSoftMode();
        // Soft mode 0 loads everything from the "config" preferences with built-in defaults. Any
        // other mode loads from publicValues and resets several print options to fixed values.
        if (softMode == 0) {
            SharedPreferences tempPara = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // -------------------仓房选择信息-------------------
            localStoreEditText.setText(tempPara.getString("localstorename", ""));
            // Ids from preferences become Integer tags, while store picks set String tags. A
            // missing id becomes 0, which onPause saves back as 0.
            localStoreEditText.setTag(tempPara.getInt("localstoreid", 0));

            // 退货仓房
            etstnStore.setText(tempPara.getString("stnstorename", ""));
            etstnStore.setTag(tempPara.getInt("stnstoreid", 0));

            // 移入仓库
            etMoveInStore.setText(tempPara.getString("moveinstorename", ""));
            etMoveInStore.setTag(tempPara.getInt("moveinstoreid", 0));

            mainStoreEditText.setText(tempPara.getString("mainstorename", ""));
            mainStoreEditText.setTag(tempPara.getInt("mainstoreid", 0));
            // 销售单仓房
            etSalerOrderStore.setText(tempPara.getString("saleorderstorename", ""));
            etSalerOrderStore.setTag(tempPara.getInt("salestoreid", 0));

            buyerEditText.setText(tempPara.getString("buyername", ""));

            // These string defaults are what the dialogs later match against when they pre-check a
            // radio button. If the value matches neither label, neither radio is checked.
            etBuyer2.setText(tempPara.getString("buyertype", "业务员"));
            etTakePhoto.setText(tempPara.getString("takephototype", "系统相机"));

            buyerEditText.setTag(tempPara.getInt("buyerid", 0));

            terminalNOEditText.setText(tempPara.getString("terminalno", ""));

            header1EditText.setText(tempPara.getString("header1", ""));
            header2EditText.setText(tempPara.getString("header2", ""));
            footer1EditText.setText(tempPara.getString("footer1", ""));
            footer2EditText.setText(tempPara.getString("footer2", ""));
            // Bill copies is stored as an int and shown as text, defaulting to 1.
            billCopiesEditText.setText(String.valueOf(tempPara.getInt("billcopies", 1)));

            paperWidthEditText.setText(tempPara.getString("paperwidth", "58mm"));
            pricePrintModeEditText.setText(tempPara.getString("printprice", "小单位售价"));
            printBarcodeEditText.setText(tempPara.getString("printbarcode", "是"));
            printAvailableDaysEditText.setText(tempPara.getString("printavailabledays", "是"));
            payMoneyEditText.setText(tempPara.getString("isRcvMoney", "是"));
            companyChopEditText.setText(tempPara.getString("companychop", ""));
            etWareUnit.setText(tempPara.getString("wareunit", "大.中.小"));
            etSheBei.setText(tempPara.getString("shebei", "手机"));
            etRunPaper.setText(tempPara.getString("runpaper", "否"));
            // The scan mode is stored as a boolean. true shows "单一(默认)" and false shows "兼容模式",
            // and onPause turns the text back into a boolean by comparing it with "单一(默认)".
            etScancode.setText(tempPara.getBoolean("isOnlyScanStyle", true) ? "单一(默认)" : "兼容模式");
            etCountWareStyle.setText(tempPara.getString("countwarestyle", "大单位合计"));
            int mNetStyle = tempPara.getInt("nettype", 0);
            // 0 shows "不限制", 1 shows "wifi", and any other value shows "移动网络". For example, a
            // stored 2 shows mobile.
            etUpdataNet.setText(mNetStyle == 0 ? "不限制" : mNetStyle == 1 ? "wifi" : "移动网络");
            if (tempPara.getInt("PrintFontSize", 2) == 1) {
                etPrintFontSize.setText("大号字");
            } else {
                etPrintFontSize.setText("标准字号(默认)");
            }
            // Codes differ from list order in choseShowPayStyle: 0 is always ask, 1 is cash, and
            // any other value is credit terms.
            int showpaystyle = tempPara.getInt("ShowPayStyle", 0);
            if (showpaystyle == 0) {
                etShowPayStyle.setText("总是询问");
            } else if (showpaystyle == 1) {
                etShowPayStyle.setText("现金结算");
            } else {
                etShowPayStyle.setText("账期结算");
            }

        } else {
            // Store names and ids come from publicValues. Ids set here become Integer tags, as in
            // the preferences branch.
            localStoreEditText.setText(publicValues.getLocalStoreName());
            localStoreEditText.setTag(publicValues.getLocalStoreID());

            etMoveInStore.setText(publicValues.getMoveInStoreName());
            etMoveInStore.setTag(publicValues.getMoveInStoreID());

            etBuyer2.setText(publicValues.getBuyerType());
            etTakePhoto.setText(publicValues.getTakePhotoType());

            etstnStore.setText(publicValues.getStnStoreName());
            etstnStore.setTag(publicValues.getStnStoreID());

            mainStoreEditText.setText(publicValues.getMainStoreName());
            mainStoreEditText.setTag(publicValues.getMainStoreID());

            etSalerOrderStore.setText(publicValues.getSaleOrderStoreName());
            etSalerOrderStore.setTag(publicValues.getSaleOrderStoreID());

            buyerEditText.setText(publicValues.getBuyerName());
            buyerEditText.setTag(publicValues.getBuyerID());
            terminalNOEditText.setText(publicValues.getTerminalNo());

            header1EditText.setText(publicValues.getHeader1());
            header2EditText.setText(publicValues.getHeader2());
            footer1EditText.setText(publicValues.getFooter1());
            footer2EditText.setText(publicValues.getFooter2());

            // In this branch these print options are not read from any stored value. They are
            // reset to fixed defaults, which onPause then saves over the earlier preferences.
            billCopiesEditText.setText("1");
            paperWidthEditText.setText("58mm");
            pricePrintModeEditText.setText("小单位售价");

            printBarcodeEditText.setText("是");
            printAvailableDaysEditText.setText("是");
            payMoneyEditText.setText("是");
            companyChopEditText.setText(publicValues.getCompanyChopPath());
            // Rebuilds the "first.second.small" text from the three unit parts so that setWareUnit
            // and onPause can split it again.
            etWareUnit.setText(publicValues.getFstWareUnit() + "." + publicValues.getSndUnit() + "." + publicValues.getSmlUnit());
            etSheBei.setText(publicValues.getSheBeiType());
            etRunPaper.setText("否");
            etScancode.setText(publicValues.isOnlyScanStyle() ? "单一(默认)" : "兼容模式");
            etCountWareStyle.setText(publicValues.getCountWareStyle());
            if (publicValues.getPrintFontSize() == 1) {
                etPrintFontSize.setText("大号字");
            } else {
                etPrintFontSize.setText("标准字号(默认)");
            }
            int showpaystyle = publicValues.getShowPayStyle();
            if (showpaystyle == 0) {
                etShowPayStyle.setText("总是询问");
            } else if (showpaystyle == 1) {
                etShowPayStyle.setText("现金结算");
            } else {
                etShowPayStyle.setText("账期结算");
            }
        }
    }

    /** 保存数据 窗口退出时触发 */
    @Override
    public void onPause() {
        // onPause runs each time this screen leaves the foreground, including when a picker
        // activity is started. Settings are therefore saved before every picker opens and again
        // when the user leaves. A picked result arrives in onActivityResult before the screen
        // resumes, so the next onPause saves it.
        SharedPreferences tmpPara = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tmpPara.edit();
        editor.putString("localstorename", localStoreEditText.getText().toString().trim());
        publicValues.setLocalStoreName(localStoreEditText.getText().toString().trim());

        editor.putString("shebei", etSheBei.getText().toString().trim());
        publicValues.setSheBeiType(etSheBei.getText().toString().trim());

        int imoveInStoreID = 0;
        // A tag that is null or empty, as after "清除当前指定" or when nothing was picked, gives id 0.
        // Otherwise its string form is converted by pubUtils.getInt, whether the tag holds an
        // Integer from loadData or a String from a pick.
        if (etMoveInStore.getTag() != null && etMoveInStore.getTag().toString().length() > 0) {
            imoveInStoreID = pubUtils.getInt(etMoveInStore.getTag().toString());
        }
        editor.putInt("moveinstoreid", imoveInStoreID);
        publicValues.setMoveInStoreID(imoveInStoreID);
        // Move-in, sale-order and return store values are each written to two publicValues slots,
        // the plain setter and the one ending in 1. The vehicle and main store go only to the
        // plain setter.
        publicValues.setMoveInStoreID1(imoveInStoreID);

        editor.putString("moveinstorename", etMoveInStore.getText().toString().trim());
        publicValues.setMoveInStoreName(etMoveInStore.getText().toString().trim());
        publicValues.setMoveInStoreName1(etMoveInStore.getText().toString().trim());

        int vehicleStockId = 0;
        if (localStoreEditText.getTag() != null && localStoreEditText.getTag().toString().length() > 0) {
            vehicleStockId = pubUtils.getInt(localStoreEditText.getTag().toString());
        }
        editor.putInt("localstoreid", vehicleStockId);
        publicValues.setLocalStoreID(vehicleStockId);

        editor.putString("mainstorename", mainStoreEditText.getText().toString().trim());
        publicValues.setMainStoreName(mainStoreEditText.getText().toString().trim());
        int mainStockId = 0;
        if (mainStoreEditText.getTag() != null && mainStoreEditText.getTag().toString().length() > 0) {
            mainStockId = pubUtils.getInt(mainStoreEditText.getTag().toString());
        }
        editor.putInt("mainstoreid", mainStockId);
        publicValues.setMainStoreID(mainStockId);

        editor.putString("stnstorename", etstnStore.getText().toString().trim());
        publicValues.setStnStoreName(etstnStore.getText().toString().trim());
        publicValues.setStnStoreName1(etstnStore.getText().toString().trim());

        int saleOrderStoreID = 0;
        if (etSalerOrderStore.getTag() != null && etSalerOrderStore.getTag().toString().length() > 0) {
            saleOrderStoreID = pubUtils.getInt(etSalerOrderStore.getTag().toString());
        }
        editor.putInt("salestoreid", saleOrderStoreID);
        publicValues.setSaleOrderStoreID(saleOrderStoreID);
        publicValues.setSaleOrderStoreID1(saleOrderStoreID);

        editor.putString("saleorderstorename", etSalerOrderStore.getText().toString().trim());
        publicValues.setSaleOrderStoreName(etSalerOrderStore.getText().toString().trim());
        publicValues.setSaleOrderStoreName1(etSalerOrderStore.getText().toString().trim());

        int stnStockId = 0;
        if (etstnStore.getTag() != null && etstnStore.getTag().toString().length() > 0) {
            stnStockId = pubUtils.getInt(etstnStore.getTag().toString());
        }
        editor.putInt("stnstoreid", stnStockId);
        publicValues.setStnStoreID(stnStockId);
        publicValues.setStnStoreID1(stnStockId);

        editor.putString("buyername", buyerEditText.getText().toString().trim());
        publicValues.setBuyerName(buyerEditText.getText().toString().trim());

        editor.putString("buyertype", etBuyer2.getText().toString().trim());
        publicValues.setBuyerType(etBuyer2.getText().toString().trim());
        editor.putString("takephototype", etTakePhoto.getText().toString().trim());
        publicValues.setTakePhotoType(etTakePhoto.getText().toString().trim());

        int buyerID = 0;
        if (buyerEditText.getTag() != null && buyerEditText.getTag().toString().length() > 0) {
            buyerID = pubUtils.getInt(buyerEditText.getTag().toString());
        }

        editor.putInt("buyerid", buyerID);
        publicValues.setBuyerID(buyerID);

        editor.putString("terminalno", terminalNOEditText.getText().toString().trim());
        publicValues.setTerminalNo(terminalNOEditText.getText().toString().trim());
        editor.putString("header1", header1EditText.getText().toString().trim());
        publicValues.setHeader1(header1EditText.getText().toString().trim());
        editor.putString("header2", header2EditText.getText().toString().trim());
        publicValues.setHeader2(header2EditText.getText().toString().trim());
        editor.putString("footer1", footer1EditText.getText().toString().trim());
        publicValues.setFooter1(footer1EditText.getText().toString().trim());
        editor.putString("footer2", footer2EditText.getText().toString().trim());
        publicValues.setFooter2(footer2EditText.getText().toString().trim());

        publicValues.setCompanyChopPath(companyChopEditText.getText().toString().trim());
        editor.putString("companychop", companyChopEditText.getText().toString().trim());

        int billCopies = 1;
        if (billCopiesEditText.getText().toString().length() > 0 && pubUtils.isNumberic(billCopiesEditText.getText().toString())) {
            billCopies = pubUtils.getInt(billCopiesEditText.getText().toString().trim());

        }
        editor.putInt("billcopies", billCopies);
        publicValues.setBillCopiesInteger(billCopies);
        // 网络类型和是否打印自动切纸
        editor.putInt("nettype", publicValues.getNetType());
        editor.putString("runpaper", etRunPaper.getText().toString().trim());
        // Only the exact text "是" turns the flag on. Any other text, including empty, saves false.
        publicValues.setIsRunPaper(etRunPaper.getText().toString().trim().equals("是"));
        // 打印纸宽
        editor.putString("paperwidth", paperWidthEditText.getText().toString().trim());
        publicValues.setPaperWidth(paperWidthEditText.getText().toString());
        // 价格打印
        editor.putString("printprice", pricePrintModeEditText.getText().toString().trim());
        publicValues.setPrintPriceMode(pricePrintModeEditText.getText().toString());
        // 是否直接收款
        editor.putString("isRcvMoney", payMoneyEditText.getText().toString().trim());
        publicValues.setIsRcvMoney(payMoneyEditText.getText().toString().trim().equals("是"));
        // 终端号状态
        editor.putBoolean("terminalchecked", publicValues.getTerminalIsChecked());
        // The saved "terminalchecked" flag is whatever the last terminal check, or an earlier
        // state, left in publicValues.
        publicValues.setCompanyChopPath(companyChopEditText.getText().toString().trim());
        editor.putString("companychop", companyChopEditText.getText().toString().trim());
        // 扫描模式
        editor.putBoolean("isOnlyScanStyle", etScancode.getText().toString().trim().equals("单一(默认)"));
        // The same comparison feeds both the preference and publicValues, so they agree.
        publicValues.setIsOnlyScanStyle(etScancode.getText().toString().trim().equals("单一(默认)"));
        // 打印条码和保质期和合计单位
        editor.putString("printbarcode", printBarcodeEditText.getText().toString().trim());
        publicValues.setIsPrintBarcode(printBarcodeEditText.getText().toString().trim().equals("是"));
        editor.putString("printavailabledays", printAvailableDaysEditText.getText().toString().trim());
        publicValues.setIsPrintAvailableDays(printAvailableDaysEditText.getText().toString().trim().equals("是"));
        String wareUnit = "";
        String fristUnit = "大";
        String sndUnit = "中";
        String smlUnit = "小";
        String wareUnitString = etWareUnit.getText().toString().trim();
        // An empty unit text falls back to "大.中.小" with the parts 大, 中 and 小. A non-empty text is
        // split exactly as in setWareUnit and needs at least three parts.
        if (!TextUtils.isEmpty(wareUnitString)) {
            String[] split = wareUnitString.split("\\.");
            fristUnit = split[0];
            sndUnit = split[1];
            smlUnit = split[2];
            wareUnit = wareUnitString;
        } else {
            wareUnit = "大.中.小";
        }
        editor.putString("wareunit", wareUnit);
        publicValues.setFstWareUnit(fristUnit);
        publicValues.setSndUnit(sndUnit);
        publicValues.setSmlUnit(smlUnit);

        editor.putString("countwarestyle", etCountWareStyle.getText().toString());
        publicValues.setCountWareStyle(etCountWareStyle.getText().toString());

        //是否大号打印
        editor.putInt("PrintFontSize", publicValues.getPrintFontSize());
        // The size slots come from publicValues, not from a field, since chosePrintFontSize writes
        // them there directly.
        editor.putInt("PrintTitleFontSize", publicValues.getPrintTitleFontSize());
        editor.putInt("PrintMoneyFontSize", publicValues.getPrintMoneyFontSize());
        editor.putInt("PrintNAMEFontSize", publicValues.getPrintNameFontSize());
        editor.putInt("ShowPayStyle", publicValues.getShowPayStyle());
        // commit writes the preferences synchronously before the screen finishes pausing.
        editor.commit();
        newbuyerType = publicValues.getBuyerType();
        // The local-change flag compares the id saved just above with the one from load time. For
        // example, loaded 5 and saved 7 gives true, and saving 5 again gives false.
        publicValues.setIsLocalChange(localStoreid != publicValues.getLocalStoreID() ? true : false);

        super.onPause();
    }

    // 终端号检查提交消息
    Handler handler = new Handler() {
        // Runs on the main thread, so it can update views and close the progress dialog that
        // fillTerminalNo opened. Only code 0 accepts the new terminal number. Codes 1, 2, 3, 101
        // and 102 clear the field and mark the terminal as unchecked. Code 1 does so without a
        // toast.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 comes from ConnThread when the server answers "0". The typed number is
                // copied into the field and the terminal is marked as checked.
                case 0:// 终端号可用
                    pd.cancel();
                    Toast.makeText(context, "终端号可用！", Toast.LENGTH_SHORT).show();
                    terminalNOEditText.setText(newTerminalNoString);
                    publicValues.setTerminalIsChecked(true);
                    break;
                case 1:
                    pd.cancel();
                    terminalNOEditText.setText("");
                    publicValues.setTerminalIsChecked(false);
                    break;
                case 2:// imei终端号绑定多个终端号
                    pd.cancel();
                    Toast.makeText(context, " " + "imei号绑定多个终端号！", Toast.LENGTH_SHORT).show();
                    terminalNOEditText.setText("");
                    publicValues.setTerminalIsChecked(false);
                    break;
                case 3:// 终端号已被注册
                    pd.cancel();
                    Toast.makeText(context, " " + "终端号已被注册！", Toast.LENGTH_SHORT).show();
                    terminalNOEditText.setText("");
                    publicValues.setTerminalIsChecked(false);
                    break;
                case 101:// 获取接口数据失败
                    pd.cancel();
                    Toast.makeText(context, "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    terminalNOEditText.setText("");
                    publicValues.setTerminalIsChecked(false);
                    break;
                case 102:// 获取服务器数据失败
                    pd.cancel();
                    Toast.makeText(context, "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    terminalNOEditText.setText("");
                    publicValues.setTerminalIsChecked(false);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the pool thread. It calls the server with the device IMEI, the typed terminal number
     * and the server URL, maps the answer to a message code, and posts it to the handler.
     */
    class ConnThread implements Runnable {

        @Override
        public void run() {
            // obtainMessage starts with what = 0, and this default stays in place if no case in
            // the second switch matches.
            Message msg = handler.obtainMessage();

            String result = httpConn.checkTerminalNo(publicValues.getPdaImei(), newTerminalNoString, "", publicValues.getSrvUrl());
            int errorInt = -1;
            // The server result is mapped in two steps: first to errorInt, then to msg.what. For
            // example, "0" becomes errorInt 2 and what 0 (usable), and "ERR_CONN" becomes errorInt
            // 0 and what 101. Any other string leaves errorInt at -1, so msg.what stays 0.
            switch (result) {
                case "ERR_CONN":// 网络连接失败
                    errorInt = 0;
                    break;
                case "ERR_GETRST":// 获取接口数据失败
                    errorInt = 1;
                    break;
                case "0":
                    errorInt = 2;
                    break;
                case "1":
                    errorInt = 3;
                    break;
                case "2":
                    errorInt = 4;
                    break;
                case "3":
                    errorInt = 5;
                    break;
            }
            switch (errorInt) {
                case 0:
                    msg.what = 101;
                    break;
                case 1:
                    msg.what = 102;
                    break;
                case 2:
                    msg.what = 0;
                    break;
                case 3:
                    msg.what = 1;
                    break;
                case 4:
                    msg.what = 2;
                    break;
                case 5:
                    msg.what = 3;
                    break;
                default:
                    break;
            }
            // The message is posted to the main-thread handler, which updates the views.
            handler.sendMessage(msg);
        }
    }
}
