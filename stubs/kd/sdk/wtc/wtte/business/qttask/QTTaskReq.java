// Stand-in for the app SDK's request to generate a quota task: a start request with plan ids and extra parameters.
package kd.sdk.wtc.wtte.business.qttask;

import java.util.Map;

public class QTTaskReq extends QTTaskStartReq {

    private boolean saveStep;

    private Long planId;

    private Long tiePlanId;

    private Map<String, Object> extParams;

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
}
