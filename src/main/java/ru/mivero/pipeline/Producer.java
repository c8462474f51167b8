package ru.mivero.pipeline;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface Producer extends Fallible {
    @NotNull
    Set<String> outputDataTypes();

    /**
     * typeName is meant to be one of the names outputDataTypes returns.
     */
    @NotNull
    DataAccessor getAccessor(@NotNull String typeName);

    interface DataAccessor {
        @NotNull
        Object get();

        long size();
    }
}
