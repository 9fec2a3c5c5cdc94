package galbera.ps.local;

/**
 * The main process's loading screen for plugin activities whose plugin is not loaded yet.
 */
public class PPProxyLoadActivity extends com.pp.galbera.proxy.PPProxyLoadActivity {
}
