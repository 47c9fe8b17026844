/*
 * Checks the settings screen: it opens with its default choices, and Save writes the chosen radio
 * buttons to the "gameSettings" preferences and shows a toast. saveWith is static and
 * package-visible, so PlayActivityTest saves settings the same way before opening the play screen.
 * checked reads the selected button of gp1 to gp4 in a fixed order, stones, difficulty, sound and
 * speed, as the defaults show.
 */
package com.fenratra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each call builds a new screen, so it shows whatever the preferences hold at that moment.
     */
    private settingsActivity open() {
        return Robolectric.buildActivity(settingsActivity.class).setup().get();
    }

    /** Clicks the given radio buttons, then Save. */
    static void saveWith(settingsActivity settings, int... choices) {
        for (int choice : choices) {
            // A click checks that button and unchecks the rest of its group; for two choices in
            // one group, the later one wins.
            settings.findViewById(choice).performClick();
        }
        settings.findViewById(R.id.saveBtn).performClick();
    }

    private int[] checked(settingsActivity settings) {
        int[] ids = new int[4];
        int[] groups = {R.id.gp1, R.id.gp2, R.id.gp3, R.id.gp4};
        for (int i = 0; i < 4; i++) {
            // Gives -1 for a group with nothing checked.
            ids[i] = ((RadioGroup) settings.findViewById(groups[i])).getCheckedRadioButtonId();
        }
        return ids;
    }

    @Test
    public void opensWithDefaultsThenWithTheSavedChoices() {
        settingsActivity first = open();
        assertArrayEquals(new int[] {R.id.n4, R.id.easy, R.id.soundon, R.id.normal}, checked(first));

        saveWith(first, R.id.n7, R.id.hard, R.id.soundoff, R.id.fast);
        // A second screen opened after saving shows the saved choices, so creating the screen
        // reads them back.
        assertArrayEquals(new int[] {R.id.n7, R.id.hard, R.id.soundoff, R.id.fast}, checked(open()));
    }

    @Test
    public void saveStoresTheChoicesAndSaysSo() {
        settingsActivity settings = open();
        saveWith(settings, R.id.n6, R.id.medium, R.id.soundoff, R.id.fast);

        SharedPreferences saved = settings.getSharedPreferences("gameSettings", Context.MODE_PRIVATE);
        // Only the key's presence is checked, not its value.
        assertTrue(saved.contains("isFirstRun"));
        // The stone count is stored as the string "6"; sound is a boolean, and the default of true
        // means a missing key would fail here.
        assertEquals("6", saved.getString("beans", null));
        assertEquals("medium", saved.getString("difficulty", null));
        assertFalse(saved.getBoolean("sound", true));
        assertEquals("fast", saved.getString("speed", null));
        assertEquals("Success. Your Settings Are Saved.", ShadowToast.getTextOfLatestToast());
    }
}
