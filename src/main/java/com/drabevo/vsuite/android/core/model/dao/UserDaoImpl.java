package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.User;

/**
 * Binds DaoImpl to the User entity, one row per id.
 */
public class UserDaoImpl extends DaoImpl<User> implements UserDao {

    public UserDaoImpl() {
        super(User.class, false);
    }
}
