/*
 * Wraps one shared Gson instance for JSON conversion in both directions: single objects, and JSON
 * arrays converted element by element into typed lists. Malformed input never throws out of these
 * helpers; it yields null or a shorter list instead.
 */
package com.obsavel.enjoystatisticssdk.tool;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.LinkedList;
import java.util.List;

public class ToolGson {
    public static Gson gson=new Gson();
    /**
     * Returns null on a syntax error, after logging the message through ToolLog.
     */
    public static <T> Object fromJson(String json,Class<T> clazz){
        try {
            return gson.fromJson(json,clazz);
        }catch (JsonSyntaxException e){
            ToolLog.e(e.getMessage());
        }
        return null;
    }
    public static String toJson(Object object){
        return gson.toJson(object);
    }

    /**
     * Empty or null input gives an empty list. If the text is not a JSON array or fails to parse,
     * the list also comes back empty. If one element fails to convert, the elements before it are
     * kept and the rest are dropped.
     */
    public static <T> List<T> toList(String json, Class<T> tclass) {
        List<T> resultList = new LinkedList<>();
        if (TextUtils.isEmpty(json)) {
            return resultList;
        }

        JsonParser jsonParser = new JsonParser();
        try {
            JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();
            for (JsonElement jsonElement : jsonArray) {
                resultList.add(gson.fromJson(jsonElement, tclass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
