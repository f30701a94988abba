/*
 * Stand-in for the LitePal ORM (org.litepal), which no package registry serves: the part that opens
 * the database named in assets/litepal.xml and maps the listed beans to tables and rows. A table per
 * class (lower-case simple name), a column per non-static field of a plain type, "<name>_id" for a
 * field of another mapped type, an auto-increment "id"; identifiers are quoted, values bound.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Mapper {
    static Context context;
    static String dbName = "litepal";
    static int version = 1;
    static final List<String> mappedClasses = new ArrayList<>();
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> ready = new HashSet<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private Mapper() {
    }

    /** Reads dbname, version and the mapping list from assets/litepal.xml. */
    static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (helper != null) helper.close();
        helper = null;
        ready.clear();
        mappedClasses.clear();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                // A storage tag is ignored in this stub, so the database always goes to the app's
                // default database folder, while LitePal reads storage to choose where the file
                // lives.
                switch (parser.getName()) {
                    case "dbname":
                        // This stub always appends .db to this value, so a dbname of shop.db opens
                        // shop.db.db, while LitePal appends the suffix only when the name lacks
                        // it.
                        dbName = parser.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        break;
                    case "mapping":
                        mappedClasses.add(parser.getAttributeValue(null, "class"));
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml: " + e.getMessage(), e);
        }
    }

    static synchronized SQLiteDatabase database() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Upgrades do nothing here and ensureTable only adds missing columns, while
                // LitePal, when the version in litepal.xml rises, also drops the columns of
                // removed fields and changes column types.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            SQLiteDatabase db = helper.getWritableDatabase();
            for (String name : mappedClasses) {
                try {
                    ensureTable(db, Class.forName(name));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml names a missing class " + name, e);
                }
            }
        }
        return helper.getWritableDatabase();
    }

    /** The database with the table of this class created and its columns brought up to date. */
    public static synchronized SQLiteDatabase database(Class<?> c) {
        SQLiteDatabase db = database();
        ensureTable(db, c);
        return db;
    }

    private static void ensureTable(SQLiteDatabase db, Class<?> c) {
        if (ready.contains(c)) return;
        String table = table(c);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + q(table) + " (" + q("id") + " INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<>();
        try (Cursor cur = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null)) {
            while (cur.moveToNext()) have.add(cur.getString(1).toLowerCase(Locale.ROOT));
        }
        for (Field f : fields(c)) {
            String col = column(f);
            if (have.add(col.toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(col) + " " + sqlType(f.getType()));
            }
        }
        ready.add(c);
    }

    public static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    public static String q(String identifier) {
        return "\"" + identifier + "\"";
    }

    static boolean isRelation(Class<?> t) {
        return LitePalSupport.class.isAssignableFrom(t);
    }

    /** Persisted fields of a bean (the id field excluded). */
    static synchronized List<Field> fields(Class<?> c) {
        List<Field> list = fieldCache.get(c);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                if (f.getName().equalsIgnoreCase("id")) continue;
                if (sqlType(f.getType()) == null && !isRelation(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fieldCache.put(c, list);
        return list;
    }

    static String column(Field f) {
        // The foreign key column takes the field's name plus _id in this stub, while LitePal names
        // it after the associated class's table plus _id.
        return isRelation(f.getType()) ? f.getName() + "_id" : f.getName();
    }

    /**
     * A java.util.Date, char or byte field gets no type here and so is neither stored nor read,
     * while LitePal stores each of these, with dates kept as INTEGER.
     */
    private static String sqlType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (isRelation(t)) return "INTEGER";
        return null;
    }

    private static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) if (f.getName().equals(name)) return f;
        return null;
    }

    public static Field idField(Class<?> c) {
        for (Class<?> k = c; k != null && k != LitePalSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Column values of a bean, keys quoted. With skipDefaults, fields still at 0, false or null
     * are left out (how update(id) treats them). A related bean gives its id once it has one.
     */
    public static ContentValues values(LitePalSupport bean, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(bean.getClass())) {
                Object v = f.get(bean);
                if (isRelation(f.getType())) {
                    if (v != null && ((LitePalSupport) v).getBaseObjId() > 0) {
                        long id = ((LitePalSupport) v).getBaseObjId();
                        values.put(q(column(f)), id);
                        // an explicit field of the same column (e.g. good_id beside good) follows it
                        Field same = field(bean.getClass(), column(f));
                        if (same != null && same.getType() == long.class) same.setLong(bean, id);
                    }
                    continue;
                }
                if (skipDefaults && isDefault(v)) continue;
                if (values.containsKey(q(column(f))) && isDefault(v)) continue;
                put(values, q(column(f)), v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isDefault(Object v) {
        return v == null || Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0);
    }

    static void put(ContentValues values, String key, Object v) {
        if (v == null) values.putNull(key);
        else if (v instanceof Long) values.put(key, (Long) v);
        else if (v instanceof Integer) values.put(key, (Integer) v);
        else if (v instanceof Short) values.put(key, (Short) v);
        else if (v instanceof Boolean) values.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Double) values.put(key, (Double) v);
        else if (v instanceof Float) values.put(key, (Float) v);
        else if (v instanceof byte[]) values.put(key, (byte[]) v);
        else values.put(key, v.toString());
    }

    /** The same values with every key quoted, for ContentValues written by callers. */
    static ContentValues quoteKeys(ContentValues in) {
        ContentValues out = new ContentValues();
        for (String key : in.keySet()) put(out, key.startsWith("\"") ? key : q(key), in.get(key));
        return out;
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static <T> List<T> query(Class<T> c, String[] conditions, String order, String limit) {
        SQLiteDatabase db = database(c);
        List<T> list = new ArrayList<>();
        try (Cursor cur = db.query(q(table(c)), null, where(conditions), args(conditions), null, null, order, limit)) {
            while (cur.moveToNext()) list.add(read(c, cur));
        }
        return list;
    }

    private static <T> T read(Class<T> c, Cursor cur) {
        try {
            T bean = c.getDeclaredConstructor().newInstance();
            long id = cur.getLong(cur.getColumnIndexOrThrow("id"));
            Field idField = idField(c);
            if (idField != null) setNumber(idField, bean, id);
            ((LitePalSupport) bean).assignBaseObjId(id);
            for (Field f : fields(c)) {
                if (isRelation(f.getType())) continue;
                int i = cur.getColumnIndex(column(f));
                if (i < 0 || cur.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(bean, cur.getString(i));
                else if (t == byte[].class) f.set(bean, cur.getBlob(i));
                else if (t == boolean.class || t == Boolean.class) f.set(bean, cur.getLong(i) != 0);
                else if (t == double.class || t == Double.class) f.set(bean, cur.getDouble(i));
                else if (t == float.class || t == Float.class) f.set(bean, cur.getFloat(i));
                else setNumber(f, bean, cur.getLong(i));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + c.getName() + ": " + e.getMessage(), e);
        }
    }

    public static void setNumber(Field f, Object bean, long v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) f.set(bean, (int) v);
        else if (t == short.class || t == Short.class) f.set(bean, (short) v);
        else f.set(bean, v);
    }
}
