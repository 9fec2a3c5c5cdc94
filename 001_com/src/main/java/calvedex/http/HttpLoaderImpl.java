/*
 * Plugin-facing HTTP loader that forwards each request to the host PPHttpLoader singleton. It
 * wraps the plugin handler in a new HttpDataHandler and the plugin callback in an adapter made by
 * the factory.
 */
package calvedex.http;

import api.http.PPHttpLoaderCallback;
import api.http.PPHttpLoaderImpl;
import api.http.PPIHttpJsonHandler;

import com.pp.httploader.PPHttpLoader;

class HttpLoaderImpl implements PPHttpLoaderImpl {
	
	final HttpProxyFactory factory;
	
	HttpLoaderImpl(HttpProxyFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * 异步发送Http请求
	 * 
	 * @param handler
	 *            针对某一请求的接口实例
	 * @param callback
	 *            用于监听每次请求的处理结果,如果不去监听结果，结果就会丢弃
	 * 
	 */
	@Override
	public void sendHttpRequest(PPIHttpJsonHandler handler, PPHttpLoaderCallback callback) {
		// A null plugin callback makes createCallback return null, so the host loader gets no
		// callback. The sync variant below wraps the request the same way.
		PPHttpLoader.getInstance().sendHttpRequest(
				new HttpDataHandler(handler), factory.createCallback(handler, callback));
	}

	/**
	 * 同步发送Http请求。
	 * 
	 * @param handler
	 *            针对某一请求的接口实例
	 * @param callback
	 *            用于监听每次请求的处理结果,如果不去监听结果，结果就会丢弃
	 * 
	 */
	@Override
	public void sendHttpRequestSync(PPIHttpJsonHandler handler, PPHttpLoaderCallback callback) {
		PPHttpLoader.getInstance().sendHttpRequestSync(
				new HttpDataHandler(handler), factory.createCallback(handler, callback));
	}

}
