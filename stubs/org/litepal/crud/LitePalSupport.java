// Stand-in for LitePal (org.litepal.crud): base class of the models stored as table rows.
package org.litepal.crud;

public class LitePalSupport {
    /** Row id; 0 until saved. */
    long baseObjId;

    /** Inserts the row, or updates it when this object was saved or loaded before. */
    public boolean save() {
        return Tables.save(this);
    }

    /** Writes this object's non-default fields into every row matching the conditions. */
    public int updateAll(String... conditions) {
        return Tables.updateAll(this, conditions);
    }
}
