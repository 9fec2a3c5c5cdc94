/*
 * Builds a host-side object for a plugin request; HostInteraction picks the implementation.
 */
package calvedex;

import java.util.Map;

public interface ProxyFactory {
	Object createProxy(String format, Map args);
}
