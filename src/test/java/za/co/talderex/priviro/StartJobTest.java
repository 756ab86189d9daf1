package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.Spinner;
import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change service URL: the endpoint chosen becomes MAIN_URL and the screen returns to the one that opened it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void chosenServiceUrlBecomesMainUrlAndReturnsToTheOpener() {
        Application app = RuntimeEnvironment.getApplication();
        Activity a = Robolectric.buildActivity(ServiceURLActivity.class,
                new Intent(app, ServiceURLActivity.class).setAction("fromStartup")).setup().get();
        Spinner services = a.findViewById(R.id.service_url);
        services.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Button) a.findViewById(R.id.btnSave)).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(app.getResources().getStringArray(R.array.url_endpoints)[1], prefs.getString("MAIN_URL", null));
        assertEquals(services.getItemAtPosition(1).toString(), prefs.getString("URL_NAME", null));
        assertEquals(StartupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
