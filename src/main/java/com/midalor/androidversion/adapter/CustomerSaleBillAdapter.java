/*
 * Adapts a list of sale orders to a two-level expandable list. Each order in data is a group row,
 * and data1 holds its item maps at the same index, shown as child rows. Group rows show the bill
 * number, total, customer name and a state drawn in a state-specific color. Child rows show the
 * item name with its spec, quantity, price per unit and product date. Both row kinds keep their
 * views in a holder stored as the view's tag, and stamp group and child positions under keyed
 * tags.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerSaleBillAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * data1.get(i) holds the item maps shown under order i, so when data1 is non-null it needs an
     * entry for every group index of data.
     */
    public ArrayList<ArrayList<HashMap<String, String>>> data1;
    public ArrayList<SaleOrderInfo> data;

    public CustomerSaleBillAdapter(Context context, ArrayList<SaleOrderInfo> data, ArrayList<ArrayList<HashMap<String, String>>> data1) {
        this.context = context;
        this.data = data;
        this.data1 = data1;
    }

    /**
     * Binds an order into the same row layout as getGroupView, but turns the use state into one of
     * two fixed labels: "2" or "02" shows the completed label in red, any other value the pending
     * label in black. The use-state code then adds a store note: "06" gives a grey placeholder,
     * "07" the store name in red (store "A" shows "(A)"), and any other code clears it.
     */
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view is inflated with a null parent, so the layout root's own layout params are not
        // applied; the holder saved as the plain tag lets a recycled row skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.allys_item, null);
            holder = new ViewHolder();

            holder.tv_danju = (TextView) convertView
                    .findViewById(R.id.tv_djnum);

            holder.tv_allmoney = (TextView) convertView
                    .findViewById(R.id.tv_allmoney);

            holder.tv_shpname = (TextView) convertView
                    .findViewById(R.id.tv_shpname);

            holder.tv_shpstate = (TextView) convertView
                    .findViewById(R.id.tv_shpstate);

            holder.tv_state = (TextView) convertView
                    .findViewById(R.id.tv_state);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_danju.setText(data.get(position).getBillNo());
        holder.tv_allmoney.setText(data.get(position).getTotalMoney());
        holder.tv_shpname.setText(data.get(position).getCustomerName());
        //判断单据状态
        if (data.get(position).getUseState().equals("2") || data.get(position).getUseState().equals("02")) {
            holder.tv_shpstate.setText("配送完成");
            holder.tv_shpstate.setTextColor(Color.RED);
        } else {
            holder.tv_shpstate.setText("待配送");
            holder.tv_shpstate.setTextColor(Color.BLACK);
        }
        switch (data.get(position).getUsestateCode()) {
            case "06":
                holder.tv_state.setText("(未指定库房)");
                holder.tv_state.setTextColor(Color.GRAY);

                break;
            case "07":
                holder.tv_state.setText("(" + data.get(position).getStoreName() + ")");
                holder.tv_state.setTextColor(Color.RED);

                break;

            default:
                holder.tv_state.setText("");
                break;
        }
        return convertView;
    }

    /**
     * A null data list yields no groups instead of failing.
     */
    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * A null data1 gives every group 0 children; otherwise data1 must hold an entry at
     * groupPosition.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return data1 == null ? 0 : data1.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data == null ? null : data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data1 == null ? 0 : data1.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are bare positions, which shift whenever the lists change, and that is why hasStableIds
     * reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.allys_item, null);
            holder = new ViewHolder();

            holder.tv_danju = (TextView) convertView
                    .findViewById(R.id.tv_djnum);

            holder.tv_allmoney = (TextView) convertView
                    .findViewById(R.id.tv_allmoney);

            holder.tv_shpname = (TextView) convertView
                    .findViewById(R.id.tv_shpname);

            holder.tv_shpstate = (TextView) convertView
                    .findViewById(R.id.tv_shpstate);

            holder.tv_state = (TextView) convertView
                    .findViewById(R.id.tv_state);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_danju.setText(data.get(groupPosition).getBillNo());
        holder.tv_allmoney.setText(data.get(groupPosition).getTotalMoney());
        holder.tv_shpname.setText(data.get(groupPosition).getCustomerName());
        // The state text is shown unchanged and must not be null, because the switch below
        // dereferences the String.
        String useState = data.get(groupPosition).getUseState();
        holder.tv_shpstate.setText(useState);
        // 按单据状态设置文字颜色
        switch (useState) {
            // Each known state has its own color, e.g. "已发货" is drawn green; any other text,
            // including the numeric codes getView handles, falls back to black.
            case "已完成":
                holder.tv_shpstate.setTextColor(Color.RED);
                break;
            case "待审核":
                holder.tv_shpstate.setTextColor(Color.YELLOW);
                break;
            case "已审核":
                holder.tv_shpstate.setTextColor(Color.LTGRAY);
                break;
            case "已发货":
                holder.tv_shpstate.setTextColor(Color.GREEN);
                break;
            case "待发货":
                holder.tv_shpstate.setTextColor(Color.BLUE);
                break;
            default:
                holder.tv_shpstate.setTextColor(Color.BLACK);
                break;
        }
        // Group rows never show a store note; the text is cleared on every bind because the layout
        // and holder are shared with getView, which does fill it.
        holder.tv_state.setText("");
        // Resource ids serve as tag keys: one holds the group index, the other the child index,
        // which is -1 here, so code holding only the view can tell a group row from a child row
        // and find its data.
        convertView.setTag(R.layout.history_item, groupPosition);
        convertView.setTag(R.layout.warename, -1);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Keys read below are name, warespec, num, fstsale, fstunit and productdate. A missing key
        // shows as "null" in the concatenations, but fstunit must be present because equals is
        // called on it.
        HashMap<String, String> hm = this.data1.get(groupPosition).get(childPosition);
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ctmsalebill_layout, null);
            holder = new ChildViewHolder();
            holder.wareNameTextView = (TextView) convertView
                    .findViewById(R.id.warename);
            holder.wareNumTextView = (TextView) convertView
                    .findViewById(R.id.num);

            holder.warepriceTextView = (TextView) convertView
                    .findViewById(R.id.tv_wareprice);

            holder.tvProduct = (TextView) convertView
                    .findViewById(R.id.tv_productdate);


            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        holder.wareNameTextView
                .setText(hm.get("name") + " " + hm.get("warespec"));
        holder.wareNumTextView.setText(hm.get("num"));
        // An empty unit is replaced by "个": fstsale "12.5" with fstunit "" shows "12.5/个", and
        // with fstunit "箱" it shows "12.5/箱".
        holder.warepriceTextView.setText(hm.get("fstsale") + "/" + (hm.get("fstunit").equals("") ? "个" : hm.get("fstunit")));

        holder.tvProduct.setText(hm.get("productdate"));


        // Same keyed tags as on group rows, here carrying the real child index instead of -1.
        convertView.setTag(R.layout.history_item, groupPosition);
        convertView.setTag(R.layout.warename, childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Shared by getView and getGroupView, since both inflate the same row layout and fill the same
     * five text views.
     */
    public class ViewHolder {
        TextView tv_danju;
        TextView tv_allmoney;
        TextView tv_shpname;
        TextView tv_shpstate;
        TextView tv_state;
    }

    class ChildViewHolder {
        TextView wareNameTextView;
        TextView wareNumTextView;
        TextView warepriceTextView;
        TextView tvProduct;

    }
}
