/*
 * Stand-in for LitePal's DataSupport, which no registry serves here. An entity's table is named
 * after its class and made on first use, with a column per non-static field (quoted, since index,
 * left, right and top are SQL words); a field named id is the row id; a List<String> is kept as a
 * JSON array. Conditions are SQL with ? marks followed by their values. updateAll writes only the
 * fields whose values are not Java's defaults (null, 0, false, an empty list).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    private static final Set<String> TABLES = new HashSet<>();
    // the database that TABLES were made in; LitePal.initialize may open another one
    private static SQLiteDatabase tablesDb;

    public boolean save() {
        // A model that already has an id is inserted again as a new row, unlike LitePal, whose
        // save updates the row of a model already saved.
        long id = db(getClass()).insert(table(getClass()), null, values(this, false));
        Field idField = idField(getClass());
        if (id != -1 && idField != null) {
            set(idField, this, id);
        }
        return id != -1;
    }

    public static void saveAll(Collection<? extends DataSupport> models) {
        for (DataSupport model : models) {
            model.save();
        }
    }

    public int updateAll(String... conditions) {
        ContentValues values = values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return db(getClass()).update(table(getClass()), values, clause(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0], null);
    }

    public static int count(Class<?> modelClass) {
        return count(modelClass, new String[0]);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static int count(Class<?> modelClass, String[] conditions) {
        return (int) DatabaseUtils.queryNumEntries(db(modelClass), table(modelClass), clause(conditions), args(conditions));
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(table(modelClass), null, clause(conditions), args(conditions),
                null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : fields(modelClass)) {
                    read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field, model);
                }
                list.add(model);
            }
        }
        return list;
    }

    private static SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (TABLES) {
            if (db != tablesDb) {
                TABLES.clear();
                tablesDb = db;
            }
            // Each table is made once per class and database on first use, not from litepal.xml as
            // in LitePal; since CREATE TABLE IF NOT EXISTS leaves an existing table as it is, a
            // field added later has no column, and reading it throws at getColumnIndexOrThrow.
            if (TABLES.add(table(modelClass))) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(table(modelClass)).append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : fields(modelClass)) {
                    if (!field.getName().equals("id")) {
                        sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
                    }
                }
                db.execSQL(sql.append(")").toString());
            }
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return "\"" + modelClass.getSimpleName() + "\"";
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Field field : fields(modelClass)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || List.class.isAssignableFrom(type)) {
            return "TEXT";
        }
        return "INTEGER";
    }

    private static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field field : fields(model.getClass())) {
            Object value = get(field, model);
            if (field.getName().equals("id") || skipDefaults && isDefault(field, value)) {
                continue;
            }
            String name = "\"" + field.getName() + "\"";
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof List) {
                // A list goes into the entity's own column as JSON text, unlike LitePal, which
                // keeps a generic collection in a separate table.
                values.put(name, new JSONArray((List<?>) value).toString());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                // A java.util.Date falls through to its toString text here and would be read back
                // with getInt, unlike LitePal, which stores a Date as its milliseconds.
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static boolean isDefault(Field field, Object value) {
        if (value == null) {
            return true;
        }
        if (field.getType().isPrimitive()) {
            return value instanceof Boolean ? !(Boolean) value : ((Number) value).doubleValue() == 0;
        }
        return value instanceof List && ((List<?>) value).isEmpty();
    }

    private static void read(Cursor cursor, int column, Field field, Object model) {
        Class<?> type = field.getType();
        if (cursor.isNull(column)) {
            if (!type.isPrimitive()) {
                set(field, model, null);
            }
        } else if (type == String.class) {
            set(field, model, cursor.getString(column));
        } else if (List.class.isAssignableFrom(type)) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(cursor.getString(column));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            set(field, model, list);
        } else if (type == boolean.class || type == Boolean.class) {
            set(field, model, cursor.getInt(column) != 0);
        } else if (type == float.class || type == Float.class) {
            set(field, model, cursor.getFloat(column));
        } else if (type == double.class || type == Double.class) {
            set(field, model, cursor.getDouble(column));
        } else if (type == long.class || type == Long.class) {
            set(field, model, cursor.getLong(column));
        } else {
            set(field, model, cursor.getInt(column));
        }
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            if (value instanceof Long && (field.getType() == int.class || field.getType() == Integer.class)) {
                value = ((Long) value).intValue();
            }
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
