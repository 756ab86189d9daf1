/*
 * Checks where the app starts. AppRunner.launch runs the launcher and returns the screen it lands
 * on: Startup on an empty device, and Login once a user is stored under the device's install id.
 * Two more tests follow a new device. One covers the location disclosure dialog and the permission
 * request its positive button makes. The other passes a tapped plain push's intent to
 * SplashActivity, which must lead to Startup.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import za.co.talderex.priviro.enums.AppNotificationTypes;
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
        // The data source is opened with this device's install id, so the user stored below is the
        // one the launcher looks up.
        UserDataSource ds = new UserDataSource(app, new UniqueInstallID().id(app));
        TypeOfUser user = new TypeOfUser();
        user.setUserID(42);
        user.setUserName("Ann");
        user.setTelNumber("821234567");
        user.setIdd(27);
        // A stored user is what sends the launch to Login; close releases the database before the
        // app opens it.
        ds.createUser(user);
        ds.close();
        assertEquals(LoginActivity.class, AppRunner.launch().getClass());
        // Launching with a user also leaves a string under the preference key xyr4586.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("xyr4586", null));
    }

    /** A new device without the location permission: Startup shows what its location data is for, and CONTINUE asks for it. */
    @Test
    public void newDeviceIsAskedForItsLocationAfterTheDisclosure() throws Exception {
        Activity startup = AppRunner.launch();
        assertEquals(StartupActivity.class, startup.getClass());
        // On a device without the location permission, Startup shows its disclosure as the latest
        // dialog.
        Dialog disclosure = ShadowDialog.getLatestDialog();
        assertTrue("the disclosure shown", disclosure instanceof AlertDialog && disclosure.isShowing());
        ((AlertDialog) disclosure).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's permission request run before it is read.
        Customers.idle();
        assertTrue(Arrays.asList(shadowOf(startup).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /** A tapped push of a kind shown as a plain notification: the new device starts on Startup as from the launcher. */
    @Test
    public void tappedPlainPushStartsOnStartup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application is prepared before SplashActivity is built directly with the tap's
        // intent, instead of through launch.
        AppRunner.prepare(app);
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("notificationType", AppNotificationTypes.NOTIFY_NOTIFICATIONS.toString()).putExtra("traceId", "notice-1");
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // getNextStartedActivity removes each intent it returns, so the poll passes over any other
        // started screen until one for Startup appears.
        Customers.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && StartupActivity.class.getName().equals(next.getComponent().getClassName());
        }, "Startup");
    }
}
