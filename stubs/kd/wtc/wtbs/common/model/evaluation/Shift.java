// Stand-in for the base-services app's shift: its details in order.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;

public class Shift {

    private final List<ShiftDetail> shiftDetailList;

    public Shift(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }
}
