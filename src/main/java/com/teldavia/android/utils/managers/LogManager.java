/*
 * Keeps a size-capped log as text in memory and, optionally, forwards each message to an SLF4J
 * logger. Every public level method (v, i, d, w, e) goes through appendLog, which writes a "LEVEL
 * TAG : message" line, puts the throwable's message on the next line, and removes the oldest
 * characters beyond MAX_LOG_SIZE. It then forwards the message at the matching level while
 * printToConsole is true. All state is static, so the whole process shares one buffer, and getLog
 * returns a snapshot of it.
 */
package com.teldavia.android.utils.managers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManager {

    private final static String TAG = LogManager.class.getSimpleName();

    /**
     * The cap counts characters, not lines. Trimming keeps only the newest 20000 characters, so
     * the first line kept can begin partway through.
     */
    private final static int MAX_LOG_SIZE = 20000;

    /**
     * StringBuffer synchronizes each single append or delete call. 1000 is only the starting
     * capacity, and the buffer grows as needed.
     */
    private final static StringBuffer logs = new StringBuffer(1000);

    /**
     * volatile, so a change made on one thread is seen when other threads log. It only controls
     * forwarding; the in-memory buffer is appended either way.
     */
    private static volatile boolean printToConsole = true;

    /**
     * Every forwarded message goes to this one logger named after LogManager. The caller's tag
     * appears only in the in-memory buffer.
     */
    private static Logger logger;

    static {
        logger = LoggerFactory.getLogger(TAG);
    }

    public static void setPrintToConsole(boolean shouldPrint) {
        printToConsole = shouldPrint;
    }

    public static boolean getPrintToConsole() {
        return printToConsole;
    }

    public static String getLog() {
        return logs.toString();
    }

    /**
     * The Object overloads take the tag from o's class. The String overloads use the tag as given,
     * and the Throwable-only overloads log an empty message.
     */
    public static void v(Object o, String message) {
        appendLog(LogType.VERBOSE, o, message, null);
    }

    public static void v(String TAG, String message) {
        appendLog(LogType.VERBOSE, TAG, message, null);
    }

    public static void v(String TAG, String message, Throwable t) {
        appendLog(LogType.VERBOSE, TAG, message, t);
    }

    public static void v(String TAG, Throwable t) {
        appendLog(LogType.VERBOSE, TAG, "", t);
    }

    public static void i(Object o, String message) {
        appendLog(LogType.INFO, o, message, null);
    }

    public static void i(String TAG, String message) {
        appendLog(LogType.INFO, TAG, message, null);
    }

    public static void i(String TAG, String message, Throwable t) {
        appendLog(LogType.INFO, TAG, message, t);
    }

    public static void i(String TAG, Throwable t) {
        appendLog(LogType.INFO, TAG, "", t);
    }

    public static void d(Object o, String message) {
        appendLog(LogType.DEBUG, o, message, null);
    }

    public static void d(String TAG, String message) {
        appendLog(LogType.DEBUG, TAG, message, null);
    }

    public static void d(String TAG, String message, Throwable t) {
        appendLog(LogType.DEBUG, TAG, message, t);
    }

    public static void d(String TAG, Throwable t) {
        appendLog(LogType.DEBUG, TAG, "", t);
    }

    public static void w(Object o, String message) {
        appendLog(LogType.WARNING, o, message, null);
    }

    public static void w(String TAG, String message) {
        appendLog(LogType.WARNING, TAG, message, null);
    }

    public static void w(String TAG, String message, Throwable t) {
        appendLog(LogType.WARNING, TAG, message, t);
    }

    public static void w(String TAG, Throwable t) {
        appendLog(LogType.WARNING, TAG, "", t);
    }

    public static void e(Object o, String message) {
        appendLog(LogType.ERROR, o, message, null);
    }

    public static void e(String TAG, String message) {
        appendLog(LogType.ERROR, TAG, message, null);
    }

    public static void e(String TAG, String message, Throwable t) {
        appendLog(LogType.ERROR, TAG, message, t);
    }

    public static void e(String TAG, Throwable t) {
        appendLog(LogType.ERROR, TAG, "", t);
    }

    /**
     * o must be non-null. getSimpleName is empty for anonymous classes, so the full binary name,
     * for example Outer$1, is used instead.
     */
    private static void appendLog(LogType messageType, Object o, String message, Throwable t) {
        String className = o.getClass().getSimpleName();
        if (className == null || className.length() == 0) {
            className = o.getClass().getName();
        }
        appendLog(messageType, className, message, t);
    }

    private static void appendLog(LogType messageType, String TAG, String message, Throwable t) {
        // e("Net", "timeout", ex) appends "ERROR Net : timeout\n" followed by ex.getMessage() and
        // a newline, which reads "null" if the throwable has no message.
        logs.append(messageType.name() + " " + TAG + " : " + message + "\n");
        if (t != null) {
            logs.append(t.getMessage() + "\n");
        }

        // Example: at 20050 characters, end is 50 and the first 50 are deleted, leaving exactly
        // 20000.
        final int size = logs.length();
        if (size > MAX_LOG_SIZE) {
            final int end = size - MAX_LOG_SIZE;
            logs.delete(0, end);
        }
        // Only the message and throwable are forwarded. VERBOSE maps to trace and WARNING to warn.
        if (printToConsole) {
            switch (messageType) {
                case DEBUG:
                    logger.debug(message, t);
                    break;
                case WARNING:
                    logger.warn(message, t);
                    break;
                case INFO:
                    logger.info(message, t);
                    break;
                case ERROR:
                    logger.error(message, t);
                    break;
                case VERBOSE:
                    logger.trace(message, t);
                    break;
            }
        }
    }

    /**
     * appendLog writes these names into the buffer with name(), so renaming a constant changes the
     * log text.
     */
    private static enum LogType {

        ERROR,

        INFO,

        DEBUG,

        WARNING,

        VERBOSE;
    }
}
