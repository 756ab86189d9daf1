package za.co.talderex.priviro;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's body (see README): starts the stand-in servers, then runs the app under Robolectric, its host
 * here, from the launcher intent ({@link AppRunner}).
 */
public class AppMain {
    public static void main(String[] args) throws Exception {
        StandIns.startAll();
        Result r;
        try {
            r = JUnitCore.runClasses(AppRunner.class);
        } finally {
            StandIns.stop();
        }
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
