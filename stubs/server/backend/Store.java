// Stand-in replacement of the app's backend for runs and tests here (the real server cannot be had):
// its store, plain Java collections seeded from stubs/seed.json. Not part of the app.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tables of rows (column name to value); numbers are Long (whole) or Double, texts String. */
final class Store {
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    /** Reads the seed: every top-level key not starting with "_" is a table, an array of row objects. */
    static Store load(Path file) throws IOException {
        Store s = new Store();
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            List<Map<String, Object>> rows = s.t(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(asMap(row.getAsJsonObject()));
        }
        return s;
    }

    /** JSON to plain collections: objects to LinkedHashMap, arrays to ArrayList, whole numbers to Long. */
    static Object plain(JsonElement v) {
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonObject()) return asMap(v.getAsJsonObject());
        if (v.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) v) l.add(plain(x));
            return l;
        }
        if (v.getAsJsonPrimitive().isBoolean()) return v.getAsBoolean();
        if (v.getAsJsonPrimitive().isNumber()) return num(v.getAsDouble());
        return v.getAsString();
    }

    static Map<String, Object> asMap(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), plain(e.getValue()));
        return m;
    }

    /** The rows of a table (created empty when absent); the live list, not a copy. */
    List<Map<String, Object>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, Object> get(String table, Object id) {
        return first(table, "id", id);
    }

    /** Rows whose columns equal the given values (compared as texts, so 3, 3L and "3" match). */
    List<Map<String, Object>> where(String table, Object... colValue) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : t(table)) {
            boolean ok = true;
            for (int i = 0; i < colValue.length; i += 2) ok &= same(row.get((String) colValue[i]), colValue[i + 1]);
            if (ok) out.add(row);
        }
        return out;
    }

    Map<String, Object> first(String table, Object... colValue) {
        List<Map<String, Object>> l = where(table, colValue);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a row with the next free id (first column) and the given columns; returns it. */
    Map<String, Object> insert(String table, Object... colValue) {
        long id = 0;
        for (Map<String, Object> row : t(table)) id = Math.max(id, n(row.get("id")));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id + 1);
        for (int i = 0; i < colValue.length; i += 2) row.put((String) colValue[i], colValue[i + 1]);
        t(table).add(row);
        return row;
    }

    // ---- value helpers ----

    static boolean same(Object a, Object b) {
        return s(a).equals(s(b));
    }

    /** A value as text: null is "", whole numbers print without ".0". */
    static String s(Object v) {
        if (v == null) return "";
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        }
        return String.valueOf(v);
    }

    /** A value as a whole number; 0 when absent or not a number. */
    static long n(Object v) {
        return Math.round(d(v));
    }

    static double d(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return Double.parseDouble(s(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A mark for JSON: a Long when whole, else a Double with two decimals. */
    static Object num(double d) {
        double r = Math.round(d * 100) / 100.0;
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }
}
