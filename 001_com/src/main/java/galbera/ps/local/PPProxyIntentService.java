package galbera.ps.local;

/**
 * The main process's host for plugin intent services.
 */
public class PPProxyIntentService extends com.pp.galbera.proxy.PPProxyIntentService {
}
