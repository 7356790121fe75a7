// Stand-in for the base-services app's attendance file query, reading wtbs_attfile rows from the store.
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The attendance file versions whose boid is among the param's bo ids, with its properties.
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return Arrays.asList(new HRBaseServiceHelper("wtbs_attfile").query(param.getProperties(),
                new QFilter("boid", "in", param.getSetBoIds()).toArray()));
    }
}
