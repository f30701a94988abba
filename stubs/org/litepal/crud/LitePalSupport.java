/*
 * Stand-in for the LitePal ORM (org.litepal), which no package registry serves: the base class of
 * the beans stored as table rows.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.Mapper;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Set when the row is read or written, with the bean's own id field. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    /**
     * Inserts a new row, or writes every field into the row this bean was read from or saved to.
     * Returns false when the database refuses it.
     */
    public boolean save() {
        try {
            SQLiteDatabase db = Mapper.database(getClass());
            ContentValues values = Mapper.values(this, false);
            String table = Mapper.q(Mapper.table(getClass()));
            if (isSaved()) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
                return true;
            }
            long id = db.insertOrThrow(table, values.size() == 0 ? "\"id\"" : null, values);
            baseObjId = id;
            Field idField = Mapper.idField(getClass());
            if (idField != null) Mapper.setNumber(idField, this, id);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the fields that are not at 0, false or null into row id; returns the rows changed. */
    public int update(long id) {
        ContentValues values = Mapper.values(this, true);
        if (values.size() == 0) return 0;
        return Mapper.database(getClass()).update(Mapper.q(Mapper.table(getClass())), values,
                "id = ?", new String[]{String.valueOf(id)});
    }
}
