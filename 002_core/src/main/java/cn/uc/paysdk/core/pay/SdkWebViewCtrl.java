/*
 * Drives the payment-selection Activity as a process-wide singleton. attach hooks activityListener
 * into an Activity that implements IActivityControl and loads the UI config and screen metrics.
 * onShow then builds a FrameLayout holding a TopBottomFrame for the channels of PayContext's
 * current order. activityListener turns lifecycle and key events into content-view calls, exit
 * prompts or closing, and forwards them to the outer listener. finishActivity drops the views and
 * the Activity reference, so every new Activity needs attach again before onShow.
 */
package cn.uc.paysdk.core.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.ui.PayContext;
import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.core.ui.ExitPayTipView;
import cn.uc.paysdk.core.ui.TopBottomFrame;
import cn.uc.paysdk.core.ui.UiConfig;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.PayStatus;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.app.ResultCallback;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDKView引擎对象 <br>
 */
public class SdkWebViewCtrl {
    /**
     * TAG
     */
    private static final String TAG = "SdkWebViewCtrl";
    /**
     * instance
     */
    private static SdkWebViewCtrl instance = new SdkWebViewCtrl();
    /**
     * 当前的activity
     */
    private Activity activity = null;
    /**
     * 选择支付列表
     */
    private TopBottomFrame contentView;
    /**
     * 弹出提示界面
     */
    private ExitPayTipView exitTipView;
    /**
     * 回调
     */
    CallbackListener<Boolean, Bundle> listener;
    /**
     * Activity生命周期监听器
     */
    private CallbackListener<Boolean, Bundle> activityListener = new CallbackListener<Boolean, Bundle>() {

        // Event 2 releases the content and closes the Activity, 9 and 10 resume and pause the
        // content, 11 carries a key, and 14 asks for the exit tip. Every event except 11 is then
        // passed to listener.
        @SuppressLint("NewApi")
        @Override
        public Boolean callback(int eventType, Bundle params) {
            switch (eventType) {
                case 2: // 结束
                    if (contentView != null) {
                        contentView.release();
                    }
                    finishActivity();
                    break;
                case 9:
                    if (contentView != null) {
                        contentView.resume();
                    }
                    break;
                case 10:
                    if (contentView != null) {
                        contentView.pause();
                    }
                    break;
                case 11: // 按键事件，不再通知外部监听器
                    if (params != null) {
                        int keyCode = params.getInt("keyCode");
                        KeyEvent event = params.getParcelable("keyEvent");
                        // Only the back key opens the exit tip. Other keys are swallowed without
                        // effect.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showExitTip();
                        }
                    }
                    return false;
                case 14:
                    showExitTip();
                    break;
                default:
                    break;
            }
            // listener comes from setListener and may be null, in which case events stop here.
            if (listener != null) {
                listener.callback(eventType, params);
            }
            return false;
        }
    };
    /**
     * 容器
     */
    private FrameLayout container;

    /**
     * 构造方法
     */
    private SdkWebViewCtrl() {
    }

    /**
     * Instance.
     * @return sdkviewctrl
     */
    public static SdkWebViewCtrl getInstance() {
        return instance;
    }

    /**
     * 初始化退出提示界面
     */
    private void initExitTipView(Context context) {
        // The tip view is created and added only once per page. Later calls to showExitTip toggle
        // its visibility instead. It needs container to be non-null, which showExitTip checks.
        if (exitTipView == null) {
            exitTipView = new ExitPayTipView(context);
            container.addView(exitTipView);

        }
    }

    /**
     * 关闭按钮，退出提示
     */
    private void showExitTip() {
        // onShow resets this flag to true each time the selection page opens. A screen that got no
        // page has no container for the tip, and closes at once.
        if (PayStatus.sShowExitTip && container != null) { //弹出“确认退出页面”
            // The tip view is null again after finishActivity, so each new page builds a fresh
            // tip.
            if (exitTipView == null) {
                @SuppressWarnings("deprecation")
                Context context = activity;
                initExitTipView(context);
            } else {
                exitTipView.setVisibility(View.VISIBLE);
            }
        } else { //直接关掉页面
            // Taken when the flag has been cleared or no page was built, so the Activity closes
            // without asking.
            finishActivity();
        }
    }

    /**
     * attach a activity to container .
     * @param activity activity
     */
    public SdkWebViewCtrl attach(Activity activity) {
        // An Activity that does not implement IActivityControl is not stored, so the previous
        // reference, possibly null, stays in place, yet the config and metrics below are still
        // loaded from it.
        if (activity != null && activity instanceof IActivityControl) {
            ((IActivityControl) activity).setListener(activityListener); // 监听Activity的生命周期变化
            this.activity = activity;
        }

        Logs.d(TAG, "init, getProperties && initMetrics");
        UiConfig.loadConfig(activity); // 加载界面配置
        DensityUtil.initMetrics(activity); // 初始化屏幕尺寸
        // Returns the singleton so that onShow can be chained.
        return instance;
    }

    /**
     * 显示选择支付页面 .
     * @param bundle 参数
     */
    public void onShow(Bundle bundle) {
        Log.d("show", "==activity show==");
        if(activity!=null){
            // A saved state only restores AppHolder and closes the Activity. The selection page is
            // not rebuilt in that case.
            if (bundle != null && bundle.containsKey("state")) { // 匹配到一个已经保存的Bundle状态，现在就是此Bundle状态
                AppHolder.restoreState(bundle.getBundle("state"));
                finishActivity();
                return;
            }
            // No bundle reads as an empty one: work type 0.
            switch (bundle == null ? 0 : bundle.getInt("activity_work_type")) {
                case 0: // 流程启动，进入选择支付
                    // ss stays null for an empty channel string. For example, "305,207" splits
                    // into {"305","207"}.
                    String[] ss = null;
                    OrderInfo record = PayContext.getCurrentOrder();
                    if (record != null) {
                        if (record.getPayChannels().length() > 0) {
                            ss = record.getPayChannels().split(",");
                        }
                        
                        // 已经进入选择支付页面
                        container = new FrameLayout(activity);
                        
                        // The flag is a shared static, so something else can clear it to make the
                        // back key close the page at once.
                        PayStatus.sShowExitTip = true; // 默认显示弹窗

                        contentView = new TopBottomFrame(activity, ss);
                        container.addView(contentView);
                        // ARGB colour: partly transparent black, so the screen behind shows
                        // through.
                        container.setBackgroundColor(0x44000000);
                        activity.setContentView(container);
                    } else { // 没有订单信息
                        finishActivity();
                    }
                    break;
                default: // 忽略其他的Activity控制消息
                    break;
            }
        }else{
            Logs.e(TAG, "activity 为空!");
        }
        
        
    }

    /**
     * 设置点击事件去回调
     * @param callback 回调
     */
    public void setListener(CallbackListener<Boolean, Bundle> callback) {
        listener = callback;
    }

    /**
     * notify activity to handler thing
     * @param callback callback
     */
    public synchronized void notifyActivity(ResultCallback<Activity> callback) {
        // Copied to a local so that a finishActivity running at the same time cannot null the
        // field between the check and the callback.
        Activity activity = this.activity;
        if (activity != null) {
            callback.onResult(-2, activity);
        }
    }

    /**
     * activity onKeyEvent
     * @param keycode keycode
     * @param event event
     */
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        Log.d("onKeyEvent", "==onKeyEvent==");
        boolean temp = false;
        // Without an attached Activity the key is reported as not handled.
        if (activity != null) {
            // Activity.onKeyDown方法返回的类型是boolean 
            temp = activity.onKeyDown(keycode, event);
        }
        return temp;
    }

    /**
     * 获取当前的activity
     * @return 不存在则返回null
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 判断当前Activity是否存在
     * @return activity存活状态
     */
    public boolean isActivityAlive() {
        // False both after finishActivity, which nulls the field, and while Android is finishing
        // the Activity.
        return activity != null && !activity.isFinishing();
    }

    /**
     * finish activity
     */
    public void finishActivity() {
        Log.d("finish", "==finish==");
        // The views are cleared before the Activity finishes, and exitTipView is reset so that the
        // next page does not reuse a view from the old container.
        if (container != null) {
            container.removeAllViews(); // Activity退出情况下，释放所有资源
            container = null;
        }
        exitTipView = null;
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

}
