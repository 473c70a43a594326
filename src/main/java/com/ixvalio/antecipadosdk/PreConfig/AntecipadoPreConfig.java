package com.ixvalio.antecipadosdk.PreConfig;

import com.google.gson.annotations.Expose;

/**
 * Classe para validar o usuario da SDK ( Verificando se o mesmo ja existe, e criando um caso não exista )
 */

abstract public class AntecipadoPreConfig {

    /**
     * Package-private so LoadUserActivity can read it. It may be null only for ANToken built
     * internally.
     */
    final AntecipadoResultListener antecipadoResult;

    @Expose
    private String domain;

    AntecipadoPreConfig(AntecipadoResultListener antecipadoResult) {
        this.antecipadoResult = antecipadoResult;
    }

    public String getDomain() {
        return domain;
    }

    /**
     *
     * @param domain Dominio somente se o cliente for possuir mais de uma instancia para utilização com diversos baseUrls
     */
    public void setDomain(String domain) {
        // Left null when unset. For ANPerson it is copied into the registration request.
        this.domain = domain;
    }

}
