package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Device;

/**
 * Data access for the provisioned device; it adds nothing to the generic Dao contract.
 */
public interface DeviceDao extends Dao<Device> {

}
