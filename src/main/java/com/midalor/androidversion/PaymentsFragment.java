/*
 * Lists and edits the rows of the temporary table tmp_possale for one customer. It shows either
 * goods rows (billtype 42) or fee rows (billtype 4), as dispType selects. The view is inflated
 * once in onCreate and handed back by onCreateView. The customer id and name come from the tag on
 * the activity's header button, or from saved state after recreation. Choosing goods starts a
 * chooser for a result, and its "rtntype" extra switches dispType and rebinds the list. Each
 * resume runs RefreshList on a worker thread to swap in a fresh cursor and recompute the total and
 * column header; it shares db and detailsCursor with refreshData.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.utils.DatabaseManager;

public class PaymentsFragment extends Fragment {
    /**
     * Inflated once in onCreate and reused by every onCreateView call.
     */
    private View fragmentPaymentsView;
    private Button parentCancelButton;
    private Button parentSaveButton;

    /**
     * Shared handle opened in onCreate and released through DatabaseManager in onDestroy; used by
     * the list queries, the fee dialog and RefreshList.
     */
    private SQLiteDatabase db;

    private Button btnGoods;
    private TextView paymentTotalTextView;
    private ListView detailsListView;
    /**
     * Customer id and name, copied into every chooser and editor intent and saved in
     * onSaveInstanceState.
     */
    private String ctmIDString;
    private String ctmNameString;
    /**
     * _id of the fee row whose dialog is open; set on click and read when OK is pressed.
     */
    private long currRecID=0;//记录点击的项

    private CrashApplication publicValues;
    private TextView colHeaderTextView;

    private SimpleCursorAdapter sAdapter;
    /**
     * Cursor behind the current adapter; refreshData and RefreshList close the previous cursor
     * before replacing it, and onDestroy closes it without a null check.
     */
    private Cursor detailsCursor;

    /**
     * "cash" shows billtype 4 fee rows and "good" shows billtype 42 goods rows; it starts as
     * "good" and is replaced by the chooser result's "rtntype".
     */
    private String dispType="good";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching to the pager, so the findViewById calls below work before the
        // fragment has a view, and onCreateView can return the same instance.
        fragmentPaymentsView = getActivity().getLayoutInflater().inflate(R.layout.payments1,
                (ViewGroup) getActivity().findViewById(R.id.mo_viewpager), false);

        publicValues = (CrashApplication) getActivity().getApplication();
        // The right header button's tag carries the customer as "id,name".
        parentSaveButton = (Button) getActivity().findViewById(R.id.header_right_tv);

        // After recreation the values from onSaveInstanceState are used instead of the tag.
        if (savedInstanceState != null) {
            ctmIDString = savedInstanceState.getString("ctmid");
            ctmNameString = savedInstanceState.getString("ctmname");

        } else {
            try{
                // For example, tag "17,Shop" gives ctmIDString "17" and ctmNameString "Shop"; a
                // missing tag or one without a comma throws and leads to the dialog below.
                String[] arr = parentSaveButton.getTag().toString().split("\\,");
                ctmIDString = arr[0];
                ctmNameString = arr[1];
            }catch(Exception e){
                // Not cancelable, so the only way out is OK, which finishes the activity.
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("温馨提示!").setMessage("获取客户信息失败，请返回重试!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();

            }
        }
        parentCancelButton = (Button) getActivity().findViewById(R.id.header_left_tv);


        db =DatabaseManager.getInstance().openDatabase();

        colHeaderTextView = (TextView) fragmentPaymentsView.findViewById(R.id.tvColHeader);
        btnGoods = (Button) fragmentPaymentsView.findViewById(R.id.btnGoods);
        //点击选货
        btnGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Permission "158" with edit type 2 opens the chooser that allows repeated wares;
                // types 0 and 1 open ChoseWaresActivity2; any other case, including type 2 without
                // the permission, opens ChoseWaresActivity.
                if(pubUtils.getPermission(getActivity(), "158", publicValues) && publicValues.getEditWareType() == 2){
                    intent.setClass(getActivity(), RepeatChoseWareActivity.class);
                }else if(publicValues.getEditWareType()==0){
                    intent.setClass(getActivity(), ChoseWaresActivity2.class);
                }else if(publicValues.getEditWareType()==1){
                    intent.setClass(getActivity(), ChoseWaresActivity2.class);
                }else {
                    intent.setClass(getActivity(), ChoseWaresActivity.class);
                }
                intent.putExtra("billtype", 42);
                intent.putExtra("ctmid", ctmIDString);
                intent.putExtra("ctmname", ctmNameString);

                // The activity title picks extra flags: "综合业务" or "配送订单" adds billtype1 88, and
                // "配送订单" also adds saleorder 25 with an empty chosebillno.
                String s = getActivity().getTitle().toString();
                // 票据处理
                if (s.contains("综合业务") || s.contains("配送订单")) {
                    intent.putExtra("billtype1", 88);
                    if (s.contains("配送订单")) {
                        intent.putExtra("saleorder", 25);
                        intent.putExtra("chosebillno", "");
                    }
                }
                intent.putExtra("storehouseid", publicValues.getLocalStoreID()+"");

                // The request code is not checked; onActivityResult acts on any result that
                // carries data.
                startActivityForResult(intent, 0);
            }
        });
        paymentTotalTextView = (TextView) fragmentPaymentsView.findViewById(R.id.tvPaymentTotal);
        detailsListView = (ListView) fragmentPaymentsView.findViewById(R.id.lvDetails);

        // Binds the list for the initial "good" type and gives detailsCursor a value, which
        // RefreshList and onDestroy need because they close it without a null check.
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view can still be attached to an earlier parent; Android throws if a view that
        // already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) fragmentPaymentsView.getParent();
        if (parent != null) {
            parent.removeView(fragmentPaymentsView);
        }
        return fragmentPaymentsView;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // closeDatabase on the shared manager pairs with the openDatabase call in onCreate.
        detailsCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds the adapter and click handler for dispType, closing the old cursor first; any value
     * other than "cash" or "good" leaves the list as it is.
     */
    private void refreshData(){
        if (dispType.equals("cash")){
            if (detailsCursor != null) detailsCursor.close();
            // Querying all columns keeps the _id column, which the cursor adapter needs and which
            // the click handlers receive as the row id.
            detailsCursor=db.query("tmp_possale", null, "billtype=?", new String[]{"4"}, null, null, null, null);
            sAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_payment_costs, detailsCursor,
                    new String[]{"warename", "totalsale"},
                    new int[]{R.id.tvCostName, R.id.tvCostMoney}, 0);
            detailsListView.setAdapter(sAdapter);
            detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                    // The id from a cursor adapter is the row's _id, kept so the OK handler edits
                    // the right row.
                    currRecID = id;
                    TextView moneyView = (TextView) view.findViewById(R.id.tvCostMoney);
                    TextView nameView = (TextView) view.findViewById(R.id.tvCostName);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("费用类型：" + nameView.getText().toString());
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.inputbox, null);
                    builder.setView(v);
                    final EditText inputBoxEditText= (EditText) v.findViewById(R.id.etInputText);
                    // The dialog opens with the amount as shown in the row.
                    inputBoxEditText.setText(moneyView.getText().toString());

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 确认

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empty input becomes "0", which deletes the row. Any value equal to
                            // zero deletes; text that is not a number changes nothing.
                            String symbolString = inputBoxEditText.getText().toString().trim();//应该验证有效性的。
                            double amount = 0;
                            if(!TextUtils.isEmpty(symbolString)) {
                                try {
                                    amount = Double.parseDouble(symbolString);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                            }

                            if (amount == 0) {
                                db.delete("tmp_possale", "_id=?", new String[]{currRecID+""});
                            }else{
                                ContentValues values = new ContentValues();
                                values.put("totalsale", amount);
                                db.update("tmp_possale", values, "_id=?", new String[]{currRecID + ""});
                            }
                            // Re-queries on a worker thread so the list and total show the change;
                            // for example, "12.5" sets totalsale to 12.5, while "0" or "0.00"
                            // removes the row.
                            new RefreshList().execute();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { // 取消

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });
        }
        else if (dispType.equals("good")){
            if (detailsCursor != null) detailsCursor.close();
            detailsCursor = db.query("tmp_possale", null, "billtype=?", new String[]{"42"}, null, null, null, null);
            sAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_framesale, detailsCursor,
                    new String[]{"warename", "warespec", "smlsale", "descnum", "totalsale", "warebarcode"},
                    new int[]{R.id.tvWareName, R.id.tvWareSpec, R.id.tvWarePrice, R.id.tvWareNumber, R.id.tvWareTotalMoney, R.id.tvBarcode}, 0);
            detailsListView.setAdapter(sAdapter);
            detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                    // The clicked row's wareid is used to gather every goods row of the same ware.
                    int wareid = pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_possale", "wareid", "_id=?", new String[]{id + ""});
                    Cursor c;
                    // With repeated wares allowed, only the clicked row is edited; otherwise all
                    // billtype 42 rows of this ware are read together, which can pair a regular
                    // row with a gift row.
                    if(pubUtils.getPermission(getActivity(), "158", publicValues) && publicValues.getEditWareType() == 2){
                        //允许重复选货
                        c = db.query("tmp_possale", null, "_id=?", new String[]{id + ""}, null, null, null, null);
                    }else{
                        c = db.query("tmp_possale", null, " wareid=? and billtype=?", new String[]{wareid + "", "42"}, null, null, null, null);
                    }
                    // The editor opens only when at least one row matched.
                    if (c.getCount()>0) {
                        Intent intent = new Intent();
                        if(pubUtils.getPermission(getActivity(), "158", publicValues) && publicValues.getEditWareType() == 2){
                            intent.setClass(getActivity(),
                                    EditRepeatWareActivity.class);
                        } else {
                            intent.setClass(getActivity(),
                                    EditWare2.class);
                        }

                        // Unlike the chooser, only "综合业务" adds billtype1 here, and "配送订单" adds its
                        // extras on its own.
                        String s = getActivity().getTitle().toString();
                        // 票据处理
                        if (s.contains("综合业务")) {
                            intent.putExtra("billtype1", 88);
                        }
                        if (s.contains("配送订单")) {
                            intent.putExtra("saleorder", 25);
                            intent.putExtra("chosebillno", "");
                        }

                        String gift = "";  //赠品
                        // The first row fills the intent. Every row then sets the regular or the
                        // gift quantity by its mark, so the last row of each kind wins.
                        while(c.moveToNext()){
                            if(c.isFirst()){
                                intent.putExtra("billtype", 42);
                                intent.putExtra("costid", c.getString(c.getColumnIndex("colorcode")));
                                intent.putExtra("costname", c.getString(c.getColumnIndex("colorname")));

                                intent.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));
                                intent.putExtra("warecode", c.getString(c.getColumnIndex("warecode")));
                                intent.putExtra("warebarcode", c.getString(c.getColumnIndex("warebarcode")));
                                intent.putExtra("warename", c.getString(c.getColumnIndex("warename")));
                                intent.putExtra("warespec", c.getString(c.getColumnIndex("warespec")));
                                // Pack factors and unit prices are rounded to 4 places and money
                                // amounts to 2 before they are passed on.
                                intent.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));
                                intent.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));
                                intent.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));
                                intent.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));
                                // The main quantity is sent as "0.0.0" when no row has mark 0.
                                intent.putExtra("fstnumber", "0.0.0");

                                intent.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));
                                intent.putExtra("detailmemo", c.getString(c.getColumnIndex("DetailMemo")));

                                intent.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));
                                intent.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));
                                intent.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));

                                intent.putExtra("ctmid", ctmIDString);
                                intent.putExtra("ctmname", ctmNameString);

                                intent.putExtra("low_saleprice", c.getString(c.getColumnIndex("lowest_smlbatchprice")));
                                intent.putExtra("high_saleprice", c.getString(c.getColumnIndex("highest_smlbatchprice")));
                                intent.putExtra("stocknum", c.getString(c.getColumnIndex("fststocknum")));
                                //标准批发价
                                intent.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));

                            }
                            //判断是否有主次品之分
                            if(c.getInt(c.getColumnIndex("mark")) == 0){
                                intent.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));
                            }else{
                                gift = c.getString(c.getColumnIndex("fstnumber"));
                            }
                        }
                        // An empty gift value is sent as "0.0.0". For example, one mark 0 row and
                        // one mark 1 row send both fstnumber values; a lone mark 1 row leaves
                        // fstnumber at "0.0.0" and sends its own value as the gift quantity.
                        intent.putExtra("giftfstnumber", gift.equals("") ? "0.0.0" : gift);

                        intent.putExtra("isNew", false);
                        // isNew false and the clicked _id tell the editor to change an existing
                        // row rather than add one.
                        intent.putExtra("_id", id+"");
                        startActivity(intent);
                        c.close();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so changes made in the chooser or the editor show on return; after
        // onCreate it also re-queries what refreshData just loaded.
        new RefreshList().execute();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Any result with data must carry "rtntype"; for example, "cash" switches the list to
            // fee rows with the fee layout and dialog.
            dispType=data.getStringExtra("rtntype").toString();
            refreshData();
        }
    }

    //这个方法如果activity被系统销毁之前会调用此方法
    //通过此种方法“bundle”这个参数可以帮助你保存,当activity被系统销毁十五会重新调用曾经保存的原“Activity状态”，这是android平台管理机制
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate when savedInstanceState is not null.
        outState.putString("ctmid",ctmIDString);
        outState.putString("ctmname", ctmNameString);
    }

    //子线程刷新数据
    private class RefreshList extends AsyncTask<Void,Void,Cursor>{

        @Override
        protected Cursor doInBackground(Void... params) {
            // A dispType other than "cash" or "good" queries billtype "0".
            int type = 0;
            if(dispType.equals("cash")){
                type = 4;
            }else if(dispType.equals("good")){
                type = 42;
            }
            // Runs off the UI thread on the shared db handle; the cursor is handed to
            // onPostExecute on the UI thread.
            return db.query("tmp_possale", null, "billtype=?", new String[]{type + ""}, null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor c) {
            ((SimpleCursorAdapter) detailsListView.getAdapter()).changeCursor(c);
            // The swapped-out cursor must be the one bound by refreshData or by an earlier
            // refresh, because detailsCursor is closed and replaced here.
            detailsCursor.close(); //关闭旧游标
            detailsCursor = c;

            // The total sums totalsale over every row, while the billtype and color used for the
            // header come from the first row only.
            double total = 0;
            int billtype = 0;
            String colorname = "";
            String colorcode = "";
            int colindex = c.getColumnIndex("totalsale");

            // An empty cursor keeps total 0 and billtype 0, so the header falls back to "明细列表" and
            // the total shows as 0.
            if(c.getCount()>0){
                c.moveToFirst();

                total = c.getDouble(colindex);
                billtype = c.getInt(c.getColumnIndex("billtype"));
                colorname = c.getString(c.getColumnIndex("colorname"));
                colorcode = c.getString(c.getColumnIndex("colorcode"));

                while (c.moveToNext()) {
                    total += c.getDouble(colindex);
                }

            }

            //取颜色名用于明细头改名
            if(billtype == 42){
                if(TextUtils.isEmpty(colorname)) {
                    colHeaderTextView.setText("明细列表");
                    colHeaderTextView.setTag("0");
                }else{
                    colHeaderTextView.setText("【" + colorname + "】货抵明细");
                    colHeaderTextView.setTag(colorcode);
                }
            }else if(billtype == 4){
                // Counts fee rows with a separate query and shows "费用明细" when any exist.
                int count = pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_possale", "ifnull(count(*),0)", "billtype=?", new String[]{"4"});
                if(count > 0) {
                    colHeaderTextView.setText("费用明细");
                    colHeaderTextView.setTag("0");
                }else{
                    colHeaderTextView.setText("明细列表");
                    colHeaderTextView.setTag("0");
                }
            }else{
                colHeaderTextView.setText("明细列表");
                colHeaderTextView.setTag("0");
            }

            // The summed total is rounded by pubUtils.round to 2 decimals before display.
            paymentTotalTextView.setText(String.valueOf(pubUtils.round(total,2)));
        }
    }
}
