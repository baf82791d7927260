package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Document;

/**
 * Binds DaoImpl to the Document entity, one row per id.
 */
public class DocumentDaoImpl extends DaoImpl<Document> implements DocumentDao {

    public DocumentDaoImpl() {
        super(Document.class, false);
    }
}
