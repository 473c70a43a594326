package com.ixvalio.antecipadosdk.PreConfig;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class que contem o Token enviado pelo Cliente para o Servidor do Antecipado se autenticar através
 * deste (Caso encontre o Usuario, irá fornecer os dados necessarios para utilizar o SDK Antecipado)
 */

public class ANToken extends AntecipadoPreConfig {

    /**
     * Gson writes this field under the JSON key "token". authToken sends the whole object, so
     * domain goes along too.
     */
    @SerializedName("token")
    @Expose
    private final String personToken;

    /**
     * The listener is required here. LoadUserActivity throws when it is missing.
     */
    public ANToken(@NonNull AntecipadoResultListener activityResult, @NonNull String personToken) {
        super(activityResult);
        this.personToken = personToken;
    }

    /**
     * Internal use only, with no listener: wraps the token returned after registration to hand it
     * to antecipadoSuccess.
     */
    ANToken(String personToken){
        super(null);
        this.personToken = personToken;
    }

    public String getPersonToken() {
        return personToken;
    }
}
