/*
 * Stand-in for the vendor's update server, which is not reachable here: a small HTTP server on
 * 127.0.0.1 (a free port) answering getUpdateDym.do under both base paths, vendorApp/ and
 * vendorAppEN/, from the update files it is given, and serving those files. The system property
 * "metrica.server" set to getAddress() points Constant.getBackAddress() at it.
 */
package com.Metrica.Plan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    /**
     * The version code an update file offers: the number closing its name, e.g. 3 for "Plan-3.apk".
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.\\w+$");
    private final HttpServer server;
    private final File[] updates;
    private File newest;

    /**
     * Starts at once. With no file getUpdateDym.do answers status "0" (no update); otherwise status
     * "1" with the highest version code among the files and the address of that file.
     */
    public UpdateServer(File... updates) throws IOException {
        this.updates = updates;
        for (File update : updates) {
            if (newest == null || versionOf(update) > versionOf(newest)) {
                newest = update;
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/vendorApp/", this::handle);
        server.createContext("/vendorAppEN/", this::handle);
        server.start();
    }

    /**
     * The server's root, "http://127.0.0.1:port/", the value for the property "metrica.server".
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = path.substring(0, path.lastIndexOf('/') + 1);
        String name = path.substring(base.length());
        byte[] body = null;
        if (name.equals("getUpdateDym.do")) {
            String json = newest == null ? "{\"status\":\"0\"}"
                    : "{\"status\":\"1\",\"version_code\":" + versionOf(newest) + ",\"download_path\":\""
                    + getAddress() + base.substring(1) + newest.getName() + "\"}";
            body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        } else {
            for (File update : updates) {
                if (update.getName().equals(name)) {
                    body = Files.readAllBytes(update.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    private static int versionOf(File update) {
        Matcher matcher = VERSION.matcher(update.getName());
        if (!matcher.find()) {
            throw new IllegalArgumentException("no version code in " + update.getName());
        }
        return Integer.parseInt(matcher.group(1));
    }
}
