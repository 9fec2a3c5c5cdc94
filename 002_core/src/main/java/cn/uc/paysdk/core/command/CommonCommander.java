/*
 * Handles the SDK-wide commands that are not about payment. ExitSdk marks the SDK as uninitialised
 * and cancels every running payment through PayCtrl. StartService clears the stored stopped flag,
 * starts a HandlerController that is created on first use and kept in a static field, then syncs
 * the service state. StopService stops that controller if one exists and stores the stopped flag.
 * Any other command is ignored.
 */
package cn.uc.paysdk.core.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.operator.HandlerController;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.AppUtils;

/**
 * 公共通讯调度器；<br>
 * 处理退出SDK以及服务的启动和停止指令
 */
public class CommonCommander implements ICall {

    private static final String TAG = "CommonCommander";

    /**
     * 服务启动控制器
     */
    static HandlerController serviceController = null;

    @Override
    public Bundle call(Commands cmd, Bundle params, Activity activity, SDKCallbackListener listener) {

        // 退出SDK运行环境
        if (Commands.ExitSdk.equals(cmd)) {
            AppHolder.initialized = false;
            Logs.logActivity(TAG, "ExitSDK");

            // 取消所有正在进行的支付
            PayCtrl.cancelAll();

            // 开启服务应用
        } else if (Commands.StartService.equals(cmd)) {
            Logs.d(TAG, "Start Service");
            AppUtils.setServiceStopped(AppHolder.appContext, false);
            // Created once and reused, so repeated StartService commands restart the same
            // controller instead of making new ones.
            if (serviceController == null)
                serviceController = new HandlerController();
            if (serviceController != null)
                serviceController.controllerStart(AppHolder.appContext);
            else
                Logs.e(TAG, "HandlerController Create Unsuccessfully");
            AppUtils.syncServiceState(AppHolder.appContext);

            // 关闭服务应用
        } else if (Commands.StopService.equals(cmd)) {

            // A StopService that arrives before any StartService finds no controller and only
            // records the stopped flag.
            if (serviceController != null)
                serviceController.controllerStop(AppHolder.appContext);
            Logs.d(TAG, "Stop Service");
            AppUtils.setServiceStopped(AppHolder.appContext, true);
        }

        // Every branch returns null, so callers get their results only through side effects.
        return null;
    }

}
