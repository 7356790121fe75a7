/*
 * Removes the adjustment, count-message and data JSON rows that belong to the given attendance
 * files.
 */
package kd.wtc.wtte.mservice.api;

import java.util.List;

/**
 * 核算服务
 */
public interface ICalculateService {

    void attFileDiscardAdjust(List<Long> attFileIdList);

    void attFileDiscardAccountMsg(List<Long> attFileIdList);

    void attFileDiscardDataJson(List<Long> attFileIdList);
}
