package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.Spinner;
import androidx.preference.PreferenceManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import za.co.talderex.priviro.types.TypeOfUser;

/** The start: the launcher routes a new device to Startup and a device with a user to Login; change service URL. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void newDeviceStartsOnStartup() throws Exception {
        assertEquals(StartupActivity.class, AppRunner.launch().getClass());
    }

    @Test
    public void deviceWithAUserStartsOnLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserDataSource ds = new UserDataSource(app, new UniqueInstallID().id(app));
        TypeOfUser user = new TypeOfUser();
        user.setUserID(42);
        user.setUserName("Ann");
        user.setTelNumber("821234567");
        user.setIdd(27);
        ds.createUser(user);
        ds.close();
        assertEquals(LoginActivity.class, AppRunner.launch().getClass());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("xyr4586", null));
    }

    @Test
    public void chosenServiceUrlBecomesMainUrlAndReturnsToTheOpener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Startup's "change URL" link
        AppRunner.launch().findViewById(R.id.changeURL).performClick();
        Activity a = AppRunner.start(Customers.started(ServiceURLActivity.class));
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
