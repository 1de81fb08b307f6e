/*
 * Shows a list of wares for picking onto a bill. Each row shows the name, spec, barcode, ID, a
 * stock text chosen by the CrashApplication flags, and a hint read from tmp_possale with the
 * amounts already entered for that ware. getView builds a row for any position: it sets the check
 * mark and the background from saleOrders (ware IDs as strings), saleOrders1 and further
 * tmp_possale counts. It also posts message 95 for rows that have tmp_possale amounts but are not
 * in saleOrders. updataView takes fresh copies of both order lists and redraws a single visible
 * row in place. The myPos field is shared between both methods, so each one sets it before reading
 * it.
 */
package com.midalor.androidversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;

/**
 * 商品选择适配器
 *
 */
public class ChoseWareAdapter extends BaseAdapter {
    /**
     * Must be the Activity passed to the constructor; it inflates rows and runs every tmp_possale
     * lookup.
     */
    private Context mContext;// 上下文内容
    /**
     * Rows of the list; replaced by reference through refresh.
     */
    private ArrayList<WareInfos> mList = new ArrayList<WareInfos>();//商品基本信息列表
    private CrashApplication publicValues;// 公共变量
    /**
     * Ware IDs as strings; each row tests membership with indexOf on "" + getWareId().
     */
    private ArrayList<String> saleOrders;   //之前订货的商品
    /**
     * Index into saleOrders1 of the entry getView or updataView matched last, or -1 when there is
     * none. All rows share it, so updataView looks it up again for the row it redraws.
     */
    private int myPos = -1;
    /**
     * Selects which tmp_possale filter builds the hint: 2, 1 and 0 each have their own query, and
     * any other value uses the plain bill-type-and-store query.
     */
    private int billType;// 单据类型
    /**
     * Only used by the billType 2 query, to leave out wares listed in ctm_prepayment_remainder for
     * this customer.
     */
    String currCtmID;   //客户ID
    /**
     * Store filter for every hint query except those for billType 1.
     */
    String saleStorehouseID;  //仓库ID
    /**
     * Receives message 95 from getView; updataView never uses it.
     */
    private Handler handler;
    /**
     * The last entry whose ware ID matches a row decides its background: bill type 21 or 12 gives
     * Blue02.
     */
    private ArrayList<SaleOrderInfo> saleOrders1;   //之前订货的商品
    /**
     * When this is 25 and the sale-order store differs from the local store, the self-stock
     * display is left blank.
     */
    private int saleorder;// 订货单类型

    /**
     * The context must be an Activity whose application is a CrashApplication, or the cast fails.
     * The lists are kept as given, so later changes to them by the caller show up on the next
     * bind.
     */
    public ChoseWareAdapter(Activity context, ArrayList<WareInfos> warelist, ArrayList<String> offer, int type, String saleStorehouse, String custmercode, Handler handler, ArrayList<SaleOrderInfo> saleOrderInfos, int saleorder) {
        this.mList = warelist;
        this.mContext = context;
        this.saleOrders = offer;
        publicValues = (CrashApplication) context.getApplication();
        this.billType = type;
        this.currCtmID = custmercode;
        this.saleStorehouseID = saleStorehouse;
        this.handler = handler;
        this.saleOrders1 = saleOrderInfos;
        this.saleorder = saleorder;
    }

