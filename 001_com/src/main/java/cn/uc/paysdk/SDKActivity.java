/*
 * Hosts a screen whose behaviour lives in a dispatcher obtained from DexLoader. onCreate looks
 * that dispatcher up by the "from" string in the launching intent's "data" bundle and passes it
 * this activity. From then on, each lifecycle and input event goes to the CallbackListener given
 * to setListener, as an integer code plus an optional Bundle. With no listener, back presses and
 * activity results are dropped and key presses return false.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.utils.SDKLog;

public class SDKActivity extends Activity implements IActivityControl {

	private static final String TAG = "SdkActivity";
	/**
	 * Set only through setListener and cleared in onDestroy, so events before setListener or after
	 * destruction are not forwarded.
	 */
	private CallbackListener listener = null;

	@Override
	public void finish() {
		SDKLog.i(TAG, "==finish==");
		// When onCreate finishes early, no listener has been set yet, so code 6 is not sent then.
		if (null != listener) {
			listener.callback(6, null);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKLog.i(TAG, "==onActivityResult==");
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putInt("resultCode", resultCode);
		bundle.putParcelable("data", data);
		// The listener's answer to code 13 decides whether super also sees the result. It must
		// return a Boolean, because the cast result is unboxed.
		if (null != listener
				&& (Boolean) listener.callback(13, bundle)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		SDKLog.i(TAG, "==onBackPressed==");
		// super.onBackPressed is never called, so back closes the activity only if the listener
		// does so on code 14.
		if (null != listener) {
			listener.callback(14, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SDKLog.i(TAG, "==onConfigurtionChanged==");
		super.onConfigurationChanged(newConfig);
		if (null != listener) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("configuratin", newConfig);
			listener.callback(12, bundle);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 取消标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The full-screen flag is set before super.onCreate, and requestWindowFeature must still
		// run before any content view is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().getDecorView().setDrawingCacheEnabled(true);
		IDispatcher dispatcher = null;
		String sFrom = null;
		// A non-null saved state means the system is recreating the activity; the dispatcher link
		// is not rebuilt, so it just finishes.
		if (null == savedInstanceState) {
			Intent intent = getIntent();
			// Precondition: the launching intent carries a "data" bundle whose "from" value
			// selects the dispatcher.
			Bundle data = intent.getBundleExtra("data");
			sFrom = data.getString("from");
			dispatcher = DexLoader.getInstance().getDispatcherByCoreName(
					sFrom);
			if (null == dispatcher) {
				finish();
			} else {
				// The dispatcher receives this activity as its IActivityControl, through which
				// setListener can attach the event listener.
				dispatcher.invoke(Commands.ActivityCallback, data, this, null);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		SDKLog.i(TAG, "==onDestroy==");
		if (null != listener) {
			listener.callback(2, null);
			listener = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SDKLog.i(TAG, "==onKeyDown==");
		boolean result = false;
		if (null != listener) {
			Bundle bundle = new Bundle();
			bundle.putInt("keyCode", keyCode);
			bundle.putParcelable("keyEvent", event);
			// The listener's result for code 11 is returned as is; super.onKeyDown is never
			// consulted.
			result = (Boolean) listener.callback(11, bundle);
		}
		return result;
	}

	@Override
	public void onLowMemory() {
		SDKLog.i(TAG, "==onLowMemory==");
		super.onLowMemory();
		if (null != listener) {
			listener.callback(7, null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SDKLog.i(TAG, "==onNewIntent==");
		if (null != listener) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("intent", intent);
			listener.callback(3, bundle);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		SDKLog.i(TAG, "==onPause==");
		super.onPause();
		if (null != listener) {
			listener.callback(10, null);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		SDKLog.i(TAG, "==onRestoreInstanceState==");
		super.onRestoreInstanceState(savedInstanceState);
		if (null != listener) {
			listener.callback(5, savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		SDKLog.i(TAG, "==onResume==");
		// Code 9 is sent before super.onResume, whereas start, pause and stop notify only after
		// super returns.
		if (null != listener) {
			listener.callback(9, null);
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SDKLog.i(TAG, "==onSaveInstanceState==");
		super.onSaveInstanceState(outState);
		if (null != listener) {
			// Code 4 hands over outState after super has written to it, so the listener can add
			// its own entries.
			listener.callback(4, outState);
		}
	}

	@Override
	protected void onStart() {
		SDKLog.i(TAG, "==onStart==");
		super.onStart();
		if (null != listener) {
			listener.callback(1, null);
		}
	}

	@Override
	protected void onStop() {
		SDKLog.i(TAG, "==onStop==");
		super.onStop();
		if (null != listener) {
			listener.callback(8, null);
		}
	}

	@Override
	public void setListener(CallbackListener listener) {
		// Replaces any earlier listener; passing null stops all forwarding.
		this.listener = listener;
	}
}
