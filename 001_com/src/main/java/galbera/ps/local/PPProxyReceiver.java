package galbera.ps.local;

import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;

import java.util.Map;

/**
 * The main process's host for plugin receivers. Broadcasts name their receiver explicitly: the
 * host binds no plugin receiver to an action.
 */
public class PPProxyReceiver extends com.pp.galbera.proxy.PPProxyReceiver {
    @Override
    protected void initBindReceivers(Map receiverClses) {
    }

    @Override
    public void onPluginLoadSuccessed(PPIPluginIntent intent, PPPluginLoadInfo loadInfo) {
    }

    @Override
    public void onPluginLoadFailed(int errCode) {
    }
}
