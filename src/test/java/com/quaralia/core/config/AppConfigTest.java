/*
 * Checks that core.config AppConfig writes a value to the frm_config preferences file, reads it
 * back, and reads an empty string for a key that was never set or has been deleted.
 */
package com.quaralia.core.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void valuesAreKeptUntilDeletedAndAbsentReadsEmpty() {
        // An absent key reads as an empty string, not null.
        assertEquals("", AppConfig.getConfigValue("h5-todo-url"));
        AppConfig.setConfigValue("h5-todo-url", "www/todo.html");
        // Stored for real: the preferences file holds it, not only this class.
        assertEquals("www/todo.html", RuntimeEnvironment.getApplication()
                .getSharedPreferences("frm_config", Context.MODE_PRIVATE).getString("h5-todo-url", null));
        assertEquals("www/todo.html", AppConfig.getConfigValue("h5-todo-url"));
        AppConfig.deleteConfigValue("h5-todo-url");
        assertEquals("", AppConfig.getConfigValue("h5-todo-url"));
    }
}
