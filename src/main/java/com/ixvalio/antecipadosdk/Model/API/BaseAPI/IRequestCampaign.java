package com.ixvalio.antecipadosdk.Model.API.BaseAPI;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the requests sent to the campaign service.
 */
public abstract class IRequestCampaign {

    /**
     * Builds query parameters from the @Expose fields, keyed by their JSON names (the
     * @SerializedName when there is one). Null fields and non-scalar fields (lists, objects) are
     * left out, so Retrofit never gets a null value. Values are their text form, e.g. 12 gives
     * "12" and true gives "true".
     */
    public Map<String, Object> toMapString() {
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        final Map<String, Object> map = new HashMap<>();

        for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(this).getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }

        return map;
    }
}
