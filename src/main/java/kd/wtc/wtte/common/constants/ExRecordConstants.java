package kd.wtc.wtte.common.constants;

/**
 * 异常记录常量
 */
public class ExRecordConstants {

    /**
     * Expected size of the per-record maps built for one day.
     */
    public static final int NUMBER_OF_INITSIZE_FOUR = 4;
}
