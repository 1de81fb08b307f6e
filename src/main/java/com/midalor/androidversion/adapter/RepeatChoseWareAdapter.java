/*
 * Lists wares for selection, showing name, spec, id and a stock figure. Whether the stock figure
 * appears comes from the application's flags and store IDs plus the saleorder code passed in. The
 * other constructor arguments are stored in fields. refresh swaps the backing list, and getView
 * rebuilds each row from that list.
 */
package com.midalor.androidversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;

import java.util.ArrayList;

/**
 * 选择商品的适配器
 */
public class RepeatChoseWareAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> saleOrders;
    private ArrayList<WareInfos> mList;
    private ArrayList<WareInfos> mList1 = new ArrayList<WareInfos>();
    private int myPos = -1;
    /**
     * Application object that supplies the stock visibility flags and the store IDs compared in
     * getView.
     */
    private CrashApplication publicValues;
    private int billType;
    String saleStorehouseID;
    String currCtmID;
    private Handler handler;
    private ArrayList<SaleOrderInfo> saleOrders1;
    private int saleorder;

    public RepeatChoseWareAdapter(Activity activity, ArrayList<WareInfos> list,
                                  ArrayList<String> saleOrders, int billType, String saleStorehouseID,
                                  String currCtmID, Handler handler, ArrayList<SaleOrderInfo> saleOrders1, int saleorder) {
        this.mList = list;
        this.mContext = activity;
        this.saleOrders = saleOrders;
        // The activity's application must be a CrashApplication, or this cast fails.
        this.publicValues = (CrashApplication) activity.getApplication();
        this.billType = billType;
        this.currCtmID = currCtmID;
        this.saleStorehouseID = saleStorehouseID;
        this.handler = handler;
        this.saleOrders1 = saleOrders1;
        this.saleorder = saleorder;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void refresh(ArrayList<WareInfos> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (mList == null)
            return 0;
        return mList.size();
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
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_wares_includestock, null);
            mHolder = new ViewHolder();

            mHolder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);
            mHolder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);
            mHolder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);
            mHolder.packgeneNumTextView = (TextView) convertView.findViewById(R.id.tvWarePackgeneNum);
            mHolder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Resets the check icon to check_off on every bind, so recycled rows never keep a checked
        // image.
        mHolder.checkedImageView.setImageResource(R.drawable.check_off);

        WareInfos mWareInfos = mList.get(position);
        mHolder.wareNameTextView.setText(mWareInfos.getWareName());
        mHolder.wareSpecTextView.setText(mWareInfos.getWareSpecs());

        // In short, stock is blank either when own-stock viewing is on, saleorder is 25 and the
        // sale order store differs from the local store, or when both flags are off. Otherwise it
        // is shown. Example: see-stock off, own-stock on, saleorder 25 and matching stores shows
        // the number.
        if (publicValues.getIsSeeStock()) {
            if (publicValues.getIsSeeSelfStock()) {
                if (saleorder == 25)//销售订单 25
                {
                    // getSaleOrderStoreID1 must be non-null, since equals is called on its result.
                    if (!publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())) {
                        mHolder.packgeneNumTextView.setText("");
                    } else {
                        // Only the exact string "0" becomes "无库存" (no stock); any other value such
                        // as "12" is shown as is. The stock value must be non-null.
                        if (mWareInfos.getFststocknum().equals("0")) {
                            mHolder.packgeneNumTextView.setText("无库存");
                        } else {
                            mHolder.packgeneNumTextView.setText(mWareInfos.getFststocknum());
                        }
                    }
                } else {
                    if (mWareInfos.getFststocknum().equals("0")) {
                        mHolder.packgeneNumTextView.setText("无库存");
                    } else {
                        mHolder.packgeneNumTextView.setText(mWareInfos.getFststocknum());
                    }
                }
            } else {
                if (mWareInfos.getFststocknum().equals("0")) {
                    mHolder.packgeneNumTextView.setText("无库存");
                } else {
                    mHolder.packgeneNumTextView.setText(mWareInfos.getFststocknum());
                }
            }
        } else {
            // With see-stock off, the own-stock flag alone decides visibility, using the same
            // store rule as above.
            if (publicValues.getIsSeeSelfStock()) {
                if (saleorder == 25)//销售订单 25
                {
                    if (!publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())) {
                        mHolder.packgeneNumTextView.setText("");
                    } else {
                        if (mWareInfos.getFststocknum().equals("0")) {
                            mHolder.packgeneNumTextView.setText("无库存");
                        } else {
                            mHolder.packgeneNumTextView.setText(mWareInfos.getFststocknum());
                        }
                    }
                } else {
                    if (mWareInfos.getFststocknum().equals("0")) {
                        mHolder.packgeneNumTextView.setText("无库存");
                    } else {
                        mHolder.packgeneNumTextView.setText(mWareInfos.getFststocknum());
                    }
                }
            } else {
                // Both flags off hides the stock figure entirely.
                mHolder.packgeneNumTextView.setText("");
            }
        }


        // Concatenating with an empty string turns the id into text, so a numeric id is not taken
        // as a resource id by setText.
        mHolder.wareIDTextView.setText(mWareInfos.getWareId() + "");

        return convertView;
    }

    /**
     * Views cached per row by newly inflated convertViews and read back via the tag.
     */
    class ViewHolder {
        private TextView wareNameTextView;
        private TextView wareSpecTextView;
        private TextView packgeneNumTextView;
        private TextView wareIDTextView;
        private ImageView checkedImageView;
    }
}
