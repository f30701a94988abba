/*
 * Stand-in for the LitePal ORM (org.litepal), which no package registry serves: the static entry
 * points the app calls, working on android.database.sqlite through Mapper.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        Mapper.initialize(context);
    }

    public static SQLiteDatabase getDatabase() {
        return Mapper.database();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = Mapper.query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Mapper.query(modelClass, null, "id", null);
    }

    public static int count(Class<?> modelClass) {
        SQLiteDatabase db = Mapper.database(modelClass);
        return (int) DatabaseUtils.queryNumEntries(db, Mapper.q(Mapper.table(modelClass)));
    }

    /** Saves every bean in one transaction. */
    public static void saveAll(Collection<? extends LitePalSupport> collection) {
        if (collection == null || collection.isEmpty()) return;
        SQLiteDatabase db = Mapper.database(collection.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (LitePalSupport bean : collection) {
                if (!bean.save()) throw new IllegalStateException("save failed: " + bean.getClass().getSimpleName());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** conditions: the where clause first, then its arguments; none updates every row. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        SQLiteDatabase db = Mapper.database(modelClass);
        return db.update(Mapper.q(Mapper.table(modelClass)), Mapper.quoteKeys(values),
                Mapper.where(conditions), Mapper.args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = Mapper.database(modelClass);
        return db.delete(Mapper.q(Mapper.table(modelClass)), Mapper.where(conditions), Mapper.args(conditions));
    }

    /** Deletes the row and the rows of the mapped beans that point to it through a field of its class. */
    public static int delete(Class<?> modelClass, long id) {
        for (String name : Mapper.mappedClasses) {
            try {
                Class<?> c = Class.forName(name);
                for (Field f : Mapper.fields(c)) {
                    // Only beans with a field of exactly this class are followed here, while
                    // LitePal also removes the matching rows of many-to-many join tables.
                    if (f.getType() == modelClass) deleteAll(c, Mapper.q(Mapper.column(f)) + " = ?", String.valueOf(id));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml names a missing class " + name, e);
            }
        }
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }
}
