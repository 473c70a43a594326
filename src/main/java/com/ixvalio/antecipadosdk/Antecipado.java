/*
 * Entry point an app uses to open the SDK's screens. The nested Builder collects credentials and
 * look-and-feel options, build() checks the credentials and creates an Antecipado, and start()
 * copies the builder's options into the process-wide AntecipadoConfig before launching
 * LoadUserActivity. The constructor clears that shared config, so building a second instance wipes
 * values written by an earlier one until its own start() runs. Options reach the config only in
 * start(), not when a setter is called, so callers must go through build() and then start().
 */
package com.ixvalio.antecipadosdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvalio.antecipadosdk.Manager.Authentication.AuthCampaign;
import com.ixvalio.antecipadosdk.PreConfig.AntecipadoPreConfig;
import com.ixvalio.antecipadosdk.PreConfig.LoadUserActivity;
import com.ixvalio.antecipadosdk.Utils.ANUtils;

public class Antecipado {

    private static final String TAG = "ANTECIPADO";
    private final Builder mBuilder;
    private Intent mIntent;
    /**
     * Process-wide config instance, held here only to be cleared in the constructor and filled in
     * createView().
     */
    private final AntecipadoConfig mAntecipadoConfig = AntecipadoConfig.getInstance();
    private final Context mContext;

    /**
     * Private, so instances come only from Builder.build(), after the credentials have passed its
     * checks.
     */
    private Antecipado(Builder builder) {
        mAntecipadoConfig.clear();
        this.mContext = builder.getContext();
        this.mBuilder = builder;
    }

    /**
     * Steps run in a fixed order: the campaign token is reset, the config is filled, and only then
     * is the activity started, so the config is complete when LoadUserActivity launches. Calling
     * start() again reuses the same intent and copies the options again.
     */
    public void start() {
        boolean hasConfig = mContext != null && mBuilder != null;
        if (!hasConfig) {
            throw new IllegalArgumentException("Builder not found");
        }

        AuthCampaign.resetToken(mContext);
        createView();
        mContext.startActivity(mIntent);
    }

    /**
     * The launch intent is created on the first call and reused after that. The builder is read at
     * call time, so setters called on the same Builder after build() but before start() still take
     * effect.
     */
    private void createView() {
        if (mIntent == null) {
            mIntent = new Intent(mContext, LoadUserActivity.class);
        }
        mAntecipadoConfig.setContext(mContext);
        mAntecipadoConfig.setAntecipadoAppId(mBuilder.mApplicationId);
        mAntecipadoConfig.setAntecipadoAppSecret(mBuilder.mApplicationSecret);
        mAntecipadoConfig.setHomeTitle(mBuilder.mHomeTitle);
        mAntecipadoConfig.setBackgroundRes(mBuilder.mBackgroundRes);
        mAntecipadoConfig.setBackgroundLoginRes(mBuilder.mBackgroundLoginRes);
        mAntecipadoConfig.setLogoAntecipadoRes(mBuilder.mLogoAntecipadoRes);
        mAntecipadoConfig.setLogoAntecipadoLoginRes(mBuilder.mLogoAntecipadoLoginRes);
        mAntecipadoConfig.setDisplayHomeAsUpEnabled(mBuilder.mDisplayHomeAsUpEnabled);
        mAntecipadoConfig.setHideActionBar(mBuilder.mHideActionBar);
        mAntecipadoConfig.setHideFacebookButton(mBuilder.mHideButtonFacebookLogin);
        mAntecipadoConfig.setHideVisitorButton(mBuilder.mHideButtonVisitorLogin);
        mAntecipadoConfig.setUseLocation(mBuilder.useLocation);

        mAntecipadoConfig.setAllowEditPerson(mBuilder.allowEditPerson);
        mAntecipadoConfig.setAllowChangePassword(mBuilder.allowChangePassword);
        mAntecipadoConfig.setAllowChangeEmail(mBuilder.allowChangeEmail);
        mAntecipadoConfig.setAllowLoggoutPerson(mBuilder.allowLoggoutPerson);

        mAntecipadoConfig.setShowQRCode(mBuilder.showQRCode);
        mAntecipadoConfig.setIconNotificationRes(mBuilder.mIconNotificationRes);
        mAntecipadoConfig.setPreAccount(mBuilder.mPreAccount);

        mAntecipadoConfig.setIconsColor(mBuilder.iconsColor);
        mAntecipadoConfig.setFAQUri(mBuilder.faqUri);
        mAntecipadoConfig.setApplicationBundle(mBuilder.mApplicationBundle);
    }

