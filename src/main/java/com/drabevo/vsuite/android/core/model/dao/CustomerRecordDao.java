package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.CustomerRecord;

/**
 * Data access for the agent's customer record; it adds nothing to the generic Dao contract.
 */
public interface CustomerRecordDao extends Dao<CustomerRecord> {

}
