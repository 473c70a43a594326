package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestCampaign;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Objeto para vincular o usuário a uma campanha.
 */
public class FilterUserToCampaignRequest extends IRequestCampaign {

    @Expose
    private String ownerKey;
    /**
     * The field is sent under the key "campaign".
     */
    @Expose
    @SerializedName("campaign")
    private int idCampaign;

    /**
     * Setter para IdCampaign.
     * @param idCampaign IdCampaign.
     */
    public void setIdCampaign(int idCampaign) {
        this.idCampaign = idCampaign;
    }

    /**
     * Setter para OwnerKey.
     * @param ownerKey OwnerKey.
     */
    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    /**
     * Getter para OwnerKey.
     * @return OwnerKey.
     */
    public String getOwnerKey() {
        return ownerKey;
    }

    /**
     * Getter para IdCampaign.
     * @return IdCampaign.
     */
    public int getIdCampaign() {
        return idCampaign;
    }
}
