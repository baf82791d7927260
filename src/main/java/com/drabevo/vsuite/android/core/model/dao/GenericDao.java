package com.drabevo.vsuite.android.core.model.dao;

/**
 * Reads stored entities by a path, for flow bindings.
 */
public interface GenericDao {

    /**
     * {@code db.<entity>} gives the rows of that entity as maps; {@code db.<entity>.<path>} the
     * value at that path in its single row, or null when it has none. The entity is named as its
     * table, e.g. "customerRecord".
     */
    Object getFromPath(String path);
}
