package com.ixvalio.antecipadosdk.Utils;

import android.text.TextUtils;

import com.ixvalio.antecipadosdk.Interfaces.ANKeyboardValidation;

/**
 * Classe abstrata que oferece funções mais simples para validação
 */
public abstract class ANKeyboardValidate {
    /** Valor interno */
    private String value;
    /** Quantidade máxima de caracteres no valor */
    private int maxLength;
    /** Valor exibível */
    private String displayValue;

    private ANKeyboardValidation validationCallback;


    /**
     * Contrutor padrão
     * @param value Valor inicial
     */
    ANKeyboardValidate(String value){
        this.value = value;
        // 0 means no length rule: validate skips the length check and setValue does not truncate.
        this.maxLength = 0;
    }

    /**
     * Faz a validação padrão do valor inicial
     * @return Se validado como verdadeiro e falso caso contrário
     */
    public boolean validate() {
        // Empty or null fails without sending any message.
        if (TextUtils.isEmpty(value))
            return false;

        // Se a quantidade de caracteres não atingiu o minimo(digitou errado ou não esta no range condizente com o minimo)
        if (maxLength > 0) {
            // setValue caps the value at maxLength, so a value set that way passes only at exactly
            // maxLength digits.
            if (value.length() < maxLength) {
                doValidationMessage(this, "Dado informado não atingiu a quantidade de caracteres necessários");
                return false;
            }

            // Realiza a mascara do campo necessária
            maskDisplay();
            return true;
        }

        return true;
    }

    /**
     * Fornece um callback que reporta a mensagem a ser exibida
     * @param keyboardValidate Classe responsável por fazer algumas validações específicas
     * @param message Mensagem
     */
    void doValidationMessage(ANKeyboardValidate keyboardValidate, String message) {
        // With no callback, validation messages are dropped.
        if (validationCallback == null)
            return;

        validationCallback.onValidationMessage(keyboardValidate, message);
    }

    /**
     * Fornece um callback que reporta o valor a ser exibido
     * @param keyboardValidate Classe responsável por fazer algumas validações específicas
     * @param displayValue Valor exibível
     */
    void doDisplayValueChanged(ANKeyboardValidate keyboardValidate, String displayValue) {
        if (validationCallback == null)
            return;

        validationCallback.onDisplayValueChanged(keyboardValidate, displayValue);
    }

    /**
     * Obtém o valor interno
     * @return Valor interno
     */
    public String getValue() {
        return value;
    }

    /**
     * Diz o valor que quero colocar nessa classe
     * @param value Valor informado
     */
    public void setValue(String value) {
        // Remove as impurezas do caracter
        String displayValue = (value == null ? "" : value).replaceAll("\\D+", "");
        // Only digits are kept, so "01/05" becomes "0105"; null becomes "".
        this.value = displayValue;

        // Faz a validação de evitar extrapolar o maximo permitido
        if (maxLength > 0) {
            if (this.value.length() > maxLength)
                this.value = this.value.substring(0, maxLength);
        }

        // Receives the digit-only string before truncation. With maxLength 8 and "123456789", the
        // value is "12345678" but the callback gets "123456789".
        doDisplayValueChanged(this, displayValue);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Função para fazer as mascaras no valor. Exemplo: datas, cpfs, etc
     */
    protected abstract void maskDisplay();

    /**
     * @param validationCallback Interface callback
     */
    public void setValidationCallback(ANKeyboardValidation validationCallback) {
        this.validationCallback = validationCallback;
    }

    /**
     * null until a subclass calls setDisplayValue.
     */
    String getDisplayValue() {
        return displayValue;
    }

    void setDisplayValue(String value) {
        this.displayValue = value;
    }
}
