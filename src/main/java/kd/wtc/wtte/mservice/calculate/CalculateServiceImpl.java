/*
 * Removes, for discarded attendance files, the day and period trim/reset/move records, their
 * detail tables, the revision history, the count messages and the data JSON rows. All three public
 * methods read one batch size from properties (default 200000) and process the file ids in chunks
 * of that size. Header records that list files in an entry collection are loaded. Entries for the
 * discarded files are removed, the header is saved if other entries remain, and it is deleted once
 * its entries are empty. The other tables are deleted directly by a filter on their file field.
 */
package kd.wtc.wtte.mservice.calculate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCProperties;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.mservice.api.ICalculateService;

public class CalculateServiceImpl implements ICalculateService {

    @Override
    public void attFileDiscardAdjust(List<Long> attFileIdList) {
        // The batch size is read once and passed to every step, so all tables in this call use the
        // same chunk size.
        int batchSize = getBatchSize();
        //日期调整、日期归零、日期迁移、期间调整、期间归零、期间迁移记录（含历史）
        deleteFileEntry(attFileIdList, "wtte_daydetailtrim", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_daydetailtrimhis", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_daydetailreset", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_daydetailresethis", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_daydetailmove", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_daydetailmovehis", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_periodtrim", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_periodtrimhis", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_periodreset", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_periodresethis", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_periodmove", "entryentity", "attfilebase", batchSize);
        deleteFileEntry(attFileIdList, "wtte_periodmovehis", "entryentity", "attfilebase", batchSize);
        //日期调整明细，日期归零明细，日期迁移明细，期间调整明细，期间归零明细，期间迁移明细
        deleteDetail(attFileIdList, "wtte_daymovedetail", batchSize);
        deleteDetail(attFileIdList, "wtte_dayresetdetail", batchSize);
        deleteDetail(attFileIdList, "wtte_daytrimdetail", batchSize);
        deleteDetail(attFileIdList, "wtte_periodtrimdetail", batchSize);
        deleteDetail(attFileIdList, "wtte_periodmovedetail", batchSize);
        deleteDetail(attFileIdList, "wtte_periodresetdetail", batchSize);
        //单据更正记录
        batchDeleteByFilter(attFileIdList, "wtte_revisionhis", "attfilebase", batchSize);
    }

    @Override
    public void attFileDiscardAccountMsg(List<Long> attFileIdList) {
        int batchSize = getBatchSize();
        // The count message table is filtered on attfileid, not attfilebase.
        batchDeleteByFilter(attFileIdList, "wtte_countmsgrecord", "attfileid", batchSize);
    }

    @Override
    public void attFileDiscardDataJson(List<Long> attFileIdList) {
        int batchSize = getBatchSize();
        batchDeleteByFilter(attFileIdList, "wtte_datajson", "attfileid", batchSize);
    }

    /**
     * @param attFileIdList 档案ID集合
     * @param detailPageNumber 明细实体类
     * @param batchSize 最大批量处理量
     */
    private void deleteDetail(List<Long> attFileIdList, String detailPageNumber, int batchSize) {
        // This wrapper fixes the filter field to attfilebase for all detail tables.
        batchDeleteByFilter(attFileIdList, detailPageNumber, "attfilebase", batchSize);
    }

    /**
     * @param attFileIdList 档案ID集合
     * @param pageNumber 实体类
     * @param filterKey 过滤字段
     * @param batchSize 最大批量处理量
     */
    private void batchDeleteByFilter(List<Long> attFileIdList, String pageNumber, String filterKey, int batchSize) {
        // An empty file list returns without issuing any delete.
        if (WTCCollections.isEmpty(attFileIdList)) {
            return;
        }
        int total = attFileIdList.size();
        // For example, 250000 ids with a batch of 200000 give two delete calls, one for 200000 ids
        // and one for 50000.
        for (int i = 0; i < total; i += batchSize) {
            // 大批次ID获取
            List<Long> batch = attFileIdList.subList(i, Math.min(i + batchSize, total));
            // 删除记录
            DeleteServiceHelper.delete(pageNumber, new QFilter[]{new QFilter(filterKey, "in", batch)});
        }
    }

    /**
     * @param attFileIdList 档案ID集合
     * @param pageNumber 实体类
     * @param entryKey 分录key
     * @param fileKey 档案key
     * @param batchSize 最大批量处理量
     *
     */
    private void deleteFileEntry(List<Long> attFileIdList, String pageNumber, String entryKey, String fileKey, int batchSize) {
        if (WTCCollections.isEmpty(attFileIdList)) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        int total = attFileIdList.size();
        for (int i = 0; i < total; i += batchSize) {
            //分批处理。
            List<Long> batchAttFileIds = attFileIdList.subList(i, Math.min(i + batchSize, total));
            //实体下记录
            Set<Long> attFileBoIdSet = new HashSet<>(batchAttFileIds);
            // The filter on the entry field path loads whole header objects in which any entry
            // refers to a file in this chunk.
            DynamicObject[] attRecordTrimDys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(entryKey + "." + fileKey, "in", attFileBoIdSet)});
            if (attRecordTrimDys.length == 0) {
                continue;
            }
            //符合条件的ID集合
            List<Long> ids = Lists.newArrayListWithExpectedSize(attRecordTrimDys.length);
            //需要保存的集合
            List<DynamicObject> saveDyn = Lists.newArrayListWithExpectedSize(attRecordTrimDys.length);
            for (DynamicObject attRecordTrimDy : attRecordTrimDys) {
                //分录实体
                DynamicObjectCollection attFileDyColl = attRecordTrimDy.getDynamicObjectCollection(entryKey);
                // Only entries that point to a file in this chunk are removed; entries for other
                // files stay in the header.
                attFileDyColl.removeIf(dy -> attFileBoIdSet.contains(WTCDynamicObjectUtils.getBaseDataId(dy, fileKey)));
                // For example, a header with entries for files 1, 2 and 3 and a chunk {1, 2} keeps
                // entry 3 and is saved; with a chunk {1, 2, 3} it has no entries left and is
                // deleted.
                if (WTCCollections.isEmpty(attFileDyColl)) {
                    //若文件分录全为空，单据删除
                    ids.add(attRecordTrimDy.getLong("id"));
                } else {
                    saveDyn.add(attRecordTrimDy);
                }
            }
            //更新
            helper.save(saveDyn.toArray(new DynamicObject[0]));
            int idTotal = ids.size();
            // The empty-header ids are deleted in sub-chunks of the same batch size.
            for (int j = 0; j < idTotal; j += batchSize) {
                //分批删除。
                List<Long> batchIds = ids.subList(j, Math.min(j + batchSize, idTotal));
                helper.delete(batchIds.toArray());
            }
        }

    }


    /**
     * @Description 获取批量迭代删除的批量大小(设置默认值200000)
     * @return int
     */
    private int getBatchSize() {
        // The property key is the same one used by AttTotalServiceImpl, so one setting controls
        // the batch size of both.
        WTCProperties wtcProperties = WTCAppContextHelper.getBean(WTCProperties.class);
        return wtcProperties.getIntValue("kd.wtc.wtte.attrecord.discard.batchSize", 200000);
    }
}
