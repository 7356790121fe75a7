/*
 * Checks each read of AttRecordServiceImpl against daily records and period totals saved once
 * before all tests, and checks the discard against rows saved separately for each test. The shared
 * rows belong to file F1 of PERSON and to file F2 of person 200. Detail rows point to their base
 * rows through attmain, and totals hang off total base rows in the same way. After every test the
 * number of open DataSets must be back to what it was when the test instance was built, so any
 * method under test must close each DataSet it opens. The discard tests use their own file ids, so
 * the shared rows stay whole whatever order the tests run in.
 */
package kd.wtc.wtte.mservice;

import static kd.wtc.wtte.mservice.TestData.count;
import static kd.wtc.wtte.mservice.TestData.day;
import static kd.wtc.wtte.mservice.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDException;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.mservice.api.IAttRecordService;

class AttRecordServiceImplTest {

    private static final long PERSON = 100L;

    private static final long F1 = 110L;

    private static final long F2 = 120L;

    /**
     * Item 3 is also saved, so every test using ITEMS also checks that item 3 is filtered out.
     */
    private static final Set<Long> ITEMS = ImmutableSet.of(1L, 2L);

    private final IAttRecordService service = new AttRecordServiceImpl();

    /**
     * Runs once before all tests; the read tests only read these rows, so they do not depend on
     * each other's order.
     */
    @BeforeAll
    static void saveRows() {
        // Daily records: F1 (PERSON) on 07-01, 07-02 and 07-05; F2 (person 200) twice on 07-01.
        long b1 = record(F1, PERSON, "2024-07-01");
        detail(b1, 1L, "2024-07-01", "8");
        detail(b1, 2L, "2024-07-01", "2");
        detail(b1, 3L, "2024-07-01", "9");
        detail(record(F1, PERSON, "2024-07-02"), 1L, "2024-07-02", "7");
        detail(record(F1, PERSON, "2024-07-05"), 1L, "2024-07-05", "6");
        // F2 has two base rows on the same day; this makes item 1 appear twice on 07-01, which the
        // sum and replace cases rely on.
        long b4 = record(F2, 200L, "2024-07-01");
        detail(b4, 1L, "2024-07-01", "5");
        detail(b4, 2L, "2024-07-01", "3");
        // The second F2 base row of 07-01, holding item 1 with value 4.
        detail(record(F2, 200L, "2024-07-01"), 1L, "2024-07-01", "4");
        // Period totals: F1 in periods 7 and 8, F2 twice in period 7.
        long t1 = total(F1, PERSON, 7L, "a_7_b", "2024-07-01", "2024-07-31");
        totalDetail(t1, 1L, 7L, "10");
        totalDetail(t1, 2L, 7L, "20");
        totalDetail(t1, 3L, 7L, "30");
        totalDetail(total(F1, PERSON, 8L, "a_8_b", "2024-08-01", "2024-08-31"), 1L, 8L, "100");
        // F2 has two person periods inside period 7, with item 1 at 1 and at 2, so F2's period-7
        // sum for item 1 is 3.
        totalDetail(total(F2, 200L, 7L, "c_7_d", "2024-07-01", "2024-07-31"), 1L, 7L, "1");
        totalDetail(total(F2, 200L, 7L, "c_7_e", "2024-07-01", "2024-07-31"), 1L, 7L, "2");
    }

    /**
     * Returns the saved base row's id so details can point to it.
     */
    private static long record(long file, long person, String day) {
        return save("wtte_attrecordbase", "attfileid", file, "employeeid", person, "owndate", day(day));
    }

    private static void detail(long main, long item, String day, String value) {
        save("wtte_attrecorddetail", "attmain", main, "attitemid", item, "owndate", day(day), "valuestring", value,
                "valuelong", new BigDecimal(value));
    }

    /**
     * Sets the version id to file + 1, which is why the period-set test passes F1 + 1 and F2 + 1.
     */
    private static long total(long file, long person, long period, String perPeriod, String begin, String end) {
        return save("wtte_atttotalbase", "attfileid", file, "attfilevid", file + 1, "employeeid", person,
                "perattperiodid", period, "attperattperiodid", perPeriod, "perperiodbegindate", day(begin), "perperiodenddate", day(end));
    }

