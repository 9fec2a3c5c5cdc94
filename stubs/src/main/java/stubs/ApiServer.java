/*
 * Stand-in for the single-game SDK's API server on 127.0.0.1. It takes the JSON envelope that
 * BaseRequestHandler posts ({"client", "data", "sign", "encrypt"}), checks an md5 sign the way the
 * client makes it, keeps every request it received by path, and answers
 * {"state":{"code":..,"tips":..},"data":{..}} from the state a test sets for that path, or the HTTP
 * status a test sets. client.plugin.sync answers the list of the plugins it serves, whose files it
 * serves under /plugins/ with Content-Length and Range.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
    /** A plugin the list offers: its file and its list flags. */
    public static class Plugin {
        public File apk;
        public int versionCode = 1;
        public boolean deleted;
        public boolean wifiOnly;
        public boolean autoDownload = true;
        /** The MD5 the list states; null states the file's own. */
        public String md5;
        /** Whether its downloads answer the whole file (200) whatever Range they ask for. */
        public boolean ignoresRange;
    }

    /** The plugins the list offers, by package. */
    public final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    public long listTimestamp = 1;
    /** The next this many plugin downloads are answered 500. */
    public int downloadFailures;
    /** The Range header of each plugin download, in order. */
    public final List<String> downloadRanges = new ArrayList<String>();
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

    private JSONObject pluginList() throws Exception {
        JSONArray content = new JSONArray();
        int id = 0;
        for (Map.Entry<String, Plugin> e : plugins.entrySet()) {
            Plugin plugin = e.getValue();
            byte[] apk = Files.readAllBytes(plugin.apk.toPath());
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
            content.put(new JSONObject().put("id", ++id).put("packageName", e.getKey())
                    .put("downloadUrl", url() + "/plugins/" + e.getKey() + ".apk").put("size", apk.length)
                    .put("md5", plugin.md5 != null ? plugin.md5 : md5).put("versionCode", plugin.versionCode)
                    .put("versionName", plugin.versionCode + ".0").put("deleted", plugin.deleted)
                    .put("wifiOnly", plugin.wifiOnly).put("autoDownload", plugin.autoDownload));
        }
        return new JSONObject().put("ts", listTimestamp).put("content", content);
    }

    private void serveFile(HttpExchange exchange, String packageName) throws IOException {
        Plugin plugin = plugins.get(packageName);
        String range = exchange.getRequestHeaders().getFirst("Range");
        downloadRanges.add(range);
        if (plugin == null || downloadFailures > 0) {
            downloadFailures--;
            exchange.sendResponseHeaders(plugin == null ? 404 : 500, -1);
            exchange.close();
            return;
        }
        byte[] apk = Files.readAllBytes(plugin.apk.toPath());
        int from = !plugin.ignoresRange && range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(apk, from, apk.length - from);
        out.close();
        exchange.close();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/plugins/") && path.endsWith(".apk")) {
            serveFile(exchange, path.substring("/plugins/".length(), path.length() - 4));
            return;
        }
        byte[] answer = null;
        int status = httpStatus;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<JSONObject>());
            }
            received.get(path).add(request);
            int code = request.has("sign") && !signOf(request.getJSONObject("data")).equals(request.getString("sign"))
                    ? BAD_SIGN : stateCode;
            JSONObject data = answers.containsKey(path) ? answers.get(path)
                    : path.endsWith("/client.plugin.sync") ? pluginList() : new JSONObject();
            answer = new JSONObject().put("state", new JSONObject().put("code", code).put("tips", code == OK ? "ok" : "error " + code))
                    .put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = status == 0 ? 400 : status;
        }
        if (status != 0) {
            exchange.sendResponseHeaders(status, -1);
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
