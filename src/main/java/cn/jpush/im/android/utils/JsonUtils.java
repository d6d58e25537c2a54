/*
 * Wraps one shared Gson instance. toJson writes any object, and the two fromJson overloads read
 * either a string or an already parsed tree; both hand a parse error to unreadable.
 */
package cn.jpush.im.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/** JSON through Gson. Text that is not the JSON asked for is logged and read as null. */
public final class JsonUtils {

    private static final String TAG = "JsonUtils";
    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return unreadable(json, type, e);
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return unreadable(json, type, e);
        }
    }

    /**
     * Logs the type's simple name and the input, then returns null. A null from fromJson can
     * therefore mean either an absent input or an unreadable one.
     */
    private static <T> T unreadable(Object json, Class<T> type, JsonParseException e) {
        Logger.error(TAG, "not a " + type.getSimpleName() + ": " + json, e);
        return null;
    }
}
