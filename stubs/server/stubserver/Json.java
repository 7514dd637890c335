/*
 * Builds the JSON envelopes the handlers answer with: ok and biz give HTTP 200 with bizCode and
 * message, circle writes result and resultDesc into the given object itself, and status carries
 * just a message.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's backend: the response envelopes the app reads. BaseResponse is
 * {bizCode, message, data} with 10000 for success; the circle (quanzi) responses carry
 * {result, resultDesc} with 100 for success.
 */
final class Json {
    static final int OK = 10000;

    /** An HTTP status with a JSON body. */
    static final class Resp {
        final int status;
        final JsonElement body;

        Resp(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private Json() {
    }

    static Resp ok(JsonElement data) {
        return biz(OK, "success", data);
    }

    static Resp biz(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("bizCode", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return new Resp(200, o);
    }

    static Resp circle(int result, String desc, JsonObject extra) {
        JsonObject o = extra != null ? extra : new JsonObject();
        o.addProperty("result", result);
        o.addProperty("resultDesc", desc);
        return new Resp(200, o);
    }

    static Resp status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Resp(status, o);
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        put(o, key, value);
        return o;
    }

    static JsonObject put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value != null) {
            o.addProperty(key, value.toString());
        }
        return o;
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }
}
