/*
 * Converts between JSON text and Java objects with Gson, and reads single string fields with
 * org.json. Each Gson conversion builds a fresh instance from the shared static date pattern, so a
 * setPattern call changes the date format of every later conversion in the process.
 */
package net.quanotec.app.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 基于GSON的JSON解析、 工具
 *
 * <p/>
 */
public class JsonDecoder {
    /* 日期格式 */
    public static String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 设置默认的日期格式，格式设置参考SimpleDateFormat
     *
     * @param pattern
     * @see java.text.SimpleDateFormat
     */
    public static void setPattern(String pattern) {
        FORMAT = pattern;
    }

    /**
     * 将JSON解析为对象. 具体用法请参考{@link com.google.gson.Gson }类， 注意某些情况下返回的是List 或某些类的子类
     *
     * @param json json 字符串
     * @param type 目标类型
     * @return
     */
    public static <T> T jsonToObject(String json, Type type) {
        // Building Gson here on every call lets a changed FORMAT take effect on the very next
        // conversion.
        Gson gson = new GsonBuilder().setDateFormat(FORMAT).create();
        return gson.fromJson(json, type);
    }

    /**
     * 将对象转化成json
     *
     * @param object
     * @return json 字符串
     */
    public static String objectToJson(Object object) {
        Gson gson = new GsonBuilder().setDateFormat(FORMAT).create();
        return gson.toJson(object);
    }

    // 获取标签中的值
    public static String jsonGetValue(String result, String resultName) {
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            // A parse error or a missing key is printed and turned into a null return, so callers
            // must check for null.
            result = jsonObject.getString(resultName);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    public static String jsonGetValue(JSONObject jsonObject, String resultName) {
        String result;
        try {
            // A null jsonObject also lands in the catch block and yields null.
            result = jsonObject.getString(resultName);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
