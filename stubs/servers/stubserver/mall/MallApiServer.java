/*
 * Stand-in for the mall ("云商") API server, which cannot be had. Written from the app's calls
 * (ui/activity/shopping/**, MainActivity's shop auto-login) and api.md section 4: it serves
 * POST index.php?m=api&c=..&a=.. (form or multipart) with the JSON replies those callers read,
 * on 127.0.0.1, with its state in memory and its seed in stubs/data/mall. WeChat and Alipay bills
 * stay unpaid until notifyPaid, the billing service's notice, which only tests call.
 * GET img/NAME.png gives a plain one-colour placeholder, GET uploads/NAME an uploaded file.
 */
package stubserver.mall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.mall.MallData.Address;
import stubserver.mall.MallData.BalanceLog;
import stubserver.mall.MallData.CartLine;
import stubserver.mall.MallData.Order;
import stubserver.mall.MallData.Payment;
import stubserver.mall.MallData.Refund;
import stubserver.mall.MallData.User;
import stubserver.mall.MallData.Voucher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class MallApiServer {

    private static MallApiServer current;

    private final HttpServer http;
    private volatile MallApi api;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private MallApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        api = new MallApi(MallData.load(), base);
        http.createContext("/", this::handle);
        http.setExecutor(stubserver.Traffic.counting(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mall-api");
            t.setDaemon(true);
            return t;
        })));
        http.start();
    }

    /**
     * Starts the server on the port (a free one for 0) with the seed state. The app reads its base
     * once, so while one runs, start(0) or start(itsPort) only resets its state and returns it.
     */
    public static synchronized MallApiServer start(int port) throws IOException {
        if (current != null && (port == 0 || port == current.http.getAddress().getPort())) {
            reset();
            return current;
        }
        stop();
        current = new MallApiServer(port);
        return current;
    }

    /** Back to the seed state: no users, carts, orders or uploads; stock as seeded. */
    public static synchronized void reset() {
        current.api = new MallApi(MallData.load(), current.base);
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current = null;
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the daldanex.mall.base property. */
    public static String base() {
        return current.base;
    }

    // ---------------- state for tests ----------------

    /** The mall user id (cloud_uid) made for a main-account uid, or null before its auto-login. */
    public static String userIdOf(String mainUid) {
        return read(a -> a.users.values().stream().filter(u -> u.mainUid.equals(mainUid))
                .map(u -> u.id).findFirst().orElse(null));
    }

    public static User user(String userId) {
        return read(a -> a.users.get(userId));
    }

    public static BigDecimal balance(String userId) {
        return read(a -> a.users.get(userId).balance);
    }

    public static List<CartLine> cart(String userId) {
        return read(a -> mine(a.cart, c -> c.uid.equals(userId)));
    }

    public static List<Order> orders(String userId) {
        return read(a -> mine(a.orders, o -> o.uid.equals(userId)));
    }

    public static List<Address> addresses(String userId) {
        return read(a -> mine(a.addresses, x -> x.uid.equals(userId)));
    }

    public static List<Refund> refunds(String userId) {
        return read(a -> mine(a.refunds, f -> f.uid.equals(userId)));
    }

    public static List<Voucher> vouchers(String userId) {
        return read(a -> mine(a.vouchers, v -> v.uid.equals(userId)));
    }

    public static List<BalanceLog> balanceLog(String userId) {
        return read(a -> mine(a.balanceLogs, l -> l.uid.equals(userId)));
    }

    public static List<Payment> payments(String userId) {
        return read(a -> mine(new ArrayList<>(a.payments.values()), p -> p.uid.equals(userId)));
    }

    /** The billing service's notice that bill payNo was paid: its orders become paid, or the recharge is credited. */
    public static boolean notifyPaid(String payNo) {
        return read(a -> a.notifyPaid(payNo));
    }

    /** The shop ships a paid order (status 2 to 3). */
    public static boolean shipOrder(String orderId) {
        return read(a -> a.ship(orderId));
    }

    /** The shop agrees to (amount back to the balance) or rejects a refund. */
    public static boolean reviewRefund(String rlId, boolean agree) {
        return read(a -> a.review(rlId, agree));
    }

    private static <T> T read(java.util.function.Function<MallApi, T> f) {
        MallApi a = current.api;
        synchronized (a) {
            return f.apply(a);
        }
    }

    private static <T> List<T> mine(List<T> all, Predicate<T> p) {
        return all.stream().filter(p).collect(Collectors.toList());
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholder(path));
            } else if (path.startsWith("/uploads/")) {
                MallApi a = api;
                byte[] file;
                synchronized (a) {
                    file = a.uploads.get(path.substring("/uploads/".length()));
                }
                send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else if (path.endsWith("/index.php")) {
                MallApi.Req r = new MallApi.Req();
                parseForm(ex.getRequestURI().getRawQuery(), r);
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (type.startsWith("multipart/") && b.find()) {
                    parseMultipart(body, b.group(1), r);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), r);
                }
                String c = r.get("c"), a = r.get("a");
                Map<String, Object> reply = "api".equals(r.get("m")) ? api.call(c, a, r) : MallApi.reply("404", "接口不存在");
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(MallApi.reply("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseForm(String text, MallApi.Req r) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become fields, parts with a filename become uploads. */
    static void parseMultipart(byte[] body, String boundary, MallApi.Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int next = s.indexOf(delim, start);
            int head = s.indexOf("\r\n\r\n", start);
            if (start < 2 || next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = s.substring(start, head);
            byte[] content = s.substring(head + 4, Math.max(head + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            if (name != null && filename != null) {
                MallApi.Upload u = new MallApi.Upload();
                u.filename = filename;
                u.bytes = content;
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(u);
            } else if (name != null) {
                r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** A one-colour square, its colour taken from the name. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
