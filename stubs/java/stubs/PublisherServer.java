package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the publisher's servers sync.example, www.publisher.example, www.app-host.example
 * and downloads.example (the hosts file stubs/hosts points them at 127.0.0.1). Serves from its
 * data folder stubs/server/ (the system property stubs.dir names the stubs folder, default
 * "stubs" under the working directory):
 * /apps/atabat/services/NAME.php answers server/NAME.json as is; visitCounter.php counts the
 * posted notifID and answers the new count; contact_us.php keeps the posted form and answers OK
 * (the app URL-encodes each field before the form encoding, so each field is decoded once more);
 * any other path GETs server/files/PATH, or 404. Visits and messages are kept in memory.
 */
public class PublisherServer {

    private static final String SERVICES = "/apps/atabat/services/";

    private final HttpServer server;
    private final File dir;
    private final Map<Integer, Integer> visits = new HashMap<Integer, Integer>();
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

    private PublisherServer(int port) throws IOException {
        dir = new File(System.getProperty("stubs.dir", "stubs"), "server");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
    }

    public static PublisherServer start(int port) throws IOException {
        PublisherServer s = new PublisherServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times visitCounter.php got this notifID. */
    public synchronized int visits(int id) {
        Integer n = visits.get(id);
        return n == null ? 0 : n;
    }

    /** The contact_us.php forms received, oldest first, each field as the user typed it. */
    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<Map<String, String>>(messages);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = readForm(ex);
        if (path.contains("..")) {
            send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
        } else if (path.equals(SERVICES + "visitCounter.php")) {
            int n;
            try {
                int id = Integer.parseInt(String.valueOf(form.get("notifID")).trim());
                synchronized (this) {
                    n = visits(id) + 1;
                    visits.put(id, n);
                }
            } catch (NumberFormatException e) {
                send(ex, 400, "text/plain", "Bad notifID".getBytes("UTF-8"));
                return;
            }
            send(ex, 200, "text/plain; charset=utf-8", String.valueOf(n).getBytes("UTF-8"));
        } else if (path.equals(SERVICES + "contact_us.php")) {
            Map<String, String> typed = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> e : form.entrySet()) {
                typed.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
            }
            synchronized (this) {
                messages.add(typed);
            }
            send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes("UTF-8"));
        } else if (path.startsWith(SERVICES) && path.endsWith(".php")) {
            String name = path.substring(SERVICES.length(), path.length() - 4);
            sendFile(ex, new File(dir, name + ".json"), "application/json; charset=utf-8");
        } else {
            sendFile(ex, new File(new File(dir, "files"), path), type(path));
        }
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            b.write(buf, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : b.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".ogg")) return "audio/ogg";
        if (path.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // a length sends Content-Length; -1 means no body
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
