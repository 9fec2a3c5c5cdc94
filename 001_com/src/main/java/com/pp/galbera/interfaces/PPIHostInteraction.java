package com.pp.galbera.interfaces;

import java.util.Map;

/**
 * Gives plugins the host's services by interface.
 */
public interface PPIHostInteraction {
    Object initHostProxyImpl(String packageName, Class clazz, Map args);
}
