/*
 * The small working replacement of the app's server, which can't be had. It answers every POST path of
 * api/API.java under /dx-interface-app/ and the four pay paths under /dx-payment/resources/ with the
 * BaseJson envelope {rtncode, rtnmsg, data}, keeps its state in memory, seeded from seed.json, serves
 * the images, media and pages the data names (generated placeholders) and stores avatar uploads.
 * Verification codes are printed on the console instead of being sent; the pay paths leave every order
 * and recharge unpaid. The request signature "secr" is not checked (null values never reach the body).
 * Standalone: java -cp <classes>:<gson.jar> server.AppServer 8080
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AppServer implements HttpHandler {
    private static final String API = "/dx-interface-app/", PAY = "/dx-payment/resources/", TIME = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern REL = Pattern.compile("(img|media|pages|files)/[\\w.\\-]+");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A refused request: answered as {rtncode: code, rtnmsg: message}. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    private final HttpServer http;
    private final JsonObject seed, settings;
    private final Map<String, JsonObject> shows = new LinkedHashMap<>(), notices = new LinkedHashMap<>(),
            users = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), recharges = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>(), taken = new HashMap<>(); // "show|seat" -> order id
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> uploadTickets = new HashSet<>();
    private final Random random = new Random();
    private KeyPair payKeys;
    private JsonObject current; // the user whose uuid came with the request being answered
    private String base;        // this server's URL as the client addressed it
    private int seq = 1000;

    private AppServer(int port) throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream("stubs/server/seed.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { seed = GSON.fromJson(r, JsonObject.class); }
        settings = seed.getAsJsonObject("settings");
        for (JsonObject sh : objs(seed.get("shows"))) {
            shows.put(s(sh, "show_id"), sh);
            for (JsonObject n : objs(sh.get("notices"))) notices.put(s(n, "id"), with(n, "show_id", s(sh, "show_id")));
            for (JsonObject a : objs(venue(sh).get("areas"))) for (String seat : seats(a, 'X')) taken.put(s(sh, "show_id") + "|" + seat, "sold");
        }
        for (JsonObject from : objs(seed.get("users"))) {
            JsonObject u = newUser(null, null, from);
            for (JsonObject o : objs(from.get("orders"))) merge(newOrder(u, s(o, "kind"), shows.get(s(o, "show_id"))), o.deepCopy());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server on the loopback port given (0 = a free one). */
    public static AppServer start(int port) throws IOException { return new AppServer(port); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); }
    /** The last verification code sent to a phone number or e-mail address, or null. */
    public String lastCode(String numberOrEmail) { return codes.get(numberOrEmail); }
    /** The stored user with this uuid, phone number or e-mail address, or null (tests read its state). */
    public synchronized JsonObject user(String key) { return users.containsKey(key) ? users.get(key) : byLogin(key); }
    /** The version info v1/sys/version answers with (live: tests change "version" and "is_forced" in it). */
    public JsonObject version() { return seed.getAsJsonObject("version"); }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer on " + server.url() + " - point the app at it with -Dyanguang.server=" + server.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), host = ex.getRequestHeaders().getFirst("Host");
        byte[] body = read(ex.getRequestBody()), out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            try {
                if ("POST".equals(method) && (path.startsWith(API) || path.startsWith(PAY))) {
                    JsonObject q = body.length == 0 ? new JsonObject() : GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    JsonObject r = answer(path.startsWith(API) ? path.substring(API.length()) : "pay:" + path.substring(PAY.length()), q);
                    if (r == null) status = 404;
                    out = GSON.toJson(r != null ? r : reply(0, "接口不存在", null)).getBytes(StandardCharsets.UTF_8);
                } else if ("POST".equals(method) && path.startsWith("/upload/")) {
                    out = upload(path.substring(8), ex.getRequestHeaders().getFirst("Content-Type"), body);
                    if (out == null) { status = 401; out = "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8); }
                } else if ("GET".equals(method) && (out = file(path.substring(1))) != null) {
                    type = URLConnection.guessContentTypeFromName(path);
                    if (type == null) type = "application/octet-stream";
                } else {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = GSON.toJson(reply(0, "服务器错误", null)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject answer(String p, JsonObject q) {
        long now = System.currentTimeMillis();
        for (JsonObject o : orders.values()) if ("1".equals(s(o, "status")) && countdown(o) == 0) cancel(o);
        current = users.get(s(q, "uuid"));
        try {
            switch (p) {
            // ---- codes, sign-in, sign-up, account ----
            case "v1/note/sendnote": case "v1/note/sendnotecall": case "v2/email/sendemail": {
                String to = need(s(q, p.startsWith("v2") ? "email" : "mobile"), "请输入手机号或邮箱");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(to, code);
                System.out.println("[AppServer] verification code for " + to + ": " + code);
                return ok(p.endsWith("call") ? obj("call_num", s(settings, "call_num")) : new JsonObject());
            }
            case "v1/note/verifynote": case "v2/email/verifyemailcode":
                check(s(q, p.startsWith("v2") ? "email" : "mobile"), s(q, "auth_code"));
                return ok(new JsonObject());
            case "v3/user/login": {
                String id = s(q, "loginid");
                check(id, s(q, "auth_code"));
                JsonObject u = byLogin(id);
                return ok(login(u != null ? u : newUser(loginKey(id), id, null)));
            }
            case "v1/user/login": { // password sign-in
                JsonObject u = byLogin(s(q, "loginid"));
                if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(s(q, "password"))) throw fail("账号或密码错误");
                return ok(login(u));
            }
            case "v3/user/wxlogin": case "v3/user/wblogin": {
                String k = p.endsWith("wxlogin") ? "weixin_id" : "weibo_id", id = need(s(q, k), "授权信息缺失");
                JsonObject u = find(users.values(), k, id);
                return ok(login(u != null ? u : newUser(k, id, null)));
            }
            case "v3/user/wxreg": case "v3/user/wbreg": {
                String k = p.endsWith("wxreg") ? "weixin_id" : "weibo_id", id = s(q, "bind_login_id"), third = need(s(q, k), "授权信息缺失");
                check(id, s(q, "bind_auth_code"));
                JsonObject u = byLogin(id), other = find(users.values(), k, third);
                if (u == null) (u = other != null ? other : newUser(k, third, null)).addProperty(loginKey(id), id);
                else if (other != null && other != u) {
                    if (!s(other, "mobile").isEmpty() || !s(other, "email").isEmpty()) throw fail("该第三方账号已绑定其他用户");
                    users.remove(s(other, "uuid"));
                }
                u.addProperty(k, third);
                for (String f : new String[]{"nick_name", "face_url", "sex"}) if (s(u, f).isEmpty() || "0".equals(s(u, f))) u.addProperty(f, s(q, f));
                return ok(userView(u));
            }
            case "v3/user/loginidreg": {
                JsonObject u = current != null ? current : byLogin(s(q, "loginid"));
                if (u == null) throw new Fail(1001, "请先登录");
                u.addProperty("nick_name", need(s(q, "nick_name"), "昵称不能为空"));
                u.addProperty("face_url", s(q, "face_url"));
                return ok(userView(u));
            }
            case "v1/user/register": case "v2/user/emailreg": case "v3/user/emailreg": {
                String id = need(s(q, p.equals("v1/user/register") ? "mobile" : "email"), "请输入手机号或邮箱");
                if (settings.get("invite_required").getAsBoolean() && !has(settings.getAsJsonArray("invite_codes"), s(q, "invite_code")))
                    throw fail("邀请码错误");
                if (byLogin(id) != null) throw fail("该账号已注册");
                check(id, s(q, "auth_code"));
                return ok(userView(with(newUser(loginKey(id), id, null), "password", s(q, "password"))));
            }
            case "v1/user/checkmobile": case "v2/user/checkEmail":
                if (byLogin(need(s(q, p.startsWith("v1") ? "mobile" : "email"), "请输入手机号或邮箱")) != null) throw fail("该账号已注册");
                return ok(new JsonObject());
            case "v1/user/checkinvite":
                if (!has(settings.getAsJsonArray("invite_codes"), s(q, "invite_code"))) throw fail("邀请码错误");
                return ok(new JsonObject());
            case "v1/user/ischeckinvite":
                return settings.get("invite_required").getAsBoolean() ? ok(null) : reply(2, "无需邀请码", null);
            case "v1/user/authmodifypwd": case "v2/user/authmodifypwdByEmail": {
                String id = s(q, p.startsWith("v1") ? "mobile" : "email");
                JsonObject u = byLogin(id);
                if (u == null) throw fail("该账号未注册");
                check(id, s(q, "auth_code"));
                u.addProperty("password", need(s(q, "new_pwd"), "请输入新密码"));
                return ok(new JsonObject());
            }
            case "v1/user/modifypwd":
                if (!s(me(), "password").equals(s(q, "old_pwd"))) throw fail("原密码错误");
                me().addProperty("password", need(s(q, "new_pwd"), "请输入新密码"));
                return ok(new JsonObject());
            case "v3/user/modifyinfo":
                for (String f : new String[]{"nick_name", "face_url"}) if (!s(q, f).isEmpty()) me().addProperty(f, s(q, f));
                return ok(userView(me()));
            case "v1/user/modifymobile": case "v2/user/modifyEmail": case "v3/user/modifyloginid": {
                String id = need(s(q, p.endsWith("mobile") ? "new_mobile" : p.endsWith("Email") ? "new_email" : "new_login_id"), "请输入新的手机号或邮箱");
                if (!p.endsWith("loginid")) check(s(me(), loginKey(id)), s(q, "old_auth_code"));
                check(id, s(q, "new_auth_code"));
                if (byLogin(id) != null) throw fail("该账号已被使用");
                me().addProperty(loginKey(id), id);
                return ok(userView(me()));
            }
            case "v3/user/wxbind": case "v3/user/wbbind": {
                String k = p.endsWith("wxbind") ? "weixin_id" : "weibo_id";
                if ("unbind".equals(s(q, "action"))) me().remove(k);
                else {
                    JsonObject other = find(users.values(), k, need(s(q, k), "授权信息缺失"));
                    if (other != null && other != me()) throw fail("该第三方账号已绑定其他用户");
                    me().addProperty(k, s(q, k));
                }
                return ok(new JsonObject());
            }
            case "v3/user/gettoken":
                return ok(obj("token", s(me(), "im_token")));
            case "v1/qiniu/token": {
                String ticket = UUID.randomUUID().toString().replace("-", "");
                uploadTickets.add(ticket);
                return ok(obj("domain", base, "token", base + "upload/" + ticket));
            }
            // ---- shows, follows, news ----
            case "v3/shows/getshowslst": {
                List<JsonObject> l = new ArrayList<>();
                boolean past = "2".equals(s(q, "status"));
                for (JsonObject sh : shows.values()) if (past == "3".equals(s(sh, "show_status"))) l.add(showView(sh));
                return page(q, l, "showList", "totalCount", seed.getAsJsonObject("shop").deepCopy());
            }
            case "v2/my/followshow": case "v2/my/getmyshowslst": {
                Set<String> ids = new LinkedHashSet<>();
                if (p.endsWith("followshow")) for (JsonElement id : strings(me(), "follows")) ids.add(id.getAsString());
                else for (JsonObject o : myOrders("show")) if (paid(o)) ids.add(s(o, "show_id"));
                List<JsonObject> l = new ArrayList<>();
                for (String id : ids) if (shows.containsKey(id)) l.add(showView(shows.get(id)));
                return page(q, l, "showList", "totalCount", null);
            }
            case "v3/shows/getshowdesc": {
                JsonObject sh = show(s(q, "showid")), v = showView(sh), venue = venue(sh);
                for (String k : new String[]{"seat_sel_mode", "quota", "ticket_category", "refund_content", "base_content", "show_desc",
                        "share_img", "share_text", "start_sell_time", "show_pic_ratio", "cascades"}) if (sh.has(k)) v.add(k, sh.get(k));
                long start = time(s(sh, "start_sell_time"));
                if (start > now) v.addProperty("count_time", String.valueOf(start - now));
                v.addProperty("timestamp", String.valueOf(now));
                v.addProperty("show_time_week", new SimpleDateFormat("EEEE", Locale.CHINA).format(time(s(sh, "show_time"))));
                return ok(withTickclass(merge(v, obj("venue_name", s(venue, "name"), "venue_url", s(venue, "img"), "venue_url_ratio", ratio(venue))), sh));
            }
            case "v1/shows/getshowbuyinfo": {
                JsonObject sh = show(s(q, "showid")), venue = venue(sh);
                return ok(withTickclass(obj("id", s(sh, "show_id"), "refund_content", s(sh, "refund_content"), "ticket_category", sh.get("ticket_category"),
                        "venue_url", s(venue, "img"), "ratio", ratio(venue)), sh));
            }
            case "v1/shows/getshowwaterfallflow": {
                JsonObject sh = show(s(q, "showid"));
                return ok(sh.has("cascades") ? sh.get("cascades") : obj("top", new JsonArray(), "left", new JsonArray(), "right", new JsonArray()));
            }
            case "v2/shows/getshownotics": case "v1/my/myinform": {
                String showId = p.startsWith("v2") ? s(show(s(q, "showid")), "show_id") : null;
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject n : notices.values())
                    if (showId != null ? showId.equals(s(n, "show_id")) : has(strings(me(), "follows"), s(n, "show_id"))) {
                        JsonObject v = with(n.deepCopy(), "userAttention", current != null && has(strings(current, "liked"), s(n, "id")) ? 1 : 0);
                        l.add(with(v, "match_type_ui", s(n, "res_type")));
                    }
                return page(q, l, "noteList", "totalCount", null);
            }
            case "v2/follow/showfollow": case "v2/follow/unshowfollow": {
                JsonObject sh = show(s(q, "show_id"));
                toggle(strings(me(), "follows"), sh, s(sh, "show_id"), p.endsWith("/showfollow"));
                return ok(obj("vote_count", sh.get("vote_count")));
            }
            case "v2/follow/shownoticefollow": case "v2/follow/unshownoticefollow": {
                JsonObject n = notices.get(s(q, "show_notice_id"));
                if (n == null) throw fail("资讯不存在");
                toggle(strings(me(), "liked"), n, s(n, "id"), p.endsWith("/shownoticefollow"));
                return ok(obj("vote_count", n.get("vote_count")));
            }
            case "v1/my/getMyCurrentTickInfo": {
                JsonObject sh = show(s(q, "showid")), o = null;
                for (JsonObject x : myOrders("show")) if (paid(x) && s(x, "show_id").equals(s(sh, "show_id")) && o == null) o = x;
                if (o == null) throw fail("暂无该演出的电子票");
                StringBuilder seatNames = new StringBuilder();
                String price = "";
                for (JsonObject it : objs(o.get("items"))) {
                    seatNames.append(seatNames.length() > 0 ? " " : "").append(s(it, "seat_name"));
                    price = s(it, "price"); // the face value of a ticket
                }
                JsonArray layers = new JsonArray();
                for (JsonObject l : objs(seed.get("ticket_layers")))
                    layers.add(with(with(with(l.deepCopy(), "id", String.valueOf(layers.size() + 1)), "sort", String.valueOf(layers.size() + 1)), "show_id", s(sh, "show_id")));
                return ok(obj("order_id", s(o, "order_id"), "show_id", s(sh, "show_id"), "show_place", s(sh, "show_place"), "venue_name", s(venue(sh), "name"),
                        "show_time", format(time(s(sh, "show_time")), "yyyy.MM.dd HH:mm:ss"), "seat_name", seatNames.toString(), "price", price, "data", layers));
            }
            // ---- tickets, seats, orders ----
            case "v2/ticks/getVirtualVenueArea": {
                JsonObject sh = show(s(q, "showid")), venue = venue(sh);
                JsonArray a = new JsonArray();
                for (JsonObject t : objs(sh.get("tickets"))) a.add(with(t.deepCopy(), "shows_id", s(sh, "show_id")));
                return ok(obj("venue_url", s(venue, "img"), "ratio", ratio(venue), "venue_url_wid", venue.get("w"), "venue_url_hei", venue.get("h"), "virtral_venue", a));
            }
            case "v2/ticks/getUsableTicketsCount": {
                JsonObject sh = show(s(q, "product_id")), t = ticket(sh, s(q, "id")), best = null;
                for (JsonObject c : objs(me().get("coupons")))
                    if (usable(c, d(s(q, "order_price")), s(sh, "show_id")) && (best == null || d(s(tpl(c), "price")) > d(s(tpl(best), "price")))) best = c;
                JsonObject r = obj("ticknum", Math.min(n(s(t, "seat_num"), 0), n(s(sh, "quota"), 6)));
                return ok(best == null ? r : with(with(r, "default_coupon_id", s(best, "id")), "default_coupon_price", s(tpl(best), "price")));
            }
            case "v1/venue/pandect": {
                JsonObject sh = show(s(q, "show_id")), venue = venue(sh);
                JsonArray areas = new JsonArray(), legend = new JsonArray();
                Set<String> prices = new HashSet<>();
                for (JsonObject a : objs(venue.get("areas"))) {
                    int free = 0;
                    for (String seat : seats(a, 'O')) if (!taken.containsKey(s(sh, "show_id") + "|" + seat)) free++;
                    areas.add(obj("area_id", s(sh, "show_id") + "_" + s(a, "code"), "sell_status", free == 0 ? "1" : "0", "xylist", s(a, "xylist")));
                    if (prices.add(s(a, "price"))) legend.add(obj("color", s(a, "color"), "price", s(a, "price")));
                }
                if (areas.size() == 0) throw fail("该演出不支持选座");
                return ok(obj("pandect_img", s(venue, "pandect_img"), "w", s(venue, "pw"), "h", s(venue, "ph"), "arealist", areas, "pricelegend", legend));
            }
            case "v1/venue/seatlist": {
                String[] id = s(q, "area_id").split("_", 2); // area ids are "<show_id>_<area code>"
                JsonObject sh = show(id[0]), a = area(sh, id.length > 1 ? id[1] : "");
                JsonArray rows = new JsonArray();
                for (JsonElement row : a.getAsJsonArray("rows")) {
                    JsonArray cells = new JsonArray();
                    String r = row.getAsString();
                    for (int c = 0; c < r.length(); c++) {
                        if (r.charAt(c) == '_') { cells.add(JsonNull.INSTANCE); continue; }
                        String seat = s(a, "code") + "-" + (rows.size() + 1) + "-" + (c + 1);
                        cells.add(obj("c", s(a, "color"), "d", seat, "s", taken.containsKey(s(sh, "show_id") + "|" + seat) ? "1" : "0", "p", s(a, "price"), "sn", seatName(a, seat)));
                    }
                    rows.add(cells);
                }
                return ok(obj("area_name", s(a, "name"), "stage_direction", s(venue(sh), "stage_direction"), "seatinfo", rows));
            }
            case "v2/selorder/placeOrder": {
                JsonObject sh = noUnpaidOrder(show(s(q, "show_id"))), t = ticket(sh, s(q, "virtual_id"));
                int count = n(s(q, "tick_count"), 0);
                if (count > n(s(t, "seat_num"), 0)) throw new Fail(1004, "余票不足");
                JsonArray items = new JsonArray();
                for (int i = 0; i < count; i++) items.add(obj("area_name", s(t, "name"), "seat_name", s(t, "name"), "price", s(t, "price")));
                JsonObject o = placeOrder(sh, items, count * d(s(t, "price")), q);
                o.addProperty("virtual_id", s(t, "id"));
                t.addProperty("seat_num", n(s(t, "seat_num"), 0) - count);
                return ok(obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "seatInfo", s(t, "name") + " × " + count));
            }
            case "v2/selorder/placeSelOrder": {
                JsonObject sh = noUnpaidOrder(show(s(q, "show_id")));
                JsonArray items = new JsonArray();
                List<String> sold = new ArrayList<>();
                double sum = 0;
                for (JsonObject st : objs(q.get("seats"))) {
                    String[] areaId = s(st, "area_id").split("_", 2);
                    JsonObject a = area(sh, areaId[areaId.length - 1]);
                    String seat = s(st, "seatid");
                    if (!seats(a, 'O').contains(seat) && !seats(a, 'X').contains(seat)) throw fail("座位不存在");
                    if (taken.containsKey(s(sh, "show_id") + "|" + seat)) sold.add(seat);
                    sum += d(s(a, "price"));
                    items.add(obj("area_name", s(a, "name"), "seat_name", seatName(a, seat), "price", s(a, "price"), "area_id", s(st, "area_id"), "seatid", seat));
                }
                if (!sold.isEmpty()) throw new Fail(1005, String.join(",", sold)); // the app reads the sold seat ids from rtnmsg
                JsonObject o = placeOrder(sh, items, sum, q);
                StringBuilder info = new StringBuilder();
                for (JsonObject it : objs(items)) {
                    taken.put(s(sh, "show_id") + "|" + s(it, "seatid"), s(o, "order_id"));
                    info.append(info.length() > 0 ? "," : "").append(s(it, "seat_name"));
                }
                return ok(obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "create_time", format(o.get("created").getAsLong(), TIME), "seatInfo", info.toString()));
            }
            case "v3/my/myshowsorder": case "v3/my/myttmallorder": case "v3/my/myMusicorder": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : myOrders(p.endsWith("showsorder") ? "show" : p.endsWith("ttmallorder") ? "goods" : "music")) l.add(orderView(o));
                return page(q, l, "myorderlists", "totalCount", null);
            }
            case "v2/my/orderdetails":
                return ok(orderView(myOrder(s(q, "order_id"))));
            case "v1/tmallorder/getOrderDetail":
                return ok(orderView(myOrder(s(q, "orderid"))));
            case "v2/selorder/cancleOrder": case "v2/tmallorder/cancelOrder": {
                JsonObject o = myOrder(s(q, "order_id"));
                if (!"1".equals(s(o, "status"))) throw fail("该订单不能取消");
                cancel(o);
                return ok(new JsonObject());
            }
            case "v2/selorder/morderaddress": case "v1/tmallorder/modifyorderaddress": {
                JsonObject o = myOrder(s(q, "order_id"));
                if (!"1".equals(s(o, "status")) && !"2".equals(s(o, "status"))) throw fail("订单已发货或已取消，不能修改地址");
                o.addProperty("consignee", need(s(q, "consignee"), "请填写收货人"));
                o.addProperty("phone_tel", need(s(q, "mobile"), "请填写手机号"));
                o.addProperty("express_address", s(q, "province_name") + " " + s(q, "city_name") + " " + s(q, "area_name") + " " + need(s(q, "address"), "请填写详细地址"));
                o.addProperty("expresstype", "1");
                return ok(new JsonObject());
            }
            // ---- addresses and regions ----
            case "v1/address/list": {
                List<JsonObject> l = objs(strings(me(), "addresses"));
                l.sort((a, b) -> s(b, "is_default").compareTo(s(a, "is_default")));
                return page(q, l, "addresslist", "totalCount", null);
            }
            case "v1/address/add": case "v1/address/modify": {
                JsonArray list = strings(me(), "addresses");
                JsonObject a = p.endsWith("add") ? obj("id", String.valueOf(++seq), "uuid", s(me(), "uuid"), "is_default", "0") : address(s(q, "id"));
                JsonObject pr = region(s(q, "province_id"), seed.get("regions")), ci = region(s(q, "city_id"), pr.get("children")), ar = region(s(q, "area_id"), ci.get("children"));
                for (String k : new String[]{"consignee", "mobile", "address_detail"}) a.addProperty(k, need(s(q, k), "请填写完整的收货地址"));
                for (String k : new String[]{"zipcode", "tag", "province_id", "city_id", "area_id"}) a.addProperty(k, s(q, k));
                a.addProperty("province_name", s(pr, "name"));
                a.addProperty("city_name", s(ci, "name"));
                a.addProperty("area_name", s(ar, "name"));
                if (p.endsWith("add")) list.add(a);
                if ("1".equals(s(q, "is_default")) || list.size() == 1) makeDefault(a);
                return ok(obj("id", s(a, "id")));
            }
            case "v1/address/delete": {
                JsonObject a = address(s(q, "id"));
                JsonArray list = strings(me(), "addresses");
                list.remove(a);
                if ("1".equals(s(a, "is_default")) && list.size() > 0) makeDefault(list.get(0).getAsJsonObject());
                return ok(new JsonObject());
            }
            case "v1/address/address/setdefaultv2":
                makeDefault(address(s(q, "id")));
                return ok(new JsonObject());
            case "v1/city/plist": case "v1/city/clist": {
                List<JsonObject> l = p.endsWith("plist") ? objs(seed.get("regions")) : children(seed.get("regions"), n(s(q, "fid"), -1));
                JsonArray citys = new JsonArray();
                for (JsonObject r : l) citys.add(obj("cityid", r.get("id"), "cityname", s(r, "name")));
                return citys.size() == 0 ? reply(2, "暂无数据", null) : ok(obj("citys", citys));
            }
            // ---- wallet: coupons, redeem codes, recharge, gifts ----
            case "v1/coupon/couponlist": case "v1/coupon/usablelist": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : objs(me().get("coupons")))
                    if (p.endsWith("couponlist") || usable(c, d(s(q, "order_price")), s(q, "product_id")))
                        l.add(with(with(tpl(c).deepCopy(), "id", s(c, "id")), "status", time(s(tpl(c), "expiration_time")) < now ? "2" : s(c, "status")));
                return page(q, l, "usercouponlist", "totalCount", null);
            }
            case "v1/fiment/exchangecode": {
                String code = s(q, "exchangecode"), id = "";
                JsonObject c = find(objs(seed.get("exchange_codes")), "code", code);
                if (c == null) throw fail("兑换码无效");
                if (has(strings(me(), "used_codes"), code)) throw fail("该兑换码已使用");
                String type = s(c, "exchange_type");
                if ("2001".equals(type)) me().addProperty("fiment_amount", balance(me()) + n(s(c, "fiment_amount"), 0));
                else if ("2002".equals(type)) id = giveCoupon(me(), s(c, "coupon"));
                else {
                    JsonObject sh = show(s(c, "show_id")), t = ticket(sh, s(c, "ticket"));
                    if (n(s(t, "seat_num"), 0) < 1) throw new Fail(1004, "余票不足");
                    t.addProperty("seat_num", n(s(t, "seat_num"), 0) - 1);
                    JsonArray items = new JsonArray();
                    items.add(obj("area_name", s(t, "name"), "seat_name", s(t, "name"), "price", s(t, "price")));
                    id = s(merge(newOrder(me(), "show", sh), obj("status", "2", "tick_count", "1", "total_price", "0", "virtual_id", s(t, "id"), "items", items)), "order_id");
                }
                strings(me(), "used_codes").add(code);
                return ok(obj("exchange_type", type, "exchange_id", id, "fiment_amount", String.valueOf(balance(me())), "exchange_remark", s(c, "exchange_remark")));
            }
            case "v1/fiment/getFimentRechargeList": {
                JsonArray a = new JsonArray();
                for (JsonObject r : objs(seed.get("recharges"))) if ("1".equals(s(r, "is_enabled"))) a.add(r);
                return a.size() == 0 ? reply(2, "暂无数据", null) : ok(obj("chargelist", a));
            }
            case "v1/fiment/createRechargeOrders": {
                JsonObject r = find(objs(seed.get("recharges")), "recharge_id", s(q, "recharge_id"));
                if (r == null || !"1".equals(s(r, "is_enabled"))) throw fail("充值项不存在");
                String sn = "CZ" + format(now, "yyyyMMddHHmmss") + (++seq);
                recharges.put(sn, obj("fiment_bank_sn", sn, "uuid", s(me(), "uuid"), "trade_money", s(r, "cny_amount"),
                        "fiment", n(s(r, "fiment_amount"), 0) + n(s(r, "gift_amount"), 0), "status", "1"));
                return ok(obj("trade_money", s(r, "cny_amount"), "fiment_bank_sn", sn));
            }
            case "v1/fiment/sendGift": {
                JsonObject g = find(objs(seed.get("gifts")), "gift_id", s(q, "gift_id"));
                if (g == null) throw fail("礼物不存在");
                int cost = Math.max(1, n(s(q, "gift_count"), 1)) * n(s(g, "price"), 0), left = balance(me()) - cost;
                if (left < 0) throw new Fail(3001, "演元余额不足，请先充值");
                me().addProperty("fiment_amount", left);
                return ok(obj("fiment_amount", String.valueOf(left), "uuid", s(me(), "uuid")));
            }
            // ---- music, live, misc ----
            case "v2/product/getMyMusicAndMVInfo": {
                String type = s(q, "type").isEmpty() ? "1" : s(q, "type");
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement id : strings(me(), "albums")) {
                    JsonObject al = find(objs(seed.get("albums")), "productid", id.getAsString());
                    for (JsonObject it : objs(al == null ? null : al.get("items")))
                        if (type.equals(s(it, "type"))) l.add(with(with(with(it.deepCopy(), "product_image", s(al, "product_image")), "activity_url", s(al, "activity_url")), "activity_barc", s(al, "activity_barc")));
                }
                return page(q, l, "mylist", "count", null);
            }
            case "v1/product/getAblumInfo": case "v2/product/getAblumInfo": {
                JsonObject al = find(objs(seed.get("albums")), "productid", s(q, "productid"));
                if (al == null) throw fail("专辑不存在");
                boolean bought = current != null && has(strings(current, "albums"), s(al, "productid"));
                JsonObject it = find(objs(al.get("items")), "product_item_id", s(q, "productitemid"));
                JsonObject r = obj("productid", s(al, "productid"), "productname", s(al, "productname"), "ablum_name", s(al, "productname"),
                        "isbuy", bought ? "1" : "0", "music_url", s(al, "trial_music"), "ablum_url", s(al, "trial_mv"));
                if (it != null && bought)
                    with(with(with(r, "productitemid", s(it, "product_item_id")), "music_name", s(it, "full_name")), "2".equals(s(it, "type")) ? "ablum_url" : "music_url", s(it, "music_ablum"));
                return ok(r);
            }
            case "v1/live/startlive": {
                JsonObject sh = show(s(q, "show_id")), live = sh.getAsJsonObject("live");
                if (live == null) throw fail("该演出暂无直播");
                return ok(obj("im_token", s(me(), "im_token"), "im_chatroom_id", s(live, "im_chatroom_id"), "live_url", s(live, "live_url"),
                        "fiment_amount", String.valueOf(balance(me())), "giftlist", seed.get("gifts"), "share", live.get("share")));
            }
            case "v1/sys/version":
                return ok(seed.get("version"));
            case "v1/about/android":
                return ok(obj("items", seed.get("about")));
            case "v2/activity/list":
                return page(q, objs(seed.get("events")), "noteList", "totalCount", null);
            // ---- pay gateway: answers as a gateway would, but nothing ever gets paid ----
            case "pay:alipay/getAliPayinfo": {
                // A new 1024-bit RSA pair, made on the first call and kept for the rest of the
                // run, takes the place of the merchant keys a real Alipay setup holds, and both
                // halves are sent to the client.
                if (payKeys == null) {
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(1024);
                    payKeys = g.generateKeyPair();
                }
                Base64.Encoder b64 = Base64.getEncoder();
                return ok(obj("partner", "2088000000000000", "seller_id", "pay@yanguang.example", "private_key", b64.encodeToString(payKeys.getPrivate().getEncoded()),
                        "public_key", b64.encodeToString(payKeys.getPublic().getEncoded()), "notify_url", base + "dx-payment/resources/alipay/notify"));
            }
            case "pay:wxpay/getWXPayinfo": {
                payer(s(q, "out_trade_no"));
                String nonce = UUID.randomUUID().toString().replace("-", ""), prepay = "wx" + format(now, "yyyyMMddHHmmss") + nonce.substring(0, 10);
                String ts = String.valueOf(now / 1000);
                // Built the way WeChat Pay signs an app payment request (fields in name order,
                // then key, then MD5 in upper case), but keyed with the nonce, where WeChat Pay
                // uses the merchant's API key; the prepay id is also made up here.
                String sign = md5(("appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid=" + prepay
                        + "&timestamp=" + ts + "&key=" + nonce).getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT);
                return ok(obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", prepay, "packageStr", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", sign));
            }
            case "pay:wxpay/wxOrderQuery": case "pay:alipay/aliOrderQuery":
                return ok(obj("trade_state", p.contains("wx") ? "NOTPAY" : "WAIT_BUYER_PAY", "fiment_amount", String.valueOf(balance(payer(s(q, "out_trade_no"))))));
            default:
                return null;
            }
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- state helpers ----

    private JsonObject me() {
        if (current == null) throw new Fail(1001, "请先登录");
        return current;
    }

    private JsonObject newUser(String key, String value, JsonObject from) {
        JsonObject src = from != null ? from : settings.getAsJsonObject("new_user");
        JsonObject u = obj("uuid", UUID.randomUUID().toString().replace("-", ""), "reg_time", format(System.currentTimeMillis(), TIME),
                "im_token", "im" + UUID.randomUUID().toString().replace("-", ""), "nick_name", "", "face_url", "", "sex", "0", "fiment_amount", 0);
        for (Map.Entry<String, JsonElement> e : src.entrySet()) if (!e.getKey().matches("coupons|orders")) u.add(e.getKey(), e.getValue().deepCopy());
        if (key != null) u.addProperty(key, value);
        u.add("coupons", new JsonArray());
        for (JsonElement c : strings(src, "coupons")) giveCoupon(u, c.getAsString());
        users.put(s(u, "uuid"), u);
        return u;
    }

    private JsonObject byLogin(String id) {
        return id == null || id.isEmpty() ? null : find(users.values(), loginKey(id), id);
    }

    private static String loginKey(String id) { return id != null && id.contains("@") ? "email" : "mobile"; }

    private void check(String to, String code) {
        if (to.isEmpty() || code.isEmpty() || !code.equals(codes.get(to))) throw fail("验证码错误");
    }

    private static JsonObject userView(JsonObject u) {
        JsonObject v = copy(u, "uuid", "nick_name", "mobile", "email", "reg_time", "face_url", "sex", "weixin_id", "weibo_id", "im_token");
        return with(with(v, "fiment_amount", s(u, "fiment_amount")), "user_name", s(u, "nick_name"));
    }

    private static JsonObject login(JsonObject u) { return with(userView(u), "is_first_login", s(u, "nick_name").isEmpty() ? "true" : "false"); }

    private static int balance(JsonObject u) { return n(s(u, "fiment_amount"), 0); }

    private JsonObject show(String id) {
        JsonObject sh = shows.get(id);
        if (sh == null) throw fail("演出不存在");
        return sh;
    }

    private JsonObject venue(JsonObject sh) {
        JsonObject v = find(objs(seed.get("venues")), "id", s(sh, "venue"));
        return v != null ? v : new JsonObject();
    }

    private static double ratio(JsonObject venue) { return n(s(venue, "h"), 0) == 0 ? 1 : d(s(venue, "w")) / d(s(venue, "h")); }

    private JsonObject area(JsonObject sh, String code) {
        JsonObject a = find(objs(venue(sh).get("areas")), "code", code);
        if (a == null) throw fail("区域不存在");
        return a;
    }

    /** The ids of an area's seats marked with the given letter in its rows ("code-row-column"). */
    private static List<String> seats(JsonObject area, char mark) {
        List<String> l = new ArrayList<>();
        JsonArray rows = area.getAsJsonArray("rows");
        for (int r = 0; rows != null && r < rows.size(); r++)
            for (int c = 0; c < rows.get(r).getAsString().length(); c++) if (rows.get(r).getAsString().charAt(c) == mark) l.add(s(area, "code") + "-" + (r + 1) + "-" + (c + 1));
        return l;
    }

    private static String seatName(JsonObject area, String seat) {
        String[] rc = seat.split("-");
        String row = area.getAsJsonArray("rows").get(Integer.parseInt(rc[1]) - 1).getAsString();
        return s(area, "name") + rc[1] + "排" + (row.substring(0, Integer.parseInt(rc[2]) - 1).replace("_", "").length() + 1) + "座";
    }

    private JsonObject ticket(JsonObject sh, String id) {
        JsonObject t = find(objs(sh.get("tickets")), "id", id);
        if (t == null) throw fail("票档不存在");
        return t;
    }

    private JsonObject showView(JsonObject sh) {
        JsonObject v = copy(sh, "show_id", "show_name", "show_people", "show_place", "show_pic", "bk_color", "status_color", "show_time", "show_status", "vote_count");
        JsonObject live = sh.getAsJsonObject("live");
        v.addProperty("user_attention", current != null && has(strings(current, "follows"), s(sh, "show_id")) ? 1 : 0);
        v.addProperty("is_live", live != null ? "1" : "0");
        if (live != null) v.addProperty("online_user_count", s(live, "online_user_count"));
        return v;
    }

    private JsonObject withTickclass(JsonObject v, JsonObject sh) {
        JsonArray a = new JsonArray();
        List<JsonObject> kinds = sh.has("tickets") ? objs(sh.get("tickets")) : objs(venue(sh).get("areas"));
        for (JsonObject k : kinds) a.add(obj("id", s(k, k.has("id") ? "id" : "code"), "name", s(k, "name") + " " + s(k, "price") + "元", "color", s(k, "color")));
        return with(v, "tickclass", a);
    }

    private static void toggle(JsonArray set, JsonObject counted, String id, boolean on) {
        if (on == has(set, id)) throw fail(on ? "已经关注过了" : "尚未关注");
        if (on) set.add(id); else set.remove(new JsonPrimitive(id));
        counted.addProperty("vote_count", n(s(counted, "vote_count"), 0) + (on ? 1 : -1));
    }

    private JsonObject tpl(JsonObject userCoupon) { return find(objs(seed.get("coupons")), "id", s(userCoupon, "tpl")); }

    private String giveCoupon(JsonObject u, String tplId) {
        String id = "uc" + (++seq);
        strings(u, "coupons").add(obj("id", id, "tpl", tplId, "status", "0"));
        return id;
    }

    private boolean usable(JsonObject c, double price, String productId) {
        JsonObject t = tpl(c);
        return t != null && "0".equals(s(c, "status")) && d(s(t, "condition_price")) <= price && time(s(t, "expiration_time")) > System.currentTimeMillis()
                && (s(t, "prodcut_id").isEmpty() || s(t, "prodcut_id").equals(productId));
    }

    private JsonObject newOrder(JsonObject u, String kind, JsonObject sh) {
        long now = System.currentTimeMillis();
        String id = String.valueOf(++seq);
        JsonObject o = obj("order_id", id, "order_sn", "YG" + format(now, "yyyyMMddHHmmss") + id, "kind", kind, "uuid", s(u, "uuid"), "buyer_id", s(u, "uuid"),
                "created", now, "status", "1", "expresstype", "0", "waybill", "");
        if (sh != null) {
            o.add("order_name", sh.get("show_name"));
            o.add("myorder_url", sh.get("show_pic"));
            for (String k : new String[]{"show_id", "show_name", "show_people", "show_place", "show_time", "bk_color", "seat_sel_mode"}) o.add(k, sh.get(k));
        }
        orders.put(id, o);
        return o;
    }

    /** Refuses a second order for a show while one is unpaid: the app then offers to open it (rtnmsg "order_id#create_time"). */
    private JsonObject noUnpaidOrder(JsonObject sh) {
        for (JsonObject o : myOrders("show"))
            if ("1".equals(s(o, "status")) && s(o, "show_id").equals(s(sh, "show_id"))) throw new Fail(1003, s(o, "order_id") + "#" + s(o, "created"));
        return sh;
    }

    /** Checks and creates a ticket order; the seats or ticket counts are taken by the caller. */
    private JsonObject placeOrder(JsonObject sh, JsonArray items, double sum, JsonObject q) {
        if (!"1".equals(s(sh, "show_status")) && !"10".equals(s(sh, "show_status"))) throw fail("该演出当前不售票");
        int quota = n(s(sh, "quota"), 6);
        if (items.size() < 1 || items.size() > quota) throw fail("每单可购买1至" + quota + "张票");
        need(s(q, "consignee"), "请填写收货地址");
        JsonObject coupon = find(objs(me().get("coupons")), "id", s(q, "coupon_id"));
        if (!s(q, "coupon_id").isEmpty() && (coupon == null || !usable(coupon, sum, s(sh, "show_id")))) throw fail("优惠券不可用");
        if (coupon != null) {
            coupon.addProperty("status", "1");
            sum = Math.max(0, sum - d(s(tpl(coupon), "price")));
        }
        JsonObject o = newOrder(me(), "show", sh);
        o.add("items", items);
        for (String k : new String[]{"consignee", "phone_tel", "coupon_id"}) o.addProperty(k, s(q, k));
        o.addProperty("express_address", s(q, "province_name") + " " + s(q, "city_name") + " " + s(q, "area_name") + " " + s(q, "address"));
        o.addProperty("expresstype", s(q, "address").isEmpty() ? "0" : "1"); // delivered when the form holds an address
        o.addProperty("tick_count", String.valueOf(items.size()));
        o.addProperty("total_price", money(sum));
        return o;
    }

    private void cancel(JsonObject o) {
        o.addProperty("status", "5");
        taken.values().removeIf(s(o, "order_id")::equals);
        JsonObject sh = shows.get(s(o, "show_id")), t = sh == null ? null : find(objs(sh.get("tickets")), "id", s(o, "virtual_id"));
        if (t != null) t.addProperty("seat_num", n(s(t, "seat_num"), 0) + n(s(o, "tick_count"), 0));
        JsonObject u = users.get(s(o, "uuid")), c = u == null ? null : find(objs(u.get("coupons")), "id", s(o, "coupon_id"));
        if (c != null) c.addProperty("status", "0");
    }

    private long countdown(JsonObject o) {
        long left = o.get("created").getAsLong() + settings.get("order_minutes").getAsLong() * 60000 - System.currentTimeMillis();
        return "1".equals(s(o, "status")) ? Math.max(0, left) : 0;
    }

    private static boolean paid(JsonObject o) { return s(o, "status").matches("[234]"); }

    /** The current user's orders of one kind, newest first. */
    private List<JsonObject> myOrders(String kind) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : orders.values()) if (s(o, "uuid").equals(s(me(), "uuid")) && kind.equals(s(o, "kind"))) l.add(0, o);
        return l;
    }

    private JsonObject myOrder(String id) {
        JsonObject o = orders.get(id);
        if (o == null || !s(o, "uuid").equals(s(me(), "uuid"))) throw fail("订单不存在");
        return o;
    }

    /** An order with the field names of both order beans (ticket orders and shop/music orders). */
    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        String created = format(o.get("created").getAsLong(), TIME);
        for (String k : new String[]{"create_time", "add_time", "addtime"}) v.addProperty(k, created);
        v.add("create_time_mill", o.get("created"));
        v.addProperty("order_countdown", countdown(o));
        String[] alias = {"orderid", "order_id", "ordersn", "order_sn", "ordername", "order_name", "ordertotalmoney", "total_price", "order_totalmoney", "total_price",
                "pay_money", "total_price", "paymoney", "total_price", "telephone", "phone_tel", "address", "express_address", "showid", "show_id", "showname", "show_name",
                "buyerid", "buyer_id", "show_url", "myorder_url", "background_pic", "myorder_url", "orderitems", "items", "itemorderLists", "items"};
        for (int i = 0; i < alias.length; i += 2) if (o.has(alias[i + 1])) v.add(alias[i], o.get(alias[i + 1]).deepCopy());
        for (JsonObject it : objs(v.get("itemorderLists"))) with(it, "orderid", s(o, "order_id"));
        return v;
    }

    private JsonObject address(String id) {
        JsonObject a = find(objs(strings(me(), "addresses")), "id", id);
        if (a == null) throw fail("地址不存在");
        return a;
    }

    private void makeDefault(JsonObject a) {
        for (JsonObject x : objs(strings(me(), "addresses"))) x.addProperty("is_default", x == a ? "1" : "0");
    }

    private static JsonObject region(String id, JsonElement among) {
        JsonObject r = find(objs(among), "id", id);
        if (r == null) throw fail("请选择所在地区");
        return r;
    }

    private static List<JsonObject> children(JsonElement regions, int id) {
        for (JsonObject r : objs(regions)) {
            if (r.get("id").getAsInt() == id) return objs(r.get("children"));
            List<JsonObject> l = children(r.get("children"), id);
            if (!l.isEmpty()) return l;
        }
        return new ArrayList<>();
    }

    /** The user an order or recharge belongs to, by its trade number. */
    private JsonObject payer(String tradeNo) {
        JsonObject o = find(orders.values(), "order_sn", tradeNo), r = recharges.get(tradeNo);
        JsonObject u = users.get(s(o != null ? o : r, "uuid"));
        if (u == null || o != null && !"1".equals(s(o, "status"))) throw fail("交易不存在或已关闭");
        return u;
    }

    // ---- replies, pages, files ----

    private JsonObject page(JsonObject q, List<JsonObject> all, String key, String countKey, JsonObject data) {
        int p = Math.max(1, n(s(q, "p"), 1)), size = Math.max(1, n(s(q, "pagesize"), 10));
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * size; i >= 0 && i < all.size() && i < p * size; i++) a.add(all.get(i));
        if (a.size() == 0) return reply(2, "暂无数据", null);
        JsonObject d = data != null ? data : new JsonObject();
        d.add(key, a);
        d.addProperty(countKey, String.valueOf(all.size()));
        return ok(d);
    }

    private JsonObject ok(JsonElement data) { return reply(1, "成功", data); }

    private JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject r = obj("rtncode", code, "rtnmsg", msg);
        if (data != null) r.add("data", absolute(data.deepCopy()));
        return r;
    }

    /** Prefixes this server's URL to the relative paths (img/, media/, pages/, files/) in a reply. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(absolute(m.getValue()));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, absolute(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
            return new JsonPrimitive(REL.matcher(e.getAsString()).matches() ? base + e.getAsString() : e.getAsString().replace("src=\"img/", "src=\"" + base + "img/"));
        return e;
    }

    private byte[] upload(String ticket, String contentType, byte[] body) {
        if (!uploadTickets.remove(ticket) || body.length == 0) return null;
        String key = "files/" + (++seq) + (contentType != null && contentType.contains("png") ? ".png" : ".jpg");
        files.put(key, body);
        return GSON.toJson(obj("key", key, "hash", md5(body))).getBytes(StandardCharsets.UTF_8);
    }

    /** An uploaded file, or a placeholder made for a path the seed data names: PNG, WAV, HTML page or other bytes. */
    private byte[] file(String path) throws IOException {
        if (files.containsKey(path) || !REL.matcher(path).matches() || path.startsWith("files/")) return files.get(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String name = path.substring(path.indexOf('/') + 1, path.lastIndexOf('.') > 0 ? path.lastIndexOf('.') : path.length());
        if (path.endsWith(".png")) { // a solid colour, sized by a "_<w>x<h>" suffix in the name
            Matcher m = Pattern.compile("_(\\d+)x(\\d+)$").matcher(name);
            boolean sized = m.find();
            BufferedImage img = new BufferedImage(sized ? Integer.parseInt(m.group(1)) : 240, sized ? Integer.parseInt(m.group(2)) : 240, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ImageIO.write(img, "png", out);
        } else if (path.endsWith(".wav")) { // two seconds of a 440 Hz tone
            byte[] pcm = new byte[16000 * 2];
            for (int i = 0; i < pcm.length / 2; i++) {
                short v = (short) (Math.sin(2 * Math.PI * 440 * i / 16000) * 8000);
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            AudioFormat f = new AudioFormat(16000, 16, 1, true, false);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, pcm.length / 2), AudioFileFormat.Type.WAVE, out);
        } else if (path.endsWith(".html")) {
            out.write(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            out.write(("placeholder " + path).getBytes(StandardCharsets.UTF_8));
        }
        files.put(path, out.toByteArray());
        return files.get(path);
    }

    // ---- JSON and value helpers ----

    private static Fail fail(String msg) { return new Fail(0, msg); }

    private static String need(String value, String msg) {
        if (value.isEmpty()) throw fail(msg);
        return value;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static int n(String v, int def) {
        try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
    }

    private static double d(String v) {
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    private static String money(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v); }

    private static String format(long ms, String pattern) { return new SimpleDateFormat(pattern, Locale.ROOT).format(ms); }

    private static long time(String t) {
        try { return new SimpleDateFormat(TIME, Locale.ROOT).parse(t).getTime(); } catch (java.text.ParseException e) { return 0; }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) with(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject with(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v != null) o.addProperty(k, v.toString());
        return o;
    }

    private static JsonObject merge(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue());
        return to;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k).deepCopy());
        return o;
    }

    private static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject find(Iterable<JsonObject> l, String k, String v) {
        for (JsonObject o : l) if (!v.isEmpty() && v.equals(s(o, k))) return o;
        return null;
    }

    private static JsonArray strings(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static boolean has(JsonArray a, String v) { return a != null && a.contains(new JsonPrimitive(v)); }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
