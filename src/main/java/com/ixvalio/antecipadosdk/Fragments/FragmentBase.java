/*
 * Base fragment with helpers its subclasses share: a network check, a loading dialog, error and
 * warning alerts, toasts, question dialogs, keyboard hiding and starting activities. onAttach
 * saves the host activity in mActivity, and most helpers use it as their context. Many helpers
 * return early when isAdded() is false, so calls that arrive after detachment do nothing. Only one
 * progress dialog is tracked. Each showLoader hides the previous one, and alerts and question
 * dialogs hide it before they appear.
 */
package com.ixvalio.antecipadosdk.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.R;

public class FragmentBase extends Fragment {

    // region - Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields, such as progressDialog, survive activity
        // recreation. onAttach then points mActivity at the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    // endregion

    // region - Network

    boolean isNetworkValid() {
        return isNetworkValid(true);
    }

    /**
     * Returns false whenever no network is available. The warning appears only when showError is
     * true and the fragment is still added.
     */
    private boolean isNetworkValid(boolean showError){
        if (!UtilsHelper.isNetworkAvailable(mActivity)){
            if (showError) {

                if (!isAdded())
                    return false;

                showWarningDialog(getString(R.string.networkMessage));
            }

            return false;
        }

        return true;
    }

    void showNetworkError() {
        if (!isAdded())
            return;

        this.showWarningDialog(this.getString(R.string.NETWORK_ERROR));
    }

    // endregion

    // region - Configuration

    private final AntecipadoConfig config = AntecipadoConfig.getInstance();

    AntecipadoConfig getConfig(){
        return config;
    }

    // endregion

    // region - Progress

    Activity mActivity;
    /**
     * Holds the loader most recently opened by showLoader; each new call replaces it.
     */
    private ProgressDialog progressDialog;

    /**
     * Cancelable and indeterminate variant: cancelListener runs when the user cancels. The
     * previous loader is hidden even when this returns null because the fragment is detached.
     */
    protected ProgressDialog showLoader(String message, DialogInterface.OnCancelListener cancelListener) {
        hideLoader();

        if (!isAdded())
            return null;

        progressDialog = ProgressDialog.show(mActivity, getString(R.string.title_activity_load_user), message, true, true, cancelListener);
        progressDialog.show();
        return progressDialog;
    }

    ProgressDialog showLoader(String message){
        hideLoader();

        if (!isAdded())
            return null;

        // This ProgressDialog.show overload creates a dialog the user cannot cancel, so it stays
        // until hideLoader runs.
        progressDialog = ProgressDialog.show(mActivity, getString(R.string.title_activity_load_user), message);
        progressDialog.show();

        return progressDialog;
    }

    void hideLoader(){
        if (progressDialog != null && progressDialog.isShowing()) {

            // When the fragment is no longer added, the dialog is left as it is rather than
            // dismissed.
            if (!isAdded())
                return;

            progressDialog.dismiss();
        }
    }

    // endregion

    // region - Dialogs

    void showErrorUnknown(){
        if (!isAdded())
            return;

        showErrorDialog(getString(R.string.UNKNOWN_ERROR));
    }

    void showErrorService(){
        if (!isAdded())
            return;

        showErrorDialog(getString(R.string.SERVICE_ERROR));
    }

    void showErrorDialog(String errorMessage){
        if (!isAdded())
            return;

        showCustomDialog(getString(R.string.dialog_title_error), errorMessage);
    }

    void showWarningDialog(String errorMessage){

        if (!isAdded())
            return;

        showCustomDialog(getString(R.string.dialog_title_warning), errorMessage);
    }

    /**
     * The error, warning and network messages all end up here. The loader is hidden first so the
     * alert does not sit with a progress dialog over it.
     */
    private void showCustomDialog(String title, String message){

        if (!isAdded())
            return;

        hideLoader();

        AlertHelper.show(mActivity, title, message);
    }

    void showToast(String message){
        if (!isAdded())
            return;

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    void showToastLong(String message){
        if (!isAdded())
            return;

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    AlertDialog createQuestionDialog(String title, String message, String positiveText, final DialogInterface.OnClickListener positiveListener) {
        // The negative button is labelled "Cancelar" and has no listener, so pressing it only
        // closes the dialog.
        return createQuestionDialog(title, message, positiveText, positiveListener,"Cancelar", null);
    }

    AlertDialog createQuestionDialog(String title, String message, String positiveText, final DialogInterface.OnClickListener positiveListener, String negativeText, final DialogInterface.OnClickListener negativeListener) {
        hideLoader();

        AlertDialog.Builder alertBuilder = AlertHelper.create(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);

        // Returns the dialog without showing it; the caller must call show(). The loader has
        // already been hidden at this point.
        return alertBuilder.create();
    }


    // endregion

    // region - Keyboard

    protected void hideKeyboard() {
        // Hiding needs a window token from the focused view; when nothing has focus, nothing
        // happens.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // endregion

    // region - Validation

    void setVisibilityFromBoolean(View view, boolean valid){
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(valid ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region - Navigation

    void nextIntent(Class<?> cls) {
        // Starts cls from the host activity with a plain intent that carries no extras or flags.
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    // endregion
}
