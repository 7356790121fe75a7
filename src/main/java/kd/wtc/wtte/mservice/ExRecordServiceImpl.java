/*
 * Reads exception records of the wtte_exrecord entity for attendance views, and deletes them per
 * attendance file. Every query method requires attitemid to be present and attitemvalue to be
 * above zero. Each then keeps only records whose exattributeid is among the caller's ids, through
 * filterByExAttribute. It returns either the distinct record dates as yyyy-MM-dd strings or one
 * map per record, and the per-day maps add the shift card from getShiftCard and the process
 * operations from getExProcessStr. deleteExRecord stands apart: it removes records in repeated
 * batches and then the confirmation records linked to them.
 */
package kd.wtc.wtte.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.ex.ExRecordService;
import kd.wtc.wtte.common.constants.ExRecordConstants;
import kd.wtc.wtte.mservice.api.IExRecordService;

public class ExRecordServiceImpl implements IExRecordService {
    private static final Log LOG = LogFactory.getLog(ExRecordServiceImpl.class);

    /**
     * Shared by every query method, so only records with an attendance item are ever read; the
     * methods call and() only on their own filters, which leaves this shared instance unchanged
     * between calls.
     */
    private QFilter qFilterOfItem = new QFilter("attitemid", "is not null", null);

    /**
     * Only shift details whose outWorkType equals one of these two codes contribute times to
     * getShiftCard.
     */
    private String SHIFT_OF_WORK = "W";
    private String SHIFT_OF_WORK_CENTER = "S";


    /**
     * Field list selected by both per-day queries, with getExInfoByAttFileBidDay appending
     * filtertype to it; it is filled once in the static block and not changed afterwards.
     */
    private static List<String> columns = Lists.newArrayList();

    /**
     * One helper for wtte_exrecord serves all the query methods; deleteExRecord creates its own
     * local helpers.
     */
    private static HRBaseServiceHelper serviceHelper;

    static {
        columns.add("recorddate");
        columns.add("punchcardpoint");
        columns.add("exattributeid");
        columns.add("exprocessid");
        columns.add("shiftid");
        columns.add("attitemid");
        columns.add("exattributeid");

        serviceHelper = new HRBaseServiceHelper("wtte_exrecord");
    }

    /**
     * Returns each distinct day in the month on which the employee has a matching exception
     * record. An unparseable yearMonth or empty ids gives an empty list before any query. The
     * result is built from a set, so several records on one day appear once and the order of the
     * list is unspecified.
     */
    @Override
    public List<String> getExDateByPersonMonth(Long employeeId, String yearMonth, Set<Long> ids) {
        LOG.info("getExDateByPersonMonth getExDateByPersonMonth param :{} - {} - {}", employeeId, yearMonth, ids);
        QFilter qFilterOfEmployee = new QFilter("employee", "=", employeeId);
        //month 2024-07  eg: 2024-07-1 00:00:00  - 2024-08-1 00:00:00
        Date dateYearMonth = WTCDateUtils.str2Date(yearMonth, "yyyy-MM");
        if (dateYearMonth == null || CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        // 开始日期，当前月的第一天 :yyyy-MM-01
        Date firstDayByMonth = WTCDateUtils.getBeginDayOfMonth(dateYearMonth);

        // 结束日期，下个月 1 日
        Date endDayByMonth = WTCDateUtils.getBeginDayOfMonth(WTCDateUtils.add(dateYearMonth, Calendar.MONTH, 1));

        // The range is half-open, from the first day of the month up to but not including the
        // first day of the next month, so month length never has to be counted and the next
        // month's first day is excluded.
        QFilter qFilterOfDate = new QFilter("recorddate", ">=", firstDayByMonth);

        QFilter qFilterOfEndDate = new QFilter("recorddate", "<", endDayByMonth);

        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);

        // Only the date and attribute are selected, since filterByExAttribute and the date
        // collection below read nothing else.
        DynamicObject[] recordDatas = serviceHelper
                .query("recorddate,exattributeid",
                        new QFilter[]{qFilterOfEmployee, qFilterOfDate, qFilterOfItem, qFilterOfEndDate, qFilterOfAttItemValue});

        List<DynamicObject> records = filterByExAttribute(recordDatas, ids);

        // The guard keeps the key stream and the JSON serialisation from running unless debug
        // logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("getExDateByPersonMonth query exrecord datas id : {}", JSON.toJSONString(records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList())));
        }
        Set<Date> dates = records.stream()
                .map(dyn -> dyn.getDate("recorddate"))
                .collect(Collectors.toSet());
        List<String> res = Lists.newArrayListWithCapacity(dates.size());
        dates.stream().forEach(date -> res.add(WTCDateUtils.date2Str(date, "yyyy-MM-dd")));
        LOG.info("getExDateByPersonMonth return result : {}", res);