    private static void totalDetail(long main, long item, long period, String value) {
        save("wtte_atttotaldetail", "attmain", main, "attitemid", item, "perattperiodid", period, "valuelong", new BigDecimal(value));
    }

    /**
     * The expected shape of one list entry: the item id and its value, both as text.
     */
    private static ImmutableMap<String, String> item(long item, String value) {
        return ImmutableMap.of("attitemid", String.valueOf(item), "value", value);
    }

    /**
     * The JUnit lifecycle builds a new instance per test by default, so this is the count taken
     * just before each test.
     */
    private final int openDataSets = DataSet.openCount();

    @AfterEach
    void everyDataSetIsClosed() {
        // Equal counts mean the call under test closed every DataSet it opened.
        assertEquals(openDataSets, DataSet.openCount());
    }

    @Test
    void listSummaryAttItemsByAttFileBo() {
        // F1 under a_7_b has items 1, 2 and 3 at 10, 20 and 30; ITEMS drops item 3, and the a_8_b
        // total is not matched.
        assertEquals(Arrays.asList(item(1, "10"), item(2, "20")), service.listSummaryAttItemsByAttFileBo(F1, "a_7_b", ITEMS));
    }

    @Test
    void listSummaryAttItems() {
        // Asking for items 1 and 3 gives 10 and 30 and leaves out item 2.
        assertEquals(Arrays.asList(item(1, "10"), item(3, "30")),
                service.listSummaryAttItems(PERSON, "a_7_b", ImmutableSet.of(1L, 3L)));
    }

    @Test
    void listDetailAttItemsByDateScope() {
        // Times of day are cut off, so the end at 09:00 still takes in the whole of 07-02.
        Date start = new Date(day("2024-07-01").getTime() + 12 * 3600_000L);
        Date end = new Date(day("2024-07-02").getTime() + 9 * 3600_000L);
        // The 07-05 record lies past the end, item 3 of 07-01 is not in ITEMS, and F2's rows
        // belong to person 200.
        assertEquals(ImmutableMap.of("2024-07-01", Arrays.asList(item(1, "8"), item(2, "2")), "2024-07-02",
                Collections.singletonList(item(1, "7"))), service.listDetailAttItemsByDateScope(PERSON, start, end, ITEMS));
    }

    @Test
    void listDetailAttItemsByMutilBo() {
        // One query spans 07-01 to 07-05; F1's row of 07-01 lies outside F1's own range and is left out.
        assertEquals(ImmutableMap.of("2024-07-02", Collections.singletonList(item(1, "7")),
                "2024-07-05", Collections.singletonList(item(1, "6")),
                "2024-07-01", Arrays.asList(item(1, "5"), item(2, "3"), item(1, "4"))),
                service.listDetailAttItemsByMutilBo(ImmutableMap.of(F1, new Tuple<>(day("2024-07-02"), day("2024-07-05")),
                        F2, new Tuple<>(day("2024-07-01"), day("2024-07-01"))), ITEMS));
    }

    /**
     * The result nests file id, then day text, then item id; on F2's 07-01 item 1 appears with 5
     * and then 4, and the later 4 is the one kept.
     */
    @Test
    void listDetailAttItems() {
        // Each file asks for the day the other has rows on, so F1's 07-01 rows are dropped; F2's later
        // row for item 1 replaces the earlier one.
        assertEquals(ImmutableMap.of(F1, ImmutableMap.of("2024-07-02", ImmutableMap.of(1L, "7")),
                F2, ImmutableMap.of("2024-07-01", ImmutableMap.of(1L, "4", 2L, "3"))),
                service.listDetailAttItems(ImmutableMap.of(F1, Collections.singletonList("2024-07-02"),
                        F2, Collections.singletonList("2024-07-01")), Arrays.asList(1L, 2L)));
    }

