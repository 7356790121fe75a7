// Stand-in for the base-services app's string helpers.
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String joinOnComma(String[] parts) {
        return String.join(",", parts);
    }
}
