/*
 * Middle pipeline stage: both produces and consumes, with link setup on either side.
 */
package ru.mivero.pipeline;

public interface Executor extends Producer, InitializableProducer, Consumer, InitializableConsumer {
}
