// Stands in for the video SDK's licence server (service_url_video_encryption, setting
// pref_video_enc_url): product registration, expiry extension and unblocking. It holds no products
// or devices, so it refuses every call with HTTP 403 and the JSON error the SDK reads
// ({"Error": reason, "ErrorCode": "403"}); a body that is not a JSON object gets 400.
package licence;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class VideoLicenceServer {

    public static final int PORT = 18574;
    private static HttpServer running;

    private VideoLicenceServer() {
    }

    /** Starts the server once per JVM; a server another Robolectric sandbox started is shared. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        try {
            running = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            running.createContext("/", VideoLicenceServer::serve);
            running.start();
        } catch (BindException inUse) {
            // already serving from another sandbox; the server keeps no state
        } catch (IOException e) {
            throw new IllegalStateException("video licence stand-in cannot start on port " + PORT, e);
        }
    }

    /** The value for pref_video_enc_url. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 403;
        String reason;
        String path = exchange.getRequestURI().getPath();
        try {
            JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (path.endsWith("/RegisterProduct")) {
                reason = "Product key is not valid for this device";
            } else if (path.endsWith("/ExtendExpiry")) {
                reason = "No licence extension is available for user " + text(request, "UserCode");
            } else if (path.endsWith("/Unblock")) {
                reason = "Unblock key is not valid";
            } else {
                status = 404;
                reason = "Unknown call " + path;
            }
        } catch (RuntimeException e) {
            status = 400;
            reason = "Request is not valid";
        }
        JsonObject error = new JsonObject();
        error.addProperty("Error", reason);
        error.addProperty("ErrorCode", String.valueOf(status));
        byte[] bytes = error.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }
}
