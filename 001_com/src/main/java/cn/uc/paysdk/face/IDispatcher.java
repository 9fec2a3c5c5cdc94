package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.HashMap;

/**
 * A core's entry: the host hands it commands, and at load time the host's listener and the map of
 * every command to the core that serves it.
 */
public interface IDispatcher {
    Bundle invoke(Commands command, Bundle data, Activity activity, SDKCallbackListener listener);

    void register(Context context, String bizId, CallbackListener<Bundle, Bundle> hostListener,
            HashMap<Commands, IDispatcher> commandMap);
}
