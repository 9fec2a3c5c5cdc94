/*
 * Wraps a plugin's PPIHttpJsonHandler as a host request handler. The URL and JSON parsing come
 * from the plugin handler, and the plugin objects it parses are converted into host error data or
 * host result data.
 */
package calvedex.http;

import api.http.PPIHttpBaseData;
import api.http.PPIHttpErrorData;
import api.http.PPIHttpJsonHandler;
import api.http.PPIHttpLoadingInfo;
import api.http.PPIHttpResultData;

import com.pp.httploader.LoadInfo;
import com.pp.httploader.data.PPHttpBaseData;
import com.pp.httploader.data.PPHttpErrorData;
import com.solvoza.sdk.request.BaseRequestHandler;

import org.json.JSONObject;

class HttpDataHandler extends BaseRequestHandler {

	public PPIHttpJsonHandler handler;
	
	public HttpDataHandler(PPIHttpJsonHandler handler) {
		this.handler = handler;
		// The cast needs the load info to be an HttpLoadingInfo, the type createLoadInfo builds;
		// handing it over gives the plugin handler its size getters and request setters.
		this.handler.setLoadInfo((PPIHttpLoadingInfo)getLoadInfo());
	}
	
	@Override
	public PPHttpBaseData parseData(JSONObject object) {
		PPIHttpBaseData _result = handler.parseResultData(object);
		PPHttpBaseData result = null;
		// Error data is checked first; the error code and tips are copied into a host error
		// object.
		if (_result instanceof PPIHttpErrorData) {
			PPIHttpErrorData temp = (PPIHttpErrorData)_result;
			result = new PPHttpErrorData(temp.getErrCode(), temp.getTips());
		}
		else if (_result instanceof PPIHttpResultData) {
			result = new HttpResultData(this, _result);
		}
		// A parse result of neither type, including null, leaves result as null.
		return result;
	}

	@Override
	protected LoadInfo createLoadInfo() {
		return new HttpLoadingInfo();
	}

	@Override
	protected void initLoadInfo(LoadInfo loadInfo) {}
	
	@Override
	public String getHttpRequestUrl() {
		return handler.getHttpRequestUrl();
	}

}
