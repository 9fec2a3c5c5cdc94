package com.pp.galbera.proxy;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;

/**
 * Abstract base class for plugin services. When hosted by a PPProxyService it delegates
 * lifecycle and service control calls to that proxy container.
 */
public abstract class PPPluginService extends Service{
    
    //Service plug-in information
    private PPPluginLoadInfo mLoadInfo;
    //Whether the service has been marked as started
    private boolean mHadCallStarted;
    //Proxy container
    private PPProxyService mHostContainer;
    
    /**
     * Acquired proxy container
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Only a PPProxyService base context makes this service hosted. Any other base leaves
        // mHostContainer null, and every proxy method then falls back to the plain Service call.
        if(newBase instanceof PPProxyService)
            mHostContainer = ((PPProxyService)newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Whether the service has been marked as started.
     *
     * @return mHadCallStarted
     */
    protected final boolean hadCallStarted(){
        return mHadCallStarted;
    }
    
    /**
     * Marks whether the service has been started.
     * 
     * @param started new value of the flag
     */
    protected final void setHadCallStarted(boolean started){
        this.mHadCallStarted = started;
    }
    
    /**
     * Get plugin package information data
     * 
     * @return ApplicationInfo Get plugin package information data
     */
    @Override
    public ApplicationInfo getApplicationInfo(){
        // Until attachPluginLoadInfo runs (or when the service runs on its own), this and the
        // getters below fall back to the framework's values.
        return mLoadInfo == null ? super.getApplicationInfo() : mLoadInfo.appInfo;
    }
    
    /**
     * Attaches the plugin load information used by this service.
     * 
     * @param loadInfo Plugin application information
     */
    protected final void attachPluginLoadInfo(PPPluginLoadInfo loadInfo){
        this.mLoadInfo = loadInfo;
    }
    
    /**
     * Proxy about Service#startService method
     *
     * @param service
     * @return ComponentName
     */
    @Override
    public ComponentName startService(Intent service) {
        //Proxy intent processing
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, service);
        
