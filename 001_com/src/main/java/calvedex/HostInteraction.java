/*
 * Gives plugins host-side implementations. initHostProxyImpl picks a ProxyFactory by the requested
 * interface class and returns whatever that factory's createProxy builds, passing format and args
 * through unchanged. A new factory is made on each call.
 */
package calvedex;

import api.http.PPHttpLoaderImpl;
import api.stat.PPStatLoggerImpl;

import com.pp.galbera.interfaces.PPIHostInteraction;

import java.util.Map;

import calvedex.http.HttpProxyFactory;
import calvedex.stat.StatLoggerFactory;

/** 用于在插件调用宿主时，拿到相应的对象
 *
 */
public class HostInteraction implements PPIHostInteraction {

	private ProxyFactory createFactory(Class clazz) {
		if (clazz.equals(PPHttpLoaderImpl.class)) {
			return new HttpProxyFactory();
		} else if (clazz.equals(PPStatLoggerImpl.class)) {
			return new StatLoggerFactory();
		}
		// Any class other than the two matched above yields null.
		return null;
	}
	
	@Override
	public Object initHostProxyImpl(String format, Class clazz, Map args) {
		return createFactory(clazz).createProxy(format, args);
	}
	
}
