package kd.wtc.wtte.business.utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 定额任务生成
 */
public class QTTaskGenerator {

    /**
     * Creates the quota task as one wtte_qttask row holding the date range, the quota type ids,
     * the file ids and every entry of params under its own key, and returns the row's id. The
     * quotas themselves are computed later by the host's engine from this row.
     */
    public static long startTaskWithParam(Date expectStartDate, Date expectEndDate, List<Long> qtTypeIds,
                                          List<Long> attFileBoIds, Map<String, Object> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_qttask");
        DynamicObject task = helper.generateEmptyDynamicObject();
        task.set("startdate", expectStartDate);
        task.set("enddate", expectEndDate);
        task.set("qttypeids", qtTypeIds);
        task.set("attfileboids", attFileBoIds);
        params.forEach(task::set);
        return helper.save(new DynamicObject[]{task})[0].getLong("id");
    }
}
