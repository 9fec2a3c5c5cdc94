/*
 * Passes the HTTP loader's outcome for one upload to the stat logger's completion callback. It
 * reports success or failure together with the request size recorded on that upload's LoadInfo.
 */
package com.solvoza.sdk.stats;

import com.pp.httploader.LoadCallback;
import com.pp.httploader.LoadInfo;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;

class SendResultHandler implements LoadCallback {

	private final HttpStatSender sender;
	/**
	 * May be null, in which case both handlers only return their result without reporting
	 * anything.
	 */
	final PPOnSendCompletedCallback callback;
	final LoadInfo loadInfo;

	SendResultHandler(HttpStatSender sender, PPOnSendCompletedCallback callback,
			LoadInfo loadInfo) {
		this.sender = sender;
		this.callback = callback;
		this.loadInfo = loadInfo;

	}

	@Override
	public boolean onHttpError(PPBaseDataHandler httpHandler,
			PPHttpErrorData httpErrorData) {
		// A failed upload is reported as such, so the stat logger keeps the records.
		if (callback != null)
			callback.onSendCompleted(false, loadInfo.requestSize);
		return false;
	}

	@Override
	public boolean onHttpResult(PPBaseDataHandler httpHandler,
			PPHttpResultData httpResultData) {
		// Success is reported for any result the loader delivers here; the response content is not
		// inspected.
		if (callback != null)
			callback.onSendCompleted(true, loadInfo.requestSize);
		return true;
	}
}
