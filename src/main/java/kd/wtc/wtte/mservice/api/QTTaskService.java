/*
 * Creates quota tasks: genTask returns the new id directly, and startTask wraps that id in a
 * response.
 */
package kd.wtc.wtte.mservice.api;

import kd.sdk.wtc.wtte.business.qttask.QTTaskReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;

/**
 * 定额任务服务
 */
public interface QTTaskService {

    long genTask(QTTaskReq req);

    QTTaskStartRes startTask(QTTaskStartReq req);
}
