package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestCampaign;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Objeto para verificar o saldo do usuário atrelado uma campanha.
 */
public class FilterUserToCampaignBalanceUserRequest extends IRequestCampaign {

    /**
     * ownerKey is not filled automatically here, unlike DocumentUploadRequest, so it must be set
     * before sending.
     */
    @Expose
    private String ownerKey;
    /**
     * The field is sent under the JSON key "campaign". Because it is an int, an unset value goes
     * out as 0.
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
