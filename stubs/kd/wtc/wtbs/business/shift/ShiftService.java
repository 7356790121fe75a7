// Stand-in for the base-services app's shift service, reading wtbs_shift rows from the store.
package kd.wtc.wtbs.business.shift;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class ShiftService {

    private static final ShiftService INSTANCE = new ShiftService();

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    /**
     * The shifts with those ids, each with its entry rows, in order, as details.
     */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Set<Long> ids) {
        Map<Long, Shift> shifts = Maps.newHashMapWithExpectedSize(ids.size());
        for (DynamicObject row : new HRBaseServiceHelper("wtbs_shift").loadDynamicObjectArray(new QFilter("id", "in", ids).toArray())) {
            shifts.put(row.getLong("id"), new Shift(row.getDynamicObjectCollection("entryentity").stream()
                    .map(entry -> new ShiftDetail(entry.getString("outworktype"), Boolean.TRUE.equals(entry.get("isworktimestart")),
                            Boolean.TRUE.equals(entry.get("isworktimeend")), entry.getString("shiftstartdatestr"),
                            entry.getString("shiftenddatestr")))
                    .collect(Collectors.toList())));
        }
        return shifts;
    }
}