    /**
     * Swaps in the new list only and does not notify the list view itself.
     */
    public void refresh(ArrayList<WareInfos> data) {
        this.mList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View iView = convertView;
        ViewHolder holder = null;
        // A layout is inflated and its views looked up only when there is no recycled row. The
        // ViewHolder stored as the tag lets recycled rows skip findViewById.
        if (iView == null) {
            // 获得布局
            iView = View.inflate(mContext, R.layout.item_wares_includestock,
                    null);
            // 创建对象
            holder = new ViewHolder();
            // 初始化对象
            holder.wareNameTextView = (TextView) iView
                    .findViewById(R.id.tvWareName);
            holder.wareSpecTextView = (TextView) iView
                    .findViewById(R.id.tvWareSpec);

            holder.wareIDTextView = (TextView) iView.findViewById(R.id.tvWareID);

            holder.packgeneNumTextView = (TextView) iView
                    .findViewById(R.id.tvWarePackgeneNum);
            holder.saleNumTextView = (TextView) iView
                    .findViewById(R.id.tvSaleNum);

            holder.checkedImageView = (ImageView) iView
                    .findViewById(R.id.ivChecked);

            holder.tvBarcode = (TextView) iView.findViewById(R.id.tvBarcode);

            iView.setTag(holder);
        } else {
            // 获得布局
            holder = (ViewHolder) iView.getTag();
        }
        WareInfos tmpWareInfos = mList.get(position);
        /*************条形码*************/
        if (TextUtils.isEmpty(tmpWareInfos.getWarebarcode())) {
            holder.tvBarcode.setVisibility(View.GONE);
        } else {
            holder.tvBarcode.setVisibility(View.VISIBLE);
            holder.tvBarcode.setText(new StringBuilder().append("【").append(tmpWareInfos.getWarebarcode()).append("】"));
        }
        holder.wareNameTextView.setText(tmpWareInfos.getWareName());
        holder.wareSpecTextView.setText(tmpWareInfos.getWareSpecs());
        // Stock text depends on two flags. If either is on, the text comes from getFststocknum and
        // getmStock: "0" becomes 无库存, and a non-empty mStock is added in parentheses. For example,
        // Fststocknum "12" with mStock "3" gives "12(3)", and "0" with "3" gives "无库存(3)". If both
        // flags are off, the text is blank.
        if (publicValues.getIsSeeStock()) {// 显示库存
            if (publicValues.getIsSeeSelfStock()) {// 显示库存 显示本仓库
                // With self-stock shown, a saleorder of 25 blanks the text when
                // getSaleOrderStoreID1 differs from getLocalStoreID.
                if (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())) {
                    holder.packgeneNumTextView.setText("");
                } else if (tmpWareInfos.getFststocknum().equals("0")) {
                    if (TextUtils.isEmpty(tmpWareInfos.getmStock())) {
                        holder.packgeneNumTextView.setText("无库存");
                    } else {
                        holder.packgeneNumTextView.setText("无库存(" + tmpWareInfos.getmStock() + ")");
                    }
                } else {
                    if (TextUtils.isEmpty(tmpWareInfos.getmStock())) {
                        holder.packgeneNumTextView.setText(tmpWareInfos.getFststocknum());
                    } else {
                        holder.packgeneNumTextView.setText(tmpWareInfos.getFststocknum() + "(" + tmpWareInfos.getmStock() + ")");
                    }
                }
            } else {  // 显示库存 不显示本仓库
                // This branch shows general stock without self-stock and skips the saleorder 25
                // store check.
                if (tmpWareInfos.getFststocknum().equals("0")) {
                    if (TextUtils.isEmpty(tmpWareInfos.getmStock())) {
                        holder.packgeneNumTextView.setText("无库存");
                    } else {
                        holder.packgeneNumTextView.setText("无库存(" + tmpWareInfos.getmStock() + ")");
                    }
                } else {
                    if (TextUtils.isEmpty(tmpWareInfos.getmStock())) {
                        holder.packgeneNumTextView.setText(tmpWareInfos.getFststocknum());
                    } else {
                        holder.packgeneNumTextView.setText(tmpWareInfos.getFststocknum() + "(" + tmpWareInfos.getmStock() + ")");
                    }
                }
            }
        } else if (publicValues.getIsSeeSelfStock()) {// 显示本仓库
            if (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())) {
                holder.packgeneNumTextView.setText("");
            } else if (tmpWareInfos.getFststocknum().equals("0")) {
                if (TextUtils.isEmpty(tmpWareInfos.getmStock())) {
                    holder.packgeneNumTextView.setText("无库存");
                } else {
                    holder.packgeneNumTextView.setText("无库存(" + tmpWareInfos.getmStock() + ")");
                }
            } else {
                if (TextUtils.isEmpty(tmpWareInfos.getmStock())) {
                    holder.packgeneNumTextView.setText(tmpWareInfos.getFststocknum());
                } else {
                    holder.packgeneNumTextView.setText(tmpWareInfos.getFststocknum() + "(" + tmpWareInfos.getmStock() + ")");
                }
            }
        } else {
            holder.packgeneNumTextView.setText("");
        }
        holder.wareIDTextView.setText("" + tmpWareInfos.getWareId());
        // The hint has two parts, each read from tmp_possale.descnum: a sale part (mark=0) and a
        // gift part (mark=1, or smlsale='0' for billType 1).
        String saleNumTextView = "";  //销售提示
        String saleNumTextView1 = "";  //赠送提示
        // billType 2 matches its own bill type and store. It also leaves out wares in the
        // customer's ctm_prepayment_remainder list.
        if (billType == 2) {
            saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and mark=0 and wareid not in " +
                    "(Select wareid From ctm_prepayment_remainder where customerid=?)", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId(), currCtmID});
            saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and mark=1 and wareid not in " +
                    "(Select wareid From ctm_prepayment_remainder where customerid=?)", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId(), currCtmID});
        } else if (billType == 1) {
            // billType 1 also takes rows of bill types 12 and 13 from any store.
            saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?)  and wareid=? and mark=0", new String[]{"" + this.billType, "12", "13", "" + tmpWareInfos.getWareId()});
            saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?)  and wareid=? and smlsale='0'", new String[]{"" + this.billType, "12", "13", "" + tmpWareInfos.getWareId()});
        } else if (billType == 0) {
            // billType 0 also takes rows of bill types 21 and 23, limited to the current store.
            saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?) and storehouseid=? and wareid=? and mark=0", new String[]{"" + this.billType, "21", "23", saleStorehouseID, "" + tmpWareInfos.getWareId()});
            saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?) and storehouseid=? and wareid=? and mark=1", new String[]{"" + this.billType, "21", "23", saleStorehouseID, "" + tmpWareInfos.getWareId()});
        } else {
            // Any other billType matches that exact bill type and store.
            saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype =? and storehouseid=? and wareid=? and mark=0", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId()});
            saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype =? and storehouseid=? and wareid=? and mark=1", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId()});
        }
        //判断是否显示赠送
        if (!TextUtils.isEmpty(saleNumTextView)) {
            if (!TextUtils.isEmpty(saleNumTextView1)) {
                saleNumTextView = saleNumTextView + ",赠:" + saleNumTextView1;
            }
        } else {
            if (!TextUtils.isEmpty(saleNumTextView1)) {
                saleNumTextView = "赠:" + saleNumTextView1;
            } else {
                saleNumTextView = "";
            }
        }
        //判断是否显示选中
        if (saleOrders.indexOf("" + tmpWareInfos.getWareId()) >= 0) {
            // Scanning from the end and breaking on the first hit makes the latest matching entry
            // win; it is also stored in the shared myPos.
            for (int i = saleOrders.size() - 1; i >= 0; i--) {
                if (("" + tmpWareInfos.getWareId()).equals(saleOrders1.get(i).getWareId())) {
                    myPos = i;
                    if (pubUtils.getInt(saleOrders1.get(myPos).getBillType()) == 21 || pubUtils.getInt(saleOrders1.get(myPos).getBillType()) == 12) {
                        iView.setBackgroundResource(R.color.Blue02);
                    } else {
                        iView.setBackgroundResource(R.color.Background);
                    }
                    break;
                }
            }
            holder.checkedImageView.setImageResource(R.drawable.check_on);
            holder.saleNumTextView.setText(saleNumTextView.toString());
        } else {
            // A ware not in saleOrders but with entered amounts is still shown as checked. The
            // handler is told its position through message 95, and this happens every time the row
            // is bound, including while scrolling.
            if (!saleNumTextView.toString().equals("")) {
                myPos = -1;
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText(saleNumTextView.toString());
                Message msg = new Message();
                msg.what = 95;
                msg.arg1 = position;
                handler.sendMessage(msg);
                // Background by bill: for billType 1, Blue02 if tmp_possale has any bill type 12
                // row for the ware. For billType 0, Blue03 if it has any bill type 21 row.
                // Everything else gets the default background.
                if (billType == 1) {
                    if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{"" + tmpWareInfos.getWareId()}) > 0) {
                        iView.setBackgroundResource(R.color.Blue02);
                    } else {
                        iView.setBackgroundResource(R.color.Background);
                    }
                } else if (billType == 0) {
                    if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?", new String[]{"" + tmpWareInfos.getWareId(), "21"}) > 0) {
                        iView.setBackgroundResource(R.color.Blue03);
                    } else {
                        // Only this branch sets the hint's text color.
                        holder.saleNumTextView.setTextColor(Color.BLACK);
                        iView.setBackgroundResource(R.color.Background);
                    }
                } else {
                    iView.setBackgroundResource(R.color.Background);
                }
            } else {
                // Not ordered and nothing entered: unchecked, no hint, default background.
                holder.checkedImageView.setImageResource(R.drawable.check_off);
                holder.saleNumTextView.setText("");
                iView.setBackgroundResource(R.color.Background);
            }
        }
        return iView;
    }


    /**
     * Row views looked up once per inflated layout and reused through the view tag.
     */
    class ViewHolder {// 内部类
        private TextView wareNameTextView, wareSpecTextView,
                packgeneNumTextView, saleNumTextView, wareIDTextView,
                tvBarcode;
        private ImageView checkedImageView;
    }

    /**
     * 刷新指定Item
     * @param position
     * @param listView
     */
    public void updataView(int position, ListView listView, ArrayList<SaleOrderInfo> saleOrderInfos, ArrayList<String> offer) {
        // Both order lists are replaced before the redraw, and the adapter keeps them, so later
        // getView calls use them too.
        saleOrders1 = saleOrderInfos;
        saleOrders = offer;
        // 获取第一个可见view的位置
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();

        // Only a visible row is redrawn; other rows are rebound by getView when they scroll in.
        // The child index is relative to the first visible row: with first visible 10 and position
        // 13, child 3 is used.
        if (position >= firstPosition && position <= lastPosition) {
            View iView = listView.getChildAt(position - firstPosition);
            ViewHolder holder = (ViewHolder) iView.getTag();
            WareInfos tmpWareInfos = mList.get(position);
            if (holder == null) {
                holder = (ViewHolder) iView.getTag();
            }
            String saleNumTextView = "";  //销售提示
            String saleNumTextView1 = "";  //赠送提示
            // Same hint queries and joining as getView.
            if (billType == 2) {
                saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and mark=0 and wareid not in " +
                        "(Select wareid From ctm_prepayment_remainder where customerid=?)", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId(), currCtmID});
                saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and mark=1 and wareid not in" +
                        " (Select wareid From ctm_prepayment_remainder where customerid=?)", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId(), currCtmID});
            } else if (billType == 1) {
                saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?) and wareid=? and mark=0", new String[]{"" + this.billType, "12", "13", "" + tmpWareInfos.getWareId()});
                saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?) and wareid=? and smlsale='0'", new String[]{"" + this.billType, "12", "13", "" + tmpWareInfos.getWareId()});
            } else if (billType == 0) {
                saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?) and storehouseid=? and wareid=? and mark=0", new String[]{"" + this.billType, "21", "23", saleStorehouseID, "" + tmpWareInfos.getWareId()});
                saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype in(?,?,?) and storehouseid=? and wareid=? and mark=1", new String[]{"" + this.billType, "21", "23", saleStorehouseID, "" + tmpWareInfos.getWareId()});
            } else {
                saleNumTextView = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype =? and storehouseid=? and wareid=? and mark=0", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId()});
                saleNumTextView1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype =? and storehouseid=? and wareid=? and mark=1", new String[]{"" + this.billType, saleStorehouseID, "" + tmpWareInfos.getWareId()});
            }
            //判断是否显示赠送
            if (!TextUtils.isEmpty(saleNumTextView)) {
                if (!TextUtils.isEmpty(saleNumTextView1)) {
                    saleNumTextView = saleNumTextView + ",赠:" + saleNumTextView1;
                }
            } else {
                if (!TextUtils.isEmpty(saleNumTextView1)) {
                    saleNumTextView = "赠:" + saleNumTextView1;
                } else {
                    saleNumTextView = "";
                }
            }
            // For an ordered ware the hint is cleared first and the background is set from
            // saleOrders1. If a hint exists, the next block then shows it and overwrites the
            // background using the tmp_possale counts.
            if (saleOrders.indexOf("" + tmpWareInfos.getWareId()) >= 0) {
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText("");
                // myPos is taken from this row's last matching entry in the new order list; -1
                // leaves the background as it is.
                myPos = -1;
                for (int i = saleOrders1.size() - 1; i >= 0; i--) {
                    if (("" + tmpWareInfos.getWareId()).equals(saleOrders1.get(i).getWareId())) {
                        myPos = i;
                        break;
                    }
                }
                if (myPos != -1) {
                    if (pubUtils.getInt(saleOrders1.get(myPos).getBillType()) == 21 || pubUtils.getInt(saleOrders1.get(myPos).getBillType()) == 12) {
                        iView.setBackgroundResource(R.color.Blue02);
                    } else {
                        iView.setBackgroundResource(R.color.Background);
                    }
                }
                // Resetting myPos here means a later reader does not take this row's saleOrders1
                // entry.
                if (!saleNumTextView.equals("")) {
                    myPos = -1;
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(saleNumTextView);
                    if (billType == 1) {
                        if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{"" + tmpWareInfos.getWareId()}) > 0) {
                            iView.setBackgroundResource(R.color.Blue02);
                        } else {
                            iView.setBackgroundResource(R.color.Background);
                        }
                    } else if (billType == 0) {
                        if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?", new String[]{"" + tmpWareInfos.getWareId(), "21"}) > 0) {
                            iView.setBackgroundResource(R.color.Blue03);
                        } else {
                            iView.setBackgroundResource(R.color.Background);
                        }
                    } else {
                        iView.setBackgroundResource(R.color.Background);
                    }
                }
            } else {
                // Matches getView's branch for unordered wares with entered amounts, except that
                // no message 95 is sent and the text color is left alone.
                if (!saleNumTextView.equals("")) {
                    myPos = -1;
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(saleNumTextView);
                    if (billType == 1) {
                        if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{"" + tmpWareInfos.getWareId()}) > 0) {
                            iView.setBackgroundResource(R.color.Blue02);
                        } else {
                            iView.setBackgroundResource(R.color.Background);
                        }
                    } else if (billType == 0) {
                        if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?", new String[]{"" + tmpWareInfos.getWareId(), "21"}) > 0) {
                            iView.setBackgroundResource(R.color.Blue03);
                        } else {
                            iView.setBackgroundResource(R.color.Background);
                        }
                    } else {
                        iView.setBackgroundResource(R.color.Background);
                    }
                } else {
                    // Nothing ordered or entered: the row reverts to unchecked with the default
                    // background.
                    myPos = -1;
                    holder.checkedImageView.setImageResource(R.drawable.check_off);
                    holder.saleNumTextView.setText("");
                    iView.setBackgroundResource(R.color.Background);
                }
            }
        }
    }

}
