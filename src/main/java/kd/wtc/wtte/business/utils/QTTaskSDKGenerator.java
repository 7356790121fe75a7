package kd.wtc.wtte.business.utils;

import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 定额任务生成（SDK请求）
 */
public class QTTaskSDKGenerator {

    /**
     * Creates the quota task from the request's fields, with no further parameters, and answers
     * with its id.
     */
    public static QTTaskStartRes genAndStartTask(QTTaskStartReq req) {
        long taskId = QTTaskGenerator.startTaskWithParam(req.getExpectStartDate(), req.getExpectEndDate(),
                req.getQtTypeIds(), req.getAttFileBoIds(), Maps.newHashMapWithExpectedSize(0));
        QTTaskStartRes res = new QTTaskStartRes();
        res.setTaskId(taskId);
        return res;
    }
}
