// A small working replacement of the app's remote services for this machine: the user service
// (ANT) under /ant/v1, answering in the envelope {"status","code","message","data"}.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;

final class UserApi {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    void handle(Http http) throws IOException {
        String[] seg = http.segments();
        // The id (or e-mail, or push token) segment becomes "{}", e.g. "GET user/{}/profile-progress".
        String route = http.method + " " + (seg.length != 3 ? http.path
                : seg[0].equals("push") ? seg[0] + "/" + seg[1] + "/{}" : seg[0] + "/{}/" + seg[2]);
        if (route.equals("POST oauth/token")) {
            token(http);
            return;
        }
        // The app loads the photo through Picasso with the campaign token, so any caller may read it.
        if (route.equals("GET user/{}/image")) {
            store.user(seg[1]);
            byte[] photo = store.photos.get(seg[1]);
            if (photo == null) {
                throw new Http.Failure(404, "Usuário sem foto");
            }
            http.send(200, photo.length > 3 && photo[1] == 'P' && photo[2] == 'N' ? "image/png" : "image/jpeg", photo);
            return;
        }
        if (store.tokens.check("ANT", Tokens.bearer(http)) == null) {
            throw new Http.Failure(401, "Token de acesso inválido ou expirado");
        }
        switch (route) {
            case "POST user/auth-token": {
                JsonObject request = http.jsonObject();
                JsonObject user = store.findUser("token", Store.str(request, "token"));
                String domain = Store.str(request, "domain");
                if (user == null || (domain != null && Store.str(user, "domain") != null && !domain.equals(Store.str(user, "domain")))) {
                    throw new Http.Failure(404, "Token de usuário inválido");
                }
                ok(http, active(user));
                break;
            }
            case "POST user/register-domain": {
                JsonObject request = userRequest(http.jsonObject());
                String cpf = validCpf(request);
                String domain = Store.str(request, "domain");
                JsonObject user = null;
                for (JsonObject candidate : store.users) {
                    if (cpf.equals(Store.str(candidate, "documentNumber")) && String.valueOf(domain).equals(String.valueOf(Store.str(candidate, "domain")))) {
                        user = candidate;
                    }
                }
                user = apply(user == null ? store.newUser(cpf, domain) : user, request);
                ok(http, active(user));
                break;
            }
            case "POST user/register": {
                JsonObject request = userRequest(partJson(http));
                String cpf = validCpf(request);
                if (store.findUser("documentNumber", cpf) != null) {
                    throw new Http.Failure(409, "CPF já cadastrado");
                }
                JsonObject user = apply(store.newUser(cpf, Store.str(request, "domain")), request);
                savePhoto(http, user);
                ok(http, user);
                break;
            }
            case "POST user/update": {
                JsonObject request = userRequest(partJson(http));
                JsonObject user = store.findUser("documentNumber", validCpf(request));
                if (user == null) {
                    throw new Http.Failure(404, "Usuário não encontrado");
                }
                apply(user, request);
                savePhoto(http, user);
                ok(http, user);
                break;
            }
            case "POST user/auth": {
                JsonObject request = http.jsonObject();
                JsonObject user = store.findByLogin(Store.str(request, "username"));
                String password = Store.str(request, "password");
                if (user == null || password == null || !store.checkPassword(user, Checks.sha256Hex(password))) {
                    throw new Http.Failure(401, "Usuário e/ou senha inválidos");
                }
                ok(http, active(user));
                break;
            }
            case "POST user/auth-facebook": {
                JsonObject user = store.findUser("facebookId", Store.str(http.jsonObject(), "facebookID"));
                if (user == null) {
                    throw new Http.Failure(400, "Nenhuma conta vinculada a este perfil do Facebook");
                }
                ok(http, active(user));
                break;
            }
            case "POST user/recover-password": {
                JsonObject user = store.findByLogin(Store.str(http.jsonObject(), "username"));
                if (user == null) {
                    throw new Http.Failure(404, "Usuário não encontrado");
                }
                String email = Store.str(user, "email");
                if (email == null) {
                    throw new Http.Failure(400, "Usuário sem e-mail cadastrado");
                }
                int at = email.indexOf('@');
                envelope(http, email.substring(0, Math.min(2, at)) + "****" + email.substring(at), "Instruções enviadas por e-mail");
                break;
            }
            case "POST user/update-password": {
                JsonObject request = http.jsonObject();
                JsonObject user = store.user(Store.str(request, request.has("userID") ? "userID" : "id"));
                String password = Store.str(request, "password");
                String newPassword = Store.str(request, "newPassword");
                if (password == null || !store.checkPassword(user, Checks.sha256Hex(password))) {
                    throw new Http.Failure(400, "Senha atual incorreta");
                }
                if (newPassword == null || newPassword.length() < 6) {
                    throw new Http.Failure(400, "A nova senha deve ter ao menos 6 caracteres");
                }
                user.addProperty("passwordSha256", Checks.sha256Hex(newPassword));
                touch(user);
                envelope(http, null, "Senha alterada");
                break;
            }
            case "GET user/{}/exist":
                if (store.findByLogin(seg[1]) == null) {
                    throw new Http.Failure(404, "Usuário não encontrado");
                }
                envelope(http, null, "Usuário cadastrado");
                break;
            case "POST user/{}/update-email": {
                JsonObject user = store.user(seg[1]);
                if (!store.checkPassword(user, String.valueOf(http.param("password")))) {
                    throw new Http.Failure(400, "Senha incorreta");
                }
                String email = freeEmail(http.param("email"), user);
                user.addProperty("email", email);
                user.addProperty("verifiedEmail", false);
                touch(user);
                envelope(http, email, "E-mail alterado");
                break;
            }
            case "GET email/{}/is-available":
                envelope(http, freeEmail(seg[1], null), "E-mail disponível");
                break;
            case "POST user/{}/resend-confirmation-mail": {
                JsonObject user = store.user(seg[1]);
                if (Store.str(user, "email") == null) {
                    throw new Http.Failure(400, "Usuário sem e-mail cadastrado");
                }
                if (user.get("verifiedEmail").getAsBoolean()) {
                    throw new Http.Failure(400, "E-mail já confirmado");
                }
                envelope(http, Store.str(user, "email"), "E-mail de confirmação reenviado");
                break;
            }
            case "GET user/{}/profile-progress": {
                JsonObject user = store.user(seg[1]);
                envelope(http, Http.obj("verified", user.get("verifiedEmail").getAsBoolean(), "progress", store.progress(user)), "OK");
                break;
            }
            case "GET user/{}/is-active":
                active(store.user(seg[1]));
                envelope(http, null, "Conta ativa");
                break;
            case "POST user/{}/add-facebook-profile": {
                JsonObject user = store.user(seg[1]);
                String facebookId = http.param("facebookID");
                JsonObject owner = store.findUser("facebookId", facebookId);
                if (facebookId == null || facebookId.isEmpty()) {
                    throw new Http.Failure(400, "Perfil do Facebook ausente");
                }
                if (owner != null && owner != user) {
                    throw new Http.Failure(409, "Este perfil do Facebook já está vinculado a outra conta");
                }
                user.addProperty("facebookId", facebookId);
                user.addProperty("facebookUsername", http.param("facebookUsername"));
                user.addProperty("facebookProfile", http.param("facebookProfile"));
                touch(user);
                envelope(http, facebookId, "Perfil do Facebook vinculado");
                break;
            }
            case "GET user/{}/remove-facebook-profile": {
                JsonObject user = store.user(seg[1]);
                user.remove("facebookId");
                user.remove("facebookUsername");
                user.remove("facebookProfile");
                touch(user);
                envelope(http, "", "Perfil do Facebook desvinculado");
                break;
            }
            case "POST push/register": {
                JsonObject request = http.jsonObject();
                if (Store.str(request, "token") == null) {
                    throw new Http.Failure(400, "Token do dispositivo ausente");
                }
                store.user(Store.str(request, "userID"));
                store.pushRegistrations.put(Store.str(request, "token"), request);
                envelope(http, null, "Dispositivo registrado");
                break;
            }
            case "DELETE push/unregister/{}":
            case "DELETE push/unregister": {
                boolean removed = false;
                if (seg.length == 3) {
                    removed = store.pushRegistrations.remove(seg[2]) != null;
                } else {
                    JsonObject request = http.jsonObject();
                    Iterator<JsonObject> it = store.pushRegistrations.values().iterator();
                    while (it.hasNext()) {
                        JsonObject registration = it.next();
                        JsonObject device = registration.has("device") ? registration.getAsJsonObject("device") : new JsonObject();
                        if (String.valueOf(Store.str(device, "id")).equals(Store.str(request, "deviceID"))
                                && String.valueOf(Store.str(registration, "domain")).equals(Store.str(request, "domain"))) {
                            it.remove();
                            removed = true;
                        }
                    }
                }
                if (!removed) {
                    throw new Http.Failure(404, "Dispositivo não registrado");
                }
                envelope(http, null, "Dispositivo removido");
                break;
            }
            default:
                if (http.method.equals("GET") && seg.length == 2 && seg[0].equals("user")) {
                    ok(http, store.user(seg[1]));
                    break;
                }
                throw new Http.Failure(404, "Recurso não encontrado");
        }
    }

