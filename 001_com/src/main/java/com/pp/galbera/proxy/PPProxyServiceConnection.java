package com.pp.galbera.proxy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pp.galbera.proxy.aidl.PPIProxyService;

/**
 * proxy service connection for all plugins.
 */
public final class PPProxyServiceConnection implements ServiceConnection {
    /**proxy intent*/
    private Intent mProxyIntent;
    /**proxy service.*/
    private PPIProxyService mProxyService;
    /**service connection for binder plugin service in proxy service.*/
    private ServiceConnection mProxyConn;

    /**
     * create PPProxyServiceConnection with proxy service connection.
     */
    public PPProxyServiceConnection(Intent proxyIntent, ServiceConnection proxyConn) {
        mProxyIntent = proxyIntent;
        mProxyConn = proxyConn;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            //use proxy service get plugin service binder with mProxyIntent.
            mProxyService = PPIProxyService.Stub.asInterface(service);
            IBinder pluginBinder = mProxyService.getIPluginBinder(mProxyIntent);
            if (null != mProxyConn) {
                mProxyConn.onServiceConnected(name, pluginBinder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        mProxyService = null;
        if (null != mProxyConn) {
            mProxyConn.onServiceDisconnected(name);
        }
    }

    /**
     * unbind plugin service for proxy connection.
     */
    public final void unbindPluginService() {
        try {
            mProxyService.unbindPluginService(mProxyIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
