/*
 * Maps one @TableRef model class to an SQLite table by reflection over its public instance fields.
 * The order of mFields drives everything: the columns in getCreateSql, the projection in select,
 * and the cursor positions that read expects. selectJoined builds the SQL itself, laying each
 * joined table's columns after the main ones, and walks the cursor with a running offset. insert
 * leaves null fields out, so column defaults apply, while update writes them as NULL. Both convert
 * values through values(), which is the inverse of read.
 */
package ru.garsalin.parkpatriot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.annotation.Autoincrement;
import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.PK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Unique;

/**
 * Rows of one @TableRef model: one column per public field (Integer INTEGER, Float REAL, String
 * TEXT, Date INTEGER milliseconds).
 */
public class Table<T extends Entity> {

    /**
     * Joined table number i is aliased fi and the main table t. A join is either on t.field =
     * fi.refField, optionally of a type such as "left", or on a condition of its own.
     */
    public static class Join {
        private final String mField;
        private final Class<? extends Entity> mEntity;
        private final String mRefField;
        private final String mType;
        private final String mCondition;

        /**
         * Without a type, the join is a plain inner JOIN.
         */
        public Join(String field, Class<? extends Entity> entity, String refField) {
            this(field, entity, refField, null);
        }

        public Join(String field, Class<? extends Entity> entity, String refField, String type) {
            mField = field;
            mEntity = entity;
            mRefField = refField;
            mType = type;
            mCondition = null;
        }

        /**
         * A condition join has no type, so it is always an inner JOIN, with the condition written
         * in the fi/t aliases.
         */
        public Join(Class<? extends Entity> entity, String condition) {
            mField = null;
            mEntity = entity;
            mRefField = null;
            mType = null;
            mCondition = condition;
        }
    }

    private final DbHelper mHelper;
    private final Class<T> mClass;
    private final String mName;
    /**
     * Order here fixes the column order everywhere, which is why read can map cursor column
     * offset+i to field i.
     */
    private final List<Field> mFields = new ArrayList<>();

