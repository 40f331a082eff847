/*
 * Command-line entry point that runs one start class as a JUnit test under Robolectric and exits
 * with 0 on success and 1 otherwise. JUnitCore.runClasses takes only classes, so the arguments
 * after the class name travel through a system property, joined with newlines. args() splits them
 * back apart.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts one part of the app under Robolectric, the Android host here, from the command line:
 * {@code Launch NAME [ARGS...]} runs {@code start.NAME}, which reads its arguments with {@link #args()}.
 */
public class Launch {
    private static final String ARGS = "start.args";

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StringBuilder joined = new StringBuilder();
        // The loop starts at 1 because args[0] names the class. Since newline is the separator, a
        // single argument cannot contain one.
        for (int i = 1; i < args.length; i++) {
            joined.append(i > 1 ? "\n" : "").append(args[i]);
        }
        System.setProperty(ARGS, joined.toString());
        Result result = JUnitCore.runClasses(Class.forName("start." + args[0]));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit ends the process even when the run left threads going.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The arguments given after NAME on the command line. */
    public static String[] args() {
        String joined = System.getProperty(ARGS, "");
        // An empty property gives no arguments, where split would return one empty string.
        return joined.isEmpty() ? new String[0] : joined.split("\n");
    }
}
