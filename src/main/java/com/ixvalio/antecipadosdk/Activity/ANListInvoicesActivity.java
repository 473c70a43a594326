/*
 * Shows a grid of the invoices a seller has sent for one campaign, fetched from the server for a
 * chosen period and mirrored into local InvoiceData storage. performLoadInvoices empties the
 * on-screen list, requests documents for the day, week or all-time range, deletes stored rows that
 * are not uploading, and builds an InvoiceData from each returned invoice. Each one is saved at
 * once or through mQueueInvoiceData and startQueueProcessing, which then reloads the list from
 * storage. Status filters from the menu read only local storage, and the filter flag, last status
 * and period survive recreation through the saved bundle. The floating button checks campaign
 * participation before opening the camera, and returning from the camera reloads the list.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.antecipadosdk.Activity.Adapters.InvoiceAdapter;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.DialogCustom.ANDetailInvoiceDialog;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Interfaces.CallbackCanParticipate;
import com.ixvalio.antecipadosdk.Interfaces.InvoiceActionsListener;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.Model.Entity.CampaignStatus;
import com.ixvalio.antecipadosdk.Model.Entity.InvoiceV2;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANDateHelper;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANPluralize;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;
import com.ixvalio.antecipadosdk.Utils.PermissionHelper;
import com.ixvalio.antecipadosdk.Utils.SettingsOpenerHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Response;

public class ANListInvoicesActivity extends ANMasterActivity
    implements View.OnClickListener, InvoiceActionsListener, ActionMode.Callback, RecyclerView.OnItemTouchListener
{

    /**
     * Keys for the period, last status filter and filter flag, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String BUNDLE_FILTER_PERIOD = "bundle_filter_period";
    private static final String BUNDLE_LAST_FILTER = "bundle_last_filter";
    private static final String BUNDLE_FILTER = "bundle_filter";
    /**
     * Request code for the camera activity; onActivityResult reloads the list for it whatever the
     * result code.
     */
    private static final int OPEN_CAMERA = 1000;
    /**
     * Target column width in density-independent pixels, used by getColumns to choose how many
     * grid columns fit the screen.
     */
    private static final int INVOICE_WIDTH = 150;

    public static final String CAMPAIGN = "com.ixvalio.antecipadosdk.Activity.ANListInvoicesActivity.CAMPAIGN";
    public static final String CAMPAIGN_PARAM = "com.ixvalio.antecipadosdk.Activity.ANListInvoicesActivity.CAMPAIGN_PARAM";

    /**
     * Request code that ties the storage and internet permission request in loadInvoices to its
     * answer in onRequestPermissionsResult.
     */
    private static final int ANLISTINVOICES_PERMISSION_LOADINVOICES = 203;

    private CoordinatorLayout coordinatorLayoutListInvoices;
    private RecyclerView recyclerviewListInvoicesList;
    private FloatingActionButton floatingActionButtonListInvoicesAdd;
    private TextView textviewListInvoicesEmpty;
    private ProgressBar progressbarListInvoicesProgress;
    private SwipeRefreshLayout swipeRefreshLayoutListInvoicesRefresh;

    private RadioButton radioButtonListInvoicesDay;
    private RadioButton radioButtonListInvoicesWeek;
    private RadioButton radioButtonListInvoicesAll;
    private TextView textviewListInvoicesProcessed;
    private TextView textviewListInvoicesProcessedValue;

    private RelativeLayout relativeLayoutListInvoicesFilter;
    private TextView textviewListInvoicesFilter;
    private Button buttonListInvoicesClearFilter;

    private GestureDetectorCompat gestureDetector;
    private ActionMode actionMode;

    private Campaign mCampaign;
    private CampaignParam mCampaignParam;

    /**
     * Current period filter, DAY by default. updateRadioPeriod copies it into the radio buttons,
     * and updateFilterPeriod copies the checked button back into it before every load.
     */
    FilterPeriod filterPeriod = FilterPeriod.DAY;
    public enum FilterPeriod { DAY, WEEK, ALL }

    /**
     * Rows the adapter shows. It is replaced by setFilter, clearFilter and startQueueProcessing,
     * and onClickInvoiceAction indexes into it by layout position, so it must match what the
     * adapter shows.
     */
    private List<InvoiceData> listInvoices;
    /**
     * Invoices from the latest response that still have to be saved and pushed to the adapter.
     * startQueueProcessing drains it one entry at a time.
     */
    private Queue<InvoiceData> mQueueInvoiceData;

    private InvoiceAdapter mAdapter;
    /**
     * Status of the most recent status filter. It stays set after clearFilter so it can be saved
     * and reapplied, and viewEmpty reads its description while filter is true.
     */
    EnumDocumentStatus lastFilter;
    boolean filter = false;

    /**
     * Count and sum of invoices the server reports as PROCESSED. Both are reset at the start of
     * each load and shown by updateTotalizer.
     */
    private int processedInvoices;
    private float processedValue;

    @Override
    public void setupView() {
        // Binds every view field used later. onCreate uses them right after super.onCreate
        // returns.
        setContentView(R.layout.antecipado_activity_listinvoices);

        progressbarListInvoicesProgress             = (ProgressBar) findViewById(R.id.progressbar_listinvoices_progress);
        swipeRefreshLayoutListInvoicesRefresh       = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_listinvoices_refresh);
        recyclerviewListInvoicesList                = (RecyclerView) findViewById(R.id.recyclerview_listinvoices_list);
        textviewListInvoicesEmpty                   = (TextView) findViewById(R.id.textview_listinvoices_empty);textviewListInvoicesEmpty.setVisibility(View.GONE);
        coordinatorLayoutListInvoices               = (CoordinatorLayout) findViewById(R.id.coordinatorlayout_listinvoices);
        floatingActionButtonListInvoicesAdd         = (FloatingActionButton) findViewById(R.id.floatingactionbutton_listinvoices_add);
        relativeLayoutListInvoicesFilter            = (RelativeLayout) findViewById(R.id.relativelayout_listinvoices_filter);
        textviewListInvoicesFilter                  = (TextView) findViewById(R.id.textview_listinvoices_filter);
        buttonListInvoicesClearFilter               = (Button) findViewById(R.id.button_listinvoices_clear_filter);

        radioButtonListInvoicesDay                  = (RadioButton) findViewById(R.id.radiobutton_listinvoices_day);
        radioButtonListInvoicesWeek                 = (RadioButton) findViewById(R.id.radiobutton_listinvoices_week);
        radioButtonListInvoicesAll                  = (RadioButton) findViewById(R.id.radiobutton_listinvoices_all);
        textviewListInvoicesProcessed               = (TextView) findViewById(R.id.textview_listinvoices_processed);
        textviewListInvoicesProcessedValue          = (TextView) findViewById(R.id.textview_listinvoices_processed_value);
    }

    /**
     * Restores saved state before updateRadioPeriod and the filter reapply run, so the radio
     * buttons and status filter match the recreated activity. Campaign extras are read before
     * configButtonCamera, which needs mCampaign. Any exception in the body is logged and shown as
     * an unknown error instead of crashing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (savedInstanceState != null) {
                filterPeriod = (FilterPeriod) savedInstanceState.getSerializable(BUNDLE_FILTER_PERIOD);
                lastFilter = (EnumDocumentStatus) savedInstanceState.getSerializable(BUNDLE_LAST_FILTER);
                filter = savedInstanceState.getBoolean(BUNDLE_FILTER);
            }

            mCampaign = getIntent().getParcelableExtra(CAMPAIGN);
            mCampaignParam = getIntent().getParcelableExtra(CAMPAIGN_PARAM);

            configButtonCamera();

            listInvoices = new ArrayList<>();

            recyclerviewListInvoicesList.setHasFixedSize(true);
            // The column count is computed once at creation; see getColumns for the arithmetic.
            GridLayoutManager layoutManager = new GridLayoutManager(this, getColumns());
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerviewListInvoicesList.setLayoutManager(layoutManager);

            mAdapter = new InvoiceAdapter(this, listInvoices);
            mAdapter.setInvoiceActionsListener(this);
            recyclerviewListInvoicesList.setAdapter(mAdapter);
            recyclerviewListInvoicesList.addOnItemTouchListener(this);
            gestureDetector = new GestureDetectorCompat(this, new ANListInvoicesOnGestureListener());

            swipeRefreshLayoutListInvoicesRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.white,
                android.R.color.holo_red_dark
            );
            // While an action mode is open, a pull only stops the spinner through hideLoader, so
            // the list and its selection are not reloaded under the user.
            swipeRefreshLayoutListInvoicesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (actionMode == null) {
                        forceRefreshInvoices();
                    }else{
                        hideLoader();
                    }
                }
            });

            buttonListInvoicesClearFilter.setOnClickListener(this);

            setRadioButtonsClickListener();

            updateRadioPeriod();

            // A saved status filter is reapplied from local storage without waiting for the
            // network.
            if (filter && lastFilter != null){
                setFilter(lastFilter);
            }

            // The server load starts only when isShowSnack() returns false.
            if (!isShowSnack()) {
                loadInvoices();
            }

        }catch (Exception e){
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "onCreate()", e);
            showErrorUnknown();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_FILTER_PERIOD, filterPeriod);
        outState.putSerializable(BUNDLE_LAST_FILTER, lastFilter);
        outState.putBoolean(BUNDLE_FILTER, filter);
    }

    /**
     * Reloads the list. performLoadInvoices replaces this campaign's stored invoices once the
     * server answers, so the list is rebuilt entirely from the server.
     */
    private void forceRefreshInvoices(){
        loadInvoices();
    }

    private void setRadioButtonsClickListener() {
        radioButtonListInvoicesDay.setOnClickListener(this);
        radioButtonListInvoicesWeek.setOnClickListener(this);
        radioButtonListInvoicesAll.setOnClickListener(this);
    }

    /**
     * Converts the screen width from pixels to dp and divides by INVOICE_WIDTH, rounding to the
     * nearest whole number. For example, 1080 px at density 3.0 gives 360 dp; 360 / 150 = 2.4,
     * which rounds to 2 columns.
     */
    private int getColumns(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float columnWidth   = INVOICE_WIDTH;
        float screenWidth   = metrics.widthPixels;
        float scalingFactor = getResources().getDisplayMetrics().density;
        float width         = screenWidth / scalingFactor;

        return Math.round(width / columnWidth);
    }

    @Override
    protected void hideLoader() {
        super.hideLoader();
        if(swipeRefreshLayoutListInvoicesRefresh != null)
            swipeRefreshLayoutListInvoicesRefresh.setRefreshing(false);

        if(progressbarListInvoicesProgress != null)
            progressbarListInvoicesProgress.setVisibility(View.GONE);
    }

    private void showLoaderBar(){
        progressbarListInvoicesProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Once the campaign has ended, the add button is hidden. openCamera also rejects ended
     * campaigns with a snackbar.
     */
    private void configButtonCamera() {
        floatingActionButtonListInvoicesAdd.setOnClickListener(this);
        if(mCampaign.isEnded())
            floatingActionButtonListInvoicesAdd.hide();
    }

    /**
     * Chooses the empty message in priority order: active status filter, then ended campaign, then
     * the default. The list and the empty text are always shown opposite each other. With filter
     * true, lastFilter must already be set, because its description is formatted into the text.
     */
    private void viewEmpty(boolean show){
        if(filter) {
            textviewListInvoicesEmpty.setText(String.format(getString(R.string.message_empty_invoices_filter), lastFilter.getDescription()));
        }else if(mCampaign.isEnded()){
            textviewListInvoicesEmpty.setText(getString(R.string.message_empty_invoices_campaign_ended));
        }else{
            textviewListInvoicesEmpty.setText(getString(R.string.message_empty_invoices));
        }
        textviewListInvoicesEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerviewListInvoicesList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the start of the requested range as dd/MM/yyyy. DAY gives today. WEEK adds -7 to
     * DAY_OF_WEEK, which moves the calendar back seven days, so on day 15 of a month it returns
     * day 8. ALL gives null. If no radio button is checked, the empty string is returned.
     */
    private String getStartDate(){
        String date = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();


        if(radioButtonListInvoicesDay.isChecked())
            date = simpleDateFormat.format(calendar.getTime());
        else if (radioButtonListInvoicesWeek.isChecked()) {
            calendar.add(Calendar.DAY_OF_WEEK, -7);
            date = simpleDateFormat.format(calendar.getTime());
        }else if(radioButtonListInvoicesAll.isChecked())
            date = null;

        return date;
    }

    /**
     * Returns the end of the requested range in the same format. DAY gives today, WEEK gives
     * tomorrow, so a week spans from seven days back to one day ahead. ALL gives null, and no
     * checked button gives the empty string.
     */
    private String getEndDate(){
        String date = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        if(radioButtonListInvoicesDay.isChecked())
            date = simpleDateFormat.format(calendar.getTime());
        else if (radioButtonListInvoicesWeek.isChecked()) {
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            date = simpleDateFormat.format(calendar.getTime());
        }else if(radioButtonListInvoicesAll.isChecked())
            date = null;

        return date;
    }

    private void updateRadioPeriod(){
        radioButtonListInvoicesDay.setChecked(filterPeriod.equals(FilterPeriod.DAY));
        radioButtonListInvoicesWeek.setChecked(filterPeriod.equals(FilterPeriod.WEEK));
        radioButtonListInvoicesAll.setChecked(filterPeriod.equals(FilterPeriod.ALL));
    }

    private void updateFilterPeriod(){
        if(radioButtonListInvoicesDay.isChecked())
            filterPeriod = FilterPeriod.DAY;
        else if (radioButtonListInvoicesWeek.isChecked())
            filterPeriod = FilterPeriod.WEEK;
        else if (radioButtonListInvoicesAll.isChecked())
            filterPeriod = FilterPeriod.ALL;
    }

    /**
     * Without a valid network it only hides the loader and returns. The bar loader is skipped when
     * the swipe spinner is already showing, so a pull-to-refresh does not show two indicators.
     */
    private void performLoadInvoices() {
        if(!isNetworkValid()){
            hideLoader();
            return;
        }

        if(!swipeRefreshLayoutListInvoicesRefresh.isRefreshing())
            showLoaderBar();

        textviewListInvoicesEmpty.setVisibility(View.GONE);

        showSnackBuild(coordinatorLayoutListInvoices, "Carregando notas...", Snackbar.LENGTH_INDEFINITE).show();

        String sellerCode = User.getAccount().getDocumentOnlyNumbers();
        int idCampaign = mCampaign.getId();

        // filter dates
        updateFilterPeriod();
        String startDate = getStartDate();
        String endDate = getEndDate();

        // The list is emptied before the request is sent; the stored invoices stay until the
        // server answers. Counters are reset so the totalizer reflects only this response.
        listInvoices.clear();
        mAdapter.animateTo(listInvoices);

        setTitle("Minhas notas");
        processedInvoices   = 0;
        processedValue      = 0f;

        // The request is filtered by the seller's document number with only digits kept, the
        // campaign id, and the two dates computed above. Null dates come from the ALL period.
        Call<List<DocumentResponse>> call = CampaignService.getDocumentApi(this, "yyyy-MM-dd HH:mm:ss").getDocuments(sellerCode, idCampaign, startDate, endDate);
        call.enqueue(new retrofit2.Callback<List<DocumentResponse>>() {
            @Override
            public void onResponse(Call<List<DocumentResponse>> call, Response<List<DocumentResponse>> response) {

                InvoiceData invoiceData;

                // An HTTP error response leaves local storage untouched and only restores the
                // empty or list view and shows a service error.
                if (!response.isSuccessful()) {

                    hideLoader();
                    hideSnack();
                    viewEmpty(listInvoices.isEmpty());
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "loadInvoices()");
                    showErrorService();
                    return;
                }

                try {

                    // The answer replaces this campaign's stored invoices. A document still waiting
                    // in the upload manager keeps its row and file.
                    for (InvoiceData stored : InvoiceData.getAllForCampaign(idCampaign)) {
                        if (stored.isUploading()) continue;
                        BitmapHelper.deleteFile(stored.getFilename());
                        stored.delete();
                    }

                    if (!response.body().isEmpty()) {
                        mQueueInvoiceData = new LinkedList<>();
                        textviewListInvoicesEmpty.setText(getString(R.string.message_waiting_invoices));
                        boolean foundNewInvoice = false;

                        for (DocumentResponse documentResponse : response.body()) {

                            for (InvoiceV2 invoice : documentResponse.getInvoices()) {

                                invoiceData = null;

                                // Matches the server invoice against rows already in listInvoices
                                // by document id. When a match is found, that row is updated in
                                // place instead of a new InvoiceData being created.
                                for(InvoiceData listedInvoice : listInvoices) {
                                    if (invoice.getIdInvoice().equals(listedInvoice.getDocumentId())) {
                                        invoiceData = listedInvoice;
                                        break;
                                    }
                                }

                                if (invoiceData == null) {
                                    invoiceData = new InvoiceData();
                                    invoiceData.setDocumentId(invoice.getIdInvoice());
                                    // foundNewInvoice is not reset per invoice. Once one invoice
                                    // in this response is new, every later invoice is queued
                                    // instead of saved at once.
                                    foundNewInvoice = true;
                                }

                                List<String> listIssues = new ArrayList<>();
                                boolean isValidInvoice = true;

                                // The first CampaignStatus that is not available makes the invoice
                                // INVALID, and its rule description becomes the message. Because
                                // of the break, listIssues holds at most one entry, so the join
                                // below produces a single line.
                                for (CampaignStatus campaignStatus : invoice.getCampaignStatus()) {
                                    if(!campaignStatus.getAvailable()){
                                        isValidInvoice = campaignStatus.getAvailable();
                                        listIssues.add(campaignStatus.getTransactionRuleDescription());
                                        break;
                                    }
                                }

                                if(isValidInvoice) {
                                    invoiceData.setDocumentStatus(invoice.getStatus());
                                    invoiceData.setDocumentMessage(invoice.getMessage());
                                }else{
                                    invoiceData.setDocumentStatus(EnumDocumentStatus.INVALID);
                                    invoiceData.setDocumentMessage(TextUtils.join("\n", listIssues));
                                }

                                invoiceData.setDocumentType(invoice.getDocumentType());
                                invoiceData.setCampaignId(documentResponse.getIdCampaign());

                                //dados da nota
                                setupInvoiceData(invoiceData, invoice);
                                invoiceData.setIncludeDate(documentResponse.getSendDate());
                                invoiceData.setOnline(true);
                                invoiceData.setMustResend(invoice.isMustResend());
                                invoiceData.setSending(false);


                                // The totalizer counts the server's own status. An invoice marked
                                // INVALID above still adds its value here when the server reports
                                // it as PROCESSED.
                                if (invoice.getStatus() == EnumDocumentStatus.PROCESSED) {
                                    processedInvoices++;
                                    processedValue += invoice.getValue();
                                }

                                if (foundNewInvoice)
                                    mQueueInvoiceData.add(invoiceData);
                                else {
                                    invoiceData.save();
                                    mAdapter.applyAndAnimateUpdate(invoiceData);
                                }
                            }
                        }

                        // Queued invoices are not saved when storage is low. The warning reports
                        // how many are pending, and the return skips updateTotalizer for this
                        // response.
                        if (mQueueInvoiceData != null && !mQueueInvoiceData.isEmpty() && !BitmapHelper.storageHasFreeSpace()) {
                            showWarningDialog("Você possui " + mQueueInvoiceData.size() + " para serem sincronizados. No entanto, parece não haver espaço em disco suficiente para sincronizar os arquivos. Por favor, verifique e tente novamente mais tarde.");
                            return;
                        }else {
                            startQueueProcessing();
                        }

                    } else {

                        // An empty body leaves the stored rows deleted above and shows the empty
                        // view.
                        hideLoader();
                        hideSnack();
                        viewEmpty(listInvoices.isEmpty());
                    }

                } catch (Exception e) {

                    hideLoader();
                    hideSnack();
                    viewEmpty(listInvoices.isEmpty());
                    showErrorUnknown();
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "loadInvoices()", e);
                }

                updateTotalizer();
            }

            @Override
            public void onFailure(Call<List<DocumentResponse>> call, Throwable t) {

                hideLoader();
                hideSnack();
                viewEmpty(listInvoices.isEmpty());

                ANLog.createLog(ANLog.LogType.ERROR, TAG, "loadInvoices()", t.getCause());
                showErrorService();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves and displays one queued invoice per call, then calls itself until the queue is empty.
     * When the queue is null or empty, or the network check fails, it scrolls to the top and
     * reloads the adapter from storage, either through the active status filter or for the whole
     * campaign. It then hides the snackbar and loaders.
     */
    private void startQueueProcessing() {
        if (mQueueInvoiceData != null && !mQueueInvoiceData.isEmpty() && isNetworkValid()) {
            InvoiceData invoiceData = mQueueInvoiceData.poll();
            if (invoiceData != null) {
                invoiceData.save();
                mAdapter.applyAndAnimateUpdate(invoiceData);
                startQueueProcessing();
            }
        } else {
            recyclerviewListInvoicesList.getLayoutManager().smoothScrollToPosition(recyclerviewListInvoicesList, null, 0);
            if(filter){
                setFilter(lastFilter);
            }else {
                listInvoices = InvoiceData.getAllForCampaign(mCampaign.getId());
                mAdapter.animateTo(listInvoices);
            }
            hideSnack();
            hideLoader();
            viewEmpty(listInvoices.isEmpty());
        }
    }

    private void updateTotalizer() {
        // ANPluralize picks the singular or plural text from processedInvoices.
        textviewListInvoicesProcessed.setText(ANPluralize.getString("%s nota processada", "%s notas processadas", processedInvoices));
        // Locale.US fixes the decimal separator to a dot, so a total of 12.5 shows as R$ 12.50.
        textviewListInvoicesProcessedValue.setText(String.format(Locale.US, "R$ %1$.2f", processedValue));
    }

    /**
     * The load runs directly only when both permissions are already held. Otherwise it waits for
     * onRequestPermissionsResult, which starts the load when everything is granted.
     */
    private void loadInvoices() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
        String[] permissionsMissing = PermissionHelper.checkSelfPermissions(this, permissions);

        if (permissionsMissing.length == 0) {
            performLoadInvoices();
        }else{
            ActivityCompat.requestPermissions(this, permissionsMissing, ANLISTINVOICES_PERMISSION_LOADINVOICES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case ANLISTINVOICES_PERMISSION_LOADINVOICES : {
                // On any denial, a dialog explains where to enable the permissions and offers a
                // button that opens this app's system settings page.
                if(PermissionHelper.checkAllGranted(permissions, grantResults)){
                    performLoadInvoices();
                }else{
                    final Activity self = this;
                    AlertHelper.show(this, "", "Se você rejeitar as permissões, não poderá usar este serviço.\n\n" +
                                                    "Por favor, altere as permissões em [Configurações] > [Apps] > [" + getString(R.string.app_name) + "] > [Permissões]",
                                                    getString(R.string.button_settings), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            SettingsOpenerHelper.startInstalledAppDetailsActivity(self);
                                                        }
                                                    }, getString(R.string.button_close), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                    );
                }
            }
        }
    }

    /**
     * Copies the descriptive fields of a server invoice onto invoiceData. The invoice value fills
     * both the value and the total value, and the store document fills both the store document and
     * the emitter code.
     */
    private void setupInvoiceData(InvoiceData invoiceData, InvoiceV2 invoice) {
        invoiceData.setDocumentNumber(invoice.getNumber());
        invoiceData.setStoreDocument(invoice.getStoreDocument());
        invoiceData.setStoreName(invoice.getStoreName());
        // A purchase date that fails to parse is logged and leaves the document date unchanged, so
        // one bad date does not abort the whole response.
        try {if (invoice.getPurchaseDate() != null)invoiceData.setDocumentDate(ANDateHelper.smartConvertFromString(invoice.getPurchaseDate()));} catch (Exception e) { ANLog.createLog(ANLog.LogType.ERROR, TAG, "setupInvoiceData()", e); }
        invoiceData.setFilename(invoice.getImage());
        invoiceData.setDocumentValue(invoice.getValue());
        invoiceData.setDocumentTotalValue(invoice.getValue());
        invoiceData.setPaymentType(invoice.getPaymentType());
        invoiceData.setDocumentEmitterCode(invoice.getStoreDocument());
        invoiceData.setSeller(invoice.getStoreNick());
    }

    @Override
    public void onClick(View view) {
        if(view == floatingActionButtonListInvoicesAdd) {
            try {
                showLoader("Verificando permissões de campanha...");
                // Participation is checked before the camera opens. If the user already
                // participates or may participate, the camera opens. Otherwise a warning is shown
                // and the activity finishes.
                ANCampaignDetailActivity.canParticipateCampaign(this, mCampaign, true, new CallbackCanParticipate() {
                    @Override
                    public void participating() {
                        hideLoader();
                        openCamera();
                    }

                    @Override
                    public void canParticipate(boolean canParticipate) {
                        canParticipate(canParticipate, null);
                    }

                    @Override
                    public void canParticipate(boolean canParticipate, String message) {
                        hideLoader();
                        if (canParticipate) {
                            openCamera();
                        } else {
                            showWarningDialog("Antes de enviar uma nota, você deve participar da campanha.");
                            finish();
                        }
                    }
                });
            }catch (Exception e){
                showErrorUnknown();
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "OpenCamera()", e);
            }
        }else if (view == buttonListInvoicesClearFilter){
            clearFilter();
        }else if(view == radioButtonListInvoicesDay || view == radioButtonListInvoicesWeek || view == radioButtonListInvoicesAll){
            loadInvoices();
        }
    }

    private void openCamera() {
        if(!mCampaign.isEnded()) {
            // initCamera may return null, and in that case nothing is started.
            Intent cameraIntent = ANMultCameraActivity.initCamera(this, mCampaign, mCampaignParam);
            if (cameraIntent != null)
                startActivityForResult(cameraIntent, OPEN_CAMERA);
        }else {
            Snackbar snackbar = showSnackBuild(findViewById(R.id.coordinatorlayout_listinvoices), "Campanha encerrada", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.error_color);
            snackbar.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case OPEN_CAMERA:{
                // Any return from the camera, including a cancel, reloads the list from the
                // server.
                forceRefreshInvoices();
            }
        }
    }

    @Override
    public void onClickInvoiceAction(View view, int position) {
        // Position -100 marks a tap made while an action mode is open and toggles selection. Any
        // other non-negative position opens the detail dialog. Both branches look up the row by
        // the tapped view's layout position rather than trust the position argument.
        if(view == null || position == RecyclerView.NO_POSITION || listInvoices.isEmpty())
            return;

        if(position == -100){

            int idx = recyclerviewListInvoicesList.getChildLayoutPosition(view);
            if (actionMode != null)
                myToggleSelection(idx);

        }else if(position >= 0){

            int idx = recyclerviewListInvoicesList.getChildLayoutPosition(view);
            InvoiceData item = listInvoices.get(idx);
            ANDetailInvoiceDialog dialog = new ANDetailInvoiceDialog(this);
            dialog.prepareDialog(item);
            dialog.show();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector only observes touches. Returning false leaves scrolling and child handling
        // to the RecyclerView.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * A row the adapter cannot select offers a snackbar that turns on the OTHER status filter, but
     * only when no filter is active. The action mode title is refreshed with the selected count in
     * every case, so actionMode must be non-null here.
     */
    private void myToggleSelection(int idx) {
        if(mAdapter.canSelection(idx))
        {
            mAdapter.toggleSelection(idx);
        }else if(!filter){
            showSnackBuild(coordinatorLayoutListInvoices, "Ative o filtro para visualizar as notas.", Snackbar.LENGTH_INDEFINITE)
            .setAction("Ativar filtro", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFilter(EnumDocumentStatus.OTHER);
                }
            }).show();
        }

        int count = mAdapter.getSelectedItemCount();

        String title = getString(R.string.selected_count, count);
        actionMode.setTitle(title);
    }

    private class ANListInvoicesOnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Single taps are confirmed by the detector, so they are not confused with double taps.
         * While an action mode is open, the tap is sent with the -100 marker; otherwise it is sent
         * with the row's layout position.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            View view = recyclerviewListInvoicesList.findChildViewUnder(e.getX(), e.getY());
            int idx = recyclerviewListInvoicesList.getChildLayoutPosition(view);

            if(actionMode != null)
                onClickInvoiceAction(view, -100);
            else
                onClickInvoiceAction(view, idx);

            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // While selecting, adding invoices and pull-to-refresh are disabled; onDestroyActionMode
        // restores both.
        mode.getMenuInflater().inflate(R.menu.menu_anlist_invoices_select, menu);
        floatingActionButtonListInvoicesAdd.hide();
        swipeRefreshLayoutListInvoicesRefresh.setEnabled(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Clearing the action mode also clears selections and any active status filter. The add button
     * returns only when the campaign has not ended.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        mAdapter.clearSelections();
        swipeRefreshLayoutListInvoicesRefresh.setEnabled(true);
        if(!mCampaign.isEnded())
            floatingActionButtonListInvoicesAdd.show();
        if (filter)
            clearFilter();

        hideSnack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_anlist_invoices, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu item applies a status filter from local storage; unknown items go to the base
        // class.
        if (id == R.id.menu_invoice_processing) {

            setFilter(EnumDocumentStatus.PROCESSING);

        } else if (id == R.id.menu_invoice_verified) {

            setFilter(EnumDocumentStatus.VERIFIED);

        } else if (id == R.id.menu_invoice_processed) {

            setFilter(EnumDocumentStatus.PROCESSED);

        } else if (id == R.id.menu_invoice_invalid) {

            setFilter(EnumDocumentStatus.INVALID);

        } else {

            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Reads the campaign's stored invoices with the given status, with no server call. lastFilter
     * is set before viewEmpty runs, because viewEmpty formats its description into the empty
     * message.
     */
    private void setFilter(EnumDocumentStatus documentStatus){
        filter = true;
        relativeLayoutListInvoicesFilter.setVisibility(View.VISIBLE);
        textviewListInvoicesFilter.setText(documentStatus.getDescription());

        listInvoices = InvoiceData.getAllForCampaignFilterType(mCampaign.getId(), documentStatus);
        mAdapter.animateTo(listInvoices);
        lastFilter = documentStatus;

        viewEmpty(listInvoices.isEmpty());
    }

    /**
     * The first viewEmpty call still sees filter as true, so it briefly shows the filter message.
     * The final call after reloading all stored invoices for the campaign sets the real
     * visibility.
     */
    private void clearFilter(){
        viewEmpty(true);
        recyclerviewListInvoicesList.getLayoutManager().smoothScrollToPosition(recyclerviewListInvoicesList, null, 0);
        relativeLayoutListInvoicesFilter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.antecipado_fade_out));
        relativeLayoutListInvoicesFilter.setVisibility(View.GONE);
        textviewListInvoicesFilter.setText("");
        filter = false;
        listInvoices = InvoiceData.getAllForCampaign(mCampaign.getId());
        mAdapter.animateTo(listInvoices);
        viewEmpty(listInvoices.isEmpty());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
