package com.ixvalio.antecipadosdk.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ANFonts {
    /** Enum com as fontes compatíveis com a lib */
    public enum ANTypeFont {

        /** fonte tipo Nexa Light */
        NEXA_LIGHT("Nexa-Light.ttf");


        ANTypeFont(String value) {
            this.value = value;
        }

        final String value;
    }

    public static Typeface getNexaFont(Context context) {
        return getFontFamily(context, ANTypeFont.NEXA_LIGHT);
    }

    private static Typeface getFontFamily(Context context, ANTypeFont familyFont) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + familyFont.value);
    }

    /**
     * Aplica a fonte para todos os textView que fazem parte da view passada
     * @param context Contexto necessário para carregar a fonte
     * @param view View passada para percorrer todos os textView filhos
     */
    private static void applyFont(Context context, View view) {
        // Because the method recurses, the font is loaded again for every view visited.
        Typeface typeface = getNexaFont(context);

        try {
            // TextInputLayout is itself a ViewGroup, so it must be tested first. Its own
            // setTypeface is applied and its children are not visited.
            if (view instanceof TextInputLayout) {
                ((TextInputLayout) view).setTypeface(typeface);
            // Se for uma view group
            } else if (view instanceof ViewGroup) {
                // Atribui a nova fonte para toda view
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View child = ((ViewGroup) view).getChildAt(i);
                        applyFont(context, child);
                    }
                } else if (view instanceof TextView) {
                    // Atribui a fonte para o componente
                    ((TextView) view).setTypeface(typeface);
            }
        } catch (Exception e) {
            // Each recursive call has its own try, so a failure on one view is logged and its
            // siblings still get the font.
            ANLog.createLog(ANLog.LogType.ERROR, "FontHelper", String.format("Error occured when trying to apply font for %s view", view), e);
        }
    }
}
