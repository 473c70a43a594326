/*
 * Holds the SDK's settings in one shared instance returned by getInstance(): app credentials,
 * image resource ids, screen toggles, account permission flags, a Context and a pre-account setup.
 * Callers fill it through setters and read it back through getters, and clear() puts most values
 * back to their defaults. Resource fields use -1 to mean "not set", which the boolean is...Res
 * checks test for. A Parcel round trip makes a separate copy that carries only some of the fields.
 * Static helpers build file URLs from a base address held in a string resource.
 */
package com.ixvalio.antecipadosdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.PreConfig.AntecipadoPreConfig;
import com.ixvalio.antecipadosdk.Utils.ANUtils;

public class AntecipadoConfig implements Parcelable {
    /**
     * Built once when the class loads and shared by every caller of getInstance(); the private
     * constructors keep other code from creating more shared instances.
     */
    private static final AntecipadoConfig ourInstance = new AntecipadoConfig();
    /**
     * Android uses this to rebuild an object from a Parcel; each call creates a new object rather
     * than returning the shared one.
     */
    public static final Creator<AntecipadoConfig> CREATOR = new Creator<AntecipadoConfig>() {
        @Override
        public AntecipadoConfig createFromParcel(Parcel in) {
            return new AntecipadoConfig(in);
        }

        @Override
        public AntecipadoConfig[] newArray(int size) {
            return new AntecipadoConfig[size];
        }
    };
    private String antecipadoAppId;
    private String antecipadoAppSecret;
    private String mHomeTitle;
    /**
     * The resource id fields start at 0 and become -1 only after clear(), so before clear() the
     * matching is...Res checks return true even when nothing was set.
     */
    private int mBackgroundRes;
    private int mBackgroundLoginRes;
    private int mLogoAntecipadoRes;
    private int mLogoAntecipadoLoginRes;
    private int mIconNotificationRes;
    private boolean displayHomeAsUpEnabled;
    private boolean mHideActionBar;
    private boolean mHideFacebookButton = true;
    private boolean mHideVisitorButton = false;
    private AntecipadoPreConfig preAccount;
    private Context context;
    private boolean useLocation = true;
    private boolean useCrashlytics = false;
    private boolean allowEditPerson = true;
    private boolean allowLoggoutPerson = true;
    private boolean allowChangePassword = true;
    private boolean allowChangeEmail = true;
    private boolean showQRCode = true;
    private String faqUri;
    private int iconsColor;
    private boolean canChangeBirthDate = true;
    private boolean debug = true;
    /**
     * Parsed once per object into an ARGB int; it is final and never written to a Parcel, so every
     * copy gets the same value.
     */
    private final int facebookIconColor = Color.parseColor("#3b5998");
    private String applicationBundle;
    private boolean needsCampaignRefresh = false;

    private AntecipadoConfig() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one method without the
     * other shifts every later value. Fields that are not read keep their initializer values here,
     * so a copy has useLocation, showQRCode and canChangeBirthDate true, useCrashlytics and
     * needsCampaignRefresh false, and a null context and preAccount.
     */
    private AntecipadoConfig(Parcel in) {
        antecipadoAppId = in.readString();
        antecipadoAppSecret = in.readString();
        mHomeTitle = in.readString();

        mBackgroundRes = in.readInt();
        mBackgroundLoginRes = in.readInt();
        mLogoAntecipadoRes = in.readInt();
        mLogoAntecipadoLoginRes = in.readInt();
        mIconNotificationRes = in.readInt();

        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        displayHomeAsUpEnabled = in.readByte() != 0;
        mHideActionBar = in.readByte() != 0;
        mHideFacebookButton = in.readByte() != 0;
        mHideVisitorButton = in.readByte() != 0;
        allowEditPerson = in.readByte() != 0;
        allowLoggoutPerson = in.readByte() != 0;
        allowChangePassword = in.readByte() != 0;
        allowChangeEmail = in.readByte() != 0;

        faqUri = in.readString();
        iconsColor = in.readInt();
        debug = in.readByte() != 0;

        applicationBundle = in.readString();
    }

    public static AntecipadoConfig getInstance() {
        return ourInstance;
    }

    public String getAntecipadoAppSecret() {
        return antecipadoAppSecret;
    }

    public void setAntecipadoAppSecret(String antecipadoAppSecret) {
        this.antecipadoAppSecret = antecipadoAppSecret;
    }

    public String getAntecipadoAppId() {
        return antecipadoAppId;
    }

