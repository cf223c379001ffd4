// Stand-in for the product's back end (the real one can't be had): small JSON helpers over Gson's
// tree model, shared by the replacement server's store and handlers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Json {
    /** Nulls are written, so a record carries one key per field even when the field is empty. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** Builds an object from key/value pairs; values go through {@link #el(Object)}. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add(String.valueOf(kv[i]), el(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        if (items != null) {
            for (Object item : items) {
                a.add(el(item));
            }
        }
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            return arr((Collection<?>) v);
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), el(e.getValue()));
            }
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static boolean isNull(JsonElement e) {
        return e == null || e.isJsonNull();
    }

    /** A primitive as its text, anything else as JSON text, absent or null as null. */
    static String str(JsonElement e) {
        if (isNull(e)) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key) {
        return o == null ? null : str(o.get(key));
    }

    static String str(JsonObject o, String key, String def) {
        String s = str(o, key);
        return s == null ? def : s;
    }

    static boolean bool(JsonElement e, boolean def) {
        if (isNull(e)) {
            return def;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        String s = str(e).trim().toLowerCase();
        if (s.equals("true") || s.equals("1") || s.equals("yes")) {
            return true;
        }
        if (s.equals("false") || s.equals("0") || s.equals("no")) {
            return false;
        }
        return def;
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        return o == null ? def : bool(o.get(key), def);
    }

    static int num(JsonObject o, String key, int def) {
        return toInt(str(o, key), def);
    }

    static int toInt(String s, int def) {
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Returns the array under key, or a new empty array (not attached to o). */
    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * Reads a list of ids or names from whatever the app sends: a JSON array, JSON array text
     * ("[7,9]", "[\"a\", \"b\"]"), a comma separated string ("1,2") or a single value.
     */
    static List<String> strings(JsonElement e) {
        Set<String> out = new LinkedHashSet<>();
        if (isNull(e)) {
            return new ArrayList<>();
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                String s = str(item);
                if (s != null && !s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
            return new ArrayList<>(out);
        }
        String s = str(e).trim();
        if (s.startsWith("[")) {
            JsonElement parsed = parse(s);
            if (parsed != null && parsed.isJsonArray()) {
                return strings(parsed);
            }
            s = s.substring(1, s.endsWith("]") ? s.length() - 1 : s.length());
        }
        for (String part : s.split(",")) {
            String p = part.trim();
            if (p.startsWith("\"") && p.endsWith("\"") && p.length() >= 2) {
                p = p.substring(1, p.length() - 1);
            }
            if (!p.isEmpty() && !p.equalsIgnoreCase("null")) {
                out.add(p);
            }
        }
        return new ArrayList<>(out);
    }

    static List<String> strings(JsonObject o, String key) {
        return o == null ? new ArrayList<>() : strings(o.get(key));
    }

    /** Parses JSON text leniently; returns null when the text is not JSON. */
    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }
}
