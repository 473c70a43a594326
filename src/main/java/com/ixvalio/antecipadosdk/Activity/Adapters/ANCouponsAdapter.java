/*
 * Shows a list of coupons in a RecyclerView, one antecipado_fragment_coupon row each.
 * onCreateViewHolder inflates a row and CustomViewHolder looks up its three text views once.
 * onBindViewHolder then fills them from the coupon at that position, so every bind must set or
 * hide each view because holders are reused.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Model.API.Coupon;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANDateHelper;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.text.ParseException;
import java.util.List;

public class ANCouponsAdapter extends RecyclerView.Adapter<ANCouponsAdapter.CustomViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount reads its size on each call.
     */
    @NonNull private final List<Coupon> mList;
    @NonNull private final LayoutInflater mLayoutInflater;

    @SuppressWarnings("ConstantConditions")
    public ANCouponsAdapter(@NonNull Context context, @NonNull List<Coupon> list){
        super();
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.antecipado_fragment_coupon, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override public void onBindViewHolder(CustomViewHolder holder, int position) {
        Coupon coupon = mList.get(position);

        // Ids above zero are shown as the number; zero or a negative id falls back to the
        // benefit_available_title string.
        if(coupon.getCouponId() > 0){
            holder.textViewListCouponsNumber.setText(String.valueOf(coupon.getCouponId()));
        }else{
            holder.textViewListCouponsNumber.setText(R.string.benefit_available_title);
        }

        try {
            if(coupon.getCreatedDateTime() != null) {
                // Reformats the stored timestamp from year-first with seconds to day-first without
                // seconds; a null timestamp hides the date instead.
                holder.textViewListCouponsDate.setText(ANDateHelper.format("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm", coupon.getCreatedDateTime()));
                holder.textViewListCouponsDate.setVisibility(View.VISIBLE);
            }else{
                holder.textViewListCouponsDate.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            holder.textViewListCouponsDate.setVisibility(View.GONE);
            ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), e.getMessage(), e);
        }

        // Reset first so a row recycled from a canceled coupon doesn't keep its ribbon; only
        // canceled coupons show it.
        holder.textViewCouponRibbon.setVisibility(View.GONE);
        if(coupon.isCanceled()) {
            holder.textViewCouponRibbon.setVisibility(View.VISIBLE);
        }
    }

    @Override public int getItemCount() {
        return mList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        final TextView textViewListCouponsNumber;
        final TextView textViewListCouponsDate;
        final TextView textViewCouponRibbon;

        CustomViewHolder(View view) {
            super(view);
            textViewListCouponsNumber = view.findViewById(R.id.textview_listcoupons_number);
            textViewListCouponsDate = view.findViewById(R.id.textview_listcoupons_date);
            textViewCouponRibbon = view.findViewById(R.id.textview_coupon_ribbon);
        }
    }
}
