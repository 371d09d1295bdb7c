/*
 * Checks the preferences the application seeds: notifications default to VALUE_ON and hardware
 * decoding is off. It also checks that a value the user sets survives a second onCreate, and that
 * setPreference returns false for an empty value, after which the switch still reads VALUE_ON.
 * getInstance must return the running application.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void seedsDefaultsAndKeepsTheUsersChoice() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals(MainApplication.VALUE_ON, app.getPreference(MainApplication.KEY_FUNC_GCM_NOTIFICATION_SWITCH));
        assertFalse(app.isHwDecodeEnabled());

        assertTrue(app.setPreference(MainApplication.KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH, MainApplication.VALUE_ON));
        assertFalse(app.setPreference(MainApplication.KEY_FUNC_GCM_NOTIFICATION_SWITCH, ""));
        app.onCreate(); // the next start
        assertTrue(app.isHwDecodeEnabled());
        assertEquals(MainApplication.VALUE_ON, app.getPreference(MainApplication.KEY_FUNC_GCM_NOTIFICATION_SWITCH));
        assertEquals(app, MainApplication.getInstance());
    }
}
