/*
 * Shows a plain white full-screen placeholder while a plugin package loads. It then has the plugin
 * launch the host-side activity named by sdk_proxy_cls and closes itself without animation. The
 * three extras sdk_cls, sdk_pkg and sdk_proxy_cls are read from the intent, merged with any saved
 * state, and the activity finishes at once if any is empty. The loading UI comes from the SDK
 * proxy as a PPILoadActivity, which is told when loading starts, succeeds or fails. On failure it
 * is given a PPILoadingImpl whose reLoadAgain repeats the whole load.
 */
package com.pp.galbera.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPILoadActivity;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;

/**
 * 代理Activity：显示加载界面并加载插件，加载成功后启动sdk_proxy_cls指定的Activity并关闭自身
 */
public abstract class PPProxyLoadActivity extends Activity {
	/**
	 * These three fields are filled in onCreate from the extras and stay fixed for the activity's
	 * lifetime.
	 */
	String mClassName;
	String mPackageName;
	String mProxyClassName;
	
	public interface PPILoadingImpl{
		void reLoadAgain();
	};
	//******************************界面加载* begin******************************//
	private ViewGroup getRootView(){
		RelativeLayout rootView = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		// ARGB 0xffffffff is opaque white.
		rootView.setBackgroundColor(0xffffffff);
		return rootView;
	}
	//******************************界面加载* end******************************//
	
	//******************************工具方法* begin******************************//
	final void startLoading(final Bundle bundle, final PPILoadActivity iLoadingImpl){
		// The loading UI may be null; then every progress and retry callback below is skipped.
		if(iLoadingImpl != null){
			iLoadingImpl.onLoadStarted(mPackageName, mClassName);
		}
		PPPluginManager.getInstance().loadPlugin(PPProxyLoadActivity.this, mPackageName, new PPIPluginLoader() {
			@Override
			public void onPluginLoadSuccessed(PPIPluginIntent iPluginIntent, PPPluginLoadInfo newPluginLoadInfo) {
				if(iLoadingImpl != null){
					iLoadingImpl.onLoadSuccessed(mPackageName, mClassName);
				}
				Intent intent = new Intent();
				// getPackageName() is the host's package, so the target is the sdk_proxy_cls
				// component inside the host, and it receives all the original extras.
				intent.setClassName(getPackageName(), mProxyClassName);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				iPluginIntent.startActivity(PPProxyLoadActivity.this, intent);
				
				// Finishing right after the start, with a zero transition, replaces this screen
				// with the plugin activity without a visible animation.
				PPProxyLoadActivity.this.finish();
				PPProxyLoadActivity.this.overridePendingTransition(0, 0);
			}
			
			@Override
			public void onPluginLoadFailed(int errCode) {
				if(iLoadingImpl != null){
					iLoadingImpl.onLoadFailed(mPackageName, mClassName, errCode, new PPILoadingImpl() {
						@Override
						public void reLoadAgain(){
							// Retries with the same bundle and loading UI, so a later success or
							// failure is reported to the same screen.
							startLoading(bundle, iLoadingImpl);
						}
					});
				}
			}
		});
	}
	//******************************工具方法* end******************************//
	
	//********************************生命周期方法* start********************************//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent == null){
			intent = new Intent();
		}
		if(savedInstanceState != null){
			// Saved state is merged over the intent extras, so a recreated activity gets its three
			// names back.
			intent.putExtras(savedInstanceState);
		}
		Bundle intentExtras = intent.getExtras();
		if(intentExtras == null){
			finish();
			return;
		}
		
		mClassName = intentExtras.getString("sdk_cls");
		mPackageName = intentExtras.getString("sdk_pkg");
		mProxyClassName = intentExtras.getString("sdk_proxy_cls");
		if(TextUtils.isEmpty(mClassName) || TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mProxyClassName)){
			// 界面跳转类名无设置
			finish();
			return;
		}
		
		ViewGroup rootView = getRootView();
		// The SDK proxy gets the root view before setContentView, so it can fill it with its own
		// loading widgets.
		PPILoadActivity iLoadingImpl = PPGalbeRa.getSdkProxy().showLoadingActivity(rootView, mPackageName, mClassName);
		setContentView(rootView);
		startLoading(intentExtras, iLoadingImpl);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("sdk_pkg", mPackageName);
		savedInstanceState.putString("sdk_cls", mClassName);
		savedInstanceState.putString("sdk_proxy_cls", mProxyClassName);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	//********************************生命周期方法* end********************************//
}