    /**
     * Mutable option holder where each setter stores one value and returns this for chaining.
     * Fields no setter touches keep the defaults below and are passed to the config unchanged.
     */
    public static class Builder {

        private String mApplicationId;
        private String mApplicationSecret;
        private String mHomeTitle;
        /**
         * Has no initialiser, so it defaults to 0, unlike the -1 default of the four image fields
         * below.
         */
        private int mIconNotificationRes;
        /**
         * -1 is what reaches the config when no resource is chosen, and the same default applies
         * to the other background and logo fields.
         */
        private int mBackgroundRes = -1;
        private int mBackgroundLoginRes = -1;
        private int mLogoAntecipadoRes = -1;
        private int mLogoAntecipadoLoginRes = -1;
        private boolean mDisplayHomeAsUpEnabled = true;
        private boolean mHideActionBar = false;
        private boolean mHideButtonFacebookLogin = true;
        private boolean mHideButtonVisitorLogin = false;
        private final Context mContext;
        private AntecipadoPreConfig mPreAccount = null;
        private boolean useLocation = true;
        private boolean allowEditPerson = true;
        private boolean allowChangePassword = true;
        private boolean allowChangeEmail = true;
        private boolean allowLoggoutPerson = true;
        private boolean showQRCode = false;
        /**
         * Default FAQ address, which setFaqUri replaces only with a non-empty string.
         */
        private String faqUri = "https://www.antecipado.com.br/faq";
        /**
         * Taken from the context's package name in the constructor and never settable.
         */
        private final String mApplicationBundle;
        /**
         * Holds a resolved colour int, not a resource id, and defaults to white.
         */
        private int iconsColor = Color.WHITE;


        /**
         * Requires a non-null context, because the app_name string becomes the default home title
         * and the package name is recorded for the config.
         */
        public Builder(@NonNull Context context) {
            mContext = context;
            mHomeTitle = mContext.getString(R.string.app_name);
            this.mApplicationBundle = context.getPackageName();
        }

        public Builder setApplicationId(@NonNull String applicationId) {
            this.mApplicationId = applicationId;
            return this;
        }

        public Builder setApplicationSecret(@NonNull String applicationSecret) {
            this.mApplicationSecret = applicationSecret;
            return this;
        }

        public Builder setHomeTitle(String homeTitle) {
            this.mHomeTitle = homeTitle;
            return this;
        }

        public Builder setBackgroundLoginRes(int backgroundLoginRes) {
            this.mBackgroundLoginRes = backgroundLoginRes;
            return this;
        }

        public Builder setLogoAntecipadoRes(int logoAntecipadoRes) {
            this.mLogoAntecipadoRes = logoAntecipadoRes;
            return this;
        }

        public Builder setDisplayHomeAsUpEnabled(boolean displayHomeAsUpEnabled) {
            this.mDisplayHomeAsUpEnabled = displayHomeAsUpEnabled;
            return this;
        }

        public Builder setHideActionBar(boolean hideActionBar) {
            this.mHideActionBar = hideActionBar;
            return this;
        }

        public Builder setHideButtonFacebookLogin(boolean hideButtonFacebookLogin) {
            this.mHideButtonFacebookLogin = hideButtonFacebookLogin;
            return this;
        }

        public Builder setHideButtonVisitorLogin(boolean hideButtonVisitorLogin) {
            this.mHideButtonVisitorLogin = hideButtonVisitorLogin;
            return this;
        }

        public Builder setBackgroundRes(int backgroundRes) {
            this.mBackgroundRes = backgroundRes;
            return this;
        }

        public Builder setLogoAntecipadoLoginRes(int logoAntecipadoLoginRes) {
            this.mLogoAntecipadoLoginRes = logoAntecipadoLoginRes;
            return this;
        }

        public Builder setIconNotificationRes(int iconNotificationRes) {
            this.mIconNotificationRes = iconNotificationRes;
            return this;
        }


