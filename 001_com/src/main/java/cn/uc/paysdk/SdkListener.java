package cn.uc.paysdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * The host's listener that the cores call back: LISTENER_CALLSDKACTIVITY opens the SDK's screen with
 * the intent the core built.
 */
public class SdkListener implements CallbackListener<Bundle, Bundle> {
	private static final SdkListener INSTANCE = new SdkListener();
	private Context context;

	public static SdkListener getSdkListener() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
	}

	@Override
	public Bundle callback(int type, Bundle data) {
		if (type == SdkCallbackType.LISTENER_CALLSDKACTIVITY) {
			Intent intent = data.getParcelable("intent");
			intent.setClass(context, SDKActivity.class);
			context.startActivity(intent);
		}
		return null;
	}
}
