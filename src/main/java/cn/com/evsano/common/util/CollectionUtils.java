/*
 * Emptiness checks for maps and collections, in which null counts as empty.
 */
package cn.com.evsano.common.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
