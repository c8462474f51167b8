/*
 * Takes a byte sequence from an upstream producer, runs it through an Encoder configured from a
 * file, and hands the encoded bytes to one downstream consumer, which can read them as byte[],
 * char[] or String. The expected order is constructor, addProducer (which picks the byte[]
 * accessor), addConsumer, then loadDataFrom to fill the sequence and run to encode it and drive
 * the consumer. The sequence field is shared state: run overwrites it and the inner accessor reads
 * it on each query, so every query sees the latest value.
 */
package ru.mivero.executor;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.mivero.executor.encoder.Encoder;
import ru.mivero.executor.error.ExecutorError;
import ru.mivero.executor.parser.ExecutorParser;
import ru.mivero.pipeline.Consumer;
import ru.mivero.pipeline.Executor;
import ru.mivero.pipeline.Producer;
import ru.mivero.pipeline.Status;
import ru.mivero.pipeline.logging.Logger;

public class EKExecutor implements Executor {

    /**
     * Key matched against the producer's offered types and passed to its getAccessor; the
     * canonical name here is "byte[]".
     */
    private final static String sequenceDataType = byte[].class.getCanonicalName();

    public EKExecutor(String configFileName, Logger logger){
        this.logger = logger;
        status = Status.OK;
        // If parsing yields null, the encoder falls back to its no-argument constructor, so
        // construction still succeeds and status stays OK.
        var description = ExecutorParser.ParseConfiguration(configFileName, this.logger);
        if (description != null)
            encoder = new Encoder(description);
        else
            encoder = new Encoder();
    }

    @Override
    public void run() {
        byte[] encodedSequence = encoder.Encode(sequence);
        // The Encoder signals failure with null; the status becomes an error and the consumer is
        // neither loaded nor run.
        if (encodedSequence == null){
            status = Status.EXECUTOR_ERROR;
            return;
        }
        // Overwriting the sequence before the consumer pulls means every accessor exposes the
        // encoded bytes, not the input.
        sequence = encodedSequence;
        var loadedSize = consumer.loadDataFrom(this);
        // The consumer pulls through this executor's accessor; zero size, from empty data or an
        // unsupported type, counts as failure, so empty input also ends in error.
        if (loadedSize == 0){
            status = Status.EXECUTOR_ERROR;
            return;
        }
        consumer.run();
        // Downstream errors propagate because the final status copies the consumer's.
        status = consumer.status();
    }

    @Override
    public void addProducer(Producer producer) {
        this.producer = producer;
        var availableDataTypes = producer.outputDataTypes();
        // A rejected producer sets the error status and leaves dataAccessor as it was, unset on
        // the first call; a later accepted producer does not reset the status to OK.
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
        // Each call replaces the previous producer, so the last accepted one supplies the
        // accessor, while any rejected one leaves the error status.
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
     * Data is held as byte[]; char[] and String queries are converted from it by the accessor.
     * @return Set of data types queryable
     */
    @NotNull
    @Override
    public Set<String> outputDataTypes() {
        // A new set is built on each call, so callers may change it without affecting this
        // executor.
        Set<String> availableDataTypes = new HashSet<>();
        availableDataTypes.add(byte[].class.getCanonicalName());
        availableDataTypes.add(char[].class.getCanonicalName());
        availableDataTypes.add(String.class.getCanonicalName());

        return availableDataTypes;
    }

    @NotNull
    @Override
    public Producer.DataAccessor getAccessor(@NotNull String typeName) {
        // The name is not checked here; an unsupported type is only detected when get or size is
        // called.
        return new EKDataAccessor(typeName);
    }

    @Override
    public long loadDataFrom(@NotNull Producer producer) {
        // The argument is not used; data comes from the accessor chosen in addProducer, and the
        // cast matches the byte[] type requested there.
        sequence = (byte[]) dataAccessor.get();
        return dataAccessor.size();
    }

    public final class EKDataAccessor implements Producer.DataAccessor{
        public EKDataAccessor(@NotNull String dataTypeName){
            this.dataTypeName = dataTypeName;
        }
        private String dataTypeName;


        @NotNull
        @Override
        public Object get() {
            // UTF_16BE turns each two bytes into one char, high byte first; for example {0x00,
            // 0x41} gives "A".
            if (dataTypeName.equals((String.class).getCanonicalName())){
                return new String(sequence, StandardCharsets.UTF_16BE);
            }
            else if (dataTypeName.equals((char[].class).getCanonicalName())){
                return new String(sequence, StandardCharsets.UTF_16BE).toCharArray();
            }
            else if (dataTypeName.equals((byte[].class.getCanonicalName()))){
                return sequence;
            }
            else { // return empty object
                // A fresh Object rather than null keeps the @NotNull contract; it is a plain
                // Object, so a caller casting it to an array or String type will fail.
                logger.log(ExecutorError.ERROR_UNACCEPTABLE_DATA_TYPE_QUERY.getDescription());
                return new Object();
            }
        }

        @Override
        public long size() {
            if (dataTypeName.equals((String.class).getCanonicalName())){
                // The sequence is decoded again on each call; for an even byte count the length is
                // half of it, for example 6 bytes give 3 chars.
                return new String(sequence, StandardCharsets.UTF_16BE).length();
            }
            if (dataTypeName.equals((char[].class).getCanonicalName())){
                return new String(sequence, StandardCharsets.UTF_16BE).toCharArray().length;
            }
            else if (dataTypeName.equals((byte[].class.getCanonicalName()))){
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
        // OK from construction until a rejected producer, a failed encode, an empty load or a
        // consumer error replaces it.
        return status;
    }

    private byte[] sequence;
    private Encoder encoder;
    private Producer producer;
    private Producer.DataAccessor dataAccessor;
    private Consumer consumer;
    private Status status;
    private Logger logger;
}
