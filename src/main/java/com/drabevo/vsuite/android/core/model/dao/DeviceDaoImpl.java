package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Device;

/**
 * Binds DaoImpl to the Device entity, one row per id.
 */
public class DeviceDaoImpl extends DaoImpl<Device> implements DeviceDao {

    public DeviceDaoImpl() {
        super(Device.class, false);
    }
}
