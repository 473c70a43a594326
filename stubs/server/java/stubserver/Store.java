// A small working replacement of the app's remote services for this machine: the in-memory state,
// seeded from data.json (clients, users, partners, campaigns, BU reference data) and changed by
// the requests (users, participations, protocols, documents, benefits, push registrations).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** One protocol (a batch of documents sent together) of one owner in one campaign. */
    static final class Protocol {
        int number;
        String token;
        String ownerKey;
        int campaignId;
        boolean closed;
        LocalDateTime created;
        final List<Doc> docs = new ArrayList<>();
    }

    /** One invoice or receipt sent to a campaign, with its stored image. */
    static final class Doc {
        String id;
        Protocol protocol;
        String type;
        String status;
        String message;
        String key;
        String number;
        String purchaseDate;
        String storeDocument;
        String storeName;
        String seller;
        BigDecimal value;
        JsonArray items;
        /** Campaign rule verdict: false when the invoice breaks a transaction rule. */
        boolean available = true;
        String ruleDescription = "";
        /** True once its value went into the owner's balance. */
        boolean counted;
        byte[] image;
        String imageType;
        LocalDateTime sendDate;
    }

    /** Balance and benefits (coupons or lottery numbers) of one owner in one campaign. */
    static final class Account {
        BigDecimal balance = BigDecimal.ZERO;
        final List<Benefit> benefits = new ArrayList<>();
    }

    static final class Benefit {
        long id;
        long number;
        LocalDateTime created;
        /** Coupons only: cancelled after delivery (data.json seeds them; nothing cancels one here). */
        boolean cancelled;
    }

    final Tokens tokens;
    final JsonObject clients;
    final List<JsonObject> users = new ArrayList<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<Integer, JsonObject> partners = new LinkedHashMap<>();
    final List<JsonObject> campaigns = new ArrayList<>();
    final JsonObject defaultParams;
    final JsonObject bu;
    final Set<String> participations = new HashSet<>();
    final Map<String, Protocol> protocols = new LinkedHashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    /** Next coupon or lottery number per campaign (starting at the rule's firstNumber). */
    final Map<Integer, Long> nextNumbers = new HashMap<>();
    int nextUserId = 1;
    int nextProtocolNumber = 100001;
    long nextBenefitId = 1;

    Store(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens = new Tokens(data.get("tokenSecret").getAsString(), data.get("tokenLifetimeSeconds").getAsLong());
        clients = data.getAsJsonObject("clients");
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.getAsJsonObject().get("id").getAsString()) + 1);
        }
        for (JsonElement partner : data.getAsJsonArray("partners")) {
            partners.put(partner.getAsJsonObject().get("id").getAsInt(), partner.getAsJsonObject());
        }
        for (JsonElement campaign : data.getAsJsonArray("campaigns")) {
            campaigns.add(campaign.getAsJsonObject());
        }
        for (JsonElement participation : data.getAsJsonArray("participations")) {
            JsonObject p = participation.getAsJsonObject();
            participations.add(p.get("ownerKey").getAsString() + "|" + p.get("campaign").getAsInt());
        }
        if (data.has("benefits")) {
            for (JsonElement element : data.getAsJsonArray("benefits")) {
                JsonObject b = element.getAsJsonObject();
                Benefit benefit = new Benefit();
                benefit.id = nextBenefitId++;
                benefit.number = b.get("number").getAsLong();
                benefit.created = Checks.dateTime(b.get("created").getAsString());
                benefit.cancelled = b.has("cancelled") && b.get("cancelled").getAsBoolean();
                int campaign = b.get("campaign").getAsInt();
                account(b.get("ownerKey").getAsString(), campaign).benefits.add(benefit);
                nextNumbers.put(campaign, Math.max(nextNumbers.getOrDefault(campaign, 0L), benefit.number + 1));
            }
        }
        defaultParams = data.getAsJsonObject("defaultParams");
        bu = data.getAsJsonObject("bu");
    }

    /** True if the Basic pair belongs to a client of the service ("ant", "cmp" or "bu"). */
    boolean isClient(String service, String[] pair) {
        if (pair == null) {
            return false;
        }
        for (JsonElement client : clients.getAsJsonArray(service)) {
            JsonObject c = client.getAsJsonObject();
            if (c.get("id").getAsString().equals(pair[0]) && c.get("secret").getAsString().equals(pair[1])) {
                return true;
            }
        }
        return false;
    }

    // Users ---------------------------------------------------------------------------------

    JsonObject user(String id) {
        for (JsonObject user : users) {
            if (user.get("id").getAsString().equals(id)) {
                return user;
            }
        }
        throw new Http.Failure(404, "Usuário não encontrado");
    }

    JsonObject findUser(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject user : users) {
            String own = str(user, field);
            if (own != null && own.equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    /** Finds a user by e-mail or by CPF (masked or not). */
    JsonObject findByLogin(String username) {
        if (username == null) {
            return null;
        }
        if (username.contains("@")) {
            return findUser("email", username.trim());
        }
        String cpf = Checks.digits(username);
        return cpf.length() == 11 ? findUser("documentNumber", cpf) : null;
    }

    JsonObject newUser(String cpf, String domain) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextUserId++));
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("documentNumber", cpf);
        user.addProperty("domain", domain);
        user.addProperty("verifiedEmail", false);
        user.addProperty("active", true);
        users.add(user);
        return user;
    }

    boolean checkPassword(JsonObject user, String sha256Hex) {
        String stored = str(user, "passwordSha256");
        return stored != null && stored.equalsIgnoreCase(sha256Hex);
    }

    /**
     * Share of the 14 profile items the app lists as missing data (photo, e-mail, verified e-mail,
     * CPF, birth date, name, RG, marital status, phone, gender, CEP, street, neighbourhood, city).
     */
    int progress(JsonObject user) {
        JsonObject address = user.has("address") && user.get("address").isJsonObject() ? user.getAsJsonObject("address") : new JsonObject();
        String[] fields = {"email", "documentNumber", "birthDate", "name", "otherDocument", "maritalStatus", "phone", "gender"};
        int filled = photos.containsKey(str(user, "id")) ? 1 : 0;
        for (String field : fields) {
            filled += str(user, field) == null ? 0 : 1;
        }
        for (String field : new String[]{"zipCode", "street", "neighborhood", "city"}) {
            filled += str(address, field) == null ? 0 : 1;
        }
        filled += user.has("verifiedEmail") && user.get("verifiedEmail").getAsBoolean() ? 1 : 0;
        return Math.round(filled * 100f / 14);
    }

    // Campaigns -----------------------------------------------------------------------------

    JsonObject campaign(int id) {
        for (JsonObject campaign : campaigns) {
            if (campaign.get("id").getAsInt() == id) {
                return campaign;
            }
        }
        throw new Http.Failure(404, "Campanha não encontrada");
    }

    JsonObject partnerOf(JsonObject campaign) {
        return partners.get(campaign.get("partnerId").getAsInt());
    }

    boolean ended(JsonObject campaign) {
        return LocalDateTime.now(Checks.ZONE).isAfter(Checks.dateTime(campaign.get("endDate").getAsString()));
    }

    boolean participates(String ownerKey, int campaignId) {
        return participations.contains(ownerKey + "|" + campaignId);
    }

    Account account(String ownerKey, int campaignId) {
        return accounts.computeIfAbsent(ownerKey + "|" + campaignId, k -> new Account());
    }

    Protocol openProtocol(String ownerKey, int campaignId) {
        Protocol protocol = new Protocol();
        protocol.number = nextProtocolNumber++;
        protocol.token = UUID.randomUUID().toString();
        protocol.ownerKey = ownerKey;
        protocol.campaignId = campaignId;
        protocol.created = LocalDateTime.now(Checks.ZONE);
        protocols.put(protocol.token, protocol);
        return protocol;
    }

    /** A document id that is still free: the client's own id, or that id with a suffix. */
    String freeDocId(String wanted) {
        String base = wanted == null || wanted.trim().isEmpty() ? "doc" : wanted.trim();
        String id = base;
        for (int n = 2; docs.containsKey(id); n++) {
            id = base + "-" + n;
        }
        return id;
    }

    static String str(JsonObject object, String field) {
        JsonElement element = object.get(field);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        String value = element.getAsString();
        return value.trim().isEmpty() ? null : value;
    }
}
