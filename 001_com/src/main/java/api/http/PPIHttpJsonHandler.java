/*
 * Describes one JSON request: subclasses supply the URL, encryption flag, result parsing and
 * extra-argument handling, while the base class keeps the loading info it is given. setLoadInfo
 * must run before getRequestArgs or setLoadingArg, since both read the stored info.
 */
package api.http;

import java.util.Map;

import org.json.JSONObject;

public abstract class PPIHttpJsonHandler {
	
	private PPIHttpLoadingInfo mILoadingInfo;

	public abstract String getHttpRequestUrl();
	
	protected abstract void initLoadInfo(PPIHttpLoadingInfo requestInfo);
	
	public abstract PPIHttpBaseData parseResultData(JSONObject Json);
	
	public abstract void handleExArgs(JSONObject Args);
	
	public abstract boolean isEncryptByM9();

	public final void setLoadInfo(PPIHttpLoadingInfo requestInfo) {
		// The info is stored before the subclass hook runs, so initLoadInfo can already call
		// setLoadingArg.
		mILoadingInfo = requestInfo;
		initLoadInfo(requestInfo);
	}
	
	public final Map getRequestArgs() {
		return mILoadingInfo.getRequestArgs();
	}
	
	public final void setLoadingArg(String key, Object val) {
		mILoadingInfo.setLoaderArgs(key, val);
	}
}
