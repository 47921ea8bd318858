/*
 * Static helpers for building URL pieces: scheme constants, a query builder, a fragment appender
 * and a space re-encoder. The query and fragment helpers encode with URLEncoder in UTF-8, which
 * writes spaces as "+"; encodeSpaces turns those into "%20".
 */
package cn.com.evsano.common.network.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * URL工具类
 */
public class UrlUtils {

    /**
     * HttpClient compares parsed schemes to these with an exact, case-sensitive match.
     */
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    /**
     * 构建URL的Query部分
     *
     * @param params 查询参数
     * @return Query string
     */
    public static String buildQuery(LinkedHashMap<String, String> params) {
        String query = "";
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();

            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // Entries with null or empty values are dropped along with their keys, e.g.
                // {a:"1", b:"", c:"x y"} gives "a=1&c=x+y".
                if (!TextUtils.isEmpty(entry.getValue())) {
                    try {
                        String key = URLEncoder.encode(entry.getKey(), "utf-8");
                        String value = URLEncoder.encode(entry.getValue(), "utf-8");
                        // Every pair gets a leading '&'; the first one is stripped below, so a
                        // null, empty or fully skipped map returns "".
                        builder.append('&').append(key).append('=').append(value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            query = builder.toString();
            query = StringUtils.removeStart(query, "&");
        }

        return query;
    }

    /**
     * 将编码后的Fragment添加到URL后
     *
     * @param url      Url
     * @param fragment Fragment
     * @return 拼接Fragment之后的Url
     */
    public static String appendFragment(String url, String fragment) {
        // A null or empty fragment returns url exactly as passed.
        if (!TextUtils.isEmpty(fragment)) {
            StringBuilder builder = new StringBuilder(url);

            builder.append('#');
            try {
                builder.append(URLEncoder.encode(fragment, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // Removes the '#' just appended so a failed encode leaves the URL without a
                // dangling separator.
                builder.deleteCharAt(builder.length() - 1);
                e.printStackTrace();
            }

            url = builder.toString();
        }
        return url;
    }

    /**
     * 将URL中的 + 号替换为 %20
     *
     * @param url the url to encode
     * @return Url
     */
    public static String encodeSpaces(String url) {
        // For example "q=x+y" becomes "q=x%20y"; a literal plus already encoded as "%2B" is not
        // touched.
        return StringUtils.replace(url, "+", "%20");
    }
}
