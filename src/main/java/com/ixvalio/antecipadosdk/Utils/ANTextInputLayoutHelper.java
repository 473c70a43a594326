package com.ixvalio.antecipadosdk.Utils;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

/**
 * Helpers for TextInputLayout fields. Static helpers only.
 */
public class ANTextInputLayoutHelper {
    private ANTextInputLayoutHelper() {}

    /**
     * Text typed in the layout's EditText, as typed (not trimmed). Gives "" when the layout has no
     * EditText.
     */
    public static String getTextFromEdit(TextInputLayout textInputLayout) {
        EditText editText = textInputLayout.getEditText();
        if (editText == null || editText.getText() == null)
            return "";

        return editText.getText().toString();
    }
}
