/*
 * Stand-in for the SMS gateway, for the example and its tests (the real gateway cannot be reached).
 * Takes SmsUtil's form post, works out _sign again from the other fields (sorted by name, each name
 * followed by its value, the whole wrapped in the appSecret it was started with, MD5 in upper-case
 * hex) and answers {"code":200} when it matches, {"code":401,...} when not. Prints each message it
 * accepts.
 * Run: java stubs/SmsGatewayStub.java PORT APP_SECRET
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

public class SmsGatewayStub {

    private static String appSecret;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        appSecret = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SmsGatewayStub::handle);
        server.start();
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                form.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        String sign = form.remove("_sign");
        StringBuilder source = new StringBuilder(appSecret);
        form.forEach((name, value) -> source.append(name).append(value));
        source.append(appSecret);
        String reply;
        if (md5(source.toString()).equals(sign)) {
            System.out.println("SMS to " + form.get("mobile") + ": " + form.get("content"));
            reply = "{\"code\":200,\"msg\":\"ok\"}";
        } else {
            reply = "{\"code\":401,\"msg\":\"sign mismatch\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
