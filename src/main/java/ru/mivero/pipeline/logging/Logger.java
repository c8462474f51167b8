package ru.mivero.pipeline.logging;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Logging abstraction used by pipeline code; in UtilLogger the overloads without a Level take
 * DEFAULT_LEVEL, which is INFO.
 */
public interface Logger {
    @NotNull
    Level DEFAULT_LEVEL = Level.INFO;

    void log(@NotNull String msg);

    void log(@NotNull String msg, @NotNull Throwable thr);

    void log(@NotNull Level level, @NotNull String msg);

    void log(@NotNull Level level, @NotNull String msg, @NotNull Throwable thr);
}
