/*
 * Sends collected data onward: raw bytes or a stream with a completion callback, or a file by its
 * path.
 */
package com.pp.statlogger.sender;

import java.io.InputStream;

public interface StatTransport {

    boolean sendStream(InputStream is,   PPOnSendCompletedCallback callback);

    void sendBytes(byte[] data, PPOnSendCompletedCallback callback);

    void upload(String filePath,String extraRemoteDir,boolean deletWhenUploaded);
}
