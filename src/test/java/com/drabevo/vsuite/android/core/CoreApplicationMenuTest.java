/*
 * Checks the main menu CoreApplication offers when none is configured. It must be titled "Main
 * Menu" and hold one item. That item's flow has a single form step, which shows the not-configured
 * instructions in a read-only three-line field and has one exit button. Titles and texts are
 * compared with string resources, so the test follows whatever those resources hold.
 */
package com.drabevo.vsuite.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevo.vsuite.flow.model.flow.Button;
import com.drabevo.vsuite.flow.model.flow.Field;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Form;
import com.drabevo.vsuite.flow.model.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreApplicationMenuTest {

    @Test
    public void mainMenuOffersNotConfiguredNoticeWithExit() {
        CoreApplication application = CoreApplication.getInstance();
        MenuItem menu = application.getMainMenu();
        assertEquals("Main Menu", menu.getTitle());
        assertEquals(1, menu.getItems().size());
        MenuItem item = menu.getItems().get(0);
        String title = application.getString(R.string.main_menu_not_configured_title);
        // The item and its flow share the same title resource.
        assertEquals(title, item.getTitle());

        Flow flow = item.getFlow();
        assertEquals(title, flow.getTitle());
        assertEquals(1, flow.getSteps().size());
        assertTrue(flow.getSteps().get(0).is("FORM"));
        Form form = flow.getSteps().get(0).getForm();
        assertEquals(1, form.getFields().size());
        Field field = form.getFields().get(0);
        // The instructions are given as the field's placeholder, not its value.
        assertEquals(application.getString(R.string.main_menu_not_configured_instructions), field.getPlaceHolder());
        assertTrue(field.isReadOnly());
        assertEquals(3, field.getMaxLines());
        assertEquals(1, form.getButtons().size());
        Button button = form.getButtons().get(0);
        // The only way out of this form is the exit button.
        assertTrue(button.isExit());
    }
}
