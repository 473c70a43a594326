/*
 * Shows one row per required data item with a cross or check icon. The row at a position takes its
 * label from the RequiredDataType constant with the same ordinal and its missing flag from the
 * RequiredData entry at that index. The two must therefore list items in the same order, and the
 * RequiredData size must not exceed the number of constants.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.ANPersonMissingDataActivity;
import com.ixvalio.antecipadosdk.R;

public class ANPersonMissingDataAdapter extends RecyclerView.Adapter<ANPersonMissingDataAdapter.CustomViewHolder> {

    @NonNull private final ANPersonMissingDataActivity.RequiredData mList;
    @NonNull private final LayoutInflater mLayoutInflater;

    @SuppressWarnings("ConstantConditions")
    public ANPersonMissingDataAdapter(@NonNull Context context, @NonNull ANPersonMissingDataActivity.RequiredData list){
        super();
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.antecipado_activity_personmissingdata_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Uses the constant's toString(), so the label is whatever that enum returns; for example,
        // position 0 shows the first declared constant.
        String requiredDataTypeName = ANPersonMissingDataActivity.RequiredDataType.values()[position].toString();
        // True means the item is still missing and gets the cross icon.
        boolean isRequiredDataMissing = mList.get(position);

        holder.textViewPersonMissingDataItemName.setText(requiredDataTypeName);

        // Both branches set an image so a recycled row never keeps the previous item's icon.
        if(isRequiredDataMissing) {
            holder.imageViewPersonMissingDataItemCheck.setImageResource(R.drawable.icon_circle_cross);
        }else{
            holder.imageViewPersonMissingDataItemCheck.setImageResource(R.drawable.icon_circle_check);
        }
    }

    @Override public int getItemCount() {
        return mList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        final TextView textViewPersonMissingDataItemName;
        final ImageView imageViewPersonMissingDataItemCheck;

        CustomViewHolder(View view) {
            super(view);
            textViewPersonMissingDataItemName = view.findViewById(R.id.textview_personmissingdata_itemname);
            imageViewPersonMissingDataItemCheck = view.findViewById(R.id.imageview_personmissingdata_itemcheck);
        }
    }
}
