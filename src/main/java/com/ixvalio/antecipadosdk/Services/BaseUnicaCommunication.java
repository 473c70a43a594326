/*
 * Static facade that sends CPF checks, invoice checks and postal-code address lookups to the
 * BUVerify and BUSearch singletons, passing the caller's handler straight through. Each singleton
 * is fetched with getInstance on first use and then kept in a static field.
 */
package com.ixvalio.antecipadosdk.Services;

import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;
import com.ixvalio.baseunica.services.BUSearch;
import com.ixvalio.baseunica.services.BUVerify;
import com.ixvalio.baseunica.types.BUTypeDocument;

import java.util.Date;

public class BaseUnicaCommunication {

    private static BUVerify service;
    private static BUSearch searchService;

    private BaseUnicaCommunication() {

    }

    public static void documentValidate(String document, Date date, BUResponseClientHandlerInterface handler) {
        getService().verifyCPF(document, date, false, handler);
    }

    public static void invoiceValidate(String invoice, BUTypeDocument type, BUResponseClientHandlerInterface handler) {
        // Only NFE and NFCE are handled. Any other type, null included, throws
        // IllegalArgumentException before any service is fetched.
        if (type == BUTypeDocument.BUTYPE_NFE) {
            getService().verifyNFE(invoice, handler);
        } else if (type == BUTypeDocument.BUTYPE_NFCE) {
            getService().verifyNFCE(invoice, handler);
        } else {
            throw new IllegalArgumentException("Type invalid");
        }
    }

    public static void findAddress(String cep, BUResponseClientHandlerInterface handler) {
        getSearch().findingAddress(cep, handler);
    }

    private static BUSearch getSearch() {
        if (searchService == null) {
            searchService = BUSearch.getInstance();
        }

        return searchService;
    }

    private static BUVerify getService() {
        if (service == null) {
            service = BUVerify.getInstance();
        }

        return service;
    }
}
