/*
 * Stand-in for the pipeline host, which can't be had here: it makes the executors by class name,
 * joins a file reader -> executors -> a file writer and runs the reader. Not part of the product.
 */
package ru.mivero.host;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.mivero.pipeline.Consumer;
import ru.mivero.pipeline.Executor;
import ru.mivero.pipeline.InitializableConsumer;
import ru.mivero.pipeline.InitializableProducer;
import ru.mivero.pipeline.Producer;
import ru.mivero.pipeline.Reader;
import ru.mivero.pipeline.Status;
import ru.mivero.pipeline.Writer;
import ru.mivero.pipeline.logging.Logger;
import ru.mivero.pipeline.logging.UtilLogger;

public final class Pipeline {

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || args.length % 2 == 0) {
            System.out.println("usage: Pipeline <input file> <output file> <chunk size in bytes>"
                    + " [<executor class> <executor config file>]...");
            System.exit(2);
        }
        var status = run(args, java.util.logging.Logger.getLogger(Pipeline.class.getName()));
        System.out.println(status);
        System.exit(status == Status.OK ? 0 : 1);
    }

    // Joins and runs the pipeline that the command line names; returns the status it ended with
    public static Status run(String[] args, java.util.logging.Logger log) throws Exception {
        var logger = UtilLogger.of(log);
        try (var input = new FileInputStream(args[0]); var output = new FileOutputStream(args[1])) {
            var reader = new ChunkReader(input, Integer.parseInt(args[2]));
            var writer = new StreamWriter(output);
            var joined = new ArrayList<Consumer>();
            Producer previous = reader;
            for (int i = 3; i < args.length; i += 2) {
                var executor = (Executor) Class.forName(args[i])
                        .getConstructor(String.class, Logger.class).newInstance(args[i + 1], logger);
                join(previous, executor);
                joined.add(executor);
                previous = executor;
            }
            join(previous, writer);
            joined.add(writer);
            for (var consumer : joined) {
                if (consumer.status() != Status.OK) {
                    return consumer.status();
                }
            }
            reader.run();
            return reader.status();
        }
    }

    public static <C extends Consumer & InitializableConsumer> void join(Producer producer, C consumer) {
        consumer.addProducer(producer);
        ((InitializableProducer) producer).addConsumer(consumer);
    }

    /** Reads its input in chunks of a given size and hands each one on as byte[]. */
    public static final class ChunkReader implements Reader {
        public ChunkReader(InputStream input, int chunkSize) {
            this.input = input;
            this.chunkSize = chunkSize;
        }

        @Override
        public void run() {
            try {
                while ((chunk = input.readNBytes(chunkSize)).length > 0) {
                    consumer.loadDataFrom(this);
                    consumer.run();
                    status = consumer.status();
                    if (status != Status.OK) {
                        return;
                    }
                }
            } catch (IOException ex) {
                status = Status.READER_ERROR;
            }
        }

        @Override
        public void addConsumer(@NotNull Consumer consumer) {
            this.consumer = consumer;
        }

        @Override
        public void addConsumers(@NotNull List<Consumer> consumers) {
            consumers.forEach(this::addConsumer);
        }

        @NotNull
        @Override
        public Set<String> outputDataTypes() {
            return Set.of(byte[].class.getCanonicalName());
        }

        @NotNull
        @Override
        public Producer.DataAccessor getAccessor(@NotNull String typeName) {
            return new Producer.DataAccessor() {
                @NotNull
                @Override
                public Object get() {
                    return chunk;
                }

                @Override
                public long size() {
                    return chunk.length;
                }
            };
        }

        @NotNull
        @Override
        public Status status() {
            return status;
        }

        private final InputStream input;
        private final int chunkSize;
        private byte[] chunk;
        private Consumer consumer;
        private Status status = Status.OK;
    }

    /** Writes what its producer hands on: bytes as they are, chars as UTF-16BE. */
    public static final class StreamWriter implements Writer {
        public StreamWriter(OutputStream output) {
            this.output = output;
        }

        @Override
        public void addProducer(@NotNull Producer producer) {
            for (var type : List.of(byte[].class, char[].class, String.class)) {
                if (producer.outputDataTypes().contains(type.getCanonicalName())) {
                    dataAccessor = producer.getAccessor(type.getCanonicalName());
                    return;
                }
            }
            status = Status.WRITER_ERROR;
        }

        @Override
        public void addProducers(@NotNull List<Producer> producers) {
            producers.forEach(this::addProducer);
        }

        @Override
        public long loadDataFrom(@NotNull Producer producer) {
            piece = dataAccessor.get();
            return dataAccessor.size();
        }

        @Override
        public void run() {
            try {
                if (piece instanceof byte[] bytes) {
                    output.write(bytes);
                } else {
                    var text = piece instanceof char[] chars ? new String(chars) : (String) piece;
                    output.write(text.getBytes(StandardCharsets.UTF_16BE));
                }
            } catch (IOException ex) {
                status = Status.WRITER_ERROR;
            }
        }

        @NotNull
        @Override
        public Status status() {
            return status;
        }

        private final OutputStream output;
        private Producer.DataAccessor dataAccessor;
        private Object piece;
        private Status status = Status.OK;
    }
}
