/*
 * Validates Brazilian CPF and CNPJ numbers and e-mail addresses as plain boolean checks. The CPF
 * and CNPJ checks strip punctuation and reject inputs made of one repeated digit. They then
 * recompute the two trailing check digits with weighted sums modulo 11 and compare them with the
 * input. Every parse error inside their try blocks becomes false. E-mail validation is a single
 * regular-expression match.
 */
package com.ixvalio.androidcommon.helpers;

import java.util.regex.Pattern;

public class DocumentHelper {
    /**
     * CPF check. It strips dots, dashes and spaces, needs exactly 11 characters, rejects the ten
     * repeated-digit strings, then recomputes both check digits modulo 11. Any non-digit makes
     * Integer.valueOf throw, and the method returns false.
     */
    public static boolean isValidCPF(String cpf)
    {
        // A null argument throws NullPointerException here, before the try block.
        if (cpf.isEmpty()) return (false);
        String dig10, dig11, str1;
        int s, i, r, peso, doc11;
        cpf = cpf.replace('.',' ').replace('-',' ');
        cpf = cpf.replaceAll(" ", "");
        if (cpf.length() != 11) return (false);
        if (
                "00000000000".equals(cpf) ||
                        "11111111111".equals(cpf) ||
                        "22222222222".equals(cpf) ||
                        "33333333333".equals(cpf) ||
                        "44444444444".equals(cpf) ||
                        "55555555555".equals(cpf) ||
                        "66666666666".equals(cpf) ||
                        "77777777777".equals(cpf) ||
                        "88888888888".equals(cpf) ||
                        "99999999999".equals(cpf)
                ) return (false);
        try
        {
            s = 0;
            peso = 10;
            // i runs from 1 to 9, so only the first nine digits are summed, with weights 10 down
            // to 2. For 111.444.777-35 the sum is 162, 162 % 11 = 8, so r = 3.
            for (i=1; i < cpf.length()-1; i++)
            {
                s = s + (Integer.valueOf(cpf.substring(i-1, i)) * peso); peso=peso-1;
            }
            r = 11 - s%11;
            if ((r == 10) || (r == 11)) dig10 = "0";
            else dig10 = Integer.toString(r);
            s = 0; peso = 11;
            // The same nine digits get weights 11 down to 3, and then twice the first check digit
            // is added. For the example, 198 + 6 = 204, 204 % 11 = 6, so r = 5 and the expected
            // suffix "35" matches.
            for (i=1; i < cpf.length()-1; i++)
            {
                s = s + (Integer.valueOf(cpf.substring(i-1, i)) * peso);
                peso=peso-1;
            }
            s=s+(Integer.valueOf(dig10)*2);
            r = 11 - s%11;
            if ((r == 10) || (r == 11)) dig11 = "0";
            else dig11 = Integer.toString(r);
            doc11 = cpf.length();
            str1 = (cpf.substring(doc11-2, doc11));
            if (str1.equals((String.valueOf(dig10)) + (String.valueOf(dig11))))return (true);
            else return (false);
        }
        catch (Exception e)
        {
            return(false);
        }
    }

    public static boolean isValidCNPJ(String cnpj){
        if (cnpj.isEmpty()) return (false);

        int d1, d2;
        int digito1, digito2, resto, tamanho;
        String nDigVerific, nDigResult;

        cnpj = cnpj.replace('.',' ').replace('/',' ').replace('-',' ');
        cnpj = cnpj.replaceAll(" ", "");

        if (
                "00000000000000".equals(cnpj) ||
                        "11111111111111".equals(cnpj) ||
                        "22222222222222".equals(cnpj) ||
                        "33333333333333".equals(cnpj) ||
                        "44444444444444".equals(cnpj) ||
                        "55555555555555".equals(cnpj) ||
                        "66666666666666".equals(cnpj) ||
                        "77777777777777".equals(cnpj) ||
                        "88888888888888".equals(cnpj) ||
                        "99999999999999".equals(cnpj)
                ) return (false);

        try {
            // This runs before the length check, so input shorter than 12 characters throws here
            // and the catch returns false.
            nDigResult = cnpj.substring(0, 12);
            tamanho = cnpj.length();
            if (tamanho != 14) return (false);
            else {
                char[] digitos = cnpj.toCharArray();
                d1 = 0;
                // For the first check digit, the first four characters weigh 5 to 2 and the next
                // eight weigh 9 to 2. Characters outside '0' to '9' are skipped by the range test.
                // For 11.222.333/0001-81 the sum is 19 + 83 = 102, 102 % 11 = 3, so the digit is
                // 8.
                for (int i = 0; i < 4; i++) {
                    if (!((digitos[i]-48)<0) && !((digitos[i]-48)>9))
                        d1 = d1 + ( 6 - (i + 1)) * (digitos[i] - 48);
                }
                for (int i = 0; i < 8; i++) {
                    if (!((digitos[i+4]-48)<0) && !((digitos[i+4]-48)>9))
                        d1 = d1 + (10 - (i + 1)) * (digitos[i+4] - 48);
                }
                resto = 11 - (d1 % 11);
                digito1 = resto == 10 || resto == 11 ? 0 : resto;
                nDigVerific = nDigResult + ((digito1 == 10 || digito1 == 11) ?
                        Integer.toString(0) : Integer.toString(digito1));
                d2 = 0;
                // The second check digit sums the first thirteen input characters with weights 6
                // to 2, then 9 to 2. For the example, 29 + 91 = 120, 120 % 11 = 10, so the digit
                // is 1.
                for (int i = 0; i < 5; i++) {
                    if (!((digitos[i]-48)<0) && !((digitos[i]-48)>9))
                        d2 = d2 + ( 7 - (i + 1)) * (digitos[i] - 48);
                }
                for (int i = 0; i < 8; i++) {
                    if (!((digitos[i+5]-48)<0) && !((digitos[i+5]-48)>9))
                        d2 = d2 + (10 - (i + 1)) * (digitos[i+5] - 48);
                }
                resto = 11 - (d2 % 11);
                digito2 = resto == 10 || resto == 11 ? 0 : resto;
                nDigVerific = nDigVerific + ((digito2 == 10 || digito2 == 11) ?
                        Integer.toString(0) : Integer.toString(digito2));
                // The rebuilt string is the first twelve input characters plus both computed
                // digits. It equals the input only when both trailing digits match, as "81" does
                // in the example.
                if (cnpj.equals(nDigVerific)) return (true);
            }
        } catch (Exception e) {
            System.err.println("Erro !" + e);
            return (false);
        }
        return (false);
    }

    public static boolean isValidEmail(CharSequence target) {
        // The local part is word characters or hyphens in optional dot-separated groups. The
        // domain needs one or more labels, each followed by a dot, then 2 to 7 letters. matches()
        // requires the whole input to fit.
        Pattern pattern = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$",
                Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher matcher = pattern.matcher(target);

        return matcher.matches();
    }
}
