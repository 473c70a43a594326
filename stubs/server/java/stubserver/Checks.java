// A small working replacement of the app's remote services for this machine: document check
// digits, the access-key layout, the BU path decoding, amounts and dates.
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

final class Checks {

    static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter BR_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** cUF codes of the access key, indexed as code -> UF. */
    private static final String[] UF = {
            "11", "RO", "12", "AC", "13", "AM", "14", "RR", "15", "PA", "16", "AP", "17", "TO",
            "21", "MA", "22", "PI", "23", "CE", "24", "RN", "25", "PB", "26", "PE", "27", "AL",
            "28", "SE", "29", "BA", "31", "MG", "32", "ES", "33", "RJ", "35", "SP", "41", "PR",
            "42", "SC", "43", "RS", "50", "MS", "51", "MT", "52", "GO", "53", "DF"};

    /** Key of BUUtils.buEncodeURL, whose per-character offsets the server takes off again. */
    private static final String PATH_KEY = "/z8niKfqbXvTw9xe";

    private Checks() {
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D+", "");
    }

    static boolean isCpf(String text) {
        String cpf = digits(text);
        if (cpf.length() != 11 || cpf.chars().distinct().count() == 1) {
            return false;
        }
        int sum1 = 0;
        int sum2 = 0;
        for (int i = 0; i < 9; i++) {
            int d = cpf.charAt(i) - '0';
            sum1 += d * (10 - i);
            sum2 += d * (11 - i);
        }
        int r = sum1 % 11;
        int dv1 = r < 2 ? 0 : 11 - r;
        r = (sum2 + dv1 * 2) % 11;
        int dv2 = r < 2 ? 0 : 11 - r;
        return cpf.charAt(9) - '0' == dv1 && cpf.charAt(10) - '0' == dv2;
    }

    static boolean isCnpj(String text) {
        String cnpj = digits(text);
        if (cnpj.length() != 14 || cnpj.chars().distinct().count() == 1) {
            return false;
        }
        int[] weights = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        for (int n = 12; n <= 13; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (cnpj.charAt(i) - '0') * weights[i + 13 - n];
            }
            int dv = 11 - sum % 11;
            if (dv >= 10) {
                dv = 0;
            }
            if (cnpj.charAt(n) - '0' != dv) {
                return false;
            }
        }
        return true;
    }

    /** Mod-11 check digit of an NF-e/NFC-e access key (weights 2..9 from the right). */
    static int keyCheckDigit(String first43) {
        int sum = 0;
        int weight = 2;
        for (int i = first43.length() - 1; i >= 0; i--) {
            sum += (first43.charAt(i) - '0') * weight;
            weight = weight == 9 ? 2 : weight + 1;
        }
        int r = sum % 11;
        return r < 2 ? 0 : 11 - r;
    }

    static boolean isAccessKey(String key) {
        return key != null && key.matches("\\d{44}") && keyCheckDigit(key.substring(0, 43)) == key.charAt(43) - '0';
    }

    /** UF of a cUF code, or null. */
    static String uf(String code) {
        for (int i = 0; i < UF.length; i += 2) {
            if (UF[i].equals(code)) {
                return UF[i + 1];
            }
        }
        return null;
    }

    static String formatCnpj(String cnpj) {
        return cnpj.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
    }

    static String formatCpf(String cpf) {
        return cpf.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
    }

    /**
     * Undoes BUUtils.buEncodeURL: percent-decoding (repeated, since the HTTP client may quote the
     * "%" again), the URL-safe Base64 alphabet, then the per-character key offsets.
     */
    static String decodeBuPath(String segment) {
        String text = segment;
        for (int i = 0; i < 3 && text.contains("%"); i++) {
            text = Http.decode(text);
        }
        text = text.replaceAll("\\s+", "").replace('-', '+').replace('_', '/').replace(',', '=');
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Http.Failure(400, "Bad request");
        }
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) ((bytes[i] - PATH_KEY.charAt((i + 1) % PATH_KEY.length())) & 0xFF);
        }
        return new String(chars);
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads "1.234,56", "1234.56" or "12.5"; "--" and empty give null. */
    static BigDecimal amount(String text) {
        if (text == null || text.trim().isEmpty() || text.trim().equals("--")) {
            return null;
        }
        String value = text.trim().replace("R$", "").trim();
        if (value.contains(",")) {
            value = value.replace(".", "").replace(',', '.');
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Brazilian format, e.g. 1234.5 gives "1.234,50" (the app expects it from BU). */
    static String brl(BigDecimal value) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));
        return format.format(value);
    }

    static String now() {
        return LocalDateTime.now(ZONE).format(DATE_TIME);
    }

    static LocalDateTime dateTime(String text) {
        return LocalDateTime.parse(text, DATE_TIME);
    }

    /** Reads dd/MM/yyyy, yyyy-MM-dd or an ISO date-time (taken in São Paulo time); null if neither. */
    static LocalDate date(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        try {
            if (value.matches("\\d{2}/\\d{2}/\\d{4}.*")) {
                return LocalDate.parse(value.substring(0, 10), BR_DATE);
            }
            if (value.matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
                return java.time.OffsetDateTime.parse(value, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]"))
                        .atZoneSameInstant(ZONE).toLocalDate();
            }
            if (value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                return LocalDate.parse(value.substring(0, 10));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
