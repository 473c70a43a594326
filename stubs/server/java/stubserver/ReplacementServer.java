// A small working replacement of the app's remote services for this machine: one HTTP server on
// 127.0.0.1 serving the user service (/ant/v1), the campaign service (/cmp), the static files
// (/files) and the address and invoice service (/bu/api), with state kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    private ReplacementServer() {
    }

    /** Arguments: [port] [dataFile], by default 8089 and stubs/server/data.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Store store = new Store(Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        UserApi users = new UserApi(store);
        BaseUnicaApi baseUnica = new BaseUnicaApi(store);
        CampaignApi campaigns = new CampaignApi(store, baseUnica);
        FilesApi files = new FilesApi(store);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String service = path.startsWith("/ant/v1/") ? "/ant/v1" : path.startsWith("/cmp/") ? "/cmp"
                    : path.startsWith("/files/") ? "/files" : path.startsWith("/bu/api/") ? "/bu/api" : null;
            try {
                if (service == null) {
                    throw new Http.Failure(404, "Not found");
                }
                Http http = new Http(exchange, service);
                synchronized (store) {
                    switch (service) {
                        case "/ant/v1":
                            users.handle(http);
                            break;
                        case "/cmp":
                            campaigns.handle(http);
                            break;
                        case "/files":
                            files.handle(http);
                            break;
                        default:
                            baseUnica.handle(http);
                            break;
                    }
                }
            } catch (Http.Failure failure) {
                error(exchange, service, failure.status, failure.code, failure.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                error(exchange, service, 500, 500, "Erro interno: " + e);
            } finally {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
                exchange.close();
            }
        });
        server.start();
        System.out.println("replacement server listening on http://127.0.0.1:" + port);
    }

    /**
     * BU errors are {"data":{},"message"}; the other services use the error envelope the app
     * reads with ResponseError.
     */
    private static void error(HttpExchange exchange, String service, int status, int code, String message) throws IOException {
        Object body = "/bu/api".equals(service) ? Http.obj("data", Http.obj(), "message", message)
                : Http.obj("status", "error", "code", code, "message", message, "data", null);
        byte[] bytes = Http.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (exchange.getResponseCode() != -1) {
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
