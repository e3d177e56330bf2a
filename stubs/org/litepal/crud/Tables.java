// Stand-in for LitePal (org.litepal.crud): maps model classes to SQLite tables and rows.
// One table per class (its simple name) with an auto "id" column and one column per field of type
// String, int, long, boolean, float or double; a field named "id" holds the row id.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * LitePal adds or drops columns only when the version in litepal.xml rises, but here each model's
 * table is created and given its missing columns on first use at any version, and no column is
 * ever dropped or retyped.
 */
public final class Tables {
    /**
     * Only fields of these types become columns, so fields LitePal would also store, such as
     * java.util.Date or short, are skipped here and never saved or read back.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class,
            double.class, Double.class);
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> ready = new HashSet<>();

    private Tables() {
    }

    public static synchronized void init(Context ctx) {
        if (db != null) db.close();
        db = null;
        ready.clear();
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Opens the database named in assets/litepal.xml and creates the tables it lists. */
    public static synchronized SQLiteDatabase db() {
        if (db != null) return db;
        if (context == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        String name = "litepal";
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String value = parser.getAttributeValue(null, "value");
                if ("dbname".equals(parser.getName())) name = value.trim();
                else if ("version".equals(parser.getName())) version = Integer.parseInt(value.trim());
                else if ("mapping".equals(parser.getName())) mappings.add(parser.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (!name.endsWith(".db")) name += ".db";
        // Tables are created and widened below on every open, so create and upgrade do nothing.
        db = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        for (String mapping : mappings) {
            try {
                table(Class.forName(mapping));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + mapping, e);
            }
        }
        return db;
    }

    /** The table of a model class, created or given its missing columns on first use. */
    public static synchronized String table(Class<?> modelClass) {
        String name = modelClass.getSimpleName();
        if (ready.add(modelClass)) {
            SQLiteDatabase database = db();
            database.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> columns = new HashSet<>();
            try (Cursor c = database.rawQuery("PRAGMA table_info(" + name + ")", null)) {
                while (c.moveToNext()) columns.add(c.getString(1).toLowerCase(Locale.ROOT));
            }
            for (Field f : fields(modelClass)) {
                if (columns.contains(f.getName().toLowerCase(Locale.ROOT))) continue;
                Class<?> t = f.getType();
                String type = t == String.class ? "TEXT"
                        : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER";
                database.execSQL("ALTER TABLE " + name + " ADD COLUMN \"" + f.getName() + "\" " + type);
            }
        }
        return name;
    }

    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String order, int limit, int offset) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table(modelClass));
        if (conditions != null && conditions.length > 0) sql.append(" WHERE ").append(conditions[0]);
        if (order != null) sql.append(" ORDER BY ").append(order);
        if (limit >= 0 || offset > 0) sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        List<T> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql.toString(), args(conditions))) {
            while (c.moveToNext()) rows.add(read(modelClass, c));
        }
        return rows;
    }

    public static int count(String table) {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static int delete(String table, String[] conditions) {
        return db().delete(table, conditions != null && conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    /**
     * LitePal's save catches any exception and returns false, but here a failure to open the
     * database, build the table or read fields propagates, and only a failed insert gives false.
     */
    static boolean save(LitePalSupport model) {
        String table = table(model.getClass());
        ContentValues values = values(model, false);
        if (model.baseObjId > 0
                && db().update(table, values, "id = ?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
            return true;
        }
        long id = db().insert(table, null, values);
        if (id == -1) return false;
        setId(model, id);
        return true;
    }

    static int updateAll(LitePalSupport model, String[] conditions) {
        // LitePal also writes fields named through setToDefault, but no such call exists here, so
        // updateAll can never set a column to null, zero or false.
        ContentValues values = values(model, true);
        if (values.size() == 0) return 0;
        return db().update(table(model.getClass()), values,
                conditions != null && conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The stored fields of a model class and its superclasses below LitePalSupport, "id" excluded. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || !TYPES.contains(f.getType()) || f.getName().equalsIgnoreCase("id")) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())
                        && (t == int.class || t == long.class || t == Integer.class || t == Long.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        Field f = idField(model.getClass());
        if (f == null) return;
        try {
            f.set(model, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Column values of a model; onlySet leaves out nulls, zeros and false (as updateAll does). */
    private static ContentValues values(Object model, boolean onlySet) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                String k = f.getName();
                boolean unset = v == null || Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0);
                if (onlySet && unset) continue;
                if (v == null) values.putNull(k);
                else if (v instanceof String) values.put(k, (String) v);
                else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(k, ((Number) v).doubleValue());
                else values.put(k, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds a model from the cursor's current row, through its shortest constructor. */
    private static <T> T read(Class<T> modelClass, Cursor c) {
        try {
            Constructor<?> shortest = null;
            for (Constructor<?> k : modelClass.getDeclaredConstructors()) {
                if (!k.isSynthetic() && (shortest == null || k.getParameterCount() < shortest.getParameterCount())) shortest = k;
            }
            Class<?>[] types = shortest.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) params[i] = defaultValue(types[i]);
            shortest.setAccessible(true);
            T model = modelClass.cast(shortest.newInstance(params));
            for (Field f : fields(modelClass)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0) continue;
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(model, null);
                } else if (t == String.class) f.set(model, c.getString(i));
                else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
                else f.set(model, c.getDouble(i));
            }
            if (model instanceof LitePalSupport) setId((LitePalSupport) model, c.getLong(c.getColumnIndex("id")));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from a row", e);
        }
    }

    private static Object defaultValue(Class<?> t) {
        if (t == String.class) return "";
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == char.class) return (char) 0;
        return null;
    }
}
