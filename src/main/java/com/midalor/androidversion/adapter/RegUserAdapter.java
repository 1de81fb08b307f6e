/*
 * Lists registered users in a RecyclerView with name, date, address, email, memo and mobile
 * number. Tapping a row starts a phone call to the number shown in that row. The holder caches
 * every text view once, and the click handler reads the number back from the bound view.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.RegUser;

import java.util.List;

public class RegUserAdapter extends RecyclerView.Adapter<RegUserAdapter.ViewHolder> {
    Context context;
    /**
     * The list must be non-null, because getItemCount and onBindViewHolder read it directly.
     */
    private List<RegUser> list;

    public RegUserAdapter(Context context, List<RegUser> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates into the parent without attaching, as RecyclerView requires.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_rv_reguser, parent, false);
        return new RegUserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        viewHolder.name_item_reguser.setText(list.get(position).getName());
        viewHolder.idate_item_reguser.setText(list.get(position).getIdate());
        viewHolder.address_item_reguser.setText(list.get(position).getAddress());
        viewHolder.email_item_reguser.setText(list.get(position).getE_mail());
        viewHolder.memo_item_reguser.setText(list.get(position).getMemo());
        viewHolder.mobilephone_item_reguser.setText(list.get(position).getMobilephone());
        // The listener is replaced on each bind, so it always uses this holder's current text.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the displayed text, e.g. "13800000000" becomes
                // tel:13800000000. ACTION_CALL dials directly, so the app needs the CALL_PHONE
                // permission or startActivity fails.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + viewHolder.mobilephone_item_reguser.getText()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_item_reguser;
        TextView idate_item_reguser;
        TextView address_item_reguser;
        TextView email_item_reguser;
        TextView memo_item_reguser;
        TextView mobilephone_item_reguser;

        /**
         * Looks up each view once per holder, so binding does no findViewById calls.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name_item_reguser = (TextView) itemView.findViewById(R.id.name_item_reguser);
            idate_item_reguser = (TextView) itemView.findViewById(R.id.idate_item_reguser);
            address_item_reguser = (TextView) itemView.findViewById(R.id.address_item_reguser);
            email_item_reguser = (TextView) itemView.findViewById(R.id.email_item_reguser);
            memo_item_reguser = (TextView) itemView.findViewById(R.id.memo_item_reguser);
            mobilephone_item_reguser = (TextView) itemView.findViewById(R.id.mobilephone_item_reguser);
        }
    }
}