        return super.startService(service);
    }
    
    /**
     * Proxy about Service#stopService method. A proxied intent is sent through
     * startService with a stop flag instead.
     *
     * @param name
     * @return boolean
     */
    @Override
    public boolean stopService(Intent name) {
        boolean result;
        //Proxy intent processing
        if(ProxyIntentResolver.resolveProxyComponent(mLoadInfo, name)){
            // A resolved intent is aimed at the proxy container, so the stop request is sent as a
            // start carrying the sdk_stop_service extra. The method then reports true whether or
            // not anything was running.
            name.putExtra("sdk_stop_service", true);
            super.startService(name);
            result = true;
        } else
            result = super.stopService(name);
        return result;
    }

    /**
     * Proxy about Service#bindService method
     *
     * @param service
     * @param conn
     * @param flags
     * @return boolean
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn,
            int flags) {
        //Proxy intent processing
        return ProxyIntentResolver.resolveProxyComponent(mLoadInfo, service) ? 
            super.bindService(service, ProxyIntentResolver.obtainProxyConnection(service, conn), flags) : 
            super.bindService(service, conn, flags);
    }

    /**
     * Proxy about Service#unbindService method
     *
     * @param conn
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        //Release PPProxyServiceConnection proxy conn packaging of the ServiceConnection
        PPProxyServiceConnection connection = ProxyIntentResolver.releaseProxyConnection(conn);
        // A connection wrapped in bindService is only found here when the same ServiceConnection
        // object is passed back. It is then unbound through the wrapper instead of through the
        // system.
        if(connection != null){
            connection.unbindPluginService();
        } else
            super.unbindService(conn);
    }
    
    /**
     * Proxy about Service#stopSelf method
     *
     * @param startId
     */
    public final void stopSelfProxy(int startId){
         // When hosted, the container tells plugin services apart by plugin package name and class
         // name, together with startId.
         if (isUnProxying())
             stopSelf(startId);
         else
             mHostContainer.stopSelfProxy(mLoadInfo.packageInfo.packageName,this.getClass().getName(),startId);
    }
    
    /**
     * Proxy about Service#stopSelf method
     */
    public final void stopSelfProxy(){
         // When hosted, the container stops only this plugin service, as stopSelf() would (startId -1).
         if (isUnProxying())
             this.stopSelf();
         else
             mHostContainer.stopSelfProxy(mLoadInfo.packageInfo.packageName,this.getClass().getName(),-1);
    }
    
    
    /**
     * Proxy about Service#stopSelfResult method
     *
     * @param startId
     * @return boolean
     */
    public final boolean stopSelfResultProxy(int startId){
        return isUnProxying() ? 
            stopSelfResult(startId) : mHostContainer.stopSelfResultProxy(mLoadInfo.packageInfo.packageName,this.getClass().getName(),startId);
    }

    /**
     * Proxy about Service#startForeground method
     *
     * @param id
     * @param notification
     */
    public final void startForegroundProxy(int id, Notification notification){
        // When hosted, the container is the service that is put in the foreground, and the
        // notification goes to it.
        if (isUnProxying())
            startForeground(id, notification);
        else
            mHostContainer.startForeground(id, notification);
    }
    
    /**
     * Proxy about Service#stopForeground method
     *
     * @param removeNotification
     */
    public final void stopForegroundProxy(boolean removeNotification){
        if (isUnProxying())
            stopForeground(removeNotification);
        else
            mHostContainer.stopForeground(removeNotification);
    }
    
    /*START PROXYING BLOCK***************************************************************/
    
    //Returns the plugin's application
    @Override
    public final Context getApplicationContext(){
        // Context getters return plugin objects from mLoadInfo rather than those of the base
        // context, so resources, assets and classes come from the plugin.
        return mLoadInfo == null ? super.getApplicationContext() : mLoadInfo.application;
    }
    
    //Returns the plugin's assets
    @Override
    public final AssetManager getAssets(){
        return mLoadInfo == null ? super.getAssets() : mLoadInfo.assetManager;
    }

    //Returns the plugin's application
    @Override
    public final Context getBaseContext() {
        // Returns the plugin application, not the context that was passed to attachBaseContext.
        return mLoadInfo == null ? super.getBaseContext() : mLoadInfo.application;
    }

    //Returns the plugin's class loader
    @Override
    public final ClassLoader getClassLoader() {
        return mLoadInfo == null ? super.getClassLoader() : mLoadInfo.classLoader;
    }

    //Returns the plugin's resources
    @Override
    public final Resources getResources() {
        return mLoadInfo == null ? super.getResources() : mLoadInfo.resources;
    }
    
    //Lifecycle callbacks below only reach super when not hosted by a proxy container
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When hosted, the super lifecycle calls are skipped and the lifecycle is left to the
        // container. Overrides can still add their own work.
        if (isUnProxying())
            super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        if (isUnProxying())
            super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (isUnProxying())
            super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (isUnProxying())
            super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When hosted, the start mode returned is whatever callSupserOnStartCommand gives back,
        // not the Service default.
        return isUnProxying() ? 
            super.onStartCommand(intent,flags,startId) : 
            mHostContainer.callSupserOnStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (isUnProxying())
            super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        if (isUnProxying())
            super.onTrimMemory(level);
    }

    //Activity intents are resolved for the proxy before starting
    @Override
    public void startActivities(Intent[] intents) {
        // Every intent is resolved before the batch is started. A null array throws
        // NullPointerException here.
        for (Intent intent : intents) {
            ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        for (Intent intent : intents) {
            ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        super.startActivity(intent, options);
    }
    
    /**
     * Whether the service runs without a proxy container.
     *
     * @return boolean
     */
    private final boolean isUnProxying(){
        // True when no PPProxyService was attached as the base context.
        return mHostContainer == null;
    }
    
    /*END PROXYING BLOCK******************************************************************/
}
