package belvabex.he.remote868MHz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void launcherOpensStartScreenWithItsButtonsAndStatus() throws Exception {
        Activity activity = AppRun.launch();
        assertTrue(activity instanceof StartScreenActivity);
        String screen = AppRun.screenText(activity);
        for (String text : new String[]{"Scan", "View History", "Preferences", "Start Map", "Not Running"})
            assertTrue(screen, screen.contains(text));
        assertEquals("Pet 1", belvabex.he.remote868MHz.Persistance.AppPreferencesManager.GetPetName(0));
    }
}
