/*
 * Supplies fixed host settings to the plugin framework: process name "local", host version 1 /
 * "1.0", and notification icon id 0.
 */
package calvedex;

import com.pp.galbera.interfaces.PPISdkConfig;

/**
 * 提供插件的基本配置信息，必须重载的虚函数:getLocalProcessName，getNotifiyIconId，getHostVersionName，getHostVersionCode。
 */

public class SdkConfig extends PPISdkConfig {
    @Override
    public String getLocalProcessName() {
        return "local";
    }
    
	@Override
	public int getHostVersionCode() {
		return 1;
	}

	@Override
	public String getHostVersionName() {
		return "1.0";
	}

	@Override
	public int getNotifiyIconId() {
		return 0;
	}

}
