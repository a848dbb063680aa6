// Part of the LitePal stand-in (org.litepal): maps an entity class to its SQLite table, one column
// per stored field, and moves field values into ContentValues and back out of a Cursor.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TableMap {

    /** Primary key column every table gets; an entity field called "id" is read from and into it. */
    public static final String ID = "id";

    private static final Map<Class<?>, TableMap> MAPS = new HashMap<Class<?>, TableMap>();

    public final String table;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<String> columns = new ArrayList<String>();
    private Field idField;

    private TableMap(Class<?> cls) {
        table = cls.getSimpleName().toLowerCase(Locale.ROOT);
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        Collections.reverse(chain);
        Set<String> seen = new HashSet<String>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || f.isSynthetic()) {
                    continue;
                }
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                if (sqlType(f.getType()) == null) {
                    continue;
                }
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (!seen.add(name)) {
                    continue;
                }
                f.setAccessible(true);
                if (ID.equals(name)) {
                    Class<?> t = f.getType();
                    if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
                        idField = f;
                    }
                    continue;
                }
                fields.add(f);
                columns.add(name);
            }
        }
    }

    public static synchronized TableMap of(Class<?> cls) {
        TableMap map = MAPS.get(cls);
        if (map == null) {
            map = new TableMap(cls);
            MAPS.put(cls, map);
        }
        return map;
    }

    /** conditions[0] is a where clause with ? placeholders (null: every row)... */
    public static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /** ...and the rest are its values. */
    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** Creates the table if it is missing and adds any column a newer class declares. */
    public void ensureTable(SQLiteDatabase db) {
        // The table is only created or widened here: a column whose field was removed stays, and a
        // field whose type changed keeps its old column type, whereas LitePal drops removed
        // columns when the version in litepal.xml is raised.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                .append(" (").append(ID).append(" integer primary key autoincrement");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(", ").append(columns.get(i)).append(' ').append(sqlType(fields.get(i).getType()));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            c.close();
        }
        for (int i = 0; i < fields.size(); i++) {
            if (!existing.contains(columns.get(i))) {
                db.execSQL("alter table " + table + " add column " + columns.get(i) + ' '
                        + sqlType(fields.get(i).getType()));
            }
        }
    }

    /**
     * The entity's column values. With onlyChanged, a field still holding its type's default (null,
     * 0, false) is left out, so an update writes only the fields the caller set.
     */
    public ContentValues values(Object entity, boolean onlyChanged) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Object v;
            try {
                v = fields.get(i).get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (onlyChanged && isDefault(v)) {
                continue;
            }
            put(cv, columns.get(i), v);
        }
        return cv;
    }

    private static boolean isDefault(Object v) {
        if (v == null) {
            return true;
        }
        if (v instanceof Boolean) {
            return !((Boolean) v);
        }
        if (v instanceof Character) {
            return (Character) v == '\0';
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() == 0;
        }
        return false;
    }

    private static void put(ContentValues cv, String col, Object v) {
        if (v == null) {
            cv.putNull(col);
        } else if (v instanceof String) {
            cv.put(col, (String) v);
        } else if (v instanceof Character) {
            cv.put(col, String.valueOf(v));
        } else if (v instanceof Boolean) {
            cv.put(col, (Boolean) v ? 1 : 0);
        } else if (v instanceof Date) {
            cv.put(col, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            cv.put(col, (byte[]) v);
        } else if (v instanceof Float || v instanceof Double) {
            cv.put(col, ((Number) v).doubleValue());
        } else {
            cv.put(col, ((Number) v).longValue());
        }
    }

    /** Builds one entity from the cursor's current row. */
    public <T> T read(Class<T> cls, Cursor c) {
        T entity;
        try {
            java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            entity = ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(cls.getName() + " needs a constructor without arguments", e);
        }
        try {
            long id = c.getLong(c.getColumnIndexOrThrow(ID));
            if (entity instanceof LitePalSupport) {
                ((LitePalSupport) entity).baseObjId = id;
            }
            if (idField != null) {
                setNumber(entity, idField, id);
            }
            for (int i = 0; i < fields.size(); i++) {
                int index = c.getColumnIndex(columns.get(i));
                if (index < 0 || c.isNull(index)) {
                    continue;
                }
                Field f = fields.get(i);
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(entity, c.getString(index));
                } else if (t == char.class || t == Character.class) {
                    String s = c.getString(index);
                    if (s != null && s.length() > 0) {
                        f.set(entity, s.charAt(0));
                    }
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, c.getLong(index) != 0);
                } else if (t == Date.class) {
                    f.set(entity, new Date(c.getLong(index)));
                } else if (t == byte[].class) {
                    f.set(entity, c.getBlob(index));
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, (float) c.getDouble(index));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, c.getDouble(index));
                } else {
                    setNumber(entity, f, c.getLong(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }

    private static void setNumber(Object entity, Field f, long v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(entity, (int) v);
        } else if (t == short.class || t == Short.class) {
            f.set(entity, (short) v);
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) v);
        } else {
            f.set(entity, v);
        }
    }

    /** Writes the row id into the entity's own "id" field, when it has one. */
    void setId(Object entity, long id) {
        if (idField != null) {
            try {
                setNumber(entity, idField, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
