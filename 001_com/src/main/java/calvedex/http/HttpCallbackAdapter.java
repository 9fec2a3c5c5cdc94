/*
 * Turns the host loader's callbacks into calls on the plugin's PPHttpLoaderCallback. It swaps host
 * handler and data objects for the plugin-side ones they wrap, and passes the plugin callback's
 * return value back to the loader.
 */
package calvedex.http;

import api.http.PPHttpLoaderCallback;
import api.http.PPIHttpErrorData;
import api.http.PPIHttpJsonHandler;
import api.http.PPIHttpResultData;

import com.pp.httploader.LoadCallback;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;

class HttpCallbackAdapter implements LoadCallback {

	final HttpProxyFactory factory;
	final PPHttpLoaderCallback callback;
	
	HttpCallbackAdapter(HttpProxyFactory factory, PPHttpLoaderCallback callbak) {
		this.factory = factory;
		this.callback = callbak;
	}
	
	@Override
	public boolean onHttpError(PPBaseDataHandler handler, PPHttpErrorData result) {
		// The cast needs the loader to return the HttpDataHandler that HttpLoaderImpl passed in;
		// its handler field is the plugin's own request handler.
		PPIHttpJsonHandler _handler = ((HttpDataHandler)handler).handler;
		PPIHttpErrorData _result = new PPIHttpErrorData(result.errCode, result.getTips());
		return callback.onHttpLoadingFailure(_handler, _result);
	}

	@Override
	public boolean onHttpResult(PPBaseDataHandler handler, PPHttpResultData resultData) {
		PPIHttpJsonHandler _handler = ((HttpDataHandler)handler).handler;
		// Success data comes from HttpDataHandler.parseData as an HttpResultData, whose getResult
		// unwraps the plugin's result object.
		PPIHttpResultData _result = ((BaseResultData)resultData).getResult();
		return callback.onHttpLoadingSuccess(_handler, _result);
	}
	
}
