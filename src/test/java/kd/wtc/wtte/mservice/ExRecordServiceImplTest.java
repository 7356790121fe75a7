/*
 * Tests ExRecordServiceImpl against rows that saveRows saves once for the whole class: one
 * wtbs_shift with three detail rows, one unsaved wtte_exprocess with four entries, and seven
 * wtte_exrecord rows of one person, six in file 510 and one in file 520. The four query tests only
 * read these shared rows, so none of them may change them. The two delete tests each save their
 * own attendance-file versions, confirmations and records under a separate bo value, run the
 * delete and then count what is left. Results are compared as sets where the service's order is
 * not under test, and as lists where it is.
 */
package kd.wtc.wtte.mservice;

import static kd.wtc.wtte.mservice.TestData.count;
import static kd.wtc.wtte.mservice.TestData.day;
import static kd.wtc.wtte.mservice.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.mservice.api.IExRecordService;

class ExRecordServiceImplTest {

    /**
     * Every record saved in saveRows belongs to this person, so the person queries also see file
     * 520's record of 07-15.
     */
    private static final long PERSON = 500L;

    /**
     * File 510 holds six of the seven records saved in saveRows; the seventh is in file 520.
     */
    private static final long FILE = 510L;

    /**
     * Attributes 11 and 12 are asked for; the 07-05 record carries 13, so the filter has something
     * to drop.
     */
    private static final Set<Long> ATTRIBUTES = ImmutableSet.of(11L, 12L);

    /**
     * The card expected from the shift saved in saveRows, whose detail rows run 08:00-12:00,
     * 12:00-13:00 and 13:00-17:00; every record points to that shift, so every result carries this
     * same card.
     */
    private static final String SHIFT_CARD = "08:00,12:00,17:00";

    private final IExRecordService service = new ExRecordServiceImpl();

    @BeforeAll
    static void saveRows() {
        DynamicObject shift = TestData.row("wtbs_shift");
        shiftDetail(shift, "W", true, true, "08:00", "12:00");
        shiftDetail(shift, "R", true, true, "12:00", "13:00");
        shiftDetail(shift, "S", false, true, "13:00", "17:00");
        long shiftId = save("wtbs_shift", shift);
        // The process is not saved: each record holds it as an object with id 590.
        DynamicObject process = TestData.row("wtte_exprocess", "id", 590L);
        // Every record is saved with item 1, so attribute 11 expects 901 and 902 in entry order,
        // 904 of item 2 is left out, and attribute 12 expects 903.
        operation(process, 1L, 11L, 901L);
        operation(process, 2L, 11L, 904L);
        operation(process, 1L, 12L, 903L);
        operation(process, 1L, 11L, 902L);
        // A point with only a time, such as 08:30, is expected back with the record's day in
        // front, while a point that already has a date stays as it is.
        record(FILE, "2024-07-03", 11L, 1L, "08:30,2024-07-03 17:45", "A", shiftId, process);
        record(FILE, "2024-07-03", 12L, 2L, "09:10", "B", shiftId, process);
        record(FILE, "2024-07-05", 13L, 1L, "10:00", "C", shiftId, process);
        // The 07-04 record has value 0, which the day queries must skip, as the empty-result test
        // checks.
        record(FILE, "2024-07-04", 11L, 0L, "10:00", "D", shiftId, process);
        record(FILE, "2024-07-08", 11L, 1L, "10:00", "E", shiftId, process);
        record(FILE, "2024-08-01", 11L, 1L, "10:00", "F", shiftId, process);
        record(520L, "2024-07-15", 12L, 1L, "10:00", "G", shiftId, process);
    }

    private static void shiftDetail(DynamicObject shift, String type, boolean start, boolean end, String from, String to) {
        shift.getDynamicObjectCollection("entryentity").addNew().set("outworktype", type).set("isworktimestart", start)
                .set("isworktimeend", end).set("shiftstartdatestr", from).set("shiftenddatestr", to);
    }

