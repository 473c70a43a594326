package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseResultAntecipadoV1;
import com.google.gson.annotations.Expose;

/**
 * The payload in "data" holds the profile completion and whether the e-mail is verified. The
 * other result fields come from BaseResultAntecipadoV1.
 */
public class UserProfileProgressResponse extends BaseResultAntecipadoV1 {

    @Expose
    private ProfileProgress data;

    public ProfileProgress getData() {
        return this.data;
    }

    public static class ProfileProgress {

        @Expose
        private boolean verified;

        /**
         * Share of the profile filled in, from 0 to 100.
         */
        @Expose
        private long progress;

        public boolean isVerified() {
            return verified;
        }

        public long getProgress() {
            return progress;
        }
    }
}
