// Stand-in for the base-services app's batch helper: runs a function on each chunk of a list.
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WTCBatchHandleUtils {

    /**
     * Puts each non-null answer of fn, called on chunks of at most size items, into result.
     */
    public static <T, K, V> void batchHandleMap(Map<K, V> result, List<T> list, int size, Function<List<T>, Map<K, V>> fn) {
        for (int i = 0; i < list.size(); i += size) {
            Map<K, V> answer = fn.apply(list.subList(i, Math.min(i + size, list.size())));
            if (answer != null) {
                result.putAll(answer);
            }
        }
    }
}
