package za.co.talderex.priviro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * The host's part of a start (not a test: surefire leaves it out): sends the launcher intent, starts each activity the
 * app asks for, as the system would, until the app stays on one screen, then writes that screen as a PNG and prints
 * the activity's name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    @Test
    public void run() throws Exception {
        Activity screen = launch();
        File png = new File(System.getProperty("priviro.target", "target"), "screen.png");
        screenshot(screen, png);
        System.out.println("SCREEN: " + screen.getClass().getName() + " (" + png + ")");
    }

    /** Starts the launcher activity and follows the app's own routing; returns the activity it settles on. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device is a customer's phone with a release build (Robolectric's own build is test-keys, which the
        // app's root check rightly takes for a rooted device)
        ShadowBuild.setTags("release-keys");
        startProviders(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity current = start(main);
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            current = start(next);
        }
        return current;
    }

    /** The platform creates the manifest's content providers when the process starts; Robolectric leaves that to the host. */
    static void startProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
