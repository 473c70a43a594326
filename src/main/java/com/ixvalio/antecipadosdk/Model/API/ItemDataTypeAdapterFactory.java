/*
 * Gson factory that unwraps an envelope: when the JSON being read is an object with a non-null
 * "data" member, the target type is parsed from that member instead of the whole object.
 */
package com.ixvalio.antecipadosdk.Model.API;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemDataTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The delegate skips this factory, so the wrapped adapter does not call back into itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementTypeAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writing is passed straight through, so output lacks the envelope the input had.
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementTypeAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        // A JSON null "data" fails all three checks, so the whole object goes to
                        // the delegate; for {"status":"ok","data":[1,2]} the delegate reads [1,2].
                        if (jsonObject.get("data").isJsonObject() || jsonObject.get("data").isJsonArray() || jsonObject.get("data").isJsonPrimitive()) {
                            jsonElement = jsonObject.get("data");
                        }
                    }
                }

                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