        /**
         * Keeps a reference to the given pre-config and changes it in place: a null or empty
         * domain is filled with the app's package name from ANUtils. For example, a pre-config
         * with domain "" leaves this method with the package name as its domain.
         */
        public Builder setPreAccount(AntecipadoPreConfig preConfig) {
            if (this.mContext == null) {
                throw new IllegalArgumentException("Context not found.");
            }

            this.mPreAccount = preConfig;
            if ((this.mPreAccount.getDomain() == null) || (this.mPreAccount.getDomain().isEmpty())) {
                this.mPreAccount.setDomain(ANUtils.getPackageName(this.mContext));
            }

            return this;
        }

        public Builder setUseLocation(boolean useLocation) {
            this.useLocation = useLocation;
            return this;
        }

        public Builder setAllowEditPerson(boolean allowEditPerson) {
            this.allowEditPerson = allowEditPerson;
            return this;
        }

        public Builder setAllowChangePassword(boolean allowChangePassword) {
            this.allowChangePassword = allowChangePassword;
            return this;
        }

        public Builder setAllowChangeEmail(boolean allowChangeEmail) {
            this.allowChangeEmail = allowChangeEmail;
            return this;
        }

        public Builder setAllowLoggoutPerson(boolean allowLoggoutPerson) {
            this.allowLoggoutPerson = allowLoggoutPerson;
            return this;
        }

        public Builder setShowQRCode(boolean showQRCode) {
            this.showQRCode = showQRCode;
            return this;
        }

        /**
         * A null or empty argument is ignored and the earlier value is kept, so passing "" leaves
         * the default address in place.
         */
        public Builder setFaqUri(@NonNull String faqUri) {
            if (faqUri != null && !faqUri.isEmpty())
                this.faqUri = faqUri;
            return this;
        }

        /**
         * Package-private, so outside callers set the colour through setIconsColorRes.
         */
        Builder setIconsColor(@ColorInt int iconsColor) {
            this.iconsColor = iconsColor;
            return this;
        }

        /**
         * Resolves the colour resource through the context's resources into a colour int and
         * stores that value, so the resources in effect when the builder is used decide the
         * colour.
         */
        public Builder setIconsColorRes(@ColorRes int iconsColor) {
            return setIconsColor(
                    getContext().getResources().getColor(iconsColor)
            );
        }

        /**
         * Both id and secret must be non-null and not blank after trimming, otherwise
         * IllegalArgumentException is thrown, and the message says null even for a blank value.
         * Example: id "abc" with secret "  " passes the first check but fails the second. No other
         * option is validated here.
         */
        public Antecipado build() {
            boolean buildConfigIsValid = true;

            if (this.mApplicationId == null || this.mApplicationSecret == null) {
                buildConfigIsValid = false;
            }

            if ((this.mApplicationId != null && this.mApplicationId.trim().isEmpty()) || (this.mApplicationSecret != null && this.mApplicationSecret.trim().isEmpty())) {
                buildConfigIsValid = false;
            }

            if (!buildConfigIsValid) {
                throw new IllegalArgumentException("Application ID or Application Secret is null");
            }
            return new Antecipado(this);
        }

        private Context getContext() {
            return mContext;
        }

        private boolean checkMetadataInfo() {
            boolean metadataValid = false;

            try {
                ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData.getString("com.facebook.sdk.ApplicationId") != null) {
                    metadataValid = true;
                } else {
                    Log.e(TAG, "com.facebook.sdk.ApplicationId not found");
                }

            } catch (Exception e) {
                Log.e(TAG, "Metadata com.facebook.sdk.ApplicationId error", e);
            }
            return metadataValid;
        }

        private boolean checkUserPermission() {
            String[] perms = {
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.INTERNET,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.VIBRATE,
                    android.Manifest.permission.GET_ACCOUNTS,
                    android.Manifest.permission.WAKE_LOCK
            };

            boolean permissionsValid = true;
            for (String perm : perms) {
                if (!permissionGranted(perm)) {
                    permissionsValid = false;
                    Log.e(TAG, perm + " not found");
                }
            }
            return permissionsValid;
        }

        private boolean permissionGranted(String permissionName) {
            return PackageManager.PERMISSION_GRANTED == mContext.checkCallingOrSelfPermission(permissionName);
        }
    }

}
