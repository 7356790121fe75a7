/*
 * Removes all period totals and their details for the given attendance files.
 */
package kd.wtc.wtte.mservice.atttotal;

import java.util.List;

/**
 * @Description 核算数据服务
 */
public interface IAttTotalService {

    void attFileDiscard(List<Long> attFileIdList);
}
