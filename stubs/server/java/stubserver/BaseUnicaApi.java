// A small working replacement of the app's remote services for this machine: the address and
// invoice service (BU) under /bu/api. Every answer is {"data": ..., "message": ...}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BaseUnicaApi {

    /** An invoice as the state database knows it, read from its 44-digit access key. */
    static final class Invoice {
        String key;
        String model;
        String uf;
        String cnpj;
        String series;
        String number;
        String issuerName;
        LocalDateTime issued;
        BigDecimal total;
        String operation = "1";
        JsonArray items;

        Map<String, Object> toJson() {
            Map<String, Object> json = Http.obj("operation", operation, "key", key);
            if (model.equals("65")) {
                json.put("nfce_detail", Http.obj("number", number, "series", series, "created", issued.format(Checks.DATE_TIME)));
                json.put("total", Checks.brl(total));
                json.put("emissor", Http.obj("name", issuerName, "cnpj", Checks.formatCnpj(cnpj), "state", uf));
            } else {
                json.put("DadosdaNFe", Http.obj("Modelo", model, "Serie", series, "Numero", number,
                        "DatadeEmissao", issued.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")),
                        "ValornTotalndanNotanFiscalnn", Checks.brl(total), "ChavedeAcesso", key));
                json.put("DadosdoEmitente", Http.obj("NomeRazaoSocial", issuerName, "CNPJ", Checks.formatCnpj(cnpj), "UF", uf));
            }
            if (items != null) {
                json.put("items", items);
            }
            return json;
        }
    }

    private static final Pattern KEY = Pattern.compile("(\\d{44})");

    private final Store store;

    BaseUnicaApi(Store store) {
        this.store = store;
    }

    void handle(Http http) throws IOException {
        String[] seg = http.segments();
        if (http.method.equals("GET") && http.path.equals("oauth/token")) {
            if (!store.isClient("bu", Tokens.basic(http))) {
                throw new Http.Failure(401, "Unauthorized");
            }
            http.sendJson(200, Http.obj("access_token", store.tokens.issue("BU", Tokens.basic(http)[0]),
                    "expires_in", store.tokens.lifetimeSeconds, "token_type", "bearer"));
            return;
        }
        String token = http.param("token") != null ? http.param("token") : http.param("token[]");
        if (store.tokens.check("BU", token) == null) {
            throw new Http.Failure(401, "Unauthorized");
        }
        if (http.method.equals("POST") && http.path.equals("cep")) {
            http.sendJson(200, Http.obj("data", searchAddress(search(http))));
        } else if (seg.length == 2 && http.method.equals("GET") && seg[0].equals("nfe")) {
            String document = Http.parseForm(Checks.decodeBuPath(http.rawPath.split("/")[1])).getOrDefault("document", List.of("")).get(0);
            http.sendJson(200, Http.obj("data", find(document, "55").toJson()));
        } else if (seg.length == 2 && http.method.equals("POST") && seg[0].equals("nfce")) {
            http.sendJson(200, Http.obj("data", find(Checks.decodeBuPath(http.rawPath.split("/")[1]), "65").toJson()));
        } else if (seg.length == 2 && http.method.equals("GET") && seg[0].equals("cpf")) {
            Map<String, List<String>> query = Http.parseForm(Checks.decodeBuPath(http.rawPath.split("/")[1]));
            String cpf = Checks.digits(first(query, "document"));
            String birthdate = first(query, "birthdate");
            if (!Checks.isCpf(cpf) || (birthdate != null && Checks.date(birthdate) == null)) {
                throw new Http.Failure(400, "Bad request");
            }
            http.sendJson(200, Http.obj("data", Http.obj("document", cpf, "formatted", Checks.formatCpf(cpf), "valid", true,
                    "birthdate", birthdate)));
        } else if (seg.length == 2 && http.method.equals("GET") && seg[0].equals("cnpj")) {
            String cnpj = Checks.digits(first(Http.parseForm(Checks.decodeBuPath(http.rawPath.split("/")[1])), "document"));
            if (!Checks.isCnpj(cnpj)) {
                throw new Http.Failure(400, "Bad request");
            }
            JsonObject issuer = issuer(cnpj);
            http.sendJson(200, Http.obj("data", Http.obj("document", cnpj, "formatted", Checks.formatCnpj(cnpj), "valid", true,
                    "name", issuer == null ? null : Store.str(issuer, "name"))));
        } else {
            throw new Http.Failure(404, "Not found");
        }
    }

    /** The first non-empty "search" value (the client may send the field twice). */
    private static String search(Http http) {
        for (String name : new String[]{"search", "search[]"}) {
            for (String value : http.form.getOrDefault(name, http.query.getOrDefault(name, List.of()))) {
                if (!value.trim().isEmpty()) {
                    return value.trim();
                }
            }
        }
        throw new Http.Failure(400, "Bad request");
    }

    /**
     * A CEP (8 digits, mask allowed) matches its address; text matches the addresses whose street,
     * neighbourhood, city, state and special name together contain every word.
     */
    private List<JsonObject> searchAddress(String search) {
        List<JsonObject> found = new ArrayList<>();
        boolean byCep = search.matches("[\\d.\\-\\s]+");
        String[] words = plain(search).split("\\s+");
        if (byCep && Checks.digits(search).length() != 8) {
            throw new Http.Failure(400, "Bad request");
        }
        if (!byCep && plain(search).replaceAll("\\s+", "").length() < 3) {
            throw new Http.Failure(413, "Search too broad");
        }
        for (JsonElement element : store.bu.getAsJsonArray("addresses")) {
            JsonObject address = element.getAsJsonObject();
            if (byCep) {
                if (Checks.digits(Store.str(address, "zipcode")).equals(Checks.digits(search))) {
                    found.add(address);
                }
                continue;
            }
            String text = plain(String.join(" ", Store.str(address, "fullstreetname"), Store.str(address, "neighborhood"),
                    Store.str(address, "city"), Store.str(address, "state"), String.valueOf(Store.str(address, "specialname"))));
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(address);
            }
        }
        if (found.size() > 20) {
            throw new Http.Failure(413, "Search too broad");
        }
        return found;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /**
     * Finds the invoice of an access key (NF-e, model 55) or of an NFC-e QR code (model 65): the
     * key must pass its check digit and come from a served state and a known issuer; total and
     * issue date come from the state's invoice table or, for an NFC-e QR code, from its vNF and
     * dhEmi parameters.
     */
    Invoice find(String text, String model) {
        String key = accessKey(text);
        if (!Checks.isAccessKey(key) || !key.substring(20, 22).equals(model) || Checks.uf(key.substring(0, 2)) == null) {
            throw new Http.Failure(400, "Bad request");
        }
        Invoice invoice = new Invoice();
        invoice.key = key;
        invoice.model = model;
        invoice.uf = Checks.uf(key.substring(0, 2));
        invoice.cnpj = key.substring(6, 20);
        invoice.series = String.valueOf(Integer.parseInt(key.substring(22, 25)));
        invoice.number = String.valueOf(Long.parseLong(key.substring(25, 34)));
        boolean served = false;
        for (JsonElement state : store.bu.getAsJsonArray("states")) {
            served |= state.getAsString().equals(invoice.uf);
        }
        if (!served) {
            throw new Http.Failure(400, "Service not available for this state");
        }
        JsonObject issuer = issuer(invoice.cnpj);
        for (JsonElement element : store.bu.getAsJsonArray("invoices")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("key").getAsString().equals(key)) {
                invoice.total = record.get("total").getAsBigDecimal();
                invoice.issued = Checks.dateTime(record.get("issued").getAsString());
                invoice.operation = record.has("operation") ? record.get("operation").getAsString() : "1";
                invoice.items = record.has("items") ? record.getAsJsonArray("items") : null;
            }
        }
        if (invoice.total == null && model.equals("65") && text.contains("?")) {
            Map<String, List<String>> query = Http.parseForm(text.substring(text.indexOf('?') + 1));
            invoice.total = Checks.amount(first(query, "vNF"));
            invoice.issued = issueDate(first(query, "dhEmi"));
        }
        if (issuer == null || invoice.total == null || invoice.issued == null) {
            throw new Http.Failure(404, "Nota fiscal não encontrada");
        }
        if (!invoice.issued.format(DateTimeFormatter.ofPattern("yyMM")).equals(key.substring(2, 6))) {
            throw new Http.Failure(400, "Bad request");
        }
        invoice.issuerName = Store.str(issuer, "name");
        return invoice;
    }

    /** The first run of 44 digits in a barcode or QR text, or "". */
    static String accessKey(String text) {
        Matcher m = KEY.matcher(text == null ? "" : text);
        return m.find() ? m.group(1) : "";
    }

    /** dhEmi of a QR code: an ISO date-time, plain or hex-encoded as in version 1 codes. */
    private static LocalDateTime issueDate(String dhEmi) {
        if (dhEmi == null) {
            return null;
        }
        String text = dhEmi;
        if (text.matches("([0-9a-fA-F]{2})+")) {
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < text.length(); i += 2) {
                plain.append((char) Integer.parseInt(text.substring(i, i + 2), 16));
            }
            text = plain.toString();
        }
        try {
            return OffsetDateTime.parse(text).atZoneSameInstant(Checks.ZONE).toLocalDateTime();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject issuer(String cnpj) {
        for (JsonElement element : store.bu.getAsJsonArray("issuers")) {
            if (Checks.digits(element.getAsJsonObject().get("cnpj").getAsString()).equals(cnpj)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> values = map.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
