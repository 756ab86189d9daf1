package za.co.talderex.priviro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in servers of stubs/ as child JVMs (an HTTPS server inside the Robolectric JVM can't handshake):
 * the bank's server on port 443 and, for a start, the reporting server on 9443, each where the hosts file points
 * its host name. Their output is echoed and kept in a file, so that a run can read what the SMS gateway's stand-in
 * "sent". Once per JVM: Robolectric loads this class again in each of its sandboxes, so what is shared lives in a
 * system property and that file.
 */
public final class StandIns {
    private static final List<Process> running = new ArrayList<>();
    private static final Path output = Paths.get(System.getProperty("priviro.target", "target"),
            "stand-ins-" + ProcessHandle.current().pid() + ".log");

    private StandIns() {
    }

    /** The bank's server; started once per JVM. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("priviro.standins") != null) return;
        System.setProperty("priviro.standins", "started");
        Files.deleteIfExists(output);
        // the runtime's handler of uncaught exceptions, which Android always has and a JVM doesn't (Crashlytics, set
        // up when the application is created, ends the process when it finds none); a background thread's crash is logged
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("Uncaught in " + thread.getName() + ":");
            e.printStackTrace(System.out);
        });
        String target = System.getProperty("priviro.target", "target");
        String base = System.getProperty("priviro.basedir", ".");
        // it listens where the JVM's hosts file points the app's host names
        launch("stubs.server.BankServer", base + "/src/main/res/values/strings.xml", target + "/tls/server.p12", "changeit", "443",
                InetAddress.getByName("service.example").getHostAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
    }

    /** The bank's server and the reporting component's server. */
    public static synchronized void startAll() throws IOException {
        start();
        String target = System.getProperty("priviro.target", "target");
        launch("stubs.jalvalix.JalvalixServer", target + "/jalvalix-certs", "9443", target + "/jalvalix-store",
                InetAddress.getByName("backend.example").getHostAddress());
    }

    public static synchronized void stop() {
        running.forEach(Process::destroy);
        running.clear();
    }

    /** The last one-time PIN the bank's server sent to the given number (international form, e.g. 27821234567). */
    public static String lastOtp(String number) {
        return lastMatch("OTP for " + Pattern.quote(number) + ": (\\d+)");
    }

    /** The first group of the last line of the servers' output that the pattern finds, null if none. */
    public static String lastMatch(String regex) {
        Pattern p = Pattern.compile(regex);
        String found = null;
        try {
            for (String line : Files.readAllLines(output)) {
                Matcher m = p.matcher(line);
                if (m.find()) found = m.group(1);
            }
        } catch (IOException e) {
            return null;
        }
        return found;
    }

    private static void launch(String main, String... args) throws IOException {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", cp, main));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        running.add(p);
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null && !line.contains("listening on")) {
            System.out.println("[" + main + "] " + line);
        }
        if (line == null) throw new IOException(main + " did not start");
        System.out.println("[" + main + "] " + line);
        Thread drain = new Thread(() -> {
            try {
                for (String l; (l = r.readLine()) != null; ) {
                    Files.writeString(output, l + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    System.out.println("[" + main + "] " + l);
                }
            } catch (IOException ignored) {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
    }
}
