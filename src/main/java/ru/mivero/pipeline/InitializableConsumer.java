/*
 * Wiring for a consumer: registers the producers it reads from, singly or as a list.
 */
package ru.mivero.pipeline;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface InitializableConsumer {
    void addProducer(@NotNull Producer producer);

    void addProducers(@NotNull List<Producer> producers);
}
