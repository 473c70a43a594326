/*
 * Coupon variant of the benefits screen: placeholders are coupons with id 0 that are not canceled,
 * canceled coupons are left out of the count, and generated coupons come from a campaign-API call
 * filtered by campaign and owner. The response's coupon entries are unwrapped, sorted with larger
 * ids first and handed to addBenefitsGenerated, which also runs with null on any failure so the
 * base screen can finish loading.
 */
package com.ixvalio.antecipadosdk.Activity.Benefits;

import com.ixvalio.antecipadosdk.Activity.Adapters.ANCouponsAdapter;
import com.ixvalio.antecipadosdk.Enums.IxvalioCampaignType;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CampaignCouponResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CouponsResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterUserToCampaignBalanceUserRequest;
import com.ixvalio.antecipadosdk.Model.API.Coupon;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANCouponsActivity extends ANBenefitsActivity<Coupon, ANCouponsAdapter> {

    @Override
    protected ANCouponsAdapter getAdapter(final List<Coupon> objects) {
        return new ANCouponsAdapter(this, objects);
    }

    @Override
    protected Coupon createPendingBenefit() {
        // Id 0 and canceled false, so the base count includes every placeholder.
        final Coupon coupon = new Coupon();
        coupon.setCouponId(0L);
        coupon.setCanceled(false);
        return coupon;
    }

    @Override
    protected Boolean isBenefitCanceled(final Coupon coupon) {
        return coupon.isCanceled();
    }

    @Override
    protected String getDefaultMessage() {
        return getString(R.string.antecipado_you_dont_have_coupons);
    }

    @Override
    protected void loadBenefitsGenerated() {
        final FilterUserToCampaignBalanceUserRequest request = buildFilterUserToCampaignBalanceUserRequest();

        final Call<CampaignCouponResponse> call = CampaignService.getCampaignApi(this, "yyyy-MM-dd HH:mm")
                .getCoupons(request.toMapString());
        call.enqueue(new Callback<CampaignCouponResponse>() {
            @Override
            public void onResponse(Call<CampaignCouponResponse> call, Response<CampaignCouponResponse> response) {
                if (!response.isSuccessful()) {
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "getCoupons");
                    showToast("Falha ao carregar os cupons");
                    // Null still marks the generated list loaded, so the spinners can stop after
                    // an error response.
                    addBenefitsGenerated(null);
                    return;
                }

                // A null coupon list turns into null here, and addBenefitsGenerated then adds
                // nothing but still marks the list loaded.
                final List<Coupon> coupons = sortCoupons(response.body().getCoupons());
                addBenefitsGenerated(coupons);
            }

            @Override
            public void onFailure(Call<CampaignCouponResponse> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "getCoupons", t);
                showToast("Falha ao carregar os cupons");
                addBenefitsGenerated(null);
                showErrorService();
            }
        });
    }

    /**
     * Unwraps each group's coupon in response order, then sorts the new list in place.
     */
    private List<Coupon> sortCoupons(final List<CouponsResponse> couponsList) {
        if (couponsList == null) {
            return null;
        }

        final List<Coupon> coupons = new ArrayList<>();
        for (CouponsResponse couponsGroup : couponsList) {
            coupons.add(couponsGroup.getCoupon());
        }

        Collections.sort(coupons, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon o1, Coupon o2) {
                // An id with more decimal digits goes first; otherwise ids compare numerically,
                // larger first. Example: 100 vs 99 → 100 has three digits and sorts before 99; 45
                // vs 72 → same length, 72 first.
                final int o1Size = String.valueOf(o1.getCouponId()).length();
                final int o2Size = String.valueOf(o2.getCouponId()).length();

                if (o1Size > o2Size) {
                    return -1;
                }
                final long first = o1.getCouponId();
                final long second = o2.getCouponId();
                return first > second ? -1 : (first < second ? 1 : 0);
            }
        });

        return coupons;
    }

    @Override
    protected int getCampaignType() {
        return IxvalioCampaignType.COUPON;
    }
}
