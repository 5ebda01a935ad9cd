/*
 * Stands in for the app's main API server (written from the app's calls in RequestApi and ../shared/api.md).
 * One RSA-1024 key pair is made at start; GOODS_APP_INIT hands out the public key (Base64 of the X.509
 * SubjectPublicKeyInfo, rotated as the app undoes it). Requests are forms whose `data` field is RSA/PKCS#1
 * ciphertext made with the public key: it is decrypted and checked against the clear uid/uuid, and signed-in
 * calls must carry sign = md5(md5(data) + token), else code 24. Replies are {code, info, data}; `data` is
 * encrypted with the private key (ASCII-only JSON) except for init, consts, start page and version check.
 * Everything lives in memory; seed data is read from the class path (/mainapi/). SMS and voice codes are
 * "sent" by printing them. Also serves the H5 pages the app opens, uploaded files and placeholder images.
 */
package stubserver.main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import static stubserver.main.Seed.obj;

import stubserver.Forms;
import stubserver.Forms.Part;

public class MainApiServer {

    /** One endpoint: returns the reply's data (a Map or List), or throws ApiError. */
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A reply with a non-zero code and its info text. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    static ApiError err(int code, String info) {
        return new ApiError(code, info);
    }

    /** One API request: its clear form fields, files and the signed-in account (if any). */
    static final class Req {
        final Map<String, String> f;
        final Map<String, Part> files;
        Accounts.Account acct;

        Req(Map<String, String> f, Map<String, Part> files) {
            this.f = f;
            this.files = files;
        }

        /** The field's text; "" when absent or the app's "null". */
        String s(String k) {
            String v = f.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        double d(String k) {
            String v = s(k);
            if (v.isEmpty()) return 0;
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw err(1, "参数错误：" + k);
            }
        }

        /** Integer fields may arrive as "1250.0" (a Double turned to text). */
        int i(String k) {
            return (int) Math.round(d(k));
        }

        Accounts.Account user() {
            if (acct == null) throw err(24, "请先登录");
            return acct;
        }
    }

    private static final String INIT = "goods_app_init";
    static final String CAPTCHA = "goods_phone_captcha";
    private static final Set<String> PLAIN = Set.of("goods_common_consts", "goods_common_startpage",
            "goods_common_getlastversion");

    final Seed seed;
    final Accounts accounts;
    final Orders orders;
    final Wallet wallet;
    private final HttpServer http;
    private final String base;
    private final KeyPair keys;
    private final String publicKey;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUpload = 1;

