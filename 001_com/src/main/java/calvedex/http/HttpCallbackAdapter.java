package calvedex.http;

import api.http.PPHttpLoaderCallback;
import api.http.PPIHttpErrorData;
import api.http.PPIHttpJsonHandler;
import api.http.PPIHttpResultData;

import com.pp.httploader.a_2;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;

class HttpCallbackAdapter implements a_2 {

	final HttpProxyFactory factory;
	final PPHttpLoaderCallback callback;
	
	HttpCallbackAdapter(HttpProxyFactory factory, PPHttpLoaderCallback callbak) {
		this.factory = factory;
		this.callback = callbak;
	}
	
	@Override
	public boolean a(PPBaseDataHandler handler, PPHttpErrorData result) {
		// Requests reaching this adapter are sent by HttpLoaderImpl with an HttpDataHandler, so
		// this cast holds.
		PPIHttpJsonHandler _handler = ((HttpDataHandler)handler).handler;
		PPIHttpErrorData _result = new PPIHttpErrorData(result.errCode, result.getTips());
		// The plugin callback's return value goes back to the loader unchanged.
		return callback.onHttpLoadingFailure(_handler, _result);
	}

	@Override
	public boolean a(PPBaseDataHandler handler, PPHttpResultData resultData) {
		PPIHttpJsonHandler _handler = ((HttpDataHandler)handler).handler;
		// Success data comes from HttpDataHandler.parseData, which wraps results in
		// HttpResultData.
		PPIHttpResultData _result = ((BaseResultData)resultData).getResult();
		return callback.onHttpLoadingSuccess(_handler, _result);
	}
	
}
