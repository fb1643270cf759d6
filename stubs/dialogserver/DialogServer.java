/*
 * Stand-in for the web dialog server, which can't be had here. It answers under /dialog2/ from a
 * data file of its own, one item a line:
 *   app_code|nation_code|key|viewKind|viewDay|viewCount|viewDelay|notApp|okText|cancelText|siteName|page
 * get_app_dialog_list.php?app_code=..&nation_code=..&d_ok=1 gives the nine fields from key to
 * siteName of each item for that app and language, all joined by "|"; "-2" when there is none and
 * "-1" without app_code. <app_code>/<key>.html gives that item's page.
 * Start: java -cp target/classes dialogserver.DialogServer [port] [data file]
 */
package dialogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class DialogServer {

    private static final String BASE = "/dialog2/";

    /**
     * Serves on 127.0.0.1 at the given port (0 picks a free one); the data file is read on each
     * request.
     */
    public static HttpServer start(int port, final Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, exchange -> answer(exchange, readItems(dataFile)));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/dialogserver/dialogs.txt");
        HttpServer server = start(port, dataFile);
        System.out.println("dialog server on http://127.0.0.1:" + server.getAddress().getPort() + BASE);
    }

    private static void answer(HttpExchange exchange, List<String[]> items) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        int status = 200;
        String body = null;
        if (path.equals("get_app_dialog_list.php")) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String appCode = query.get("app_code");
            if (appCode == null || appCode.isEmpty()) {
                body = "-1";
            } else {
                StringJoiner list = new StringJoiner("|");
                for (String[] item : items) {
                    if (item[0].equals(appCode) && item[1].equals(query.get("nation_code"))) {
                        list.add(String.join("|", Arrays.copyOfRange(item, 2, 11)));
                    }
                }
                body = list.length() == 0 ? "-2" : list.toString();
            }
        } else {
            for (String[] item : items) {
                if (path.equals(item[0] + "/" + item[2] + ".html")) body = item[11];
            }
            if (body == null) {
                status = 404;
                body = "no such page";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (path.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String[]> readItems(Path dataFile) throws IOException {
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (!line.startsWith("#") && fields.length == 12) items.add(fields);
        }
        return items;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