    @Test
    void getDailyAttItemDataByDate() {
        // Item 1 is listed twice but counted once; F2's item 1 sums its two base rows of 07-01 (5
        // + 4 = 9), while F1 gives 8 and 2.
        assertEquals(ImmutableMap.of(F1, ImmutableMap.of(1L, 8.0, 2L, 2.0), F2, ImmutableMap.of(1L, 9.0, 2L, 3.0)),
                service.getDailyAttItemDataByDate(Arrays.asList(1L, 2L, 1L), day("2024-07-01"), Arrays.asList(F1, F2)));
    }

    @Test
    void getAttItemValueByPeriod() {
        // For period 7, F1 gives 10 and 20, with item 3 and the period-8 row left out; F2 sums its
        // two person periods (1 + 2 = 3).
        assertEquals(ImmutableMap.of(F1, ImmutableMap.of(1L, 10.0, 2L, 20.0), F2, ImmutableMap.of(1L, 3.0)),
                service.getAttItemValueByPeriod(7L, ITEMS, ImmutableSet.of(F1, F2)));
    }

    @Test
    void getAttItemValueByPeriodSet() {
        // Files are given by version id; the sums run over both periods.
        List<Long> versions = Arrays.asList(F1 + 1, F2 + 1);
        // In the first call F1's item 1 adds period 7 and period 8 (10 + 100 = 110). In the
        // second, starting on 07-02 excludes every July person period, so only a_8_b's 100 stays
        // and F2 drops out.
        assertEquals(ImmutableMap.of(F1, ImmutableMap.of(1L, 110.0), F2, ImmutableMap.of(1L, 3.0)),
                service.getAttItemValueByPeriodSet(Arrays.asList(7L, 8L), Collections.singletonList(1L), versions,
                        day("2024-07-01"), day("2024-08-31")));
        // Only person periods lying wholly inside the dates count.
        assertEquals(ImmutableMap.of(F1, ImmutableMap.of(1L, 100.0)),
                service.getAttItemValueByPeriodSet(Arrays.asList(7L, 8L), Collections.singletonList(1L), versions,
                        day("2024-07-02"), day("2024-08-31")));
    }

    @Test
    void getAttItemValueByPerAttPeriodIds() {
        // Period ids are given as strings; c_7_e is not asked for, so F2 shows only c_7_d's 1, and
        // values come back as BigDecimal.
        assertEquals(ImmutableMap.of(F1, ImmutableMap.of("a_7_b", ImmutableMap.of(1L, new BigDecimal("10"), 2L, new BigDecimal("20")),
                        "a_8_b", ImmutableMap.of(1L, new BigDecimal("100"))),
                F2, ImmutableMap.of("c_7_d", ImmutableMap.of(1L, new BigDecimal("1")))),
                service.getAttItemValueByPerAttPeriodIds(Arrays.asList("a_7_b", "a_8_b", "c_7_d"), Arrays.asList(1L, 2L),
                        Arrays.asList(F1, F2)));
    }

    @Test
    void attFileDiscard() {
        // File 131 gets the same rows but is never passed to the discard, so its rows must be
        // untouched.
        long kept = discardRows(131L);
        long gone = discardRows(132L);
        // Earliest date 07-02: the rows of 07-03 and 07-04 go and the row of 07-01 stays.
        service.attFileDiscard(Collections.singletonList(gone), day("2024-07-02"));
        assertDiscarded(gone, kept);
    }

    @Test
    void attFileDiscardSplitsWorkIntoSmallBatches() {
        long kept = discardRows(141L);
        long gone1 = discardRows(142L);
        long gone2 = discardRows(143L);
        // Sets the batch size property to 1 while the call runs; the outcome for each file must
        // match the unbatched test.
        TestData.withProperty(TestData.BATCH_SIZE, 1, () -> service.attFileDiscard(Arrays.asList(gone1, gone2), day("2024-07-02")));
        assertDiscarded(gone1, kept);
        assertDiscarded(gone2, kept);
    }

