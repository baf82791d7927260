package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Document;

/**
 * Data access for captured documents, keyed by their Uri string; it adds nothing to the generic Dao contract.
 */
public interface DocumentDao extends Dao<Document> {

}
