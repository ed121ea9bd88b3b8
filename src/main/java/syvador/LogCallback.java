package syvador;

/**
 * interface that can be implemented by the wrapper
 * by setting the logCallback on the SDK, you can have the SDK call this
 * function instead of logging to logcat
 *
 */
public interface LogCallback {
    /**
     * Levels run from 0 (most severe) to 7 (most verbose); logMessage only maps ERROR through
     * DEBUG to logcat.
     */
    int EMERGENCY = 0;
    int ALERT = 1;
    int CRITICAL = 2;
    int ERROR = 3;
    int WARNING = 4;
    int NOTICE = 5;
    int INFO = 6;
    int DEBUG = 7;

    /**
     * Log a message
     * @param level log level, higher number = more verbose
     * @param message the log message
     */
    void LogMessage(int level, String message);
}
