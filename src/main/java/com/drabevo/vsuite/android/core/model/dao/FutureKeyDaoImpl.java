/*
 * Binds DaoImpl to FutureKey, replacing rows by id, and finds keys by index.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.FutureKey;

/**
 * Binds DaoImpl to the FutureKey entity, one row per id.
 */
public class FutureKeyDaoImpl extends DaoImpl<FutureKey> implements FutureKeyDao {

    public FutureKeyDaoImpl() {
        super(FutureKey.class, false);
    }

    @Override
    public FutureKey getByIndex(int index) {
        // Scans all rows in stored order; with duplicate indexes the earliest wins, and none gives
        // null.
        for (FutureKey futureKey : get()) {
            if (futureKey.getIndex() == index) {
                return futureKey;
            }
        }
        return null;
    }
}
