/*
 * Shows a two-column grid of a user's benefits for one campaign, with a benefit count and a money
 * balance. Subclasses supply the adapter, item type, placeholder item, cancel test, campaign type
 * and the request for generated benefits. onCreate reads the campaign id and owner from the
 * intent, builds the grid over the shared mBenefits list and calls loadData. loadData resets all
 * state and starts two independent requests: available (pending) benefits here and generated
 * benefits in the subclass. Each callback records its part in the shared fields and calls
 * updateLayout, which redraws counts, balance, messages and spinners from that state; pending
 * entries are prepended and generated ones appended, so placeholders lead whatever order the
 * responses arrive in.
 */
package com.ixvalio.antecipadosdk.Activity.Benefits;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.ANMasterActivity;
import com.ixvalio.antecipadosdk.Model.API.Balance;
import com.ixvalio.antecipadosdk.Model.API.Campaign;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterUserToCampaignBalanceUserRequest;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.PersonAvailableBenefitsResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.PersonBenefitLoyaltyPoint;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.PersonBenefitRuleExtra;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.PersonBenefitRuleQuantity;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.PersonCampaignRuleBalance;
import com.ixvalio.antecipadosdk.Model.API.CampaignGroup;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANAutoResizeTextView;
import com.ixvalio.antecipadosdk.Utils.ANGridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * TBenefit is the grid item type and TAdapter the adapter a subclass builds over mBenefits;
 * updateLayout only calls notifyDataSetChanged on it, so the adapter has to read from that same
 * list.
 */
public abstract class ANBenefitsActivity<TBenefit, TAdapter extends RecyclerView.Adapter> extends ANMasterActivity {

    /**
     * Intent extra keys: the campaign id is read as an int defaulting to 0, the owner as a string
     * that may be null, and the message as an optional string that, when non-empty, replaces the
     * default empty-list text.
     */
    public static final String EXTRA_CAMPAIGN = "antecipado_benefits_campaign";
    public static final String EXTRA_MESSAGE = "antecipado_benefits_message";
    public static final String EXTRA_OWNER = "antecipado_benefits_owner";
    private static final int NUMBER_OF_COLUMNS = 2;
    private static final int GRID_MARGIN_PIXELS = 32;

