package za.co.talderex.priviro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSigningInfo;
import stubs.keystore.AndroidKeyStoreProvider;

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
        prepare(app);
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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

    /** The host's part before the app's first activity: the phone, the app installed on it, the app's process. */
    static void prepare(Application app) throws Exception {
        // the device is a customer's phone with a release build (Robolectric's own build is test-keys, which the
        // app's root check rightly takes for a rooted device)
        ShadowBuild.setTags("release-keys");
        playServices(app);
        sign(app);
        startProviders(app);
        vsync();
        AndroidKeyStoreProvider.install();
    }

    /**
     * A customer's phone has Google Play services and the Play Store, signed with Google's certificate (the one the
     * Play services library itself knows; StartupActivity lets a customer register only on such a phone).
     */
    private static void playServices(Application app) throws Exception {
        Field known = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zza");
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzc");
        known.setAccessible(true);
        bytes.setAccessible(true);
        Signature[] google = {new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]))};
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.setLongVersionCode(13_000_000L);
            info.signatures = google;
            info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(google);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** An installed app is signed: the host gives the package the stand-ins' certificate as its signing certificate. */
    static void sign(Application app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature[] signers = {new Signature(Files.readAllBytes(Paths.get(System.getProperty("priviro.target", "target"), "tls", "server.crt")))};
        info.signatures = signers;
        if (info.signingInfo == null) info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(signers);
    }

    /**
     * A device draws a frame at its display's vsync; Robolectric's choreographer draws one as soon as it is asked, so a
     * screen that asks for a new layout on each layout pass (Startup does, to follow the keypad) would never let the
     * main looper idle. Frames are paced as on a device.
     */
    static void vsync() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The platform creates the manifest's content providers when the process starts; Robolectric leaves that to the host.
     * Each app is a new process: the start-up and WorkManager singletons kept from an earlier test's app go first.
     */
    static void startProviders(Application app) throws Exception {
        for (String[] kept : new String[][]{{"androidx.startup.AppInitializer", "sInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}}) {
            Field f = Class.forName(kept[0]).getDeclaredField(kept[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
