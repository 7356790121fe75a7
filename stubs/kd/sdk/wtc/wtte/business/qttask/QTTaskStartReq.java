// Stand-in for the app SDK's request to start a quota task.
package kd.sdk.wtc.wtte.business.qttask;

import java.util.Date;
import java.util.List;

public class QTTaskStartReq {

    private Date expectStartDate;

    private Date expectEndDate;

    private List<Long> qtTypeIds;

    private List<Long> attFileBoIds;

    public Date getExpectStartDate() {
        return expectStartDate;
    }

    public void setExpectStartDate(Date expectStartDate) {
        this.expectStartDate = expectStartDate;
    }

    public Date getExpectEndDate() {
        return expectEndDate;
    }

    public void setExpectEndDate(Date expectEndDate) {
        this.expectEndDate = expectEndDate;
    }

    public List<Long> getQtTypeIds() {
        return qtTypeIds;
    }

    public void setQtTypeIds(List<Long> qtTypeIds) {
        this.qtTypeIds = qtTypeIds;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }
}
