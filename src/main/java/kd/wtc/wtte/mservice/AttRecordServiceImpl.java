/*
 * Reads attendance records and period totals for people or attendance files, and deletes records
 * from a given date onward. Each query first reads matching header rows from a base table,
 * collects their ids, and then reads the matching detail rows by their attmain link. Where the
 * output is keyed by attendance file, the header rows carry the file id, either through a DataSet
 * join or through a header-id-to-file map that the caller passes in. Public methods check their
 * inputs, turn detail rows into nested maps keyed by item, file, date or person-period string, and
 * close every DataSet they open.
 */
package kd.wtc.wtte.mservice;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCProperties;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.mservice.api.IAttRecordService;

/**
 * 考勤数据读取模块，含考勤记录、汇总等.
 *
 */
public class AttRecordServiceImpl implements IAttRecordService {
    /**
     * 全局日志定义.
     */
    private static final Log LOG = LogFactory.getLog(AttRecordServiceImpl.class);
    /**
     * Used both as the detail column name and as the key for the item id in the returned maps, so
     * the output key always matches the column that was read.
     */
    private static final String ATTITEMID = "attitemid";
    private static final String SPECIFY_DATE = "specifyDate";
    private static final String ATT_PERSON_ID = "attPersonId";

    /**
     * 考勤项目集合
     */
    private static final String ATT_ITEM_SET = "attItemSet";

    /**
     * Passed as the resource-group argument to ResManager.loadKDString, so the localized
     * validation messages in the map-based checkParam are looked up in this group.
     */
    private static final String WTC_WTTE_MSERVICE = "wtc-wtte-mservice";

