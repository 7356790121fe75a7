// Stand-in for the host platform's resource manager: gives the default text of a resource.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resId, String group, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
