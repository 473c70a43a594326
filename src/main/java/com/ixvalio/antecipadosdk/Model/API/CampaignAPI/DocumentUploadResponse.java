package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import com.google.gson.annotations.Expose;

/**
 * One entry of the document/send-list answer.
 */
public class DocumentUploadResponse {

    /**
     * Id the server gave the document, kept as a string.
     */
    @Expose
    private String id;

    /**
     * Numeric document status code, turned into EnumDocumentStatus by fromStatusCode.
     */
    @Expose
    private int status;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
