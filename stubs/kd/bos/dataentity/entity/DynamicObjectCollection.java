// Stand-in for the host platform's entry-row collection: a list of rows of one entry type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final IDataEntityType entryType;

    public DynamicObjectCollection(IDataEntityType entryType) {
        this.entryType = entryType;
    }

    /**
     * Adds an empty row of this entry type and returns it.
     */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryType);
        add(row);
        return row;
    }

    /**
     * A collection of copies of this collection's rows.
     */
    public DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(entryType);
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
