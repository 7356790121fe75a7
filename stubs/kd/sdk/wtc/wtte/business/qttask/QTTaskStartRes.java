// Stand-in for the app SDK's answer to a quota task start: the task's id.
package kd.sdk.wtc.wtte.business.qttask;

public class QTTaskStartRes {

    private long taskId;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
