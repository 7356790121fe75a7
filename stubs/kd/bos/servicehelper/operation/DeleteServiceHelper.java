// Stand-in for the host platform's delete operation, deleting from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DeleteServiceHelper {

    public static void delete(IDataEntityType entityType, Object[] ids) {
        new HRBaseServiceHelper(entityType.getName()).delete(ids);
    }

    public static void delete(String entityName, QFilter[] filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        helper.delete(Arrays.stream(helper.queryOriginalArray("id", filters)).map(row -> row.getPkValue()).toArray());
    }
}
