/*
 * Stand-in for the shop's server (http://shop.example/...), which is not here; compiled with the tests only.
 * POST /appModule/CrossDomainOrdinaryServlet keeps the multipart "file" part under a new name and answers
 * {"url":"http://shop.example/appModule/upload/<name>"}; GET of such a URL answers the stored bytes; anything
 * else 404. It listens on a free loopback port: point http.proxyHost/http.proxyPort at it.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopServer {

    private static final String UPLOAD_PATH = "/appModule/upload/";

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger names = new AtomicInteger();

    public ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Keeps the bytes under a new name and answers their URL. */
    public String store(byte[] data, String suffix) {
        String name = names.incrementAndGet() + suffix;
        files.put(name, data);
        return "http://shop.example" + UPLOAD_PATH + name;
    }

    /** The bytes stored under that URL, or null. */
    public byte[] file(String url) {
        int at = url.indexOf(UPLOAD_PATH);
        return at < 0 ? null : files.get(url.substring(at + UPLOAD_PATH.length()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer = null;
        if ("POST".equals(exchange.getRequestMethod()) && "/appModule/CrossDomainOrdinaryServlet".equals(path)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = type == null ? null : filePart(body, type.substring(type.indexOf("boundary=") + 9));
            if (file != null) {
                answer = ("{\"url\":\"" + store(file, ".png") + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        } else if ("GET".equals(exchange.getRequestMethod())) {
            answer = file(path);
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    /** The content of the part named "file" of a multipart body, or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary), -1)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
