package ru.mivero.pipeline.logging;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a java.util.logging.Logger to the pipeline Logger interface. Instances come only from
 * of(), which wraps the given logger; the two overloads without a Level delegate to the levelled
 * ones with DEFAULT_LEVEL, so every message reaches the wrapped logger through its log(Level, ...)
 * methods.
 */
public final class UtilLogger implements Logger {
    @NotNull
    private java.util.logging.Logger logger;

    public static UtilLogger of(@NotNull java.util.logging.Logger logger) {
        return new UtilLogger(logger);
    }

    private UtilLogger(@NotNull java.util.logging.Logger logger) {
        this.logger = logger;
    }

    @Override
    public void log(@NotNull String msg) {
        log(Logger.DEFAULT_LEVEL, msg);
    }

    @Override
    public void log(@NotNull String msg, @NotNull Throwable thr) {
        log(Logger.DEFAULT_LEVEL, msg, thr);
    }

    @Override
    public void log(@NotNull Level level, @NotNull String msg) {
        logger.log(level, msg);
    }

    @Override
    public void log(@NotNull Level level, @NotNull String msg, @NotNull Throwable thr) {
        logger.log(level, msg, thr);
    }
}
