/*
 * Takes a char[] from an upstream producer, XORs every char with a fixed mask in place, and passes
 * the array to one consumer, which can read it only as char[]. The expected order is addProducer
 * (which picks the char[] accessor), addConsumer, loadDataFrom to store the array, then run to
 * transform it and drive the consumer. The sequence field is shared by run and the inner accessor,
 * which returns the same array rather than a copy.
 */
package ru.mivero.executor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.mivero.executor.error.ExecutorError;
import ru.mivero.pipeline.Consumer;
import ru.mivero.pipeline.Executor;
import ru.mivero.pipeline.Producer;
import ru.mivero.pipeline.Status;
import ru.mivero.pipeline.logging.Logger;

/**
 * Just returns sequence with some invalid data.
 * Must get data as char[].
 */
public class InvalidCharExecutor implements Executor {

    private final static String sequenceDataType = char[].class.getCanonicalName();

    public InvalidCharExecutor(String configFileName, Logger logger){
        this.logger = logger;
        status = Status.OK;
    }

    @Override
    public void run() {
        for (int i = 0; i < sequence.length; ++i){
            // XOR flips the mask's bits in each char, for example 'A' (65) becomes 2; applying it
            // twice restores the original, and the result always fits back into a char.
            sequence[i] = (char)(sequence[i] ^ 67);
        }
        var loadedSize = consumer.loadDataFrom(this);
        // Zero size, from an empty array or an unsupported type, is treated as failure and the
        // consumer is not run.
        if (loadedSize == 0){
            status = Status.EXECUTOR_ERROR;
            return;
        }
        consumer.run();
        status = consumer.status();
    }

    @Override
    public void addProducer(Producer producer) {
        this.producer = producer;
        var availableDataTypes = producer.outputDataTypes();
        // A rejected producer sets the error status and leaves dataAccessor unchanged; a later
        // accepted one does not reset the status.
        if (!availableDataTypes.contains(sequenceDataType)){
            logger.log(ExecutorError.ERROR_UNACCEPTABLE_PRODUCER.getDescription());
            status = Status.EXECUTOR_ERROR;
        }
        else {
            dataAccessor = producer.getAccessor(sequenceDataType);
        }
    }

    @Override
    public void addProducers(List<Producer> producers) {
        // The last accepted producer's accessor is the one used.
        producers.forEach(this::addProducer);
    }

    @Override
    public void addConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void addConsumers(List<Consumer> consumers) {
        // Only the last consumer in the list is kept and run.
        consumers.forEach(this::addConsumer);
    }

    /**
     * @return Set of data types queryable
     */
    @NotNull
    @Override
    public Set<String> outputDataTypes() {
        Set<String> availableDataTypes = new HashSet<>();
        // Only char[] is offered, so a consumer asking for another type gets an accessor that
        // rejects it.
        availableDataTypes.add(char[].class.getCanonicalName());

        return availableDataTypes;
    }

    @NotNull
    @Override
    public Producer.DataAccessor getAccessor(@NotNull String typeName) {
        return new CharDataAccessor(typeName);
    }

    @Override
    public long loadDataFrom(@NotNull Producer producer) {
        // The argument is not used; the array comes from the accessor chosen in addProducer.
        sequence = (char[])dataAccessor.get();
        return dataAccessor.size();
    }

    public final class CharDataAccessor implements Producer.DataAccessor{
        public CharDataAccessor(@NotNull String dataTypeName){
            this.dataTypeName = dataTypeName;
        }
        private String dataTypeName;


        @NotNull
        @Override
        public Object get() {
            if (dataTypeName.equals((char[].class).getCanonicalName())){
                // Returns the live array, so a consumer that changes it also changes this
                // executor's data.
                return sequence;
            }
            else {
                logger.log(ExecutorError.ERROR_UNACCEPTABLE_DATA_TYPE_QUERY.getDescription());
                // A fresh Object rather than null keeps the @NotNull contract.
                return new Object();
            }
        }

        @Override
        public long size() {
            if (dataTypeName.equals((char[].class).getCanonicalName())){
                return sequence.length;
            }
            else {
                // Zero for an unsupported type, which a loading caller such as run here treats as
                // failure.
                return 0;
            }
        }

    }

    @NotNull
    @Override
    public Status status() {
        // OK until a rejected producer, an empty load or a consumer error replaces it.
        return status;
    }

    private char[] sequence;
    private Producer producer;
    private Producer.DataAccessor dataAccessor;
    private Consumer consumer;
    private Status status;
    private Logger logger;
}
