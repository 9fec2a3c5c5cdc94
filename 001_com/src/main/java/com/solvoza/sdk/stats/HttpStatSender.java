/*
 * Uploads a batch of stat records. The raw bytes become a string, which is encrypted through
 * RsaUtil and sent as the "fileContent" argument of a log upload request. The outcome reaches the
 * stat logger's callback through SendResultHandler, which also holds the request's LoadInfo for
 * the size it reports.
 */
package com.solvoza.sdk.stats;

import com.app.channel.RsaUtil;
import com.pp.httploader.LoadInfo;
import com.pp.httploader.PPHttpLoader;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;
import com.pp.statlogger.sender.StatTransport;
import com.solvoza.sdk.request.LogUploadRequest;

import java.io.InputStream;

public class HttpStatSender implements StatTransport {

	private static final String LOG_TAG = "PPPaySdkStatLogSender";

	@Override
	public void upload(String url, String fileName, boolean encoded) {
	}

	@Override
	public void sendBytes(byte[] requestData,
			final PPOnSendCompletedCallback callback) {
		String content = null;
		// If building the string runs out of memory, the batch is reported as not sent with size 0
		// and no request is made.
		try {
			content = new String(requestData);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onSendCompleted(false, 0);
			}
			return;
		}
		LogUploadRequest logUploadRequest = new LogUploadRequest();
		 // The argument is added to the request's own LoadInfo, so it must happen before the
		 // request is handed to the loader.
		 final LoadInfo loadInfo = logUploadRequest.getLoadInfo();
		loadInfo.addRequestArg("fileContent",RsaUtil.encryptString(content));
		PPHttpLoader.getInstance().sendHttpRequest(logUploadRequest,
				new SendResultHandler(this, callback, loadInfo));
	}

	@Override
	public boolean sendStream(InputStream stream, PPOnSendCompletedCallback callback) {
		return false;
	}
}