    public void setAntecipadoAppId(String antecipadoAppId) {
        this.antecipadoAppId = antecipadoAppId;
    }

    public void setBackgroundLoginRes(int imageRes) {
        this.mBackgroundLoginRes = imageRes;
    }

    /**
     * True unless the id is the -1 marker that clear() sets.
     */
    public boolean isBackgroundLoginRes() {
        return mBackgroundLoginRes != -1;
    }

    public void setLogoAntecipadoRes(int imageRes) {
        this.mLogoAntecipadoRes = imageRes;
    }

    public boolean isLogoAntecipadoRes() {
        return mLogoAntecipadoRes != -1;
    }

    public int getLogoAntecipadoLoginRes() {
        return mLogoAntecipadoLoginRes;
    }

    public void setLogoAntecipadoLoginRes(int imageRes) {
        this.mLogoAntecipadoLoginRes = imageRes;
    }

    public boolean isLogoAntecipadoLogin() {
        return mLogoAntecipadoLoginRes != -1;
    }

    public int getBackgroundLoginRes() {
        return mBackgroundLoginRes;
    }

    public int getLogoAntecipadoRes() {
        return mLogoAntecipadoRes;
    }

    public boolean isDisplayHomeAsUpEnabled() {
        return displayHomeAsUpEnabled;
    }

    public void setDisplayHomeAsUpEnabled(boolean displayHomeAsUpEnabled) {
        this.displayHomeAsUpEnabled = displayHomeAsUpEnabled;
    }

    public boolean isHideActionBar() {
        return mHideActionBar;
    }

    public void setHideActionBar(boolean hideActionBar) {
        this.mHideActionBar = hideActionBar;
    }

    /**
     * Resets credentials, image ids, toolbar and button flags, permission flags and the
     * pre-account. Home title, notification icon, FAQ uri, debug, application bundle, context and
     * the location, QR code, Crashlytics and campaign-refresh flags keep their values. iconsColor
     * becomes -1, which as an ARGB int is opaque white.
     */
    public void clear() {
        antecipadoAppId = null;
        antecipadoAppSecret = null;
        mBackgroundRes = -1;
        mBackgroundLoginRes = -1;
        mLogoAntecipadoRes = -1;
        mLogoAntecipadoLoginRes = -1;
        displayHomeAsUpEnabled = false;
        mHideActionBar = false;
        mHideFacebookButton = true;
        mHideVisitorButton = false;
        preAccount = null;
        allowEditPerson = true;
        allowLoggoutPerson = true;
        allowChangePassword = true;
        allowChangeEmail = true;
        canChangeBirthDate = true;
        iconsColor = -1;
    }

    public void setHideFacebookButton(boolean hideFacebookButton) {
        mHideFacebookButton = hideFacebookButton;
    }

    public boolean isHideFacebookButton() {
        return mHideFacebookButton;
    }

    public void setHideVisitorButton(boolean hideVisitorButton) {
        mHideVisitorButton = hideVisitorButton;
    }

    public boolean isHideVisitorButton() {
        return mHideVisitorButton;
    }

    public boolean isBackgroundRes() {
        return mBackgroundRes != -1;
    }

    public int getBackgroundRes() {
        return mBackgroundRes;
    }

