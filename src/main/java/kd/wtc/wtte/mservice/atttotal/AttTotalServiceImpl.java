/*
 * Deletes the accounting (total) records of discarded attendance files, clearing the current
 * tables first and then the history tables. For each main/detail table pair, it splits the file
 * ids into chunks of a configured size and queries the main records' ids by attfileid. It then
 * deletes those main records by id, and deletes the detail rows whose attmain field holds one of
 * those ids.
 */
package kd.wtc.wtte.mservice.atttotal;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCProperties;

/**
 * @Description 核算数据服务实现类
 */
public class AttTotalServiceImpl implements IAttTotalService {

    @Override
    public void attFileDiscard(List<Long> attFileIdList) {
        // Both table pairs share the same layout (main rows keyed by attfileid, detail rows keyed
        // by attmain), so one helper serves current and history data.
        deleteAttRecord(attFileIdList, "wtte_atttotalbase", "wtte_atttotaldetail");
        deleteAttRecord(attFileIdList, "wtte_atttotalbasehis", "wtte_atttotaldetailhis");
    }

    private void deleteAttRecord(List<Long> attFileIdList, String mainPageNumber, String detailPageNumber){
        WTCProperties wtcProperties = WTCAppContextHelper.getBean(WTCProperties.class);
        // The batch size comes from application properties and defaults to 200000; it limits both
        // the file-id chunks and the main-id chunks below.
        int batchSize = wtcProperties.getIntValue("kd.wtc.wtte.attrecord.discard.batchSize", 200000);
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper(mainPageNumber);
        IDataEntityType dataEntityType = baseHelper.generateEmptyDynamicObject().getDataEntityType();
        int total = attFileIdList.size();
        for (int i = 0; i < total; i += batchSize) {
            // Chunks are subList views; for example, 450000 ids with a batch of 200000 give the
            // ranges [0,200000), [200000,400000) and [400000,450000).
            List<Long> batchAttFileIds = attFileIdList.subList(i, Math.min(i + batchSize, total));
            DynamicObject[] mainDys = baseHelper.queryOriginalArray("id",
                    new QFilter[]{new QFilter("attfileid", "in", batchAttFileIds)});
            // A chunk with no main records is skipped, so no detail delete is issued for it.
            if (null == mainDys || mainDys.length == 0){
                continue;
            }
            List<Long> mainIdBatch = Arrays.stream(mainDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // Main rows go first; the details are then found only through the collected ids, so
            // they are still reached after their main rows are gone.
            DeleteServiceHelper.delete(dataEntityType, mainIdBatch.toArray());
            int mainTotal = mainIdBatch.size();
            // The main ids are re-chunked because one chunk of files can match more main records
            // than the batch size allows in a single IN filter.
            for (int j = 0; j < mainTotal; j += batchSize) {
                List<Long> batchMainIds = mainIdBatch.subList(j, Math.min(j + batchSize, mainTotal));
                DeleteServiceHelper.delete(detailPageNumber, new QFilter[]{new QFilter("attmain", "in", batchMainIds)});
            }
        }
    }
}
