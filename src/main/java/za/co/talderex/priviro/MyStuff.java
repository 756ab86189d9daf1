package za.co.talderex.priviro;

import android.os.Debug;

import net.jalvalix.api.ApiCtl;

/**
 * Device checks run when LocationService starts; the service ends the app when either is true.
 */
public class MyStuff {

    /**
     * True while a debugger is attached to the app.
     */
    public static boolean secCheck1() {
        return Debug.isDebuggerConnected();
    }

    /**
     * True on a rooted device: a test-keys build, Superuser.apk or an su binary, as the device
     * reporting component's root detector finds them.
     */
    public static boolean secCheck2() {
        return ApiCtl.isDeviceRooted();
    }
}
