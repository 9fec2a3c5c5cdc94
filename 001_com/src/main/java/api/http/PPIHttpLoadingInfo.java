/*
 * Configures how one request is loaded (method, cache expiry, preloading, retries, arguments) and
 * reports the request and response data lengths.
 */
package api.http;

import java.util.Map;

public interface PPIHttpLoadingInfo {
	
	public static final byte REQUEST_METHOD_HTTP_POST = 1;

	public static final byte REQUEST_METHOD_HTTP_GET = 2;
	
	public static final long CACHE_EVERY_TIME = -1;

	void setCacheExpires(long expiresTime);

	void setSupportPreLoad(boolean support);

	void setPreLoadRequest(boolean start);

	void setRetryCount(int count);

	void setLoaderArgs(String key, Object val);

	Map getRequestArgs();

	int getReqDataLength();

	int getRespDataLength();
	
	void setRequestMethod(byte m);
}
