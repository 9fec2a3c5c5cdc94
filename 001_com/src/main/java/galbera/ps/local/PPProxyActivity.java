/*
 * Empty subclass exposing the library's PPProxyActivity under this package.
 */
package galbera.ps.local;

public class PPProxyActivity extends com.pp.galbera.proxy.PPProxyActivity {
    
}
