/*
 * Creates HTTP loader proxies for HostInteraction and builds the callback adapters those loaders
 * use.
 */
package calvedex.http;

import api.http.PPHttpLoaderCallback;
import api.http.PPIHttpJsonHandler;

import com.pp.httploader.LoadCallback;

import java.util.Map;

import calvedex.ProxyFactory;

public class HttpProxyFactory implements ProxyFactory {

	LoadCallback createCallback(PPIHttpJsonHandler handler, PPHttpLoaderCallback callback) {
		// No adapter is made for a null callback, so the loader receives null.
		return callback == null ? null : new HttpCallbackAdapter(this, callback);
	}
	
	@Override
	public Object createProxy(String format, Map args) {
		return new HttpLoaderImpl(this);
	}
	
}
