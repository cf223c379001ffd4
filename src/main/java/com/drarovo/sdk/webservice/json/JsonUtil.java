/*
 * Wraps one shared Gson for reading and writing JSON, with a type adapter factory that changes how
 * String-to-Object maps declared in com.drarovo packages are handled. Reading such a map builds an
 * empty instance of the declared class through Gson's own adapter, then fills it entry by entry
 * with org.json values. Writing turns the map into a JSONObject and streams that text out as JSON.
 * Two helpers report whether a string parses as an org.json object or array.
 */
package com.drarovo.sdk.webservice.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson with its default naming, plus one rule: the project's HashMap&lt;String, Object&gt; DTOs
 * (GsonEntityObject, GsonActionObject, Scan...) get org.json values, because their getters cast
 * to JSONArray and turn values back into JSON with toString(). Nested objects and arrays become
 * JSONObject/JSONArray, numbers Double, strings String, booleans Boolean and null stays null.
 */
public class JsonUtil {

    /**
     * Built once and reused; a Gson instance is thread-safe, so concurrent calls can share it.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new OrgJsonMapFactory()).create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String objectToJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }

    /**
     * Any exception while parsing yields false instead of reaching the caller.
     */
    public static boolean isJSONValidObject(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONValidArray(String json) {
        try {
            new JSONArray(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static class OrgJsonMapFactory implements TypeAdapterFactory {

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            // Only a Map whose class name starts with com.drarovo. and whose value type resolves
            // to exactly Object qualifies. A java.util.HashMap or a Map<String, String> gets null
            // here, so Gson falls back to its usual adapter.
            if (!Map.class.isAssignableFrom(raw) || !raw.getName().startsWith("com.drarovo.")
                    || !Object.class.equals($Gson$Types.getMapKeyAndValueTypes(type.getType(), raw)[1])) {
                return null;
            }
            // Gson's adapter for the same type with this factory skipped, used only to create an
            // empty instance of the concrete map class.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // Going through org.json makes JSONObject and JSONArray values come out as
                        // nested JSON.
                        Streams.write(JsonParser.parseString(new JSONObject((Map) value).toString()), out);
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement element = JsonParser.parseReader(in);
                    if (element.isJsonNull()) {
                        return null;
                    }
                    // Reading an empty JSON object through the delegate yields a new, empty map of
                    // the declared class, which the loop then fills.
                    T result = delegate.fromJsonTree(new JsonObject());
                    // A value that is not a JSON object, such as an array, makes getAsJsonObject
                    // throw IllegalStateException.
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        ((Map<String, Object>) result).put(entry.getKey(), toOrgJson(entry.getValue()));
                    }
                    return result;
                }
            };
        }

        private static Object toOrgJson(JsonElement value) {
            try {
                if (value.isJsonObject()) {
                    return new JSONObject(value.toString());
                } else if (value.isJsonArray()) {
                    return new JSONArray(value.toString());
                } else if (value.isJsonNull()) {
                    return null;
                } else if (value.getAsJsonPrimitive().isBoolean()) {
                    return value.getAsBoolean();
                } else if (value.getAsJsonPrimitive().isNumber()) {
                    // Every number becomes a Double, so a stored 3 reads back as 3.0.
                    return value.getAsDouble();
                }
                return value.getAsString();
            } catch (JSONException e) {
                // Wrapping the checked JSONException lets it leave TypeAdapter.read, and callers
                // see it as a Gson parse failure.
                throw new JsonParseException(e);
            }
        }
    }
}
