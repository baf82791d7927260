package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;

/**
 * Binds DaoImpl to the ApplicationMenu entity, one row per id.
 */
public class ApplicationMenuDaoImpl extends DaoImpl<ApplicationMenu> implements ApplicationMenuDao {

    public ApplicationMenuDaoImpl() {
        super(ApplicationMenu.class, false);
    }
}
