/*
 * Resolves db paths against DaoImpl's tables, turning each row's JSON into a map and reading any
 * remaining path from the first row.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads the tables that DaoImpl keeps, each row's JSON as a map.
 */
public class GenericDaoImpl implements GenericDao {

    @Override
    public Object getFromPath(String path) {
        // Limit 3 keeps the rest whole: "db.user.a.b" gives db, user, a.b.
        String[] parts = path.split("\\.", 3);
        List<Map<String, Object>> rows = new LinkedList<>();
        // A missing table is created empty, giving an empty list or null.
        for (String json : DaoImpl.query(parts[1], "")) {
            rows.add(JsonUtil.toMap(json));
        }
        if (parts.length < 3) {
            return rows;
        }
        return rows.isEmpty() ? null : ReflectionUtil.getFieldValue(rows.get(0), parts[2]);
    }
}
