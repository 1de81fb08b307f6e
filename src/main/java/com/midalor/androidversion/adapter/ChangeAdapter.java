/*
 * RecyclerView adapter for the line items of an exchange bill, with each row held as a HashMap of
 * strings. onBindViewHolder picks a section title and the exchange-product lines from billtype. It
 * shows the title only on rows flagged as headers, then fills ware name, price, quantity, spec,
 * barcode, memo and total. The isShow flag, fixed at construction, decides whether the
 * product-date lines take part in layout at all. An optional item-click listener is attached
 * during binding.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeAdapter extends RecyclerView.Adapter<ChangeAdapter.SameViewHolder> {
    private List<String> prodate;
    private ArrayList<HashMap<String, String>> list;
    private Context context;
    /**
     * When false, every billtype branch hides the exchange-product lines with GONE, so they take
     * no space.
     */
    private boolean isShow;
    private OnItemClickListener onItemClickListener;

    public ChangeAdapter(Context context, ArrayList<HashMap<String, String>> list, boolean isShow) {
        this.context = context;
        this.list = list;
        this.isShow = isShow;
    }

    /**
     * Only rows bound after this call get a click handler, so set the listener before the list is
     * attached or refreshed.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public SameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_samechange_layout, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final SameViewHolder holder, final int position) {
        HashMap<String, String> hashMap = list.get(position);
        // billtype 551 and 552 use only tvChangeInPro, prefixing productdate with the in or out
        // label; any other value goes to the default branch, which can show both lines.
        switch (pubUtils.getInt(hashMap.get("billtype"))) {

            case 551:
                // The out line is only cleared here, since this type uses just the in line.
                holder.tvChangeOutPro.setText("");
                holder.tvTitle.setText("异品换货-换入");
                // When the date is missing, INVISIBLE keeps the line's space, so the row height
                // does not depend on whether a date exists; GONE is used only when isShow is
                // false.
                if (isShow) {
                    if (hashMap.get("productdate") == null) {
                        holder.tvChangeInPro.setVisibility(View.INVISIBLE);
                    } else {
                        holder.tvChangeInPro.setVisibility(View.VISIBLE);
                        holder.tvChangeInPro.setText("换入:" + hashMap.get("productdate"));
                    }
                } else {
                    holder.tvChangeInPro.setVisibility(View.GONE);
                }
                break;
            case 552:
                holder.tvChangeOutPro.setText("");
                holder.tvTitle.setText("异品换货-换出");
                if (isShow) {
                    if (hashMap.get("productdate") == null) {
                        holder.tvChangeInPro.setVisibility(View.INVISIBLE);
                    } else {
                        holder.tvChangeInPro.setVisibility(View.VISIBLE);
                        holder.tvChangeInPro.setText("换出:" + hashMap.get("productdate"));
                    }
                } else {
                    holder.tvChangeInPro.setVisibility(View.GONE);
                }
                break;
            default:
                holder.tvTitle.setText("同品换货");

                if (isShow) {
                    // Both lines hide only when neither productdate nor giftproduct is present.
                    // Otherwise the out line always shows productdate, and the in line shows
                    // giftproduct only when that key is non-null.
                    if (hashMap.get("productdate") == null && hashMap.get("giftproduct") == null) {
                        holder.tvChangeInPro.setVisibility(View.INVISIBLE);
                        holder.tvChangeOutPro.setVisibility(View.INVISIBLE);
                    } else {
                        holder.tvChangeOutPro.setVisibility(View.VISIBLE);
                        if (hashMap.get("giftproduct") == null) {
                            holder.tvChangeOutPro.setText("换出:" + hashMap.get("productdate"));
                            holder.tvChangeInPro.setVisibility(View.INVISIBLE);
                        } else {
                            holder.tvChangeOutPro.setText("换出:" + hashMap.get("productdate"));
                            holder.tvChangeInPro.setVisibility(View.VISIBLE);
                            holder.tvChangeInPro.setText("换入:" + hashMap.get("giftproduct"));
                        }
                    }
                } else {
                    holder.tvChangeOutPro.setVisibility(View.GONE);
                    holder.tvChangeInPro.setVisibility(View.GONE);
                }
                break;

        }

        // Every row must carry an "isheader" value, because a missing key makes equals throw. Only
        // the exact text "true" shows the title; anything else hides it.
        if (hashMap.get("isheader").equals("true")) {
            holder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }

        holder.tvWareName.setText(hashMap.get("warename"));
        holder.tvWarePrice.setText(hashMap.get("smlsale"));
        holder.tvWareNumber.setText(hashMap.get("descnum"));
        holder.tvWareSpec.setText(hashMap.get("warespec"));
        String barcode = hashMap.get("warebarcode");
        // A blank or missing barcode removes the barcode line; otherwise the barcode is shown
        // wrapped in 【】 brackets.
        if (TextUtils.isEmpty(barcode))
            holder.tvBarCode.setVisibility(View.GONE);
        else {
            holder.tvBarCode.setVisibility(View.VISIBLE);
            holder.tvBarCode.setText("【" + barcode + "】");
        }
        holder.tvWareMemo.setText(hashMap.get("detailmemo"));
        holder.tvWareTotalMoney.setText(hashMap.get("totalsale"));
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound; it is not re-read at
                    // click time.
                    onItemClickListener.OnItemClickListener(holder.itemView, position);

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callback for row taps; it receives the row's root view and the adapter position from bind
     * time.
     */
    public interface OnItemClickListener {
        void OnItemClickListener(View view, int position);
    }

    class SameViewHolder extends RecyclerView.ViewHolder {
        TextView tvWareName, tvWarePrice, tvWareNumber, tvWareTotalMoney, tvWareSpec, tvWareMemo, tvBarCode, tvTitle,
                tvChangeOutPro, tvChangeInPro;
        LinearLayout llProduct;

        public SameViewHolder(@NonNull View itemView) {
            super(itemView);
            tvWareName = (TextView) itemView.findViewById(R.id.tvWareName);
            tvWarePrice = (TextView) itemView.findViewById(R.id.tvWarePrice);
            tvWareNumber = (TextView) itemView.findViewById(R.id.tvWareNumber);
            tvWareTotalMoney = (TextView) itemView.findViewById(R.id.tvWareTotalMoney);
            tvWareSpec = (TextView) itemView.findViewById(R.id.tvWareSpec);
            tvWareMemo = (TextView) itemView.findViewById(R.id.tvWareMemo);
            tvBarCode = (TextView) itemView.findViewById(R.id.tvBarcode);
            llProduct = (LinearLayout) itemView.findViewById(R.id.ll_product);
            tvChangeInPro = (TextView) itemView.findViewById(R.id.tv_changein_product);
            tvChangeOutPro = (TextView) itemView.findViewById(R.id.tv_changeout_product);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);

        }
    }
}
