package cn.com.evsano.common.json;

import com.b.a.l;
import com.b.a.o;

public class JsonHelper {
    /**
     * Each getter returns null, false or 0 when the key is absent, r() is false or p() is true.
     */
    public static String getString(o jsonObject, String key){
        l value = jsonObject.c(key);
        if(value != null && value.r() && !value.p()){
            return jsonObject.c(key).d();
        }
        return null;
    }

    public static boolean getBoolean(o jsonObject, String key){
        l value = jsonObject.c(key);
        if(value != null && value.r() && !value.p()){
            return jsonObject.c(key).n();
        }
        return false;
    }

    public static int getInt(o jsonObject, String key){
        l value = jsonObject.c(key);
        if(value != null && value.r() && !value.p()){
            return jsonObject.c(key).j();
        }
        return 0;
    }
}
