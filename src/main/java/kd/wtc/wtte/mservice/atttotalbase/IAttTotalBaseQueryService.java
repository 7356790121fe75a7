/*
 * Tells whether period totals exist for a person period report: a single flag for one report
 * within a period, or one flag per report id for a list.
 */
package kd.wtc.wtte.mservice.atttotalbase;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo;

/**
 * @description: 核算数据查询service
 */
public interface IAttTotalBaseQueryService {

    boolean queryAttTotalBaseByPerAttPeriodReport(String perAttPeriodReportId, Long attPeriodId);

    Map<String, Boolean> queryAttTotalBaseByPerAttPeriodReport(List<PerAttPeriodReportVo> perAttPeriodReportList);
}
