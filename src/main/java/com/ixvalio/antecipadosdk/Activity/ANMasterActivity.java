/*
 * Base activity for the SDK screens, holding the dialog, loader, snackbar, toast and keyboard
 * helpers they share. onCreate builds a default alert, calls the subclass's setupView, then caches
 * the support action bar and turns on its up arrow; onStart tints the system bars red while test
 * mode is on. One progress dialog, one alert dialog and one snackbar are kept in fields, and the
 * loader and snackbar helpers dismiss the previous instance before making a new one. Most helpers
 * return early once isFinishing() is true. The keyboard is hidden before another activity starts
 * and before this one finishes.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Interfaces.MasterActivityHandler;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.Helpers.ANSharedPreferencesHelper;

public abstract class ANMasterActivity extends AppCompatActivity implements MasterActivityHandler {

    protected static final String TAG = "antecipadosdk." + ANMasterActivity.class.getName();
    /**
     * Read from the singleton when the activity is constructed; subclasses reach it through
     * getConfig.
     */
    final AntecipadoConfig config = AntecipadoConfig.getInstance();
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate with a "Continuar" button that only dismisses, then replaced by whatever
     * AlertHelper.show returns in showCustomDialog.
     */
    private AlertDialog dialog;
    private ActionBar mActionBar;
    private Snackbar mSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = AlertHelper.create(this)
                .setNeutralButton("Continuar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Subclasses set their layout and bind views here, so views are ready for the rest of
        // their onCreate once super.onCreate returns.
        setupView();

        mActionBar = getSupportActionBar();

        // The action bar is null when the theme provides none, so the up arrow is only enabled
        // when one exists.
        if (getToolbar() != null)
            getToolbar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read on every onStart, so a test-mode change shows as soon as the screen comes back to
        // the front.
        boolean testEnabled = ANSharedPreferencesHelper.isTestMode(this);

        // setNavigationBarColor and setStatusBarColor exist only from API 21, so older devices
        // keep their default bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(testEnabled ? Color.RED : Color.BLACK);
            getWindow().setStatusBarColor(testEnabled ? Color.RED : getResources().getColor(R.color.primary_dark));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen through the overridden finish, which also hides the
        // keyboard.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected AntecipadoConfig getConfig() {
        return config;
    }

    /**
     * Indeterminate and cancelable, with the title fixed to title_activity_load_user and
     * onCancelListener called on back press. Unlike the two-string overload it does not hide the
     * keyboard. Returns null while finishing.
     */
    protected ProgressDialog showLoader(String label, DialogInterface.OnCancelListener onCancelListener) {

        hideLoader();

        if (isFinishing())
            return null;

        progressDialog = ProgressDialog.show(this, getString(R.string.title_activity_load_user), label, true, true, onCancelListener);
        progressDialog.show();
        return progressDialog;

    }

    protected ProgressDialog showLoader(int idStringlabel) {
        return showLoader(getString(idStringlabel));
    }

    /**
     * Delegates to the two-string overload with the same default title, so the keyboard is hidden
     * here too.
     */
    ProgressDialog showLoader(String label) {
        return showLoader(label, getString(R.string.title_activity_load_user));
    }

    /**
     * The four-argument ProgressDialog.show makes the dialog indeterminate and not cancelable, so
     * it stays up until hideLoader or onDestroy closes it. Returns null while finishing.
     */
    protected ProgressDialog showLoader(String label, String title) {
        hideKeyboard();
        hideLoader();

        if (isFinishing())
            return null;

        progressDialog = ProgressDialog.show(this, title, label, true);
        progressDialog.show();
        return progressDialog;
    }

    protected void hideLoader() {
        // Nothing is dismissed while finishing; onDestroy closes a loader still showing. The field
        // keeps its reference either way.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity window still exists.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Error helpers chain: resource id, then string, then showCustomDialog with the error title.
     * Each level checks isFinishing on its own.
     */
    void showErrorUnknown() {
        if (isFinishing())
            return;

        showErrorDialog(getString(R.string.UNKNOWN_ERROR));
    }

    protected void showErrorService() {
        if (isFinishing())
            return;

        showErrorDialog(getString(R.string.SERVICE_ERROR));
    }

    public void showErrorDialog(@StringRes int message) {
        if (isFinishing())
            return;

        showErrorDialog(getString(message));
    }

    protected void showErrorDialog(String message) {
        if (isFinishing())
            return;

        showCustomDialog(getString(R.string.dialog_title_error), message);
    }

    void showWarningDialog(@StringRes int message) {
        if (isFinishing())
            return;

        showWarningDialog(getString(message));

    }

    void showWarningDialog(String message) {
        if (isFinishing())
            return;

        showCustomDialog(getString(R.string.dialog_title_warning), message);
    }

    /**
     * Hides any loader first, so an alert replaces a spinner instead of sitting beside it. The new
     * dialog is stored in the dialog field in place of the earlier one.
     */
    void showCustomDialog(String dialogTitle, String message) {

        hideLoader();

        if (isFinishing())
            return;

        dialog = AlertHelper.show(this, dialogTitle, message);
    }

    protected void showToast(String text) {
        if (isFinishing())
            return;

        // The application context ties the toast to the app rather than to this activity.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    void showToastLong(String text) {
        if (isFinishing())
            return;

        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    protected void showSnack(View view, String message) {
        showSnackBuild(view, message, Snackbar.LENGTH_LONG).show();
    }

    protected void showSnack(String message) {
        showSnackBuild(message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The error colour goes on the snackbar's root view before show, so the bar appears already
     * coloured.
     */
    protected void showSnackError(String message) {
        Snackbar snack = showSnackBuild(message, Snackbar.LENGTH_LONG);
        snack.getView().setBackgroundResource(R.color.error_color);
        snack.show();
    }

    /**
     * When no view is given, the window's decor view is the anchor for the snackbar.
     */
    private Snackbar showSnackBuild(String message, int duration) {
        return showSnackBuild(getWindow().getDecorView(), message, duration);
    }

    /**
     * hideSnack runs first, so mSnackbar only ever tracks the newest snackbar. It is returned
     * unshown so callers can style it.
     */
    Snackbar showSnackBuild(View view, String message, int duration) {
        hideSnack();
        mSnackbar = Snackbar.make(view, message, duration);
        mSnackbar.setActionTextColor(getResources().getColor(R.color.primary_dark));
        return mSnackbar;
    }

    boolean isShowSnack() {
        return mSnackbar != null && mSnackbar.isShown();
    }

    /**
     * The field is cleared even when nothing was showing, so isShowSnack reports false afterwards.
     */
    void hideSnack() {
        if (isShowSnack())
            mSnackbar.dismiss();

        mSnackbar = null;
    }

    @Override
    public abstract void setupView();

    protected boolean isNetworkValid() {
        return isNetworkValid(true);
    }

    /**
     * With showToast true, a missing network shows a warning dialog with networkMessage, not a
     * toast. The method returns false whenever there is no network, even while finishing.
     */
    protected boolean isNetworkValid(boolean showToast) {
        if (!UtilsHelper.isNetworkAvailable(this)) {
            if (showToast) {
                if (isFinishing())
                    return false;

                showWarningDialog(getString(R.string.networkMessage));
            }
            return false;
        }
        return true;
    }

    protected void showNetworkError() {
        showWarningDialog(getString(R.string.NETWORK_ERROR));
    }

    /**
     * Not cancelable, so the user must tap an item or "Cancelar". The null negative listener still
     * closes the dialog, since AlertDialog dismisses on button taps.
     */
    AlertDialog createQuestionDialog(String title, CharSequence[] options, DialogInterface.OnClickListener itemOptionsListener) {
        return AlertHelper.create(this)
                .setTitle(title)
                .setCancelable(false)
                .setItems(options, itemOptionsListener)
                .setNegativeButton("Cancelar", null)
                .create();
    }

    AlertDialog createQuestionDialog(String title, String message, String positiveButtonMessage, DialogInterface.OnClickListener positiveListener) {
        return createQuestionDialog(title, message, positiveButtonMessage, positiveListener, "Cancelar", null);
    }

    /**
     * Hides any loader and returns the dialog unshown; the caller decides when to show it.
     */
    protected AlertDialog createQuestionDialog(String title, String message, String positiveButtonMessage, DialogInterface.OnClickListener positiveListener, String negativeButtonMessage, DialogInterface.OnClickListener negativeListener) {
        hideLoader();
        return AlertHelper.create(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonMessage, positiveListener)
                .setNegativeButton(negativeButtonMessage, negativeListener)
                .setCancelable(false)
                .create();
    }

    /**
     * The focused view supplies the window token. With nothing focused, or no input service,
     * nothing happens.
     */
    private void toggleSoftKeyboard(boolean show) {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (imm == null)
                return;

            // toggleSoftInputFromWindow flips the current state, so asking to show while the
            // keyboard is already up can hide it.
            if (show)
                imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            else
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    void showKeyboard() {
        toggleSoftKeyboard(true);
    }

    void hideKeyboard() {
        toggleSoftKeyboard(false);
    }

    /**
     * True for null or zero-length text; text made only of spaces counts as filled.
     */
    boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    /**
     * Every launch from subclasses, including nextIntent, passes through here and drops the
     * keyboard first.
     */
    @Override
    public void startActivity(Intent intent) {
        hideKeyboard();
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    protected ActionBar getToolbar() {
        return mActionBar;
    }

    protected void nextIntent(Class<?> nextActivity) {
        Intent intent = new Intent(this, nextActivity);
        startActivity(intent);
    }
}
