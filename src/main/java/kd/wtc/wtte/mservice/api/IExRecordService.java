/*
 * Reads exception records by employee and month, by file date ranges or by day, limited to the
 * given ids, and deletes the exception records of the given files.
 */
package kd.wtc.wtte.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuple;

/**
 * 异常记录服务
 */
public interface IExRecordService {

    List<String> getExDateByPersonMonth(Long employeeId, String yearMonth, Set<Long> ids);

    List<String> getExRecordByAttFileBo(Long employeeId, Map<Long, Tuple<Date, Date>> attFileBoidMap, Set<Long> ids);

    List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String day, Set<Long> ids);

    List<Map<String, String>> getExInfoByPersonDay(Long employeeId, String day, Set<Long> ids);

    void deleteExRecord(List<Long> attFileBoIdList);
}
