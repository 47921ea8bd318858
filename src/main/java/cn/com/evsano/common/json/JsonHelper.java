/*
 * Reads single primitive values from a Gson JsonObject by key, giving a default instead of failing
 * when the key is missing or holds an object, an array or JSON null.
 */
package cn.com.evsano.common.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonHelper {
    /**
     * Each getter returns null, false or 0 when the key is absent, isJsonPrimitive() is false or isJsonArray() is true.
     */
    public static String getString(JsonObject jsonObject, String key){
        JsonElement value = jsonObject.get(key);
        if(value != null && value.isJsonPrimitive() && !value.isJsonArray()){
            return jsonObject.get(key).getAsString();
        }
        return null;
    }

    public static boolean getBoolean(JsonObject jsonObject, String key){
        JsonElement value = jsonObject.get(key);
        if(value != null && value.isJsonPrimitive() && !value.isJsonArray()){
            // getAsBoolean reads a string primitive through Boolean.parseBoolean, so "TRUE" gives
            // true and "yes" gives false.
            return jsonObject.get(key).getAsBoolean();
        }
        return false;
    }

    public static int getInt(JsonObject jsonObject, String key){
        JsonElement value = jsonObject.get(key);
        if(value != null && value.isJsonPrimitive() && !value.isJsonArray()){
            return jsonObject.get(key).getAsInt();
        }
        return 0;
    }
}
