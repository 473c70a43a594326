/*
 * Maps an error code to a Portuguese message about an address lookup.
 */
package com.ixvalio.antecipadosdk.Utils;

public class ErrorHelper {

    public static String getBaseUnicaErrorMessageByCode(int code){
        String message = "Desculpe,\nn\u00e3o foi poss\u00edvel buscar o endere\u00e7o.";

        // Codes 400 and 413 have their own messages; any other code keeps the generic default.
        switch (code)
        {
            case 400:
                message = "O endere\u00e7o informado n\u00e3o foi encontrado";
                break;
            case 413:
                message = "O endere\u00e7o informado \u00e9 muito abrangente, procure ser mais espec\u00edfico";
                break;
        }

        return message;
    }
}
