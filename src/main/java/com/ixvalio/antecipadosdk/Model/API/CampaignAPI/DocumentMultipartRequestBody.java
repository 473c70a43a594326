/*
 * Pairs a map of String-keyed OkHttp request bodies with the numeric id of the document they
 * belong to, so the multipart parts and their document travel together. The class has no parceling
 * or serialization of its own.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import java.util.Map;

import okhttp3.RequestBody;

public class DocumentMultipartRequestBody {

    private Map<String, RequestBody> documentMultipartRequestBody;

    private long idDocument;

    public DocumentMultipartRequestBody(Map<String, RequestBody> documentMultipartRequestBody, long idDocument) {
        this.documentMultipartRequestBody = documentMultipartRequestBody;
        this.idDocument = idDocument;
    }

    public Map<String, RequestBody> getDocumentMultipartRequestBody() {
        return documentMultipartRequestBody;
    }

    public void setDocumentMultipartRequestBody(Map<String, RequestBody> documentMultipartRequestBody) {
        this.documentMultipartRequestBody = documentMultipartRequestBody;
    }

    public long getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(long idDocument) {
        this.idDocument = idDocument;
    }
}
