/*
 * Bridges a Cocos2d-x game activity to Android services. A lazily built singleton sets up
 * analytics, the clipboard, a screen wake lock, sharing, auto-update, gift-code and seven-day-gift
 * helpers, then relays Activity lifecycle calls to Lua as named events. Most JNI_ methods only
 * pack their arguments into a Bundle and post a numbered message to ShowViewHandler, so the work
 * runs on that handler's looper thread whatever thread calls them. Results bound for native code
 * are wrapped in Runnables and queued on the Cocos2dxGLSurfaceView GL thread. Shared state is the
 * host activity in _Instance, the isExitGame flag that silences later stop and destroy events, and
 * the wake lock with its isIdledSleep setting.
 */
package com.veltevio.flplatform.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;

import com.XX.XXProto.XXPBBase;
import com.veltevio.flplatform.R;
import com.veltevio.flplatform.util.HTTPMethod;
import com.veltevio.flplatform.util.ItemEntity;
import com.veltevio.flplatform.util.JNIDelegateProxy;
import com.veltevio.flplatform.util.LogUtil;
import com.veltevio.flplatform.util.MessageUtil;
import com.veltevio.flplatform.util.OpenUDID_manager;
import com.veltevio.flplatform.util.OrderIdUtil;
import com.veltevio.flplatform.util.ShareDelegate;
import com.veltevio.flplatform.util.StringUtil;
import com.veltevio.flplatform.util.ToastGlobeUtil;
import com.veltevio.flplatform.view.VideoViewActivity;
import com.veltevio.flplatform.view.WebViewUtil;
import com.veltevio.netutils.AutoGetUpdateMain;
import com.veltevio.netutils.GiftExchangeUtil;
import com.veltevio.netutils.SevenDaysUtil;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ChuKongSDK {

    /**
     * Created lazily in getInstance and never reset, so the constructor's setup runs only once for
     * the life of the class.
     */
    private static ChuKongSDK _CKInstance = null;

    /**
     * 主Activity
     */
    private static Cocos2dxActivity _Instance;

    /**
     * 程序退出标志
     */
    private boolean isExitGame = false;

    /**
     * webView显示工具
     */
    private WebViewUtil webViewUtil = null;

    /**
     * 屏幕常亮工具项
     */
    private PowerManager powerManager = null;
    /**
     * Created in initIdelSleep. It is acquired on resume and released on stop or by
     * JNI_setIdledSleep(true). Every acquire is guarded by an isHeld check.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * True when the stored setting lets the screen sleep; onActivityResume then leaves the wake
     * lock alone.
     */
    private boolean isIdledSleep = false;//是否允许休眠（setting）

    /**
     * 复制板
     */
    private ClipboardManager mClipboardManager = null;

    /**
     * 分享工具类
     */
    private ShareDelegate mShareDelegate = null;

    /**
     * 礼品码管理类
     */
    private GiftExchangeUtil mGiftExchangeUtil = null;
    private SevenDaysUtil mSevenDaysUtil = null;

    /**
     * 设置单例
     */
    private ChuKongSDK() {
        // The init steps read _Instance, so getInstance has to assign it before calling this
        // constructor.
        initDataSDK();//数据统计sdk
        initPurchaseSDK();//计费统计sdk
        initCountSDK();//统计sdk
        initOther();//各种工具类

        // Built last, after every helper exists. Constructed without a Looper argument, it binds
        // to the Looper of the thread running this constructor, and every JNI_ message is handled
        // on that thread.
        mShowViewHandler = new ShowViewHandler();
    }

    /**
     * 获取单例
     *
     * @return ChuKongSDK 单例
     */
    public static ChuKongSDK getInstance() {
        // The first call captures Cocos2dxActivity.sContext as the host activity. It must already
        // be set, because the constructor dereferences _Instance straight away.
        if (_CKInstance == null) {
            _Instance = (Cocos2dxActivity) Cocos2dxActivity.sContext;
            _CKInstance = new ChuKongSDK();
        }
        return _CKInstance;
    }

    /**
     * @TODO 初始计费统计SDK
     */
    public void initPurchaseSDK() {
        LogUtil.log("initPurchaseSDK");
    }

    /**
     * @TODO 初始化统计SDK
     */
    public void initCountSDK() {
        LogUtil.log("initCountSDK");
    }


    /**
     * @TODO 初始化其他
     */
    private void initOther() {
        LogUtil.log("initOther");
        OpenUDID_manager.sync(_Instance);

        // Kept for JNI_setClipBoardData and JNI_getClipBoardData, which use it directly instead of
        // going through the handler.
        mClipboardManager = (ClipboardManager) _Instance.getSystemService(Context.CLIPBOARD_SERVICE);

        initIdelSleep();//休眠控制有关模块

        initShareDelegate();//分享模块

        initAutoUpdate();//自动更新模块

        initGiftExchage();//礼品码管理模块

        initSevenDays();//7天登录礼包管理模块

        LogUtil.log("densityDpi=" + _Instance.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * @TODO 初始化「礼品码管理类」
     */
    private void initGiftExchage() {

        mGiftExchangeUtil = GiftExchangeUtil.getInstance();
        // Config.CURRENT_PATH must hold a decimal integer, or parseInt throws and construction
        // fails. Exchange results can arrive on whatever thread the helper calls back on, so they
        // are re-queued onto the GL thread before reaching JNIDelegateProxy.
        mGiftExchangeUtil.init(_Instance, Config.APPID, Integer.parseInt(Config.CURRENT_PATH),"http://203.0.113.10:81/api/test/yinhezhanji/xxgiftcheck.php", Config.GLOBAL_DEBUG_FLAG, null, new GiftExchangeUtil.IGiftExchangeCB() {
            @Override
            public void onExchangeResult(final String jsonStr) {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        JNIDelegateProxy.giftExchangeCallback(jsonStr);
                    }
                });
            }

        });
    }

    private void initSevenDays() {
        mSevenDaysUtil = SevenDaysUtil.getInstance();
        // Same pattern as initGiftExchage: CURRENT_PATH must be numeric, and results reach native
        // code only through the GL thread queue.
        mSevenDaysUtil.init(_Instance, Config.APPID, Integer.parseInt(Config.CURRENT_PATH),
                "http://203.0.113.10:81/api/test/yinhezhanji/sevenDaysGifts.php", Config.GLOBAL_DEBUG_FLAG, null, new SevenDaysUtil.ISevenDaysCB() {
                    @Override
                    public void onResult(final String jsonStr) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                JNIDelegateProxy.sevenDaysGiftCallback(jsonStr);
                            }
                        });
                    }
                });
    }

    /**
     * @TODO 初始化「自动更新管理类」
     */
    private void initAutoUpdate() {
        AutoGetUpdateMain autoGetUpdateMain = AutoGetUpdateMain.getInstance();
        // When an update forces an exit, the callback ends the game through JNI_exitGame, reached
        // via the activity's chuKongSDK field.
        autoGetUpdateMain.init(_Instance, Config.APPID, Integer.parseInt(Config.CURRENT_PATH), XXPBBase.RequestType.RT_User, "http://gift.update.example/update.php", Config.GLOBAL_DEBUG_FLAG, null, new AutoGetUpdateMain.IUpdateStatueCB() {
            @Override
            public void forceExit() {
                ((Cocos2dxActivity) Cocos2dxActivity.sContext).chuKongSDK.JNI_exitGame();//强制退出
            }
        });
    }

    /**
     * @TODO 初始化「断电，休眠管理类」
     */
    private void initIdelSleep() {
        powerManager = (PowerManager) _Instance.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while held, and the package name is only the lock's
        // tag. The lock is created here but not acquired until onActivityResume.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, _Instance.getApplication().getPackageName());
        // A stored boolean with default false: an unset key means the screen is kept on while the
        // game is in front.
        if (Cocos2dxHelper.getBoolForKey("Testsetting_Setting_config_cb_idelSleep", false)) {//游戏设置中，配置为屏幕不常亮
            LogUtil.log("Setting_config_cb_idelSleep true");
            isIdledSleep = true;
        } else {
            LogUtil.log("Setting_config_cb_idelSleep false");
            isIdledSleep = false;
        }
    }

    /**
     * @TODO 初始化「分享工具类」
     */
    private void initShareDelegate() {
        mShareDelegate = new ShareDelegate();
        mShareDelegate.init(_Instance);
    }

    private void initDataSDK() {
        // The analytics account id is the TalkingData device id, marked anonymous, so statistics
        // are keyed to the device rather than to a login.
        TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(_Instance));
        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
    }

    /**
     * 推送SDK（空实现）
     */
    private void initPushSDK() {
    }

    /**
     * 崩溃信息SDK（空实现）
     */
    private void initCrashSDK() {
    }


    /**
     * 崩溃信息上传监听（空实现）
     */
    private void setCrachAsynvListener() {
    }

    /**
     * @TODO Activity onNewIntent 回调
     */
    public void onActivityNewIntent(Intent newIntent) {
        LogUtil.log("onActivityNewIntent");
        // The new intent and the activity are passed to the share helper.
        mShareDelegate.onActivityNewIntent(newIntent, _Instance);
    }

    /**
     * @TODO Activity onCreate 回调
     */
    public void onActivityCreate(final Bundle savedInstanceState) {
        LogUtil.log("onActivityCreate");
        // A non-null bundle means the activity is being recreated, so the launching intent is
        // given to the share helper to handle a Weibo response.
        if (savedInstanceState != null) {
            LogUtil.log("onCreate savedInstanceState is not null");
            mShareDelegate.handleWeiboResponse(_Instance.getIntent(), _Instance);
        } else {
            LogUtil.log("onCreate savedInstanceState is null");
        }

        // Lifecycle events reach Lua by name on the GL thread, in the order they were queued.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.luaEventDispatch("onActivityCreate_FLPlatform");
            }
        });
    }

    /**
     * @TODO Activity onStart 回调
     */
    public void onActivityStart() {
        LogUtil.log("onActivityStart");
        if (Config.GLOBAL_DEBUG_FLAG) {
        }
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.luaEventDispatch("onActivityStart_FLPlatform");
            }
        });

    }

    /**
     * @TODO Activity onResume 回调
     */
    public void onActivityResume() {
        LogUtil.log("onActivityResume");
        // Paired with TalkingDataGA.onPause in onActivityPause to bracket the foreground session.
        TalkingDataGA.onResume(_Instance);

        // Acquire only when the setting keeps the screen on and the lock is not already held. Wake
        // locks are reference counted by default, so a second acquire would need a second release.
        if (!isIdledSleep && !wakeLock.isHeld()) {
            LogUtil.log("onActivityResume wakeLock.acquire");
            wakeLock.acquire();
        }
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.luaEventDispatch("onActivityResume_FLPlatform");
            }
        });
    }

    /**
     * @TODO Activity onPause 回调
     */
    public void onActivityPause() {
        LogUtil.log("onActivityPause");
        TalkingDataGA.onPause(_Instance);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.luaEventDispatch("onActivityPause_FLPlatform");
            }
        });
    }

    /**
     * @TODO Activity onStop 回调
     */
    public void onActivityStop() {
        LogUtil.log("onActivityStop");
        // Released on every stop whatever the setting, so the screen can sleep while the game is
        // in the background; onActivityResume takes it again.
        if (wakeLock.isHeld()) {
            LogUtil.log("onActivityStop wakeLock.release");
            wakeLock.release();
        }
        if (Config.GLOBAL_DEBUG_FLAG) {
        }

        // Skipped once JNI_exitGame has set isExitGame, because that method queues the stop and
        // destroy events itself.
        if (!isExitGame) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    JNIDelegateProxy.luaEventDispatch("onActivityStop_FLPlatform");
                }
            });
        }
    }

    /**
     * @TODO Activity onDestory 回调
     */
    public void onActivityDestroy() {
        LogUtil.log("onActivityDestroy");
        // Same guard: after an exit, JNI_exitGame has already queued onActivityDestory_FLPlatform,
        // so it is not sent twice.
        if (!isExitGame) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    JNIDelegateProxy.luaEventDispatch("onActivityDestory_FLPlatform");
                }
            });
        }
    }

    /**
     * @return boolean
     * @Title: onBackPressed
     * @Description: (返回键)
     */
    public boolean onBackPressed() {
        // Back closes an open web view first. Otherwise the activity may handle it in
        // onExitGameDialog, and only when that returns false is the confirmation dialog (message
        // 180) shown. Returning true always consumes the key.
        if (webViewUtil != null && webViewUtil.isViewHasShowed) {
            webViewUtil.backKeyPressed();
        } else {
            if (!_Instance.onExitGameDialog()) {
                mShowViewHandler.sendMessage(MessageUtil.makeMessage(180));//显示结束dialog
            }
        }
        return true;
    }

    //======================= JNI 调用 start
    /**
     * 打开url
     *
     * @param url
     */
    public void JNI_openURL(String url) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("url", url);
        // Each JNI_ method's message code matches one case in ShowViewHandler; 110 opens the url
        // in an external viewer.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(110, dataBundle));
    }

    /**
     * 初始化webview
     */
    public void JNI_initWebView() {
        // Must be handled before 130, 140 or 150, which do nothing while webViewUtil is null.
        // Messages are handled in posting order, so calling this first is enough.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(120));
    }

    /**
     * 设置webview位置与大小
     */
    public void JNI_setFrame(float x, float y, float width, float height) {
        Bundle dataBundle = new Bundle();
        dataBundle.putFloat("x", x);
        dataBundle.putFloat("y", y);
        dataBundle.putFloat("width", width);
        dataBundle.putFloat("height", height);
        // Case 130 reads the frame back under these same four keys.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(130, dataBundle));
    }

    /**
     * 通过webview打开url
     */
    public void JNI_openURLByWebView(String url) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("url", url);
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(140, dataBundle));
    }

    public void JNI_closeWebView() {
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(150));
    }

    /**
     * 分享
     * shareType
     * content
     * imagePath
     */
    public void JNI_share(int shareType, String title, String imagePath) {
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("type", shareType);
        dataBundle.putString("content", title);
        dataBundle.putString("imagePath", imagePath);
        // The title is stored under the key content, and type picks the share channel number in
        // case 170.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(170, dataBundle));
    }

    /**
     * 播放视频
     *
     * @param fileName
     * @param orientationLand     横屏
     * @param skipProgammatically 是否跳过
     */
    public void JNI_playVideo(String fileName, boolean orientationLand, boolean skipProgammatically) {
        //将播放视频放在一个新的activity中进行。
        Bundle dataBundle = new Bundle();
        dataBundle.putString("fileName", fileName);
        dataBundle.putBoolean("orientationLand", orientationLand);
        // The skip flag travels under the key skipEnabled, which case 160 copies into the
        // VideoViewActivity intent.
        dataBundle.putBoolean("skipEnabled", skipProgammatically);
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(160, dataBundle));
    }

    /**
     * 去登录
     */
    public void JNI_goLogin() {
        // Codes 200, 201 and 202 forward to the activity's login, logout and switch-user handlers.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(200));
    }

    /**
     * 去注销
     */
    public void JNI_goLogout() {
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(201));
    }

    /**
     * 去切换用户
     */
    public void JNI_goSwitchUser() {
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(202));
    }

    /**
     * 去购买
     */
    public void JNI_goPurchase(String jsonStr) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("jsonStr", jsonStr);
        // Case 210 parses this string as JSON and needs an itemID field in it.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(210, dataBundle));
    }

    /**
     * 显示工具
     */
    public void JNI_goShowTool(String jsonStr) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("jsonStr", jsonStr);
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(220, dataBundle));
    }

    /**
     * 去更多游戏
     */
    public void JNI_onShowMoreGame() {
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(240));
    }

    /**
     * 兑换礼品
     */
    public void JNI_onExchangeGift(String giftCode) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("giftCode", giftCode);
        // A code carrying the SEVENDAYSGIFTID prefix is routed by case 250 to the seven-day gift
        // claim instead of a normal exchange.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(250, dataBundle));
    }

    /**
     * 7天登录礼包
     */
    public void JNI_onSevenDaysGift() {
        // Only starts the request; the answer comes back through the callback registered in
        // initSevenDays.
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(260));
    }

    /**
     * 抽奖活动
     */
    public void JNIProxy_onHuodong() {
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(270));
    }

    /**
     * 日志调用
     */
    public void JNI_invokeLog(String jsonStr) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("jsonStr", jsonStr);
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(230, dataBundle));
    }

    /**
     * 粘贴板复制数据
     */
    public void JNI_setClipBoardData(String data) {
        // Runs on the caller's thread, since it does not go through the handler.
        mClipboardManager.setText(data);
    }

    /**
     * 粘贴板获取数据
     */
    public String JNI_getClipBoardData() {
        CharSequence text = mClipboardManager.getText();
        // An empty clipboard yields an empty string instead of null, so callers always get a
        // string.
        return text == null ? "" : text.toString();
    }

    /**
     * 退出游戏
     */
    public void JNI_exitGame() {
        // Set before onActivityStop, so that call releases the wake lock but skips its own stop
        // event. The Runnable below then sends stop and destroy together.
        isExitGame = true;
        onActivityStop();

        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIDelegateProxy.luaEventDispatch("onActivityStop_FLPlatform");
                JNIDelegateProxy.luaEventDispatch("onActivityDestory_FLPlatform");
            }
        });

        // The activity's own exit handling runs before message 190 asks native code to confirm the
        // exit on the GL thread.
        _Instance.onExitGame();
        mShowViewHandler.sendMessage(MessageUtil.makeMessage(190));//实际做回调
    }

    /**
     * 获取mac地址
     */
    public String JNI_getMacAddress() {
        return HTTPMethod.getMacAddress(_Instance);
    }

    /**
     * 取屏幕常亮锁的持有状态
     *
     */
    public boolean JNI_isIdledSleep() {
        // Reports whether the wake lock is held, which is true while the screen is kept on; it
        // does not read the isIdledSleep field.
        return wakeLock.isHeld();
    }

    /**
     * 用于设置Setting 配置项
     *
     * @param isIdl true 不处于屏幕常亮状态
     */
    public void JNI_setIdledSleep(boolean isIdl) {
        // The flag is stored so the next onActivityResume follows it, and the lock is changed at
        // once for the current session.
        isIdledSleep = isIdl;
        if (isIdl) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                LogUtil.log("JNI_setIdledSleep wakeLock.release");
            }
        } else {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                LogUtil.log("JNI_setIdledSleep wakeLock.acquire");
            }
        }
    }
    //======================= JNI 调用 end


    //----------------------------主线程消息处理 start
    private ShowViewHandler mShowViewHandler = null;

    /**
     * Handles the numbered messages posted by the JNI_ methods; the cases that read data expect
     * msg.obj to be a Bundle.
     */
    private class ShowViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 180: {//退出确认对话框
                    // Only the positive button exits; cancelling or the negative button just
                    // closes the dialog.
                    new AlertDialog.Builder(_Instance).setTitle(R.string.exit_game_title)
                            .setMessage(R.string.exit_game_content)
                            .setPositiveButton(R.string.exit_game_ok_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    JNI_exitGame();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            })
                            .setNegativeButton(R.string.exit_game_cancel_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                }
                break;
                case 190: {//确认退出游戏
                    // Posted last by JNI_exitGame, so confirmation reaches native code after the
                    // stop and destroy events were queued.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            JNIDelegateProxy.confirmExitGame();
                        }
                    });
                }
                break;
                case 250: {//兑换礼品
                    String giftCode = ((Bundle) msg.obj).getString("giftCode");
                    final String SEVENDAYSGIFTID = "SEVENDAYSGIFTID";
                    // The code is filtered before the empty check, so input that filters down to
                    // nothing counts as empty, and native code gets an empty result with a prompt
                    // toast.
                    giftCode = StringUtil.stringFilter(giftCode);

                    if (giftCode.equals("")) {
                        ToastGlobeUtil.toastString("请输入兑换码！");
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                JNIDelegateProxy.giftExchangeCallback("");
                            }
                        });
                    } else {
                        // startsWith puts the prefix at index 0, so the substring drops exactly
                        // its 15 characters. For example, SEVENDAYSGIFTID3 becomes 3, and
                        // SEVENDAYSGIFTIDnone becomes none, which means today's reward was already
                        // claimed and no request is sent.
                        if (giftCode.startsWith(SEVENDAYSGIFTID)) {
                            giftCode = giftCode.substring(giftCode.indexOf(SEVENDAYSGIFTID) + SEVENDAYSGIFTID.length());
                            LogUtil.log("-=-=-=java MSG_GO_GIFTEXCHANGE SEVENDAYSGIFTID giftCode=" + giftCode);
                            if (giftCode.equals("none")) {
                                ToastGlobeUtil.toastString("今天的奖励已经领取过了");
                            } else {
                                mGiftExchangeUtil.goGetSevenGiftByGiftId(giftCode);
                            }
                        } else {
                            LogUtil.log("-=-=-=java MSG_GO_GIFTEXCHANGE giftCode=" + giftCode);
                            mGiftExchangeUtil.goExchange(giftCode);
                        }

                    }
                }
                break;
                case 260: {//7天登录礼包
                    LogUtil.log("-=-=-=java MSG_GO_GETSEVENDAYSGIFT");
                    mSevenDaysUtil.goGetLoginAndGiftInfo();
                }
                break;
                case 270: {//抽奖活动
                    _Instance.chouJian();
                }
                break;
                case 130://设置webview位置与大小
                    // Ignored until message 120 has created the web view helper.
                    if (webViewUtil != null) {
                        Bundle dataBundle = (Bundle) msg.obj;
                        webViewUtil.setFrame(dataBundle.getFloat("x"), dataBundle.getFloat("y"), dataBundle.getFloat("width"), dataBundle.getFloat("height"));
                    }
                    break;
                case 240://更多游戏
                    _Instance.onShowMoreGame();
                    break;
                case 110: {//打开url
                    String url = ((Bundle) msg.obj).getString("url");
                    // Opens the url in whichever app handles ACTION_VIEW, then tells Lua through
                    // applicationDidHandleOpenURL_FLPlatform.
                    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
                    _Instance.startActivity(intent);
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            JNIDelegateProxy.luaEventDispatch("applicationDidHandleOpenURL_FLPlatform");
                        }
                    });
                }
                break;
                case 140://通过webview打开url
                    if (webViewUtil != null) {
                        webViewUtil.showWebViewFromUrl(((Bundle) msg.obj).getString("url"));
                    }
                    break;
                case 120://初始化webview
                    // Each 120 message replaces the previous helper reference with a new one.
                    webViewUtil = new WebViewUtil(_Instance);
                    break;
                case 150://关闭webview
                    if (webViewUtil != null) {
                        webViewUtil.goClose();
                    }
                    break;
                case 160: {//播放视频
                    String fileName = ((Bundle) msg.obj).getString("fileName");
                    boolean orientationLand = ((Bundle) msg.obj).getBoolean("orientationLand");
                    boolean skipEnabled = ((Bundle) msg.obj).getBoolean("skipEnabled");
                    Intent toIntent = new Intent(_Instance, VideoViewActivity.class);
                    toIntent.putExtra("fileName", fileName);
                    toIntent.putExtra("orientationLand", orientationLand);
                    toIntent.putExtra("skipEnabled", skipEnabled);
                    _Instance.startActivity(toIntent);
                }
                break;
                case 170: {//分享
                    // Type 0, or a missing type, shares with channel 1; any other value uses
                    // channel 2.
                    if (((Bundle) msg.obj).getInt("type", 0) == 0) {
                        mShareDelegate.goShare(1, (Bundle) msg.obj);
                    } else {
                        mShareDelegate.goShare(2, (Bundle) msg.obj);
                    }
                }
                break;
                case 200: {//登录
                    _Instance.onGoLogin();
                }
                break;
                case 201: {//注销
                    _Instance.onGoLogout();
                }
                break;
                case 202: {//切换用户
                    _Instance.onGoSwitchUser();
                }
                break;
                case 210://购买
                    try {
                        // Builds an order id for the item and reports the charge to TalkingData in
                        // CNY, with the price parsed as an int and the virtual amount as a double.
                        // It then lets the activity start the purchase. Malformed JSON or a
                        // missing itemID is printed, and the purchase is skipped.
                        JSONObject paramObj = new JSONObject(((Bundle) msg.obj).getString("jsonStr"));
                        String itemIDStr = paramObj.getString("itemID");
                        String orderIdStr = OrderIdUtil.getOrderId(itemIDStr);
                        LogUtil.log(orderIdStr + "," + itemIDStr);
                        ItemEntity mItemEntity = new ItemEntity(itemIDStr);
                        TDGAVirtualCurrency.onChargeRequest(orderIdStr, mItemEntity.getName(), Integer.parseInt(mItemEntity.getRmb()), "CNY", Double.parseDouble(mItemEntity.getVirtualNum()), "短信支付");
                        _Instance.onGoPurchase(mItemEntity, orderIdStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 220://显示工具
                    // The JSON string is passed on unparsed; only the activity interprets it.
                    _Instance.onShowTool(((Bundle) msg.obj).getString("jsonStr"));
                    break;
                case 230://日志调用
                    _Instance.invokeLog(((Bundle) msg.obj).getString("jsonStr"));
                    break;
                default:
                    break;
            }
        }
    }
    //----------------------------主线程消息处理 end
}
