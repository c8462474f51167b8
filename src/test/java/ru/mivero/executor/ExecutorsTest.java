/*
 * Checks executors end to end: each test writes its input and config files into a JUnit temporary
 * directory, runs Pipeline.run on them through the pipeline helper, and compares the output bytes,
 * the returned status and the log messages. captureLog runs before each test and sends every
 * record of julLogger into the log list, so an assertion can demand exactly the ExecutorError
 * descriptions expected, and an empty list means nothing was logged. The xor helper applies the
 * key from byte 0 across the whole input, so a matching output shows that the key position carries
 * over chunk boundaries. Two tests join ChunkReader, EKExecutor and their consumers by hand so
 * they can read each part's status.
 */
package ru.mivero.executor;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.mivero.executor.error.ExecutorError;
import ru.mivero.host.Pipeline;
import ru.mivero.pipeline.Consumer;
import ru.mivero.pipeline.Executor;
import ru.mivero.pipeline.Producer;
import ru.mivero.pipeline.Status;
import ru.mivero.pipeline.logging.UtilLogger;

class ExecutorsTest {
    /**
     * Pipeline.run builds executors from class names, so the class name is passed rather than an
     * instance.
     */
    private static final String EK = EKExecutor.class.getName();
    /**
     * 16 bytes: chunk size 4 gives four chunks and size 5 gives 5, 5, 5 and 1, and neither size is
     * a multiple of a 6-letter key.
     */
    private static final byte[] INPUT = "Hello, pipeline!".getBytes(UTF_8);

