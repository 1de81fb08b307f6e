/*
 * Sticky-header list adapter over string-keyed rows grouped by "type". The constructor and refresh
 * each scan the list once to record where each run of equal "type" values starts, along with that
 * run's label. The SectionIndexer methods map between positions and those runs. getView shows bill
 * number, money and name, and getHeaderView shows the row's type as a header. The sticky grouping
 * itself uses the numeric "type1" value from getHeaderId, which is a separate key from the one the
 * sections are built on.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CheckSaleOrderAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {
    private ArrayList<HashMap<String, String>> list;
    private Context context;
    /**
     * Start position of each run of equal "type" values, in ascending order; the first entry is
     * always 0.
     */
    private int[] sectionIndices;
    private String[] sectionHeaders;

    public CheckSaleOrderAdapter(Context context,
                                 ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
        // Indices must be computed before headers, because getSectionHeaders reads this field.
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
    }

    public void refresh(ArrayList<HashMap<String, String>> list) {
        this.list = list;
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
        notifyDataSetChanged();
    }

    /**
     * Needs a non-empty list, since it reads element 0 before looping, and every later row needs a
     * non-null "type" for equals. Runs are detected by comparing neighbours only, so a type that
     * reappears later opens a new section; for example, types A,A,B,B,B,A give indices [0,2,5].
     */
    private int[] getSectionIndices() {
        List<Integer> sectionIndices = new ArrayList<>();
        String previousType = list.get(0).get("type");
        sectionIndices.add(0);
        for (int i = 1; i < list.size(); i++) {
            String sstate = list.get(i).get("type");
            if (!sstate.equals(previousType)) {
                //这意味着上一部分已经结束而新一部分刚刚开始
                sectionIndices.add(i);
                previousType = sstate;
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Each section's label is the "type" of its first row; with indices [0,2,5] above, the headers
     * are A, B, A.
     */
    private String[] getSectionHeaders() {
        String[] sectionsHeader = new String[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            sectionsHeader[i] = list.get(sectionIndices[i]).get("type");
        }
        return sectionsHeader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.allys_item, null);
            holder.tv_danju = (TextView) convertView.findViewById(R.id.tv_djnum);
            holder.tv_allmoney = (TextView) convertView.findViewById(R.id.tv_allmoney);
            holder.tv_shpname = (TextView) convertView.findViewById(R.id.tv_shpname);
            holder.tv_shpstate = (TextView) convertView.findViewById(R.id.tv_shpstate);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns a missing value into the text "null" instead of throwing.
        holder.tv_danju.setText("" + list.get(position).get("billno"));
        holder.tv_allmoney.setText("" + list.get(position).get("money"));
        holder.tv_shpname.setText("" + list.get(position).get("name"));
        return convertView;
    }

    class ViewHolder {
        TextView tv_danju, tv_allmoney, tv_shpname, tv_shpstate, tv_state;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holderHeader;
        if (convertView == null) {
            holderHeader = new HeaderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_list_item_1,
                    null);
            holderHeader.tvHeader = (TextView) convertView
                    .findViewById(android.R.id.text1);
            convertView.setTag(holderHeader);
        } else {
            holderHeader = (HeaderViewHolder) convertView.getTag();
        }
        holderHeader.tvHeader.setText("" + list.get(position).get("type"));
        holderHeader.tvHeader.setBackgroundColor(context.getResources().getColor(R.color.Background));
        holderHeader.tvHeader.setTextSize(16);
        return convertView;
    }

    class HeaderViewHolder {
        TextView tvHeader;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids share one sticky header; the id comes from "type1" through
        // pubUtils.getInt, not from "type".
        return pubUtils.getInt(list.get(position).get("type1"));
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range section numbers are clamped to the first or last section rather than
        // failing.
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns one less than the first section that starts after position. Example: with
        // indices [0,3,7], position 5 stops at i=2 and returns 1, while position 8 passes all
        // entries and returns 2.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }
}
