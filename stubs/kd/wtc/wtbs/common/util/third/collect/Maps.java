// Stand-in for the base-services app's map factories, handing on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(size);
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int size) {
        return com.google.common.collect.Maps.newLinkedHashMapWithExpectedSize(size);
    }
}
