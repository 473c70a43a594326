package com.ixvalio.antecipadosdk.Utils;

import java.text.Normalizer;

/**
 * String helpers. Static helpers only.
 */
public class ANString {
    private ANString() {}

    /**
     * Removes accents: the text is decomposed (NFD) and the combining marks are dropped, so
     * "Promoção" becomes "Promocao". Case is kept.
     */
    public static String stringRemoveAccent(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