    /**
     * Returns one map per detail row of the file's period total: the item id under ATTITEMID and
     * the value under "value". An empty or null item set returns an empty list before any check. A
     * null period string fails the null check. A period string with fewer than three "_"-separated
     * parts returns an empty list, because getAttPeriodId reads the second part. String.valueOf
     * turns a null BigDecimal into the text "null".
     */
    @Override
    public List<Map<String, String>> listSummaryAttItemsByAttFileBo(Long attFileBoid, String personAttPeriodId, Set<Long> attItemSet) {
        // 获取方案期下指定项目的汇总数据
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(10);
        if (CollectionUtils.isEmpty(attItemSet)) {
            return resultList;
        }
        // A linked map, so checkAttPersonIdAndAttItemSet visits the keys in insertion order and
        // reports the first null parameter in a fixed order.
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);
        checkMap.put("personAttPeriodId", personAttPeriodId);
        checkMap.put(ATT_ITEM_SET, attItemSet);
        checkAttPersonIdAndAttItemSet(checkMap);
        // Must run before the query, because queryAttfileAttTotal calls getAttPeriodId, which
        // would fail on a string without a second segment. For example, "a_5" has only two parts
        // and is rejected here.
        if (!personAttPeriodId.contains("_") || personAttPeriodId.split("_").length < 3) {
            return resultList;
        }
        try (DataSet dataSet = queryAttfileAttTotal(attFileBoid, personAttPeriodId, attItemSet)) {
            // A null DataSet means no header row matched, so there are no details to read.
            if (null == dataSet) {
                return resultList;
            }
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
                resultMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
                resultMap.put("value", String.valueOf(row.getBigDecimal("valuelong")));
                resultList.add(resultMap);
            }
        }
        return resultList;
    }

    /**
     * Same output shape as the file-based variant, but filtered by employee. The person id, period
     * string and item set must all be non-null, otherwise a RuntimeException names the first null
     * parameter. Unlike the file variant, an empty item set is not short-circuited and goes on to
     * the query.
     */
    @Override
    public List<Map<String, String>> listSummaryAttItems(Long attPersonId, String personAttPeriodId, Set<Long> attItemSet) {
        // 获取方案期下指定项目的汇总数据
        // 1.校验入参
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);
        checkMap.put("personAttPeriodId", personAttPeriodId);
        checkMap.put(ATT_PERSON_ID, attPersonId);
        checkMap.put(ATT_ITEM_SET, attItemSet);
        checkAttPersonIdAndAttItemSet(checkMap);
        
        // 2.处理返回结果
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(10);
        // The split needs at least three parts so that the second part can be parsed as the
        // attendance period id. Any shorter string gives an empty list instead of an exception.
        if (!personAttPeriodId.contains("_") || personAttPeriodId.split("_").length < 3) {
            return resultList;
        }
        try (DataSet dataSet = queryPersonAttTotal(attPersonId, personAttPeriodId, attItemSet)) {
            if (null == dataSet) {
                return resultList;
            }
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
                resultMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
                resultMap.put("value", String.valueOf(row.getBigDecimal("valuelong")));
                resultList.add(resultMap);
            }
        }
        return resultList;
    }

    /**
     * Returns the detail values of one person between two dates, both inclusive. Both dates are
     * truncated to midnight first, so a time of day in endDate does not cut off that day's
     * records. The result is keyed by "yyyy-MM-dd", and each key holds the records of that date as
     * {attitemid, value}, in the order the DataSet returns them. The value is the detail row's
     * valuestring as stored.
     */
    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId, Date startDate, Date endDate,
                                                                                Set<Long> attItemSet) {
        // 根据时间范围查询指定项目的出勤记录
        // 1.校验入参
        LOG.info("AttRecordServiceImpl.listDetailAttItemsByDateScope inputparams person:{},startdate:{},enddate:{},attItemSet:{}", attPersonId,
                startDate, endDate, attItemSet);
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);
        checkMap.put("startdate", startDate);
        checkMap.put("enddate", endDate);
        checkMap.put(ATT_PERSON_ID, attPersonId);
        checkMap.put(ATT_ITEM_SET, attItemSet);
        checkAttPersonIdAndAttItemSet(checkMap);
        // Checked after truncation, so two times on the same day pass. For example, 18:00 to 09:00
        // of one date become equal midnights.
        if (startDate.after(endDate)) {
            throw new RuntimeException("startDate is greater than endDate.");
        }
        
        // 2.处理返回结果
        Map<String, List<Map<String, String>>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        try (DataSet dataSet = queryPersonAttRecord(attPersonId, startDate, endDate, attItemSet)) {
            if (null == dataSet) {
                return resultMap;
            }
            // Created per call because SimpleDateFormat is not thread-safe and this service may be
            // called concurrently.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // computeIfAbsent groups several items of the same day under one date key instead
                // of overwriting them.
                List<Map<String, String>> maps = resultMap.computeIfAbsent(sdf.format(row.getDate("owndate")), key -> Lists.newArrayListWithExpectedSize(2));
                Map<String, String> tempMap = Maps.newLinkedHashMapWithExpectedSize(2);
                tempMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
                tempMap.put("value", row.getString("valuestring"));
                maps.add(tempMap);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttRecordServiceImpl.listDetailAttItemsByDateScope output {}", JSONArray.toJSON(resultMap));
        }
        return resultMap;
    }


    /**
     * 校验参数
     *
     * @param attfileMultBoQueryMap
     */
    private void checkParam(Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap) {

        if (CollectionUtils.isEmpty(attfileMultBoQueryMap)) {
            throw new RuntimeException("attFile info is null.");
        }

        for (Map.Entry<Long, Tuple<Date, Date>> entry : attfileMultBoQueryMap.entrySet()) {
            Long bid = entry.getKey();
            if (bid == null) {
                throw new RuntimeException("attFile bid is null.");
            }
            Date startDate = entry.getValue().getKey();
            if (startDate == null) {
                throw new RuntimeException("startDate is null.");
            }
            Date endDate = entry.getValue().getValue();
            if (endDate == null) {
                throw new RuntimeException("endDate is null.");
            }
            //开始日期大于结束日期
            if (startDate.after(endDate)) {
                throw new RuntimeException("startDate is greater than endDate.");
            }

        }

    }

    /**
     * Returns detail values for several attendance files, each with its own inclusive date range.
     * The result is keyed only by date string, so entries from different files on the same day go
     * into one list. An empty item set returns an empty map before the file map is validated.
     */
    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByMutilBo(
            Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap,
            Set<Long> attItemSet) {

        // 根据时间范围查询指定项目的出勤记录
        // 1.校验入参
        LOG.info("AttRecordServiceImpl.listDetailAttItemsByDateScope inputparams attfileMultBoQueryParam:{} attItemSet:{}",
                attfileMultBoQueryMap, attItemSet);

        // 2.处理返回结果
        Map<String, List<Map<String, String>>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        if (CollectionUtils.isEmpty(attItemSet)) {
            return resultMap;
        }

        // 2.校验入参
        checkParam(attfileMultBoQueryMap);

        // 3.获取查询时间 最早和最晚
        Optional<Tuple<Date, Date>> startDateOption = attfileMultBoQueryMap.values().stream()
                .min(Comparator.comparing(ob -> ob.getKey()));
        Optional<Tuple<Date, Date>> endDateOption = attfileMultBoQueryMap.values().stream()
                .max(Comparator.comparing(ob -> ob.getValue()));

        // 3.查询数据库
        if (startDateOption.isPresent() && endDateOption.isPresent()) {
            Date startDate = startDateOption.get().getKey();
            Date endDate = endDateOption.get().getValue();
            // Filled by queryAttFileAttRecord with header id → attendance file id. The detail rows
            // carry only attmain, so this map is how each row finds its file.
            Map<Long, Long> attfileMap = Maps.newHashMapWithExpectedSize(16);

            try (DataSet dataSet = queryAttFileAttRecord(attfileMultBoQueryMap.keySet(), startDate, endDate, attItemSet, attfileMap)) {
                if (null == dataSet) {
                    return resultMap;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long mid = row.getLong("attmain");
                    Long bid = attfileMap.get(mid);

                    // A null here means the detail row's attmain matched no header that was read,
                    // so the row cannot be given a file.
                    if (bid == null) {
                        continue;
                    }
                    Date ownDate = row.getDate("owndate");
                    if (ownDate == null) {
                        continue;
                    }
                    // Truncated to midnight so the range check compares whole days. The date key
                    // below is formatted from the raw date, which gives the same day text.
                    ownDate = WTCDateUtils.getZeroDate(ownDate);
                    Tuple<Date, Date> tuple = attfileMultBoQueryMap.get(bid);
                    //owndate 不在该档案的查询区间内则跳过
                    if (tuple.getKey().compareTo(ownDate) > 0 || tuple.getValue().compareTo(ownDate) < 0) {
                        continue;
                    }

                    List<Map<String, String>> maps = resultMap.computeIfAbsent(sdf.format(row.getDate("owndate")), key -> Lists.newArrayListWithExpectedSize(2));
                    Map<String, String> tempMap = Maps.newLinkedHashMapWithExpectedSize(2);
                    tempMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
                    tempMap.put("value", row.getString("valuestring"));
                    maps.add(tempMap);
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttRecordServiceImpl.listDetailAttItemsByDateScope output {}", JSONArray.toJSON(resultMap));
        }
        return resultMap;
    }

    /**
     * Returns attendance file id → (item id → summed value) for one date. The lists are copied
     * into HashSets, which removes duplicate ids before they go into the IN filters. Only files
     * with at least one matching detail row appear as keys.
     */
    @Override
    public Map<Long, Map<Long, Double>> getDailyAttItemDataByDate(List<Long> attItemSet, Date ownDate, List<Long> attFileSet) {
        final Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(16);
        try (DataSet dataSet = queryAttRecord(ownDate, new HashSet<>(attItemSet), new HashSet<>(attFileSet))) {
            if (null == dataSet) {
                return resultMap;
            }
            // The grouping adds up valuelong for each (item, file) pair, because one file can have
            // several records on that day. For example, rows of 2 and 3 for item 5 of file 9 give
            // 5.0. The grouped DataSet is closed by its own try block.
            try (DataSet groupDataSet = dataSet.groupBy(new String[]{"attitemid", "attfileid"}).sum("valuelong", "valuelong").finish()) {
                for (Row row : groupDataSet) {
                    Long attItemId = row.getLong(ATTITEMID);
                    Long attFileId = row.getLong("attfileid");
                    Double valueLong = row.getDouble("valuelong");
                    Map<Long, Double> itemValueMap = resultMap.computeIfAbsent(attFileId, e -> new HashMap<>(16));
                    itemValueMap.put(attItemId, valueLong);
                }
            }
        }

        return resultMap;
    }

    /**
     * Same shape as getDailyAttItemDataByDate, but reads period totals for one attendance period
     * id instead of daily records. The sums are built by dealResultMap.
     */
    @Override
    public Map<Long, Map<Long, Double>> getAttItemValueByPeriod(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet) {
        final Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(16);
        try (DataSet dataSet = queryAttTotal(perattperiodId, attItemSet, attFileSet)) {
            if (null == dataSet) {
                return resultMap;
            }
            dealResultMap(dataSet, resultMap);
        }
        return resultMap;
    }

    /**
     * Groups the joined rows by (attitemid, attfileid), sums valuelong, and writes each sum into
     * resultMap[fileId][itemId]. The parameter is reassigned to the grouped DataSet, so the loop
     * reads the aggregated rows and not the raw ones, and that grouped DataSet is closed here.
     */
    private void dealResultMap(DataSet dataSet, Map<Long, Map<Long, Double>> resultMap) {
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"attitemid", "attfileid"});
        groupbyDataSet.sum("valuelong");
        dataSet = groupbyDataSet.finish();
        for (Row row : dataSet) {
            Long attItemId = row.getLong(ATTITEMID);
            Long attFileId = row.getLong("attfileid");
            Double valueLong = row.getDouble("valuelong");
            Map<Long, Double> itemValueMap = resultMap.computeIfAbsent(attFileId, e -> new HashMap<>(16));
            itemValueMap.put(attItemId, valueLong);
        }
        dataSet.close();
    }

    /**
     * Sums period totals per (file, item) over several attendance periods. Null dates or any empty
     * list return an empty map and only log the inputs. The date pair selects only person periods
     * whose begin date is on or after startDate and whose end date is on or before endDate.
     */
    @Override
    public Map<Long, Map<Long, Double>> getAttItemValueByPeriodSet(List<Long> perattperiodIdSet,
                                                                   List<Long> attItemSet,
                                                                   List<Long> attFileSet,
                                                                   Date startDate, Date endDate) {

        final Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(16);

        if (CollectionUtils.isEmpty(perattperiodIdSet) || CollectionUtils.isEmpty(attItemSet) ||
                CollectionUtils.isEmpty(attFileSet)
                || startDate == null || endDate == null) {
            LOG.info("AttRecordServiceImpl.getAttItemValueByPeriodSet input param perattperiodIdSet:{} " +
                            "attItemSet:{} " +
                            "attFileSet:{}" +
                            " startDate:{}" +
                            " endDate:{}",
                    perattperiodIdSet,
                    attItemSet,
                    attFileSet,
                    startDate,
                    endDate
            );
            return resultMap;
        }
        // The lists are copied into sets so that duplicate ids collapse before they are used as IN
        // filter values.
        try (DataSet dataSet =
                     queryAttTotalByPeriodIdSet(new HashSet<>(perattperiodIdSet),
                             new HashSet<>(attItemSet),
                             new HashSet<>(attFileSet), startDate, endDate)) {
            if (null == dataSet) {
                return resultMap;
            }
            dealResultMap(dataSet, resultMap);
        }
        LOG.info("AttRecordServiceImpl.getAttItemValueByPeriodSet output param resultMap:{}", resultMap);
        return resultMap;
    }

    /**
     * Reads header rows of the period totals, then their details for the requested items, and
     * joins details to headers on attmain = id so that each output row carries attfileid. Returns
     * null when no header matches. The file filter uses the attfilevid column.
     */
    private DataSet queryAttTotalByPeriodIdSet(Set<Long> perattperiodIdSet, Set<Long> attItemSet,
                                               Set<Long> attFileSet, Date startDate, Date endDate) {
        QFilter[] baseFilters = new QFilter[4];
        baseFilters[0] = new QFilter("perattperiodid", "in", perattperiodIdSet);
        // A single id is filtered with equals instead of IN. The result is the same and the
        // condition is simpler.
        if (!CollectionUtils.isEmpty(perattperiodIdSet) && perattperiodIdSet.size() == 1) {
            baseFilters[0] = new QFilter("perattperiodid", QCP.equals, new ArrayList<>(perattperiodIdSet).get(0));
        }
        baseFilters[1] = new QFilter("attfilevid", QCP.in, attFileSet);
        baseFilters[2] = new QFilter("perperiodbegindate", QCP.large_equals, startDate);
        baseFilters[3] = new QFilter("perperiodenddate", QCP.less_equals, endDate);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryAttTotal", "id,attfileid", baseFilters);

        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        // The ids are read from a copy, leaving baseDataSet itself for the join at the end.
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        copy.close();
        if (WTCCollections.isEmpty(ids)) {
            baseDataSet.close();
            return null;
        }
        QFilter[] detailFilters = new QFilter[3];
        // The detail filter reuses the period condition from the header filter, so the details are
        // narrowed by the same period ids.
        detailFilters[0] = baseFilters[0];
        detailFilters[1] = new QFilter(ATTITEMID, "in", attItemSet);
        detailFilters[2] = new QFilter("attmain", "in", ids);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuelong", "attmain"});
        final DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal", select, detailFilters);
        return detailDataSet.join(baseDataSet).on("attmain", "id").select(new String[]{ATTITEMID, "valuelong", "attfileid"}).finish();
    }

    /**
     * Throws a RuntimeException naming the key of the first null value, in the map's iteration
     * order. Empty collections pass, because only null is checked.
     */
    private void checkAttPersonIdAndAttItemSet(Map<String, Object> checkInputParamMap) {

        for (Map.Entry<String, Object> mapEntry : checkInputParamMap.entrySet()) {
            if (mapEntry.getValue() == null) {
                throw new RuntimeException(mapEntry.getKey() + " is null.");
            }
        }
    }

    /**
     * Reads the daily records of one date for a set of files. Both header and detail are filtered
     * on owndate, which narrows the detail read by date as well as by header id. Details are
     * joined back to headers to attach attfileid. Returns null when no header matches that date
     * and those files.
     */
    private DataSet queryAttRecord(Date ownDate, Set<Long> attItemSet, Set<Long> attFileSet) {
        QFilter[] baseFilters = new QFilter[2];
        baseFilters[0] = new QFilter("owndate", QCP.equals, ownDate);
        baseFilters[1] = new QFilter("attfileid", "in", attFileSet);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryAttRecord", "id,attfileid", baseFilters);
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();

            ids.add(row.getLong("id"));
        }
        copy.close();
        if (WTCCollections.isEmpty(ids)) {
            baseDataSet.close();
            return null;
        }
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("owndate", QCP.equals, ownDate);
        detailFilters[1] = new QFilter("attmain", "in", ids);
        detailFilters[2] = new QFilter(ATTITEMID, "in", attItemSet);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuelong", "attmain"});
        DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttRecord", select, detailFilters);
        return detailDataSet.join(baseDataSet).on("attmain", "id").select(new String[]{ATTITEMID, "valuelong", "attfileid"}).finish();
    }

    /**
     * Two-step read of period totals for one period id and a set of files. The output has the
     * columns attitemid, valuelong and attfileid through the attmain = id join. Returns null when
     * no header matches.
     */
    private DataSet queryAttTotal(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet) {
        QFilter[] baseFilters = new QFilter[2];
        baseFilters[0] = new QFilter("perattperiodid", QCP.equals, perattperiodId);
        baseFilters[1] = new QFilter("attfileid", "in", attFileSet);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryAttTotal", "id,attfileid", baseFilters);

        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        copy.close();
        if (WTCCollections.isEmpty(ids)) {
            baseDataSet.close();
            return null;
        }
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("perattperiodid", QCP.equals, perattperiodId);
        detailFilters[1] = new QFilter(ATTITEMID, "in", attItemSet);
        detailFilters[2] = new QFilter("attmain", "in", ids);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuelong", "attmain"});
        final DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal", select, detailFilters);
        return detailDataSet.join(baseDataSet).on("attmain", "id").select(new String[]{ATTITEMID, "valuelong", "attfileid"}).finish();
    }


    /**
     * Reads records for a set of files over an inclusive date range. As a side effect it fills
     * attfileMap with header id → file id, and the caller needs that map to place each row.
     * Details are returned without a join, with attmain and owndate selected so the caller can map
     * and filter them.
     */
    private DataSet queryAttFileAttRecord(Set<Long> attfileBoidSet, Date startDate, Date endDate,
                                          Set<Long> attItemSet, Map<Long, Long> attfileMap) {

        QFilter[] baseFilters = new QFilter[3];
        baseFilters[0] = new QFilter("owndate", QCP.large_equals, startDate);
        baseFilters[1] = new QFilter("owndate", QCP.less_equals, endDate);
        baseFilters[2] = new QFilter("attfileid", QCP.in, attfileBoidSet);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        String baseSelect = WTCStringUtils.joinOnComma(new String[]{"attfileid", "id"});
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryPersonAttRecord", baseSelect, baseFilters);


        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            Long id = row.getLong("id");
            attfileMap.put(id, row.getLong("attfileid"));
        }
        copy.close();
        baseDataSet.close();
        // Returns null when no header matched, and attfileMap stays empty. The caller returns its
        // empty result in that case.
        if (WTCCollections.isEmpty(attfileMap.keySet())) {
            return null;
        }

        QFilter[] detailFilters = new QFilter[4];
        detailFilters[0] = new QFilter("owndate", QCP.large_equals, startDate);
        detailFilters[1] = new QFilter("owndate", QCP.less_equals, endDate);
        detailFilters[2] = new QFilter("attmain", QCP.in, attfileMap.keySet());
        detailFilters[3] = new QFilter(ATTITEMID, QCP.in, attItemSet);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        String select = WTCStringUtils.joinOnComma(new String[]{"attmain", ATTITEMID, "valuestring", "owndate"});
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord", select, detailFilters);
    }


    /**
     * Reads the records of one employee over an inclusive date range. The detail select leaves out
     * attmain, because the caller groups only by date and does not need the header link.
     */
    private DataSet queryPersonAttRecord(Long personId, Date startDate, Date endDate, Set<Long> attItemSet) {
        QFilter[] baseFilters = new QFilter[3];
        baseFilters[0] = new QFilter("owndate", QCP.large_equals, startDate);
        baseFilters[1] = new QFilter("owndate", QCP.less_equals, endDate);
        baseFilters[2] = new QFilter("employeeid", QCP.in, personId);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryPersonAttRecord", "id", baseFilters);

        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        copy.close();
        baseDataSet.close();

        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        QFilter[] detailFilters = new QFilter[4];
        detailFilters[0] = new QFilter("owndate", QCP.large_equals, startDate);
        detailFilters[1] = new QFilter("owndate", QCP.less_equals, endDate);
        detailFilters[2] = new QFilter("attmain", QCP.in, ids);
        detailFilters[3] = new QFilter(ATTITEMID, QCP.in, attItemSet);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuestring", "owndate"});
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord", select, detailFilters);
    }

    /**
     * Reads period totals of one employee. The header must match both the numeric period id (the
     * second segment of the string) and the full person-period string. The detail is narrowed by
     * the same numeric period id. Returns null when no header exists.
     */
    private DataSet queryPersonAttTotal(Long personId, String personAttPeriodId, Set<Long> attItemSet) {
        QFilter[] filters = new QFilter[3];
        filters[0] = new QFilter("perattperiodid", QCP.equals, getAttPeriodId(personAttPeriodId));
        filters[1] = new QFilter("attperattperiodid", QCP.equals, personAttPeriodId);
        filters[2] = new QFilter("employeeid", QCP.equals, personId);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryPersonAttTotal", "id", filters);

        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        // Read directly without copy(), because baseDataSet is not used again after the ids are
        // collected.
        while (baseDataSet.hasNext()) {
            Row row = baseDataSet.next();
            ids.add(row.getLong("id"));
        }
        baseDataSet.close();
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("perattperiodid", QCP.equals, getAttPeriodId(personAttPeriodId));
        detailFilters[1] = new QFilter(ATTITEMID, QCP.in, attItemSet);
        detailFilters[2] = new QFilter("attmain", QCP.in, ids);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuelong"});
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal", select, detailFilters);
    }

    /**
     * Same as queryPersonAttTotal but selects the header by attendance file id instead of
     * employee. Returns only attitemid and valuelong, because the caller already knows the file.
     */
    private DataSet queryAttfileAttTotal(Long attFileBoid, String personAttPeriodId, Set<Long> attItemSet) {
        QFilter[] filters = new QFilter[3];
        filters[0] = new QFilter("perattperiodid", QCP.equals, getAttPeriodId(personAttPeriodId));
        filters[1] = new QFilter("attperattperiodid", QCP.equals, personAttPeriodId);
        filters[2] = new QFilter("attfileid", QCP.equals, attFileBoid);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryPersonAttTotal", "id", filters);

        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        while (baseDataSet.hasNext()) {
            Row row = baseDataSet.next();
            ids.add(row.getLong("id"));
        }
        baseDataSet.close();
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("perattperiodid", QCP.equals, getAttPeriodId(personAttPeriodId));
        detailFilters[1] = new QFilter(ATTITEMID, QCP.in, attItemSet);
        detailFilters[2] = new QFilter("attmain", QCP.in, ids);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuelong"});
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal", select, detailFilters);
    }

    /**
     * 从人员考勤期间id（以"_"分隔）中取第二段作为考勤期间id
     */
    private Long getAttPeriodId(String personAttPeriodId) {
        // Throws if the second segment is not a number. For example, "x_7_y" gives 7.
        return Long.valueOf(personAttPeriodId.split("_")[1]);
    }

    /**
     * Collecting to a set removes repeats, so person-period strings that share a period id give
     * one filter value.
     */
    private Set<Long> getAttPeriodIds(List<String> perAttPeriodIds) {
        return perAttPeriodIds.stream().map(e -> Long.valueOf(e.split("_")[1]))
                .collect(Collectors.toSet());

    }

    /**
     * Returns file id → person-period string → item id → value. Any empty list, or any period
     * string that is empty or has fewer than three "_" parts, gives Collections.emptyMap(). That
     * map is immutable, unlike the mutable maps built when data is found.
     */
    @Override
    public Map<Long, Map<String, Map<Long, BigDecimal>>> getAttItemValueByPerAttPeriodIds(List<String> perAttPeriodIdSet, List<Long> attItemSet, List<Long> attFileSet) {
        if (CollectionUtils.isEmpty(attItemSet) ||
                CollectionUtils.isEmpty(perAttPeriodIdSet) || CollectionUtils.isEmpty(attFileSet)) {
            LOG.info("getAttItemValueByPerAttPeriodIds_perAttPeriodIdSet_error_attItemSet_{}_perAttPeriodIdSet_{}_attFileSet_{}", attItemSet,
                    perAttPeriodIdSet,
                    attFileSet
            );
            return Collections.emptyMap();
        }
        // A single bad string rejects the whole request, because the later parsing in
        // getAttPeriodIds would throw on it anyway.
        Optional<String> errorPeriodStr = perAttPeriodIdSet.stream().filter(e -> WTCStringUtils.isEmpty(e) || !e.contains("_") || e.split("_").length < 3).findFirst();
        if (errorPeriodStr.isPresent()) {
            LOG.info("getAttItemValueByPerAttPeriodIds_perAttPeriodIdSet_error_{}", perAttPeriodIdSet);
            return Collections.emptyMap();
        }
        return queryAttFileAttTotal(attFileSet, perAttPeriodIdSet, attItemSet);
    }


    /**
     * Headers are matched on numeric period id, full person-period string and file id. Each header
     * id is stored with its person-period string and file. Detail rows are then placed into the
     * nested map through their attmain. If the same item appears twice for one header, the later
     * row overwrites the earlier one.
     */
    private Map<Long, Map<String, Map<Long, BigDecimal>>> queryAttFileAttTotal(List<Long> attFileBoIds, List<String> perAttPeriodIdSet, List<Long> attItemSet) {
        QFilter[] filters = new QFilter[3];
        Set<Long> attPeriodIds = getAttPeriodIds(perAttPeriodIdSet);
        filters[0] = new QFilter("perattperiodid", QCP.in, attPeriodIds);
        filters[2] = new QFilter("attfileid", QCP.in, attFileBoIds);
        filters[1] = new QFilter("attperattperiodid", QCP.in, perAttPeriodIdSet);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        String baseSelect = WTCStringUtils.joinOnComma(new String[]{"id", "attperattperiodid", "attfileid"});
        Map<Long, Map<String, Object>> baseDataMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        try (DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryPersonAttTotal", baseSelect, filters)) {
            while (baseDataSet.hasNext()) {
                Row row = baseDataSet.next();
                Map<String, Object> data = Maps.newHashMapWithExpectedSize(3);
                data.put("attperattperiodid", row.getString("attperattperiodid"));
                data.put("attfile", row.getLong("attfileid"));
                baseDataMap.put(row.getLong("id"), data);
            }
        }
        // No header means no details can match, so the detail query is skipped.
        if (WTCCollections.isEmpty(baseDataMap)) {
            return Collections.emptyMap();
        }
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("perattperiodid", QCP.in, attPeriodIds);
        detailFilters[1] = new QFilter(ATTITEMID, QCP.in, attItemSet);
        detailFilters[2] = new QFilter("attmain", QCP.in, baseDataMap.keySet());
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(new String[]{ATTITEMID, "valuelong", "attmain"});
        Map<Long, Map<String, Map<Long, BigDecimal>>> resultMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        try (final DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal", select, detailFilters)) {
            if (detailDataSet.isEmpty()) {
                return Collections.emptyMap();
            }
            while (detailDataSet.hasNext()) {
                Row row = detailDataSet.next();
                Map<String, Object> baseData = baseDataMap.get(row.getLong("attmain"));
                // Skips detail rows whose attmain is not among the headers read, which the map
                // lookup would otherwise turn into a null dereference.
                if (WTCCollections.isEmpty(baseData)) {
                    continue;
                }
                Long attFile = (Long) baseData.get("attfile");
                Map<String, Map<Long, BigDecimal>> attPerPeriodMap =
                        resultMap.computeIfAbsent(attFile, key -> Maps.newHashMapWithExpectedSize(16));
                String attPerPeriodStr = baseData.get("attperattperiodid").toString();
                Map<Long, BigDecimal> attItemMap =
                        attPerPeriodMap.computeIfAbsent(attPerPeriodStr, key -> Maps.newHashMapWithExpectedSize(16));
                attItemMap.put(row.getLong(ATTITEMID), row.getBigDecimal("valuelong"));
            }
        }
        return resultMap;
    }

    /**
     * Clears the live tables first and then the archived tables, with the same file list and
     * cutoff date. Records dated on or after earliestDate are removed from both.
     */
    @Override
    public void attFileDiscard(List<Long> attFileIdList, Date earliestDate) {
        // 删除earliestDate及之后的考勤记录和记录明细数据（正式数据及归档的数据）
        deleteAttRecord(attFileIdList, earliestDate, "wtte_attrecordbase", "wtte_attrecorddetail");
        deleteAttRecord(attFileIdList, earliestDate, "wtte_attrecordbasehis", "wtte_attrecorddetailhis");
    }

    /**
     * 删除earliestDate及之后的考勤记录和记录明细数据
     */
    private void deleteAttRecord(List<Long> attFileIdList, Date earliestDate, String mainPageNumber,
                                 String detailPageNumber) {
        if (CollectionUtils.isEmpty(attFileIdList)) {
            return;
        }
        // 设置删除分批大小
        int batchSize = WTCAppContextHelper.getBean(WTCProperties.class).getIntValue(
                "kd.wtc.wtte.attrecord.discard.batchSize", 200000);

        // 初始化服务帮助类
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper(mainPageNumber);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper(detailPageNumber);

        // 获取实体类型
        IDataEntityType mainEntityType = baseHelper.generateEmptyDynamicObject().getDataEntityType();
        IDataEntityType detailEntityType = detailHelper.generateEmptyDynamicObject().getDataEntityType();

        // 日期过虑条件
        QFilter ownDateQFilter = new QFilter("owndate", QCP.large_equals, earliestDate);

        // 分批处理档案
        int total = attFileIdList.size();
        for (int i = 0; i < total; i += batchSize) {
            List<Long> batchAttFileIds = attFileIdList.subList(i, Math.min(i + batchSize, total));
            QFilter attFileQFilter = new QFilter("attfileid", QCP.in, batchAttFileIds);
            // 查询考勤记录，若无记录，跳过该批
            DynamicObject[] mainDys = baseHelper.queryOriginalArray("id",
                    new QFilter[]{attFileQFilter, ownDateQFilter});
            // A file batch with no record on or after the date is skipped, so no detail query runs
            // for it.
            if (null == mainDys || mainDys.length == 0) {
                continue;
            }
            // 待删除的考勤记录ID
            List<Long> mainIdBatch = Arrays.stream(mainDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());

            // 批量删除记录
            DeleteServiceHelper.delete(mainEntityType, mainIdBatch.toArray());

            // 分批处理记录集合
            int mainTotal = mainIdBatch.size();
            for (int j = 0; j < mainTotal; j += batchSize) {
                // 批量查询、删除明细
                List<Long> batchMainIds = mainIdBatch.subList(j, Math.min(j + batchSize, mainTotal));
                QFilter midQFilter = new QFilter("attmain", QCP.in, batchMainIds);

                // 查询明细并删除
                DynamicObject[] detailDys = detailHelper.query("id",
                        new QFilter[]{ownDateQFilter, midQFilter});
                if (null == detailDys || detailDys.length == 0) {
                    continue;
                }
                // 分批删除明细，每批不超过batchSize
                List<Long> detailIdList = Arrays.stream(detailDys).map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList());
                int detailTotal = detailIdList.size();
                for (int k = 0; k < detailTotal; k += batchSize) {
                    List<Long> batchDetailIds = detailIdList.subList(k, Math.min(k + batchSize, detailTotal));
                    DeleteServiceHelper.delete(detailEntityType, batchDetailIds.toArray());
                }
            }
        }
    }


    /**
     * Returns file id → "yyyy-MM-dd" → item id → valuestring, for exact dates listed per file
     * instead of ranges. All dates of all files are queried together, and each row is then kept
     * only if its own file asked for that date.
     */
    @Override
    public Map<Long, Map<String, Map<Long, String>>> listDetailAttItems(Map<Long, List<String>> attfileQueryMap, List<Long> attItemList) {
        // 根据档案和日期范围查询指定项目的出勤记录
        // 1.校验入参
        LOG.info("AttRecordServiceImpl.listDetailAttItems inputparams attfileMultBoQueryMap:{} attItemSet:{}", attfileQueryMap, attItemList);

        // 2.处理返回结果
        Map<Long, Map<String, Map<Long, String>>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        if (CollectionUtils.isEmpty(attItemList)) {
            return resultMap;
        }

        // 2.校验入参，获取查询时间,档案id 和 日期的映射关系
        Set<Date> dateSet = Sets.newHashSetWithExpectedSize(16);
        // Validates the map and collects every parsed date into dateSet, which becomes the shared
        // owndate IN filter for both queries.
        checkParam(attfileQueryMap, dateSet);

        // 3.查询数据库
        Map<Long, Long> attfileMap = Maps.newHashMapWithExpectedSize(16);
        try (DataSet dataSet = queryAttFileAttRecord(attfileQueryMap.keySet(), dateSet, attItemList, attfileMap)) {
            if (null == dataSet) {
                return resultMap;
            }
            while (dataSet.hasNext()) {

                Row row = dataSet.next();
                Long mid = row.getLong("attmain");
                Long bid = attfileMap.get(mid);
                // 档案为空不合预期
                if (bid == null) {
                    continue;
                }
                // 获取该记录对应的归属日期
                Date ownDate = row.getDate("owndate");
                if (ownDate == null) {
                    continue;
                }
                String ownDateStr = WTCDateUtils.date2Str(ownDate, "yyyy-MM-dd");
                // 若记录对应的档案和时间范围不在查询条件中，则过滤。
                List<String> dates = attfileQueryMap.get(bid);
                // Drops rows whose date was asked for by another file. For example, with A → [day
                // 1] and B → [day 2], the query reads both days for both files, and A's row on day
                // 2 is removed here.
                if (WTCCollections.isEmpty(dates) || WTCStringUtils.isEmpty(ownDateStr) ||
                        !dates.contains(ownDateStr)) {
                    continue;
                }
                // 获得档案下的数据对应关系
                Map<String, Map<Long, String>> attfileOutMap = resultMap.computeIfAbsent(bid, key -> new HashMap<>());
                // 按照档案与日期维度输出 {"yyyy-MM-dd":{attitemid:value,attitemid:value}}
                Map<Long, String> tempMap = attfileOutMap.computeIfAbsent(ownDateStr, key -> new HashMap<>());
                // A later row for the same file, date and item replaces the earlier value.
                tempMap.put(row.getLong(ATTITEMID), row.getString("valuestring"));
            }
        }

        LOG.info("AttRecordServiceImpl.listDetailAttItems output {}", resultMap);

        return resultMap;
    }

    /**
     * Same two-step read as the range variant, but filters owndate with IN over the exact dates.
     * Fills attfileMap with header id → file id, and returns null when no header matches.
     */
    private DataSet queryAttFileAttRecord(Set<Long> attfileBoidSet, Set<Date> dateSet, List<Long> attItemList,
                                          Map<Long, Long> attfileMap) {
        // 查询考勤档案对应的记录主档
        QFilter[] baseFilters = new QFilter[2];
        baseFilters[0] = new QFilter("owndate", QCP.in, dateSet);
        baseFilters[1] = new QFilter("attfileid", QCP.in, attfileBoidSet);
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        String baseSelect = WTCStringUtils.joinOnComma(new String[]{"attfileid", "id"});
        final DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName()
                + ".queryPersonAttRecord", baseSelect, baseFilters);
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            Long id = row.getLong("id");
            attfileMap.put(id, row.getLong("attfileid"));
        }
        copy.close();
        baseDataSet.close();
        if (WTCCollections.isEmpty(attfileMap.keySet())) {
            return null;
        }
        // 按主档、日期和项目查询明细
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("owndate", QCP.in, dateSet);
        detailFilters[1] = new QFilter("attmain", QCP.in, attfileMap.keySet());
        detailFilters[2] = new QFilter(ATTITEMID, QCP.in, attItemList);
        // 获取分录
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        String select = WTCStringUtils.joinOnComma(new String[]{"attmain", ATTITEMID, "valuestring", "owndate"});
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord", select, detailFilters);

    }


    /**
     * Throws a localized KDException for an empty map, a null file id, an empty date list, or a
     * date string that WTCDateUtils.parseDate cannot parse as "yyyy-MM-dd". Each parsed date is
     * added to dateList, so an exception can leave that set partly filled.
     */
    private void checkParam(Map<Long, List<String>> attfileQueryMap, Set<Date> dateList) {

        if (CollectionUtils.isEmpty(attfileQueryMap)) {
            throw new KDException(ResManager.loadKDString("考勤档案信息不能为空。", "AttRecordServiceImpl_0", WTC_WTTE_MSERVICE,
                    new Object[0]));
        }

        for (Map.Entry<Long, List<String>> entry : attfileQueryMap.entrySet()) {
            Long bid = entry.getKey();
            if (bid == null) {
                throw new KDException(ResManager.loadKDString("考勤档案信息中考勤档案bid不能为空。", "AttRecordServiceImpl_1", WTC_WTTE_MSERVICE,
                        new Object[0]));
            }
            List<String> valueDate = entry.getValue();
            if (WTCCollections.isEmpty(valueDate)) {
                throw new KDException(ResManager.loadKDString("考勤档案信息中日期列表不能为空。", "AttRecordServiceImpl_2", WTC_WTTE_MSERVICE,
                        new Object[0]));
            }
            for (String dateStr : valueDate) {
                try {
                    dateList.add(WTCDateUtils.parseDate(dateStr, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    throw new KDException(ResManager.loadKDString("考勤档案信息中日期列表格式必须是yyyy-MM-dd。", "AttRecordServiceImpl_3", WTC_WTTE_MSERVICE,
                            new Object[0]));
                }
            }
        }
    }

}
