package com.drabevo.vsuite.android.core.model.dao;

import java.util.List;

/**
 * Local storage of one entity type.
 */
public interface Dao<T> {

    /**
     * Every stored entity, in the order stored.
     */
    List<T> get();

    /**
     * The entity stored under the id, or null.
     */
    T get(String id);

    /**
     * The first stored entity, or null; for entities kept once, like the signed-in user.
     */
    T getSingle();

    /**
     * Stores the entity in place of the one with its id.
     */
    void replace(T entity);

    void replace(List<T> entities);

    void clear();
}