    private MainApiServer(int port) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed = new Seed(base);
        accounts = new Accounts(this);
        wallet = new Wallet(this);
        orders = new Orders(this);
        new Catalog(this);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                Forms.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(stubserver.Traffic.counting(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "main-api-stub");
            t.setDaemon(true);
            return t;
        })));
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static MainApiServer start(int port) {
        try {
            MainApiServer s = new MainApiServer(port);
            System.out.println("[main-api] listening on " + s.base);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("main API stand-in did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the daldanex.main.base setting. */
    public String base() {
        return base;
    }

    // ---- accessors for runs and tests ----

    /** The last SMS or voice code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    /** The account with this phone or uid, or null. */
    public synchronized Accounts.Account account(String phoneOrUid) {
        return accounts.find(phoneOrUid);
    }

    /** Opens an account for the phone (as a first log-in would) and returns it. */
    public synchronized Accounts.Account createAccount(String phone) {
        Accounts.Account a = accounts.find(phone);
        return a != null ? a : accounts.create(phone, 0, 0, null);
    }

    /**
     * Registers the invitee with the inviter's number as registration does (creating the inviter if needed) and
     * returns the inviter's red packet id (relog_id), not yet taken, which the chat service then tells the inviter about.
     */
    public synchronized String registerInvited(String inviterPhone, String inviteePhone) {
        if (accounts.find(inviteePhone) != null) throw new IllegalStateException(inviteePhone + " is registered already");
        accounts.create(inviteePhone, 0, 0, createAccount(inviterPhone));
        return "" + accounts.invites.get(accounts.invites.size() - 1).id;
    }

    /** Makes the account a courier (user_type bit 2), resting until it goes on duty. */
    public synchronized Accounts.Account makeCourier(String phone) {
        return accounts.makeCourier(createAccount(phone));
    }

    /** Approves the account's courier application (GOODS_APPLY), which makes it a courier. */
    public synchronized void approveApplication(String phone) {
        accounts.review(phone, true, "");
    }

    /** The reviewer refuses the account's courier application with a remark; the exam page offers to change it. */
    public synchronized void rejectApplication(String phone, String remark) {
        accounts.review(phone, false, remark);
    }

    public synchronized Orders.Order order(String id) {
        return orders.find(id);
    }

    public synchronized List<Orders.Order> orders() {
        return orders.all();
    }

    /** The code the receiver tells the courier on delivery (printed as an SMS when the order is grabbed). */
    public synchronized String receiveCode(String orderId) {
        Orders.Order o = orders.find(orderId);
        return o == null ? null : o.receiveCode;
    }

    /** Gives the account a coupon of `value` fen that expires in `days` days (negative: already expired). */
    public synchronized Wallet.Coupon addCoupon(String phone, int value, int days) {
        return wallet.addCoupon(createAccount(phone), 1, value, days);
    }

    /** Runs an endpoint as the account (opened if new) would, past the wire protocol: another user's doing in a run or test. */
    public synchronized Object callAs(String phone, String api, Map<String, String> fields) throws Exception {
        Req r = new Req(new HashMap<>(fields), new HashMap<>());
        r.acct = createAccount(phone);
        return apis.get(api).call(r);
    }

    /** Registers `invitee` with `inviter` as its recommender; the inviter then takes the red packet (a reward). */
    public synchronized void invite(String inviter, String invitee) {
        Accounts.Account b = accounts.create(invitee, 0, 0, createAccount(inviter));
        for (Accounts.Invite i : accounts.invites) if (i.invitee == b.uid) accounts.take(i);
    }

    /** Makes the version check report a newer version. */
    public synchronized void setLatestVersion(int code, String name, String info, boolean force) {
        Map<String, Object> v = seed.cfg("version");
        v.put("version_code", code);
        v.put("version_name", name);
        v.put("update_info", info);
        v.put("file_url", base + "static/app.apk");
        v.put("force_update", force ? 1 : 0);
    }

    // ---- wiring used by the parts ----

    void api(String name, Api a) {
        apis.put(name, a);
    }

    /** Keeps an uploaded file and returns its URL. */
    String store(Part p) {
        String name = p.filename == null ? "" : p.filename.replaceAll(".*[/\\\\]", "");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = "f" + nextUpload++ + ext.replaceAll("[^.A-Za-z0-9]", "");
        uploads.put(key, p.bytes);
        return base + "upload/" + key;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws Exception {
        // The raw target: a path such as "//exam/index" would otherwise be read as a host name.
        String target = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
        String path = target.replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
        if (path.startsWith("/api/")) {
            Map<String, String> f = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            Forms.read(ex, f, files::put);
            String reply;
            synchronized (this) {
                reply = api(path.substring(5), f, files);
            }
            Forms.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/upload/")) {
            byte[] b;
            synchronized (this) {
                b = uploads.get(path.substring(8));
            }
            if (b == null) Forms.send(ex, 404, "text/plain", new byte[0]);
            else Forms.send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", b);
        } else if (path.startsWith("/static/")) {
            InputStream in = path.contains("..") ? null : MainApiServer.class.getResourceAsStream("/mainapi" + path);
            if (in == null) {
                Forms.send(ex, 404, "text/plain", new byte[0]);
            } else {
                try (InputStream i = in) {
                    Forms.send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", i.readAllBytes());
                }
            }
        } else {
            Map<String, String> q = new HashMap<>();
            Forms.parseUrlEncoded(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null, q);
            String html;
            synchronized (this) {
                html = Catalog.page(this, path.substring(1), q);
            }
            if (html == null) Forms.send(ex, 404, "text/plain", new byte[0]);
            else Forms.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Handles one API call and returns the reply envelope as JSON text. */
    private String api(String name, Map<String, String> f, Map<String, Part> files) {
        if (name.equals(INIT)) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String perm = publicKey.substring(128) + publicKey.substring(0, 128);
            return Seed.json(obj("code", 0, "info", "", "data", obj("uuid", uuid, "perm", perm, "time", "" + Seed.now() / 1000)));
        }
        Api a = apis.get(name);
        if (a == null) return Seed.json(obj("code", 404, "info", "接口不存在：" + name));
        Req r = new Req(f, files);
        try {
            if (PLAIN.contains(name)) {
                return Seed.json(obj("code", 0, "info", "", "data", a.call(r)));
            }
            checkProtocol(name, r);
            Object data = a.call(r);
            return Seed.json(obj("code", 0, "info", "", "data", encrypt(Seed.json(data == null ? obj() : data))));
        } catch (ApiError e) {
            return Seed.json(obj("code", e.code, "info", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return Seed.json(obj("code", 500, "info", "服务器错误"));
        }
    }

    /** Checks sign (signed-in calls) and that `data` decrypts to JSON matching the clear uid/uuid. */
    private void checkProtocol(String name, Req r) {
        String data = r.f.get("data");
        String uid = r.f.get("uid");
        if (uid != null && !name.equals(CAPTCHA)) {
            Accounts.Account a = accounts.find(uid);
            String sign = r.f.get("sign");
            // The inner digest's hex case is the client's Md5Util's choice: accept either.
            if (a == null || a.token.isEmpty() || data == null || sign == null
                    || !sign.equalsIgnoreCase(md5(md5(data) + a.token))
                    && !sign.equalsIgnoreCase(md5(md5(data).toUpperCase() + a.token))) {
                throw err(24, "登录已失效，请重新登录");
            }
            r.acct = a;
        }
        JsonObject inner;
        try {
            inner = JsonParser.parseString(decrypt(data)).getAsJsonObject();
        } catch (Exception e) {
            throw err(2, "请求数据无法解密");
        }
        for (String k : new String[]{"uid", "uuid"}) {
            String clear = r.f.get(k);
            if (clear != null && (!inner.has(k) || inner.get(k).isJsonNull() || !clear.equals(inner.get(k).getAsString()))) {
                throw err(2, "请求数据与参数不符");
            }
        }
        Accounts.Account a = r.acct;
        if (a != null && a.isCourier() && r.d("lat") != 0 && r.d("lng") != 0) {
            a.lat = r.d("lat");
            a.lng = r.d("lng");
            a.positionTime = Seed.time(Seed.now());
        }
    }

    // ---- crypto ----

    /** Private-key PKCS#1 encryption in 117-byte chunks, Base64 without line breaks. */
    String encrypt(String ascii) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        byte[] in = ascii.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 117) out.write(c.doFinal(in, i, Math.min(117, in.length - i)));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Private-key decryption of the request's data, 128-byte blocks. */
    String decrypt(String b64) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 128) out.write(c.doFinal(in, i, Math.min(128, in.length - i)));
        return out.toString(StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
