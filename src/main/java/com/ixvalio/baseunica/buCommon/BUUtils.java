/*
 * Static helpers that encode strings for URL parameters and validate Brazilian CPF and CNPJ
 * numbers by their check digits. buEncodeURL chains the private steps: key-shifted bytes, Base64,
 * URL-safe character swaps, then percent-encoding. The validators strip separators, reject
 * repeated-digit numbers and return false instead of throwing on non-null malformed input.
 */
package com.ixvalio.baseunica.buCommon;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BUUtils {

    /**
     * Swaps +, / and = for -, _ and , so the Base64 text avoids URL-significant characters;
     * buEncodeURL still percent-encodes the result, turning each comma into %2C.
     */
    private static String buEncodeForUrl(String value) {
        return buEncodeOriginal(value).replace("+", "-").replace("/", "_").replace("=", ",");
    }

    /**
     * Each byte is the character code plus the key character at (i + 1) modulo the key length, so
     * the first input character pairs with the second key character; the cast keeps only the low 8
     * bits.
     */
    private static String buEncodeOriginal(String value) {
        String key = "/z8niKfqbXvTw9xe";
        byte[] bytes = new byte[value.length()];
        for (int i = 0; i < value.length(); ++i) {
            int idx = i + 1;
            char keyChar = key.charAt(idx % key.length());
            bytes[i] = (byte) (value.charAt(i) + keyChar);
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the declared exception is not
     * expected in practice.
     */
    public static String buEncodeURL(String value) throws UnsupportedEncodingException {
        String encoded = buEncodeForUrl(value);
        return URLEncoder.encode(encoded, "UTF-8");
    }

    /**
     * Returns false for empty input, a wrong length after stripping, repeated digits, non-digit
     * characters or a check-digit mismatch; a null argument throws before the try. Example:
     * 111.444.777-35 gives sm1 162 (162 % 11 = 8, so dg1 = 3) and sm2 198, then (198 + 3*2) % 11 =
     * 6 gives dg2 = 5, matching the trailing 35.
     */
    public static boolean buIsValidCPF(String cpf){
        if (cpf.isEmpty()) return false;
        cpf = cpf.replace('.', ' ');
        cpf = cpf.replace('-', ' ');
        cpf = cpf.replaceAll(" ", "");
        if (cpf.length() != 11) return false;
        if ("00000000000".equals(cpf) || "11111111111".equals(cpf)
                || "22222222222".equals(cpf) || "33333333333".equals(cpf)
                || "44444444444".equals(cpf) || "55555555555".equals(cpf)
                || "66666666666".equals(cpf) || "77777777777".equals(cpf)
                || "88888888888".equals(cpf) || "99999999999".equals(cpf))
            return (false);
        int sm1 = 0, sm2 = 0, i = 1, num, r, dg1, dg2;
        try {
            // Reads every digit but the last two; weights 10..2 and 11..3 over the 11 digits.
            while (i < (cpf.length() - 1)) {
                num = (Integer.valueOf(cpf.substring(i - 1, i))).intValue();
                sm1 = sm1 + (num * (11 - i));
                sm2 = sm2 + (num * (12 - i));
                i++;
            }
            r = sm1 % 11;
            dg1 = r < 2 ? 0 : (11 - r);
            // dg1 joins the second sum with weight 2 because it is the tenth digit of that sum.
            r = (sm2 + dg1 * 2) % 11;
            dg2 = r < 2 ? 0 : (11 - r);

            String cp2 = cpf.substring(cpf.length() - 2, cpf.length());
            String cp0 = String.valueOf(dg1) + String.valueOf(dg2);
            return (cp2.equals(cp0));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as the CPF check, but over 14 digits; input shorter than 12 characters fails
     * inside the try at substring, and other wrong lengths fail the len test. Example
     * 11.222.333/0001-81: weights 5..2 then 9..2 give 102, so 11 - 3 = 8; weights 6..2 then 9..2
     * over thirteen digits give 120, so 11 - 10 = 1, and 81 matches.
     */
    public static boolean buIsValidCNPJ(String cnpj) {
        if (cnpj.isEmpty()) return false;
        cnpj = cnpj.replace('.', ' '); cnpj = cnpj.replace('/', ' '); cnpj = cnpj.replace('-', ' ');
        cnpj = cnpj.replaceAll(" ", "");
        if("00000000000000".equals(cnpj)
                || "11111111111111".equals(cnpj)
                || "22222222222222".equals(cnpj)
                || "33333333333333".equals(cnpj)
                || "44444444444444".equals(cnpj)
                || "55555555555555".equals(cnpj)
                || "66666666666666".equals(cnpj)
                || "77777777777777".equals(cnpj)
                || "88888888888888".equals(cnpj)
                || "99999999999999".equals(cnpj)){
            return false;
        }
        try {
            String populate = cnpj.substring(0, 12);
            int num; int len = cnpj.length();
            if (len != 14) return false;
            int doubledigit;
            int multiply = 6;
            char[] char_cnpj = cnpj.toCharArray();
            int sum_digit = 0;
            for (int i = 0; i < 4; i++) {
                num = (char_cnpj[i] - 48);
                if ((num >= 0) && (num <= 9)) {
                    sum_digit += num * (multiply - (i + 1));
                }
            }
            multiply = 10;
            for (int i = 0; i < 8; i++) {
                num = (char_cnpj[i + 4] - 48);
                if ((num >= 0) && (num <= 9)) {
                    sum_digit += num * (multiply - (i + 1));
                }
            }

            // Remainders 0 and 1 give 11 and 10, which the rule below maps to check digit 0.
            doubledigit = 11 - sum_digit % 11;
            if ((doubledigit == 10) || (doubledigit == 11)) {
                doubledigit = 0;
            }

            populate += String.valueOf(doubledigit);

            multiply = 7;
            sum_digit = 0;
            for (int i = 0; i < 5; i++) {
                num = (char_cnpj[i] - 48);
                if ((num >= 0) && (num <= 9)) {
                    sum_digit += num * (multiply - (i + 1));
                }
            }
            multiply = 10;
            for (int i = 0; i < 8; i++) {
                num = (char_cnpj[i + 5] - 48);
                if ((num >= 0) && (num <= 9)) {
                    sum_digit += num * (multiply - (i + 1));
                }
            }

            doubledigit = 11 - sum_digit % 11;
            if ((doubledigit == 10) || (doubledigit == 11)) {
                doubledigit = 0;
            }

            populate += String.valueOf(doubledigit);

            return (cnpj.equals(populate));
        } catch (Exception e) {
            return (false);
        }
    }

}
