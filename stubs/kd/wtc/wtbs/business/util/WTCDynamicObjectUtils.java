// Stand-in for the base-services app's data row helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /**
     * The id held in a reference field.
     */
    public static long getBaseDataId(DynamicObject row, String field) {
        return row.getLong(field + ".id");
    }
}
