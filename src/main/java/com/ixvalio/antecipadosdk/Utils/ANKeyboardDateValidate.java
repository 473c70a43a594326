package com.ixvalio.antecipadosdk.Utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fornece validação para datas no formato dd/MM/yyyy ou ddMMyyyy
 */
public class ANKeyboardDateValidate extends ANKeyboardValidate {
    private static final String TAG = "ANKeyboardValidate";
    private static final String DATE_FORMAT = "ddMMyyyy";
    private static final String DATE_FORMAT_STRING  = "%1$s/%2$s/%3$s";

    public ANKeyboardDateValidate(String value) {
        super(value);
        // 8 digits, ddMMyyyy without separators.
        setMaxLength(8);
    }

    @Override
    public boolean validate() {
        // Se passar nas validações basicas da classe mãe
        if (super.validate()) {
            // Faz a mascara correspondente
            maskDisplay();

            // Parse as datas informadas
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            sdf.setLenient(false);
            Date dateOnDisplay = null;

            try {
                // The format is strict, so a day past the month's end fails here. For example,
                // 31022020 is refused instead of becoming 2 March 2020.
                dateOnDisplay = sdf.parse(getValue());
            } catch (Exception e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "validate", e);
                doValidationMessage(this, "Erro ao pegar data..");
            }

            // Faz a validação de datas
            boolean isDateValidate = dateOnDisplay != null && validateDate(dateOnDisplay);

            // Se não validou
            if (!isDateValidate) {
                doValidationMessage(this, "Data inválida.");
            }

            return isDateValidate;
        }

        return false;
    }

    /**
     * Manipula as alterações no valor a cada caracter alterado
     */
    @Override
    public void doDisplayValueChanged(ANKeyboardValidate keyboardValidate, String displayValue) {
        // Altera o valor e o display se necessário
        maskDate();
        // maskDate may call setValue, which re-enters this override with the corrected value. The
        // display is then rebuilt from the final value before being reported.
        maskDisplay();
        super.doDisplayValueChanged(keyboardValidate, getDisplayValue());
    }

    /**
     * Formata a exibição do valor com base na data
     */
    @Override
    protected void maskDisplay() {
        String value = getValue();

        String padRight = "";

        try {
            // Pads to 10 characters so the substrings below stay in range for short values. For
            // example, "0105" becomes "01/05/". Values longer than 10 skip the padding and are cut
            // at 8.
            padRight = "          ".substring(value.length());
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, "maskDisplay", String.valueOf(value.length()), e);
        }

        value += padRight;
        setDisplayValue(String.format(DATE_FORMAT_STRING, value.substring(0,2).trim(), value.substring(2, 4).trim(), value.substring(4,8).trim()));
    }

    /**
     * Formata o valor até preencher a data completa
     */
    private void maskDate() {
        String value = getValue();
        int valueLength = value.length();
        String lastChar = "";

        if (!TextUtils.isEmpty(value))
            lastChar = String.valueOf(value.charAt(value.length() - 1));

        // Validações do DD
        if (valueLength == 1) {
            // Primeiro dígito do dia acima de 3: completa com zero à esquerda
            if (Integer.parseInt(lastChar) > 3) {
                // A first day digit above 3 cannot start a valid day, so "5" becomes "05".
                setValue("0" + lastChar);
            }
        } else if (valueLength == 2) {
            // Dia fora do range permitido
            if ("00".equals(value) || Integer.parseInt(value) > 31) {
                // Day "00" or above 31 drops the last digit, so "35" becomes "3".
                setValue(value.substring(0, valueLength - 1));
            }
        // Validações do MM
        } else if (valueLength == 3){
            if (Integer.parseInt(lastChar) > 1) {
                // A first month digit above 1 gets a leading zero, so "012" becomes "0102".
                setValue(String.format("%1$s0%2$s", value.substring(0, valueLength - 1), lastChar));
            }
        } else if (valueLength == 4){
            String month = value.substring(2, valueLength);

            if ("00".equals(month) || Integer.parseInt(month) > 12) {
                // Month "00" or above 12 drops the last digit.
                setValue(value.substring(0, valueLength - 1));
            }
        // Validações do AAAA
        } else if (valueLength == 6) {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.getDefault());

            try {
                String testDate = sdf.format(sdf.parse(value));

                // Verifica se a data corresponde ao formato ddMMyy
                if (!testDate.equals(value))
                    return;

            } catch (Exception e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "maskDate", e);
            }
        }
    }

    /**
     * Compara a data informada com o periodo, e checa se a data é entre o limite de datas(menor data e maior data + 1 minuto)
     */
    private boolean validateDate(Date typedDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date minDate = null;

        try {
            minDate = sdf.parse("01/01/1900");
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "validateDate", e);
        }

        // Pega uma data de referência da data atual para comparar
        Calendar calendarDateToCompare = Calendar.getInstance();
        calendarDateToCompare.add(Calendar.MINUTE, 1);
        Date maxDate = calendarDateToCompare.getTime();

        // Both bounds are exclusive. 01/01/1900 00:00 itself fails, while today passes because the
        // upper bound is now plus one minute.
        return typedDate.after(minDate) && typedDate.before(maxDate);
    }
}
