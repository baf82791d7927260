package com.drabevo.vsuite.flow.model.menu;

import static org.junit.Assert.assertEquals;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.flow.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuJsonTest {

    /**
     * A stored menu is read by the core's field-based mapper, while flows are written by this
     * package's getter-based one: a menu must survive either way unchanged.
     */
    @Test
    public void menuSurvivesBothMappers() {
        String json = Util.toJson(CoreApplication.getInstance().getMainMenu());
        MenuItem throughFields = JsonUtil.fromJson(json, MenuItem.class);
        assertEquals(json, Util.toJson(throughFields));
        assertEquals(json, Util.toJson(Util.fromJson(JsonUtil.toJson(throughFields), MenuItem.class)));
    }
}
