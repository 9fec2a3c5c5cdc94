package com.pp.galbera.tag;

/**
 * 插件状态信息的描述。
 * 定义了插件状态描述信息的常量。
 *
 */
public interface PPPluginLoaderTag {
	
	/** 插件加载失败 */
	public static final int LOAD_FAILED = -1;
	/** 成功 */
	public static final int LOAD_SUCCESS = 0;
	/** 没有加载，需要再次加载 */
	public static final int LOAD_DOWNLOADABLE = 1;
	/** 由于Apk解析错误，导致加载失败 */
	public static final int LOAD_APK_PARSE_ERR = -2;
	/** 由于拷贝插件到目录时出错，导致加载失败 */
	public static final int LOAD_COPY_LIBS_ERR = -3;
	/** 由于插件初始化错误，导致加载失败 */
	public static final int LOAD_INIT_APP_ERR = -4;
	/** 由于记录插件数据出错，导致加载失败 */
	public static final int LOAD_INFO_MAP_ERR = -5;
	/** 由于包名不正确，导致加载失败 */
	public static final int LOAD_PKG_NAME_ERR = -6;
	/** 由于下载插件数据时出错，导致加载失败 */
	public static final int LOAD_DOWNLOAD_ERR = -7;
	/** 由于无网络而导致加载失败 */
	public static final int LOAD_NO_NETWORK_ERR = -8;
	/** 由于2/3G网络环境而导致加载失败 */
	public static final int LOAD_2G3G_ERR = -9;
	/** 由于插件数据不正确而导致的加载失败 */
	public static final int LOAD_INFO_INVALID = -10;
	/** 由于插件数据远端不存在而导致的加载失败 */
	public static final int LOAD_REMOTE_ERR = -11;
	/** 由于插件数据被删除而导致的加载失败 */
	public static final int LOAD_INFO_DELETED = -12;
}
