/*
 * Pipeline stage that pulls data from a producer, reports status, runs as a task.
 */
package ru.mivero.pipeline;

import org.jetbrains.annotations.NotNull;

public interface Consumer extends Fallible, Runnable {
    long loadDataFrom(@NotNull Producer producer);
}
