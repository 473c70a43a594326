package com.ixvalio.antecipadosdk.Manager.Authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;

public abstract class AuthManager {
    /**
     * One preferences file shared by all subclasses. Each subclass keeps its values apart only
     * through its own key names.
     */
    protected static final String SERVICE = "serviceConfig";

    /**
     * Both key getters are called from the constructor before subclass fields are set, so
     * implementations must return constants.
     */
    @NonNull
    protected abstract String getServiceNameToken();

    @NonNull
    protected abstract String getServiceNameExpiration();

    private final Context mContext;
    private String token;
    private long tokenExpirationDate;
    private SharedPreferences mSharedPreferences;

    AuthManager(@Nullable final Context context) {
        this.mContext = context;

        // Loads any stored token at once, so a new instance reflects the last save() or reset.
        refreshAuthentication();
    }

    /**
     * Update {@link SharedPreferences} content, retrieving pending properties.
     */
    private void refreshAuthentication() {
        mSharedPreferences = mContext.getSharedPreferences(SERVICE, Context.MODE_PRIVATE);

        load();
    }

    /**
     * Save all properties of the service configuration in {@link SharedPreferences}.
     * Currently saved properties are:
     * <ul>
     * <li>token</li>
     * <li>token expiration date</li>
     * </ul>
     */
    public void save() {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString(getServiceNameToken(), getToken());
        editor.putLong(getServiceNameExpiration(), getTokenExpirationDate());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Load all properties of the service configuration from {@link SharedPreferences}.
     * Currently loaded properties are:
     * <ul>
     * <li>token</li>
     * <li>token expiration date</li>
     * </ul>
     */
    private void load() {
        token = getSharedPreferences().getString(getServiceNameToken(), null);
        // -1 marks a missing expiration. A stored token paired with -1 counts as expired on the
        // first check.
        tokenExpirationDate = getSharedPreferences().getLong(getServiceNameExpiration(), -1);
    }

    /**
     * Getter for token.
     *
     * @return Token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Setter for token.
     *
     * @param token New token.
     */
    public void setToken(String token) {
        // Changes memory only. Call save() to persist it.
        this.token = token;
    }

    /**
     * Getter for currently expiration date for the token.
     *
     * @return The token expiration, in milli seconds.
     */
    private long getTokenExpirationDate() {
        return this.tokenExpirationDate;
    }

    /**
     * Setter for expiration date for the token.
     *
     * @param expiresIn Seconds after which the token expires.
     */
    public void setTokenExpirationDate(long expiresIn) {
        // Subtracts a 100-second margin: expiresIn 3600 gives now + 3,500,000 ms. Values under 100
        // give a time already past, so the token is invalid at once.
        this.tokenExpirationDate = Calendar.getInstance().getTimeInMillis() + ((expiresIn - 100) * 1000);
    }

    /**
     * Check if the token is valid.
     * <p>The token will be always invalid if it is expired. You have to request a new token if your
     * current one is not valid.</p>
     *
     * @return True if {@link AuthManager#token} is not expired, false otherwise.
     */
    public boolean isTokenValid() {
        if (getToken() == null) {
            return false;
        } else if (Calendar.getInstance().getTimeInMillis() > getTokenExpirationDate()) {
            resetToken();
            return false;
        }
        return true;
    }

    /**
     * Clear the current access token.
     */
    private void resetToken() {
        token = null;
        tokenExpirationDate = -1;

        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.remove(getServiceNameToken());
        editor.remove(getServiceNameExpiration());
        editor.commit();
    }

    /**
     * Getter for shared preferences.
     *
     * @return {@link SharedPreferences} of the service configuration.
     */
    private SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Getter for preference editor.
     *
     * @return {@link SharedPreferences} with editor perms.
     */
    private SharedPreferences.Editor getPreferencesEditor() {
        return getSharedPreferences().edit();
    }
}
