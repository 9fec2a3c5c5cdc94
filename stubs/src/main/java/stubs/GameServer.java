/*
 * Stand-in for the game's own server (gift codes, seven-day login gifts, update check) on
 * 127.0.0.1. It parses the protobuf requests the game sends and answers from the state a test or the
 * example sets: gift codes, each player's login days and today's gift, and the update on offer.
 */
package stubs;

import com.XX.XXProto.XXDataReport;
import com.XX.XXProto.XXDataReport.XXGift;
import com.XX.XXProto.XXDataReport.XXGiftCodeCheckResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    /** A gift code: its state and the gifts it gives while it is valid. */
    public static class GiftCode {
        public XXGiftCodeCheckResult state = XXGiftCodeCheckResult.XXGiftCodeCheckResult_None;
        public List<XXGift> gifts = new ArrayList<XXGift>();
    }

    public final Map<String, GiftCode> giftCodes = new HashMap<String, GiftCode>();
    /** Login days by the player's udid; a player not listed has logged in once. */
    public final Map<String, Integer> loginDays = new HashMap<String, Integer>();
    /** Today's seven-day gift id and what it gives. */
    public int sevenDaysGiftId = 1;
    public List<XXGift> sevenDaysGifts = new ArrayList<XXGift>();
    public final Set<String> sevenDaysClaimed = new HashSet<String>();
    public XXDataReport.ResponseUpdate update = XXDataReport.ResponseUpdate.getDefaultInstance();
    /** When set, the server answers every request with this HTTP status and no body. */
    public int errorStatus = 0;
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static XXGift gift(int id, int count) {
        return XXGift.newBuilder().setId(id).setCount(count).build();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        if (errorStatus == 0) {
            if (path.endsWith("/xxgiftcheck.php")) {
                answer = giftCheck(XXDataReport.RequestGiftCodeCheck.parseFrom(body)).toByteArray();
            } else if (path.endsWith("/sevenDaysGifts.php")) {
                String udid = XXDataReport.RequestSevenDaysGifts.parseFrom(body).getUserInfo().getUdid();
                answer = XXDataReport.ResponseSevenDaysGifts.newBuilder().setLoginDays(loginDays.getOrDefault(udid, 1))
                        .setGiftID(sevenDaysGiftId).addAllGifts(sevenDaysGifts).build().toByteArray();
            } else if (path.endsWith("/update.php")) {
                XXDataReport.RequestUpdate.parseFrom(body);
                answer = update.toByteArray();
            }
        }
        int status = errorStatus != 0 ? errorStatus : answer == null ? 404 : 200;
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private XXDataReport.ResponseGiftCodeCheck giftCheck(XXDataReport.RequestGiftCodeCheck request) {
        XXDataReport.ResponseGiftCodeCheck.Builder response = XXDataReport.ResponseGiftCodeCheck.newBuilder();
        if (request.getRequestBase().getRequestName().equals("REQUESTSEVENDAYSGIFTCODECHECK")) {
            String udid = request.getUserInfo().getUdid();
            if (!request.getGiftID().equals(String.valueOf(sevenDaysGiftId))) {
                return response.setResult(XXGiftCodeCheckResult.XXGiftCodeCheckResult_Not_Exists).build();
            }
            if (!sevenDaysClaimed.add(udid)) {
                return response.setResult(XXGiftCodeCheckResult.XXGiftCodeCheckResult_Already_Used).build();
            }
            return response.setResult(XXGiftCodeCheckResult.XXGiftCodeCheckResult_None).addAllGifts(sevenDaysGifts).build();
        }
        GiftCode code = giftCodes.get(request.getGiftID());
        if (code == null) {
            return response.setResult(XXGiftCodeCheckResult.XXGiftCodeCheckResult_Not_Exists).build();
        }
        response.setResult(code.state);
        if (code.state == XXGiftCodeCheckResult.XXGiftCodeCheckResult_None) {
            response.addAllGifts(code.gifts);
            code.state = XXGiftCodeCheckResult.XXGiftCodeCheckResult_Already_Used;
        }
        return response.build();
    }
}
