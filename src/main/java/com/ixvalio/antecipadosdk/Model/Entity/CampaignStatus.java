/*
 * Carries one campaign's availability and rule texts as Gson reads them, as an entry in
 * InvoiceV2's campaignStatus list. Every field is boxed, so a key missing from the JSON leaves
 * null rather than 0 or false. The class is Serializable but not Parcelable, so InvoiceV2's
 * writeList stores each entry through Java serialization.
 */
package com.ixvalio.antecipadosdk.Model.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CampaignStatus implements Serializable {

    @Expose
    private Long campaignId;
    @Expose
    private String campaignName;
    @Expose
    private String participationRuleDescription;
    @Expose
    private String transactionRuleDescription;
    /**
     * Maps the JSON key isAvailable onto this field. getAvailable can return null, and unboxing
     * that result directly in a condition throws.
     */
    @SerializedName("isAvailable")
    @Expose
    private Boolean available;


    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getParticipationRuleDescription() { return participationRuleDescription; }

    public void setParticipationRuleDescription(String participationRuleDescription) { this.participationRuleDescription = participationRuleDescription; }

    public String getTransactionRuleDescription() { return transactionRuleDescription; }

    public void setTransactionRuleDescription(String transactionRuleDescription) { this.transactionRuleDescription = transactionRuleDescription; }

    public Boolean getAvailable() { return available; }

    public void setAvailable(Boolean available) { this.available = available; }
}
