// Stand-in for the family-site server (www.familytree.example), which can't be had here. Written
// from the app's calls: it keeps the users it is sent and each user's published trees (file,
// members, relations, documents) in memory, and answers {"result":..,"data":..} from that.
// The JVM's http.proxyHost/http.proxyPort point the app's HttpURLConnection at it on loopback.
package familysite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FamilySiteServer {

    /** Users by user id, as the rows of user1 the app sent. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Published parts ("file", "members", "relations", "docs") by "uid/jpid/part". */
    private final Map<String, JSONArray> trees = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts on a free loopback port and points the JVM's http proxy setting at it. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** What the site holds of a published tree's part, or null. */
    public JSONArray held(String uid, String jpid, String part) {
        return trees.get(uid + "/" + jpid + "/" + part);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        JSONObject answer;
        try {
            answer = answer(page, params);
        } catch (JSONException e) {
            answer = reply(0, "数据格式错误");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String page, Map<String, String> params) throws JSONException {
        if (page.equals("jp_userlogin.ashx")) {
            JSONObject user = users.get(params.getOrDefault("userid", ""));
            if (user == null || !user.optString("password").equals(params.get("pwd"))) {
                return reply(0, "用户代码或密码错误");
            }
            return reply(1, user.optString("fullname"));
        }
        String para = params.getOrDefault("para1", "");
        if (para.isEmpty()) return reply(0, "没有数据");
        JSONObject sent = new JSONObject(para);
        String uid = sent.optString("uid");
        String data = sent.optString("data");
        if (uid.isEmpty() || data.isEmpty()) return reply(0, "没有数据");
        JSONArray rows = new JSONArray(data);
        if (rows.length() == 0) return reply(0, "没有数据");
        if (page.equals("up_userdata.ashx")) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject user = rows.getJSONObject(i);
                users.put(user.optString("userid", uid), user);
            }
            return reply(1, uid);
        }
        String part = page.equals("up_jpfile.ashx") ? "file" : page.equals("up_zrdata.ashx") ? "members"
                : page.equals("up_zrrels.ashx") ? "relations" : page.equals("up_jpdocs.ashx") ? "docs" : null;
        String jpid = sent.optString("jpid");
        if (part == null) return reply(0, "未知请求");
        if (jpid.isEmpty()) return reply(0, "没有家谱编号");
        if (!part.equals("file") && !trees.containsKey(uid + "/" + jpid + "/file")) {
            return reply(0, "家谱未发布");
        }
        trees.put(uid + "/" + jpid + "/" + part, rows);
        return reply(1, rows.length() + "");
    }

    private static JSONObject reply(int result, String data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("result", result);
            reply.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