    private void token(Http http) throws IOException {
        if (!store.isClient("ant", Tokens.basic(http))) {
            throw new Http.Failure(401, "Credenciais do cliente inválidas");
        }
        if (!"client_credentials".equals(http.param("grant_type"))) {
            throw new Http.Failure(400, "grant_type não suportado");
        }
        envelope(http, Http.obj("access_token", store.tokens.issue("ANT", Tokens.basic(http)[0]),
                "expires_in", store.tokens.lifetimeSeconds, "token_type", "bearer"), "OK");
    }

    /** Refuses an inactive account with the code the app shows as "invalid account" (203). */
    private static JsonObject active(JsonObject user) {
        if (user.has("active") && !user.get("active").getAsBoolean()) {
            throw new Http.Failure(403, 203, "Conta inativa ou inválida");
        }
        return user;
    }

    private void ok(Http http, JsonObject user) throws IOException {
        envelope(http, userJson(user), "OK");
    }

    static void envelope(Http http, Object data, String message) throws IOException {
        http.sendJson(200, Http.obj("status", "success", "code", 200, "message", message, "data", data));
    }

    /** BaseUser as the app reads it; dates as yyyy-MM-dd'T'HH:mm:ssZ, birth dates at noon in São Paulo. */
    private Map<String, Object> userJson(JsonObject user) {
        LocalDate birth = Checks.date(Store.str(user, "birthDate"));
        String updated = Store.str(user, "updated") == null ? null
                : Checks.dateTime(Store.str(user, "updated")).atZone(Checks.ZONE).format(ISO);
        return Http.obj("id", Store.str(user, "id"), "name", Store.str(user, "name"),
                "documentNumber", Store.str(user, "documentNumber"), "otherDocument", Store.str(user, "otherDocument"),
                "documentStatus", Store.str(user, "documentStatus"),
                "birthDate", birth == null ? null : birth.atTime(12, 0).atZone(Checks.ZONE).format(ISO),
                "gender", Store.str(user, "gender"), "maritalStatus", Store.str(user, "maritalStatus"),
                "address", user.get("address"), "phone", Store.str(user, "phone"), "email", Store.str(user, "email"),
                "verifiedEmail", user.get("verifiedEmail").getAsBoolean(), "progress", store.progress(user),
                "updatedDate", updated, "updated", updated, "occupation", Store.str(user, "occupation"),
                "token", Store.str(user, "token"), "facebookId", Store.str(user, "facebookId"));
    }

