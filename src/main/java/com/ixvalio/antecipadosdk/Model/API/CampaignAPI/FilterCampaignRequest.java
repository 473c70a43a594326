package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestCampaign;
import com.google.gson.annotations.Expose;

/**
 * Filtro da lista de campanhas, enviado como parâmetros da query.
 */
public class FilterCampaignRequest extends IRequestCampaign {

    /**
     * Documento do usuário, somente números. Left out while no user is logged in.
     */
    @Expose
    private String ownerKey;
    /**
     * Latitude and longitude are objects so that, without a location, they stay null and are
     * left out of the query.
     */
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;
    /**
     * "distance" or "endDate".
     */
    @Expose
    private String order;
    /**
     * "ASC" or "DESC".
     */
    @Expose
    private String sort;
    /**
     * "active", "ended" or "all".
     */
    @Expose
    private String filter;
    @Expose
    private boolean showTest;

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setShowTest(boolean showTest) {
        this.showTest = showTest;
    }
}
