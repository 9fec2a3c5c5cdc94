package cn.uc.paysdk.face;

import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * The host activity that a core drives: it reports its lifecycle to the listener.
 */
public interface IActivityControl {
    void setListener(CallbackListener<Boolean, Bundle> listener);
}