    @Test
    void filesWithoutRowsGiveEmptyResults() {
        // Id 999 has no rows; it serves as both the item list and the file list.
        List<Long> none = Collections.singletonList(999L);
        assertTrue(service.getDailyAttItemDataByDate(none, day("2024-07-01"), none).isEmpty());
        assertTrue(service.getAttItemValueByPeriod(7L, ITEMS, ImmutableSet.copyOf(none)).isEmpty());
        // Here 999 is both the item list and the version list.
        assertTrue(service.getAttItemValueByPeriodSet(Arrays.asList(7L, 8L), none, none, day("2024-07-01"), day("2024-08-31")).isEmpty());
    }

    @Test
    void shortPersonPeriodStringsGiveEmptyResults() {
        // a_7 has two underscore-separated parts where the saved ids have three; the reads give
        // empty results instead of failing.
        assertTrue(service.listSummaryAttItems(PERSON, "a_7", ITEMS).isEmpty());
        assertTrue(service.listSummaryAttItemsByAttFileBo(F1, "a_7", ITEMS).isEmpty());
        // One short id in the list empties the whole result, although a_7_b alone would give F1's
        // values.
        assertTrue(service.getAttItemValueByPerAttPeriodIds(Arrays.asList("a_7_b", "a_7"), Arrays.asList(1L, 2L),
                Collections.singletonList(F1)).isEmpty());
    }

    @Test
    void badParametersAreRejected() {
        // A day written with slashes instead of yyyy-MM-dd dashes is rejected with KDException.
        assertThrows(KDException.class, () -> service.listDetailAttItems(
                ImmutableMap.of(F1, Collections.singletonList("2024/07/01")), Collections.singletonList(1L)));
        Date date = day("2024-07-01");
        // The messages are compared exactly, so each null check must name its parameter in this
        // wording.
        assertEquals("startdate is null.", assertThrows(RuntimeException.class,
                () -> service.listDetailAttItemsByDateScope(PERSON, null, date, ITEMS)).getMessage());
        assertEquals("enddate is null.", assertThrows(RuntimeException.class,
                () -> service.listDetailAttItemsByDateScope(PERSON, date, null, ITEMS)).getMessage());
        assertEquals("attItemSet is null.", assertThrows(RuntimeException.class,
                () -> service.listDetailAttItemsByDateScope(PERSON, date, date, null)).getMessage());
        assertEquals("attPersonId is null.", assertThrows(RuntimeException.class,
                () -> service.listSummaryAttItems(null, "a_7_b", ITEMS)).getMessage());
    }

    /**
     * Saves a record on 07-01, 07-03 and 07-04 for the file, in the current and the history
     * tables, each with one detail whose item id is the file id.
     */
    private static long discardRows(long file) {
        // The empty suffix names the current entity and "his" names the history one; both must be
        // discarded alike.
        for (String suffix : new String[]{"", "his"}) {
            for (String day : new String[]{"2024-07-01", "2024-07-03", "2024-07-04"}) {
                long main = save("wtte_attrecordbase" + suffix, "attfileid", file, "owndate", day(day));
                // The detail's item id is set to the file id so that details can be counted per
                // file through attitemid.
                save("wtte_attrecorddetail" + suffix, "attmain", main, "attitemid", file, "owndate", day(day));
            }
        }
        // Returns the file id, so each test names its file on one line.
        return file;
    }

    /**
     * The discarded file keeps only its rows before 07-02; the other file keeps all of its rows.
     */
    private static void assertDiscarded(long gone, long kept) {
        for (String suffix : new String[]{"", "his"}) {
            // The one row left is the one of 07-01.
            assertEquals(1, count("wtte_attrecordbase" + suffix, "attfileid", gone));
            assertEquals(1, count("wtte_attrecorddetail" + suffix, "attitemid", gone));
            // All three days remain for the kept file.
            assertEquals(3, count("wtte_attrecordbase" + suffix, "attfileid", kept));
            assertEquals(3, count("wtte_attrecorddetail" + suffix, "attitemid", kept));
        }
    }
}
