/*
 * Loads the accounting subjects that sit under subject 43, lets the user enter a cash amount for
 * each leaf subject, and saves the chosen amounts to tmp_possale for the customer passed in the
 * intent. The subject list is read on a thread-pool worker. A message 0 to the handler then binds
 * it to MyAdapter and installs the click listener that opens the amount dialog. The dialog,
 * getView and saveData all share the static position-keyed selection map in MyAdapter, so a row
 * counts as chosen only once its entry there is true. On non-phone devices the star key types a
 * decimal point into the amount field.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Payments_Cash1 extends Activity {
    private Button backButton, saveButton;
    private TextView titleTextView;
    private CrashApplication publicValues;
    private static int type;
    private static String ctmIDString;
    private String ctmNameString;
    private MyAdapter mAdapter;
    private ListView lvSubjects;
    private ArrayList<HashMap<String, String>> subjectInfos = null;
    private EditText costMoneyEditText;
    private ProgressDialog pd;
    private String chosebillno = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Handles message 0 from GetSubjectInfosThread, so it runs after the worker has assigned
        // subjectInfos. It closes the progress dialog, then either binds the list or shows a toast
        // when no rows came back.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    if (subjectInfos != null && subjectInfos.size() > 0) {
                        mAdapter = new MyAdapter(subjectInfos, Payments_Cash1.this);
                        lvSubjects.setAdapter(mAdapter);
                        lvSubjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                @SuppressWarnings("unchecked") final HashMap<String, String> Row = subjectInfos.get(position);
                                // Counts child subjects of the clicked row. A row with children is
                                // a category, and no amount may be entered for it; getView marks
                                // such rows with ivP in place of the checkbox.
                                int cnt = pubUtils.sltGetFieldAsInteger(Payments_Cash1.this, "AccountingTitle", "ifnull(count(*),0)", "parentid = ?", new String[]{Row.get("ID")});
                                if (cnt > 0) {
                                    ToastUtil.showShort(Payments_Cash1.this, "请选择子分类");
                                    return;
                                }
                                String subjectName = Row.get("NAME").toString().trim();
                                String payMoney = Row.get("PAYMONEY").toString().trim();
                                double dbPayMoney = 0.00;
                                if (!TextUtils.isEmpty(payMoney)) {
                                    try {
                                        dbPayMoney = pubUtils.getdouble(payMoney);
                                    } catch (Exception ignored) {
                                    }
                                }
                                // The holder of the clicked row is used to update its checkbox
                                // directly; the adapter is then notified so the amount shows.
                                final ViewHolder holder = (ViewHolder) view.getTag();
                                AlertDialog.Builder ad = new AlertDialog.Builder(Payments_Cash1.this, AlertDialog.THEME_HOLO_LIGHT);
                                ad.setTitle("费用类型：" + subjectName);
                                LayoutInflater factory = LayoutInflater.from(Payments_Cash1.this);
                                final View textEntryView = factory.inflate(R.layout.inputbox, null);
                                ad.setView(textEntryView);
                                costMoneyEditText = (EditText) textEntryView.findViewById(R.id.etInputText);
                                // A stored "0" opens as an empty field so the user can type
                                // straight away; any other stored amount is shown for editing.
                                costMoneyEditText.setText(payMoney.equals("0") ? "" : payMoney);
                                ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Blank input is stored as "0". Text that cannot be parsed
                                        // is stored as typed, but dbCostMoney stays 0, so that row
                                        // ends up unchecked.
                                        String costMoney = costMoneyEditText.getText().toString().trim();
                                        double dbCostMoney = 0.00;
                                        if (!TextUtils.isEmpty(costMoney)) {
                                            try {
                                                dbCostMoney = pubUtils.getdouble(costMoney);
                                            } catch (Exception ignored) {
                                            }
                                        } else {
                                            costMoney = "0";
                                        }
                                        Row.put("PAYMONEY", costMoney);
                                        // The 0.001 threshold selects any positive amount. For
                                        // example, "12.5" becomes 12.5 and the row is checked,
                                        // while "0" or "" gives 0 and the row is unchecked.
                                        if (dbCostMoney > 0.001)
                                            holder.isSelectedCheckBox.setChecked(true);
                                        else
                                            holder.isSelectedCheckBox.setChecked(false);
                                        // Stores the state by list position in the shared map,
                                        // which saveData reads and getView uses to redraw the
                                        // checkbox.
                                        MyAdapter.getIsSelected().put(position, holder.isSelectedCheckBox.isChecked());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                // On non-phone devices the star key inserts a point only on
                                // ACTION_DOWN, so one press adds one dot. Both the down and up
                                // events return true so the dialog does not type the star itself.
                                ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_STAR && !publicValues.getSheBeiType().equals("手机")) {
                                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                                                setPoint();
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                ad.show();
                            }
                        });
                    } else
                        Toast.makeText(Payments_Cash1.this, "未获取到费用科目明细", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView; setFeatureInt below
        // can only assign its layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.onlylistview);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("现金支付");
        saveButton = (Button) findViewById(R.id.header_right_tv);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        saveButton.setText("确定");


        lvSubjects = (ListView) findViewById(R.id.id_tree);

        // The customer id and name, plus chosebillno, are copied into every row saveData writes.
        Intent intent = getIntent();
        ctmIDString = intent.getStringExtra("ctmid");
        ctmNameString = intent.getStringExtra("ctmname");
        chosebillno = intent.getStringExtra("chosebillno");
        getSubjectInfos();
    }

    /**
     * Requires at least one selected row. It then deletes every tmp_possale row of the current
     * bill type, for all customers, and inserts one row per selected subject. The saved set
     * therefore replaces whatever that bill type held before.
     */
    private void saveData() {
        if (subjectInfos != null && subjectInfos.size() > 0) {

            int cnt = 0;
            for (int i = 0; i < subjectInfos.size(); i++) {
                // Every index holds an entry because initSelected filled the map for the whole
                // list, so unboxing the Boolean does not meet a null.
                if (MyAdapter.getIsSelected().get(i)) {
                    cnt += 1;
                }
            }
            if (cnt == 0) {
                Toast.makeText(Payments_Cash1.this, "没有录入费用！", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                SQLiteDatabase _db = DatabaseManager.getInstance().openDatabase();
               // The bill type is 46 when type is 2 and 4 otherwise. The same choice is used for
               // the delete, the insert and the restore in getView.
               if (type==2)
                _db.delete("tmp_possale", "billtype=?", new String[]{"46"});
               else
                _db.delete("tmp_possale", "billtype=? ", new String[]{"4"});

                for (int i = 0; i < subjectInfos.size(); i++) {
                    if (MyAdapter.getIsSelected().get(i)) {
                        final HashMap<String, String> row = subjectInfos.get(i);
                        ContentValues cv = new ContentValues();
                        cv.put("storehouseid", publicValues.getLocalStoreID());
                        cv.put("buyer", publicValues.getBuyerID());
                        cv.put("customerid", ctmIDString);
                        cv.put("customername", ctmNameString);
                        cv.put("flowno", publicValues.getFlowNo());
                        cv.put("machineno", publicValues.getTerminalNo());
                        cv.put("wareid", row.get("ID"));
                        cv.put("warecode", row.get("CODE"));
                        cv.put("warename", row.get("NAME"));
                        cv.put("totalsale", row.get("PAYMONEY"));
                        cv.put("chosebillno", chosebillno);
                        if (type==2)
                            cv.put("billtype", 46);
                        else
                            cv.put("billtype", 4);
                        // insert returns -1 on failure. The loop stops there, and rows inserted
                        // earlier in this pass stay, because no transaction wraps the loop.
                        if (_db.insert("tmp_possale", null, cv) <= 0) {
                            DatabaseManager.getInstance().closeDatabase();
                            Toast.makeText(Payments_Cash1.this, "写入数据失败！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                DatabaseManager.getInstance().closeDatabase();
                Intent intent = new Intent();
                intent.putExtra("rtntype", "cash");
                // The caller receives result code 0 with rtntype "cash"; the activity then closes.
                setResult(0,intent);
                finish();
            } catch (Exception ex) {
                DatabaseManager.getInstance().closeDatabase();
                Toast.makeText(Payments_Cash1.this, "保存数据不成功！", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(Payments_Cash1.this, "无明细单据可用!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress dialog is shown before the worker starts; the handler's message 0 cancels it.
     */
    private void getSubjectInfos() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取科目明细");
        pd.setMessage("正在从服务器上获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetSubjectInfosThread());
    }

    /**
     * Runs off the main thread. It reads the factcode of subject 43 and selects every subject
     * whose factcode starts with that prefix, excluding 43 itself, ordered by code and with
     * PayMoney set to 0.
     */
    class GetSubjectInfosThread implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            String ParentCode = pubUtils.sltGetFieldAsString(Payments_Cash1.this, "AccountingTitle", "factcode", "id=?", new String[]{"43"});
            // The prefix is matched by length. For example, factcode "0102" yields
            // substr(factcode,1,4)='0102', which matches "010201" but not "0103". The subquery
            // string is passed where a table name is expected.
            String whereClause = "(SELECT ID,Name,Code,0 as PayMoney  FROM AccountingTitle WHERE substr(factcode,1," + ParentCode.length() + ")='" + ParentCode + "' and id<>43)";
            // The column keys ID, NAME, CODE and PAYMONEY become the map keys read by the click
            // handler, getView and saveData.
            subjectInfos = pubUtils.sltGetTableInfos(Payments_Cash1.this, whereClause, new String[]{"ID", "NAME", "CODE", "PAYMONEY"}, null, null, null, null, "code", null);
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * isSelected is static, so each new adapter replaces the map used everywhere else through
     * getIsSelected.
     */
    public static class MyAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> mList;
        private LayoutInflater inflater;
        private static HashMap<Integer, Boolean> isSelected;
        private Context context;

        @SuppressLint("UseSparseArrays")
        public MyAdapter(ArrayList<HashMap<String, String>> mList, Context context) {
            this.context = context;
            this.mList = mList;
            this.inflater = LayoutInflater.from(context);
            isSelected = new HashMap<>();
            initSelected();
        }

        /**
         * Puts false for every position, so lookups by index never return null.
         */
        private void initSelected() {
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    getIsSelected().put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            if (mList != null && mList.size() > 0) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_payment_subjects1, null);
                holder.subjectNameTextView = (TextView) convertView.findViewById(R.id.tvSubjectName);
                holder.payMoneyTextView = (TextView) convertView.findViewById(R.id.tvPayMoney);
                holder.isSelectedCheckBox = (CheckBox) convertView.findViewById(R.id.cbChosed);
                holder.ivP = (ImageView) convertView.findViewById(R.id.ivP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, String> Row = mList.get(position);
            int cnt = pubUtils.sltGetFieldAsInteger(context, "AccountingTitle", "ifnull(count(*),0)", "parentid = ?", new String[]{Row.get("ID")});
            if (cnt > 0) {
                holder.isSelectedCheckBox.setVisibility(View.GONE);
                holder.ivP.setVisibility(View.VISIBLE);
            } else {
                holder.isSelectedCheckBox.setVisibility(View.VISIBLE);
                holder.ivP.setVisibility(View.GONE);
            }
            holder.subjectNameTextView.setText(TextUtils.isEmpty(Row.get("NAME")) ? "" : Row.get("NAME"));
            // Restores an amount already saved for this customer and bill type, matched by subject
            // name. A nonzero saved value replaces PAYMONEY and selects the row the first time the
            // row is drawn.
            double savedMoney = 0;
            // put returns the previous value, which is null only on the first draw of a row. That
            // is how the lookup runs once and later edits in PAYMONEY are not overwritten.
            if (Row.put("RESTORED", "1") == null)
                savedMoney = pubUtils.sltGetFieldAsDouble(context, "tmp_possale", "totalsale", "billtype = ? and customerid = ? and warename = ?", new String[]{(type==2?46:4) + "", ctmIDString, Row.get("NAME")});
            if (savedMoney != 0) {
                Row.put("PAYMONEY", savedMoney + "");
                MyAdapter.getIsSelected().put(position, true);
            }
            // savedMoney is the fallback when PAYMONEY is blank or cannot be parsed.
            double dbPayMoney = savedMoney;
            if (!TextUtils.isEmpty(Row.get("PAYMONEY"))) {
                try {
                    dbPayMoney = pubUtils.getdouble(Row.get("PAYMONEY"));
                } catch (Exception ignored) {
                }
            }
            // Non-positive amounts show as blank, so a default "0" row displays no number.
            holder.payMoneyTextView.setText(dbPayMoney > 0 ? Row.get("PAYMONEY") : "");
            // The checkbox is set from the shared map on every draw, so a recycled view does not
            // keep another row's state.
            holder.isSelectedCheckBox.setChecked(MyAdapter.getIsSelected().get(position));
            return convertView;
        }

        public static HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            MyAdapter.isSelected = isSelected;
        }
    }

    /**
     * ivP is shown instead of the checkbox on rows that have child subjects.
     */
    private static class ViewHolder {
        private TextView subjectNameTextView;
        private TextView payMoneyTextView;
        private CheckBox isSelectedCheckBox;
        private ImageView ivP;
    }


    /**
     * Appends "." to the amount field of the most recently opened dialog and moves the cursor to
     * the end. Errors are ignored, and nothing happens if no dialog has been opened yet.
     */
    private void setPoint() {
        View v = this.getWindow().getDecorView().findFocus();
        int nCurrViewId = v != null ? v.getId() : View.NO_ID;

        if (costMoneyEditText != null) {
            try {
                costMoneyEditText.setText(costMoneyEditText.getText().append("."));
                costMoneyEditText.setSelection(costMoneyEditText.getText().length());
            } catch (Exception ex) {
            }
        }
    }

    // 非手机设备上用 * 键输入小数点
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the star key; every other key, and the star key on phones, goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_STAR && !publicValues.getSheBeiType().equals("手机")) {
            setPoint();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
