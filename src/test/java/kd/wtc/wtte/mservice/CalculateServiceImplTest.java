/*
 * Checks the discard methods of CalculateServiceImpl. Adjustment headers hold entry rows, each
 * naming a file in attfilebase, while the FILE_TABLES entities hold rows that name a file
 * directly. Discarding a file removes its entries: a header left with no entries is deleted and a
 * header with other entries keeps them, while FILE_TABLES rows of that file are removed.
 * Count-message and data JSON rows are checked by attfileid.
 */
package kd.wtc.wtte.mservice;

import static kd.wtc.wtte.mservice.TestData.count;
import static kd.wtc.wtte.mservice.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.mservice.api.ICalculateService;
import kd.wtc.wtte.mservice.calculate.CalculateServiceImpl;

class CalculateServiceImplTest {

    /**
     * Current and history variants of the day and period trim, reset and move headers, each with
     * an entryentity collection.
     */
    private static final String[] HEADERS = {"wtte_daydetailtrim", "wtte_daydetailtrimhis", "wtte_daydetailreset",
            "wtte_daydetailresethis", "wtte_daydetailmove", "wtte_daydetailmovehis", "wtte_periodtrim", "wtte_periodtrimhis",
            "wtte_periodreset", "wtte_periodresethis", "wtte_periodmove", "wtte_periodmovehis"};

    /**
     * Entities whose rows carry attfilebase on the row itself.
     */
    private static final String[] FILE_TABLES = {"wtte_daymovedetail", "wtte_dayresetdetail", "wtte_daytrimdetail",
            "wtte_periodtrimdetail", "wtte_periodmovedetail", "wtte_periodresetdetail", "wtte_revisionhis"};

    private final ICalculateService service = new CalculateServiceImpl();

    @Test
    void attFileDiscardAdjust() {
        long gone = 231L;
        long kept = 232L;
        Map<String, long[]> headers = new HashMap<>();
        for (String header : HEADERS) {
            // Per header entity: one with only the discarded file, one with both files and one
            // with only the kept file.
            headers.put(header, new long[]{header(header, gone), header(header, gone, kept), header(header, kept)});
        }
        for (String table : FILE_TABLES) {
            save(table, "attfilebase", gone);
            save(table, "attfilebase", kept);
        }
        service.attFileDiscardAdjust(Collections.singletonList(gone));
        headers.forEach((header, ids) -> {
            // A header left with no entries is deleted; one keeping other files' entries is saved.
            assertNull(TestData.load(header, ids[0]), header);
            // The mixed header keeps only the kept file's entry.
            assertEquals(Collections.singletonList(kept), entryFiles(header, ids[1]), header);
            assertEquals(Collections.singletonList(kept), entryFiles(header, ids[2]), header);
        });
        for (String table : FILE_TABLES) {
            assertEquals(0, count(table, "attfilebase", gone), table);
            // Exactly the one row saved for the kept file remains in each table.
            assertEquals(1, count(table, "attfilebase", kept), table);
        }
    }

    @Test
    void attFileDiscardAdjustSplitsWorkIntoSmallBatches() {
        long gone1 = 233L;
        long gone2 = 234L;
        // A header naming both discarded files must end up deleted even when each file is handled
        // in its own batch of one.
        long both = header(HEADERS[0], gone1, gone2);
        long first = header(HEADERS[0], gone1);
        long second = header(HEADERS[0], gone2);
        save(FILE_TABLES[0], "attfilebase", gone1);
        save(FILE_TABLES[0], "attfilebase", gone2);
        TestData.withProperty(TestData.BATCH_SIZE, 1, () -> service.attFileDiscardAdjust(Arrays.asList(gone1, gone2)));
        assertNull(TestData.load(HEADERS[0], both));
        assertNull(TestData.load(HEADERS[0], first));
        assertNull(TestData.load(HEADERS[0], second));
        // Counting against a list matches rows of either file.
        assertEquals(0, count(FILE_TABLES[0], "attfilebase", Arrays.asList(gone1, gone2)));
    }

    @Test
    void attFileDiscardAccountMsg() {
        // File 241 is discarded; the helper checks that file 242's row remains.
        assertDiscardedByAttFileId("wtte_countmsgrecord", () -> service.attFileDiscardAccountMsg(Collections.singletonList(241L)));
    }

    @Test
    void attFileDiscardDataJson() {
        assertDiscardedByAttFileId("wtte_datajson", () -> service.attFileDiscardDataJson(Collections.singletonList(241L)));
    }

    /**
     * Rows of file 241 are gone after the call; those of file 242 stay.
     */
    private static void assertDiscardedByAttFileId(String table, Runnable discard) {
        save(table, "attfileid", 241L);
        save(table, "attfileid", 242L);
        discard.run();
        assertEquals(0, count(table, "attfileid", 241L));
        assertEquals(1, count(table, "attfileid", 242L));
    }

    /**
     * Saves a header of the entity with one entry per given file and returns its id; with no files
     * the header has no entries.
     */
    private static long header(String entity, long... files) {
        DynamicObject header = TestData.row(entity);
        for (long file : files) {
            header.getDynamicObjectCollection("entryentity").addNew().set("attfilebase", file);
        }
        // Saves the prepared row and returns its id.
        return save(entity, header);
    }

    /**
     * Lists the file ids of a header's entries in entry order.
     */
    private static List<Long> entryFiles(String entity, long id) {
        return TestData.load(entity, id).getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getLong("attfilebase")).collect(Collectors.toList());
    }
}
