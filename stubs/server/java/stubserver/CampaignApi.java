// A small working replacement of the app's remote services for this machine: the campaign service
// (CMP) under /cmp: campaigns, participation, protocols and documents, balances and benefits.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class CampaignApi {

    private final Store store;
    private final BaseUnicaApi baseUnica;

    CampaignApi(Store store, BaseUnicaApi baseUnica) {
        this.store = store;
        this.baseUnica = baseUnica;
    }

    void handle(Http http) throws IOException {
        String route = http.method + " " + http.path.replaceAll("^(v2/campaign/params|document/image)/.*", "$1/{}");
        if (route.equals("GET v2/oauth/token")) {
            if (!store.isClient("cmp", Tokens.basic(http))) {
                throw new Http.Failure(401, "Credenciais do aplicativo inválidas");
            }
            http.sendJson(200, Http.obj("access_token", store.tokens.issue("CMP", Tokens.basic(http)[0]),
                    "expires_in", store.tokens.lifetimeSeconds, "token_type", "bearer"));
            return;
        }
        if (store.tokens.check("CMP", Tokens.bearer(http)) == null) {
            throw new Http.Failure(401, "Token de acesso inválido ou expirado");
        }
        String ownerKey = http.param("ownerKey");
        switch (route) {
            case "GET v2/campaign":
                http.sendJson(200, campaigns(http, ownerKey));
                break;
            case "GET v2/campaign/params/{}":
                http.sendJson(200, params(store.campaign(intParam(http.segments()[3]))));
                break;
            case "POST v2/person/can-participate": {
                String refusal = refusal(campaign(http), ownerKey, http.param("birthDate"), http.param("state"));
                http.sendJson(200, Http.obj("canParticipate", refusal == null, "message", refusal == null ? "OK" : refusal));
                break;
            }
            case "POST v2/person/join-campaign": {
                JsonObject campaign = campaign(http);
                boolean joined = Checks.isCpf(ownerKey) && !store.ended(campaign);
                if (joined) {
                    store.participations.add(ownerKey + "|" + campaign.get("id").getAsInt());
                }
                http.sendJson(200, Http.obj("hasJoined", joined));
                break;
            }
            case "GET v2/person/available-benefits":
                http.sendJson(200, List.of(availableBenefits(campaign(http), ownerKey)));
                break;
            case "GET v2/campaign/balance": {
                JsonObject campaign = campaign(http);
                http.sendJson(200, List.of(Http.obj("campaignGroupID", campaign.get("id").getAsInt(),
                        "groupName", Store.str(store.partnerOf(campaign), "name"), "subgroups", List.of(apiCampaign(campaign, ownerKey)))));
                break;
            }
            case "GET v2/campaign/coupon":
                http.sendJson(200, Http.obj("ownerKey", ownerKey, "coupons", coupons(campaign(http), ownerKey)));
                break;
            case "GET v2/campaign/lottery-numbers":
                http.sendJson(200, List.of(apiCampaign(campaign(http), ownerKey)));
                break;
            case "GET v2/document":
                http.sendJson(200, documents(http, ownerKey, campaign(http).get("id").getAsInt()));
                break;
            case "POST v2/protocol/create": {
                Store.Protocol protocol = store.openProtocol(ownerKey, checkSender(campaign(http), ownerKey));
                http.sendJson(200, Http.obj("ownerKey", ownerKey, "campaign", String.valueOf(protocol.campaignId),
                        "protocolNumber", String.valueOf(protocol.number), "protocolToken", protocol.token));
                break;
            }
            case "POST v2/document/create":
                createDocuments(http);
                break;
            case "POST v2/protocol/close": {
                Store.Protocol protocol = protocol(http.param("protocolToken"));
                if (!protocol.closed) {
                    protocol.closed = true;
                    settle(protocol);
                }
                http.sendJson(200, Http.obj("protocolNumber", String.valueOf(protocol.number), "protocolToken", protocol.token));
                break;
            }
            case "POST document/send-list":
                sendList(http, ownerKey);
                break;
            case "GET document/image/{}":
                image(http);
                break;
            default:
                throw new Http.Failure(404, "Recurso não encontrado");
        }
    }

    // Campaigns -----------------------------------------------------------------------------

    private List<JsonObject> campaigns(Http http, String ownerKey) {
        String filter = http.param("filter") == null ? "active" : http.param("filter");
        boolean showTest = "true".equalsIgnoreCase(http.param("showTest"));
        Double latitude = number(http.param("latitude"));
        Double longitude = number(http.param("longitude"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject campaign : store.campaigns) {
            boolean ended = store.ended(campaign);
            if ((campaign.get("test").getAsBoolean() && !showTest) || (filter.equals("active") && ended) || (filter.equals("ended") && !ended)) {
                continue;
            }
            JsonObject json = campaign.deepCopy();
            for (String internal : new String[]{"partnerId", "test", "rule", "params"}) {
                json.remove(internal);
            }
            JsonObject partner = store.partnerOf(campaign);
            json.add("partner", Http.GSON.toJsonTree(Http.obj("name", Store.str(partner, "name"), "image", Store.str(partner, "image"),
                    "city", Store.str(partner, "city"), "state", Store.str(partner, "state"))));
            for (JsonElement asset : json.getAsJsonArray("assets")) {
                asset.getAsJsonObject().remove("color");
            }
            json.addProperty("ended", ended);
            json.addProperty("participating", ownerKey != null && store.participates(ownerKey, campaign.get("id").getAsInt()));
            json.addProperty("distance", latitude == null || longitude == null ? 0f
                    : distanceKm(latitude, longitude, partner.get("latitude").getAsDouble(), partner.get("longitude").getAsDouble()));
            list.add(json);
        }
        Comparator<JsonObject> order = "distance".equals(http.param("order"))
                ? Comparator.comparing(c -> c.get("distance").getAsFloat())
                : Comparator.comparing(c -> c.get("endDate").getAsString());
        list.sort("ASC".equalsIgnoreCase(http.param("sort")) ? order : order.reversed());
        return list;
    }

    /** Great-circle distance in km, one decimal. */
    private static float distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10f;
    }

    /** The campaign's params over the defaults of data.json, with the fields the campaign owns. */
    private JsonObject params(JsonObject campaign) {
        JsonObject params = store.defaultParams.deepCopy();
        for (Map.Entry<String, JsonElement> entry : campaign.getAsJsonObject("params").entrySet()) {
            params.add(entry.getKey(), entry.getValue());
        }
        params.addProperty("id", campaign.get("id").getAsInt());
        params.add("inputTypes", campaign.get("inputTypes"));
        params.add("type", campaign.get("type"));
        params.add("onlyAgeOfMajority", campaign.get("onlyAgeOfMajority"));
        return params;
    }

    /** Null when the owner may join; otherwise the refusal in the English texts the app matches. */
    private String refusal(JsonObject campaign, String ownerKey, String birthDate, String state) {
        if (!Checks.isCpf(ownerKey)) {
            return "Invalid ownerKey";
        }
        if (store.ended(campaign)) {
            return "This is an expired campaign";
        }
        LocalDate birth = Checks.date(birthDate);
        if (campaign.get("onlyAgeOfMajority").getAsBoolean() && (birth == null || birth.plusYears(18).isAfter(LocalDate.now(Checks.ZONE)))) {
            return "User must be of age of majority to join this campaign";
        }
        String onlyFromState = Store.str(params(campaign), "onlyFromState");
        if (onlyFromState != null && !onlyFromState.equalsIgnoreCase(String.valueOf(state))) {
            return "User must be from state \"" + onlyFromState + "\" to join this campaign";
        }
        return null;
    }

    // Benefits ------------------------------------------------------------------------------

    /**
     * Benefits are generated when a protocol closes; processed invoices of still open protocols
     * count as earned but not yet generated (availableQuantity) plus the pending balance.
     */
    private Map<String, Object> availableBenefits(JsonObject campaign, String ownerKey) {
        JsonObject rule = campaign.getAsJsonObject("rule");
        BigDecimal divider = rule.get("dividerValue").getAsBigDecimal();
        BigDecimal pending = store.account(ownerKey, campaign.get("id").getAsInt()).balance;
        for (Store.Protocol protocol : store.protocols.values()) {
            if (!protocol.closed && protocol.ownerKey.equals(ownerKey) && protocol.campaignId == campaign.get("id").getAsInt()) {
                for (Store.Doc doc : protocol.docs) {
                    pending = counts(doc) ? pending.add(doc.value) : pending;
                }
            }
        }
        int available = pending.divide(divider, 0, RoundingMode.DOWN).intValue();
        BigDecimal rest = pending.subtract(divider.multiply(BigDecimal.valueOf(available)));
        return Http.obj("campaignID", campaign.get("id").getAsInt(), "name", Store.str(campaign, "title"),
                "type", rule.get("benefitType").getAsInt(), "limitReached", false,
                "campaignRuleBalance", List.of(Http.obj("ruleQuantityID", 1, "ruleName", "A cada R$ " + Checks.brl(divider) + " em compras",
                        "isDefault", true, "balance", rest.floatValue())),
                "benefitRuleQuantity", List.of(Http.obj("ruleID", 1, "campValueID", 1, "dividerValue", divider.floatValue(),
                        "isBalanceKeeped", true, "showCalculatedBalance", true, "availableQuantity", available, "selectedQuantity", 0)),
                "benefitRuleExtra", List.of(), "benefitLoyaltyPoint", List.of());
    }

    /** ApiCampaign: benefit counts, the default balance and the lottery numbers of one owner. */
    private Map<String, Object> apiCampaign(JsonObject campaign, String ownerKey) {
        Store.Account account = store.account(ownerKey, campaign.get("id").getAsInt());
        List<Map<String, Object>> numbers = new ArrayList<>();
        int today = 0;
        for (Store.Benefit benefit : account.benefits) {
            today += benefit.created.toLocalDate().equals(LocalDate.now(Checks.ZONE)) ? 1 : 0;
            if (campaign.getAsJsonObject("rule").get("benefitType").getAsInt() == 4) {
                numbers.add(Http.obj("campBenefitCreatedID", benefit.id, "number", benefit.number));
            }
        }
        return Http.obj("campaignID", campaign.get("id").getAsInt(), "name", Store.str(campaign, "title"),
                "benefitsDelivered", account.benefits.size(), "benefitsDeliveredToday", today,
                "balances", List.of(Http.obj("name", "Saldo", "isDefault", true, "balance", account.balance.floatValue())),
                "lotteryNumbers", numbers);
    }

    private List<Map<String, Object>> coupons(JsonObject campaign, String ownerKey) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        if (campaign.getAsJsonObject("rule").get("benefitType").getAsInt() != 1) {
            return coupons;
        }
        JsonObject partner = store.partnerOf(campaign);
        JsonObject user = store.findUser("documentNumber", ownerKey);
        String userName = user == null ? null : Store.str(user, "name");
        for (Store.Benefit benefit : store.account(ownerKey, campaign.get("id").getAsInt()).benefits) {
            String created = benefit.created.format(Checks.DATE_TIME);
            coupons.add(Http.obj("coupon", Http.obj("benefitID", benefit.id, "campaignID", campaign.get("id").getAsInt(),
                    "cancelledDateTime", benefit.cancelled ? created : null, "cancelledUserID", 0, "cancelledUserName", null,
                    "cancelledReason", benefit.cancelled ? "Nota fiscal cancelada pelo emissor" : null,
                    "cancelledReasonDetail", null, "deliveryDateTime", created, "printedDateTime", null,
                    "contractorID", partner.get("id").getAsInt(), "contractorName", Store.str(partner, "name"),
                    "campaign", Store.str(campaign, "title"), "couponID", benefit.number, "createdDateTime", created,
                    "userName", userName, "isCanceled", benefit.cancelled, "processBenefitDeliveryID", benefit.id,
                    "personContractorName", userName, "processLayoutGeneratedID", 0)));
        }
        return coupons;
    }

    /** Moves the value of the protocol's accepted invoices into the balance and generates benefits. */
    private void settle(Store.Protocol protocol) {
        JsonObject campaign = store.campaign(protocol.campaignId);
        JsonObject rule = campaign.getAsJsonObject("rule");
        BigDecimal divider = rule.get("dividerValue").getAsBigDecimal();
        Store.Account account = store.account(protocol.ownerKey, protocol.campaignId);
        for (Store.Doc doc : protocol.docs) {
            if (counts(doc)) {
                account.balance = account.balance.add(doc.value);
                doc.counted = true;
            }
        }
        while (account.balance.compareTo(divider) >= 0) {
            account.balance = account.balance.subtract(divider);
            Store.Benefit benefit = new Store.Benefit();
            benefit.id = store.nextBenefitId++;
            benefit.number = store.nextNumbers.getOrDefault(protocol.campaignId, rule.get("firstNumber").getAsLong());
            store.nextNumbers.put(protocol.campaignId, benefit.number + 1);
            benefit.created = LocalDateTime.now(Checks.ZONE);
            account.benefits.add(benefit);
        }
    }

    private static boolean counts(Store.Doc doc) {
        return doc.status.equals("processed") && doc.available && !doc.counted && doc.value != null;
    }

    // Protocols and documents ---------------------------------------------------------------

    /** The campaign id, once the owner is known to be allowed to send to it. */
    private int checkSender(JsonObject campaign, String ownerKey) {
        if (!Checks.isCpf(ownerKey)) {
            throw new Http.Failure(400, "ownerKey inválido");
        }
        if (store.ended(campaign)) {
            throw new Http.Failure(400, "Campanha encerrada");
        }
        if (!store.participates(ownerKey, campaign.get("id").getAsInt())) {
            throw new Http.Failure(403, "Antes de enviar uma nota, você deve participar da campanha");
        }
        return campaign.get("id").getAsInt();
    }

    private Store.Protocol protocol(String token) {
        Store.Protocol protocol = token == null ? null : store.protocols.get(token);
        if (protocol == null) {
            throw new Http.Failure(404, "Protocolo não encontrado");
        }
        return protocol;
    }

    private void createDocuments(Http http) throws IOException {
        Store.Protocol protocol = protocol(http.param("protocolToken"));
        if (protocol.closed) {
            throw new Http.Failure(400, "Protocolo já encerrado");
        }
        List<Http.Part> files = http.files("files[]");
        for (int i = 0; http.param("documents[" + i + "]") != null; i++) {
            JsonObject document;
            try {
                document = JsonParser.parseString(http.param("documents[" + i + "]")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Http.Failure(400, "documents[" + i + "] não é um JSON válido");
            }
            if (files.size() <= i) {
                throw new Http.Failure(400, "Imagem do documento " + i + " ausente");
            }
            addDoc(protocol, Store.str(document, "id"), Store.str(document, "type"), Store.str(document, "key"),
                    Store.str(document, "number"), Store.str(document, "purchaseDate"), Store.str(document, "storeDocument"),
                    Store.str(document, "storeName"), Store.str(document, "value"), Store.str(document, "seller"),
                    document.has("items") && document.get("items").isJsonArray() ? document.getAsJsonArray("items") : null,
                    files.get(i));
        }
        if (protocol.docs.isEmpty()) {
            throw new Http.Failure(400, "Nenhum documento enviado");
        }
        http.sendJson(200, Http.obj("ownerKey", protocol.ownerKey, "campaign", String.valueOf(protocol.campaignId),
                "protocol", String.valueOf(protocol.number), "status", statusCode(protocolStatus(protocol)),
                "sendDate", protocol.created.format(Checks.DATE_TIME), "protocolToken", protocol.token, "documents", List.of()));
    }

    /** The background upload: one document per request, in a protocol of its own. */
    private void sendList(Http http, String ownerKey) throws IOException {
        Store.Protocol protocol = store.openProtocol(ownerKey, checkSender(campaign(http), ownerKey));
        List<Http.Part> files = http.files("file[]");
        if (files.isEmpty()) {
            throw new Http.Failure(400, "Imagem do documento ausente");
        }
        String d = "documents[0]";
        String filename = http.param(d + "[arquivo]");
        Store.Doc doc = addDoc(protocol, filename == null ? null : filename.replace(".jpg", ""), http.param(d + "[tipo]"),
                http.param(d + "[nfeChave]"), http.param(d + "[dados][numero]"), http.param(d + "[dados][dataNota]"),
                http.param(d + "[dados][emitenteCnpj]"), http.param(d + "[dados][emitenteRazaoSocial]"),
                http.param(d + "[dados][valor]"), null, null, files.get(0));
        protocol.closed = true;
        settle(protocol);
        http.sendJson(200, List.of(Http.obj("id", doc.id, "status", statusCode(doc.status))));
    }

    /**
     * Stores one document and decides its status: an NF-e/NFC-e is checked against the state's
     * invoice data (its values win over the client's) and is processed when found, or when the
     * state does not know it but the client sent number, date, CNPJ and value; a repeated key is
     * invalid; receipts and sealed tickets wait for image analysis (processing). The campaign
     * rule then requires the purchase date to lie in the campaign period.
     */
    private Store.Doc addDoc(Store.Protocol protocol, String id, String type, String key, String number, String purchaseDate,
                             String storeDocument, String storeName, String value, String seller, JsonArray items, Http.Part image) {
        if (type == null || !type.matches("nfe|nfce|receipt|sealed_ticket")) {
            throw new Http.Failure(400, "Tipo de documento inválido");
        }
        protocol.docs.removeIf(old -> old.id.equals(id) && store.docs.remove(old.id) != null);
        Store.Doc doc = new Store.Doc();
        doc.id = store.freeDocId(id);
        doc.protocol = protocol;
        doc.type = type;
        doc.number = number;
        doc.purchaseDate = purchaseDate;
        doc.storeDocument = storeDocument;
        doc.storeName = storeName;
        doc.value = Checks.amount(value);
        doc.seller = seller;
        doc.items = items;
        doc.image = image.bytes;
        doc.sendDate = LocalDateTime.now(Checks.ZONE);
        doc.status = "processing";
        doc.message = "Aguardando análise da imagem";
        if (type.equals("nfe") || type.equals("nfce")) {
            electronic(doc, key);
        }
        JsonObject campaign = store.campaign(protocol.campaignId);
        LocalDate bought = Checks.date(doc.purchaseDate);
        if (bought != null && (bought.isBefore(Checks.dateTime(campaign.get("startDate").getAsString()).toLocalDate())
                || bought.isAfter(Checks.dateTime(campaign.get("endDate").getAsString()).toLocalDate()))) {
            doc.available = false;
            doc.ruleDescription = "Nota emitida fora do período da campanha";
        }
        protocol.docs.add(doc);
        store.docs.put(doc.id, doc);
        return doc;
    }

    private void electronic(Store.Doc doc, String key) {
        try {
            BaseUnicaApi.Invoice invoice = baseUnica.find(key, doc.type.equals("nfe") ? "55" : "65");
            doc.key = invoice.key;
            doc.number = invoice.number;
            doc.purchaseDate = invoice.issued.format(Checks.BR_DATE);
            doc.storeDocument = Checks.formatCnpj(invoice.cnpj);
            doc.storeName = invoice.issuerName;
            doc.value = invoice.total;
            if (invoice.operation.contains("0")) {
                reject(doc, "Nota fiscal de entrada não é aceita");
                return;
            }
        } catch (Http.Failure failure) {
            boolean complete = doc.number != null && Checks.date(doc.purchaseDate) != null && doc.storeDocument != null && doc.value != null;
            if (failure.status != 404 || !complete) {
                reject(doc, failure.status == 404 ? "Nota fiscal não encontrada" : failure.getMessage().equals("Bad request")
                        ? "Chave de acesso inválida" : "Consulta de notas indisponível para o estado da nota");
                return;
            }
            doc.key = BaseUnicaApi.accessKey(key);
        }
        for (Store.Doc other : store.docs.values()) {
            if (doc.key != null && doc.key.equals(other.key) && other.protocol.ownerKey.equals(doc.protocol.ownerKey)
                    && other.protocol.campaignId == doc.protocol.campaignId && !other.status.equals("invalid")) {
                reject(doc, "Nota fiscal já enviada");
                return;
            }
        }
        doc.status = "processed";
        doc.message = "Nota processada";
    }

    private static void reject(Store.Doc doc, String message) {
        doc.status = "invalid";
        doc.message = message;
    }

    private List<Map<String, Object>> documents(Http http, String ownerKey, int campaignId) {
        LocalDate start = Checks.date(http.param("startDate"));
        LocalDate end = Checks.date(http.param("endDate"));
        int limit = http.param("limit") == null ? 50 : intParam(http.param("limit"));
        JsonObject campaign = store.campaign(campaignId);
        List<Store.Protocol> protocols = new ArrayList<>();
        for (Store.Protocol protocol : store.protocols.values()) {
            LocalDate day = protocol.created.toLocalDate();
            if (protocol.ownerKey.equals(ownerKey) && protocol.campaignId == campaignId && !protocol.docs.isEmpty()
                    && (start == null || !day.isBefore(start)) && (end == null || !day.isAfter(end))) {
                protocols.add(0, protocol);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Protocol protocol : protocols.subList(0, Math.min(limit, protocols.size()))) {
            List<Map<String, Object>> invoices = new ArrayList<>();
            for (Store.Doc doc : protocol.docs) {
                invoices.add(Http.obj("id", doc.id, "documentType", doc.type, "status", doc.status, "message", doc.message,
                        "mustResend", false, "image", doc.id, "number", doc.number, "purchaseDate", doc.purchaseDate,
                        "storeDocument", doc.storeDocument, "storeName", doc.storeName, "storeNick", doc.seller,
                        "value", doc.value == null ? 0f : doc.value.floatValue(), "paymentType", null, "isCancelled", false,
                        "hasBenefit", doc.counted, "campaignStatus", List.of(Http.obj("campaignId", campaignId,
                                "campaignName", Store.str(campaign, "title"), "participationRuleDescription", "",
                                "transactionRuleDescription", doc.ruleDescription, "isAvailable", doc.available))));
            }
            list.add(Http.obj("ownerKey", ownerKey, "campaign", campaignId, "protocol", protocol.number,
                    "status", protocolStatus(protocol), "sendDate", protocol.created.format(Checks.DATE_TIME), "invoices", invoices));
        }
        return list;
    }

    private static String protocolStatus(Store.Protocol protocol) {
        String status = "invalid";
        for (Store.Doc doc : protocol.docs) {
            if (doc.status.equals("processing")) {
                return "processing";
            }
            status = doc.status.equals("processed") ? "processed" : status;
        }
        return status;
    }

    /** Numeric status codes of EnumDocumentStatus.fromStatusCode. */
    private static int statusCode(String status) {
        switch (status) {
            case "invalid":
                return 1;
            case "processing":
                return 2;
            case "verified":
                return 4;
            case "processed":
                return 8;
            default:
                return 0;
        }
    }

    /** The stored image of a document, or a thumbnail of it (at most 240 px) with thumb=1. */
    private void image(Http http) throws IOException {
        String id = http.segments()[2];
        Store.Doc doc = store.docs.containsKey(id) ? store.docs.get(id) : store.docs.get(id.replace(".jpg", ""));
        if (doc == null) {
            throw new Http.Failure(404, "Imagem não encontrada");
        }
        BufferedImage source = "1".equals(http.param("thumb")) ? ImageIO.read(new ByteArrayInputStream(doc.image)) : null;
        if (source == null) {
            http.send(200, doc.image.length > 3 && doc.image[1] == 'P' ? "image/png" : "image/jpeg", doc.image);
            return;
        }
        double scale = Math.min(1.0, 240.0 / Math.max(source.getWidth(), source.getHeight()));
        BufferedImage thumb = new BufferedImage(Math.max(1, (int) (source.getWidth() * scale)), Math.max(1, (int) (source.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(source, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        http.send(200, "image/jpeg", out.toByteArray());
    }

    // Parameters ----------------------------------------------------------------------------

    private JsonObject campaign(Http http) {
        return store.campaign(intParam(http.param("campaign")));
    }

    private static int intParam(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new Http.Failure(400, "Parâmetro numérico inválido: " + text);
        }
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
