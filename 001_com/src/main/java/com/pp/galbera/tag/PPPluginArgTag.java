package com.pp.galbera.tag;

/**
 * 启动插件时参数的约定
 *
 */
public interface PPPluginArgTag {

	/** 想要启动的service的类名 */
	public static final String CLASS_NAME = "sdk_cls";
	/** 中转Service的类名 */
	public static final String PROXY_CLASS_NAME = "sdk_proxy_cls";
	
	/** 真正服务所在的package */
	public static final String PACKAGE_NAME = "sdk_pkg";
	/** 该参数当存在并为true时，通知服务停止，而不是启动 */
	public static final String STOP_SERVICE = "sdk_stop_service";
}
