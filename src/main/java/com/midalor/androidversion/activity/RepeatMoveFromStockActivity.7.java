package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class RepeatMoveFromStockActivity extends Activity {
    private String tag = RepeatMoveFromStockActivity.class.getSimpleName();

    private ArrayList<HashMap<String, String>> kindInfos = null;

    private HashMap<String, String> hm = null;

    private String currWareID = "0";

    private String getWareInfosFromSrvString = "";

    private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
    private CrashApplication publicValues;

    private int ensurestatus = 1;

    private SQLiteDatabase db;

    /**
     * Reports the outcome of a move upload. An empty bill array shows one dialog chosen by result;
     * otherwise each bill's server state is checked and one summary dialog follows the last bill.
     * A null array shows nothing.
     */
    private void updateStock(final String[] mBillNosString, final boolean result) {

        ArrayList<String> errorbillno = new ArrayList<String>();
        if (mBillNosString != null) {
            // isFinishing is checked before each dialog because the window manager rejects a
            // dialog shown on an activity that is closing.
            if (mBillNosString.length == 0 && !RepeatMoveFromStockActivity.this
                    .isFinishing()) {
                // billType 5 selects the 要货 wording, and any other value selects the 退货 wording.
                if (result) {
                    new AlertDialog.Builder(RepeatMoveFromStockActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage(
                                    (billType == 5 ? "上传成功，要货失败"
                                            : "上传成功，退货失败") + (errorbillno.size() > 0 ?
                                            "," + errorbillno.toString() : ""))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // When ensurestatus is 0, CLEAR_TOP with SINGLE_TOP
                                            // pops everything above an existing MainMenuActivity
                                            // and reuses it instead of stacking a new one; any
                                            // other value only closes this screen.
                                            if (ensurestatus == 0) {
                                                Intent intent = new Intent(RepeatMoveFromStockActivity.this, MainMenuActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                finish();
                                            }
                                        }
                                    }).create().show();
                } else {
                    new AlertDialog.Builder(RepeatMoveFromStockActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage((billType == 5 ?
                                    "上传失败，要货不成功" : "上传失败，退货不成功")
                                    + (errorbillno.size() > 0 ?
                                    "," + errorbillno.toString() : ""))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ensurestatus == 0) {
                                                Intent intent = new Intent(RepeatMoveFromStockActivity.this, MainMenuActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                finish();
                                            }
                                        }
                                    }).create().show();
                }
            }

            // Bills are checked one at a time with a blocking server call each, and problems
            // collect in errorbillno so the final dialog can list them all.
            for (int i = 0; i < mBillNosString.length; i++) {
                // 查询单据状态：06 已生效，01 待审核
                String whereString = "select nvl(usestate,'01') from bill_waremove_m where posbillno='" + quoteLiteral(mBillNosString[i]) + "'";
                String usestatestr = httpConn.getHttpString1("getFieldAsString", whereString, publicValues.getSrvUrl());
                // Only an effective bill ("06") reloads local stock, which can happen once per
                // effective bill. An empty or unexpected reply counts as a failed status lookup.
                if ("06".equals(usestatestr)) {
                    pubUtils.getLocalStockNum(getApplicationContext(), publicValues.getLocalStoreID(), publicValues.getSrvUrl(), false);
                } else if ("01".equals(usestatestr)) {
                    errorbillno.add(mBillNosString[i] + "单据待审核");
                } else {
                    errorbillno.add(mBillNosString[i] + "获取单据状态失败");
                }
                // The summary is built only on the last iteration so that a single dialog covers
                // every bill.
                if (i == mBillNosString.length - 1) {
                    // On a failed upload, bill numbers still present in tmp_waremove_m are listed
                    // as upload failures. A query error is swallowed, so those entries can be
                    // missing.
                    if (!result) {
                        Cursor c = null;
                        try {
                            c = db.rawQuery("select billno from tmp_waremove_m ", null);
                            while (c.moveToNext()) {
                                errorbillno.add(c.getString(0) + "上传失败");
                            }
                        } catch (Exception e) {
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                    if (!RepeatMoveFromStockActivity.this.isFinishing()) {
                        new AlertDialog.Builder(RepeatMoveFromStockActivity.this,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("温馨提示!")
                                .setMessage((billType == 5 ?
                                        "要货完成" : "退货完成")
                                        + (errorbillno.size() > 0 ?
                                        "," + errorbillno.toString() : ""))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (ensurestatus == 0) {
                                                    Intent intent = new Intent(RepeatMoveFromStockActivity.this, MainMenuActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(intent);
                                                } else {
                                                    // Only the summary path clears the leave-shop flag
                                                    // before closing.
                                                    publicValues.setLeaveShop(false);
                                                    RepeatMoveFromStockActivity.this.finish();
                                                }

                                            }
                                        }).create().show();
                    }
                }
            }
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. A'1 becomes
     * A''1. Null becomes an empty literal.
     */
    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    //判断上一步界面是从退货入口进入还是要货入口进入
    private int billType;
    private int inStorehouseID;
    private int outStorehouseID;

    /**
     * Stores its result in getWareInfosFromSrvString before sending what=0, so the handler must
     * read that field rather than the message.
     */
    class GetWareInfoThread implements Runnable {
        @Override
        public void run() {
            Message msg = getWareInfoshandler.obtainMessage();
            // The temporary move table reads local ware info, and any other table reads the
            // customer price for ctmIDString.
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                // Fields are joined with commas in a fixed order that readers of the string depend
                // on. Null or zero pack factors become 1. The second price is
                // sndpackgene*smlbatchprice rounded to 2 places, e.g. 12 and 1.5 give 18.00, and
                // it falls back to smlbatchprice when sndpackgene is 0.
                getWareInfosFromSrvString = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity.this, "wareinfo",
                        "Code||','||Name||','||IBarcode||','||BasicSpec||','||case when ifnull(fstpackgene,0)=0 then 1 else fstpackgene end||','||case when ifnull(SndPackgene,0)=0 then 1 else sndpackgene end||','||FstUnit||','||SndUnit||','||ifnull(SmallUnit,'个')||','||FstBatchPrice||','||case when ifnull(sndpackgene,0)=0 then smlbatchprice else round(case when ifnull(sndpackgene,0)=0 then 1 else sndpackgene end*smlbatchprice,2) end||','||SmlBatchPrice||','||SmlBatchPrice||','||updatetime",
                        "id=?", new String[]{currWareID});
            } else {
                getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(RepeatMoveFromStockActivity.this, ctmIDString, currWareID);
            }
            msg.what = 0;
            getWareInfoshandler.sendMessage(msg);
        }
    }

    private String id, ctmIDString, tableNameString;

    private static class ViewHolder {

        private TextView wareNameTextView;
        private TextView wareSpecTextView;
        private TextView wareIDTextView;
        private TextView packgeneNumTextView;
        private TextView packgeneMainNumTextView;
        private ImageView checkedImageView;
        private TextView tv_locastorename;
        private TextView tv_storeName;
        private TextView saleNumTextView;
        private TextView tvBarcode;

    }

    public class WaresListAdapter extends BaseAdapter {

        // 声明适配器相关变量
        private ArrayList<HashMap<String, String>> mList; // 当前条件下所载入的列表
        private Context mContext; // 上下文对象

        // 构造函数
        public WaresListAdapter(ArrayList<HashMap<String, String>> list,
                                Context context) {
            mList = list;
            mContext = context;
        }

        // 更新显示
        public void updataView(int position, ListView listView) {
            int visibleFirstPosi = listView.getFirstVisiblePosition();
            int visibleLastPosi = listView.getLastVisiblePosition();

            if (position >= visibleFirstPosi && position <= visibleLastPosi) {
                // 得到要更新的item的view
                View view = listView.getChildAt(position - visibleFirstPosi);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                String saleNumString;
                String giftNumString;
                // hm is the activity-wide field shared with the kind adapter, so after this call
                // it holds this row.
                hm = mList.get(position);
                // Only the non-temporary table has a gift quantity; the temporary table leaves it
                // empty.
                if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                    saleNumString = pubUtils.getDescNumForCursor(db, inStorehouseID, outStorehouseID, hm.get("ID"));
                    giftNumString = "";
                } else {
                    HashMap<String, String> numMap = pubUtils.getDescNumForCursor(db, billType, outStorehouseID + "", hm.get("ID"));
                    saleNumString = numMap.get("salenum");
                    giftNumString = numMap.get("giftnum");
                }
                // Builds "sale,赠:gift", "赠:gift" or "". For example, salenum 3 with giftnum 1
                // gives "3,赠:1". An empty result unchecks the row.
                if (!TextUtils.isEmpty(saleNumString)) {
                    if (!TextUtils.isEmpty(giftNumString)) {
                        saleNumString = saleNumString + ",赠:" + giftNumString;
                    }
                } else if (!TextUtils.isEmpty(giftNumString)) {
                    saleNumString = "赠:" + giftNumString;
                } else {
                    saleNumString = "";
                }
                if (viewHolder == null) {
                    viewHolder = (ViewHolder) view.getTag();
                }
                if (viewHolder != null) {
                    if (!saleNumString.equals("")) {
                        viewHolder.checkedImageView.setImageResource(R.drawable.check_on);
                        viewHolder.saleNumTextView.setText(saleNumString.toString());
                    } else {
                        viewHolder.checkedImageView.setImageResource(R.drawable.check_off);
                        viewHolder.saleNumTextView.setText("");
                    }
                }
            }
        }

        // 刷新
        public void refresh(ArrayList<HashMap<String, String>> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(RepeatMoveFromStockActivity.this,
                        R.layout.item_wares_includestock, null);
                holder = new ViewHolder();
                holder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);

                holder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);

                holder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);

                holder.packgeneNumTextView = (TextView) convertView.findViewById(R.id.tvWarePackgeneNum);

                holder.packgeneMainNumTextView = (TextView) convertView.findViewById(R.id.tv_mainstorenum);

                holder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
                holder.tv_locastorename = (TextView) convertView.findViewById(R.id.tv_locastorename);
                holder.tv_storeName = (TextView) convertView.findViewById(R.id.tv_storeName);

                holder.saleNumTextView = (TextView) convertView.findViewById(R.id.tvSaleNum);

                holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
                // These views keep their layout visibility unless billType is 5. Recycled rows
                // keep whatever was set when they were inflated.
                if (billType == 5) {
                    holder.tv_locastorename.setVisibility(View.VISIBLE);
                    holder.tv_storeName.setVisibility(View.VISIBLE);
                    holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mList != null)
                hm = mList.get(position);

            // Barcode row is hidden when IBARCODE is null or empty.
            if (TextUtils.isEmpty(hm.get("IBARCODE"))) {
                holder.tvBarcode.setVisibility(View.GONE);
            } else {
                holder.tvBarcode.setVisibility(View.VISIBLE);
                holder.tvBarcode.setText("【" + hm.get("IBARCODE") + "】");
            }
            holder.wareNameTextView.setText(hm.get("NAME"));

            holder.wareSpecTextView.setText(hm.get("BASICSPEC"));

            // A stock value of exactly "0" is shown as 无库存. With stock visible, the main-store
            // number is blank when self-stock is on. With stock hidden, local stock appears only
            // when self-stock is on and the main-store number is always blank.
            if (publicValues.getIsSeeStock()) {
                // 是否显示库存
                if ("0".equals(hm.get("PACKGENE_NUM")))
                    holder.packgeneNumTextView.setText("无库存");
                else
                    holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                if (publicValues.getIsSeeSelfStock()) {
                    // 是否显示母市库存
                    holder.packgeneMainNumTextView.setText("");

                } else {
                    if ("0".equals(hm.get("MAINNUMBER")))
                        holder.packgeneMainNumTextView.setText("无库存");
                    else
                        holder.packgeneMainNumTextView.setText(hm.get("MAINNUMBER"));
                }
            } else {
                //是否显示母市库存
                if (publicValues.getIsSeeSelfStock()) {
                    if ("0".equals(hm.get("PACKGENE_NUM")))
                        holder.packgeneNumTextView.setText("无库存");
                    else
                        holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                } else {
                    holder.packgeneNumTextView.setText("");
                }
                holder.packgeneMainNumTextView.setText("");
            }


            holder.wareIDTextView.setText(hm.get("ID"));
            String saleNumString;
            String giftNumString;
            // Same quantity rule as updataView; keep both in step so a scrolled-in row matches an
            // updated one.
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                saleNumString = pubUtils.getDescNumForCursor(db, inStorehouseID, outStorehouseID, hm.get("ID"));
                giftNumString = "";
            } else {
                HashMap<String, String> map1 = pubUtils.getDescNumForCursor(db, billType, outStorehouseID + "", hm.get("ID"));
                saleNumString = map1.get("salenum");
                giftNumString = map1.get("giftnum");
            }
            if (!TextUtils.isEmpty(saleNumString)) {
                if (!TextUtils.isEmpty(giftNumString)) {
                    saleNumString = saleNumString + ",赠:" + giftNumString;
                }
            } else if (!TextUtils.isEmpty(giftNumString)) {
                saleNumString = "赠:" + giftNumString;
            } else {
                saleNumString = "";
            }

            if (!"".equals(saleNumString)) {
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText(saleNumString);
            } else {
                holder.checkedImageView.setImageResource(R.drawable.check_off);
                holder.saleNumTextView.setText("");
            }

            return convertView;
        }

    }

    public class WareKindListAdapter extends BaseAdapter {
        /**
         * -1 means no kind is highlighted. setSelectItem does not redraw, so callers must notify
         * the adapter afterwards.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return kindInfos == null ? 0 : kindInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return kindInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, so the background is always set explicitly for
            // both selected and unselected rows.
            View view = View.inflate(RepeatMoveFromStockActivity.this,
                    R.layout.item_one_textview, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv1);
            TextView kindID = (TextView) view.findViewById(R.id.tv2);
            LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);

            hm = kindInfos.get(position);
            tvName.setText(hm.get("NAME").toString());
            // The kind ID is kept as the tag of tv2, not as its text, so readers must use getTag.
            kindID.setTag(hm.get("ID").toString());
            if (position == selectItem) {
                llItem.setBackgroundColor(Color.WHITE);
            } else {
                //设置没被选中的条目的颜色
                llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
            }

            return view;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }
}
