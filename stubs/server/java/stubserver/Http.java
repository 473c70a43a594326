// A small working replacement of the app's remote services for this machine: one request as the
// handlers see it (path, query, form, multipart and JSON input) and the ways to answer it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * A refusal the dispatcher turns into the error body of the service that was called.
     */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        Failure(int status, String message) {
            this(status, status, message);
        }

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * One part of a multipart body. Parts without a filename are text fields.
     */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    final HttpExchange exchange;
    final String method;
    /** The path after the service prefix, decoded, without leading or trailing "/". */
    final String path;
    /** The same path still percent-encoded (the BU paths carry encoded values). */
    final String rawPath;
    final byte[] body;
    final Map<String, List<String>> query;
    final Map<String, List<String>> form = new LinkedHashMap<>();
    final List<Part> parts = new ArrayList<>();

    Http(HttpExchange exchange, String prefix) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.rawPath = trimSlashes(exchange.getRequestURI().getRawPath().substring(prefix.length()));
        this.path = trimSlashes(exchange.getRequestURI().getPath().substring(prefix.length()));
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
        String type = contentType();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/")) {
            parseMultipart(type);
            for (Part part : parts) {
                if (part.filename == null) {
                    form.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part.text());
                }
            }
        }
    }

    String contentType() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "" : type.toLowerCase();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** First value of a form field (body) or, failing that, of a query parameter. */
    String param(String name) {
        List<String> values = form.get(name);
        if (values == null || values.isEmpty()) {
            values = query.get(name);
        }
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The path split at "/", e.g. "user/12/image" gives [user, 12, image]. */
    String[] segments() {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    JsonElement json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            throw new Failure(400, "Corpo JSON ausente");
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Failure(400, "JSON inválido");
        }
    }

    JsonObject jsonObject() {
        JsonElement element = json();
        if (!element.isJsonObject()) {
            throw new Failure(400, "Objeto JSON esperado");
        }
        return element.getAsJsonObject();
    }

    List<Part> files(String name) {
        List<Part> found = new ArrayList<>();
        for (Part part : parts) {
            if (part.name.equals(name)) {
                found.add(part);
            }
        }
        return found;
    }

    Part part(String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    void sendJson(int status, Object payload) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Builds a JSON object from name/value pairs, keeping their order. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Splits the body at the boundary. Text parts are labelled multipart/form-data without a
     * boundary of their own, so parts are never parsed as nested multipart.
     */
    private void parseMultipart(String type) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!m.find()) {
            throw new Failure(400, "Multipart sem boundary");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-disposition")) {
                    Matcher n = NAME.matcher(value);
                    part.name = n.find() ? n.group(1) : "";
                    Matcher f = FILENAME.matcher(value);
                    part.filename = f.find() ? f.group(1) : null;
                } else if (name.equals("content-type")) {
                    part.contentType = value;
                }
            }
            int contentEnd = next - 2; // CRLF before the next delimiter
            part.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            if (part.name != null) {
                parts.add(part);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String trimSlashes(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && text.charAt(start) == '/') {
            start++;
        }
        while (end > start && text.charAt(end - 1) == '/') {
            end--;
        }
        return text.substring(start, end);
    }
}
