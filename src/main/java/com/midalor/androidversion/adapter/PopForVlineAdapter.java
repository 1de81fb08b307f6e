/*
 * Lists plan names in a RecyclerView popup and reports the tapped row's position to one listener.
 * The caller must register that listener with setOnItemViewClickListener before any row is tapped,
 * because the click handler calls it without a null check.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.Plan;

import java.util.List;

public class PopForVlineAdapter extends RecyclerView.Adapter<PopForVlineAdapter.ViewHolder> {
    Context context;
    private List<Plan> list;

    public PopForVlineAdapter(Context context, List<Plan> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemforpopvline, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.textView.setText(list.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards only the position; the receiver must look the plan up in its own list.
                onItemViewClickListener.onitemviewclick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, unlike adapters that treat null as empty.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.planname_pop);
        }

    }

    private OnItemViewClickListener onItemViewClickListener;
    public void setOnItemViewClickListener(OnItemViewClickListener lisonItemViewClickListener) {
        onItemViewClickListener = lisonItemViewClickListener;
    }
    /**
     * Callback that receives the bound position of the tapped row.
     */
    public interface OnItemViewClickListener {
        void onitemviewclick(int position);
    }
}
