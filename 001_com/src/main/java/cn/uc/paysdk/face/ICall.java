package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * One command's handler inside a core.
 */
public interface ICall {
    Bundle call(Commands command, Bundle params, Activity activity, SDKCallbackListener listener);
}
