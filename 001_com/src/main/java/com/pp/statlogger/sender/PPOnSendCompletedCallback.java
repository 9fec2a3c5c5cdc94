/*
 * Receives a send's outcome; StatSender and CompletionTask pass 0 as body_length.
 */
package com.pp.statlogger.sender;

public interface PPOnSendCompletedCallback {
    void onSendCompleted(boolean isok,int body_length);
}
