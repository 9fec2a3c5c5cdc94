/*
 * A bound service that exposes a PPIRemoteService binder. Through it, a caller can have a plugin
 * package loaded in this process and then start the plugin's launch activity, a given activity or
 * a given service, or simply be notified of the result. Every binder method goes through
 * doAfterPluginLoaded. That method loads through PPPluginManager, runs an optional
 * LoadedRunCallback with the load info, and then reports success or failure to an optional
 * PPIRemoteLoader. Reports are sent by wrapping the loader in a one-off RemoteCallbackList and
 * broadcasting through a PostRunCallback.
 */
package com.pp.galbera.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.proxy.aidl.PPIRemoteLoader;
import com.pp.galbera.proxy.aidl.PPIRemoteService;
import com.pp.galbera.tag.PPPluginLoaderTag;

public abstract class PPProxyLoadService extends Service{
	
	private static final String TAG = "PPProxyLoadService";
	/**
	 * Each binder method only starts a load and returns; the real work and any reply happen in the
	 * load callbacks.
	 */
	private PPIRemoteService.Stub mBinder = new PPIRemoteService.Stub() {
		
		@Override
		public void loadLaunchActivity(String packageName, final int flags) throws RemoteException {
			doAfterPluginLoaded(packageName, null, new LoadedRunCallback() {
				@Override
				public void onLoadedRunCallback(PPPluginLoadInfo pluginLoadInfo) {
					Intent intent = pluginLoadInfo.getLaunchIntent();
					// The plugin's launch intent is rewritten to a proxy component before it is
					// started from this service.
					ProxyIntentResolver.resolveProxyComponent(pluginLoadInfo, intent);
					// setFlags replaces every flag on the intent with the caller's value rather
					// than adding to it.
					intent.setFlags(flags);
					startActivity(intent);
				}
			});
		}
		
		@Override
		public void loadPluginActivity(String packageName, final Intent intent) throws RemoteException {
			doAfterPluginLoaded(packageName, null, new LoadedRunCallback() {
				@Override
				public void onLoadedRunCallback(PPPluginLoadInfo pluginLoadInfo) {
					// The caller's intent is reused and rewritten to the proxy component only once
					// the plugin has loaded.
					ProxyIntentResolver.resolveProxyComponent(pluginLoadInfo, intent);
					startActivity(intent);
				}
			});
		}
		
		@Override
		public void loadPluginService(String packageName, final Intent intent) throws RemoteException {
			doAfterPluginLoaded(packageName, null, new LoadedRunCallback() {
				@Override
				public void onLoadedRunCallback(PPPluginLoadInfo pluginLoadInfo) {
					ProxyIntentResolver.resolveProxyComponent(pluginLoadInfo, intent);
					startService(intent);
				}
			});
		}
		
		@Override
		public void loadRemotePlugin(String packageName, PPIRemoteLoader loader) throws RemoteException {
			// With no run callback, this only loads the plugin and notifies the loader.
			doAfterPluginLoaded(packageName, loader, null);
		}
	};
	
	//******************************内部方法* begin******************************//
	/**
	 * 加载插件，并在插件加载完毕之后回调
	 * @param packageName 需要加载的插件包名
	 * @param loader RemoteCallback的Loader
	 * @param runCallback 插件加载完毕之后需要运行的方法
	 */
	final void doAfterPluginLoaded(final String packageName, final PPIRemoteLoader loader, final LoadedRunCallback runCallback){
		PPPluginManager.getInstance().loadPlugin(getApplicationContext(), packageName, new PPIPluginLoader() {
			@Override
			public void onPluginLoadSuccessed(PPIPluginIntent iPluginIntent, PPPluginLoadInfo newPluginLoadInfo) {
				try{
					// The run callback runs before success is reported. If it throws, the catch
					// below reports failure instead, so the loader never gets both.
					if(runCallback != null){
						runCallback.onLoadedRunCallback(newPluginLoadInfo);
					}
					
					// 插件加载成功
					postRemoteLoaderCallback(loader, new PostRunCallback() {
						@Override
						public void onPostRunCallback(PPIRemoteLoader loader) throws RemoteException {
							loader.onRemotePluginLoadSuccessed(packageName);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
					// Sends the failure through the normal path, so the loader receives
					// onRemotePluginLoadFailed with LOAD_REMOTE_ERR.
					onPluginLoadFailed(PPPluginLoaderTag.LOAD_REMOTE_ERR);
				}
			}
			
			@Override
			public void onPluginLoadFailed(final int errCode) {
				postRemoteLoaderCallback(loader, new PostRunCallback() {
					@Override
					public void onPostRunCallback(PPIRemoteLoader loader) throws RemoteException {
						loader.onRemotePluginLoadFailed(errCode);
					}
				});
			}
		});
	}
	
	/**
	 * 向符合条件loader发命令，PostRunCallback的处理需要遍历所有的loader
	 * @param loader 如果为NUll，则表示拒绝处理
	 * @param postRunCallback loader调用完毕之后的回调方法
	 */
	final void postRemoteLoaderCallback(PPIRemoteLoader loader, PostRunCallback postRunCallback){
		// A null loader means nothing is reported; the three start methods always pass null.
		if(loader != null){
			// A new list holding only this loader is made for each call, so the broadcast count is
			// at most one.
			RemoteCallbackList<PPIRemoteLoader> callbackList = new RemoteCallbackList<PPIRemoteLoader>();
			try{
				callbackList.register(loader);
				int count = callbackList.beginBroadcast();
				for(int i = 0; i < count; i++){
					PPIRemoteLoader remoteLoader = callbackList.getBroadcastItem(i);
					if(remoteLoader != null && postRunCallback != null){
						try{
							// Each loader call is caught on its own, so one failing remote
							// callback does not end the broadcast.
							postRunCallback.onPostRunCallback(remoteLoader);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					// finishBroadcast pairs with beginBroadcast, and unregister drops the loader
					// so the temporary list keeps no reference to it.
					callbackList.finishBroadcast();
					callbackList.unregister(loader);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	//******************************内部方法* end******************************//
	
	//********************************生命周期方法* start********************************//
	@Override
	public IBinder onBind(Intent intent) {
		if(PPGalbeRa.DEBUG){
			Log.d(TAG, "onBind...");
		}
		// Every bind gets the same stub instance.
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(PPGalbeRa.DEBUG){
			Log.d(TAG, "onCreate...");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(PPGalbeRa.DEBUG){
			Log.d(TAG, "onDestroy...");
		}
	}
	
	@Override
	public void onRebind(Intent intent) {
		if(PPGalbeRa.DEBUG){
			Log.d(TAG, "onReBind...");
		}
		super.onRebind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		if(PPGalbeRa.DEBUG){
			Log.d(TAG, "onUnbind...");
		}
		return super.onUnbind(intent);
	}
	
	//********************************生命周期方法* end********************************//
	
	//******************************内部类* begin******************************//
	/**
	 * Load操作的回调
	 */
	interface LoadedRunCallback{
		/**
		 * 加载完毕之后的回调，已经拿到了pluginLoadInfo
		 * @param pluginLoadInfo 已加载插件的信息
		 */
		void onLoadedRunCallback(PPPluginLoadInfo pluginLoadInfo);
	}
	
	/**
	 * Wraps either the success or the failure call, so postRemoteLoaderCallback can broadcast both
	 * the same way; a thrown RemoteException is caught per loader.
	 */
	interface PostRunCallback{
		void onPostRunCallback(PPIRemoteLoader loader) throws RemoteException;
	}
	//******************************内部类* end******************************//
}
