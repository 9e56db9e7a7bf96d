/*
 * Stand-in for Aliyun OSS, for the example and its tests (Aliyun cannot be reached here).
 * A small object store over HTTP on 127.0.0.1: PUT /<bucket>/<key> keeps the body and answers its
 * quoted hex MD5 as ETag, GET serves it back, DELETE removes it. The bucket may also come first in
 * the host name, as in the links OssTemplate makes (http://<bucket>.127.0.0.1:PORT/<key>).
 * Requests are not authenticated.
 * Run: java stubs/OssStub.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssStub {

    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OssStub::handle);
        server.start();
        System.out.println("OSS stand-in on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String key = exchange.getRequestURI().getPath();
        if (host.contains(".") && !host.matches("\\d+(\\.\\d+){3}")) {
            key = "/" + host.substring(0, host.indexOf('.')) + key;
        }
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        switch (exchange.getRequestMethod()) {
            case "PUT" -> {
                byte[] body = exchange.getRequestBody().readAllBytes();
                OBJECTS.put(key, body);
                exchange.getResponseHeaders().add("ETag", '"' + md5(body) + '"');
                System.out.println("PUT " + key + " (" + body.length + " bytes)");
                reply(exchange, 200, new byte[0]);
            }
            case "GET" -> {
                byte[] body = OBJECTS.get(key);
                reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
            }
            case "DELETE" -> reply(exchange, OBJECTS.remove(key) == null ? 404 : 204, null);
            default -> reply(exchange, 405, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static String md5(byte[] body) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
