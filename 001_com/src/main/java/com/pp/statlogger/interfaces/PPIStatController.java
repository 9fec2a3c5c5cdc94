package com.pp.statlogger.interfaces;

import com.pp.statlogger.sender.StatTransport;

/**
 * Provides the services and settings used to deliver statistical logs.
 */
public interface PPIStatController {
    /**
     * Returns the {@link StatTransport} used to send log data.
     * @return StatTransport instance 
     * 
     * @see StatTransport
     */
    StatTransport getLoggerSender();

    /**
     * Returns the interval time.
     * @return interval time
     */
    long getIntervalTime();

    /**
     * Returns the codec tool used by StatLogger for encoding and decoding purposes.
     * @return codec tool
     * 
     * @see PPIStatCodecTool
     */
    PPIStatCodecTool getLoggerCodecTool();

    /**
     * Returns the maximum in-memory cache size.
     * @return max size
     */
    int getMaxMemCacheSize();

    /**
     * Returns the maximum size of the local file cache.
     *
     * @return max file cache size
     */
    long getMaxDiskCacheFileSize();

    /**
     * Returns the directory path for local file caching.
     * @return file cache dir
     */
    String getDiskCacheDir();
}
