package com.ixvalio.antecipadosdk.Interfaces;

import com.ixvalio.antecipadosdk.Utils.ANKeyboardValidate;

/**
 * Interface to be used to be notified of events in {@link ANKeyboardValidate}.
 */
public interface ANKeyboardValidation {

    /**
     * Called when a value is updated.
     *
     * @param form  {@link ANKeyboardValidate} instance.
     * @param value The new value.
     */
    void onDisplayValueChanged(ANKeyboardValidate form, String value);

    /**
     * Called when a validation message is displayed or hidden.
     *
     * @param form    {@link ANKeyboardValidate} instance.
     * @param message The message that is currently displayed. May be {@code null} if no messages are currently displayed at all.
     */
    void onValidationMessage(ANKeyboardValidate form, String message);
}
