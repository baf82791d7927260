/*
 * Declares the data-access contract for stored Transaction entities and adds nothing beyond the
 * generic Dao operations.
 */
package com.drabevo.vsuite.android.agency.vas.model.dao;

import com.drabevo.vsuite.android.agency.vas.model.entity.Transaction;
import com.drabevo.vsuite.android.core.model.dao.Dao;

public interface TransactionDao extends Dao<Transaction> {

}
