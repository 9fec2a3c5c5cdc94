/*
 * Sends a byte body by HTTP POST on a new thread for each request. The listener gets the response
 * body, or null for a non-2xx status, while an IOException goes to onIOException instead. Nothing
 * is retried, and both callbacks run on that worker thread.
 */
package com.XX.Https;

import com.veltevio.flplatform.core.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a protobuf body to the game server on a worker thread. Config.GAME_SERVER, when set,
 * takes the place of the URL's scheme, host and port.
 */
public class AsyncNetRunner {
    private static final int TIMEOUT_MS = 15000;

    public static void requst(final String url, final byte[] body, final HttpRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(post(url, body));
                } catch (IOException e) {
                    listener.onIOException(e);
                }
            }
        }, "AsyncNetRunner").start();
    }

    private static byte[] post(String url, byte[] body) throws IOException {
        URL target = new URL(url);
        if (Config.GAME_SERVER != null) {
            target = new URL(Config.GAME_SERVER + target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Integer division groups the statuses, since 200 to 299 all give 2. So 204 is read,
            // but 302 or 404 return null without reading a body.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on both the success and the error path, so the connection is released even when
            // writing or reading throws.
            conn.disconnect();
        }
    }
}
