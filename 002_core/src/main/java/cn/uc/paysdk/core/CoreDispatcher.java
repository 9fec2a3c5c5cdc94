/*
 * Routes commands for the core module. A static table maps each command to a handler class. invoke
 * either handles the activity-callback command itself or builds a fresh handler for the command
 * and returns that handler's Bundle. register passes its arguments up to the parent, then stores
 * the business id, the application context and a result callback that does nothing into static
 * holders that other code reads. getInstance and the public constructor both write the same static
 * instance, so whichever object was constructed last is the one shared.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.command.CommonCommander;
import cn.uc.paysdk.core.command.InitCommander;
import cn.uc.paysdk.core.command.PayCommander;
import cn.uc.paysdk.core.pay.SdkWebViewCtrl;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.Dispatcher;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.app.CallbackData;
import cn.uc.paysdk.lib.app.ResultCallback;
import cn.uc.paysdk.lib.biz.BizInfo;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

/**
 * @title: 作为Core组件的消息唯一出入口.
 **/
public class CoreDispatcher extends Dispatcher {
    public static final String MODULE_NAME = "core";
    public static final String VERSION = "1.0.0";
    public static final String LOG_TAG = "Core::Dispatcher";

    /**
     * 单例模式.
     */
    private static CoreDispatcher instance = null;

    /**
     * 用于注册命令与命令处理类的映射.
     * <p/>
     * 业务类需要实现接口.
     * {@link cn.uc.paysdk.face.ICall}
     */
    private static HashMap<Commands, Class> handlers = new HashMap<Commands, Class>();

    // static register handler for command.
    static {
        // InitSdk and Pay each get their own handler class, while the next four commands share
        // CommonCommander. invoke passes the command itself to call, so one class can serve all
        // four. Any command not listed here, apart from ActivityCallback, gets the "not define"
        // reply in invoke.
        handlers.put(Commands.InitSdk, InitCommander.class);
        handlers.put(Commands.Pay, PayCommander.class);
        handlers.put(Commands.ExitSdk, CommonCommander.class);
        handlers.put(Commands.GetProductList, CommonCommander.class);
        handlers.put(Commands.StartService, CommonCommander.class);
        handlers.put(Commands.StopService, CommonCommander.class);
    }


    /**
     * 获得CoreDispatcher唯一实例.
     *
     * @return 返回{@link CoreDispatcher}实例.
     */
    public static synchronized CoreDispatcher getInstance() {
        // Creation is lazy and synchronized. The constructor also assigns instance, so a
        // dispatcher built elsewhere before this call is returned here instead of a new one.
        if (instance == null) {
            instance = new CoreDispatcher();
        }
        return instance;
    }

    /**
     * 实例化Core模块的唯一调度后，设置静态模块句柄为此实例.
     */
    public CoreDispatcher() {
        // Every construction, not only the one inside getInstance, replaces the shared instance,
        // so the most recently created dispatcher is the one getInstance returns.
        instance = this;
    }

    /**
     * 将消息分发到对应的处理句柄，定义为{@link Dispatcher}类方法.
     *
     * @param command      消息命令.
     * @param data         待处理的数据.
     * @param activity     Activity上下文.
     * @param requestDatas 回调接口.
     * @return 处理结果的回调数据.
     */
    public Bundle invoke(Commands command, Bundle data,
                         Activity activity,
                         final SDKCallbackListener requestDatas) {
        Bundle result = null;
        // 统一处理activity的事件回调.
        switch (command) {
            // ActivityCallback is never looked up in the handler table. The web view controller is
            // attached and shown with the data only when the activity implements IActivityControl.
            // The call then leaves the switch and returns the plain status 0 Bundle.
            case ActivityCallback: {
                Logs.d(LOG_TAG, "== activity callback ==");
                if (activity != null && activity instanceof IActivityControl) {
                    SdkWebViewCtrl.getInstance()
                                  .attach(activity)
                                  .onShow(data);
                }
                break;
            }
            default: {
                // 根据命令，获取到对应的注册处理类型.
                Class handleClazz = handlers.get(command);
                if (null != handleClazz) {
                    try {
                        // A new handler object is created on every call, so no handler state
                        // carries over between commands, and the handler's own Bundle is returned
                        // directly. The class needs an accessible no-argument constructor. If
                        // newInstance throws, the exception is only printed and the status 0
                        // Bundle below becomes the result.
                        return ((ICall)handleClazz.newInstance()).call(command, data, activity, requestDatas);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an unregistered command the reply has status 0 and a msg. For example, a
                    // command named X gives the msg "core not define X function/interface."
                    Logs.e("invoke", String.format("%s not define %s function/interface.", MODULE_NAME, command.toString()));
                    // 默认handle
                    result = new Bundle();
                    result.putInt("status", 0);
                    result.putString("msg",
                            String.format("%s not define %s function/interface.", MODULE_NAME, command.toString()));
                    return result;
                }
            }
        }
        // Reached after ActivityCallback or when handler creation failed. This Bundle carries only
        // status 0 and no msg.
        result = new Bundle();
        result.putInt("status", 0);
        return result;
    }

    /**
     * 重载从{@link Dispatcher}继承的接口方法，用以接收协调目录对于两个重要类变量的映射.
     *
     * @param context                 上下文.
     * @param bizId                   不同渠道的商务id.
     * @param callbackListener        SDK统一底层类变量接口.
     * @param newMaps                 第三方Dispatcher类变量类.
     */
    @Override
    public void register(Context context,
                         String bizId,
                         CallbackListener<Bundle, Bundle> callbackListener,
                         HashMap<Commands, IDispatcher> newMaps) {
        Logs.d(LOG_TAG, "==Core Dispatcher register==");
        // The parent register runs first. The context is stored through getApplicationContext, so
        // the static holder keeps the application context rather than whatever context the caller
        // passed, such as an activity.
        super.register(context, bizId, callbackListener, newMaps);

        BizInfo.bizId = bizId;
        AppHolder.appContext = context.getApplicationContext();
        AppHolder.resultCallback = noopListener;
    }

    // 空回调
    private ResultCallback<CallbackData> noopListener = new ResultCallback<CallbackData>() {
        // Discards both the code and the data. As an instance field it is initialised before the
        // constructor body runs, so register never stores a null callback.
        @Override
        public void onResult(Integer integer, CallbackData result) {

        }
    };
}
