/*
 * Shows a grid of campaigns fetched from the campaign service and filtered on the server by
 * status: in progress, closed or all. When the host activity has a location, results are ordered
 * by distance; otherwise they are ordered by end date, newest first. A text search then narrows
 * the loaded list on the device by title or partner name. Tapping send or detail on an item first
 * fetches that campaign's params, then either runs the participate check or opens the detail
 * screen. The search text and status survive recreation through the saved-state bundle, and a
 * shared config flag triggers a reload on resume.
 */
package com.ixvalio.antecipadosdk.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.ANAcceptanceQuestionActivity;
import com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.Adapters.CampaignAdapter;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Enums.EnumCampaignFilterStatus;
import com.ixvalio.antecipadosdk.Interfaces.CampaignActionsListener;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterCampaignRequest;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANString;
import com.ixvalio.antecipadosdk.Utils.Helpers.ANSharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCampaign extends FragmentBase
        implements CampaignActionsListener,
        SearchView.OnQueryTextListener,
        FloatingActionButton.OnClickListener {

    private static final String TAG = "FragmentCampaign";
    private static final String BUNDLE_STATUS = "bundle_status";
    private static final String BUNDLE_SEARCH = "bundle_search";
    /**
     * Last text typed in the search box, or null if none was typed or restored; it is re-applied
     * after every successful load and written to the saved-state bundle.
     */
    String searchText;
    /**
     * The filter dialog uses this value's ordinal as the index of the checked item, so the
     * dialog's item order must follow the enum's declaration order.
     */
    EnumCampaignFilterStatus filterStatus = EnumCampaignFilterStatus.IN_PROGRESS;
    private SwipeRefreshLayout swipeRefreshLayout_campaign_refresh;
    private SearchView searchView;
    private ProgressBar progressbar_campaign_progress;
    private TextView textview_campaign_empty;
    private RecyclerView recyclerview_campaign_list;
    private CampaignAdapter mCampaignAdapter;
    /**
     * The full list from the last load. Text search always filters this list, not the narrower
     * list the adapter may be showing.
     */
    private List<Campaign> listCampaign;
    private FloatingActionButton floatingactionbutton_campaign_filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the defaults above stay in place; on
        // recreation, the saved values replace them.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(BUNDLE_SEARCH);
            filterStatus = (EnumCampaignFilterStatus) savedInstanceState.getSerializable(BUNDLE_STATUS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SEARCH, searchText);
        outState.putSerializable(BUNDLE_STATUS, filterStatus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadCampaign clears this flag, so each time it is set elsewhere it causes a single
        // reload on the next resume.
        if (AntecipadoConfig.getInstance().needsCampaignRefresh())
            loadCampaign();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listener that onCreateView attached.
        recyclerview_campaign_list.removeOnScrollListener(scrollListener);
    }

    /**
     * Shows either the empty message or the list, never both. The message names the current
     * status: CLOSED and IN_PROGRESS each get a word, and any other status, such as ALL, leaves
     * the word empty.
     */
    private void viewEmpty(boolean show) {
        // This is reached from network callbacks that can finish after the fragment has detached;
        // getString would then throw, so the method returns early.
        if (!isAdded())
            return;

        String message;
        String status = "";
        switch (filterStatus) {
            case CLOSED:
                status = "encerradas";
                break;
            case IN_PROGRESS:
                status = "ativas";
                break;
        }
        message = getString(R.string.message_empty_campaign, status);
        textview_campaign_empty.setText(message);
        textview_campaign_empty.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerview_campaign_list.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * Same toggle as viewEmpty, but with the message for a search that matched nothing; it is used
     * after text filtering.
     */
    private void viewEmptyFilter(boolean show) {
        if (!isAdded())
            return;

        textview_campaign_empty.setText(getString(R.string.message_empty_campaign_filter));
        textview_campaign_empty.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerview_campaign_list.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.antecipado_fragment_campaign, container, false);
        // Without this call onCreateOptionsMenu never runs, and searchView, which the item
        // callbacks use, is never created.
        setHasOptionsMenu(true);
        // The adapter receives this list instance; later loads pass new data to the adapter
        // through animateTo.
        listCampaign = new ArrayList<>();
        swipeRefreshLayout_campaign_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_campaign_refresh);
        progressbar_campaign_progress = (ProgressBar) view.findViewById(R.id.progressbar_campaign_progress);
        textview_campaign_empty = (TextView) view.findViewById(R.id.textview_campaign_empty);
        floatingactionbutton_campaign_filter = (FloatingActionButton) view.findViewById(R.id.floatingactionbutton_campaign_filter);
        floatingactionbutton_campaign_filter.setOnClickListener(this);
        recyclerview_campaign_list = (RecyclerView) view.findViewById(R.id.recyclerview_campaign_list);
        recyclerview_campaign_list.setHasFixedSize(true);
        // getColumns(300) example: a screen 1080 px wide at density 3 is 360 dp, 360/300 = 1.2,
        // which rounds to 1 column; an 800 dp screen gives 2.67, which rounds to 3.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getColumns(300));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerview_campaign_list.setLayoutManager(layoutManager);
        mCampaignAdapter = new CampaignAdapter(getActivity(), listCampaign);
        mCampaignAdapter.setCampaignActionsListener(this);
        recyclerview_campaign_list.setAdapter(mCampaignAdapter);
        recyclerview_campaign_list.addOnScrollListener(scrollListener);
        swipeRefreshLayout_campaign_refresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.white,
                android.R.color.holo_red_dark);
        swipeRefreshLayout_campaign_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCampaign();
            }
        });

        // When offline, no request is made; the list was just created and is empty, so the empty
        // message is shown.
        if (isNetworkValid()) {
            loadCampaign();
        } else {
            viewEmpty(listCampaign.isEmpty());
        }

        return view;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    // Number of columns of the given width (in dp) that fit on the screen
    private int getColumns(int width) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to dp so the column count does not depend on screen density.
        float w = (displayMetrics.widthPixels / density);
        Log.d(TAG, "W: " + w);
        return Math.round(w/width);
    }

    private void showLoader() {
        progressbar_campaign_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Stops both indicators: the swipe spinner used for pull-to-refresh and the progress bar used
     * for other loads.
     */
    @Override
    protected void hideLoader() {
        super.hideLoader();
        swipeRefreshLayout_campaign_refresh.setRefreshing(false);
        progressbar_campaign_progress.setVisibility(View.GONE);
    }

    /**
     * Shows the loader and leaves hiding it to the callback, so each callback path must call
     * hideLoader. It passes null where loadCampaign passes a date pattern.
     */
    private void getCampaignParams(int campaignId, Callback<CampaignParam> callback) {
        showLoader();
        CampaignService.getCampaignApi(getContext(), null).getParams(campaignId).enqueue(callback);
    }

    /**
     * Logs the exception under the given method label, then shows the generic error.
     */
    private void logAndShowError(Exception ex, String method) {
        ANLog.createLog(ANLog.LogType.ERROR, "FragmentCampaign", method, ex);
        showErrorUnknown();
    }

    /**
     * Ação de enviar, na listagem
     *
     * @param v
     * @param campaign
     */
    @Override
    public void onClickSendAction(View v, final Campaign campaign) {
        // Fetches the campaign's params first, because verifyParticipate needs both the campaign
        // and its params.
        getCampaignParams(campaign.getId(), new Callback<CampaignParam>() {
            @Override
            public void onResponse(Call<CampaignParam> call, Response<CampaignParam> response) {
                // A non-success HTTP status stops here with a service error and opens nothing.
                if (!response.isSuccessful()) {
                    hideLoader();
                    showErrorService();
                    return;
                }

                hideLoader();
                try {
                    ANCampaignDetailActivity.verifyParticipate(new ANCampaignDetailActivity.VerifyParticipateParams(getActivity(), campaign, response.body()));
                } catch (Exception ex) {
                    logAndShowError(ex, "onClickSendAction()");
                } finally {
                    // Runs whether or not the participate check threw, so the search box loses
                    // focus and collapses in both cases. searchView must already exist from
                    // onCreateOptionsMenu.
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                }
            }

            @Override
            public void onFailure(Call<CampaignParam> call, Throwable t) {
                hideLoader();
                showErrorService();
            }
        });
    }

    /**
     * Ação de detalhar, na listagem
     *
     * @param v
     * @param campaign
     */
    @Override
    public void onClickDetailAction(View v, final Campaign campaign) {
        getCampaignParams(campaign.getId(), new Callback<CampaignParam>() {
            @Override
            public void onResponse(Call<CampaignParam> call, Response<CampaignParam> response) {
                if (!response.isSuccessful()) {
                    hideLoader();
                    showErrorService();
                    return;
                }

                hideLoader();
                try {
                    Intent intent = new Intent(getActivity(), ANCampaignDetailActivity.class);
                    // These extra keys must match the ones ANCampaignDetailActivity reads. The
                    // Parcelable cast selects that putExtra overload, and any ClassCastException
                    // is caught below.
                    intent.putExtra("com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity.CAMPAIGN", (Parcelable) campaign);
                    intent.putExtra("com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity.CAMPAIGN_PARAMS", (Parcelable) response.body());
                    startActivity(intent);
                } catch (Exception ex) {
                    logAndShowError(ex, "onClickDetailAction()");
                } finally {
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                }
            }

            @Override
            public void onFailure(Call<CampaignParam> call, Throwable t) {
                hideLoader();
                showErrorService();
            }
        });
    }

    /**
     * Clears the refresh flag before anything else, even when offline, so the next resume does not
     * reload again.
     */
    private void loadCampaign() {
        AntecipadoConfig.getInstance().setNeedsCampaignRefresh(false);

        if (!isNetworkValid()) {
            viewEmpty(listCampaign.isEmpty());
            return;
        }
        // A pull-to-refresh already shows its own spinner, so the progress bar is shown only for
        // other triggers.
        if (!swipeRefreshLayout_campaign_refresh.isRefreshing())
            showLoader();
        FilterCampaignRequest filter = new FilterCampaignRequest();

        // Assumes the host is ANHomeActivity; any other host throws ClassCastException here.
        Location location = ((ANHomeActivity)getActivity()).getLocation();

        // The owner key is sent only when an account is present.
        if (User.getAccount() != null)
            filter.setOwnerKey(User.getAccount().getDocumentOnlyNumbers());

        // With a location the request sorts by "distance" ascending, nearest first; without one it
        // sorts by "endDate" descending.
        if (location != null) {
            filter.setLatitude(location.getLatitude());
            filter.setLongitude(location.getLongitude());
            filter.setOrder("distance");
            filter.setSort("ASC");
        } else {
            filter.setOrder("endDate");
            filter.setSort("DESC");
        }

        // CLOSED maps to "ended" and ALL maps to "all"; every other status, including IN_PROGRESS,
        // maps to "active".
        switch (filterStatus) {
            case CLOSED:
                filter.setFilter("ended");
                break;
            case ALL:
                filter.setFilter("all");
                break;
            default:
                filter.setFilter("active");
                break;
        }

        filter.setShowTest(ANSharedPreferencesHelper.isTestMode(getActivity()));
        // The date pattern configures this API instance for parsing dates, and the filter is sent
        // as a query map.
        CampaignService.getCampaignApi(getActivity(), "yyyy-MM-dd HH:mm").getCampaign(filter.toMapString()).enqueue(new Callback<List<Campaign>>() {
            @Override
            public void onResponse(Call<List<Campaign>> call, Response<List<Campaign>> response) {
                if (!response.isSuccessful()) {
                    ANLog.createLog(ANLog.LogType.ERROR, "FragmentCampaign", "loadCampaign()");
                    hideLoader();
                    showNetworkError();
                    return;
                }

                hideLoader();
                try {
                    // If the body is null, isEmpty throws below and the error goes through
                    // logAndShowError.
                    listCampaign = response.body();
                    mCampaignAdapter.animateTo(listCampaign);
                    viewEmpty(listCampaign.isEmpty());
                    // Re-applies the current query so the visible list still matches the search
                    // box after a reload. This replaces the empty view set just above with the
                    // search-specific one.
                    if (searchText != null)
                        onQueryTextChange(searchText);
                } catch (Exception ex) {
                    logAndShowError(ex, "CAMPAIGN");
                }
            }

            @Override
            public void onFailure(Call<List<Campaign>> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, "FragmentCampaign", "loadCampaign()", t);
                hideLoader();
                showErrorService();
            }
        });
    }

    /**
     * searchView is created only here, so the callbacks that use it depend on this having run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_campaign_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Buscar...");
        // Lets the search view expand to the full toolbar width instead of its default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Restores a saved non-empty query without submitting it, and expands the view so the
        // query is visible.
        if (searchView != null && searchText != null && !TextUtils.isEmpty(searchText)) {
            searchView.setQuery(searchText, false);
            searchView.setIconified(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; filtering is already done as the
        // user types.
        return false;
    }

    /**
     * Filters the full list and updates the adapter on every keystroke. Empty text matches every
     * campaign, because contains("") is true, so clearing the box shows the whole list again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchText = newText;
        final List<Campaign> filteredModelList = filter(listCampaign, newText);
        mCampaignAdapter.animateTo(filteredModelList);
        // The empty message is decided by the adapter's count after animateTo, not by the filtered
        // list.
        viewEmptyFilter(mCampaignAdapter.getItemCount() <= 0);
        // Scrolls back to the top so the first match is visible after the list changes.
        recyclerview_campaign_list.scrollToPosition(0);
        return true;
    }

    /**
     * Lower-cases the query, the title and the partner name, and passes each through
     * ANString.stringRemoveAccent, so both sides of the comparison are normalized the same way.
     * Example: the query "Promo" becomes "promo" and matches a title "Super Promo" or a partner
     * name containing "promo".
     */
    private List<Campaign> filter(List<Campaign> campaigns, String query) {
        query = ANString.stringRemoveAccent(query.toLowerCase());

        final List<Campaign> filteredModelList = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            final String title = ANString.stringRemoveAccent(campaign.getTitle().toLowerCase());
            final String partner = ANString.stringRemoveAccent(campaign.getPartner().getName().toLowerCase());
            if (title.contains(query) || partner.contains(query)) {
                filteredModelList.add(campaign);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onClick(View view) {
        // View does not override equals, so this compares identity with the filter button.
        if (view.equals(floatingactionbutton_campaign_filter))
            showDialogFilter();
    }

    /**
     * Item index 0 selects IN_PROGRESS, 1 selects CLOSED and any other index selects ALL. Picking
     * an item reloads at once and closes the dialog; Cancel leaves the status unchanged.
     */
    private void showDialogFilter() {
        final CharSequence[] items = {"Em Andamento", "Encerradas", "Todas"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filtrar campanhas:");
        builder.setSingleChoiceItems(items, filterStatus.ordinal(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        filterStatus = EnumCampaignFilterStatus.IN_PROGRESS;
                        break;
                    case 1:
                        filterStatus = EnumCampaignFilterStatus.CLOSED;
                        break;
                    default:
                        filterStatus = EnumCampaignFilterStatus.ALL;
                        break;
                }
                loadCampaign();

                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    // Result

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for ACCEPTANCE_QUESTION is handled. Anything else is ignored.
        if (requestCode == ANAcceptanceQuestionActivity.ACCEPTANCE_QUESTION && resultCode == Activity.RESULT_OK) {
            // The extras are keyed by the names of the Params enum constants, which must match
            // what ANAcceptanceQuestionActivity puts into its result.
            Campaign campaign = data.getParcelableExtra(ANAcceptanceQuestionActivity.Params.campaign.name());
            CampaignParam campaignParam = data.getParcelableExtra(ANAcceptanceQuestionActivity.Params.campaignParams.name());
            ANCampaignDetailActivity.VerifyParticipateParams verify;
            verify = new ANCampaignDetailActivity.VerifyParticipateParams(mActivity, campaign, campaignParam);
            // Runs the participate check with the ask-to-participate flag turned off.
            verify.setShouldAskParticipate(false);
            try {
                ANCampaignDetailActivity.verifyParticipate(verify);
            } catch (Exception ex) {
                ANLog.createLog(ANLog.LogType.ERROR, "FragmentCampaign", "acceptanceQuestion()", ex);
                showErrorUnknown();
            }
        }
    }
}
