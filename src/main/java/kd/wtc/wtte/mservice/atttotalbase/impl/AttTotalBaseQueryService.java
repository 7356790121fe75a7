/*
 * Tells whether accounting base records (wtte_atttotalbase) exist for per-attendance-period
 * reports. The single-report method runs one query on the period id and the report id and returns
 * true if any row matches. The list method hands chunks of at most 1000 reports, together with a
 * shared result map, to WTCBatchHandleUtils. Each chunk runs one query with three IN filters and
 * marks every report id in the chunk true or false. The static field names are shared by both
 * paths.
 */
package kd.wtc.wtte.mservice.atttotalbase.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.mservice.atttotalbase.IAttTotalBaseQueryService;

/**
 * @description: 核算数据查询service
 */
public class AttTotalBaseQueryService implements IAttTotalBaseQueryService {

    /**
     * These hold the wtte_atttotalbase field names used in the filters; attperattperiodid is also
     * the key of the result maps.
     */
    private static String ATT_PERIOD_ID = "perattperiodid";

    private static String ATT_FILE_VID = "attfilevid";

    private static String PER_ATT_PERIOD_REPORT_ID = "attperattperiodid";

    @Override
    public boolean queryAttTotalBaseByPerAttPeriodReport(String perAttPeriodReportId, Long attPeriodId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        QFilter qFilter = new QFilter(ATT_PERIOD_ID, "=", attPeriodId);
        qFilter.and(PER_ATT_PERIOD_REPORT_ID, "=", perAttPeriodReportId);
        // queryOne returning null means no row matched, which gives false; any single row gives
        // true.
        if (hrBaseServiceHelper.queryOne(new QFilter[]{qFilter}) == null) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    @Override
    public Map<String, Boolean> queryAttTotalBaseByPerAttPeriodReport(List<PerAttPeriodReportVo> perAttPeriodReportList) {
        // A null or empty input list gives null rather than an empty map, so callers must check
        // for null.
        if (WTCCollections.isNotEmpty(perAttPeriodReportList)) {
            Map<String, Boolean> returnMap = Maps.newHashMapWithExpectedSize(perAttPeriodReportList.size());
            // Each chunk of up to 1000 reports is queried by the batch method, and its results are
            // gathered into returnMap.
            WTCBatchHandleUtils.batchHandleMap(returnMap, perAttPeriodReportList, 1000, this::inBatchesQueryAttTotalBaseByPerAttPeriodReport);
            return returnMap;
        } else {
            return null;
        }
    }

    private Map<String,Boolean> inBatchesQueryAttTotalBaseByPerAttPeriodReport(List<PerAttPeriodReportVo> perAttPeriodReportList){
        if (WTCCollections.isNotEmpty(perAttPeriodReportList)) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
            Set<Long> periodIdSet = perAttPeriodReportList.stream().map(PerAttPeriodReportVo::getPeriodId).collect(Collectors.toSet());
            Set<String> perAttPeriodIdSet = perAttPeriodReportList.stream().map(PerAttPeriodReportVo::getPerAttPeriodId).collect(Collectors.toSet());
            Set<Long> fileSet = perAttPeriodReportList.stream().map(PerAttPeriodReportVo::getFileVersionId).collect(Collectors.toSet());
            // The three IN sets are applied independently, so a row matches if its period, report
            // id and file version each appear somewhere in the chunk. Rows are then matched back
            // to reports by report id alone.
            DynamicObject[] attTotalBaseList = hrBaseServiceHelper.query(PER_ATT_PERIOD_REPORT_ID, new QFilter[]{
                    new QFilter(ATT_PERIOD_ID, "in", periodIdSet).and(PER_ATT_PERIOD_REPORT_ID, "in", perAttPeriodIdSet).and(ATT_FILE_VID, "in", fileSet)
            });
            // When several rows share a report id, the first is kept; only the presence of a row
            // matters here.
            Map<String, DynamicObject> attTotalBaseMap = Arrays.stream(attTotalBaseList).collect(Collectors.toMap(dy -> dy.getString(PER_ATT_PERIOD_REPORT_ID),
                    dy -> dy, (n1, n2) -> n1));
            // If the chunk's query found nothing, the method returns null instead of an all-false
            // map, so that chunk's reports get no entries.
            if (WTCCollections.isNotEmpty(attTotalBaseMap)) {
                Map<String, Boolean> perAttPeriodReportIdMap = Maps.newHashMapWithExpectedSize(attTotalBaseMap.size());
                perAttPeriodReportList.forEach(perAttPeriodReportVo -> {
                    // For example, with reports A and B in the chunk and rows found only for A,
                    // the result is {A: true, B: false}.
                    if (attTotalBaseMap.get(perAttPeriodReportVo.getPerAttPeriodId()) != null) {
                        perAttPeriodReportIdMap.put(perAttPeriodReportVo.getPerAttPeriodId(), Boolean.TRUE);
                    } else {
                        perAttPeriodReportIdMap.put(perAttPeriodReportVo.getPerAttPeriodId(), Boolean.FALSE);
                    }
                });
                return perAttPeriodReportIdMap;
            }
        }
        return null;
    }
}
