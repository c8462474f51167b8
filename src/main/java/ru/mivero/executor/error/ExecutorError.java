/*
 * Error kinds reported by the executor side of the pipeline, each carrying a fixed human-readable
 * message; callers such as the configuration parser pass getDescription() to a Logger instead of
 * throwing.
 */
package ru.mivero.executor.error;

public enum ExecutorError {
    ERROR_CONFIG_FILE_NOT_FOUND("ru.mivero.executor.EKExecutor could not find the configuration file."),
    ERROR_CONFIG_INVALID_SYNTAX("Configuration file for ru.mivero.executor.EKExecutor has an invalid syntax."),
    ERROR_CONFIG_NOT_ENOUGH_DATA("Not enough data to start the ru.mivero.executor.EKExecutor."),
    ERROR_THROWN_EXCEPTION("Exception had been throwned in ru.mivero.executor.EKExecutor"),
    ERROR_UNACCEPTABLE_DATA_TYPE_QUERY("ru.mivero.executor.EKExecutor does not support current data type."),
    ERROR_UNACCEPTABLE_PRODUCER("ru.mivero.executor.EKExecutor can not become a consumer.");

    /**
     * Set once per constant at declaration; the enum offers no way to change it.
     */
    private final String description;

    ExecutorError(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
