/*
 * Stand-in for the pay SDK's servers on 127.0.0.1: the log collector (log.htm), which takes the
 * req_data form post and keeps the array it carries. It answers 200, or the HTTP status a test sets.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayServer {
    /** The log arrays received, in order. */
    public final List<JSONArray> logs = new ArrayList<JSONArray>();
    /** When set, every request is answered with this HTTP status. */
    public int httpStatus = 0;
    private final HttpServer server;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONArray> logs() {
        return new ArrayList<JSONArray>(logs);
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] answer = new byte[0];
        int status = httpStatus != 0 ? httpStatus : 200;
        try {
            if (status == 200 && exchange.getRequestURI().getPath().endsWith("/log.htm")) {
                logs.add(new JSONArray(fields.get("req_data")));
                answer = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (status == 200) {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }
}
