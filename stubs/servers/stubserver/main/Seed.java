/*
 * Seed data of the main API stand-in (cities, catalog, settings from /mainapi/*.json on the class path) and the
 * small helpers every part uses: JSON (ASCII-only, as the app's removeChar needs), times and distances.
 */
package stubserver.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final String base;
    final List<Map<String, Object>> cities;
    final Map<String, Object> catalog;
    final Map<String, Object> config;

    Seed(String base) {
        this.base = base;
        cities = list(load("cities.json"));
        catalog = map(load("catalog.json"));
        config = map(load("config.json"));
    }

    Map<String, Object> cfg(String key) {
        return map(config.get(key));
    }

    List<Map<String, Object>> items(String catalogKey) {
        return list(catalog.get(catalogKey));
    }

    /** The catalog entry whose `key` equals the value (compared as text), or null. */
    Map<String, Object> item(String catalogKey, String key, String value) {
        return find(items(catalogKey), key, value);
    }

    /** The entry of the list whose `key` equals the value (compared as text), or null. */
    static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> m : rows) if (str(m.get(key)).equals(value)) return m;
        return null;
    }

    /** A copy of the given keys; "static/..." and "html/..." values become absolute URLs on this server. */
    Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            Object v = src.get(k);
            if (v instanceof String && ((String) v).matches("(static|html)/.*")) v = base + v;
            if (v instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object x : (List<?>) v) l.add(x instanceof Map ? pick(map(x), map(x).keySet().toArray(new String[0])) : x);
                v = l;
            }
            if (v != null) m.put(k, v);
        }
        return m;
    }

    /** The city with this id, else the open city nearest to the point. */
    Map<String, Object> city(String id, double lat, double lng) {
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> c : cities) {
            if (str(c.get("id")).equals(id)) return c;
            double d = meters(lat, lng, dbl(c.get("lat")), dbl(c.get("lng")));
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** JSON text with every non-ASCII character escaped as \\uXXXX. */
    static String json(Object o) {
        String s = GSON.toJson(o);
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    /** Parses JSON text into Maps, Lists, Strings, Longs, Doubles and Booleans. */
    static Object parse(String text) {
        return plain(JsonParser.parseString(text));
    }

    private static Object load(String name) {
        try (InputStream in = Seed.class.getResourceAsStream("/mainapi/" + name)) {
            if (in == null) throw new IllegalStateException("seed file /mainapi/" + name + " is not on the class path");
            return plain(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        return e.getAsString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    static double dbl(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    // ---- paging: newest first, `from` = id of the last row already shown (0 = first page) ----

    static <T> List<T> page(List<T> rows, java.util.function.ToIntFunction<T> id, MainApiServer.Req r) {
        List<T> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Integer.compare(id.applyAsInt(b), id.applyAsInt(a)));
        int from = r.i("from");
        int size = r.i("size") > 0 ? r.i("size") : 10;
        List<T> out = new ArrayList<>();
        for (T t : sorted) if ((from <= 0 || id.applyAsInt(t) < from) && out.size() < size) out.add(t);
        return out;
    }

    /** A list reply: {list, page}. */
    static Map<String, Object> listReply(List<?> rows, MainApiServer.Req r) {
        return obj("list", rows, "page", obj("last", r.has("last") ? r.s("last") : "0",
                "from", r.has("from") ? r.s("from") : "0", "size", r.has("size") ? r.s("size") : "10"));
    }

    // ---- time and distance ----

    static long now() {
        return System.currentTimeMillis();
    }

    /** "yyyy-MM-dd HH:mm:ss", or "" for 0. */
    static String time(long ms) {
        return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Millis of a "yyyy-MM-dd HH:mm[:ss]" text, or 0 when it is empty, zero or not a time. */
    static long parseTime(String s) {
        if (s == null || s.isEmpty() || s.startsWith("0000")) return 0;
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return 0;
    }

    static boolean sameDay(long a, long b) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        return a != 0 && f.format(new Date(a)).equals(f.format(new Date(b)));
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String mask(String phone) {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : str(phone);
    }
}
