package za.co.talderex.priviro;

import static org.junit.Assert.*;

import android.app.Application;
import androidx.preference.PreferenceManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import za.co.talderex.priviro.types.TypeOfUser;

/** The start: the launcher routes a new device to Startup and a device with a user to Login. */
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
}
