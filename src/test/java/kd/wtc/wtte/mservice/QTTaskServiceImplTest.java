/*
 * Tests that QTTaskServiceImpl turns a request into a saved wtte_qttask row. genTask and startTask
 * each save one row and return its id, directly or inside the response, and the test loads that
 * row through TestData to check its fields. Both tests send the same request twice and expect two
 * different ids, so every call must make a new task rather than reuse one.
 */
package kd.wtc.wtte.mservice;

import static kd.wtc.wtte.mservice.TestData.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;

import com.google.common.collect.ImmutableMap;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtte.business.qttask.QTTaskReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.wtc.wtte.mservice.api.QTTaskService;

class QTTaskServiceImplTest {

    private final QTTaskService service = new QTTaskServiceImpl();

    @Test
    void genTask() {
        QTTaskReq req = new QTTaskReq();
        req.setSaveStep(true);
        req.setPlanId(31L);
        req.setTiePlanId(32L);
        req.setExtParams(ImmutableMap.of("source", "api"));
        req.setExpectStartDate(day("2024-01-01"));
        req.setExpectEndDate(day("2024-12-31"));
        req.setQtTypeIds(Arrays.asList(41L, 42L));
        req.setAttFileBoIds(Collections.singletonList(51L));
        long id = service.genTask(req);
        DynamicObject task = TestData.load("wtte_qttask", id);
        // The expected start and end dates become startdate and enddate, and the id lists are
        // stored as given, with their order kept.
        assertEquals(day("2024-01-01"), task.getDate("startdate"));
        assertEquals(day("2024-12-31"), task.getDate("enddate"));
        assertEquals(Arrays.asList(41L, 42L), task.get("qttypeids"));
        assertEquals(Collections.singletonList(51L), task.get("attfileboids"));
        assertEquals(true, task.get("savestep"));
        // The plan ids are longs in the request but are stored as text, so 31 becomes "31".
        assertEquals("31", task.getString("planIdStr"));
        assertEquals("32", task.getString("tiePlanIdStr"));
        assertEquals(ImmutableMap.of("source", "api"), task.get("extParams"));
        // The same request sent again must give a new task, not the id just saved.
        assertNotEquals(id, service.genTask(req));
    }

    @Test
    void startTask() {
        QTTaskStartReq req = new QTTaskStartReq();
        req.setExpectStartDate(day("2024-02-01"));
        req.setExpectEndDate(day("2024-02-29"));
        req.setQtTypeIds(Collections.singletonList(43L));
        req.setAttFileBoIds(Arrays.asList(52L, 53L));
        // startTask returns a response rather than an id, and the task id is read from it.
        long id = service.startTask(req).getTaskId();
        DynamicObject task = TestData.load("wtte_qttask", id);
        assertEquals(day("2024-02-01"), task.getDate("startdate"));
        assertEquals(day("2024-02-29"), task.getDate("enddate"));
        assertEquals(Collections.singletonList(43L), task.get("qttypeids"));
        assertEquals(Arrays.asList(52L, 53L), task.get("attfileboids"));
        // A repeated start request must also save a second task.
        assertNotEquals(id, service.startTask(req).getTaskId());
    }
}
