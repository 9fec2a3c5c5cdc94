/*
 * Builds a new StatLoggerAdapter for each HostInteraction request, bound to this factory.
 */
package calvedex.stat;

import java.util.Map;

import calvedex.ProxyFactory;

public class StatLoggerFactory implements ProxyFactory {

	@Override
	public Object createProxy(String format, Map args) {
		return new StatLoggerAdapter(this);
	}

}
