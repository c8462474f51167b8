package ru.mivero.pipeline;

/**
 * Outcomes a stage reports, separating normal end of input from each stage's own error.
 */
public enum Status {
    OK, INPUT_STREAM_END, ERROR, READER_ERROR, EXECUTOR_ERROR, WRITER_ERROR;
}
