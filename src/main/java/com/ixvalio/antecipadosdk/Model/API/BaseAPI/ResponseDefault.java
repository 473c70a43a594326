package com.ixvalio.antecipadosdk.Model.API.BaseAPI;

/**
 * Envelope answer whose "data" is not read: only status, code and message from
 * BaseResultAntecipadoV1.
 */
public class ResponseDefault extends BaseResultAntecipadoV1 {
}
