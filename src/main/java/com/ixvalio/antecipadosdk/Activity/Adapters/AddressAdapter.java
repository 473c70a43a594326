/*
 * Fills a list of address search results. getView reuses the given row or inflates
 * antecipado_activity_searchaddress_item, finds its text views and writes the entry's street, zip
 * code, optional special name, optional neighborhood, and city with state.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Model.Entity.BaseunicaAddressInfo;
import com.ixvalio.antecipadosdk.R;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<BaseunicaAddressInfo> {

    public AddressAdapter(@NonNull Context context, @NonNull List<BaseunicaAddressInfo> addressList) {
        // Passes resource 0 because getView inflates its own layout instead of using the default
        // one.
        super(context, 0, addressList);
    }

    @NonNull @Override public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View currentItemView = convertView;
        // A null convertView means no row is available to reuse, so a new one is inflated.
        if (currentItemView == null) {
            currentItemView = LayoutInflater.from(getContext()).inflate(R.layout.antecipado_activity_searchaddress_item, parent, false);
        }

        TextView textviewAddress = currentItemView.findViewById(R.id.textview_searchaddress_item_address);
        TextView textviewZipcode = currentItemView.findViewById(R.id.textview_searchaddress_item_zipcode);
        TextView textviewSpecialName = currentItemView.findViewById(R.id.textview_searchaddress_item_special);
        TextView textviewNhTitle = currentItemView.findViewById(R.id.textview_searchaddress_item_neighborhood_title);
        TextView textviewNeighborhood = currentItemView.findViewById(R.id.textview_searchaddress_item_neighborhood);
        TextView textviewCity = currentItemView.findViewById(R.id.textview_searchaddress_item_city);

        BaseunicaAddressInfo entry = getItem(position);
        if (entry != null) {
            textviewAddress.setText(entry.getFullStreetName());
            textviewZipcode.setText(entry.getZipcode());
            // Shown only when the special name has non-blank text after trimming; otherwise it is
            // hidden so a reused row drops the previous entry's value.
            if(entry.getSpecialName() != null && entry.getSpecialName().trim().length() > 0){
                textviewSpecialName.setText(entry.getSpecialName());
                textviewSpecialName.setVisibility(View.VISIBLE);
            }else{
                textviewSpecialName.setVisibility(View.GONE);
            }

            // The neighborhood title and value are shown or hidden together, using the same
            // non-blank test.
            if(entry.getNeighborhood() != null && entry.getNeighborhood().trim().length() > 0) {
                textviewNeighborhood.setText(entry.getNeighborhood());
                textviewNhTitle.setVisibility(View.VISIBLE);
                textviewNeighborhood.setVisibility(View.VISIBLE);
            }else{
                textviewNhTitle.setVisibility(View.GONE);
                textviewNeighborhood.setVisibility(View.GONE);
            }

            // Formatted as city, a spaced dash, then state.
            textviewCity.setText(entry.getCity() + " - " + entry.getState());
        }
        return currentItemView;
    }
}
