package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.FutureKey;

/**
 * Data access for the device's PIN encryption keys.
 */
public interface FutureKeyDao extends Dao<FutureKey> {

    /**
     * The key stored with this index, or null.
     */
    FutureKey getByIndex(int index);
}