    public void setBackgroundRes(int res) {
        mBackgroundRes = res;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The base address comes from the string resource files_campanhas, so it needs a valid
     * Context.
     */
    private static String getURLFiles(Context context) {
        return context.getString(R.string.files_campanhas);
    }

    public static String getUrlForPartnerFile(Context context, String filename) {
        return getUrlForFile(context, filename, "partner");
    }

    public static String getUrlForCampaignAsset(Context context, String filename) {
        return getUrlForFile(context, filename, "campaign-asset");
    }

    /**
     * Joins base, category and file name with slashes. For example, a base "B" with category
     * "partner" and file "logo.png" gives "B/partner/logo.png". Neither part is escaped, and a
     * null file name becomes the text "null".
     */
    private static String getUrlForFile(Context context, String filename, String category) {
        return getURLFiles(context) + "/" + category + "/" + filename;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the Parcel holds no file descriptors.
        return 0;
    }

    public int getIconNotificationRes() {
        return mIconNotificationRes;
    }

    public void setIconNotificationRes(int iconNotificationRes) {
        this.mIconNotificationRes = iconNotificationRes;
    }

    public void setPreAccount(AntecipadoPreConfig preAccount) {
        this.preAccount = preAccount;
    }

    public AntecipadoPreConfig getPreAccount() {
        return preAccount;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This Context stays in the shared object for as long as the process runs, and getDomainApp()
     * depends on it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean canUseLocation() {
        return useLocation;
    }

    /**
     * Both flags must be true; turning off person editing also turns off password change, even if
     * allowChangePassword is still true.
     */
    public boolean isAllowChangePassword() {
        return allowEditPerson && allowChangePassword;
    }

    public boolean isAllowChangeEmail() {
        return allowChangeEmail;
    }

    public boolean isAllowLoggoutPerson() {
        return allowLoggoutPerson;
    }

    public boolean isAllowEditPerson() {
        return allowEditPerson;
    }

    public boolean isShowQRCode() {
        return showQRCode;
    }

    public void setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;
    }

    public void setAllowEditPerson(boolean allowEditPerson) {
        this.allowEditPerson = allowEditPerson;
    }

    public void setAllowLoggoutPerson(boolean allowLogoutPerson) {
        this.allowLoggoutPerson = allowLogoutPerson;
    }

    public void setAllowChangePassword(boolean allowChangePassword) {
        this.allowChangePassword = allowChangePassword;
    }

    public void setAllowChangeEmail(boolean allowChangeEmail) {
        this.allowChangeEmail = allowChangeEmail;
    }

    public void setShowQRCode(boolean showQRCode) {
        this.showQRCode = showQRCode;
    }

    public void setFAQUri(String faqUri) {
        this.faqUri = faqUri;
    }

    public String getFAQUri() {
        return faqUri;
    }

    /**
     * Returns null until setContext() has given it a Context; otherwise it asks ANUtils for the
     * package name of that Context.
     */
    public String getDomainApp() {
        if (getContext() != null) {
            return ANUtils.getPackageName(getContext());
        }
        return null;
    }

    public int getIconsColor() {
        return this.iconsColor;
    }

    public void setIconsColor(int iconsColor) {
        this.iconsColor = iconsColor;
    }

    public String getHomeTitle() {
        return mHomeTitle;
    }

    public void setHomeTitle(String title) {
        this.mHomeTitle = title;
    }

    /**
     * The write order here is the read order of the Parcel constructor. preAccount, context,
     * useLocation, useCrashlytics, showQRCode, canChangeBirthDate and needsCampaignRefresh are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(antecipadoAppId);
        dest.writeString(antecipadoAppSecret);
        dest.writeString(mHomeTitle);

        dest.writeInt(mBackgroundRes);
        dest.writeInt(mBackgroundLoginRes);
        dest.writeInt(mLogoAntecipadoRes);
        dest.writeInt(mLogoAntecipadoLoginRes);
        dest.writeInt(mIconNotificationRes);

        dest.writeByte((byte) (displayHomeAsUpEnabled ? 1 : 0));
        dest.writeByte((byte) (mHideActionBar ? 1 : 0));
        dest.writeByte((byte) (mHideFacebookButton ? 1 : 0));
        dest.writeByte((byte) (mHideVisitorButton ? 1 : 0));
        dest.writeByte((byte) (allowEditPerson ? 1 : 0));
        dest.writeByte((byte) (allowLoggoutPerson ? 1 : 0));
        dest.writeByte((byte) (allowChangePassword ? 1 : 0));
        dest.writeByte((byte) (allowChangeEmail ? 1 : 0));

        dest.writeString(faqUri);
        dest.writeInt(iconsColor);
        dest.writeByte((byte) (debug ? 1 : 0));
        dest.writeString(applicationBundle);
    }

    /**
     * No setter is shown, so this stays true unless clear() runs, and clear() also sets it to
     * true.
     */
    public boolean getCanChangeBirthDate() {
        return canChangeBirthDate;
    }

    public int getFacebookIconColor() {
        return facebookIconColor;

    }

    public String getApplicationBundle() {
        return applicationBundle;
    }

    public void setApplicationBundle(String applicationBundle) {
        this.applicationBundle = applicationBundle;
    }

    /**
     * Not written to a Parcel, so a copy made from one reports false.
     */
    public boolean needsCampaignRefresh() {
        return needsCampaignRefresh;
    }

    public void setNeedsCampaignRefresh(boolean needsCampaignRefresh) {
        this.needsCampaignRefresh = needsCampaignRefresh;
    }

    public boolean usingCrashlytics() {
        return useCrashlytics;
    }

    public void setUseCrashlytics(boolean useCrashlytics) {
        this.useCrashlytics = useCrashlytics;
    }
}
