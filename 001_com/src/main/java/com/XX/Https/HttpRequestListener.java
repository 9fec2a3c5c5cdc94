package com.XX.Https;

import java.io.IOException;

/**
 * The answer to an AsyncNetRunner request, on its worker thread.
 */
public interface HttpRequestListener {
    void onIOException(IOException e);

    /**
     * @param data the body of a 2xx answer, or null when the server answered an error
     */
    void onComplete(byte[] data);
}
