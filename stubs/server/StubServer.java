// StubServer.java: a stand-in for the app's API server (/app.php), the photo-repair service
// (/rs2c/...) and WeChat's sign-in API (/sns/...), used by the README's start command and the tests.
// Run from the repo root: java stubs/server/StubServer.java PORT
// Binds to 127.0.0.1 only, JDK 17 only, all state in memory. It speaks plain HTTP/1.1 over a
// ServerSocket (one request per connection) because com.sun.net.httpserver rejects request
// targets such as "//app.php?c=X&a=Y", which the app sends.

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Several request threads share all state in static fields: the user, token and order maps are
 * touched only inside static synchronized methods, while uploads, tasks and WeChat tokens use
 * concurrent maps outside that lock.
 */
public class StubServer {
    /**
     * LATIN1 maps each byte to one char, so header lines and multipart bodies decode without loss
     * and string offsets equal byte offsets.
     */
    static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
    /**
     * Source of every token, order nonce, task id, WeChat token and upload name.
     */
    static final SecureRandom RANDOM = new SecureRandom();
    static final String JSON_TYPE = "application/json; charset=utf-8";

    /**
     * Loaded once in main; keys read are down_android, version_android, update_content_android and
     * repair_price.
     */
    static final Properties settings = new Properties();
    /**
     * Keyed as "<id>.title" and "<id>.content"; an id without a title counts as missing.
     */
    static final Properties articles = new Properties();
    /**
     * Temporary directory made in main and removed by the shutdown hook.
     */
    static Path uploadDir;
    /**
     * Also used by Req.host as the fallback when a request has no Host header.
     */
    static int port;

    // API state, guarded by synchronized (StubServer.class)
    static final Map<Integer, User> users = new HashMap<>();
    /**
     * token to uid; login removes a user's older tokens, so each user holds at most one.
     */
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<Integer, Order> orders = new HashMap<>();
    /**
     * Both start at 1, so order id 0, which createOrder returns for an already-paid user, never
     * names a stored order.
     */
    static int nextUid = 1, nextOrderId = 1;
    // uploads, repair tasks, WeChat access tokens (access_token -> openid)
    static final Map<String, Path> uploads = new ConcurrentHashMap<>();
    /**
     * Task id to task; getTask advances each task's phase.
     */
    static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    static final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    static final AtomicInteger uploadCounter = new AtomicInteger();

    static class User { int uid; String type, openid, nickname, avatar; }
    static class Order { int id, uid; String price, photoUrl; boolean paid; }
    static class Task { String imgLink; int phase; }
    static class Upload { String filename; byte[] bytes; }

    /** A failure answered as {"code":1,"msg":...,"data":""}. */
    static class Fail extends RuntimeException {
        /**
         * HTTP status of the answer; the one-argument constructor uses 200, so most API failures
         * arrive as 200 with code 1 in the body.
         */
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
        Fail(String msg) { this(200, msg); }
    }

    /** One parsed HTTP request. */
    static class Req {
        /**
         * query defaults to "" so parseForm can run on requests without a '?'.
         */
        String method, path, query = "";
        /**
         * Keys are lower-cased in readRequest, and header lower-cases its argument, so lookups
         * ignore case; a missing header reads as "".
         */
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        String header(String name) { return headers.getOrDefault(name.toLowerCase(Locale.ROOT), ""); }
        /**
         * Absolute URLs (uploads, download link, headimgurl) are built from this, so they point
         * back at the server as the client addressed it.
         */
        String host() { String h = header("host"); return h.isEmpty() ? "127.0.0.1:" + port : h; }
    }

