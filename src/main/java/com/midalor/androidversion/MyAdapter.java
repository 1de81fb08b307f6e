/*
 * Feeds an ExpandableListView with one row per sale order and, beneath it, one row per ware line
 * of that order. Groups come from the data list and children from data1, matched by index, so
 * data1.get(i) must hold the lines of data.get(i) and both lists must stay in step whenever the
 * caller changes them. Each view method reuses a recycled row through a holder kept in its plain
 * tag and fills it from the order object or the line map. It then stamps the row's group and child
 * positions under two keyed tags so code holding the row view can recover them.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midalor.androidversion.entity.SaleOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

    public class MyAdapter extends BaseExpandableListAdapter {

        private Context context;
        /**
         * Public and read directly by index in every group method; after replacing or editing it,
         * the adapter must be notified of the change for the list to redraw.
         */
        public ArrayList<SaleOrderInfo> data;// 组元素数据列表
        /**
         * Each inner list holds one group's children; each map holds string fields that
         * getChildView reads by key: name, warespec, num, fstsale, fstunit and billtype.
         */
        public ArrayList<ArrayList<HashMap<String, String>>> data1;// 子元素数据列表


        public MyAdapter(Context context,ArrayList<SaleOrderInfo> data,ArrayList<ArrayList<HashMap<String, String>>> data1) {
            this.context = context;
            this.data = data;
            this.data1 = data1;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A null data1 yields the boxed Integer 0 rather than a map; otherwise the map at the
            // given group and child positions is returned.
            return data1 == null ? 0 : data1.get(groupPosition).get(
                    childPosition);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Looked up before the row is prepared, so a recycled row and a newly inflated one are
            // both filled from this position's map.
            HashMap<String, String> hashMap = data1.get(groupPosition).get(childPosition);

            ChildViewHolder childViewHolder;

            // convertView is null only when the list offers no recycled row; the view lookups then
            // run once and the holder keeps their results for later reuse.
            if (convertView == null) {

                convertView = View.inflate(context, R.layout.warename, null);

                childViewHolder = new ChildViewHolder();

                childViewHolder.wareNameTextView=(TextView)convertView.findViewById(R.id.warename);
                childViewHolder.wareNumTextView=(TextView)convertView.findViewById(R.id.num);
                childViewHolder.warepriceTextView=(TextView)convertView.findViewById(R.id.tv_wareprice);
                childViewHolder.waretypeTextView=(TextView)convertView.findViewById(R.id.tv_state);

                // The plain tag carries the holder; the keyed tags set at the end of the method
                // hold positions and do not overwrite it.
                convertView.setTag(childViewHolder);

            } else {

                childViewHolder = (ChildViewHolder)convertView.getTag();

            }

            childViewHolder.wareNameTextView.setText(hashMap.get("name")+" "+hashMap.get("warespec"));
            childViewHolder.wareNumTextView.setText(hashMap.get("num"));
            // Price shows as fstsale, a slash, then the unit, with a default unit text when
            // fstunit is empty; fstsale 3.5 with an empty fstunit gives 3.5/个.
            childViewHolder.warepriceTextView.setText(hashMap.get("fstsale")+"/"+(hashMap.get("fstunit").equals("")?"个":hashMap.get("fstunit")));

            // billtype is parsed through pubUtils.getInt on each branch. Codes 551 and 553 share
            // one label, 552 and 554 share another, and 1 and 13 share a third. Any unlisted code
            // clears the text, so a recycled row keeps no stale label.
            if (pubUtils.getInt(hashMap.get("billtype")) == 0) {
               childViewHolder.waretypeTextView.setText("出 ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 21){
                childViewHolder.waretypeTextView.setText("抵  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 1){
                childViewHolder.waretypeTextView.setText("退  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 12){
                childViewHolder.waretypeTextView.setText("增  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 2){
                childViewHolder.waretypeTextView.setText("还  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 42){
                childViewHolder.waretypeTextView.setText("费  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 22){
                childViewHolder.waretypeTextView.setText("特  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 13){
                childViewHolder.waretypeTextView.setText("退  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 23){
                childViewHolder.waretypeTextView.setText("促  ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 551||pubUtils.getInt(hashMap.get("billtype")) == 553){
                childViewHolder.waretypeTextView.setText("换入 ");
            }else if(pubUtils.getInt(hashMap.get("billtype")) == 552||pubUtils.getInt(hashMap.get("billtype")) == 554){
                childViewHolder.waretypeTextView.setText("换出 ");
            }else{
                childViewHolder.waretypeTextView.setText("");
            }

            // Group position goes under the history_item key and child position under the warename
            // key; getGroupView stores -1 under the second key, which is how a group row is told
            // from a child row.
            convertView.setTag(R.layout.history_item, groupPosition);
            convertView.setTag(R.layout.warename, childPosition);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null data1 counts as zero children for every group.
            return data1 == null ? 0 : data1.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, so the list shows nothing.
            return data == null ? 0 : data.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolder groupViewHolder;

            if (convertView == null) {

                // 从xml布局文件中加载选项布局对应的view
                convertView = View.inflate(context, R.layout.allys_item, null);

                groupViewHolder = new ViewHolder();

                groupViewHolder.tv_danju=(TextView)convertView.findViewById(R.id.tv_djnum);
                groupViewHolder.tv_allmoney=(TextView)convertView.findViewById(R.id.tv_allmoney);
                groupViewHolder.tv_paidmoney=(TextView)convertView.findViewById(R.id.tv_paidmoney);
                groupViewHolder.tv_shpname=(TextView)convertView.findViewById(R.id.tv_shpname);
                groupViewHolder.tv_shpstate=(TextView)convertView.findViewById(R.id.tv_shpstate);
                groupViewHolder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
                // Captures the layout's own text colors once, at inflation, so that a recycled row
                // previously turned red can be restored further down.
                groupViewHolder.shpstateColors=groupViewHolder.tv_shpstate.getTextColors();

                convertView.setTag(groupViewHolder);

            } else {

                groupViewHolder = (ViewHolder)convertView.getTag();

            }

            groupViewHolder.tv_danju.setText(data.get(groupPosition).getBillNo());
            groupViewHolder.tv_allmoney.setText(data.get(groupPosition).getTotalMoney());
            // A null paid amount is shown as 0.
            if(data.get(groupPosition).getPAIDMONEY()==null){
                groupViewHolder.tv_paidmoney.setText("0");
            }else{
                groupViewHolder.tv_paidmoney.setText(data.get(groupPosition).getPAIDMONEY());
            }
            groupViewHolder.tv_shpname.setText(data.get(groupPosition).getCustomerName());

            // Both 2 and 02 count as delivered; the other branch reapplies the saved default
            // colors because a reused row may still be red.
            if (data.get(groupPosition).getUseState().equals("2")||data.get(groupPosition).getUseState().equals("02")) {
                groupViewHolder.tv_shpstate.setText("配送完成");
                groupViewHolder.tv_shpstate.setTextColor(Color.RED);
            } else {
                groupViewHolder.tv_shpstate.setText("待配送");
                groupViewHolder.tv_shpstate.setTextColor(groupViewHolder.shpstateColors);
            }

            // 06 shows a gray placeholder, 07 shows the store name in red parentheses, and any
            // other code clears the text so a recycled row keeps no old value.
            switch (data.get(groupPosition).getUsestateCode()){
                case "06":
                    groupViewHolder.tv_state.setText("(未指定库房)");
                    groupViewHolder.tv_state.setTextColor(Color.GRAY);
                    break;
                case "07":
                    groupViewHolder.tv_state.setText("("+data.get(groupPosition).getStoreName()+")");
                    groupViewHolder.tv_state.setTextColor(Color.RED);
                    break;
                default:
                    groupViewHolder.tv_state.setText("");
                    break;
            }

            convertView.setTag(R.layout.history_item, groupPosition);
            // -1 under the child key marks this as a group row for whatever reads the position
            // tags.
            convertView.setTag(R.layout.warename, -1);

            return convertView;
        }

        /**
         * Caches the group row's text views together with the default colors of the delivery-state
         * view.
         */
        public class ViewHolder {

            TextView tv_danju;//单据号
            TextView tv_allmoney;//总金额
            TextView tv_paidmoney;
            TextView tv_shpname;//商户名
            TextView tv_shpstate;
            TextView tv_state;
            ColorStateList shpstateColors;

        }

        class ChildViewHolder {

            TextView wareNameTextView;
            TextView wareNumTextView;
            TextView warepriceTextView;
            TextView waretypeTextView;

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; because hasStableIds returns false, the list does not rely
            // on them across data changes.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is simply its index in data.
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row is selectable, so child click listeners on the list receive taps.
            return true;
        }

    }
