/*
 * Activity that shows a single URL, taken from the intent extra named by URL, in a WebView it
 * builds itself, with a horizontal progress dialog while pages load. loadUrl sends PDF addresses
 * through an embedded online viewer the first time. The WebViewClient keeps every link inside this
 * WebView through the same loadUrl, and reports load errors with an alert that closes the
 * activity. A missing URL or no network also ends in an alert that closes the activity. The menu
 * offers going back in the WebView history or reloading.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.Activity.ANMasterActivity;
import com.ixvalio.antecipadosdk.R;

public class ANWebviewActivity extends ANMasterActivity {

    /**
     * The target address is appended unencoded after "url=".
     */
    private static final String VIEWER_URL_PREFIX = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    public static final String URL = "com.ixvalio.antecipadosdk.utils.ANWebviewActivity.URL";
    private static final String BTN_CONTINUE = "Continuar";

    private String uri;
    private WebView mWebview;
    private AppCompatActivity activity;
    private ProgressDialog mProgressDialog;
    /**
     * Once set, it stays true for the life of the activity, so later PDF links load directly
     * without the viewer.
     */
    private Boolean usingViewer = false;

    @Override
    public void setupView() {

        // setContentView needs mWebview, which onCreate creates before calling super.onCreate.
        setContentView (mWebview);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("Aguarde...");
        mProgressDialog.setCancelable(false);
        // Max 100 matches the 0 to 100 range that onProgressChanged receives.
        mProgressDialog.setMax(100);
        mProgressDialog.show();

        // uri is only read here, so onCreate's check after super.onCreate depends on setupView
        // having run.
        uri = getIntent().getStringExtra(URL);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Must exist before super.onCreate so it is ready by the time setupView uses it.
        mWebview  = new WebView(this);

        super.onCreate(savedInstanceState);
        activity = this;

        // A null or empty URL shows an alert whose button closes the activity, and nothing is
        // loaded.
        if(uri != null && !uri.isEmpty()) {
            if (UtilsHelper.isNetworkAvailable(this)) {
                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setSupportZoom(false);

                activity.setProgressBarVisibility(true);

                mWebview.setWebChromeClient(new MyWebChromeClient());
                mWebview.setWebViewClient(new MyWebViewClient());
                loadUrl(uri);

            } else {
                AlertHelper.show(activity, "Ops", getString(R.string.networkMessage), BTN_CONTINUE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        } else {
            AlertHelper.show(activity, "Ops", "URL não encontrada", BTN_CONTINUE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_anwebview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            // When there is no page to go back to, the home item falls through to the default
            // handling.
            if(mWebview.canGoBack()) {
                mWebview.goBack();
                return true;
            }
        } else if (id == R.id.action_settings){
            // The dialog is shown again because onProgressChanged dismisses it once a load reaches
            // 100.
            mProgressDialog.show();
            mWebview.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop () {
        // The dialog is dismissed before super.onStop so it does not outlive the visible activity.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        super.onStop();
    }

    private void loadUrl(String uri) {
        // The check is case-insensitive, so ".PDF" also matches. Only the local copy is changed;
        // the uri field keeps the address from the intent.
        if(uri.toLowerCase().endsWith(".pdf") && !usingViewer) {
            usingViewer = true;
            uri = String.format("%s%s", VIEWER_URL_PREFIX, uri);
        }

        ANLog.createLog(ANLog.LogType.DEBUG, TAG, "RULES URI: "+uri);

        mWebview.loadUrl(uri);
    }

    private class MyWebViewClient extends WebViewClient {
        private static final String BTN_CONTINUE = "Continuar";

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AlertHelper.show(activity, "Ops", "("+errorCode+") Falha ao abrir a página: "+failingUrl, BTN_CONTINUE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

        /**
         * Returning true after loading here keeps navigation in this WebView and sends every link
         * through the PDF check. Older platforms call this overload, while API 24 and up use the
         * request-based one below.
         */
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
            loadUrl(request.getUrl().toString());
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try{
                activity.setTitle("Carregando...");
                // WebView reports progress from 0 to 100, while the window progress bar uses a 0
                // to 10000 scale, hence the factor of 100.
                activity.setProgress(newProgress*100);

                mProgressDialog.setProgress(newProgress);

                // Only at 100 is the title restored and the dialog closed; any earlier value keeps
                // showing "Carregando...".
                if(newProgress == 100) {
                    activity.setTitle(R.string.app_name);
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "onProgressChanged", e);
            }
        }
    }
}
