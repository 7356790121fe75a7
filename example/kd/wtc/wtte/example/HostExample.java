/*
 * Saves a small set of attendance rows for one employee and one attendance file, then calls the
 * attendance record service's reads and prints what they return. The reads are by day range, by
 * single day and per file, and by period total. Next it starts a quota task through the quota task
 * service and reads the wtte_qttask row back by the returned id, printing its file ids and type
 * ids. Each base row must be saved before its detail rows, because a detail row points to its base
 * row by that row's saved id.
 */
package kd.wtc.wtte.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.wtc.wtte.mservice.AttRecordServiceImpl;
import kd.wtc.wtte.mservice.QTTaskServiceImpl;
import kd.wtc.wtte.mservice.api.IAttRecordService;
import kd.wtc.wtte.mservice.api.QTTaskService;

/**
 * Plays the host's part: saves a few rows of one employee and attendance file into the store,
 * creates the services and prints what some of their jobs return.
 */
public class HostExample {

    /**
     * Employee id on every base row and on the person-level reads below.
     */
    private static final long EMPLOYEE = 1001L;

    /**
     * Attendance file id used on the base rows, in the per-file daily sum and in the quota task
     * request.
     */
    private static final long ATT_FILE = 2001L;

    public static void main(String[] args) {
        // Midnight of 1 July in the default time zone; the date helper takes months starting from
        // 1.
        Date day1 = date(2024, 7, 1);
        Date day2 = date(2024, 7, 2);
        // Daily records: item 301 on both days, item 302 on the first day.
        long main1 = save("wtte_attrecordbase", "attfileid", ATT_FILE, "employeeid", EMPLOYEE, "owndate", day1);
        // The ids returned here become the attmain of the detail rows, which ties each detail to
        // its day.
        long main2 = save("wtte_attrecordbase", "attfileid", ATT_FILE, "employeeid", EMPLOYEE, "owndate", day2);
        // Each detail keeps its value twice, as text in valuestring and as a number in valuelong.
        save("wtte_attrecorddetail", "attmain", main1, "attitemid", 301L, "owndate", day1, "valuestring", "8", "valuelong", new BigDecimal("8"));
        save("wtte_attrecorddetail", "attmain", main1, "attitemid", 302L, "owndate", day1, "valuestring", "1.5", "valuelong", new BigDecimal("1.5"));
        save("wtte_attrecorddetail", "attmain", main2, "attitemid", 301L, "owndate", day2, "valuestring", "7", "valuelong", new BigDecimal("7"));
        // The July period total of the file.
        long total = save("wtte_atttotalbase", "attfileid", ATT_FILE, "attfilevid", 2101L, "employeeid", EMPLOYEE,
                "perattperiodid", 7L, "attperattperiodid", "a_7_b", "perperiodbegindate", day1, "perperiodenddate", date(2024, 7, 31));
        save("wtte_atttotaldetail", "attmain", total, "attitemid", 301L, "perattperiodid", 7L, "valuelong", new BigDecimal("15"));

        IAttRecordService attRecordService = new AttRecordServiceImpl();
        Set<Long> items = new HashSet<>(Arrays.asList(301L, 302L));
        // Asks for items 301 and 302 from day1 through day2, so all three saved details fall
        // inside the range.
        System.out.println("records by day: " + attRecordService.listDetailAttItemsByDateScope(EMPLOYEE, day1, day2, items));
        // Day 1 has item 301 at 8 and item 302 at 1.5 on file 2001, so those are the two sums
        // printed for that file.
        System.out.println("sums of day 1 by file: " + attRecordService.getDailyAttItemDataByDate(Arrays.asList(301L, 302L), day1,
                Collections.singletonList(ATT_FILE)));
        // The period string must equal the attperattperiodid saved on the total row; only item 301
        // has a total detail, so one entry with 15 comes back.
        System.out.println("period total of the person: " + attRecordService.listSummaryAttItems(EMPLOYEE, "a_7_b", items));

        QTTaskStartReq req = new QTTaskStartReq();
        req.setExpectStartDate(day1);
        req.setExpectEndDate(day2);
        req.setQtTypeIds(Collections.singletonList(501L));
        req.setAttFileBoIds(Collections.singletonList(ATT_FILE));
        QTTaskService qtTaskService = new QTTaskServiceImpl();
        // The returned id is the only link to the saved task; it is used next to load the row.
        long taskId = qtTaskService.startTask(req).getTaskId();
        // Loads the task row by its id alone; its stored fields show what the request was turned
        // into.
        DynamicObject task = new HRBaseServiceHelper("wtte_qttask").queryOne(new QFilter("id", "=", taskId).toArray());
        System.out.println("quota task " + taskId + " for files " + task.get("attfileboids") + ", types " + task.get("qttypeids"));
    }

    /**
     * Builds one row of the named entity from alternating field-name and value arguments; the
     * argument list must come in pairs, since each name is cast to String and its value is read at
     * the next index.
     */
    private static long save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        // The id is read from the first row save hands back, which is the one row passed in.
        return helper.save(new DynamicObject[]{row})[0].getLong("id");
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the hour, minute, second and millisecond, so two calls for the
        // same day give equal Dates.
        calendar.clear();
        // Calendar counts months from 0, so July, given as 7, is set as 6.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
