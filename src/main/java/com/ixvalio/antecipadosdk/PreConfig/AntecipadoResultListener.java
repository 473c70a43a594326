package com.ixvalio.antecipadosdk.PreConfig;

/**
 * Called on the main thread by LoadUserActivity, which finishes right after any error. errorCode
 * is the HTTP status, the server's body code, or -1 when the request failed to complete.
 */
public interface AntecipadoResultListener {

    /**
     * Caso o processo der algo errado ao validar o usuario
     * @param errorCode Código do Erro
     * @param message Mensagem do erro
     */
    void antecipadoError(int errorCode, String message);

    /**
     * Caso o processo de validar o usuario seja um sucesso
     * @param personToken ANToken gerado pelo SDK, pode ser nulo caso seja somente verificado se já existe um usuario no SDK
     */
    void antecipadoSuccess(ANToken personToken);
}