    @BeforeEach
    void captureLog() {
        // Only the handler below gets records, so they are not also passed to the root logger's
        // handlers.
        julLogger.setUseParentHandlers(false);
        julLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only the unformatted message is kept, so it must equal an ExecutorError
                // description word for word.
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @Test
    void ekExecutorXorsWithTheKeyRunningAcrossChunksAndDecodesBack() throws Exception {
        var key = config("KEY_WORD = qwerty");
        // Encoding with chunks of 4 and decoding with chunks of 5 makes the second chunk start at
        // key index 4 one way and at index 5 the other, so both directions pass only if the offset
        // carries across chunks; XOR undoes itself.
        var encoded = pipeline(INPUT, 4, EK, key);
        assertArrayEquals(xor(INPUT, "qwerty"), encoded);
        assertArrayEquals(INPUT, pipeline(encoded, 5, EK, key));
        assertEquals(List.of(), log);
    }

    @Test
    void ekExecutorLogsConfigErrorsAndUsesTheDefaultKey() throws Exception {
        var cases = new LinkedHashMap<String, ExecutorError>();
        // This path is never created.
        cases.put(dir.resolve("missing.cfg").toString(), ExecutorError.ERROR_CONFIG_FILE_NOT_FOUND);
        // The cases are an empty file, a name without a value, a wrong name and a line without
        // '='.
        cases.put(config(""), ExecutorError.ERROR_CONFIG_NOT_ENOUGH_DATA);
        cases.put(config("KEY_WORD ="), ExecutorError.ERROR_CONFIG_NOT_ENOUGH_DATA);
        cases.put(config("KEY = abc"), ExecutorError.ERROR_CONFIG_INVALID_SYNTAX);
        cases.put(config("KEY_WORD abc"), ExecutorError.ERROR_CONFIG_INVALID_SYNTAX);
        for (var entry : cases.entrySet()) {
            log.clear();
            // Every bad config still yields output, XORed with the default key.
            assertArrayEquals(xor(INPUT, "solzhenitsyn"), pipeline(INPUT, 4, EK, entry.getKey()));
            // The config path is the assertion message, so a failure names the case.
            assertEquals(List.of(entry.getValue().getDescription()), log, entry.getKey());
        }
    }

    @Test
    void invalidExecutorsCorruptEkOutputReadAsUtf16AndOtherViewsAreRefused() throws Exception {
        var key = config("KEY_WORD = qwerty");
        // EK turns this back into the UTF-16BE bytes of "abc", which the next executor is expected
        // to read as text.
        var input = xor("abc".getBytes(UTF_16BE), "qwerty");
        // StreamWriter writes char[] and String output as UTF-16BE, hence the expected encoding.
        assertArrayEquals("ABC".getBytes(UTF_16BE),
                pipeline(input, 4, EK, key, InvalidStringExecutor.class.getName(), "none"));
        // Each char is XORed with 67, for example 'a' (97) ^ 67 = 34.
        assertArrayEquals(new String(new char[] {'a' ^ 67, 'b' ^ 67, 'c' ^ 67}).getBytes(UTF_16BE),
                pipeline(input, 4, EK, key, InvalidCharExecutor.class.getName(), "none"));

        // The accessor is requested straight from EKExecutor, for a type name it does not offer.
        var accessor = new EKExecutor(key, logger).getAccessor(int[].class.getCanonicalName());
        accessor.get();
        // Asking for the refused type does not throw; it gives size 0 and logs one error.
        assertEquals(0, accessor.size());
        assertEquals(List.of(ExecutorError.ERROR_UNACCEPTABLE_DATA_TYPE_QUERY.getDescription()), log);
    }

    @Test
    void executorsRefuseAProducerWithoutTheirType() throws Exception {
        for (var executor : List.of(InvalidCharExecutor.class, InvalidStringExecutor.class)) {
            log.clear();
            // Pipeline.run returns the executor's failed status before the reader runs, so the
            // output file stays empty.
            assertArrayEquals(new byte[0], pipeline(INPUT, 4, executor.getName(), "none"));
            assertEquals(Status.EXECUTOR_ERROR, status);
            assertEquals(List.of(ExecutorError.ERROR_UNACCEPTABLE_PRODUCER.getDescription()), log);
        }
    }

    @Test
    void executorFailsWhenItsConsumerTakesNothingOrFails() throws Exception {
        // The record's status component serves as its status(), and loadDataFrom reports a fixed
        // number of bytes taken.
        record Taker(long size, Status status) implements Consumer {
            @Override
            public long loadDataFrom(Producer producer) {
                return size;
            }

            @Override
            public void run() {
            }
        }
        var cases = new LinkedHashMap<Consumer, Status>();
        // A consumer that takes 0 bytes puts EK into EXECUTOR_ERROR, while a consumer's own
        // failure is passed on unchanged.
        cases.put(new Taker(0, Status.OK), Status.EXECUTOR_ERROR);
        cases.put(new Taker(4, Status.WRITER_ERROR), Status.WRITER_ERROR);
        for (var entry : cases.entrySet()) {
            var reader = new Pipeline.ChunkReader(new ByteArrayInputStream(INPUT), 4);
            var ek = new EKExecutor(config("KEY_WORD = qwerty"), logger);
            // Taker cannot take producers, so it is added to EK only on the producer side.
            Pipeline.join(reader, ek);
            ek.addConsumer(entry.getKey());
            reader.run();
            assertEquals(entry.getValue(), ek.status());
            // The reader copies its consumer's status after each chunk and stops at the first one
            // that is not OK.
            assertEquals(entry.getValue(), reader.status());
        }
    }

    @Test
    void listFormsJoinExecutorsAsTheSingleFormsDo() throws Exception {
        var key = config("KEY_WORD = qwerty");
        // The hand-joined chain must write the same bytes as the one Pipeline.run joins.
        for (var corrupt : List.<Executor>of(new InvalidCharExecutor("none", logger),
                new InvalidStringExecutor("none", logger))) {
            var reader = new Pipeline.ChunkReader(new ByteArrayInputStream(INPUT), 4);
            var ek = new EKExecutor(key, logger);
            var output = new ByteArrayOutputStream();
            var writer = new Pipeline.StreamWriter(output);
            reader.addConsumer(ek);
            ek.addProducers(List.of(reader));
            ek.addConsumers(List.of(corrupt));
            corrupt.addProducers(List.of(ek));
            corrupt.addConsumers(List.of(writer));
            writer.addProducer(corrupt);
            reader.run();
            assertArrayEquals(pipeline(INPUT, 4, EK, key, corrupt.getClass().getName(), "none"),
                    output.toByteArray());
        }
    }

    // Runs the stand-in host on the input with the executors and their config files; returns its output
    private byte[] pipeline(byte[] input, int chunkSize, String... executorsAndConfigs) throws Exception {
        var in = Files.write(dir.resolve("in"), input);
        var out = dir.resolve("out");
        var args = new ArrayList<>(List.of(in.toString(), out.toString(), String.valueOf(chunkSize)));
        args.addAll(List.of(executorsAndConfigs));
        // Kept so that tests can check the status after the output.
        status = Pipeline.run(args.toArray(String[]::new), julLogger);
        return Files.readAllBytes(out);
    }

    private String config(String line) throws IOException {
        // Each call makes a new file, so several configs can exist at once.
        return Files.writeString(Files.createTempFile(dir, "key", ".cfg"), line).toString();
    }

    private static byte[] xor(byte[] data, String key) {
        var result = data.clone();
        var keyBytes = key.getBytes();
        for (int i = 0; i < result.length; i++) {
            // The key index runs over the whole input, not per chunk.
            result[i] ^= keyBytes[i % keyBytes.length];
        }
        return result;
    }

    @TempDir
    Path dir;
    private Status status;
    private final List<String> log = new ArrayList<>();
    /**
     * An anonymous logger is not shared by name, so the handler added in one test does not reach
     * another test.
     */
    private final java.util.logging.Logger julLogger = java.util.logging.Logger.getAnonymousLogger();
    private final UtilLogger logger = UtilLogger.of(julLogger);
}
