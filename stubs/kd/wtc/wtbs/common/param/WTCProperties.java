// Stand-in for the base-services app's settings: read from the JVM's system properties.
package kd.wtc.wtbs.common.param;

public class WTCProperties {

    public int getIntValue(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }
}