        return res;
    }

    /**
     * Returns the distinct days on which the employee has matching records, checking each record
     * against the inclusive date range of its own attendance file, found by the record's attfileid
     * id. A null or empty map, a null or zero employee, or empty ids gives an empty list.
     */
    @Override
    public List<String> getExRecordByAttFileBo(Long employeeId, Map<Long, Tuple<Date, Date>> attFileBoidMap, Set<Long> ids) {
        List<String> res = Lists.newArrayListWithCapacity(16);
        if (attFileBoidMap == null || attFileBoidMap.isEmpty() || employeeId == null || employeeId == 0 || CollectionUtils.isEmpty(ids)) {
            LOG.info("getExRecordByAttFileBo res is null");
            return res;
        }
        QFilter qFilterOfEmployee = new QFilter("employee", "=", employeeId);
        Date startDate = null;
        Date endDate = null;
        // A single query covers every file: the loop widens to the earliest start and the latest
        // end among the entries and skips null bounds. For example, ranges from day 1 to day 10
        // and from day 5 to day 20 give one query from day 1 to day 20.
        for (Map.Entry<Long, Tuple<Date, Date>> info : attFileBoidMap.entrySet()) {
            Tuple<Date, Date> tuple = info.getValue();
            Date s1 = tuple.getKey();
            Date e1 = tuple.getValue();
            if (s1 != null && (startDate == null || s1.compareTo(startDate) <= 0)) {
                startDate = s1;
            }
            if (e1 != null && (endDate == null || e1.compareTo(endDate) >= 0)) {
                endDate = e1;
            }
        }
        // If every entry lacks a start, or every entry lacks an end, there is no usable range and
        // nothing is queried.
        if (startDate == null || endDate == null) {
            LOG.info("getExRecordByAttFileBo res date is null");
            return res;
        }
        //接时间范围进行过滤
        qFilterOfEmployee.and(new QFilter("recorddate", ">=", startDate));
        qFilterOfEmployee.and(new QFilter("recorddate", "<=", endDate));

        String selectPro = "recorddate,exattributeid,attfileid";

        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);

        DynamicObject[] queryData = serviceHelper.query(selectPro,
                new QFilter[]{qFilterOfEmployee, qFilterOfItem, qFilterOfAttItemValue});
        if (queryData == null || queryData.length == 0) {
            return res;
        }
        List<DynamicObject> filteredList = Lists.newArrayListWithExpectedSize(queryData.length);
        // The wide query can return records that lie outside their own file's range; in the
        // example above, a record of the first file on day 15 is fetched and then dropped here.
        // Records of files not in the map, or records with a missing bound or date, are dropped as
        // well, and both bounds are inclusive.
        for (DynamicObject exRecord : queryData) {
            // The primitive id is boxed to Long for the lookup, so the map keys must be Long ids.
            long attFileId = exRecord.getLong("attfileid.id");
            Date date = exRecord.getDate("recorddate");
            Tuple<Date, Date> tuple = attFileBoidMap.get(attFileId);
            if (tuple == null || date == null) {
                continue;
            }
            Date s1 = tuple.getKey();
            Date e1 = tuple.getValue();
            if (s1 == null || e1 == null) {
                continue;
            }
            if (s1.compareTo(date) <= 0 && date.compareTo(e1) <= 0) {
                filteredList.add(exRecord);
            }
        }
        //exAttribute
        List<DynamicObject> records = filterByExAttribute(filteredList.toArray(new DynamicObject[0]), ids);
        Set<Date> dates = records.stream()
                .map(dyn -> dyn.getDate("recorddate"))
                .collect(Collectors.toSet());
        if (LOG.isDebugEnabled()) {
            LOG.debug("getExRecordByAttFileBo query exrecord datas id : {}", JSON.toJSONString(records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList())));
        }
        dates.stream().forEach(date -> res.add(WTCDateUtils.date2Str(date, "yyyy-MM-dd")));
        LOG.info("getExRecordByAttFileBo return result : {}", res);
        return res;
    }

    /**
     * Builds one map per matching record of an attendance file on one day, with the keys
     * punchcardPoint, exType, exProcess, shiftCard and filtertype. An unparseable day or empty ids
     * gives an empty list.
     */
    @Override
    public List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String day, Set<Long> ids) {
        LOG.info("getExDateByPersonMonth getExInfoByPersonDay  param :{} - {} - {}", attFileBid, day, ids);
        Date date = WTCDateUtils.str2Date(day, "yyyy-MM-dd");

        if (date == null || CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        QFilter qFilterOfAttFile = new QFilter("attfileid", "=", attFileBid);

        QFilter qFilterOfDate = new QFilter("recorddate", "=", date);

        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);
        DynamicObject[] recordDatas = serviceHelper
                .query(String.join(",", columns) + ",filtertype", new QFilter[]{qFilterOfAttFile, qFilterOfDate, qFilterOfItem, qFilterOfAttItemValue});

        List<DynamicObject> records = filterByExAttribute(recordDatas, ids);
        List<Map<String, String>> res = Lists.newArrayListWithCapacity(records.size());
        if (records.size() == 0) {
            return res;
        }
        LOG.info("getExInfoByPersonDay query exrecord datas id : {}", records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        // The shift card is computed once, from the first record's shift, and put into every map,
        // so all records of the day carry that shift's times.
        long shiftId = records.get(0).getLong("shiftid.id");
        String shiftCard = getShiftCard(shiftId);
        records.stream().forEach(dyn -> {
            String punchcardpoint = dyn.getString("punchcardpoint");
            String exType = String.valueOf(dyn.getLong("exattributeid.id"));
            DynamicObject exProcess = dyn.getDynamicObject("exprocessid");
            String exProcessStr = getExProcessStr(dyn, exProcess);

            String filterType = dyn.getString("filtertype");
            Map<String, String> map = Maps.newHashMapWithExpectedSize(ExRecordConstants.NUMBER_OF_INITSIZE_FOUR);
            // The caller's day string, not the parsed date, is prefixed to the short punch points.
            map.put("punchcardPoint", wrapPunchcardPoint(punchcardpoint, day));
            map.put("exType", exType);
            map.put("exProcess", exProcessStr);
            map.put("shiftCard", shiftCard);
            map.put("filtertype",filterType);
            res.add(map);
        });
        LOG.info("getExInfoByPersonDay return result : {}", res);
        return res;
    }

    /**
     * Produces the same per-day maps as getExInfoByAttFileBidDay, but selects by employee and
     * leaves out filtertype. There is no ids check here; empty ids still give an empty list
     * because filterByExAttribute returns one.
     */
    @Override
    public List<Map<String, String>> getExInfoByPersonDay(Long employeeId, String day, Set<Long> ids) {
        LOG.info("getExDateByPersonMonth getExInfoByPersonDay  param :{} - {} - {}", employeeId, day, ids);
        Date date = WTCDateUtils.str2Date(day, "yyyy-MM-dd");

        if (date == null) {
            return Lists.newArrayList();
        }
        //创建员工筛选条件
        QFilter qFilterOfEmployee = new QFilter("employee", "=", employeeId);

        QFilter qFilterOfDate = new QFilter("recorddate", "=", date);

        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);
        DynamicObject[] recordDatas = serviceHelper
                .query(String.join(",", columns), new QFilter[]{qFilterOfEmployee, qFilterOfDate, qFilterOfItem, qFilterOfAttItemValue});

        List<DynamicObject> records = filterByExAttribute(recordDatas, ids);
        List<Map<String, String>> res = Lists.newArrayListWithCapacity(records.size());
        if (records.size() == 0) {
            return res;
        }
        LOG.info("getExInfoByPersonDay query exrecord datas id : {}", records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        long shiftId = records.get(0).getLong("shiftid.id");
        String shiftCard = getShiftCard(shiftId);
        records.stream().forEach(dyn -> {
            String punchcardpoint = dyn.getString("punchcardpoint");
            String exType = String.valueOf(dyn.getLong("exattributeid.id"));
            DynamicObject exProcess = dyn.getDynamicObject("exprocessid");
            String exProcessStr = getExProcessStr(dyn, exProcess);

            Map<String, String> map = Maps.newHashMapWithExpectedSize(ExRecordConstants.NUMBER_OF_INITSIZE_FOUR);
            map.put("punchcardPoint", wrapPunchcardPoint(punchcardpoint, day));
            map.put("exType", exType);
            map.put("exProcess", exProcessStr);
            map.put("shiftCard", shiftCard);
            res.add(map);
        });
        LOG.info("getExInfoByPersonDay return result : {}", res);
        return res;
    }

    /**
     * Prefixes the day to each comma-separated point of exactly five characters, such as 08:30,
     * and keeps all other points unchanged. With day d, "08:30,17:45" becomes "d 08:30,d 17:45".
     */
    private String wrapPunchcardPoint(String punchcardpoint, String day) {
        String[] points = punchcardpoint.split(",");
        for (int i = 0; i < points.length; i++) {
            if (points[i].length() == 5) {
                points[i] = day + " " + points[i];
            }
        }
        return String.join(",", points);
    }

    /**
     * Keeps the records whose exattributeid id is in ids, in array order. Empty ids give an empty
     * list without reading the records, and since every query method routes through here, an empty
     * id set always yields no result.
     */
    private List<DynamicObject> filterByExAttribute(DynamicObject[] recordDatas, Set<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        return Arrays.stream(recordDatas)
                .filter(dyn -> ids.contains(dyn.getLong("exattributeid.id")))
                .collect(Collectors.toList());
    }

    /**
     * An absent process, or one with no entryentity rows, gives an empty string. Otherwise the
     * result is the list that ExRecordService.getRecordOperationIds returns for the entry rows
     * with this record's item id and attribute id, joined by commas.
     */
    private String getExProcessStr(DynamicObject exRecord, DynamicObject exProcess) {
        if (exProcess == null) {
            return "";
        }
        DynamicObjectCollection entry = exProcess.getDynamicObjectCollection("entryentity");
        if (entry == null || entry.size() == 0) {
            return "";
        }
        long itemId = exRecord.getLong("attitemid.id");
        long exAttributeId = exRecord.getLong("exattributeid.id");
        List<String> operationList = ExRecordService.getRecordOperationIds(entry, itemId, exAttributeId);
        return String.join(",", operationList);
    }

    /**
     * Joins the work start and end times of the shift's work details, comma separated.
     */
    public String getShiftCard(long shiftId) {

        // The shift is looked up through ShiftService with a one-element id set; an id missing
        // from the returned map gives an empty card.
        Map<Long, Shift> shiftEvalVoMapByVids = ShiftService.getInstance().getShiftEvalVoMapByVids(Collections.singleton(shiftId));

        Shift shift = shiftEvalVoMapByVids.get(shiftId);
        if (shift == null) {
            return "";
        }
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        List<String> dateStr = Lists.newArrayList();
        // Details are walked in list order, and one detail may add its start, its end or both. For
        // example, two work details each flagged as both start and end give
        // start1,end1,start2,end2.
        shiftDetailList.stream()
                .filter(shiftDetail -> SHIFT_OF_WORK.equals(shiftDetail.getOutWorkType()) ||
                        SHIFT_OF_WORK_CENTER.equals(shiftDetail.getOutWorkType()))
                .forEach(shiftDetail -> {
                    if (shiftDetail.isWorkTimeStart()) {
                        dateStr.add(shiftDetail.getShiftStartDateStr());
                    }
                    if (shiftDetail.isWorkTimeEnd()) {
                        dateStr.add(shiftDetail.getShiftEndDateStr());
                    }
                });
        return String.join(",", dateStr);
    }

    /**
     * Deletes all exception records of the given attendance files, then their confirmation records
     * together with the related confirmations that ExRecordService.querySameConfirmRecord returns
     * for them. A null or empty list, or no files found, returns without deleting anything.
     */
    @Override
    public void deleteExRecord(List<Long> attFileBoIdList) {
        if (attFileBoIdList == null || attFileBoIdList.isEmpty()) {
            return;
        }
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setSetBoIds(new HashSet<>(attFileBoIdList));
        queryParam.setProperties(AttFileQueryParam.baseProperties);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // Records reference files by attfilevid, so the files' own ids are collected here, and the
        // earliest firstbsed among the files becomes a lower bound on recorddate.
        List<Long> attFileVIdList = new ArrayList<>(attFileDys.size());
        Date bseDate = null;
        for (DynamicObject attFileDy : attFileDys) {
            attFileVIdList.add(attFileDy.getLong("id"));
            Date attFileBsedDate = attFileDy.getDate("firstbsed");
            if (attFileBsedDate != null && (bseDate == null || attFileBsedDate.before(bseDate))) {
                bseDate = attFileBsedDate;
            }
        }
        if (attFileVIdList.isEmpty()) {
            return;
        }
        QFilter vidFilter = new QFilter("attfilevid", "in", attFileVIdList);
        // If no file has a firstbsed date, the bound is left out and records of every date are
        // removed.
        if (bseDate != null) {
            vidFilter.and(new QFilter("recorddate", ">=", bseDate));
        }
        QFilter[] attFileQFilter = vidFilter.toArray();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");
        HRBaseServiceHelper confirmHelper = new HRBaseServiceHelper("wtte_exrecordconfirm");
        // Sets the row count per read and per delete for both entities; 200000 is the fallback
        // value passed with the parameter key.
        final int batchSize = WTCAppContextHelper.getWTCParamWithSystemCompat().getIntValue("kd.wtc.wtte.exrecord.batch.query.delete.num", 200000);
        Set<Long> confirmIdSet = new HashSet<>(16);
        List<Long> batchIds;
        // The same filter is run again on each pass. A pass reads at most batchSize rows and
        // deletes them, so the next pass sees only the remainder, and the loop ends on the first
        // empty read. With 450000 matching rows and the fallback size, the passes delete 200000,
        // 200000 and 50000, and an empty read then stops the loop. Confirmation ids are gathered
        // across all passes.
        do {
            batchIds = new ArrayList<>(10);
            try (DataSet rows = serviceHelper.queryDataSet("wtte_exrecord", "id,exrecordconfirmid", attFileQFilter, null, batchSize)) {
                while (rows.hasNext()) {
                    Row row = rows.next();
                    batchIds.add(row.getLong("id"));
                    long confirmId = row.getLong("exrecordconfirmid");
                    // A zero id means the record has no confirmation link, so it is not collected.
                    if (confirmId != 0) {
                        confirmIdSet.add(confirmId);
                    }
                }
            }
            if (WTCCollections.isNotEmpty(batchIds)) {
                serviceHelper.delete(batchIds.toArray(new Long[0]));
            }
        } while (WTCCollections.isNotEmpty(batchIds));
        if (!confirmIdSet.isEmpty()) {
            Set<Long> confirmIdToDelete = new HashSet<>(16);
            List<Long> confirmIdList = new ArrayList<>(confirmIdSet);
            // Confirmation ids are loaded in slices of batchSize so the in filter stays bounded,
            // and Math.min cuts the last short slice; for example, 450000 ids give slices of
            // 200000, 200000 and 50000.
            for (int i = 0; i < confirmIdList.size(); i += batchSize) {
                List<Long> batchConfirmIds = confirmIdList.subList(i, Math.min(i + batchSize, confirmIdList.size()));
                DynamicObject[] confirmDys = confirmHelper.loadDynamicObjectArray(new QFilter[]{
                        new QFilter("id", "in", batchConfirmIds)
                });
                // Only confirmations that still exist are loaded, so ids whose rows are already
                // gone are never passed to delete.
                if (confirmDys.length > 0) {
                    confirmIdToDelete.addAll(Arrays.stream(confirmDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
                    // Related confirmations go into the same set as the loaded ones, so an id
                    // reached both ways is deleted once.
                    Map<Long, List<DynamicObject>> otherConfirmDy = ExRecordService.querySameConfirmRecord(Lists.newArrayList(confirmDys));
                    for (Map.Entry<Long, List<DynamicObject>> entry : otherConfirmDy.entrySet()) {
                        List<DynamicObject> otherConfirmOldDy = entry.getValue();
                        if (WTCCollections.isNotEmpty(otherConfirmOldDy)) {
                            confirmIdToDelete.addAll(otherConfirmOldDy.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
                        }
                    }
                }
            }
            if (!confirmIdToDelete.isEmpty()) {
                List<Long> deleteList = new ArrayList<>(confirmIdToDelete);
                // Deletion reuses the slicing of the load loop, so no delete call exceeds
                // batchSize ids.
                for (int i = 0; i < deleteList.size(); i += batchSize) {
                    List<Long> batch = deleteList.subList(i, Math.min(i + batchSize, deleteList.size()));
                    confirmHelper.delete(batch.toArray(new Long[0]));
                }
            }
        }
    }
}
