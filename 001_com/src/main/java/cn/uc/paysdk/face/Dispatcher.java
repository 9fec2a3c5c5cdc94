/*
 * Keeps what register receives (the context, the host's listener and the command map) so a
 * concrete core dispatcher can use them while handling invoke. Until register is called,
 * getCallbackListener returns null.
 */
package cn.uc.paysdk.face;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.HashMap;

/**
 * Base of a core's dispatcher: keeps what the host registered.
 */
public abstract class Dispatcher implements IDispatcher {
    private Context context;
    private CallbackListener<Bundle, Bundle> callbackListener;
    /**
     * This is the map object the host passed in, not a copy, so it holds every command's serving
     * dispatcher.
     */
    private HashMap<Commands, IDispatcher> commandMap;

    @Override
    public void register(Context context, String bizId, CallbackListener<Bundle, Bundle> hostListener,
            HashMap<Commands, IDispatcher> commandMap) {
        this.context = context;
        this.callbackListener = hostListener;
        this.commandMap = commandMap;
    }

    public CallbackListener<Bundle, Bundle> getCallbackListener() {
        return callbackListener;
    }
}