    /** One HTTP response. */
    static class Res {
        int status; String type; byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /**
     * Order matters: the upload directory must exist before writeHeadImage, and the "listening"
     * line is printed and flushed only after the socket is bound; TestServer reads output up to
     * that line before pointing the app here.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: java stubs/server/StubServer.java PORT"); System.exit(2); }
        port = Integer.parseInt(args[0]);
        // Lets BufferedImage and ImageIO run without a display.
        System.setProperty("java.awt.headless", "true");
        Path dir = Paths.get(System.getProperty("stub.dir", "stubs/server"));
        load(settings, dir.resolve("server.properties"));
        load(articles, dir.resolve("articles.properties"));
        uploadDir = Files.createTempDirectory("stub-uploads");
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::deleteUploads));
        writeHeadImage();
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // Four workers; each connection carries one request and is then closed.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        System.out.println("StubServer listening on 127.0.0.1:" + port);
        System.out.flush();
        while (true) {
            Socket socket = listener.accept();
            pool.execute(() -> serve(socket));
        }
    }

    /**
     * Reads through a UTF-8 Reader, so non-ASCII values such as Chinese titles load as text;
     * Properties.load on a stream would read ISO-8859-1.
     */
    static void load(Properties props, Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, UTF8)) { props.load(reader); }
    }

    /**
     * Deletes the files, then the directory; the first IOException ends the cleanup quietly.
     */
    static void deleteUploads() {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(uploadDir)) {
            for (Path f : files) Files.deleteIfExists(f);
            Files.deleteIfExists(uploadDir);
        } catch (IOException e) {
            // leave it to the system's temp cleaning
        }
    }

    /** A plain grey PNG so WeChat's headimgurl points at something real. */
    static void writeHeadImage() throws IOException {
        // The image is written to the upload directory and registered under head.png, so
        // wxUserInfo's headimgurl can be fetched through serveUpload.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, 0xB0B0B0);
        Path file = uploadDir.resolve("head.png");
        javax.imageio.ImageIO.write(img, "png", file.toFile());
        uploads.put("head.png", file);
    }

    // ---- HTTP plumbing ----

    static void serve(Socket socket) {
        // Closing the socket after one answer matches the "Connection: close" header written
        // below.
        try (socket) {
            // A client that stalls for 30 s raises an exception, which the outer catch swallows.
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Req req = readRequest(in, out);
            // An empty or malformed request line closes the connection with no answer.
            if (req == null) return;
            Res res;
            try {
                res = dispatch(req);
            } catch (Fail f) {
                res = failure(f.status, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                res = failure(500, "服务器错误");
            }
            String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\nContent-Type: " + res.type
                    + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(LATIN1));
            // A HEAD request gets the same headers, including Content-Length, without the body.
            if (!req.method.equals("HEAD")) out.write(res.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // client went away or sent a malformed request; nothing to answer
        }
    }

    static Req readRequest(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        Req req = new Req();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        if (q >= 0) { req.query = target.substring(q + 1); target = target.substring(0, q); }
        req.path = "/" + target.replaceFirst("^/+", "");
        // Reads headers up to the blank line; lines without a colon, or starting with one, are
        // skipped, and a repeated header keeps its last value.
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        // Answered before the body is read, because a client that sent Expect waits for this
        // before sending the body.
        if (req.header("expect").equalsIgnoreCase("100-continue")) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
            out.flush();
        }
        // Chunked body: each size line is hex with any ";extension" dropped ("1a" means 26 bytes),
        // the CRLF after each chunk is read and dropped, a zero size ends the loop, and trailers
        // run to a blank line. With neither header the body stays empty.
        if (req.header("transfer-encoding").equalsIgnoreCase("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            while (true) { String trailer = readLine(in); if (trailer == null || trailer.isEmpty()) break; }
            req.body = body.toByteArray();
        } else if (!req.header("content-length").isEmpty()) {
            req.body = in.readNBytes(Integer.parseInt(req.header("content-length")));
        }
        return req;
    }

    static String readLine(InputStream in) throws IOException {
        // Stops at '\n' and drops every '\r'; returns null only when the stream ends before any
        // byte is read.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') if (b != '\r') line.write(b);
        return b == -1 && line.size() == 0 ? null : line.toString(LATIN1);
    }

    static String reason(int status) {
        // Only 200 and 404 have their own phrase; every other status is labelled Internal Server
        // Error.
        switch (status) {
            case 200: return "OK";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    static Res json(int status, Object value) { return new Res(status, JSON_TYPE, toJson(value).getBytes(UTF8)); }
    /**
     * Every API answer shares this envelope: code 0 with data on success, code 1 with msg and
     * empty data on failure.
     */
    static Res success(Object data) { return json(200, obj("code", 0, "msg", "ok", "data", data)); }
    static Res failure(int status, String msg) { return json(status, obj("code", 1, "msg", msg, "data", "")); }

    // ---- routing ----

    static Res dispatch(Req req) throws IOException {
        // Routes in order: uploads, WeChat sign-in, repair tasks, then /app.php; the earlier
        // routes never read the body as a form.
        String path = req.path;
        if (path.startsWith("/uploads/")) return serveUpload(path.substring("/uploads/".length()));
        if (path.equals("/sns/oauth2/access_token")) return wxAccessToken(parseForm(req.query));
        if (path.equals("/sns/userinfo")) return wxUserInfo(parseForm(req.query), req);
        if (path.equals("/rs2c/createTask")) return success(createTask(decodeBase64Json(req.body)));
        if (path.equals("/rs2c/getTask")) return success(getTask(decodeBase64Json(req.body)));
        if (!path.equals("/app.php") && !path.startsWith("/app.php/")) throw new Fail(404, "接口不存在");

        Map<String, String> p = parseForm(req.query);
        // Body fields are merged into the query's map, so a body value overrides a query value of
        // the same name.
        Upload upload = parseBody(req, p);
        // Controller and action come from "/app.php/Pay/notify" when two segments follow;
        // otherwise from the c and a fields. Either way they match without case, so
        // "c=Pay&a=notify" selects "pay/notify".
        String[] segments = path.substring("/app.php".length()).replaceFirst("^/+", "").split("/");
        String c = segments.length >= 2 ? segments[0] : p.getOrDefault("c", "");
        String a = segments.length >= 2 ? segments[1] : p.getOrDefault("a", "");
        switch ((c + "/" + a).toLowerCase(Locale.ROOT)) {
            case "article/getarticlemsg": return success(article(p.get("article_id")));
            case "index/version": return success(version(req));
            case "user/login": return success(login(p));
            case "user/delaccount": return success(deleteAccount(p.get("token")));
            case "photo/is_continue": return success(isContinue(p.get("token")));
            case "photo/xorder": return success(createOrder(p.get("token"), p.getOrDefault("photo_url", "")));
            case "pay/getpayinfo": return success(payInfo(p.get("token"), p.get("order_id"), p.get("pay_type")));
            case "pay/notify": return success(notifyPaid(p.get("order_id")));
            case "photo/koutu":
            case "photo/send_qiniu": return success(storeUpload(upload, req));
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---- API: /app.php ----

    static Object article(String id) {
        // A null id looks up "null.title", and the id check then fails it the same way as an
        // unknown id; missing content reads as "".
        String title = articles.getProperty(id + ".title");
        if (id == null || title == null) throw new Fail("文章不存在");
        return obj("article_msg", obj("id", id, "title", title, "content", articles.getProperty(id + ".content", "")));
    }

    static Object version(Req req) {
        String down = settings.getProperty("down_android", "");
        if (!down.startsWith("http://") && !down.startsWith("https://")) down = "http://" + req.host() + (down.startsWith("/") ? "" : "/") + down;
        return obj("version_android", settings.getProperty("version_android", ""), "down_android", down,
                "update_content_android", settings.getProperty("update_content_android", ""));
    }

    static synchronized Object login(Map<String, String> p) {
        // A user is the pair of openid and type, so the same openid under another type is a
        // separate user. Each login rewrites the nickname and avatar and replaces the user's token
        // with a new 32-hex one.
        String openid = p.getOrDefault("openid", ""), type = p.getOrDefault("type", "");
        if (openid.isEmpty()) throw new Fail("登录失败");
        User user = null;
        for (User u : users.values()) if (u.openid.equals(openid) && u.type.equals(type)) user = u;
        if (user == null) {
            user = new User();
            user.uid = nextUid++;
            user.openid = openid;
            user.type = type;
            users.put(user.uid, user);
        }
        user.nickname = p.getOrDefault("nickname", "");
        user.avatar = p.getOrDefault("avatar", "");
        int uid = user.uid;
        tokens.values().removeIf(v -> v == uid);
        String token = randomHex(16);
        tokens.put(token, uid);
        return obj("uid", uid, "token", token);
    }

    static synchronized Object deleteAccount(String token) {
        // Removes the user, every token for that uid and every order of that user.
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null) throw new Fail("用户不存在");
        users.remove(uid);
        tokens.values().removeIf(v -> v.equals(uid));
        orders.values().removeIf(o -> o.uid == uid);
        return obj();
    }

    static User userFor(String token) {
        // Shared by the paid-repair endpoints: an unknown or absent token fails with "请先登录".
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null) throw new Fail("请先登录");
        return users.get(uid);
    }

    static boolean hasPaidRepair(int uid) {
        // One paid order of the user is enough, whatever photo it was for.
        for (Order o : orders.values()) if (o.uid == uid && o.paid) return true;
        return false;
    }

    /**
     * Kept as text so it reaches the client exactly as configured, "9.90" by default.
     */
    static String price() { return settings.getProperty("repair_price", "9.90"); }

    static synchronized Object isContinue(String token) {
        User user = userFor(token);
        return obj("is_continue", hasPaidRepair(user.uid) ? "Y" : "N", "price", price());
    }

    static synchronized Object createOrder(String token, String photoUrl) {
        User user = userFor(token);
        // A user with a paid order gets order 0 and price "0" and nothing is stored; otherwise
        // each call stores a further unpaid order.
        if (hasPaidRepair(user.uid)) return obj("order_id", 0, "allprice", "0");
        Order order = new Order();
        order.id = nextOrderId++;
        order.uid = user.uid;
        order.price = price();
        order.photoUrl = photoUrl;
        orders.put(order.id, order);
        return obj("order_id", order.id, "allprice", order.price);
    }

    static Order orderById(String id) {
        // A null id, an id that is not a number, or an unknown id all yield null.
        try {
            return orders.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static synchronized Object payInfo(String token, String orderId, String payType) {
        Integer uid = token == null ? null : tokens.get(token);
        Order order = orderById(orderId);
        // The order must exist and belong to the token's user, and it must not be paid yet.
        if (order == null || uid == null || order.uid != uid) throw new Fail("订单不存在");
        if (order.paid) throw new Fail("订单已支付");
        if ("alipay".equals(payType)) {
            // Form-encoded query string, e.g. order 3 at 9.90 gives
            // "...out_trade_no=3&total_amount=9.90&subject=...".
            String params = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + urlEncode(String.valueOf(order.id))
                    + "&total_amount=" + urlEncode(order.price) + "&subject=" + urlEncode("照片修复");
            return obj("pay_parameters", params);
        }
        if ("wxpay".equals(payType)) {
            Map<String, Object> params = obj("appid", "stub", "partnerid", "stub", "prepayid", "wx" + order.id + "-" + randomHex(8),
                    "noncestr", randomHex(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            StringBuilder signed = new StringBuilder();
            // Fields are joined as key=value with '&' in key order (appid, noncestr, package,
            // partnerid, prepayid, timestamp); sign is added only after hashing, so it is not part
            // of the signed text.
            for (String key : new TreeSet<>(params.keySet())) signed.append(signed.length() > 0 ? "&" : "").append(key).append('=').append(params.get(key));
            params.put("sign", sha256Hex(signed.toString()));
            return obj("pay_parameters", params);
        }
        throw new Fail("不支持的支付方式");
    }

    static synchronized Object notifyPaid(String orderId) {
        // Takes no token: any stored order is marked paid, and a repeat call changes nothing.
        // Afterwards isContinue answers Y and createOrder returns order 0.
        Order order = orderById(orderId);
        if (order == null) throw new Fail("订单不存在");
        order.paid = true;
        return obj("order_id", order.id);
    }

    static Object storeUpload(Upload upload, Req req) throws IOException {
        if (upload == null || upload.bytes.length == 0) throw new Fail("请选择图片");
        // The extension is the text after the last dot, lower-cased and kept only if it is 1 to 5
        // letters or digits: "a.PNG" gives png, "x.tar.gz" gives gz, and "photo" or "a.b-c" fall
        // back to jpg.
        String ext = "jpg";
        int dot = upload.filename.lastIndexOf('.');
        if (dot >= 0) {
            String e = upload.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
            if (e.matches("[a-z0-9]{1,5}")) ext = e;
        }
        // "u" + a running count + "_" + 12 hex chars, e.g. "u3_9f2c01ab77de.png".
        String name = "u" + uploadCounter.incrementAndGet() + "_" + randomHex(6) + "." + ext;
        Path file = uploadDir.resolve(name);
        Files.write(file, upload.bytes);
        uploads.put(name, file);
        return obj("url", "http://" + req.host() + "/uploads/" + name);
    }

    static Res serveUpload(String name) throws IOException {
        // Only names registered in uploads are served, so other files in the directory answer 404;
        // the content type follows the extension.
        Path file = uploads.get(name);
        if (file == null) throw new Fail(404, "文件不存在");
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Res(200, type, Files.readAllBytes(file));
    }

    // ---- photo-repair service: /rs2c ----

    static Object createTask(Map<String, String> body) {
        String imgLink = body.getOrDefault("imgLink", "");
        // The image link is required; it is stored and later returned unchanged as the result.
        if (imgLink.isEmpty()) throw new Fail("缺少图片");
        Task task = new Task();
        task.imgLink = imgLink;
        String taskid = randomHex(16);
        tasks.put(taskid, task);
        return obj("taskid", taskid);
    }

    static Object getTask(Map<String, String> body) {
        Task task = tasks.get(body.getOrDefault("taskid", ""));
        if (task == null) throw new Fail("任务不存在");
        // Each poll moves the phase 0 -> 1 -> 4 -> 7 and then stays at 7, so the third poll is the
        // first to carry output_url; the lock makes concurrent polls of one task advance it one
        // step each.
        synchronized (task) {
            task.phase = task.phase == 0 ? 1 : task.phase == 1 ? 4 : 7;
            Map<String, Object> data = obj("phase", task.phase);
            if (task.phase == 7) data.put("output_url", task.imgLink);
            return data;
        }
    }

    static Map<String, String> decodeBase64Json(byte[] body) {
        // Accepts a raw JSON object, or MIME Base64 of one (line breaks allowed); Base64 that
        // fails to decode gives an empty map, which createTask rejects as missing an image.
        String text = new String(body, UTF8).trim();
        if (text.startsWith("{")) return parseJson(text);
        try {
            return parseJson(new String(Base64.getMimeDecoder().decode(text), UTF8));
        } catch (IllegalArgumentException e) {
            return new HashMap<>();
        }
    }

    // ---- WeChat sign-in API: /sns ----

    static Res wxAccessToken(Map<String, String> q) {
        // An empty code answers errcode 40029 with status 200.
        String code = q.getOrDefault("code", "");
        if (code.isEmpty()) return json(200, obj("errcode", 40029, "errmsg", "invalid code"));
        // The openid depends only on the code: "o" plus the first 16 hex chars of its SHA-256, so
        // the same code always yields the same openid, while each call issues a new access token.
        String openid = "o" + sha256Hex(code).substring(0, 16);
        String accessToken = randomHex(16);
        wxTokens.put(accessToken, openid);
        return json(200, obj("access_token", accessToken, "expires_in", 7200, "refresh_token", randomHex(16),
                "openid", openid, "scope", "snsapi_userinfo"));
    }

    static Res wxUserInfo(Map<String, String> q, Req req) {
        // The access_token must have been issued for this very openid; the nickname ends with the
        // openid's last four chars.
        String openid = q.getOrDefault("openid", "");
        if (openid.isEmpty() || !openid.equals(wxTokens.get(q.getOrDefault("access_token", ""))))
            return json(200, obj("errcode", 40001, "errmsg", "invalid credential"));
        return json(200, obj("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)),
                "sex", 0, "headimgurl", "http://" + req.host() + "/uploads/head.png"));
    }

    // ---- request bodies ----

    /** Reads a form or multipart body into params; returns the "img" file part if there is one. */
    static Upload parseBody(Req req, Map<String, String> params) {
        // Multipart bodies go to parseMultipart; any other body is read as JSON if it starts with
        // '{', otherwise as a form, and then yields no upload.
        String type = req.header("content-type");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return parseMultipart(req.body, type, params);
        String text = new String(req.body, UTF8).trim();
        if (text.startsWith("{")) params.putAll(parseJson(text));
        else params.putAll(parseForm(text));
        return null;
    }

    static Map<String, String> parseForm(String text) {
        // Empty pairs are skipped, a key without '=' gets "", '+' decodes to a space, a repeated
        // key keeps its last value, and a pair with a bad escape is stored undecoded.
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, UTF8), URLDecoder.decode(value, UTF8));
            } catch (IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    static Upload parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        // The body is searched as Latin-1, so string indexes are byte offsets and copyOfRange cuts
        // the raw bytes. A part ends at CRLF plus the delimiter, and "--" right after a delimiter
        // ends the body. Only a file part named img is kept (the last if there are several); other
        // file parts are dropped.
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) return null;
        String all = new String(body, LATIN1); // one char per byte, so offsets match the bytes
        String delimiter = "--" + boundary;
        Upload upload = null;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) break;
            int headersEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String disposition = "";
            for (String h : all.substring(start, headersEnd).split("\r\n"))
                if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = h;
            String name = headerParam(disposition, "name"), filename = headerParam(disposition, "filename");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (filename != null) {
                if ("img".equals(name)) {
                    upload = new Upload();
                    // The filename was decoded as Latin-1 with the headers; re-reading its bytes
                    // as UTF-8 restores non-ASCII names.
                    upload.filename = new String(filename.getBytes(LATIN1), UTF8);
                    upload.bytes = content;
                }
            } else if (name != null) {
                params.put(name, new String(content, UTF8));
            }
            // Skips the CRLF so the search resumes at the next delimiter.
            pos = next + 2;
        }
        return upload;
    }

    /** Value of key=value or key="value" inside a header such as Content-Type or Content-Disposition. */
    static String headerParam(String header, String key) {
        // The key is matched without case at the start of a trimmed piece, so "name" does not
        // match inside "filename=..."; surrounding quotes are removed, and a missing key gives
        // null.
        for (String piece : header.split(";")) {
            String s = piece.trim();
            if (s.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = s.substring(key.length() + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    /** Tolerant parser for a flat JSON object of strings, numbers, booleans and nulls. */
    static Map<String, String> parseJson(String text) {
        // Every value becomes a string: numbers and booleans keep their raw text and null becomes
        // "". Parsing stops at the first unexpected character, keeping the pairs read so far, and
        // text without '{' gives an empty map. Example: {"phase":7,"a":null} gives phase "7" and a
        // "".
        Map<String, String> map = new HashMap<>();
        int[] i = {text.indexOf('{') + 1};
        if (i[0] == 0) return map;
        while (true) {
            skipSpace(text, i);
            if (i[0] >= text.length() || text.charAt(i[0]) != '"') break;
            String key = readJsonString(text, i);
            skipSpace(text, i);
            if (i[0] >= text.length() || text.charAt(i[0]) != ':') break;
            i[0]++;
            skipSpace(text, i);
            if (i[0] >= text.length()) break;
            String value;
            if (text.charAt(i[0]) == '"') {
                value = readJsonString(text, i);
            } else {
                int start = i[0];
                while (i[0] < text.length() && ",}".indexOf(text.charAt(i[0])) < 0) i[0]++;
                value = text.substring(start, i[0]).trim();
                if (value.equals("null")) value = "";
            }
            map.put(key, value);
            skipSpace(text, i);
            if (i[0] >= text.length() || text.charAt(i[0]) != ',') break;
            i[0]++;
        }
        return map;
    }

    static void skipSpace(String s, int[] i) { while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++; }

    static String readJsonString(String s, int[] i) {
        StringBuilder out = new StringBuilder();
        i[0]++; // opening quote
        while (i[0] < s.length()) {
            char ch = s.charAt(i[0]++);
            if (ch == '"') break;
            if (ch != '\\' || i[0] >= s.length()) { out.append(ch); continue; }
            char esc = s.charAt(i[0]++);
            switch (esc) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i[0] + 4 <= s.length()) { out.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; }
                    break;
                default: out.append(esc);
            }
        }
        return out.toString();
    }

    // ---- JSON output and small helpers ----

    static Map<String, Object> obj(Object... keysAndValues) {
        // Takes keys and values in turn; the LinkedHashMap keeps that order in the JSON output.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return map;
    }

    static String toJson(Object value) {
        // Numbers and booleans are written bare, maps are nested as objects, and anything else is
        // quoted through toString.
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        if (!(value instanceof Map)) return quote(value.toString());
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append(quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
        }
        return out.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                    else out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    /**
     * Form encoding: spaces become '+', and non-ASCII text becomes UTF-8 percent escapes.
     */
    static String urlEncode(String s) { return URLEncoder.encode(s, UTF8); }

    static String randomHex(int bytes) {
        // Two hex chars per byte, so randomHex(16) gives 32 chars.
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String sha256Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        // %02x on a byte gives two digits even for negative bytes: -1 gives "ff".
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
