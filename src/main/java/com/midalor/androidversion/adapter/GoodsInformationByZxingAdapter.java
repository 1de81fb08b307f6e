/*
 * Shows a list of strings, one text row each, in reverse of the order they were passed in. A long
 * press on a row opens a yes/no dialog. Confirming removes that string from the list, refreshes
 * every row and then calls the registered OnItemViewClickListener.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.androidversion.R;

import java.util.Collections;
import java.util.List;

public class GoodsInformationByZxingAdapter extends RecyclerView.Adapter<GoodsInformationByZxingAdapter.gviewholder> {
    Context context;
    public List<String> gooodsinfos;
    private OnItemViewClickListener onItemViewClickListener;

    public GoodsInformationByZxingAdapter(Context context, List<String> gooodsinfos) {
        this.context = context;
        // Collections.reverse works in place, so the caller's list is reordered too and the
        // adapter keeps that same list; its last element becomes the first row.
        Collections.reverse(gooodsinfos);

        this.gooodsinfos = gooodsinfos;
    }


    @NonNull
    @Override
    public GoodsInformationByZxingAdapter.gviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_goodsinformation, parent, false);
        return new gviewholder(view);

    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final gviewholder gviewholder, @SuppressLint("RecyclerView") final int position) {

        gviewholder.tvinfo.setText(gooodsinfos.get(position));
        // The bound position is captured for the dialog; the full notifyDataSetChanged after a
        // removal rebinds every row, so the captured positions match the list again.
        gviewholder.tvinfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("删除此条记录提示");
                builder.setMessage("您确定要删除此条记录吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener must have been set through setOnItemViewClickListener
                        // before a removal, or this call fails on null.
                        gooodsinfos.remove(position);

                        notifyDataSetChanged();
                        onItemViewClickListener.onitemviewclick();


                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.create().show();

                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {

        return gooodsinfos.size();
    }

    /**
     * 添加接口
     */
    public interface OnItemViewClickListener {
        /**
         * Called with no arguments after a row is removed; a listener that needs the result reads
         * the public list itself.
         */
        void onitemviewclick();
    }


    /**
     * Holds the single text view of item_goodsinformation so it is looked up once per holder.
     */
    public class gviewholder extends RecyclerView.ViewHolder {
        TextView tvinfo;

        public gviewholder(@NonNull View itemView) {
            super(itemView);
            tvinfo = itemView.findViewById(R.id.item_goodsinfo);
        }
    }


}
