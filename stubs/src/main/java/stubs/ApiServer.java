/*
 * Stand-in for the single-game SDK's API server on 127.0.0.1. It takes the JSON envelope that
 * BaseRequestHandler posts ({"client", "data", "sign", "encrypt"}), checks an md5 sign the way the
 * client makes it, keeps every request it received by path, and answers
 * {"state":{"code":..,"tips":..},"data":{..}} from the state a test sets for that path, or the HTTP
 * status a test sets.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApiServer {
    public static final int OK = 2000000;
    public static final int BAD_SIGN = 4000001;
    private static final String CALLER = "ppgame.sdk";
    private static final String SALT = "YOUR_SIGN_SALT";

    /** The requests received, by path, in order. */
    public final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
    /** The data answered for a path; a path not listed gets {}. */
    public final Map<String, JSONObject> answers = new HashMap<String, JSONObject>();
    /** The state code answered with every request while set; OK otherwise. */
    public int stateCode = OK;
    /** The HTTP status answered with no body while set. */
    public int httpStatus = 0;
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<JSONObject>(list);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<JSONObject>());
            }
            received.get(path).add(request);
            int code = request.has("sign") && !signOf(request.getJSONObject("data")).equals(request.getString("sign"))
                    ? BAD_SIGN : stateCode;
            JSONObject data = answers.containsKey(path) ? answers.get(path) : new JSONObject();
            answer = new JSONObject().put("state", new JSONObject().put("code", code).put("tips", code == OK ? "ok" : "error " + code))
                    .put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            httpStatus = httpStatus == 0 ? 400 : httpStatus;
        }
        if (httpStatus != 0) {
            exchange.sendResponseHeaders(httpStatus, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    /** md5 of the caller, the sorted "key=value" pairs (list values joined by ",") and the salt. */
    static String signOf(JSONObject data) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = data.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    joined.append(i == 0 ? "" : ",").append(array.get(i));
                }
                value = joined;
            }
            pairs.add(key + "=" + value);
        }
        Collections.sort(pairs);
        StringBuilder source = new StringBuilder(CALLER);
        for (String pair : pairs) {
            source.append(pair);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.append(SALT).toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
