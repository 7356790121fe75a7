// Stand-in for the app SDK's request to generate a quota task.
package kd.sdk.wtc.wtte.business.qttask;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class QTTaskReq {

    private boolean saveStep;

    private Long planId;

    private Long tiePlanId;

    private Map<String, Object> extParams;

    private Date expectStartDate;

    private Date expectEndDate;

    private List<Long> qtTypeIds;

    private List<Long> attFileBoIds;

    public boolean isSaveStep() {
        return saveStep;
    }

    public void setSaveStep(boolean saveStep) {
        this.saveStep = saveStep;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(Long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }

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
