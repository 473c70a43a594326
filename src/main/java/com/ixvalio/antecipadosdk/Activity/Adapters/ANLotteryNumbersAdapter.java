/*
 * Lists lottery numbers as strings in a RecyclerView, inflating antecipado_fragment_lottery_number
 * for each row and writing the string at that position into its single text view.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.R;

import java.util.List;

public class ANLotteryNumbersAdapter extends RecyclerView.Adapter<ANLotteryNumbersAdapter.CustomViewHolder> {

    /**
     * Held by reference rather than copied; getItemCount reads its size on each call.
     */
    @NonNull private final List<String> mList;
    @NonNull private final LayoutInflater mLayoutInflater;

    @SuppressWarnings("ConstantConditions")
    public ANLotteryNumbersAdapter(@NonNull Context context, @NonNull List<String> list){
        super();
        mList = list;
        // Gets the inflater from the context's system service; the cast relies on that service
        // returning a LayoutInflater.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.antecipado_fragment_lottery_number, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.textViewLotteryNumbersNumber.setText(mList.get(position));
    }

    @Override public int getItemCount() {
        return mList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        final TextView textViewLotteryNumbersNumber;

        CustomViewHolder(View view) {
            super(view);
            // Looked up once per holder so each bind only sets the text.
            textViewLotteryNumbersNumber = view.findViewById(R.id.textview_lotterynumbers_number);
        }
    }
}