    private static void operation(DynamicObject process, long item, long attribute, long operation) {
        process.getDynamicObjectCollection("entryentity").addNew().set("attitemid", item).set("exattributeid", attribute)
                .set("operationid", operation);
    }

    private static void record(long file, String day, long attribute, long value, String points, String filterType,
                               long shiftId, DynamicObject process) {
        save("wtte_exrecord", "employee", PERSON, "attfileid", file, "recorddate", day(day), "exattributeid", attribute,
                "attitemid", 1L, "attitemvalue", value, "punchcardpoint", points, "filtertype", filterType,
                "shiftid", shiftId, "exprocessid", process);
    }

    @Test
    void getExDateByPersonMonth() {
        // Attribute 13, value 0 and August are left out; the two records of 07-03 give one day.
        assertEquals(ImmutableSet.of("2024-07-03", "2024-07-08", "2024-07-15"),
                new HashSet<>(service.getExDateByPersonMonth(PERSON, "2024-07", ATTRIBUTES)));
    }

    @Test
    void getExRecordByAttFileBo() {
        // The record of 07-15 lies inside the queried span but outside its own file's range.
        List<String> days = service.getExRecordByAttFileBo(PERSON, ImmutableMap.of(FILE, new Tuple<>(day("2024-07-01"),
                day("2024-07-10")), 520L, new Tuple<>(day("2024-07-20"), day("2024-07-31"))), ATTRIBUTES);
        // Only 07-03 and 07-08 fall in file 510's range of 07-01 to 07-10; the 08-01 record lies
        // outside it as well.
        assertEquals(ImmutableSet.of("2024-07-03", "2024-07-08"), new HashSet<>(days));
        // The two records of 07-03 must give one entry, not two.
        assertEquals(2, days.size());
    }

    @Test
    void getExInfoByAttFileBidDay() {
        // Results come in the order the records were saved, attribute 11 first, and each one
        // carries its filter type.
        assertEquals(Arrays.asList(
                ImmutableMap.of("punchcardPoint", "2024-07-03 08:30,2024-07-03 17:45", "exType", "11", "exProcess", "901,902",
                        "shiftCard", SHIFT_CARD, "filtertype", "A"),
                ImmutableMap.of("punchcardPoint", "2024-07-03 09:10", "exType", "12", "exProcess", "903",
                        "shiftCard", SHIFT_CARD, "filtertype", "B")),
                service.getExInfoByAttFileBidDay(FILE, "2024-07-03", ATTRIBUTES));
    }

    @Test
    void getExInfoByPersonDay() {
        // Unlike the file query, the person query gives no filtertype key, and asking only for
        // attribute 12 drops the 07-03 record of attribute 11.
        assertEquals(Collections.singletonList(ImmutableMap.of("punchcardPoint", "2024-07-03 09:10", "exType", "12",
                "exProcess", "903", "shiftCard", SHIFT_CARD)), service.getExInfoByPersonDay(PERSON, "2024-07-03", ImmutableSet.of(12L)));
    }

    @Test
    void badDaysAndEmptyIdsGiveEmptyResults() {
        // Month 13 does not exist, so the month query must give an empty list rather than fail.
        assertTrue(service.getExDateByPersonMonth(PERSON, "2024-13", ATTRIBUTES).isEmpty());
        assertTrue(service.getExDateByPersonMonth(PERSON, "2024-07", Collections.emptySet()).isEmpty());
        assertTrue(service.getExRecordByAttFileBo(PERSON, ImmutableMap.of(FILE, new Tuple<>(day("2024-07-01"),
                day("2024-07-10"))), Collections.emptySet()).isEmpty());
        assertTrue(service.getExInfoByAttFileBidDay(FILE, "2024-07-32", ATTRIBUTES).isEmpty());
        assertTrue(service.getExInfoByAttFileBidDay(FILE, "2024-07-03", Collections.emptySet()).isEmpty());
        // A day not written as yyyy-MM-dd also gives an empty list.
        assertTrue(service.getExInfoByPersonDay(PERSON, "03/07/2024", ATTRIBUTES).isEmpty());
        // The only record of 07-04 has value 0, so nothing is found.
        assertTrue(service.getExInfoByPersonDay(PERSON, "2024-07-04", ATTRIBUTES).isEmpty());
    }

