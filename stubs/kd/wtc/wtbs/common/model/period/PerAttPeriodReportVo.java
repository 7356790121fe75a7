// Stand-in for the base-services app's per-attendance-period report.
package kd.wtc.wtbs.common.model.period;

public class PerAttPeriodReportVo {

    private Long periodId;

    private String perAttPeriodId;

    private Long fileVersionId;

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getFileVersionId() {
        return fileVersionId;
    }

    public void setFileVersionId(Long fileVersionId) {
        this.fileVersionId = fileVersionId;
    }
}
