package com.drabevo.vsuite.android.core.model.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps entities in the app's SQLite database, a table per entity made on first use, each row
 * the entity's id and its JSON.
 */
public class DaoImpl<T> implements Dao<T> {

    private static final String DATABASE_NAME = "vsuite.db";

    /**
     * The table of an entity is its simple class name in lower camel case, e.g. "customerRecord".
     */
    static String getTableName(Class<?> entityClass) {
        String name = entityClass.getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Opens the database, making the table when it is missing. The caller closes it.
     */
    static SQLiteDatabase openDatabase(String table) {
        SQLiteDatabase database = CoreApplication.context().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (id TEXT, data TEXT)");
        return database;
    }

    /**
     * The JSON of each row of the table that the condition selects, in the order stored.
     */
    static List<String> query(String table, String where, String... args) {
        List<String> rows = new LinkedList<>();
        SQLiteDatabase database = openDatabase(table);
        try (Cursor cursor = database.rawQuery("SELECT data FROM \"" + table + "\"" + where + " ORDER BY rowid", args)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        } finally {
            database.close();
        }
        return rows;
    }

    private final Class<T> entityClass;
    private final boolean sharedIds;

    /**
     * With sharedIds, several entities may carry one id (all of one agent's transactions carry
     * its participant id): each is kept as a row of its own instead of replacing the row with
     * that id.
     */
    public DaoImpl(Class<T> entityClass, boolean sharedIds) {
        this.entityClass = entityClass;
        this.sharedIds = sharedIds;
    }

    private List<T> select(String where, String... args) {
        List<T> entities = new LinkedList<>();
        for (String json : query(getTableName(entityClass), where, args)) {
            entities.add(JsonUtil.fromJson(json, entityClass));
        }
        return entities;
    }

    @Override
    public List<T> get() {
        return select("");
    }

    @Override
    public T get(String id) {
        List<T> entities = select(" WHERE id = ?", id);
        return entities.isEmpty() ? null : entities.get(0);
    }

    @Override
    public T getSingle() {
        List<T> entities = get();
        return entities.isEmpty() ? null : entities.get(0);
    }

    @Override
    public void replace(T entity) {
        replace(Collections.singletonList(entity));
    }

    /**
     * All in one database transaction; without sharedIds each first removes the row with its id.
     */
    @Override
    public void replace(List<T> entities) {
        SQLiteDatabase database = openDatabase(getTableName(entityClass));
        try {
            database.beginTransaction();
            for (T entity : entities) {
                Object id = ReflectionUtil.getFieldValue(entity, "id");
                String[] row = {id == null ? null : id.toString(), JsonUtil.toJson(entity)};
                if (!sharedIds) {
                    database.execSQL("DELETE FROM \"" + getTableName(entityClass) + "\" WHERE id = ?", new Object[]{row[0]});
                }
                database.execSQL("INSERT INTO \"" + getTableName(entityClass) + "\" (id, data) VALUES (?, ?)", row);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase database = openDatabase(getTableName(entityClass));
        try {
            database.execSQL("DELETE FROM \"" + getTableName(entityClass) + "\"");
        } finally {
            database.close();
        }
    }
}
