/*
 * Concrete Transaction data access that configures the generic DaoImpl base with the Transaction
 * entity class and a true flag.
 */
package com.drabevo.vsuite.android.agency.vas.model.dao;

import com.drabevo.vsuite.android.agency.vas.model.entity.Transaction;
import com.drabevo.vsuite.android.core.model.dao.DaoImpl;

public class TransactionDaoImpl extends DaoImpl<Transaction> implements TransactionDao {

    public TransactionDaoImpl() {
        super(Transaction.class, true);
    }
}
