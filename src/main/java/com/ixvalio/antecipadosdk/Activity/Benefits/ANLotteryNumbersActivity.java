/*
 * Lottery-number variant of the benefits screen, where each item is a number held as text.
 * Placeholders are one localized available-benefit title, nothing counts as canceled so every item
 * is counted, and generated numbers come from a campaign-API call filtered by campaign and owner.
 * The numbers of every returned campaign are gathered into one list, sorted ascending, and passed
 * to addBenefitsGenerated, which also runs with null on failure so the base screen finishes
 * loading.
 */
package com.ixvalio.antecipadosdk.Activity.Benefits;

import com.ixvalio.antecipadosdk.Activity.Adapters.ANLotteryNumbersAdapter;
import com.ixvalio.antecipadosdk.Enums.IxvalioCampaignType;
import com.ixvalio.antecipadosdk.Model.API.Campaign;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterUserToCampaignBalanceUserRequest;
import com.ixvalio.antecipadosdk.Model.API.LotteryNumber;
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

public class ANLotteryNumbersActivity extends ANBenefitsActivity<String, ANLotteryNumbersAdapter> {

    @Override
    protected ANLotteryNumbersAdapter getAdapter(final List<String> objects) {
        return new ANLotteryNumbersAdapter(this, objects);
    }

    @Override
    protected String createPendingBenefit() {
        // Every placeholder shows this same string; the base class repeats one instance per
        // available benefit.
        return getString(R.string.benefit_available_title);
    }

    @Override
    protected Boolean isBenefitCanceled(final String number) {
        // Lottery numbers have no canceled state, so the base count includes every item,
        // placeholders included.
        return false;
    }

    @Override
    protected String getDefaultMessage() {
        return getString(R.string.antecipado_you_dont_have_lucky_numbers);
    }

    @Override
    protected void loadBenefitsGenerated() {
        final FilterUserToCampaignBalanceUserRequest request = buildFilterUserToCampaignBalanceUserRequest();

        final Call<List<Campaign>> call = CampaignService.getCampaignApi(this, "yyyy-MM-dd HH:mm")
                .getLotteryNumbers(request.toMapString());
        call.enqueue(new Callback<List<Campaign>>() {
            @Override
            public void onResponse(final Call<List<Campaign>> call,
                                   final Response<List<Campaign>> response) {
                if (!response.isSuccessful()) {
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "getNumbers");
                    showToast("Falha ao carregar os cupons eletrônicos");
                    // Null marks the generated list loaded without adding items, letting the
                    // spinners stop.
                    addBenefitsGenerated(null);
                    return;
                }

                final List<String> numbersSorted = getLotteryNumbers(response.body());
                addBenefitsGenerated(numbersSorted);
            }

            @Override
            public void onFailure(final Call<List<Campaign>> call, final Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "getNumbers", t);
                showToast("Falha ao carregar os cupons eletrônicos");
                addBenefitsGenerated(null);
                showErrorService();
            }
        });
    }

    /**
     * Flattens the numbers of all campaigns, skipping any campaign with a null or empty list; a
     * null or empty response gives an empty list, which the base class treats as loaded with no
     * numbers.
     */
    private List<String> getLotteryNumbers(final List<Campaign> antecipadoCampaigns) {
        final List<String> numbers = new ArrayList<>();
        if (antecipadoCampaigns == null || antecipadoCampaigns.isEmpty()) {
            return numbers;
        }
        for (final Campaign campaign : antecipadoCampaigns) {
            final List<LotteryNumber> lotteryNumbers = campaign.getLotteryNumbers();
            if (lotteryNumbers == null || lotteryNumbers.isEmpty()) {
                continue;
            }

            for (final LotteryNumber item : lotteryNumbers) {
                final long lotteryNumber = item.getNumber();
                // Stored as decimal text because the item type is String; the comparator below
                // parses the text back to long.
                numbers.add(Long.toString(lotteryNumber));
            }
        }

        Collections.sort(numbers, new Comparator<String>() {
            @Override
            public int compare(final String o1, final String o2) {
                // A shorter string goes first, otherwise the parsed values compare ascending.
                // Example: "7" vs "12" → "7" is shorter and sorts first; "45" vs "23" → same
                // length, 23 first. Parsing cannot fail here since every entry came from
                // Long.toString.
                final int o1Size = o1.length();
                final int o2Size = o2.length();
                if (o1Size < o2Size) {
                    return -1;
                }

                final long first = Long.parseLong(o1);
                final long second = Long.parseLong(o2);

                return first > second ? 1 : first < second ? -1 : 0;
            }
        });

        return numbers;
    }

    @Override
    protected int getCampaignType() {
        return IxvalioCampaignType.LOTTERY;
    }
}
