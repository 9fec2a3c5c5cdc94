/*
 * Handles one transport result on the sender's executor. It first notifies the container's own
 * callback. On success it clears the sending flag and starts the next queued container. On failure
 * it clears the flag, hands the failed container to the record acceptor and fails the whole cache
 * queue.
 */
package com.pp.statlogger.sender;

import android.util.Log;

import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.record.PPIStatContainer;

class CompletionTask implements Runnable {
	final SendCallbackAdapter sendCallback;
	private final PPIStatContainer mContainer;
	private final boolean mRet;
	private final int mDataLength;

	CompletionTask(SendCallbackAdapter sendCallback,
			PPIStatContainer container, int dataLength, boolean ret) {
		this.sendCallback = sendCallback;
		this.mContainer = container;
		this.mDataLength = dataLength;
		this.mRet = ret;
	}

	void notifyCallback(PPIStatContainer contanier, boolean ret) {
		final PPOnSendCompletedCallback callback = contanier.getCallback();
		if (callback != null) {
			callback.onSendCompleted(ret, 0);
		}
	}

	void handleCompletion(PPIStatContainer contanier, boolean ret,
			int dataLength) {
		notifyCallback(contanier, ret);
		if (ret) {
			sendCallback.sender.sending = false;
			sendCallback.sender.sendNext();
		} else {
			sendCallback.sender.sending = false;
			if (!ret) {
				sendCallback.sender.reportFailure(contanier);
			}
			sendCallback.sender.flushCacheQueue();
		}
	}

	@Override
	public void run() {
		if (PPStatLogger.debug) {
			int len = mContainer.getSize();
			// Request length over content size in percent, so 200 of 1000 bytes gives 20; a zero
			// size yields float infinity or NaN, not an exception.
			float ratio = ((float) mDataLength / len) * 100.0F;
			Log.w("PPStatSender", "contanier size:" + len + "compress ratio:"
					+ ratio + "%");
		}
		handleCompletion(mContainer, mRet, mDataLength);
	}
}