    /** The UserRequest fields, sent either at top level or under one wrapper key. */
    private static JsonObject userRequest(JsonObject body) {
        if (!body.has("documentNumber")) {
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                if (entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("documentNumber")) {
                    return entry.getValue().getAsJsonObject();
                }
            }
        }
        return body;
    }

    private static JsonObject partJson(Http http) {
        Http.Part part = http.part("user");
        if (part == null) {
            throw new Http.Failure(400, "Parte \"user\" ausente");
        }
        try {
            return com.google.gson.JsonParser.parseString(part.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Http.Failure(400, "JSON inválido");
        }
    }

    private static String validCpf(JsonObject request) {
        String cpf = Checks.digits(Store.str(request, "documentNumber"));
        if (!Checks.isCpf(cpf)) {
            throw new Http.Failure(400, "CPF inválido");
        }
        return cpf;
    }

    /** A well-formed e-mail that no other user has. */
    private String freeEmail(String email, JsonObject self) {
        if (email == null || !email.trim().matches(EMAIL)) {
            throw new Http.Failure(400, "E-mail inválido");
        }
        JsonObject owner = store.findUser("email", email.trim());
        if (owner != null && owner != self) {
            throw new Http.Failure(409, "E-mail já cadastrado");
        }
        return email.trim();
    }

    /** Copies the UserRequest fields that are present onto the user. */
    private JsonObject apply(JsonObject user, JsonObject request) {
        for (String field : new String[]{"name", "otherDocument", "occupation", "phone"}) {
            if (Store.str(request, field) != null) {
                user.addProperty(field, field.equals("phone") ? Store.str(request, field).replace(" ", "") : Store.str(request, field));
            }
        }
        if (Store.str(request, "email") != null && !Store.str(request, "email").equalsIgnoreCase(String.valueOf(Store.str(user, "email")))) {
            user.addProperty("email", freeEmail(Store.str(request, "email"), user));
            user.addProperty("verifiedEmail", false);
        }
        LocalDate birth = Checks.date(Store.str(request, "birthDate"));
        if (birth != null) {
            user.addProperty("birthDate", birth.toString());
        }
        if (String.valueOf(Store.str(request, "gender")).matches("[MF]")) {
            user.addProperty("gender", Store.str(request, "gender"));
        }
        if (String.valueOf(Store.str(request, "maritalStatus")).matches("[SCDV]")) {
            user.addProperty("maritalStatus", Store.str(request, "maritalStatus"));
        }
        if (request.has("address") && request.get("address").isJsonObject()) {
            JsonObject address = new JsonObject();
            for (String field : new String[]{"zipCode", "street", "number", "complement", "neighborhood", "city", "state"}) {
                address.addProperty(field, Store.str(request.getAsJsonObject("address"), field));
            }
            user.add("address", address);
        }
        if (Store.str(request, "password") != null) {
            user.addProperty("passwordSha256", Checks.sha256Hex(Store.str(request, "password")));
        }
        touch(user);
        return user;
    }

    private void savePhoto(Http http, JsonObject user) {
        Http.Part image = http.part("image");
        if (image != null && image.bytes.length > 0) {
            store.photos.put(Store.str(user, "id"), image.bytes);
        }
    }

    private static void touch(JsonObject user) {
        user.addProperty("updated", Checks.now());
    }
}
