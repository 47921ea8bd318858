/*
 * Bundles a url with header and parameter maps and a Class value; both maps start empty, so
 * entries can be added without a null check.
 */
package cn.com.evsano.model;

import java.util.HashMap;
import java.util.Map;

public class LoadPagerUrl {
    public String url;
    public Map<String, String> header = new HashMap<>();
    public Map<String, String> params = new HashMap<>();
    public Class type;

    public LoadPagerUrl() {
    }

    public LoadPagerUrl(String url, Class type) {
        this.url = url;
        this.type = type;
    }
}
