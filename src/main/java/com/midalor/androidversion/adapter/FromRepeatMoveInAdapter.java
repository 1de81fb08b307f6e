/*
 * Adapts sale orders and their item maps to an expandable list whose group rows carry checkboxes
 * for picking bills. Per-row check states live in checkboxstates by group index. They are seeded
 * lazily while group rows bind and emptied by notifyDataSetChanged, so the next binds reseed them.
 * Picked bill numbers go to a static list shared by all instances, which outlives reloads and is
 * read or cleared through the two static methods. Child rows show item details plus a short label
 * chosen by bill type.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FromRepeatMoveInAdapter extends BaseExpandableListAdapter {

    /**
     * One entry per group index: 1 is checked, 0 unchecked. Entries are read and toggled at
     * groupPosition, so they must line up with data.
     */
    public ArrayList<Integer> checkboxstates = new ArrayList<Integer>();
    /**
     * Static, so picks are shared by every instance and kept across data reloads until
     * clBillnolist runs.
     */
    private static ArrayList<String> billnolist = new ArrayList<String>();

    public ArrayList<ArrayList<HashMap<String, String>>> data1;
    public ArrayList<SaleOrderInfo> data;

    public FromRepeatMoveInAdapter(Context context, ArrayList<SaleOrderInfo> data,
                                   ArrayList<ArrayList<HashMap<String, String>>> data1) {
        this.mcontext = context;
        this.data = data;
        this.data1 = data1;
    }

    @Override
    public int getGroupCount() {

        return data == null ? 0 : data.size();
    }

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

    /**
     * States are cleared before the base call, so the rebinds it triggers reseed every entry from
     * the current data and billnolist. Without this, an index could keep the state of an order
     * that used to sit at that position.
     */
    @Override
    public void notifyDataSetChanged() {
        checkboxstates.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mcontext, R.layout.explistitems, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox_fff);

            holder.tv_danju = (TextView) convertView
                    .findViewById(R.id.tv_djnum_f);

            holder.tv_allmoney = (TextView) convertView
                    .findViewById(R.id.tv_allmoney_f);

            holder.tv_paidmoney = (TextView) convertView
                    .findViewById(R.id.tv_paidmoney_f);


            holder.tv_shpname = (TextView) convertView
                    .findViewById(R.id.tv_shpname_f);

            holder.tv_shpstate = (TextView) convertView
                    .findViewById(R.id.tv_shpstate_f);

            holder.tv_state = (TextView) convertView
                    .findViewById(R.id.tv_state_f);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_danju.setText(data.get(groupPosition).getBillNo());
        holder.tv_allmoney.setText(data.get(groupPosition).getTotalMoney());
        //已成交金额
        if (data.get(groupPosition).getPAIDMONEY() == null) {
            // A null paid amount is shown as "0".
            holder.tv_paidmoney.setText("0");
        } else {
            holder.tv_paidmoney.setText(data.get(groupPosition).getPAIDMONEY());
        }
        // Seeds the check state from the order, once per group and in index order; a bill already
        // picked (the picks outlive a reload) starts checked. The click handler and the checked
        // state below both read it at groupPosition.
        while (checkboxstates.size() <= groupPosition) {
            SaleOrderInfo order = data.get(checkboxstates.size());
            checkboxstates.add(billnolist.contains(order.getBillNo()) ? 1 : order.getCheckboxsta());
        }

        holder.tv_shpname.setText(data.get(groupPosition).getCustomerName());
        //判断单据状态
        if (data.get(groupPosition).getUseState().equals("2") || data.get(groupPosition).getUseState().equals("02")) {
            // Use state "2" or "02" gives the completed label in red; any other value gives the
            // pending label.
            holder.tv_shpstate.setText("配送完成");
            holder.tv_shpstate.setTextColor(Color.RED);
        } else {
            holder.tv_shpstate.setText("待配送");
        }
        // Code "06" notes that no store is set, in grey; "07" shows the store name in brackets in
        // red, e.g. "(A)"; other codes clear the note.
        switch (data.get(groupPosition).getUsestateCode()) {
            case "06":
                holder.tv_state.setText("(未指定库房)");
                holder.tv_state.setTextColor(Color.GRAY);

                break;
            case "07":
                holder.tv_state.setText("(" + data.get(groupPosition).getStoreName() + ")");
                holder.tv_state.setTextColor(Color.RED);

                break;

            default:
                holder.tv_state.setText("");
                break;
        }
        // A new listener is set on every bind, so a recycled checkbox always acts on this bind's
        // groupPosition. A click turns state 0 into 1 and adds the bill number to billnolist, and
        // turns 1 into 0 and removes that bill number.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (checkboxstates.get(groupPosition) == 0) {
                    checkboxstates.set(groupPosition, 1);
                    billnolist.add(data.get(groupPosition).getBillNo());

                } else if (checkboxstates.get(groupPosition) == 1) {
                    checkboxstates.set(groupPosition, 0);
                    for (int i = 0; i < billnolist.size(); i++) {
                        if (billnolist.get(i).equals(data.get(groupPosition).getBillNo())) {
                            billnolist.remove(i);
                        }
                    }
                }
            }
        });
        // Dropping any checked-change listener first keeps the setChecked calls below from firing
        // one while binding; the box then mirrors checkboxstates.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (checkboxstates.get(groupPosition) == 0) {
            holder.checkBox.setChecked(false);
        } else if (checkboxstates.get(groupPosition) == 1) {
            holder.checkBox.setChecked(true);
        }
        convertView.setTag(R.layout.history_item, groupPosition);
        convertView.setTag(R.layout.warename, -1);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HashMap<String, String> hm = this.data1.get(groupPosition).get(
                childPosition);
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mcontext, R.layout.warename, null);
            holder = new ChildViewHolder();
            holder.wareNameTextView = (TextView) convertView
                    .findViewById(R.id.warename);
            holder.wareNumTextView = (TextView) convertView
                    .findViewById(R.id.num);

            holder.warepriceTextView = (TextView) convertView
                    .findViewById(R.id.tv_wareprice);

            holder.waretypeTextView = (TextView) convertView
                    .findViewById(R.id.tv_state);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.wareNameTextView.setText(hm.get("name") + " " + hm.get("warespec"));
        holder.wareNumTextView.setText(hm.get("num"));
        // An empty unit falls back to "个": fstsale "8" with fstunit "" shows "8/个".
        holder.warepriceTextView.setText(hm.get("fstsale") + "/" + (hm.get("fstunit").equals("") ? "个" : hm.get("fstunit")));
        // pubUtils.getInt turns the billtype string into a code that picks the label. Codes 1 and
        // 13 share a label, 551 and 552 get two-character labels, and e.g. "21" shows "抵".
        int billtype = pubUtils.getInt(hm.get("billtype"));

        if (billtype == 0) {
            holder.waretypeTextView.setText("出 ");
        } else if (billtype == 21) {
            holder.waretypeTextView.setText("抵  ");
        } else if (billtype == 1) {
            holder.waretypeTextView.setText("退  ");
        } else if (billtype == 12) {
            holder.waretypeTextView.setText("增  ");
        } else if (billtype == 2) {
            holder.waretypeTextView.setText("还  ");
        } else if (billtype == 42) {
            holder.waretypeTextView.setText("费  ");
        } else if (billtype == 22) {
            holder.waretypeTextView.setText("特  ");
        } else if (billtype == 13) {
            holder.waretypeTextView.setText("退  ");
        } else if (billtype == 23) {
            holder.waretypeTextView.setText("促  ");
        } else if (billtype == 551) {
            holder.waretypeTextView.setText("换入 ");
        } else if (billtype == 552) {
            holder.waretypeTextView.setText("换出 ");
        }

        // Keyed tags record the group and child index so code holding only the view can locate the
        // item; group rows store -1 as the child index.
        convertView.setTag(R.layout.history_item, groupPosition);
        convertView.setTag(R.layout.warename, childPosition);
        return convertView;
    }

    public class ViewHolder {
        CheckBox checkBox;
        TextView tv_danju;
        TextView tv_allmoney;
        TextView tv_shpname;
        TextView tv_shpstate;
        TextView tv_state;
        TextView tv_paidmoney;
    }

    class ChildViewHolder {
        TextView wareNameTextView;
        TextView wareNumTextView;
        TextView waretypeTextView;
        TextView warepriceTextView;

    }

    /**
     * Used to inflate both row kinds and set once in the constructor.
     */
    private Context mcontext;

    /**
     * Returns the live static list, so callers see picks made through any instance, and any change
     * they make is seen by the adapter.
     */
    public static ArrayList<String> getBillnolist() {
        return billnolist;

    }

    /**
     * Clears the picks for every instance. checkboxstates keeps its values until
     * notifyDataSetChanged runs, so rows still show their old ticks until then.
     */
    public static void clBillnolist() {
        billnolist.clear();

    }
}
