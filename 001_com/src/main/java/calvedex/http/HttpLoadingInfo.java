/*
 * Maps the plugin's loading-info calls onto fields of the host LoadInfo that this class extends.
 */
package calvedex.http;

import api.http.PPIHttpLoadingInfo;

import com.pp.httploader.LoadInfo;

/**
 * 获取每次http请求时的请求数据量、返回数据量等信息，并可设置请求参数。
 *
 */
public class HttpLoadingInfo extends LoadInfo implements PPIHttpLoadingInfo {

	@Override
	public int getReqDataLength() {
		return requestSize;
	}

	@Override
	public int getRespDataLength() {
		return responseSize;
	}

	@Override
	public void setCacheExpires(long cacheExpires) {
		cacheTime = cacheExpires;
	}
	
	@Override
	public void setLoaderArgs(String key, Object value) {
		// Arguments go through LoadInfo.addRequestArg rather than a field.
		addRequestArg(key, value);
	}

	@Override
	public void setPreLoadRequest(boolean flag) {
		preLoad = flag;
	}

	@Override
	public void setRequestMethod(byte method) {
		methodType = method;
	}

	@Override
	public void setRetryCount(int count) {
		retryCount = count;
	}

	/**
	 * The preload-support flag is stored in useMemCache; preLoad is set only by setPreLoadRequest.
	 */
	@Override
	public void setSupportPreLoad(boolean flag) {
		useMemCache = flag;
	}
	
}
