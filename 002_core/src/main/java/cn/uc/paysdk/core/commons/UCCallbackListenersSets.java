package cn.uc.paysdk.core.commons;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * Static holders for the init, exit and pay listeners. Each setter replaces any earlier listener.
 */
public class UCCallbackListenersSets {
	private static final String logTag = "UCCallbackListenersSets";

	private static SDKCallbackListener initListener;
	private static SDKCallbackListener exitListener;
	private static SDKCallbackListener payListener;

	public static SDKCallbackListener getExitListener() {
		return exitListener;
	}

	public static SDKCallbackListener getInitListener() {
		return initListener;
	}

	public static SDKCallbackListener getPayListener() {
		return payListener;
	}

	public static void setExitListener(SDKCallbackListener listener) {
		exitListener = listener;

	}

	public static void setInitListener(SDKCallbackListener listener) {
		initListener = listener;

	}

	public static void setPayListener(SDKCallbackListener listener) {
		payListener = listener;

	}

	public static void callbackInitResult(final int code, final String message) {
		// Posted to the main handler, so the listener and the write to initialized both run on
		// that thread.
		AppHolder.handler.post(new Runnable() {

			@Override
			public void run() {

				// With no init listener set, the result is dropped and initialized is left
				// unchanged.
				if (initListener != null) {
					// Only code 1 counts as success. Any other code goes to onErrorResponse with
					// the given message.
					if (code == 1) {
						Response resp = new Response();
						resp.setType(100);
						AppHolder.initialized = true;

						// An exception from the app's success callback is logged and swallowed, so
						// initialized stays true.
						try {
							initListener.onSuccessful(1, resp);
						} catch (Exception e) {
							Logs.e(logTag, "CP APP Cause Err:" + e.getMessage() + " when INIT SUCCESS on callback");
						}

						Logs.d(logTag, "Init Success");

					} else {
						AppHolder.initialized = false;
						initListener.onErrorResponse(new SDKError(message, code));
					}
				}

			}

		});

	}

}
