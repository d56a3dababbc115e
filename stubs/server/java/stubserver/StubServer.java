// Stand-in for the trading centre's JSON server, which cannot be had here: answers the app's requests
// from data.json (dates kept relative to today) and serves the PDFs under files/, for tests and local runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: binds 127.0.0.1, reads each request body (lenient JSON, or form data for
 * application/x-www-form-urlencoded), hands it to {@link Api} and writes the JSON reply. Each instance
 * loads its own copy of the data, so subscriptions and read flags changed through one instance stay
 * in that instance.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool;
    private final Api api;

    private StubServer(HttpServer server, ExecutorService pool, Api api) {
        this.server = server;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) {
        Api api = new Api();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer s = new StubServer(http, pool, api);
        http.createContext("/", s::exchange);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 10005;
        StubServer s = start(port);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
        // HttpServer's dispatcher thread is not a daemon, so the process keeps running.
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (lower.startsWith("/files/") && lower.endsWith(".pdf")) {
                byte[] pdf;
                synchronized (api) {
                    pdf = api.pdf(path.substring("/files/".length(), path.length() - ".pdf".length()));
                }
                if (pdf == null) {
                    send(ex, 404, Api.notFound("文件不存在"));
                } else {
                    send(ex, 200, "application/pdf", pdf);
                }
                return;
            }
            Api.Route route = api.route(lower);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = type != null && type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")
                    ? parseForm(text) : parseJson(text);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (route == null) {
                send(ex, 404, Api.notFound("未知接口: " + path));
            } else if (body == null) {
                send(ex, 400, Api.error("400", "请求格式错误"));
            } else {
                JsonObject reply;
                synchronized (api) { // subscriptions and read flags are shared by the handler threads
                    reply = route.handle(body, host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
                }
                send(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            send(ex, 500, Api.error("500", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** Lenient JSON: single quotes and unquoted keys are accepted; an empty body is an empty object. */
    @SuppressWarnings("deprecation")
    static JsonObject parseJson(String text) {
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement e = JsonParser.parseReader(reader);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /** application/x-www-form-urlencoded, UTF-8; every value is a string. */
    static JsonObject parseForm(String text) {
        JsonObject o = new JsonObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                o.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return null;
            }
        }
        return o;
    }
}