    private TextView amountTextView;
    private TextView balanceTextView;
    private ProgressBar amountProgressBar;
    private ProgressBar balanceProgressBar;
    private ProgressBar benefitsProgressBar;
    private ANAutoResizeTextView messageTextView;
    private TextView noNumbersTextView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Single list shared with the adapter: cleared on each load, pending placeholders inserted at
     * index 0, generated benefits appended. It is final so the adapter's reference stays valid
     * across reloads.
     */
    private final List<TBenefit> mBenefits = new ArrayList<>();
    private TAdapter mAdapter;
    private int mCampaignId;
    private String mOwnerId;
    /**
     * Balances: null means not yet known, -1 marks a failed or unavailable value shown as "---",
     * and any other value is printed as money; the pending balance takes precedence over the
     * generated one.
     */
    private Float mBalancePending;
    private Float mBalanceGenerated;
    /**
     * Each flag turns true when its request finishes, whether or not it succeeded, and both must
     * be true before the count, the empty-list text and the loader settle. They are boxed, so
     * loadData assigns them before setupMessages or updateLayout unboxes them.
     */
    private Boolean mBenefitsPendingLoaded;
    private Boolean mBenefitsGeneratedLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupRecyclerView dereferences the recycler view and swipeRefreshLayout, so the layout
        // must already be set when it runs, and the extras must be read before loadData builds its
        // requests.
        super.onCreate(savedInstanceState);
        getExtras();
        setupRecyclerView();
        loadData();
    }

    @Override
    protected void hideLoader() {
        // Besides the base loader, stops the pull-to-refresh spinner and hides the grid's progress
        // bar; onRefresh reads that hidden progress bar as "no load running".
        super.hideLoader();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (benefitsProgressBar != null) {
            benefitsProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupView() {
        // bindComponents looks views up in this layout, so it has to follow setContentView.
        setContentView(R.layout.antecipado_activity_benefits);
        bindComponents();
    }

    private void bindComponents() {
        amountProgressBar = findViewById(R.id.progressbar_amount);
        balanceProgressBar = findViewById(R.id.progressbar_balance);
        benefitsProgressBar = findViewById(R.id.progressbar_numbers);
        amountTextView = findViewById(R.id.textview_amount);

        balanceTextView = findViewById(R.id.textview_balance);

        noNumbersTextView = findViewById(R.id.textview_no_numbers);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_refresh);
        messageTextView = findViewById(R.id.textview_message);
    }

    private void getExtras() {
        // 0 when the extra is absent; the value is sent unchanged to both APIs.
        mCampaignId = getIntent().getIntExtra(EXTRA_CAMPAIGN, 0);
        mOwnerId = getIntent().getStringExtra(EXTRA_OWNER);
    }

    /**
     * Package-private so subclasses send the same campaign and owner filter for their
     * generated-benefits request; each call returns a new request.
     */
    FilterUserToCampaignBalanceUserRequest buildFilterUserToCampaignBalanceUserRequest() {
        final FilterUserToCampaignBalanceUserRequest request = new FilterUserToCampaignBalanceUserRequest();
        request.setIdCampaign(mCampaignId);
        request.setOwnerKey(mOwnerId);
        return request;
    }

    private void setupRecyclerView() {
        final RecyclerView recyclerView = findViewById(R.id.rv_benefits);
        final ANGridSpacingItemDecoration itemDecoration = new ANGridSpacingItemDecoration(
                NUMBER_OF_COLUMNS, GRID_MARGIN_PIXELS, true);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setHasFixedSize(true);

        final GridLayoutManager gridLayoutManger = new GridLayoutManager(this, NUMBER_OF_COLUMNS,
                GridLayoutManager.VERTICAL, false);
        gridLayoutManger.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(gridLayoutManger);
        // The adapter receives mBenefits itself, so later changes to that list reach the grid
        // through notifyDataSetChanged in updateLayout.
        mAdapter = getAdapter(mBenefits);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.white, android.R.color.holo_red_dark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The benefits progress bar serves as the in-flight flag: updateLayout hides it
                // once both lists have loaded or while the swipe spinner is showing.
                final boolean showRefresh = (benefitsProgressBar.getVisibility() == View.GONE);
                if (showRefresh) {
                    loadData();
                } else {
                    // A load is already running; just stop the refresh indicator
                    hideLoader();
                }
            }
        });
    }

    private void setupMessages() {
        final String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // A null or empty extra counts as no message; the empty-list text then falls back to the
        // subclass default, and messageTextView is hidden below.
        final Boolean shouldShowMessage = message != null && !TextUtils.isEmpty(message);
        if (shouldShowMessage) {
            noNumbersTextView.setText(message);
            messageTextView.setText(message);
        } else {
            noNumbersTextView.setText(getDefaultMessage());
        }

        // The empty-list text appears only after both requests have finished with no items, so an
        // empty grid is not reported while data is still coming.
        final boolean listLoaded = mBenefitsPendingLoaded && mBenefitsGeneratedLoaded;
        final boolean noItems = mBenefits == null || mBenefits.isEmpty();
        noNumbersTextView.setVisibility(listLoaded && noItems ? View.VISIBLE : View.GONE);
        // The banner is visible only when a message was passed and the empty-list text is not
        // already showing it. Example: message "X", both lists loaded, no items →
        // noNumbersTextView shows "X" and messageTextView is hidden.
        messageTextView.setVisibility(!shouldShowMessage || noNumbersTextView
                .getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    protected abstract String getDefaultMessage();

    protected abstract TAdapter getAdapter(List<TBenefit> objects);

    protected abstract TBenefit createPendingBenefit();

    protected abstract Boolean isBenefitCanceled(TBenefit benefit);

    protected abstract int getCampaignType();

    protected abstract void loadBenefitsGenerated();

    private void loadData() {
        // Resets every field to its not-loaded value before drawing, so a pull-to-refresh starts
        // from spinners rather than stale totals.
        mBalancePending = null;
        mBalanceGenerated = null;
        mBenefitsPendingLoaded = false;
        mBenefitsGeneratedLoaded = false;
        mBenefits.clear();
        updateLayout();
        // Without a network no request is sent; updateLayout above has already drawn the offline
        // state, and the loaded flags stay false.
        if (!isNetworkValid()) {
            return;
        }
        loadBenefitsPending();
        // Both requests run at once and their callbacks may arrive in either order; prepending
        // pending items and appending generated ones keeps pending first.
        loadBenefitsGenerated();
    }

    private void loadBenefitsPending() {
        final Call<List<PersonAvailableBenefitsResponse>> call = CampaignService.getCampaignAntecipadoApi(this,
                "yyyy-MM-dd HH:mm").getAvailableBenefits(mCampaignId, mOwnerId);
        call.enqueue(new Callback<List<PersonAvailableBenefitsResponse>>() {
            @Override
            public void onResponse(final Call<List<PersonAvailableBenefitsResponse>> call,
                                   final Response<List<PersonAvailableBenefitsResponse>> response) {
                if (!response.isSuccessful()) {
                    // A failed response still marks the pending list loaded with nothing added,
                    // and falls back to the generated balance so the balance field can leave its
                    // spinner.
                    addBenefitsPending(null);
                    loadBalanceGenerated();
                    updateLayout();
                    return;
                }

                // Called with null only to set the pending-loaded flag before any early return
                // below.
                addBenefitsPending(null);
                PersonAvailableBenefitsResponse campaignResponse = null;
                // Takes the first entry whose type equals the subclass's campaign type; entries of
                // other types are ignored.
                for (final PersonAvailableBenefitsResponse item : response.body()) {
                    if (item.getType() != getCampaignType()) {
                        continue;
                    }
                    campaignResponse = item;
                    break;
                }

                if (campaignResponse == null) {
                    loadBalanceGenerated();
                    updateLayout();
                    return;
                }

                PersonCampaignRuleBalance ruleBalance = null;
                // Picks the first rule balance flagged default; if none is, ruleBalance stays null
                // and the available quantity decides the balance below.
                for (final PersonCampaignRuleBalance balance : campaignResponse.getCampaignRuleBalance()) {
                    if (!balance.isDefault()) {
                        continue;
                    }

                    ruleBalance = balance;
                    break;
                }

                // Setup available benefits
                // Pending numbers will be shown FIRST
                int quantity = 0;

                for (final PersonBenefitRuleQuantity rule : campaignResponse
                        .getBenefitRuleQuantity()) {
                    // nCopies yields n references to the one object from a single
                    // createPendingBenefit call and throws IllegalArgumentException on a negative
                    // count. Each addAll goes to index 0, so copies from later rules land ahead of
                    // earlier ones, loyalty points ending up first.
                    addBenefitsPending(Collections.nCopies(rule.getAvailableQuantity(),
                            createPendingBenefit()));
                    quantity = quantity + rule.getAvailableQuantity();
                }

                for (final PersonBenefitRuleExtra rule : campaignResponse.getBenefitRuleExtra()) {
                    addBenefitsPending(Collections.nCopies(rule.availableQuantity(),
                            createPendingBenefit()));
                    quantity = quantity + rule.availableQuantity();
                }

                for (final PersonBenefitLoyaltyPoint item : campaignResponse.getBenefitLoyaltyPoint()) {
                    addBenefitsPending(Collections.nCopies(item.getAvailableQuantity(),
                            createPendingBenefit()));
                    quantity = quantity + item.getAvailableQuantity();
                }

                // Balance pending
                if (ruleBalance != null) {
                    // A default rule balance wins. Without one, zero available benefits hands the
                    // balance to the generated-balance request, while some available benefits set
                    // -1, shown as "---". Example: no default balance and 3 available →
                    // mBalancePending = -1.
                    mBalancePending = ruleBalance.getBalance();
                } else if (quantity == 0) {
                    loadBalanceGenerated();
                } else {
                    mBalancePending = -1f;
                }

                updateLayout();
            }

            @Override
            public void onFailure(final Call<List<PersonAvailableBenefitsResponse>> call,
                                  final Throwable t) {
                addBenefitsPending(null);
                loadBalanceGenerated();
                updateLayout();
            }
        });
    }

    private void loadBalanceGenerated() {
        // Shows the balance spinner while this request runs; updateLayout hides it as soon as
        // either balance is non-null.
        balanceProgressBar.setVisibility(View.VISIBLE);
        final FilterUserToCampaignBalanceUserRequest request = buildFilterUserToCampaignBalanceUserRequest();

        final Call<List<CampaignGroup>> call = CampaignService.getCampaignApi(this, "yyyy-MM-dd HH:mm")
                .getBalance(request.toMapString());
        call.enqueue(new Callback<List<CampaignGroup>>() {
            @Override
            public void onResponse(final Call<List<CampaignGroup>> call,
                                   final Response<List<CampaignGroup>> response) {
                if (!response.isSuccessful()) {
                    // -1 makes updateLayout show "---" for the balance.
                    mBalanceGenerated = -1f;
                    updateLayout();
                    return;
                }

                // Stays 0 when the body, its first group or that group's subgroups are null or
                // empty, or when no balance is flagged default, so the balance then shows as zero
                // rather than "---".
                Float result = 0f;
                if (response.body() != null && !response.body().isEmpty() && response.body()
                        .get(0).getSubgroups() != null && !response.body().get(0).getSubgroups()
                        .isEmpty()) {

                    // Only the first subgroup of the first group is read; later groups and
                    // subgroups are ignored.
                    final Campaign subgroup = response.body().get(0).getSubgroups().get(0);
                    for (final Balance balance : subgroup.getBalances()) {
                        if (!balance.isDefault()) {
                            continue;
                        }

                        result = balance.getBalance();
                        break;
                    }
                }

                mBalanceGenerated = result;
                updateLayout();
            }

            @Override
            public void onFailure(final Call<List<CampaignGroup>> call, final Throwable t) {
                mBalanceGenerated = -1f;
                updateLayout();
            }
        });
    }

    /**
     * Marks the pending list loaded even for null, then inserts at the front so pending items
     * precede any generated ones already appended; it does not redraw, so callers call
     * updateLayout.
     */
    private void addBenefitsPending(final List<TBenefit> benefits) {
        mBenefitsPendingLoaded = true;
        if (benefits == null) {
            return;
        }
        mBenefits.addAll(0, benefits);
    }

    /**
     * The list is marked loaded even for null, and the layout refreshes either way.
     */
    void addBenefitsGenerated(final List<TBenefit> benefits) {
        // Package-private entry point for the subclasses' callbacks; unlike addBenefitsPending it
        // redraws by itself.
        mBenefitsGeneratedLoaded = true;
        if (benefits == null) {
            updateLayout();
            return;
        }
        mBenefits.addAll(benefits);
        updateLayout();
    }

    private void updateLayout() {
        setupMessages();
        // The offline branch runs after setupMessages and overrides it: placeholders, no spinners,
        // the offline notice and hideLoader, even while the loaded flags are false.
        if (!isNetworkValid()) {
            amountTextView.setText("---");
            balanceTextView.setText("---");
            amountProgressBar.setVisibility(View.GONE);
            balanceProgressBar.setVisibility(View.GONE);
            benefitsProgressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.GONE);
            noNumbersTextView.setVisibility(View.VISIBLE);
            noNumbersTextView.setText("Sem conexão com a internet");
            hideLoader();
            return;
        }

        // True once either balance is known, the -1 marker included.
        final Boolean hasBalance = mBalancePending != null || mBalanceGenerated != null;
        final Boolean allLoaded = mBenefitsPendingLoaded && mBenefitsGeneratedLoaded;

        // Counts every item the subclass does not report as canceled, placeholders included.
        // Example: 2 placeholders plus 3 coupons with one canceled → 4.
        int benefits = 0;
        for (final TBenefit item : mBenefits) {
            final Boolean isCanceled = isBenefitCanceled(item);
            if (isCanceled) {
                continue;
            }
            ++benefits;
        }

        // The count stays blank until both lists are loaded, so no partial total is shown.
        final String amountString = allLoaded ? String.valueOf(benefits) : "";
        amountTextView.setText(amountString);

        if (hasBalance) {
            // If either balance is -1, the user will see "---"
            final boolean isBalancePending = mBalancePending != null && mBalancePending == -1f;
            final boolean isBalanceGenerated = mBalanceGenerated != null && mBalanceGenerated == -1f;

            // If either balance is -1 the text is "---" even when the other holds a value;
            // otherwise the pending balance is used when set, else the generated one, with two
            // decimals in the default locale. Example: pending null, generated 12.5 → "R$ 12.50"
            // where the decimal separator is a dot.
            final String balanceString = isBalancePending || isBalanceGenerated ?
                    "---" :
                    String.format("R$ %.2f", mBalancePending != null ? mBalancePending : mBalanceGenerated);

            balanceTextView.setText(balanceString);
        } else {
            balanceTextView.setText("");
        }

        mAdapter.notifyDataSetChanged();

        amountProgressBar.setVisibility(allLoaded ? View.GONE : View.VISIBLE);
        balanceProgressBar.setVisibility(hasBalance ? View.GONE : View.VISIBLE);
        // While the swipe spinner is active the grid's own progress bar stays hidden, so only one
        // indicator shows.
        final boolean hideBenefitsProgressBar = allLoaded || swipeRefreshLayout.isRefreshing();
        benefitsProgressBar.setVisibility(hideBenefitsProgressBar ? View.GONE : View.VISIBLE);

        // The loader and swipe spinner stop only once both lists are loaded; a balance still
        // loading does not keep them running.
        if (allLoaded) {
            hideLoader();
        }
    }
}
