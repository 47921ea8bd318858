/*
 * Converts between Java objects and JSON with Gson, using identity field naming so JSON keys must
 * equal Java field names. The fromJson variants trim non-empty input before parsing. The Response
 * variants read the OkHttp body to a string and hand it to them, passing null when there is no
 * response or no body.
 */
package cn.com.evsano.common.json;

import android.text.TextUtils;

import cn.com.evsano.model.NextEVModel;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public class GsonUtils {

    public static String toJson(Object o){
        // Every call builds a new GsonBuilder with the same settings, so serializing and parsing share one
        // configuration.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().toJson(o);
    }

    /**
     * 属性的Json 将映射Java变量的名称，并返回一个对象的Java类的类型，此参数不能为null。
     * @param inputJson 传入的jsonstring
     * @param classOfT 映射的java变量类型
     * @param <T> 返回的类型
     * @return 强制返回T类型的数据
     */
    public static <T> T fromJson(String inputJson, Class<T> classOfT) {
        if(!TextUtils.isEmpty(inputJson)){//防止json和字符串头部有空格
            // Example: "  {...}" becomes "{...}", while null or empty input goes to Gson
            // unchanged.
            inputJson = inputJson.trim();
        }
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().fromJson(inputJson, classOfT);
    }

    /**
     * 将okhttp中的Response对象解析成指定类型的实体
     */
    public static <T> T fromResponse(Response response, Class<T> classOfT)
            throws IOException{
        String json = null;
        if(response != null && response.body() != null){
            // OkHttp's string() consumes and closes the body, so the caller cannot read it again
            // afterwards.
            json = response.body().string();
        }
        return fromJson(json, classOfT);
    }

    public static <T> NextEVModel<T> fromJsonModel(String inputJson, com.google.gson.reflect.TypeToken<NextEVModel<T>> typeToken) {
        // The TypeToken supplies the full generic type NextEVModel<T>, which a Class object cannot
        // express, so a null token is rejected before parsing.
        if (typeToken == null)
            throw new IllegalStateException("Gson解析所需的 NextEVModel TypeToken 不可为空");

        if(!TextUtils.isEmpty(inputJson)){//防止json和字符串头部有空格
            inputJson = inputJson.trim();
        }
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().fromJson(inputJson, typeToken.getType());
    }

    public static <T> NextEVModel<T> fromResponseModel(Response response, com.google.gson.reflect.TypeToken<NextEVModel<T>> typeToken)
            throws IOException{
        String json = null;
        if(response != null && response.body() != null){
            json = response.body().string();
        }
        return fromJsonModel(json, typeToken);
    }

    public static <T> T fromJsonType(String inputJson, Type type) {
        // Works like fromJsonModel but accepts any Type, such as one taken from a TypeToken's
        // getType().
        if (type == null)
            throw new IllegalStateException("Gson解析所需的 NextEVModel TypeToken 不可为空");

        if(!TextUtils.isEmpty(inputJson)){//防止json和字符串头部有空格
            inputJson = inputJson.trim();
        }
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().fromJson(inputJson, type);
    }
}
