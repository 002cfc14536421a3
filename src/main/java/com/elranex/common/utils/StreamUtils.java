package com.elranex.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Copies the rest of the input to the output. Neither is closed.
     *
     * @return the number of bytes copied.
     */
    public static long streamCopy(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }
}
