package cn.uc.paysdk.lib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Where the SDK's screen stands among the app's tasks, and whether the SIM can pay.
 */
public class PackageUtils {
	private static final String SDK_ACTIVITY = "cn.uc.paysdk.SDKActivity";

	private static List<ActivityManager.RunningTaskInfo> tasks(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(10);
	}

	private static boolean isSdkActivity(ComponentName name) {
		return name != null && SDK_ACTIVITY.equals(name.getClassName());
	}

	public static boolean isSdkActivityOnTop(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = tasks(context);
		return !tasks.isEmpty() && isSdkActivity(tasks.get(0).topActivity);
	}

	public static boolean isSdkActivityRunning(Context context) {
		for (ActivityManager.RunningTaskInfo task : tasks(context)) {
			if (isSdkActivity(task.topActivity) || isSdkActivity(task.baseActivity)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when a ready SIM can send the carrier's pay SMS
	 */
	public static boolean supportsOperatorPay(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
