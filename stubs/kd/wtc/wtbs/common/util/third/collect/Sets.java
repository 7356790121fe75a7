// Stand-in for the base-services app's set factories, handing on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public class Sets {

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(size);
    }
}