    Table(DbHelper helper, Class<T> cls) {
        mHelper = helper;
        mClass = cls;
        mName = tableName(cls);
        // getFields also returns public fields inherited from Entity, such as id, which update and
        // selectJoined rely on. Static fields are skipped, so constants do not become columns.
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()))
                mFields.add(field);
        }
    }

    private static String tableName(Class<?> cls) {
        // Every model class and FK target must carry @TableRef; otherwise the annotation is null
        // and this line throws.
        return cls.getAnnotation(TableRef.class).name();
    }

    String getName() {
        return mName;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE \"" + mName + "\" (");
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ');
            // Every type that is not String or Float, Date included, is declared INTEGER. That
            // matches values() and read, which store a Date as milliseconds.
            sql.append(field.getType() == String.class ? "TEXT" : field.getType() == Float.class ? "REAL" : "INTEGER");
            if (field.isAnnotationPresent(PK.class))
                sql.append(" PRIMARY KEY");
            if (field.isAnnotationPresent(Autoincrement.class))
                sql.append(" AUTOINCREMENT");
            // Columns are NOT NULL by default; a field must carry @Null to allow NULL.
            if (!field.isAnnotationPresent(Null.class))
                sql.append(" NOT NULL");
            Default def = field.getAnnotation(Default.class);
            if (def != null)
                sql.append(" DEFAULT ").append(def.value());
            if (field.isAnnotationPresent(Unique.class))
                sql.append(" UNIQUE");
            FK fk = field.getAnnotation(FK.class);
            if (fk != null)
                sql.append(" REFERENCES \"").append(tableName(fk.entity())).append("\"(").append(fk.field())
                        .append(") ON UPDATE ").append(fk.onUpdate()).append(" ON DELETE ").append(fk.onDelete());
        }
        return sql.append(')').toString();
    }

    public List<T> select() {
        return select(null, null, null, null, null);
    }

    public List<T> select(String where, String[] args, String groupBy, String having, String orderBy) {
        return select(where, args, groupBy, having, orderBy, null);
    }

    /**
     * The projection lists fields in mFields order, so read(cursor, 0) can take each field by
     * position. The other select overloads pass null for unused clauses, which the query omits.
     */
    public List<T> select(String where, String[] args, String groupBy, String having, String orderBy, String limit) {
        String[] columns = new String[mFields.size()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = mFields.get(i).getName();
        List<T> rows = new ArrayList<>();
        // The table name is quoted so names that are SQL keywords or contain odd characters still
        // work.
        Cursor cursor = mHelper.getReadableDatabase().query("\"" + mName + "\"", columns, where, args, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext())
                rows.add(read(cursor, 0));
        } finally {
            cursor.close();
        }
        return rows;
    }

    public List<Pair<Entity[], T>> selectJoined(Join[] joins, String where, String[] args, String orderBy) {
        return selectJoined(joins, where, args, orderBy, null);
    }

    /**
     * Each result pairs the main row with the joined rows in join order; a left join that found
     * no row gives null.
     */
    public List<Pair<Entity[], T>> selectJoined(Join[] joins, String where, String[] args, String orderBy, String groupBy) {
        Table<?>[] tables = new Table<?>[joins.length];
        // The column list becomes, for example, "t.id, t.name, f0.id, f0.title", with the main
        // table's columns first and each join's after them.
        StringBuilder columns = new StringBuilder(columnList("t"));
        StringBuilder from = new StringBuilder(" FROM \"" + mName + "\" t");
        for (int i = 0; i < joins.length; i++) {
            Join join = joins[i];
            tables[i] = mHelper.getTableFor(join.mEntity);
            columns.append(", ").append(tables[i].columnList("f" + i));
            // The type is upper-cased and placed before JOIN, so "left" gives " LEFT JOIN".
            from.append(join.mType == null ? " JOIN \"" : " " + join.mType.toUpperCase() + " JOIN \"")
                    .append(tables[i].mName).append("\" f").append(i).append(" ON ")
                    .append(join.mCondition != null ? join.mCondition : "t." + join.mField + " = f" + i + "." + join.mRefField);
        }
        // The clauses are appended in the order SQL requires: WHERE, GROUP BY, ORDER BY. The args
        // bind only the ? marks in where.
        String sql = "SELECT " + columns + from
                + (where != null ? " WHERE " + where : "")
                + (groupBy != null ? " GROUP BY " + groupBy : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");

        List<Pair<Entity[], T>> rows = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Each row starts reading joined tables right after the main columns. For example,
                // with 5 main fields and a first join of 3 fields, join 0 is read from column 5
                // and join 1 from column 8.
                int offset = mFields.size();
                Entity[] joined = new Entity[joins.length];
                for (int i = 0; i < joins.length; i++) {
                    // getFields gives no fixed order, so the id column is found by name.
                    if (!cursor.isNull(offset + tables[i].indexOf("id")))
                        joined[i] = tables[i].read(cursor, offset);
                    offset += tables[i].mFields.size();
                }
                // The main row is read from column 0 last; the joined rows keep the order of the
                // joins array.
                rows.add(new Pair<>(joined, read(cursor, 0)));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Null fields are left out, so their column defaults apply.
     */
    public void insert(T row, int conflictAlgorithm) {
        // Writes through the helper's writable database, while DbHelper.onCreate uses the package
        // overload with the database it is creating.
        insert(mHelper.getWritableDatabase(), row, conflictAlgorithm);
    }

    void insert(SQLiteDatabase db, Entity row, int conflictAlgorithm) {
        // The row's null fields are left out of the values, so the column DEFAULT applies. A NOT
        // NULL column without a default then fails the insert.
        db.insertWithOnConflict("\"" + mName + "\"", null, values(row, false), conflictAlgorithm);
    }

    public void update(T row, int conflictAlgorithm) {
        // Nulls are written explicitly here, so clearing a field in the object clears the column.
        // The row is matched by its id alone.
        mHelper.getWritableDatabase().updateWithOnConflict("\"" + mName + "\"", values(row, true), "id = ?",
                new String[] {String.valueOf(row.id)}, conflictAlgorithm);
    }

    private String columnList(String alias) {
        StringBuilder list = new StringBuilder();
        for (Field field : mFields)
            list.append(list.length() == 0 ? "" : ", ").append(alias).append('.').append(field.getName());
        return list.toString();
    }

    private int indexOf(String name) {
        for (int i = 0; i < mFields.size(); i++) {
            if (mFields.get(i).getName().equals(name))
                return i;
        }
        return -1;
    }

    /**
     * Dates are stored as getTime milliseconds, and any type not named here is stored through its
     * toString.
     */
    private ContentValues values(Entity row, boolean withNulls) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                Object value = field.get(row);
                if (value == null) {
                    if (withNulls)
                        values.putNull(field.getName());
                } else if (value instanceof Date) {
                    values.put(field.getName(), ((Date) value).getTime());
                } else if (value instanceof Float) {
                    values.put(field.getName(), (Float) value);
                } else if (value instanceof Integer) {
                    values.put(field.getName(), (Integer) value);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private T read(Cursor cursor, int offset) {
        try {
            // Each model needs an accessible no-argument constructor, or newInstance throws and
            // the error is rethrown unchecked.
            T row = mClass.newInstance();
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                int column = offset + i;
                // A NULL column leaves the field at whatever the constructor set, usually null.
                if (cursor.isNull(column))
                    continue;
                Class<?> type = field.getType();
                if (type == Integer.class)
                    field.set(row, cursor.getInt(column));
                else if (type == Float.class)
                    field.set(row, cursor.getFloat(column));
                else if (type == Date.class)
                    field.set(row, new Date(cursor.getLong(column)));
                else
                    field.set(row, cursor.getString(column));
            }
            return row;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
