package com.ixvalio.antecipadosdk.Model.API.BaseAPI;

/**
 * Marker for request bodies sent to the Antecipado (user/push) service. Only fields marked
 * with @Expose are written.
 */
public interface IRequestAntecipado {
}
