package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.User;

/**
 * Data access for the signed-in user; it adds nothing to the generic Dao contract.
 */
public interface UserDao extends Dao<User> {

}
