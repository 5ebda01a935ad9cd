/*
 * Stand-in for the mall ("云商") API server, which cannot be had. Written from the app's calls
 * (ui/activity/shopping/**, MainActivity's shop auto-login) and api.md section 4: it serves
 * POST index.php?m=api&c=..&a=.. (form or multipart) with the JSON replies those callers read,
 * on 127.0.0.1, with its state in memory and its seed in stubs/data/mall. WeChat and Alipay bills
 * stay unpaid until notifyPaid, the billing service's notice, which only tests call; the shop's
 * side (shipping, answering refunds) is also left to tests.
 * GET img/NAME.png gives a plain one-colour placeholder, GET uploads/NAME an uploaded file.
 */
package stubserver.mall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Forms;
import stubserver.mall.MallData.Address;
import stubserver.mall.MallData.CartLine;
import stubserver.mall.MallData.Order;
import stubserver.mall.MallData.Payment;
import stubserver.mall.MallData.Refund;
import stubserver.mall.MallData.User;
import stubserver.mall.MallData.Voucher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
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
        return withApi(a -> a.users.values().stream().filter(u -> u.mainUid.equals(mainUid))
                .map(u -> u.id).findFirst().orElse(null));
    }

    public static User user(String userId) {
        return withApi(a -> a.users.get(userId));
    }

    public static BigDecimal balance(String userId) {
        return withApi(a -> a.users.get(userId).balance);
    }

    public static List<CartLine> cart(String userId) {
        return withApi(a -> mine(a.cart, c -> c.uid.equals(userId)));
    }

    public static List<Order> orders(String userId) {
        return withApi(a -> mine(a.orders, o -> o.uid.equals(userId)));
    }

    public static List<Address> addresses(String userId) {
        return withApi(a -> mine(a.addresses, x -> x.uid.equals(userId)));
    }

    public static List<Refund> refunds(String userId) {
        return withApi(a -> mine(a.refunds, f -> f.uid.equals(userId)));
    }

    public static List<Voucher> vouchers(String userId) {
        return withApi(a -> mine(a.vouchers, v -> v.uid.equals(userId)));
    }

    public static List<Payment> payments(String userId) {
        return withApi(a -> mine(new ArrayList<>(a.payments.values()), p -> p.uid.equals(userId)));
    }

    /** The billing service's notice that bill payNo was paid: its orders become paid, or the recharge is credited. */
    public static boolean notifyPaid(String payNo) {
        return withApi(a -> a.notifyPaid(payNo));
    }

    /** The shop ships a paid order (status 2 to 3). */
    public static boolean shipOrder(String orderId) {
        return withApi(a -> a.ship(orderId));
    }

    /** The shop's answer to a refund under way: agreed or refused (see MallApi.review). */
    public static boolean reviewRefund(String rlId, boolean agree) {
        return withApi(a -> a.review(rlId, agree));
    }

    private static <T> T withApi(java.util.function.Function<MallApi, T> f) {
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
                Forms.send(ex, 200, "image/png", placeholder(path));
            } else if (path.startsWith("/uploads/")) {
                MallApi a = api;
                byte[] file;
                synchronized (a) {
                    file = a.uploads.get(path.substring("/uploads/".length()));
                }
                Forms.send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else if (path.endsWith("/index.php")) {
                MallApi.Req r = new MallApi.Req();
                Forms.read(ex, r.fields, (name, part) -> r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(part));
                String c = r.get("c"), a = r.get("a");
                Map<String, Object> reply = "api".equals(r.get("m")) ? api.call(c, a, r) : MallApi.reply("404", "接口不存在");
                Forms.send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                Forms.send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Forms.send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(MallApi.reply("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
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
