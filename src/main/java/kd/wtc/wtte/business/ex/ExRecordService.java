package kd.wtc.wtte.business.ex;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 异常记录业务方法
 */
public class ExRecordService {

    /**
     * Returns, in entry order, the operation id as text of every entry row of an exception process
     * whose attitemid and exattributeid equal the given ids.
     */
    public static List<String> getRecordOperationIds(DynamicObjectCollection entry, long itemId, long exAttributeId) {
        return entry.stream()
                .filter(dy -> dy.getLong("attitemid.id") == itemId && dy.getLong("exattributeid.id") == exAttributeId)
                .map(dy -> String.valueOf(dy.getLong("operationid.id")))
                .collect(Collectors.toList());
    }

    /**
     * For each given confirmation, the other wtte_exrecordconfirm rows with the same attfilevid
     * and recorddate, keyed by the given row's id. All candidates are read in one query and then
     * matched in memory.
     */
    public static Map<Long, List<DynamicObject>> querySameConfirmRecord(List<DynamicObject> confirms) {
        Set<Long> vids = confirms.stream().map(dy -> dy.getLong("attfilevid.id")).collect(Collectors.toSet());
        Set<Date> dates = confirms.stream().map(dy -> dy.getDate("recorddate")).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(confirms.size());
        if (dates.isEmpty()) {
            return result;
        }
        DynamicObject[] candidates = new HRBaseServiceHelper("wtte_exrecordconfirm").query("attfilevid,recorddate",
                new QFilter[]{new QFilter("attfilevid", "in", vids).and("recorddate", "in", dates)});
        for (DynamicObject confirm : confirms) {
            long id = confirm.getLong("id");
            result.put(id, Arrays.stream(candidates)
                    .filter(dy -> dy.getLong("id") != id && dy.getLong("attfilevid.id") == confirm.getLong("attfilevid.id")
                            && Objects.equals(dy.getDate("recorddate"), confirm.getDate("recorddate")))
                    .collect(Collectors.toList()));
        }
        return result;
    }
}
