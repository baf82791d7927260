package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;

/**
 * Data access for the provisioned menu; it adds nothing to the generic Dao contract.
 */
public interface ApplicationMenuDao extends Dao<ApplicationMenu> {

}
