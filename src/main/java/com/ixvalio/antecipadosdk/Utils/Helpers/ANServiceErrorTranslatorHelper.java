/*
 * Maps known English service error messages to Portuguese user-facing text by substring match and
 * returns any other message unchanged; the first matching check wins, and a null message throws.
 */
package com.ixvalio.antecipadosdk.Utils.Helpers;

public class ANServiceErrorTranslatorHelper {

    private ANServiceErrorTranslatorHelper(){}

    public static String getTranslatedMessage(String message) {
        if(message.contains("Service not available for this state")){
            return "Serviço não disponível para este estado";
        }else if(message.contains("Bad request")){
            return "Não foi possível consultar o serviço";
        }else{
            return message;
        }
    }
}
