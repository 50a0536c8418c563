// Part of the REST stand-in (see RestStandIn): the S3 object store, path-style. PUT
// /{bucket}/{key} keeps the bytes (aws-chunked bodies are unwrapped), GET gives them back.
package ltd.pte.houdini.driven.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps uploaded object bytes in memory, keyed by request path, and hands them back on GET.
 */
class S3 {
    static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    static void handle(RestStandIn standIn, HttpExchange exchange, RestStandIn.Call call) throws Exception {
        String key = exchange.getRequestURI().getPath();
        switch (exchange.getRequestMethod()) {
            case "PUT":
                byte[] data = call.body;
                String sha = call.header("x-amz-content-sha256");
                String encoding = call.header("Content-Encoding");
                if ((sha != null && sha.startsWith("STREAMING")) || (encoding != null && encoding.contains("aws-chunked"))) {
                    data = unchunk(data);
                }
                objects.put(key, data);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                RestStandIn.send(exchange, 200, new byte[0], "application/xml");
                return;
            case "GET":
                byte[] stored = objects.get(key);
                if (stored != null) {
                    // The content type is guessed from how the key ends, unlike S3, which returns
                    // the type stored with the object.
                    RestStandIn.send(exchange, 200, stored, key.endsWith(".pdf") ? "application/pdf" : "image/png");
                    return;
                }
                break;
            default:
                break;
        }
        // Missing objects get a JSON body here, unlike S3, which answers with an XML error
        // document.
        RestStandIn.send(exchange, 404, "{\"status\":0,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;...\r\n\r\n" -> data. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int lineEnd = indexOf(body, i);
            String header = new String(body, i, lineEnd - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            i = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] body, int from) {
        for (int i = from; i + 1 < body.length; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                return i;
            }
        }
        return body.length;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
