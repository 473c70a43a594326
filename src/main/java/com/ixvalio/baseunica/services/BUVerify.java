/*
 * Validates Brazilian document identifiers on the client, then sends each one as a GET or POST
 * request through the request methods inherited from BUSession. The CPF, CNPJ and NF-e methods
 * strip non-digits first. Empty or malformed input calls handler.onFailure with 400 and returns
 * before any request is sent. Otherwise an encoded query is appended to a path such as "/cpf/".
 * Exceptions are caught, logged only in debug mode and reported through the same handler, so
 * callers get every outcome through the handler. checkCaptcha resends a CPF, CNPJ or NF-e lookup
 * together with a session and captcha text.
 */
package com.ixvalio.baseunica.services;

import android.util.Log;

import com.ixvalio.baseunica.buCommon.BUUtils;
import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;
import com.ixvalio.baseunica.types.BUTypeDocument;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BUVerify extends BUSession {

    private static final String TAG = "BaseunicaFrameworkDEBUG";

    /**
     * Lazily created shared instance; getInstance is synchronized so two threads making the first
     * call at the same time cannot create two objects.
     */
    private static BUVerify INSTANCE = null;

    protected BUVerify(){}

    public synchronized static BUVerify getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BUVerify();
        }
        return INSTANCE;
    }

    /**
     * Sends no birthdate, and forceReceita is sent as 0.
     */
    public void verifyCPF(String CPF, BUResponseClientHandlerInterface handler) {
        verifyCPF(CPF, null, false, handler);
    }

    public void verifyCPF(String CPF, Date birthdate, boolean forceUseReceitaWS, BUResponseClientHandlerInterface handler) {

        try {
            // Removes every non-digit, so "123.456.789-09" becomes "12345678909"; a null CPF
            // throws NullPointerException here, which the catch reports as 500.
            String onlyNumbers = CPF.replaceAll("\\D+","");

            // Input with no digits at all, such as "---", is empty after stripping and is rejected
            // here before the checksum validation runs.
            if (onlyNumbers.isEmpty()) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter CPF is empty",
                        new Throwable("Parameter CPF is empty"));
                return;
            }

            if (!BUUtils.buIsValidCPF(onlyNumbers)) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter CPF is invalid",
                        new Throwable("Parameter CPF is invalid"));
                return;
            }

            String parameter = "";

            // Formats the date as dd/MM/yyyy in the São Paulo time zone, so the calendar day sent
            // does not depend on the device's own time zone.
            if (birthdate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
                sdf.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));

                parameter = "&birthdate=" + sdf.format(birthdate);
            }

            // For digits 12345678909, no birthdate and forceUseReceitaWS true, the text before
            // encoding is "document=12345678909&forceReceita=1"; the whole string, separators
            // included, goes through buEncodeURL.
            String query = BUUtils.buEncodeURL(
                    "document=" + onlyNumbers + parameter + "&forceReceita=" + (forceUseReceitaWS?1:0));

            // The encoded query is appended directly after "/cpf/" with no "?" between them.
            sendGetRequest( null, "/cpf/" + query, handler);
        }catch (Exception exc){

            if (BUService.isBuModeDebug()) {
                Log.d(TAG, exc.getMessage());
            }

            // Any unexpected exception, including the NullPointerException from a null argument,
            // is reported as 500 with the exception passed as the cause.
            handler.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null, exc.getLocalizedMessage(), exc);
        }
    }

    public void verifyCNPJ(String CNPJ, BUResponseClientHandlerInterface handler) {

        try {
            String onlyNumbers = CNPJ.replaceAll("\\D+","");

            if (onlyNumbers.isEmpty()) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter CNPJ is empty",
                        new Throwable("Parameter CNPJ is empty"));
                return;
            }

            if (!BUUtils.buIsValidCNPJ(onlyNumbers)) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter CNPJ is invalid",
                        new Throwable("Parameter CNPJ is invalid"));
                return;
            }

            String query = BUUtils.buEncodeURL("document=" + onlyNumbers);

            sendGetRequest( null, "/cnpj/" + query, handler);
        }catch (Exception exc){

            if (BUService.isBuModeDebug()) {
                Log.d(TAG, exc.getMessage());
            }

            handler.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null, exc.getLocalizedMessage(), exc);
        }
    }


    public void verifyNFE(String nfe, BUResponseClientHandlerInterface handler) {

        try {

            String onlyNumbers = nfe.replaceAll("\\D+","");

            if (onlyNumbers.isEmpty()) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter NFE is empty",
                        new Throwable("Parameter NFE is empty"));
                return;
            }

            // Only a minimum of 44 digits is enforced; a longer digit string passes and is sent
            // unchanged.
            if (onlyNumbers.length() < 44) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter NFE is invalid",
                        new Throwable("Parameter NFE is invalid"));
                return;
            }

            String query = BUUtils.buEncodeURL("document=" + onlyNumbers);

            sendGetRequest( null, "/nfe/" + query, handler);

        }catch (Exception exc){

            if (BUService.isBuModeDebug()) {
                Log.d(TAG, exc.getMessage());
            }

            handler.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null, exc.getLocalizedMessage(), exc);
        }
    }

    public void verifyNFCE(String url, BUResponseClientHandlerInterface handler) {

        try {
            // The URL is neither stripped nor validated beyond emptiness; a null url throws
            // NullPointerException and is reported as 500.
            if (url.isEmpty()) {
                handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, "Parameter URL is empty",
                        new Throwable("Parameter URL is empty"));
                return;
            }


            // Unlike the other lookups this uses POST, with the encoded URL placed in the path.
            sendPostRequest( null, "/nfce/" + BUUtils.buEncodeURL(url), handler);
        }catch (Exception exc){

            if (BUService.isBuModeDebug()) {
                Log.d(TAG, exc.getMessage());
            }

            handler.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null, exc.getLocalizedMessage(), exc);
        }
    }

    public void checkCaptcha(String session, String captcha, String document, Date birthday,
                                             BUTypeDocument buTypeDocument,
                                             BUResponseClientHandlerInterface handler){
        try {
            // Stripping happens before the other checks, so a null document throws
            // NullPointerException here and is reported through the catch as 400.
            String onlyNumbers = document.replaceAll("\\D+","");

            if (session == null || session.isEmpty()) {
                throw new IllegalArgumentException("Parameter Session is null");
            }

            if (captcha == null || captcha.isEmpty()) {
                throw new IllegalArgumentException("Parameter Captcha is null");
            }

            // replaceAll never returns null, so in practice this branch only catches a document
            // that has no digits.
            if (onlyNumbers == null || onlyNumbers.isEmpty()) {
                throw new IllegalArgumentException("Parameter Document is null (only numbers)");
            }

            if (buTypeDocument == null) {
                throw new IllegalArgumentException("Parameter Type Document is null");
            }

            // A birthday is required only for CPF lookups; for CNPJ and NF-e it is ignored.
            if (buTypeDocument == BUTypeDocument.BUTYPE_CPF && birthday == null) {
                throw new IllegalArgumentException("Parameter Birthday is null");
            }

            // Session and captcha are concatenated unchanged; they are encoded only as part of the
            // whole string at the end.
            String parameters = "document=" + onlyNumbers + "&session=" + session + "&captcha=" + captcha;
            String action = "";

            if (buTypeDocument == BUTypeDocument.BUTYPE_CPF) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
                sdf.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
                    parameters += "&birthdate=" + sdf.format(birthday);
                action = "/cpf/";

                // The CPF check runs after the birthdate has been appended; a failure throws,
                // which discards the built parameters and sends nothing.
                if (!BUUtils.buIsValidCPF(onlyNumbers)) {
                    throw new IllegalArgumentException("Parameter Document is invalid (CPF)");
                }

            } else if (buTypeDocument == BUTypeDocument.BUTYPE_CNPJ) {
                action = "/cnpj/";

                if (!BUUtils.buIsValidCNPJ(onlyNumbers)) {
                    throw new IllegalArgumentException("Parameter Document is invalid (CNPJ)");
                }
            } else if (buTypeDocument == BUTypeDocument.BUTYPE_NFE) {

                action = "/nfe/";

                if (onlyNumbers.length() < 44) {
                    throw new IllegalArgumentException("Parameter Document is invalid (NFE)");
                }

            }else{
                // Reached for any document type other than CPF, CNPJ or NF-e.
                throw new IllegalArgumentException("Type Document is invalid");
            }

            String query = BUUtils.buEncodeURL(parameters);

            sendGetRequest( null,  action + query, handler);
        } catch (Exception exc){
            if (BUService.isBuModeDebug()) {
                Log.d(TAG, exc.getMessage());
            }

            // Unlike the verify methods, every failure here, including unexpected exceptions, is
            // reported as 400 using getMessage.
            handler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, null, exc.getMessage(), exc);
        }
    }
}
