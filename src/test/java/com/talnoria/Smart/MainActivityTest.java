/*
 * Checks that launching MainActivity shows SettingsFragment in the container, with the on_off,
 * preList_radio, speechRate and preList2 preferences, and starts AppStickerService.
 */
package com.talnoria.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheSettingsScreenAndStartsTheFilter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        // The fragment comes from the framework fragment manager, since the settings use the
        // platform PreferenceFragment.
        assertTrue(fragment instanceof SettingsFragment);
        for (String key : new String[]{"on_off", "preList_radio", "speechRate", "preList2"}) {
            assertNotNull(key, ((PreferenceFragment) fragment).findPreference(key));
        }
        // Only the first started service is checked; any after it are left unread.
        assertEquals(AppStickerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
