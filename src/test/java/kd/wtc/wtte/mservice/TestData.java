/*
 * Builds, saves, counts and loads entity rows by entity name and field, value pairs through
 * HRBaseServiceHelper, parses yyyy-MM-dd days and sets a system property for one call. The service
 * tests use these helpers to set up rows and to check what the services saved or deleted.
 */
package kd.wtc.wtte.mservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Saves and reads rows of the store as the host does.
 */
final class TestData {

    static final String BATCH_SIZE = "kd.wtc.wtte.attrecord.discard.batchSize";

    private TestData() {
    }

    /**
     * Saves a row built from field, value pairs and returns its id.
     */
    static long save(String entity, Object... fieldValues) {
        return save(entity, row(entity, fieldValues));
    }

    static long save(String entity, DynamicObject row) {
        // Saves a single row and reads the id from the first row the helper returns.
        return new HRBaseServiceHelper(entity).save(new DynamicObject[]{row})[0].getLong("id");
    }

    static DynamicObject row(String entity, Object... fieldValues) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        // Pairs are read two at a time, so an odd count fails with an index error at the last
        // field.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    static Date day(String text) {
        try {
            // A new formatter is made on each call because SimpleDateFormat keeps state and is not
            // thread-safe; the result is midnight in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static int count(String entity, String property, Object values) {
        // values may be a single value or a collection, since the "in" filter takes either.
        return new HRBaseServiceHelper(entity).query("id", new QFilter(property, "in", values).toArray()).length;
    }

    static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(new QFilter("id", "=", id).toArray());
    }

    /**
     * Runs the body with a system property set, clearing it afterwards.
     */
    static void withProperty(String key, int value, Runnable body) {
        System.setProperty(key, String.valueOf(value));
        try {
            body.run();
        } finally {
            // The key is cleared, not put back, so any value set before the call is lost.
            System.clearProperty(key);
        }
    }
}
