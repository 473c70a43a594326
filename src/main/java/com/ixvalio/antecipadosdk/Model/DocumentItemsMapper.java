/*
 * Converts invoice line items between JSON arrays and InvoiceDataUploadItems lists, using the same
 * seven snake_case keys in both directions. DocumentMapper calls domainToModel while parsing an
 * invoice. modelToDomain builds the array form of a list.
 */
package com.ixvalio.antecipadosdk.Model;

import com.ixvalio.antecipadosdk.Model.API.InvoiceDataUploadItems;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentItemsMapper {
    private DocumentItemsMapper(){}

    /**
     * Builds one item per array element. An element that is not an object, or that lacks any of
     * the seven keys, throws JSONException. That element is logged and skipped, so the returned
     * list can be shorter than the array but is never null.
     */
    static List<InvoiceDataUploadItems> domainToModel(JSONArray items){

        List<InvoiceDataUploadItems> result = new ArrayList<>();

            if(items.length() > 0) {
                for (int i = 0 ; i < items.length() ; i++) {

                    try {
                        JSONObject json = items.getJSONObject(i);
                        InvoiceDataUploadItems singleItem = new InvoiceDataUploadItems();
                        singleItem.setCode(json.getString("code"));
                        singleItem.setNcmCode(json.getString("ncm_code"));
                        singleItem.setDescription(json.getString("description"));
                        singleItem.setQuantity(json.getString("quantity"));
                        singleItem.setUnit(json.getString("unit"));
                        singleItem.setUnitPrice(json.getString("unit_price"));
                        singleItem.setTotalPrice(json.getString("total_price"));

                        result.add(singleItem);
                    }
                    catch (JSONException e) {
                        ANLog.createLog(ANLog.LogType.ERROR, "DocumentItemsMapper", "domainToModel", e);
                    }
                }
            }

        return result;
    }


    /**
     * Null or empty input yields an empty array. JSONObject.put with a null value removes the key,
     * so an item with a null field produces an object without that key. Reading that object back
     * through domainToModel would then skip the whole item.
     */
    public static JSONArray modelToDomain(List<InvoiceDataUploadItems> items){

        JSONArray json = new JSONArray();

        if(items != null && !items.isEmpty()){

            for(InvoiceDataUploadItems item : items){

                try {
                    JSONObject temp = new JSONObject();
                    temp.put("code",item.getCode());
                    temp.put("ncm_code",item.getNcmCode());
                    temp.put("description",item.getDescription());
                    temp.put("quantity",item.getQuantity());
                    temp.put("unit",item.getUnit());
                    temp.put("unit_price",item.getUnitPrice());
                    temp.put("total_price",item.getTotalPrice());

                    json.put(temp);
                }catch (JSONException e){
                    ANLog.createLog(ANLog.LogType.ERROR, "DocumentItemsMapper", "domainToModel", e);
                }

            }

        }


        return json;
    }

}
