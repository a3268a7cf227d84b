/*
 * Reads the native call log named by NATIVE_CALL_LOG, one call per line. A test takes a mark
 * before an action and lists only the lines written after it.
 */
package com.bradero.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls that the native stand-ins received, as they log them in NATIVE_CALL_LOG.
 */
public final class NativeCalls {
    private static final Path LOG = Paths.get(System.getenv("NATIVE_CALL_LOG"));

    private NativeCalls() {
    }

    public static int mark() {
        // A mark is a line count; a missing log counts as zero lines.
        return all().size();
    }

    public static List<String> since(int mark) {
        List<String> lines = all();
        return new ArrayList<>(lines.subList(mark, lines.size()));
    }

    private static List<String> all() {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<>();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
