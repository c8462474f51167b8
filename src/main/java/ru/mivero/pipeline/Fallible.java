/*
 * Lets a pipeline stage report its current Status, declared never null.
 */
package ru.mivero.pipeline;

import org.jetbrains.annotations.NotNull;

public interface Fallible {
    @NotNull
    Status status();
}
