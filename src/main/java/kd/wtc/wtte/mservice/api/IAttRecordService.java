/*
 * Reads daily attendance records and period totals, and discards a file's daily records from a
 * given date onward. Inputs are employee ids, file ids, file version ids or period strings,
 * together with the wanted item ids. Results come as lists of string maps, as maps keyed by day
 * text or file id, or as number maps keyed by item id.
 */
package kd.wtc.wtte.mservice.api;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuple;

/**
 * 考勤数据读取服务，含考勤记录、汇总等.
 */
public interface IAttRecordService {

    List<Map<String, String>> listSummaryAttItemsByAttFileBo(Long attFileBoid, String personAttPeriodId, Set<Long> attItemSet);

    List<Map<String, String>> listSummaryAttItems(Long attPersonId, String personAttPeriodId, Set<Long> attItemSet);

    Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId, Date startDate, Date endDate,
                                                                         Set<Long> attItemSet);

    Map<String, List<Map<String, String>>> listDetailAttItemsByMutilBo(Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap,
                                                                       Set<Long> attItemSet);

    /**
     * Returns the sums of each file's items for one day, keyed by file id and then by item id.
     */
    Map<Long, Map<Long, Double>> getDailyAttItemDataByDate(List<Long> attItemSet, Date ownDate, List<Long> attFileSet);

    Map<Long, Map<Long, Double>> getAttItemValueByPeriod(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet);

    /**
     * Returns, for files given by version id, the sums over the listed periods that lie inside the
     * two dates.
     */
    Map<Long, Map<Long, Double>> getAttItemValueByPeriodSet(List<Long> perattperiodIdSet, List<Long> attItemSet,
                                                            List<Long> attFileSet, Date startDate, Date endDate);

    Map<Long, Map<String, Map<Long, BigDecimal>>> getAttItemValueByPerAttPeriodIds(List<String> perAttPeriodIdSet,
                                                                                  List<Long> attItemSet, List<Long> attFileSet);

    /**
     * Removes the file's daily records dated on or after earliestDate, in both the current and the
     * history tables.
     */
    void attFileDiscard(List<Long> attFileIdList, Date earliestDate);

    Map<Long, Map<String, Map<Long, String>>> listDetailAttItems(Map<Long, List<String>> attfileQueryMap, List<Long> attItemList);
}
