// Small working replacement for the app's content server (the real one can't be had): a plain
// HTTP server on this machine that answers the paths the app asks for from a data folder.
//   /draw/...                          files of data/draw (lists, listdata, lesson zips, icons, category images)
//   /gnews/index.php                   data/gnews/index.html, the news page
//   /gkeys/get_keys.php?package=P      JSON admob_banner/admob_inter of P from data/gkeys/keys.properties, {} if unknown
//   /gpromo/get_promo_apps.php?...     JSON array of the packages listed in data/gpromo/promo.txt
//   /gpromo/banners/P.png              files of data/gpromo/banners
//   /gpromo/set_promo_complete.php?... appends the query to the report log
//   /checkip                           "Current IP Address: A" with the caller's address A
// Anything else, or a missing file, answers 404.
// Alone: java -cp target/classes contentserver.ContentServer stubs/contentserver/data 8095 target/promo_complete.log
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ContentServer {
    private final File data;
    private final File log;
    private final HttpServer server;

    public ContentServer(File data, int port, File log) throws IOException {
        this.data = data;
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ContentServer(new File(args[0]), Integer.parseInt(args[1]), new File(args[2])).start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.equals("/gnews/index.php")) {
                file(exchange, new File(data, "gnews/index.html"), "text/html");
            } else if (path.equals("/gkeys/get_keys.php")) {
                Properties keys = new Properties();
                try (InputStream in = new FileInputStream(new File(data, "gkeys/keys.properties"))) {
                    keys.load(in);
                }
                String pkg = param(query, "package");
                String banner = keys.getProperty(pkg + ".admob_banner");
                String inter = keys.getProperty(pkg + ".admob_inter");
                send(exchange, 200, banner == null || inter == null ? "{}"
                        : "{\"admob_banner\":\"" + banner + "\",\"admob_inter\":\"" + inter + "\"}", "application/json");
            } else if (path.equals("/gpromo/get_promo_apps.php")) {
                List<String> packages = new ArrayList<>();
                for (String line : Files.readAllLines(new File(data, "gpromo/promo.txt").toPath())) {
                    if (!line.trim().isEmpty()) packages.add("\"" + line.trim() + "\"");
                }
                send(exchange, 200, "[" + String.join(",", packages) + "]", "application/json");
            } else if (path.equals("/gpromo/set_promo_complete.php")) {
                try (FileWriter out = new FileWriter(log, true)) {
                    out.write(URLDecoder.decode(query == null ? "" : query, "UTF-8") + "\n");
                }
                send(exchange, 200, "ok", "text/plain");
            } else if (path.equals("/checkip")) {
                send(exchange, 200, "<html><head><title>Current IP Check</title></head><body>Current IP Address: "
                        + exchange.getRemoteAddress().getAddress().getHostAddress() + "</body></html>", "text/html");
            } else if (path.startsWith("/draw/") || path.startsWith("/gpromo/banners/")) {
                file(exchange, new File(data, path.substring(1)), "application/octet-stream");
            } else {
                send(exchange, 404, "not found", "text/plain");
            }
        } finally {
            exchange.close();
        }
    }

    private void file(HttpExchange exchange, File file, String type) throws IOException {
        // no way out of the data folder
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "not found", "text/plain");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return "";
    }
}
