package com.ixvalio.antecipadosdk.AntecipadoFacebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Login do Facebook (SDK do Facebook) para as telas do Antecipado. The screen that calls
 * login(Activity) has to pass its activity results to onActivityResult, which ends in the
 * callback given to the constructor.
 */
public class ANFacebookManager {

    private final CallbackManager mCallbackManager;
    private final FacebookCallback<LoginResult> mFacebookCallback;
    private ProfileTracker mProfileTracker;

    public ANFacebookManager(FacebookCallback<LoginResult> facebookCallback) {
        mFacebookCallback = facebookCallback;
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The SDK loads the profile of the new token in the background. Callers read
                // getProfile() in onSuccess, so success is passed on only once the profile is
                // there.
                if (Profile.getCurrentProfile() != null) {
                    mFacebookCallback.onSuccess(loginResult);
                    return;
                }
                mProfileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        if (currentProfile != null) {
                            stopTracking();
                            mFacebookCallback.onSuccess(loginResult);
                        }
                    }
                };
            }

            @Override
            public void onCancel() {
                mFacebookCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                mFacebookCallback.onError(error);
            }
        });
    }

    /**
     * Abre o login do Facebook, pedindo o perfil público e o e-mail.
     */
    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_link"));
    }

    /**
     * Encerra a sessão do Facebook (token e perfil atuais).
     */
    public void logout() {
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
        LoginManager.getInstance().logOut();
    }

    /**
     * True while the Facebook SDK holds an access token.
     */
    public boolean isLoggin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Results that do not belong to the Facebook login are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Perfil do usuário logado no Facebook, ou null sem sessão.
     */
    public Profile getProfile() {
        return Profile.getCurrentProfile();
    }
}
