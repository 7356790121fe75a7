/*
 * Checks that AttTotalServiceImpl removes every total and total detail of the discarded files from
 * both the current and history tables, with and without a batch size of 1, while other files' rows
 * remain. It also checks that AttTotalBaseQueryService reports whether a total exists for one
 * report or for each report of a list. Each test saves its own rows under distinct file, period
 * and report ids, so tests do not see each other's rows.
 */
package kd.wtc.wtte.mservice;

import static kd.wtc.wtte.mservice.TestData.count;
import static kd.wtc.wtte.mservice.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import com.google.common.collect.ImmutableMap;
import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo;
import kd.wtc.wtte.mservice.atttotal.AttTotalServiceImpl;
import kd.wtc.wtte.mservice.atttotal.IAttTotalService;
import kd.wtc.wtte.mservice.atttotalbase.IAttTotalBaseQueryService;
import kd.wtc.wtte.mservice.atttotalbase.impl.AttTotalBaseQueryService;

class AttTotalServicesTest {

    private final IAttTotalService totalService = new AttTotalServiceImpl();

    private final IAttTotalBaseQueryService queryService = new AttTotalBaseQueryService();

    @Test
    void attFileDiscard() {
        long kept = totals(211L, 1);
        long gone = totals(212L, 1);
        totalService.attFileDiscard(Collections.singletonList(gone));
        assertDiscarded(gone, kept);
    }

    @Test
    void attFileDiscardSplitsWorkIntoSmallBatches() {
        long kept = totals(213L, 2);
        // Two totals for gone1 and one for gone2 make batches of one cross row counts that differ
        // from file to file.
        long gone1 = totals(214L, 2);
        long gone2 = totals(215L, 1);
        TestData.withProperty(TestData.BATCH_SIZE, 1, () -> totalService.attFileDiscard(Arrays.asList(gone1, gone2)));
        assertDiscarded(gone1, kept);
        assertDiscarded(gone2, kept);
    }

    /**
     * Saves the given number of totals for the file, in the current and the history tables, each
     * with one detail whose item id is the file id.
     */
    private static long totals(long file, int number) {
        for (String suffix : new String[]{"", "his"}) {
            for (int i = 0; i < number; i++) {
                // Total rows carry only the file id; the detail's attitemid repeats the file id so
                // details can be counted per file.
                long main = save("wtte_atttotalbase" + suffix, "attfileid", file);
                save("wtte_atttotaldetail" + suffix, "attmain", main, "attitemid", file);
            }
        }
        return file;
    }

    private static void assertDiscarded(long gone, long kept) {
        for (String suffix : new String[]{"", "his"}) {
            assertEquals(0, count("wtte_atttotalbase" + suffix, "attfileid", gone));
            assertEquals(0, count("wtte_atttotaldetail" + suffix, "attitemid", gone));
            // The kept file must still have totals, and exactly one detail per total.
            assertTrue(count("wtte_atttotalbase" + suffix, "attfileid", kept) > 0);
            assertEquals(count("wtte_atttotalbase" + suffix, "attfileid", kept), count("wtte_atttotaldetail" + suffix, "attitemid", kept));
        }
    }

    @Test
    void queryAttTotalBaseByOneReport() {
        // Saves one total with period 9, report x_9_a and file version 221.
        report(9L, "x_9_a", 221L);
        assertTrue(queryService.queryAttTotalBaseByPerAttPeriodReport("x_9_a", 9L));
        // The same report with another period gives false, and so does a report id with no saved
        // row.
        assertFalse(queryService.queryAttTotalBaseByPerAttPeriodReport("x_9_a", 10L));
        assertFalse(queryService.queryAttTotalBaseByPerAttPeriodReport("x_9_z", 9L));
    }

    @Test
    void queryAttTotalBaseByReportList() {
        report(19L, "y_19_a", 222L);
        report(19L, "y_19_b", 223L);
        // No total was saved for y_19_c, so it maps to false while the two saved reports map to
        // true.
        assertEquals(ImmutableMap.of("y_19_a", true, "y_19_b", true, "y_19_c", false),
                queryService.queryAttTotalBaseByPerAttPeriodReport(Arrays.asList(vo(19L, "y_19_a", 222L),
                        vo(19L, "y_19_b", 223L), vo(19L, "y_19_c", 222L))));
        // An empty list gives null rather than an empty map.
        assertNull(queryService.queryAttTotalBaseByPerAttPeriodReport(Collections.emptyList()));
    }

    private static void report(long period, String report, long fileVersion) {
        save("wtte_atttotalbase", "perattperiodid", period, "attperattperiodid", report, "attfilevid", fileVersion);
    }

    private static PerAttPeriodReportVo vo(long period, String report, long fileVersion) {
        PerAttPeriodReportVo vo = new PerAttPeriodReportVo();
        vo.setPeriodId(period);
        vo.setPerAttPeriodId(report);
        vo.setFileVersionId(fileVersion);
        return vo;
    }
}
