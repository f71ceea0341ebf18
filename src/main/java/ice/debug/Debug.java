/*
 * Prints the stack trace of an exception the code recovers from to standard error.
 */
package ice.debug;

/**
 * Reports problems that the code recovers from.
 */
public class Debug {

    /**
     * Logs the exception with its stack trace to System.err.
     */
    public static void ex(Throwable t) {
        t.printStackTrace(System.err);
    }
}
