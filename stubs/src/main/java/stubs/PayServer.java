/*
 * Stand-in for the pay SDK's servers on 127.0.0.1. The log collector (log.htm) takes the req_data
 * form post and keeps the array it carries. The gateway (api.htm) takes the signed form (service,
 * version, game_id, biz_id, secure_mode, req_data, sign), checks the RSA sign with the client key a
 * test hands it, and answers the envelope signed with the server key, from the state a test sets:
 * the pay configuration, the orders it created and their status (waiting until a test sets one),
 * and the notify results it was told. It answers 200, or the HTTP status a test sets.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayServer {
    /** The log arrays received, in order. */
    public final List<JSONArray> logs = new ArrayList<JSONArray>();
    /** The pay_cfg_info the auth service answers. */
    public JSONArray payConfig = new JSONArray();
    /** What a created order's pay_info carries: SMS number and text, pairs in turn. */
    public JSONArray payInfo = new JSONArray().put("10658008").put("PAY");
    /** The pay_type a created order keeps and its query answers: "305", carrier SMS, as payInfo holds. */
    public String payType = "305";
    /** Each created order's status by trade id: "10" waiting for payment until a test sets "00" paid, "01" or "99". */
    public final Map<String, String> orderStatus = new HashMap<String, String>();
    /** Each created order's request by trade id, with its own order_time and pay_type added. */
    public final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    /** The notify_status each trade id was synced with. */
    public final Map<String, String> notified = new HashMap<String, String>();
    /** The gateway requests received, each the form's fields. */
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    public PublicKey clientPublicKey;
    public PrivateKey serverPrivateKey;
    /** When set, the gateway answers every request with this order_status-less error. */
    public String errorCode = null;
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

    /** The sorted "key=value" pairs, joined by "&", without the sign and empty values. */
    static String signString(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    private JSONObject gateway(Map<String, String> fields) throws Exception {
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(clientPublicKey);
        verifier.update(signString(fields).getBytes(StandardCharsets.UTF_8));
        if (!verifier.verify(Base64.getDecoder().decode(fields.get("sign")))) {
            return new JSONObject().put("status", "fail").put("error_code", "INVALID_SIGN").put("error_msg", "bad sign");
        }
        if (errorCode != null) {
            return new JSONObject().put("status", "fail").put("error_code", errorCode).put("error_msg", errorCode);
        }
        JSONObject req = new JSONObject(fields.get("req_data"));
        JSONObject rsp = new JSONObject();
        String service = fields.get("service");
        if (service.equals("cn.uc.paysdk.auth")) {
            rsp.put("pay_cfg_info", payConfig);
        } else if (service.equals("cn.uc.paysdk.order.create")) {
            String tradeId = "T" + (orders.size() + 1);
            orders.put(tradeId, req.put("order_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).put("pay_type", payType));
            orderStatus.put(tradeId, "10");
            rsp.put("trade_id", tradeId).put("order_time", req.getString("order_time")).put("pay_info", payInfo);
        } else if (service.equals("cn.uc.paysdk.order.query")) {
            String tradeId = req.getString("trade_id");
            JSONObject order = orders.get(tradeId);
            rsp.put("trade_id", tradeId).put("prd_name", order.getString("prd_name")).put("order_amt", order.getString("order_amt"))
                    .put("order_status", orderStatus.get(tradeId)).put("pay_type", order.getString("pay_type")).put("order_time", order.getString("order_time"))
                    .put("order_id", order.optString("order_id"));
        } else if (service.equals("cn.uc.paysdk.notify.sync")) {
            if (!orders.containsKey(req.getString("trade_id"))) {
                return new JSONObject().put("status", "fail").put("error_code", "INVALID_TRADE").put("error_msg", req.getString("trade_id"));
            }
            notified.put(req.getString("trade_id"), req.getString("notify_status"));
        } else {
            return new JSONObject().put("status", "fail").put("error_code", "INVALID_SERVICE").put("error_msg", service);
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("status", "ok");
        answer.put("secure_mode", "RSA");
        answer.put("rsp_data", rsp.toString());
        Signature signer = Signature.getInstance("SHA1WithRSA");
        signer.initSign(serverPrivateKey);
        signer.update(signString(answer).getBytes(StandardCharsets.UTF_8));
        answer.put("sign", Base64.getEncoder().encodeToString(signer.sign()));
        return new JSONObject(answer);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] answer = new byte[0];
        int status = httpStatus != 0 ? httpStatus : 200;
        try {
            if (status == 200 && exchange.getRequestURI().getPath().endsWith("/log.htm")) {
                logs.add(new JSONArray(fields.get("req_data")));
                answer = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (status == 200 && exchange.getRequestURI().getPath().endsWith("/api.htm")) {
                requests.add(fields);
                answer = gateway(fields).toString().getBytes(StandardCharsets.UTF_8);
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
