package cn.uc.paysdk.lib.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.app.channel.DeviceInfo;

/**
 * The pay SDK's shared state: the game's ids from init, the device facts that requests and
 * reports carry, the keys, and the handlers for the main, log and upload threads.
 */
public class AppHolder {
    public static final String SDK_VERSION_NAME = "1.0.0";

    public static Context appContext;
    public static ResultCallback<CallbackData> resultCallback;
    /** Posts to the main thread. */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Handler logHandler = newBackgroundHandler("paysdk-log");
    public static Handler uploadHandler = newBackgroundHandler("paysdk-upload");

    public static boolean debugMode;
    /** Set once init succeeded; pay is refused until then. */
    public static boolean initialized;
    /** Set once the order service is stopped; the order loops end then. */
    public static boolean serviceDestroy;

    public static String gameSdkVersion;
    public static String channelId;
    public static String gameId;
    public static String userId;
    public static String bizId;
    public static String appKey;
    public static String appSecret;
    /** The key that signs requests and the one that checks the server's answers. */
    public static String privateKey;
    public static String publicKey;
    public static String seedPrefix = "";
    public static String seedMiddle = "";
    public static String seedSuffix = "";

    public static String imei;
    public static String imsi;
    public static String mac;
    public static String model = Build.MODEL;
    public static String simOperator;
    public static String phoneNumber;
    public static String osName = "android";
    /** The OS release, such as "14". */
    public static String sdkVersion = Build.VERSION.RELEASE;
    /** The OS API level. */
    public static String osSdk = String.valueOf(Build.VERSION.SDK_INT);
    /** This pay SDK's version. */
    public static String sdkVersionName = SDK_VERSION_NAME;
    public static String networkType;
    public static String appVersionCode;

    private static Handler newBackgroundHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Keeps the init Activity as the context, since the Alipay task needs an Activity, and reads
     * the device and app facts. Those the device will not give stay null.
     */
    public static void init(Context context) {
        appContext = context;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            simOperator = tm.getSimOperator();
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
            phoneNumber = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mac = DeviceInfo.getMacAddress(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        networkType = info == null ? null : info.getTypeName();
        try {
            appVersionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the game's ids from a bundle of the same names.
     */
    public static void restoreState(Bundle state) {
        gameSdkVersion = state.getString("game_sdk_ver", gameSdkVersion);
        channelId = state.getString("channel_id", channelId);
        gameId = state.getString("game_id", gameId);
        userId = state.getString("user_id", userId);
        bizId = state.getString("biz_id", bizId);
    }
}
