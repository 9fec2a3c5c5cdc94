package galbera.ps.local;

/**
 * The main process's host for plugin services.
 */
public class PPProxyService extends com.pp.galbera.proxy.PPProxyService {
}
