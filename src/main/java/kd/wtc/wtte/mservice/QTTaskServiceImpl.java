/*
 * Adapts task requests for the task generators: genTask repacks a request's flags, plan ids and
 * extra parameters into a map for QTTaskGenerator, and startTask passes its request straight to
 * QTTaskSDKGenerator.
 */
package kd.wtc.wtte.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtte.business.qttask.QTTaskReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtte.business.utils.QTTaskGenerator;
import kd.wtc.wtte.business.utils.QTTaskSDKGenerator;
import kd.wtc.wtte.mservice.api.QTTaskService;

public class QTTaskServiceImpl implements QTTaskService {
    public long genTask(QTTaskReq req) {
        // Plan ids are stored as strings under planIdStr and tiePlanIdStr, while the date range,
        // type ids and file ids are passed as direct arguments.
        Map<String, Object> map = new HashMap<>(8);
        map.put("savestep", req.isSaveStep());
        map.put("planIdStr", String.valueOf(req.getPlanId()));
        map.put("tiePlanIdStr", String.valueOf(req.getTiePlanId()));
        map.put("extParams", req.getExtParams());
        return QTTaskGenerator.startTaskWithParam(req.getExpectStartDate(), req.getExpectEndDate(), req.getQtTypeIds(), req.getAttFileBoIds(), map);
    }

    public QTTaskStartRes startTask(QTTaskStartReq req) {
        return QTTaskSDKGenerator.genAndStartTask(req);
    }
}