    @Test
    void deleteExRecord() {
        // Each delete test uses its own bo (610, 620), so the versions bo+1, bo+2 and bo+9 of one
        // test never meet the other test's rows.
        assertDeleted(610L, () -> service.deleteExRecord(Collections.singletonList(610L)));
    }

    @Test
    void deleteExRecordRunsSeveralPassesWithSmallBatches() {
        // The property is set to 1 only for this call, so the delete must work in small batches
        // and still leave the same rows as deleteExRecord.
        assertDeleted(620L, () -> TestData.withProperty("kd.wtc.wtte.exrecord.batch.query.delete.num", 1,
                () -> service.deleteExRecord(Collections.singletonList(620L))));
    }

    /**
     * The file bo has versions bo+1 (first used 07-05) and bo+2 (first used 07-10); bo+9 is a
     * version of another file. Records from 07-05 on go with their confirmations and the
     * confirmations of the same version and day; the rest stay.
     */
    private static void assertDeleted(long bo, Runnable delete) {
        long v1 = bo + 1;
        long v2 = bo + 2;
        long other = bo + 9;
        save("wtbs_attfile", "boid", bo, "id", v1, "firstbsed", day("2024-07-05"));
        save("wtbs_attfile", "boid", bo, "id", v2, "firstbsed", day("2024-07-10"));
        // This version belongs to bo+8, a file not passed to the delete, so its rows must stay
        // even on a matching day.
        save("wtbs_attfile", "boid", bo + 8, "id", other, "firstbsed", day("2024-07-01"));
        long c1 = confirm(v1, "2024-07-06");
        // A second confirmation of v1 on 07-06 that no record points to; it must go because c1
        // goes.
        long sameAsC1 = confirm(v1, "2024-07-06");
        long c2 = confirm(v2, "2024-07-12");
        // 07-07 of v1 is after 07-05, but no record points to it, so it stays.
        long unrelated = confirm(v1, "2024-07-07");
        long otherFile = confirm(other, "2024-07-06");
        // 07-01 is before v1's first use on 07-05, so this record stays; a confirm of 0 saves it
        // with no confirmation.
        long before = exRecord(v1, "2024-07-01", 0L);
        exRecord(v1, "2024-07-06", c1);
        exRecord(v2, "2024-07-12", c2);
        // This record has no confirmation but lies after v2's first use, and it still goes, as the
        // count below shows.
        exRecord(v2, "2024-07-13", 0L);
        exRecord(other, "2024-07-06", otherFile);
        delete.run();
        // Of the four records of v1 and v2, only the one of 07-01 is left.
        assertEquals(1, count("wtte_exrecord", "attfilevid", Arrays.asList(v1, v2)));
        assertNotNull(TestData.load("wtte_exrecord", before));
        assertEquals(1, count("wtte_exrecord", "attfilevid", other));
        for (long gone : new long[]{c1, sameAsC1, c2}) {
            assertNull(TestData.load("wtte_exrecordconfirm", gone));
        }
        assertNotNull(TestData.load("wtte_exrecordconfirm", unrelated));
        assertNotNull(TestData.load("wtte_exrecordconfirm", otherFile));
    }

    private static long confirm(long version, String day) {
        return save("wtte_exrecordconfirm", "attfilevid", version, "recorddate", day(day));
    }

    private static long exRecord(long version, String day, long confirm) {
        return save("wtte_exrecord", "attfilevid", version, "recorddate", day(day), "exrecordconfirmid", confirm);
    }
}
