// Stand-in for the app's API server (JDK HttpServer + Gson): answers the app's calls from the seed file
// (-Dlovechat.seed=PATH, default stubs/server/seed.json from the working directory) and serves the files
// folder beside it at /files/. Paths are read with or without a leading "api/". A missing or unknown token
// on a call that needs a user answers code 401; the sms code is printed on stdout; no order is ever paid.
// Web pages: help/detail, help/introduce, confession/detailPage and {case,youaskianswer,curriculum}/detailPage?id=.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final Pattern MEDIA = Pattern.compile("\"((?:up/)?[\\w.-]+\\.(?:png|jpg|wav|mp4|apk))\"|\"(api/[^\"]*)\"");
    static final Collector<JsonElement, JsonArray, JsonArray> ARR = Collector.of(JsonArray::new, JsonArray::add, (a, b) -> { a.addAll(b); return a; });
    static final String LOCKED = "<p>开通会员后可查看全部内容</p>";
    public final int port;
    final HttpServer http;
    final JsonObject seed;
    final File files;
    final JsonArray users;
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, LinkedList<String>> marks = new HashMap<>();
    final Map<String, Integer> reads = new HashMap<>(), searches = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, JsonArray> comments = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, Function<Req, Object>> api = new HashMap<>(), pages = new HashMap<>();
    int ids = 1000;

    static class Refuse extends RuntimeException {
        final int code;
        Refuse(int code, String message) { super(message); this.code = code; }
    }

    class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> f = new LinkedHashMap<>();
        String base;
        String s(String k) { return p.getOrDefault(k, ""); }
        int i(String k, int d) {
            try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return d; }
        }
        String id() { return s("id").isEmpty() ? s("") : s("id"); }
        JsonObject user(boolean need) {
            JsonObject u = userBy("id", tokens.get(s("token")));
            if (u == null && need) throw new Refuse(401, "登录已失效，请重新登录");
            return u;
        }
    }

    ApiServer(int port) throws IOException {
        File sf = new File(System.getProperty("lovechat.seed", "stubs/server/seed.json")).getAbsoluteFile();
        seed = JsonParser.parseString(new String(Files.readAllBytes(sf.toPath()), UTF_8)).getAsJsonObject();
        files = new File(sf.getParentFile(), "files");
        users = seed.getAsJsonArray("users").deepCopy();
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public static ApiServer start(int port) throws IOException { return new ApiServer(port); }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on http://127.0.0.1:" + s.port + "/");
    }

    void routes() {
        api.put("index", this::index);
        api.put("index/info", this::index);
        api.put("index/excellence", r -> {
            JsonObject u = r.user(false);
            return ok(obj("banners", arr("banners"), "articles", top(u), "fms", all("fms").map(this::fm).collect(ARR),
                    "videos", all("videos").map(v -> video(v, u)).collect(ARR)));
        });
        api.put("word", r -> ok(wordPage()));
        api.put("word/list", r -> {
            JsonObject u = r.user(false);
            String w = r.s("word").trim();
            if (!w.isEmpty()) searches.merge(w, 1, Integer::sum);
            return page(r, where("words", "categoryId", r.s("categoryId")).filter(x -> w.isEmpty() || wordText(x).contains(w)).map(x -> {
                JsonObject o = pick(x, "title", "contents");
                o.addProperty("look", x.get("vip").getAsInt() == 0 || right(u) ? 1 : 0);
                return o;
            }));
        });
        api.put("word/rank", r -> {
            Map<String, Integer> hot = new HashMap<>();
            Map<String, String> sub = new HashMap<>();
            all("ranks").forEach(k -> { hot.put(str(k, "name"), k.get("hot").getAsInt()); sub.put(str(k, "name"), str(k, "subName")); });
            searches.forEach((k, v) -> hot.merge(k, v, Integer::sum));
            List<String> top = hot.keySet().stream().sorted((a, b) -> hot.get(b) - hot.get(a)).limit(10).collect(Collectors.toList());
            JsonArray a = new JsonArray();
            for (int i = 0; i < top.size(); i++)
                a.add(obj("name", top.get(i), "subName", sub.getOrDefault(top.get(i), ""), "searchHot", i < 3 ? 1 : i < 6 ? 2 : 0, "sort", "" + (i + 1)));
            return ok(a);
        });
        api.put("word/check", r -> {
            JsonObject u = r.user(true);
            if (!r.s("code").isEmpty()) throw new Refuse(400, "激活码无效");
            return right(u) ? ok(null) : reply(1006, "开通会员或者永久搜索权限即可使用", null);
        });
        api.put("activationCode", r -> {
            r.user(true);
            throw new Refuse(400, "激活码无效或已被使用");
        });
        api.put("rights/list", r -> ok(arr("rights")));
        api.put("rights/words/list", r -> ok(arr("wordRights")));
        api.put("rights/words/switch", r -> ok(obj("words", right(r.user(false)) ? "1" : "0", "switch", cfg("wordSwitch"))));
        api.put("payment/createPayment", r -> {
            JsonObject u = r.user(true);
            int type = r.i("orderType", 1), pay = r.i("payType", 1);
            JsonObject item = need(type == 2 ? "courses" : type == 3 ? "wordRights" : "rights", r.id());
            String no = "LC" + System.currentTimeMillis() + (++ids);
            orders.add(obj("orderNo", no, "userId", uid(u), "itemId", r.id(), "orderType", type, "payType", pay, "paid", false));
            return ok(pay == 2 ? "app_id=standin&out_trade_no=" + no + "&subject=" + str(item, "title") + "&sign=standin"
                    : G.toJson(obj("appid", "wx-standin", "partnerid", "standin", "prepayid", no, "package", "Sign=WXPay",
                    "noncestr", no, "timestamp", "" + System.currentTimeMillis() / 1000, "sign", "standin")));
        });
        api.put("case/classify", r -> ok(cls(all("caseTypes"))));
        api.put("case", r -> {
            JsonObject u = r.user(false);
            return page(r, where("cases", "typeId", r.s("typeId")).map(c -> item(c, u)));
        });
        api.put("case/detail", r -> {
            JsonObject u = r.user(false), c = need("cases", r.id()), o = ok(null);
            reads.merge(r.id(), 1, Integer::sum);
            if (u != null) mark("w", u, r.id(), true);
            for (String k : new String[]{"id", "date", "picUrl"}) o.add(k, c.get(k));
            o.addProperty("collect", u != null && marks("c", u).contains(r.id()) ? 1 : 0);
            o.add("comments", new JsonArray());
            return o;
        });
        api.put("case/collect", r -> collect(r, true));
        api.put("case/collect/cancel", r -> collect(r, false));
        api.put("case/like", this::like);
        api.put("video/like", this::like);
        api.put("video/classify", r -> ok(cls(all("videoTypes"))));
        api.put("video", r -> {
            JsonObject u = r.user(false);
            return page(r, where("videos", "typeId", r.s("typeId")).map(v -> video(v, u)));
        });
        api.put("curriculum", r -> ok(obj("banners", arr("banners"), "curriculumTypes", all("courseTypes").map(t -> {
            JsonObject o = pick(t, "id", "name");
            o.add("curriculums", where("courses", "typeId", str(t, "id")).map(this::grid).collect(ARR));
            return o;
        }).collect(ARR))));
        api.put("curriculum/type", r -> {
            JsonObject u = r.user(false);
            return page(r, where("courses", "typeId", r.s("typeId")).map(c -> course(c, u)));
        });
        api.put("curriculum/info", r -> {
            JsonObject u = r.user(false), c = need("courses", r.id()), o = course(c, u);
            JsonArray cm = c.getAsJsonArray("comments").deepCopy();
            cm.addAll(comments.getOrDefault(r.id(), new JsonArray()));
            o.add("catalogs", catalogs(c, bought(u, c)));
            o.add("comments", cm);
            return ok(o);
        });
        api.put("curriculum/comment", r -> {
            JsonObject u = r.user(true);
            need("courses", r.id());
            if (r.s("content").trim().isEmpty()) throw new Refuse(400, "请输入评价内容");
            comments.computeIfAbsent(r.id(), k -> new JsonArray()).add(obj("userName", str(u, "name"), "userPic", str(u, "portraitUrl"),
                    "isVip", vip(u) ? 1 : 0, "date", now(), "content", r.s("content").trim()));
            return reply(200, "评价成功", null);
        });
        api.put("fm/list", r -> page(r, all("fms").map(this::fm)));
        api.put("fm/info", r -> {
            JsonObject f = need("fms", r.id()), o = fm(f);
            o.add("content", f.get("content"));
            o.add("catalogs", catalogs(f, f.get("showVip").getAsInt() == 0 || vip(r.user(false))));
            return ok(o);
        });
        api.put("youaskianswer/time", r -> ok(arr("times")));
        api.put("youaskianswer/category", r -> ok(cls(all("qTypes").filter(t ->
                where("questions", "time", r.s("time"), "typeId", str(t, "id")).findAny().isPresent()))));
        api.put("youaskianswer/list", r -> {
            JsonObject u = r.user(false);
            return page(r, where("questions", "time", r.s("time"), "typeId", r.s("type")).map(q -> question(q, u)));
        });
        api.put("youaskianswer/detail", r -> {
            JsonObject q = need("questions", r.id());
            reads.merge(r.id(), 1, Integer::sum);
            return ok(question(q, r.user(false)));
        });
        api.put("cheats", r -> page(r, all("cheats")));
        api.put("couplesPic/type", r -> ok(cls(all("avatarTypes"))));
        api.put("couplesPic/getByType", r -> ok(where("avatars", "type", r.s("type")).map(a -> pick(a, "id", "imageUrl")).collect(ARR)));
        api.put("couplesPic/getWallpaper", r -> page(r, all("wallpapers")));
        api.put("display/surface/list", r -> page(r, all("surfaces")));
        api.put("feedback/save", r -> {
            JsonObject u = r.user(true);
            if (r.s("content").trim().isEmpty()) throw new Refuse(400, "请输入反馈内容");
            feedback.add(obj("userId", uid(u), "title", r.s("title").trim(), "content", r.s("content").trim(), "date", now()));
            return reply(200, "反馈成功", null);
        });
        api.put("confession/upload", r -> ok(upload(r)));
        api.put("sms/check/code", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) throw new Refuse(400, "请输入正确手机号");
            String code = String.format("%06d", new Random().nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return reply(200, "验证码已发送", null);
        });
        api.put("user/sms/login", r -> {
            String phone = r.s("phone");
            if (r.s("code").isEmpty() || !r.s("code").equals(codes.get(phone))) throw new Refuse(400, "验证码错误");
            codes.remove(phone);
            JsonObject u = userBy("mobile", phone);
            return login(u != null ? u : newUser("mobile", phone));
        });
        api.put("user/weixin/login", r -> social(r, "wx"));
        api.put("user/qq/login", r -> social(r, "qq"));
        api.put("user/bind/weixin", r -> bind(r, "wx"));
        api.put("user/bind/qq", r -> bind(r, "qq"));
        api.put("user/info", r -> ok(userOut(r.user(true), r.s("token"))));
        api.put("user/detail/edit", r -> {
            JsonObject u = r.user(true);
            if (!r.s("nickname").trim().isEmpty()) u.addProperty("name", r.s("nickname").trim());
            if (r.s("sex").matches("[01]")) u.addProperty("sex", r.i("sex", 1));
            if (!r.f.isEmpty()) u.addProperty("portraitUrl", upload(r));
            return reply(200, "修改成功", str(u, "portraitUrl"));
        });
        api.put("user/login/out", r -> {
            r.user(true);
            tokens.remove(r.s("token"));
            return reply(200, "已退出登录", null);
        });
        api.put("user/login/del", r -> {
            JsonObject u = r.user(true);
            users.remove(u);
            tokens.values().removeIf(uid(u)::equals);
            return reply(200, "账号已注销", null);
        });
        api.put("user/collect", r -> {
            JsonObject u = r.user(true);
            return page(r, marks("c", u).stream().map(id -> item(need("cases", id), u)));
        });
        api.put("user/watch", r -> {
            JsonObject u = r.user(true);
            return page(r, marks("w", u).stream().map(id -> item(need("cases", id), u)));
        });
        api.put("user/curriculum", r -> {
            JsonObject u = r.user(true);
            return page(r, all("courses").filter(c -> bought(u, c)).map(c -> course(c, u)));
        });

        pages.put("help/detail", r -> html("使用帮助", all("help").map(x -> "<h4>" + esc(str(x, "q")) + "</h4><p>" + esc(str(x, "a")) + "</p>")
                .collect(Collectors.joining())));
        pages.put("help/introduce", r -> {
            JsonObject x = seed.getAsJsonObject("introduce");
            return html(str(x, "title"), img(str(x, "pic")) + "<p>" + esc(str(x, "text")) + "</p>");
        });
        pages.put("confession/detailPage", r -> {
            JsonObject x = seed.getAsJsonObject("confession");
            return html(str(x, "title"), img(r.s("headSculpture").isEmpty() ? str(x, "pic") : r.s("headSculpture")) + "<p>" + esc(str(x, "text")) + "</p>");
        });
        pages.put("case/detailPage", r -> {
            JsonObject c = need("cases", r.id());
            return html(str(c, "title"), "<p>" + str(c, "date") + "</p>" + img(str(c, "picUrl"))
                    + (c.get("showVip").getAsInt() == 1 && !vip(r.user(false)) ? LOCKED : "<p>" + esc(str(c, "content")) + "</p>"));
        });
        pages.put("youaskianswer/detailPage", r -> {
            JsonObject q = question(need("questions", r.id()), r.user(false));
            return html(str(q, "problem"), "<p>" + esc(str(q, "nickName")) + " · " + str(q, "createTime") + "</p>"
                    + (str(q, "answer").isEmpty() ? LOCKED : "<p>" + esc(str(q, "answer")) + "</p>"));
        });
        pages.put("curriculum/detailPage", r -> {
            JsonObject c = need("courses", r.id());
            return html(str(c, "title"), img(str(c, "bannerUrl")) + "<p>" + esc(str(c, "author") + " · " + str(c, "hierophant")) + "</p><p>"
                    + esc(str(c, "excellence")) + "</p><p>" + esc(str(c, "content")) + "</p><ol>" + c.getAsJsonArray("catalogs").asList().stream()
                    .map(k -> "<li>" + esc(str(k.getAsJsonObject(), "name")) + "</li>").collect(Collectors.joining()) + "</ol>");
        });
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+(api/)?", ""), host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req();
            r.base = "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
            if (path.startsWith("files/")) {
                file(ex, path.substring(6));
                return;
            }
            parse(r, ex);
            int k = path.lastIndexOf('/');
            if (!api.containsKey(path) && !pages.containsKey(path) && k > 0) {
                r.p.put("id", path.substring(k + 1));
                path = path.substring(0, k);
            }
            Function<Req, Object> h = api.get(path), pg = pages.get(path);
            if (h != null) {
                Object out;
                try { out = h.apply(r); } catch (Refuse e) { out = reply(e.code, e.getMessage(), null); }
                send(ex, 200, "application/json; charset=utf-8", media(G.toJson(out), r.base));
            } else if (pg != null) {
                try { send(ex, 200, "text/html; charset=utf-8", media((String) pg.apply(r), r.base)); } catch (Refuse e) { send(ex, 404, "text/plain; charset=utf-8", e.getMessage()); }
            } else send(ex, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    void parse(Req r, HttpExchange ex) throws IOException {
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("multipart/.*boundary=\"?([^\";]+)").matcher(type);
        if (bm.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                String head = h < 0 ? "" : part.substring(0, h);
                Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (fn.find()) r.f.put(fn.group(1), v);
                else r.p.put(n.group(1), new String(v, UTF_8));
            }
        } else if (type.contains("json") && body.length > 0) {
            JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet().forEach(e ->
                    r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else form(r, new String(body, UTF_8));
    }

    static void form(Req r, String s) {
        if (s != null) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) r.p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

    void file(HttpExchange ex, String name) throws IOException {
        File f = new File(files, name);
        byte[] b = uploads.containsKey(name) ? uploads.get(name) : !name.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (b == null) send(ex, 404, "text/plain", "not found");
        else send(ex, 200, Map.of("png", "image/png", "jpg", "image/jpeg", "wav", "audio/wav", "mp4", "video/mp4",
                "apk", "application/vnd.android.package-archive").getOrDefault(ext, "application/octet-stream"), b);
    }

    static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    /** File names and "api/..." paths in a reply become full addresses below the address the caller used. */
    static String media(String s, String base) {
        Matcher m = MEDIA.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement("\"" + base + (m.group(1) != null ? "files/" + m.group(1) : m.group(2)) + "\""));
        return m.appendTail(sb).toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title></head><body style=\"font-family:sans-serif;padding:12px\"><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String img(String name) { return "<img style=\"width:100%\" src=\"" + esc(name) + "\">"; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String now() { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    Object index(Req r) {
        JsonObject u = r.user(false), v = seed.getAsJsonObject("version");
        JsonObject d = obj("paySuccessMessage", cfg("paySuccessMessage"), "banners", arr("banners"), "linkInfo", obj("linkWechat", cfg("linkWechat")),
                "wordInfo", wordPage(), "youAskIAnswers", all("questions").limit(4).map(q -> question(q, u)).collect(ARR), "excellences", top(u),
                "videos", all("videos").map(x -> video(x, u)).collect(ARR), "cases", all("cases").limit(4).map(c -> item(c, u)).collect(ARR),
                "categoryInfo", arr("times"), "loveTypes", arr("caseTypes"));
        if (newer(str(v, "number"), r.s("version"))) d.add("version", v);
        return ok(d);
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    JsonObject wordPage() { return obj("banners", arr("banners"), "categorys", arr("wordCats")); }

    String wordText(JsonObject w) {
        String child = all("wordCats").flatMap(c -> c.getAsJsonArray("childs").asList().stream()).map(JsonElement::getAsJsonObject)
                .filter(c -> str(c, "id").equals(str(w, "categoryId"))).map(c -> str(c, "name")).findFirst().orElse("");
        return child + "|" + str(w, "title") + w.getAsJsonArray("contents").asList().stream().map(c -> "|" + str(c.getAsJsonObject(), "content")).collect(Collectors.joining());
    }

    /** The most read cases first. */
    JsonArray top(JsonObject u) { return all("cases").sorted((a, b) -> read(b) - read(a)).limit(4).map(c -> item(c, u)).collect(ARR); }

    int read(JsonObject c) { return c.get("read").getAsInt() + reads.getOrDefault(str(c, "id"), 0); }

    /** A case as HomeListItemBean and PracticeListItemBean read it (type "1": article). */
    JsonObject item(JsonObject c, JsonObject u) {
        JsonObject o = pick(c, "id", "title", "picUrl", "date", "showVip", "typeId");
        o.addProperty("read", read(c));
        o.addProperty("pageview", "" + read(c));
        o.addProperty("type", "1");
        return liked(o, c, u);
    }

    JsonObject video(JsonObject v, JsonObject u) {
        JsonObject o = pick(v, "id", "title", "videoLink", "picUrl", "showVip", "typeId", "date", "watchTime", "read");
        o.addProperty("type", "2");
        return liked(o, v, u);
    }

    JsonObject liked(JsonObject o, JsonObject src, JsonObject u) {
        Set<String> s = likes.getOrDefault(str(src, "id"), Set.of());
        o.addProperty("like", src.get("like").getAsInt() + s.size());
        o.addProperty("likeStatus", u != null && s.contains(uid(u)) ? 1 : 0);
        return o;
    }

    Object like(Req r) {
        JsonObject u = r.user(true), c = find("cases", r.id());
        if (c == null) c = need("videos", r.id());
        if (!likes.computeIfAbsent(r.id(), k -> new HashSet<>()).add(uid(u))) throw new Refuse(400, "已经点过赞了");
        return reply(200, "点赞成功", "" + (c.get("like").getAsInt() + likes.get(r.id()).size()));
    }

    Object collect(Req r, boolean add) {
        JsonObject u = r.user(true);
        need("cases", r.id());
        mark("c", u, r.id(), add);
        return reply(200, add ? "收藏成功" : "已取消收藏", null);
    }

    List<String> marks(String kind, JsonObject u) { return marks.computeIfAbsent(kind + uid(u), k -> new LinkedList<>()); }

    void mark(String kind, JsonObject u, String id, boolean add) {
        List<String> l = marks(kind, u);
        l.remove(id);
        if (add) l.add(0, id);
    }

    JsonObject course(JsonObject c, JsonObject u) {
        JsonObject o = pick(c, "id", "title", "bannerUrl", "content", "typeId", "discountPrice", "oldPrice", "studyNum", "excellence", "hierophant", "author", "showVip");
        o.addProperty("buyStatus", bought(u, c) ? 1 : 0);
        return o;
    }

    /** GridItemBean: typeid in lower case, no excellence (an int there). */
    JsonObject grid(JsonObject c) {
        JsonObject o = pick(c, "id", "title", "bannerUrl", "discountPrice", "oldPrice", "studyNum");
        o.add("typeid", c.get("typeId"));
        return o;
    }

    boolean bought(JsonObject u, JsonObject c) {
        return u != null && orders.stream().anyMatch(o -> o.get("paid").getAsBoolean() && o.get("orderType").getAsInt() == 2
                && str(o, "userId").equals(uid(u)) && str(o, "itemId").equals(str(c, "id")));
    }

    JsonArray catalogs(JsonObject src, boolean open) {
        JsonArray a = new JsonArray();
        for (JsonElement e : src.getAsJsonArray("catalogs")) {
            JsonObject k = e.getAsJsonObject().deepCopy();
            if (!open) k.addProperty("videoLink", "");
            a.add(k);
        }
        return a;
    }

    JsonObject fm(JsonObject f) { return pick(f, "id", "title", "bannerUrl", "author", "studyNum", "showVip", "typeId"); }

    JsonObject question(JsonObject q, JsonObject u) {
        boolean locked = q.get("membersCanWatch").getAsInt() == 1 && !vip(u);
        JsonObject o = pick(q, "id", "problem", "answer", "time", "typeId", "nickName", "createTime", "likeCount", "membersCanWatch");
        if (locked) o.addProperty("answer", "");
        o.addProperty("typeName", str(need("qTypes", str(q, "typeId")), "value"));
        o.addProperty("timeName", str(need("times", str(q, "time")), "title"));
        o.addProperty("readCount", "" + (q.get("readCount").getAsInt() + reads.getOrDefault(str(q, "id"), 0)));
        o.addProperty("membersCanWatchName", q.get("membersCanWatch").getAsInt() == 1 ? "VIP会员" : "");
        o.addProperty("auditStatus", "1");
        return o;
    }

    static JsonArray cls(Stream<JsonObject> types) {
        return types.map(t -> obj("id", t.get("id"), "title", t.get("value"), "value", t.get("value"))).collect(ARR);
    }

    Object social(Req r, String k) {
        if (r.s("openId").isEmpty()) throw new Refuse(400, "授权失败");
        JsonObject u = userBy(k, r.s("openId"));
        return login(u != null ? u : newUser(k, r.s("openId")));
    }

    Object bind(Req r, String k) {
        JsonObject u = r.user(true), other = userBy(k, r.s("openId"));
        if (r.s("openId").isEmpty() || other != null && other != u) throw new Refuse(400, "该账号已绑定其他用户");
        u.addProperty(k, r.s("openId"));
        return reply(200, "绑定成功", null);
    }

    JsonObject newUser(String k, String v) {
        JsonObject u = obj("id", "" + (++ids), "mobile", "", "name", "恋爱新人" + ids, "sex", 1, "portraitUrl", "a1.png", "wx", "", "qq", "",
                "vip", 0, "vipTime", "0", "huashuTime", "0", "words", "0");
        u.addProperty(k, v);
        users.add(u);
        return u;
    }

    Object login(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid(u));
        return reply(200, "登录成功", userOut(u, token));
    }

    /** LoginBean's data. */
    static JsonObject userOut(JsonObject u, String token) {
        JsonObject o = pick(u, "id", "name", "portraitUrl", "mobile", "vipTime", "huashuTime", "vip", "sex");
        o.addProperty("token", token);
        o.addProperty("isMobileBinding", str(u, "mobile").isEmpty() ? 0 : 1);
        o.addProperty("isQqBinding", str(u, "qq").isEmpty() ? 0 : 1);
        o.addProperty("isWeiXinBinding", str(u, "wx").isEmpty() ? 0 : 1);
        return o;
    }

    String upload(Req r) {
        if (r.f.isEmpty()) throw new Refuse(400, "请选择图片");
        String name = "up/" + (++ids) + ".jpg";
        uploads.put(name, r.f.values().iterator().next());
        return name;
    }

    static boolean vip(JsonObject u) { return u != null && u.get("vip").getAsInt() == 1; }

    static boolean right(JsonObject u) { return vip(u) || u != null && "1".equals(str(u, "words")); }

    JsonObject userBy(String k, String v) {
        for (JsonElement e : users) if (v != null && !v.isEmpty() && v.equals(str(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        return null;
    }

    static String uid(JsonObject u) { return str(u, "id"); }

    String cfg(String k) { return str(seed.getAsJsonObject("config"), k); }

    JsonArray arr(String k) { return seed.getAsJsonArray(k); }

    Stream<JsonObject> all(String k) { return arr(k).asList().stream().map(JsonElement::getAsJsonObject); }

    /** Entries of a seed list whose fields equal the given values; an empty value does not filter. */
    Stream<JsonObject> where(String k, String... kv) {
        Stream<JsonObject> s = all(k);
        for (int i = 0; i < kv.length; i += 2) {
            String f = kv[i], v = kv[i + 1];
            if (!v.isEmpty()) s = s.filter(o -> v.equals(str(o, f)));
        }
        return s;
    }

    JsonObject find(String k, String id) { return id.isEmpty() ? null : where(k, "id", id).findFirst().orElse(null); }

    JsonObject need(String k, String id) {
        JsonObject o = find(k, id);
        if (o == null) throw new Refuse(404, "内容不存在");
        return o;
    }

    JsonObject page(Req r, Stream<JsonObject> s) {
        List<JsonObject> l = s.collect(Collectors.toList());
        int size = Math.max(1, r.i("pageSize", 10)), from = Math.max(0, (r.i("pageNum", r.i("page", 1)) - 1) * size);
        JsonObject o = ok(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())).stream().collect(ARR));
        o.addProperty("count", "" + l.size());
        return o;
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject reply(int code, String message, Object data) {
        JsonObject o = obj("code", code, "message", message);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : G.toJsonTree(data));
        return o;
    }

    static JsonObject ok(Object data) { return reply(200, "成功", data); }
}
