package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.CustomerRecord;

/**
 * Binds DaoImpl to the CustomerRecord entity, one row per id.
 */
public class CustomerRecordDaoImpl extends DaoImpl<CustomerRecord> implements CustomerRecordDao {

    public CustomerRecordDaoImpl() {
        super(CustomerRecord.class, false);
    }
}
