/*
 * Stand-in for the host platform: a logger with "{}" placeholders.
 */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);

    void error(Throwable throwable);

    boolean isWarnEnabled();
}
