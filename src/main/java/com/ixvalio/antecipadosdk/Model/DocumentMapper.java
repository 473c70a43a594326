/*
 * Turns a scanned invoice JSON object into a Document whose campaign carries the number, issue
 * date, value, store name, store CNPJ and line items. Two payload layouts are accepted:
 * "nfce_detail" with "emissor", or "DadosdaNFe" with "DadosdoEmitente". The invoice part and the
 * emitter part are chosen independently. Any value that cannot be found stays "--".
 */
package com.ixvalio.antecipadosdk.Model;

import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Utils.ANDateHelper;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentMapper {

    /**
     * Scans every key and returns the value of the first one that matches field without regard to
     * case. It returns null when nothing matches or the lookup throws.
     */
    private static Object getIgnoreCase(JSONObject json, String field) {
        try{
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                if (key.equalsIgnoreCase(field)) {
                    return json.get(key);
                }
            }
        }catch(Exception e){
            ANLog.createLog(ANLog.LogType.ERROR, "DocumentMapper", "getIgnoreCase", e);
        }
        return null;
    }

    /**
     * Never returns null. Items are set first, and the other five campaign fields are set only at
     * the end. An exception anywhere before that end is logged, and the Document comes back with
     * those five fields left as the campaign had them, not "--".
     */
    public static Document domainToModel(JSONObject invoiceObj) {
        String numero = "--";
        String emissao = "--";
        String valor = "--";
        String documento = "--";
        String nome = "--";

        Document doc = new Document();
        try {
            // The pattern always yields ten characters, such as 05/03/2021, so the substring calls
            // below keep the whole formatted date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));

            if (invoiceObj.has("nfce_detail")) {
                JSONObject detail = invoiceObj.getJSONObject("nfce_detail");

                numero = detail.getString("number");
                emissao = sdf.format(ANDateHelper.smartConvertFromString(detail.getString("created"))).substring(0, 10);
                // In this layout the total comes from the top-level object, not from nfce_detail.
                valor = invoiceObj.getString("total");

            } else if (invoiceObj.has("DadosdaNFe")) {

                JSONObject detailNFe = invoiceObj.getJSONObject("DadosdaNFe");

                numero = detailNFe.getString("Numero");
                emissao = sdf.format(ANDateHelper.smartConvertFromString(detailNFe.getString("DatadeEmissao"))).substring(0, 10);
                valor = detailNFe.getString("ValornTotalndanNotanFiscalnn");
            }

            // The emitter branch does not depend on which invoice branch matched, so an
            // nfce_detail payload with a DadosdoEmitente block still gets its store name and CNPJ.
            if (invoiceObj.has("emissor")) {
                JSONObject detailEmissor = invoiceObj.getJSONObject("emissor");

                nome = detailEmissor.getString("name");
                documento = detailEmissor.getString("cnpj");

            } else if (invoiceObj.has("DadosdoEmitente")) {

                JSONObject detailEmitente = invoiceObj.getJSONObject("DadosdoEmitente");

                nome = detailEmitente.getString("NomeRazaoSocial");
                documento = detailEmitente.getString("CNPJ");
            }

            // Items are read only from a top-level "items" array. If that array is absent, the
            // campaign's items are not touched.
            if(invoiceObj.has("items")) {
                JSONArray items = invoiceObj.getJSONArray("items");
                doc.getCampaign().setItems(DocumentItemsMapper.domainToModel(items));
            }

            doc.getCampaign().setDate(emissao);
            doc.getCampaign().setNumber(numero);
            doc.getCampaign().setStoreDocument(documento);
            doc.getCampaign().setStoreName(nome);
            doc.getCampaign().setValue(valor);

        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, "DocumentMapper", "domainToModel", e);
        }
        return doc;
    }
}
